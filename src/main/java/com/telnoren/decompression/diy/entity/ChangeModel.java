package com.telnoren.decompression.diy.entity;

import org.litepal.crud.LitePalSupport;

/**
 * A history record kept in the database: ys 1 marks an archive the app made (path is the
 * archive), ys 2 an extraction (path is the output folder).
 */
public class ChangeModel extends LitePalSupport {
    /**
     * LitePal stores each field as a column, so renaming one changes the stored column. Values
     * other than 1 and 2 have no meaning here.
     */
    private int ys;
    private String path;
    private String date;
    private String name;

    public int getYs() {
        return ys;
    }

    public void setYs(int ys) {
        this.ys = ys;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
