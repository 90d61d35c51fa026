package com.telnoren.decompression.diy.util;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Storage paths and the archive formats offered for compression.
 */
public final class PathUtils {
    /**
     * The external storage root, absolute and without a trailing slash, so it compares equal to
     * File.getAbsolutePath() of the same folder.
     */
    public static String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * Where an archive is saved when no folder was handed over.
     */
    public static final String DEFAULT_SAVE_PATH = rootPath + "/Download";

    private PathUtils() {
    }

    /**
     * The path without the extension of its last segment: "/sdcard/a.zip" gives "/sdcard/a";
     * a path without one comes back unchanged.
     */
    public static String getFileNameNoExt(String path) {
        if (path == null) {
            return "";
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        // Covers no dot (-1), a dot only in a folder name, and a hidden name: "/sdcard/.nomedia"
        // comes back unchanged.
        if (dot <= slash + 1) {
            return path;
        }
        return path.substring(0, dot);
    }

    /**
     * The folder holding the path: "/sdcard/Pictures/a.jpg" gives "/sdcard/Pictures"; the storage
     * root when the path has no parent.
     */
    public static String getParentPath(String path) {
        if (path == null) {
            // rootPath is read at call time, while DEFAULT_SAVE_PATH was fixed when the class
            // loaded.
            return rootPath;
        }
        // A relative path resolves against the working directory first; "/" has no parent and
        // gives the root.
        File parent = new File(path).getAbsoluteFile().getParentFile();
        return parent != null ? parent.getAbsolutePath() : rootPath;
    }

    /**
     * The archive formats to compress into; zip comes first, since only it may carry a password.
     */
    public static List<String> getTemplateList() {
        List<String> list = new ArrayList<>();
        list.add("zip");
        list.add("7z");
        list.add("tar");
        return list;
    }
}
