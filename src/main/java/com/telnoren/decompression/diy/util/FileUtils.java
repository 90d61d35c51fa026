package com.telnoren.decompression.diy.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * File helpers: names, extensions, display sizes and times, type for icons, deletion.
 */
public final class FileUtils {
    /**
     * Extensions of the archive files the app lists, marks and offers to extract.
     */
    public static final Set<String> ARCHIVE_EXTENSIONS = Collections.unmodifiableSet(new HashSet<>(
            Arrays.asList("zip", "rar", "7z", "tar", "gz", "bz2", "xz")));

    private FileUtils() {
    }

    /**
     * Now as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /**
     * A default archive name from the time now, e.g. "20240131154502".
     */
    public static String getDefaultName() {
        // Resolution is one second; two calls in the same second give the same name.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    }

    /**
     * The last segment of the path: "/sdcard/a.zip" gives "a.zip".
     */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        // lastIndexOf gives -1 without a slash, so "a.zip" comes back whole.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The extension of the path's last segment, lower-case and without the dot; "" when none.
     */
    public static String getFileExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // "a." and "README" give ""; ".nomedia" gives "nomedia", since a dot at index 0 still
        // counts.
        if (dot < 0 || dot == name.length() - 1) {
            return "";
        }
        // Locale.ROOT keeps "ZIP" lowering to "zip" whatever the device language.
        return name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Size as display text such as "512B", "1.2KB" or "3.4MB"; a folder counts all it holds and a
     * missing path is "0B".
     */
    public static String getFileSize(String path) {
        if (path == null) {
            return formatSize(0);
        }
        // A missing path is neither file nor folder, so sizeOf gives 0 and this returns "0B".
        return formatSize(sizeOf(new File(path)));
    }

    /**
     * Last-modified time as "yyyy-MM-dd HH:mm"; "" for a missing path.
     */
    public static String getFileTime(String path) {
        if (!isFileExist(path)) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
                .format(new Date(new File(path).lastModified()));
    }

    /**
     * 2 for an archive, 1 for any other file, 0 for a folder or a missing path.
     */
    public static int getFileType(String path) {
        if (path == null) {
            return 0;
        }
        File file = new File(path);
        // False for a folder and for a missing path alike.
        if (!file.isFile()) {
            return 0;
        }
        return ARCHIVE_EXTENSIONS.contains(getFileExtension(path)) ? 2 : 1;
    }

    /**
     * Deletes a single file; false when it is not a file or cannot be deleted.
     */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /**
     * Deletes a folder with everything in it; false when the path is missing or anything in it
     * could not be deleted.
     */
    public static boolean deleteDirectory(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.exists() && deleteRecursively(file);
    }

    private static boolean deleteRecursively(File file) {
        boolean ok = true;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // &= goes on deleting the other children after one fails and only reports the
                    // failure.
                    ok &= deleteRecursively(child);
                }
            }
        }
        // delete() runs before ok is checked, so the folder itself is still attempted; it only
        // succeeds once empty.
        return file.delete() && ok;
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += sizeOf(child);
            }
        }
        return total;
    }

    private static String formatSize(long bytes) {
        // 1023 gives "1023B", 1536 gives "1.5KB", 1048576 gives "1.0MB"; Locale.US keeps the
        // decimal point a dot.
        if (bytes < 1024) {
            return bytes + "B";
        }
        if (bytes < 1024L * 1024) {
            return String.format(Locale.US, "%.1fKB", bytes / 1024.0);
        }
        if (bytes < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", bytes / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.1fGB", bytes / (1024.0 * 1024 * 1024));
    }
}
