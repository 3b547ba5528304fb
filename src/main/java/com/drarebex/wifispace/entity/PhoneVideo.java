/*
 * Describes one phone video with its name, file path, thumbnail address, date and size, and
 * travels to VideoPlayActivity as a Parcelable list. The Parcel constructor and writeToParcel use
 * the same order: displayName, path, uri, date, size. VideoPlayActivity plays from path and does
 * not read uri.
 */
package com.drarebex.wifispace.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 手机上的视频，列表通过Intent传给视频播放界面，所以实现Parcelable
 */
public class PhoneVideo implements Parcelable {

    /**
     * 显示的文件名
     */
    private String displayName;
    /**
     * 文件路径
     */
    private String path;
    /**
     * 用于加载缩略图的地址(content uri 或文件路径)
     */
    private String uri;
    /**
     * 修改时间(秒)
     */
    private long date;
    /**
     * 大小(字节)
     */
    private long size;

    public PhoneVideo() {
    }

    protected PhoneVideo(Parcel in) {
        displayName = in.readString();
        path = in.readString();
        uri = in.readString();
        date = in.readLong();
        size = in.readLong();
    }

    public static final Creator<PhoneVideo> CREATOR = new Creator<PhoneVideo>() {
        @Override
        public PhoneVideo createFromParcel(Parcel in) {
            return new PhoneVideo(in);
        }

        @Override
        public PhoneVideo[] newArray(int size) {
            return new PhoneVideo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(displayName);
        dest.writeString(path);
        dest.writeString(uri);
        dest.writeLong(date);
        dest.writeLong(size);
    }

    /**
     * May be null, in which case VideoPlayActivity titles the video with the last segment of path.
     */
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * VideoPlayActivity passes this to setVideoPath for local playback and to new File for the
     * fallback title.
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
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
