/*
 * Plain holder for one phone directory entry: its category, icon resource, display size, byte
 * length, File and name. Nothing here derives one field from another, so the code that lists a
 * directory sets each one.
 */
package com.drarebex.wifispace.entity;

import java.io.File;

/**
 * 手机目录列表中的一项(文件或文件夹)
 */
public class PhoneAllFile {

    public enum FileType {
        FOLDER, DOC, MUSIC, VIDEO, IMAGE, UNKNOWN
    }

    private FileType type;
    /**
     * 图标的drawable资源id
     */
    private int bitMap;
    /**
     * 显示用的大小，文件夹为""
     */
    private String size;
    /**
     * 大小(字节)，文件夹不设置
     */
    private long length;
    /**
     * Held as a File, unlike the String paths of the other phone entities.
     */
    private File path;
    private String fileName;

    public PhoneAllFile() {
    }

    public FileType getType() {
        return type;
    }

    public void setType(FileType type) {
        this.type = type;
    }

    public int getBitMap() {
        return bitMap;
    }

    public void setBitMap(int bitMap) {
        this.bitMap = bitMap;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    /**
     * Reads 0 for folders, which never set it.
     */
    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public File getPath() {
        return path;
    }

    public void setPath(File path) {
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
