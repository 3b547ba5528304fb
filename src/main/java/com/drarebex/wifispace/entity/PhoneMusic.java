/*
 * Holds one phone track's tags, sizes, path, media-store id, cover path and date, and moves
 * between screens and MusicService as a Parcelable. All fields are mutable through setters and
 * start empty or 0. The Parcel constructor and writeToParcel handle the ten fields in the same
 * fixed order, and that pairing keeps a list intact after it crosses an Intent.
 */
package com.drarebex.wifispace.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 手机上的音乐，列表通过Intent传给播放界面和MusicService，所以实现Parcelable
 */
public class PhoneMusic implements Parcelable {

    /**
     * 歌曲名
     */
    private String title;
    /**
     * 歌手
     */
    private String singer;
    /**
     * 专辑
     */
    private String album;
    /**
     * 大小(字节)
     */
    private long size;
    /**
     * 时长(毫秒)
     */
    private long time;
    /**
     * 文件路径
     */
    private String path;
    /**
     * 文件名
     */
    private String name;
    /**
     * 媒体库中该条记录的_id
     */
    private long id;
    /**
     * 专辑封面图片路径，可能为null
     */
    private String albumImage;
    /**
     * 修改时间(秒)
     */
    private long date;

    public PhoneMusic() {
    }

    /**
     * Strings and longs alternate in a set order (title, singer, album, size, time, path, name,
     * id, albumImage, date); reading a long where a string was written would misalign every later
     * field.
     */
    protected PhoneMusic(Parcel in) {
        title = in.readString();
        singer = in.readString();
        album = in.readString();
        size = in.readLong();
        time = in.readLong();
        path = in.readString();
        name = in.readString();
        id = in.readLong();
        albumImage = in.readString();
        date = in.readLong();
    }

    public static final Creator<PhoneMusic> CREATOR = new Creator<PhoneMusic>() {
        @Override
        public PhoneMusic createFromParcel(Parcel in) {
            return new PhoneMusic(in);
        }

        @Override
        public PhoneMusic[] newArray(int size) {
            return new PhoneMusic[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must match the reading order of the Parcel constructor field for field, so a new field has
     * to be added at the same place on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(singer);
        dest.writeString(album);
        dest.writeLong(size);
        dest.writeLong(time);
        dest.writeString(path);
        dest.writeString(name);
        dest.writeLong(id);
        dest.writeString(albumImage);
        dest.writeLong(date);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * May return null when the track has no cover; BitmapUtil.getAlbumImage accepts such a null
     * path and then returns null.
     */
    public String getAlbumImage() {
        return albumImage;
    }

    public void setAlbumImage(String albumImage) {
        this.albumImage = albumImage;
    }

    /**
     * Seconds, unlike PhoneImage's date in milliseconds, so multiply by 1000 before using it as a
     * millisecond timestamp.
     */
    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
