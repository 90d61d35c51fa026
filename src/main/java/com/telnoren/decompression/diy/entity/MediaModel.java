package com.telnoren.decompression.diy.entity;

/**
 * One MediaStore row. Flag 0 is an image, 1 audio and 2 video; duration is display text such as
 * "03:25" (empty for images).
 */
public class MediaModel {
    private String path;
    private String name;
    /**
     * "mm:ss" from MediaLoader; minutes never wrap into hours, so 3725000 ms reads "62:05".
     */
    private String duration;
    /**
     * 0 image, 1 audio, 2 video, the values MediaLoader sets.
     */
    private int flag;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
