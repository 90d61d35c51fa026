package com.telnoren.decompression.diy.entity;

import java.util.Objects;

/**
 * A file found on storage; size is display text such as "1.2KB". Two beans of the same path are equal.
 */
public class FileBean {
    private String name;
    private String path;
    private String size;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    @Override
    public boolean equals(Object o) {
        // Only the path counts; name and size are ignored. Two beans with a null path are equal.
        return o instanceof FileBean && Objects.equals(path, ((FileBean) o).path);
    }

    @Override
    public int hashCode() {
        // The hash uses the path alone, matching equals, so hash sets drop duplicates by path.
        return Objects.hashCode(path);
    }
}
