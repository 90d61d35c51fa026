package com.telnoren.decompression.diy.entity;

import com.telnoren.decompression.diy.R;
import com.telnoren.decompression.diy.util.FileUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * One row of a folder listing. Flag 0 is a folder (set by the caller); files get their flag from
 * setFlagAndIcon: 1 archive, 2 picture, 3 video, 4 audio, 5 text, 6 pdf, 8 word, 9 excel,
 * 10 anything else. Flag 7 is not given to any extension.
 */
public class HomeFileModel {
    /**
     * The sets hold extensions without the dot and are matched exactly against getFileExtension's
     * result.
     */
    private static final Set<String> PICTURE = new HashSet<>(Arrays.asList(
            "jpg", "jpeg", "png", "gif", "bmp", "webp", "heic"));
    private static final Set<String> VIDEO = new HashSet<>(Arrays.asList(
            "mp4", "3gp", "mkv", "avi", "mov", "wmv", "flv", "webm", "m4v"));
    private static final Set<String> AUDIO = new HashSet<>(Arrays.asList(
            "mp3", "wav", "flac", "aac", "m4a", "ogg", "amr", "wma"));

    private String fileName;
    private File file;
    private String folderPath;
    private String time;
    private String count;
    /**
     * This defaults to 0, the folder flag, until setFlagAndIcon or setFlag runs.
     */
    private int flag;
    private int icon;

    /**
     * Sets flag and icon from the extension of the file (or of fileName when no file is set).
     */
    public void setFlagAndIcon() {
        // A set file wins over fileName. Calling this on a folder row replaces flag 0 with a file
        // flag.
        String name = file != null ? file.getName() : fileName;
        String ext = FileUtils.getFileExtension(name);
        // Archives are checked first. An extension that is both an archive and in a later set
        // counts as an archive.
        if (FileUtils.ARCHIVE_EXTENSIONS.contains(ext)) {
            flag = 1;
            icon = R.mipmap.ic_iswj;
        } else if (PICTURE.contains(ext)) {
            // Pictures are drawn as thumbnails; the icon is only a fallback.
            flag = 2;
            icon = R.mipmap.ic_wjj;
        } else if (VIDEO.contains(ext)) {
            flag = 3;
            icon = R.mipmap.ic_wjj;
        } else if (AUDIO.contains(ext)) {
            flag = 4;
            icon = R.drawable.icon_audio;
        } else if ("txt".equals(ext)) {
            flag = 5;
            icon = R.mipmap.icon_wd;
        } else if ("pdf".equals(ext)) {
            flag = 6;
            icon = R.mipmap.icon_wd;
        } else if ("doc".equals(ext) || "docx".equals(ext)) {
            flag = 8;
            icon = R.mipmap.icon_wd;
        } else if ("xls".equals(ext) || "xlsx".equals(ext)) {
            flag = 9;
            icon = R.mipmap.icon_wd;
        } else if ("ppt".equals(ext) || "pptx".equals(ext)) {
            // PowerPoint files share flag 10 with unknown files but get the document icon instead
            // of the generic one.
            flag = 10;
            icon = R.mipmap.icon_wd;
        } else {
            flag = 10;
            icon = R.mipmap.ic_wjj;
        }
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
