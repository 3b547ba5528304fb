/*
 * Plain holder for one row of a device directory listing: the raw text of the name, size, time,
 * link and type columns, plus the derived sizeKb, fileType and full address. Nothing here parses
 * or checks the values. The code that reads the listing fills each field through its setter, and
 * readers get the values back unchanged.
 */
package com.drarebex.wifispace.entity;

/**
 * 设备"所有文件"列表中的一项，对应设备HTTP目录页(端口81)表格里的一行
 */
public class DeviceAllFile {

    /**
     * 文件类型(根据目录页的类型列和文件名判断)
     */
    public enum Type {
        FOLDER, VIDEO, IMAGE, MUSIC, DOC, UNKNOWN
    }

    /**
     * 链接文字，即显示的文件名；上级目录为"Parent Directory"
     */
    private String title;
    /**
     * 大小列的原文，如"512K"、"1.5M"、"-"
     */
    private String size;
    /**
     * 以K为单位的大小
     */
    private float sizeKb;
    /**
     * 修改时间(月份已转为数字)
     */
    private String time;
    /**
     * 链接地址(相对路径)
     */
    private String url_name;
    /**
     * 类型列的原文，如"Directory"、"image/jpeg"
     */
    private String type;
    /**
     * Has no default, so it reads null until the parser assigns one of the Type values.
     */
    private Type fileType;
    /**
     * 完整的访问地址，由列表adapter在第一次显示时填入，之前为null
     */
    private String urlPath;

    public DeviceAllFile() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public float getSizeKb() {
        return sizeKb;
    }

    public void setSizeKb(float sizeKb) {
        this.sizeKb = sizeKb;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUrl_name() {
        return url_name;
    }

    public void setUrl_name(String url_name) {
        this.url_name = url_name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Type getFileType() {
        return fileType;
    }

    public void setFileType(Type fileType) {
        this.fileType = fileType;
    }

    public String getUrlPath() {
        return urlPath;
    }

    public void setUrlPath(String urlPath) {
        this.urlPath = urlPath;
    }
}
