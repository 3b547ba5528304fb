/*
 * Device video that adds nothing to DeviceFile except Parcelable support, so lists of it can go
 * through an Intent. Both parcel directions delegate to DeviceFile, which keeps the field order in
 * one place, and the address comes from the inherited getUrlPath.
 */
package com.drarebex.wifispace.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 设备上的视频
 * 由DeviceFileClassify从设备的分类文件列表中解析得到，列表通过Intent传给播放界面，所以实现Parcelable。
 */
public class DeviceVideo extends DeviceFile implements Parcelable {

    public DeviceVideo() {
    }

    protected DeviceVideo(Parcel in) {
        super(in);
    }

    public static final Creator<DeviceVideo> CREATOR = new Creator<DeviceVideo>() {
        @Override
        public DeviceVideo createFromParcel(Parcel in) {
            return new DeviceVideo(in);
        }

        @Override
        public DeviceVideo[] newArray(int size) {
            return new DeviceVideo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeFile(dest);
    }
}
