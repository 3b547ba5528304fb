/*
 * Device music item that can also carry a ready-made address, for tracks opened from the all-files
 * listing rather than the classified list. It parcels the shared DeviceFile fields first and
 * urlPath last, and the Parcel constructor reads them back in that order.
 */
package com.drarebex.wifispace.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 设备上的音乐
 * 由DeviceFileClassify从设备的分类文件列表中解析得到，列表通过Intent传给播放界面，所以实现Parcelable。
 */
public class DeviceMusic extends DeviceFile implements Parcelable {

    /**
     * 直接指定的访问地址(所有文件列表播放音乐时设置，此时path为空)
     */
    private String urlPath;

    public DeviceMusic() {
    }

    protected DeviceMusic(Parcel in) {
        super(in);
        // Read after super(in) because writeToParcel writes it after writeFile.
        urlPath = in.readString();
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
        writeFile(dest);
        dest.writeString(urlPath);
    }

    /**
     * 设置过urlPath时直接返回，否则同其他设备文件由path得到
     */
    @Override
    public String getUrlPath() {
        if (urlPath != null) {
            return urlPath;
        }
        return super.getUrlPath();
    }

    public void setUrlPath(String urlPath) {
        this.urlPath = urlPath;
    }
}
