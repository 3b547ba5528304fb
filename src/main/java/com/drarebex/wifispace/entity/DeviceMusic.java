package com.drarebex.wifispace.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.drarebex.wifispace.path.Api;
import com.drarebex.wifispace.util.SubUrlUtil;

/**
 * 设备上的音乐
 * 由DeviceFileClassify从设备的分类文件列表中解析得到，列表通过Intent传给播放界面，所以实现Parcelable。
 */
public class DeviceMusic implements Parcelable {

    /**
     * 文件名
     */
    private String name;
    /**
     * 设备上的相对路径，不以"/"开头，如 TF_Card/Music/a.mp3
     */
    private String path;
    /**
     * 直接指定的访问地址(所有文件列表播放音乐时设置，此时path为空)
     */
    private String urlPath;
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

    public DeviceMusic() {
    }

    protected DeviceMusic(Parcel in) {
        name = in.readString();
        path = in.readString();
        urlPath = in.readString();
        time = in.readString();
        size = in.readLong();
        day = in.readString();
        month = in.readString();
        year = in.readString();
        date = in.readString();
    }

    public static final Creator<DeviceMusic> CREATOR = new Creator<DeviceMusic>() {
        @Override
        public DeviceMusic createFromParcel(Parcel in) {
            return new DeviceMusic(in);
        }

        @Override
        public DeviceMusic[] newArray(int size) {
            return new DeviceMusic[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(urlPath);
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
     * 文件在设备上的访问地址：设置过urlPath时直接返回，否则由 Api.DEVICE_URL 和 path 拼接并转义特殊字符
     */
    public String getUrlPath() {
        if (urlPath != null) {
            return urlPath;
        }
        if (path == null) {
            return null;
        }
        return SubUrlUtil.replaceSpecialWords(Api.DEVICE_URL, path);
    }

    public void setUrlPath(String urlPath) {
        this.urlPath = urlPath;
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
