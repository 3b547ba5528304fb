/*
 * Plain holder for one document found on the phone: icon resource, name, path, extension,
 * modification time and size. It is neither Parcelable nor Serializable, so it cannot be put into
 * an Intent as is. Every field starts empty or 0 and is set through its setter.
 */
package com.drarebex.wifispace.entity;

/**
 * 手机上的文档
 */
public class PhoneDocument {

    /**
     * 图标的drawable资源id
     */
    private int bitmap;
    /**
     * 文件名
     */
    private String title;
    /**
     * Full file path, while title holds only the name.
     */
    private String path;
    /**
     * 后缀名，如"pdf"
     */
    private String type;
    /**
     * 修改时间
     */
    private long date;
    /**
     * 大小(字节)
     */
    private long size;

    public PhoneDocument() {
    }

    public int getBitmap() {
        return bitmap;
    }

    public void setBitmap(int bitmap) {
        this.bitmap = bitmap;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
