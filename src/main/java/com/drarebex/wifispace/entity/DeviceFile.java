/*
 * Common state for device files found in the classified lists: name, relative path, size and the
 * pieces of the modification date. Subclasses that travel in Intents use the Parcel constructor
 * and writeFile, which handle these eight fields in one fixed order, and add their own fields
 * after them. getUrlPath builds the address on demand from path, so changing path also changes the
 * address.
 */
package com.drarebex.wifispace.entity;

import android.os.Parcel;

import com.drarebex.wifispace.path.Api;
import com.drarebex.wifispace.util.SubUrlUtil;

/**
 * 设备上分类列表中的一个文件（图片、文档、音乐、视频共有的部分）
 * 由DeviceFileClassify从设备的分类文件列表中解析得到。
 */
public abstract class DeviceFile {

    /**
     * 文件名
     */
    private String name;
    /**
     * 设备上的相对路径，不以"/"开头，如 TF_Card/DCIM/a.jpg
     */
    private String path;
    /**
     * 修改时间 "HH:mm"，只有年份时为"00:00"
     */
    private String time;
    /**
     * 大小(字节)
     */
    private long size;
    private String day;
    /**
     * 英文月份缩写，如"Jan"
     */
    private String month;
    private String year;
    /**
     * 最后修改时间的原文 "月 日 时间|年"
     */
    private String date;

    protected DeviceFile() {
    }

    /**
     * Reads the fields in the exact order writeFile wrote them (name, path, time, size, day,
     * month, year, date); reordering one side without the other shifts every later field.
     */
    protected DeviceFile(Parcel in) {
        name = in.readString();
        path = in.readString();
        time = in.readString();
        size = in.readLong();
        day = in.readString();
        month = in.readString();
        year = in.readString();
        date = in.readString();
    }

    /**
     * Subclasses call this first in writeToParcel and then write any extra fields, mirroring
     * super(in) followed by their own reads.
     */
    protected void writeFile(Parcel dest) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(time);
        dest.writeLong(size);
        dest.writeString(day);
        dest.writeString(month);
        dest.writeString(year);
        dest.writeString(date);
    }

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

    /**
     * 文件在设备上的访问地址，由 Api.DEVICE_URL 和 path 拼接并转义特殊字符
     */
    public String getUrlPath() {
        // A file with no path has no address, so null is returned instead of a string built from
        // the base address alone.
        if (path == null) {
            return null;
        }
        return SubUrlUtil.replaceSpecialWords(Api.DEVICE_URL, path);
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
