/*
 * Mutable record filled field by field while one line of the device file list is read. It holds
 * the size both as bytes and as display text, the name and the full path, and the modification
 * date both as raw text and split into parts. No field is derived from another, so the code that
 * fills the record must set each form itself and keep them consistent.
 */
package com.drarebex.wifispace.entity;

/**
 * DeviceFileClassify解析设备文件列表时，每一行文件的临时记录
 */
public class DeviceFileClassifyEntity {

    /**
     * 大小(字节)
     */
    private long fileSize;
    /**
     * 显示用的大小，如"1.0M"
     */
    private String size;
    private String fileName;
    /**
     * 文件夹路径 + 文件名
     */
    private String filePath;
    /**
     * 英文月份缩写
     */
    private String month;
    private String day;
    /**
     * "HH:mm"
     */
    private String time;
    private String year;
    /**
     * 最后修改时间的原文 "月 日 时间|年"
     */
    private String lastModified;
    /**
     * DeviceFileClassify.TYPE_* 之一
     */
    private int fileType;

    public DeviceFileClassifyEntity() {
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getLastModified() {
        return lastModified;
    }

    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    /**
     * Reads 0 when never set, because the field is an int with no initializer.
     */
    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }
}
