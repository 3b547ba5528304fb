/*
 * Delivers a list of ImageInfo entries; there is no error callback.
 */
package com.drarebex.wifispace.interfaces;

import com.drarebex.wifispace.entity.ImageInfo;

import java.util.List;

public interface PhoneImageResponse {
    void onResponse(List<ImageInfo> mDatas);
}
