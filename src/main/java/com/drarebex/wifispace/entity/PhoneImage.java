/*
 * Immutable description of one phone image: name, path, media-store uri and modification time, all
 * set in the constructor with no setters. It parcels the four fields in one order so lists can
 * move between the picker and the viewer, and delete removes the file at path.
 */
package com.drarebex.wifispace.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * 手机上的一张图片，列表通过Bundle在选择界面和浏览界面之间传递，所以实现Parcelable
 */
public class PhoneImage implements Parcelable {

    /**
     * 文件名
     */
    private String name;
    /**
     * 文件路径
     */
    private String path;
    /**
     * 媒体库中的地址 content://.../images/media/{id}
     */
    private String contentUrl;
    /**
     * 修改时间(毫秒)
     */
    private long date;

    public PhoneImage(String name, String path, String contentUrl, long date) {
        this.name = name;
        this.path = path;
        this.contentUrl = contentUrl;
        this.date = date;
    }

    /**
     * Reads in the order writeToParcel writes: name, path, contentUrl, date.
     */
    protected PhoneImage(Parcel in) {
        name = in.readString();
        path = in.readString();
        contentUrl = in.readString();
        date = in.readLong();
    }

    public static final Creator<PhoneImage> CREATOR = new Creator<PhoneImage>() {
        @Override
        public PhoneImage createFromParcel(Parcel in) {
            return new PhoneImage(in);
        }

        @Override
        public PhoneImage[] newArray(int size) {
            return new PhoneImage[size];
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
        dest.writeString(contentUrl);
        dest.writeLong(date);
    }

    /**
     * 删除手机上的图片文件
     *
     * @return 删除成功返回true
     */
    public boolean delete() {
        // Without a path there is nothing to delete, so false is returned. Otherwise the result is
        // File.delete's, which is false when the file is missing or cannot be removed. Only the
        // file goes; this object and its contentUrl stay as they were.
        if (path == null) {
            return false;
        }
        return new File(path).delete();
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public long getDate() {
        return date;
    }
}
