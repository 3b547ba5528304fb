/*
 * Delivers a list of PhoneVideo entries; there is no error callback.
 */
package com.drarebex.wifispace.interfaces;

import com.drarebex.wifispace.entity.PhoneVideo;

import java.util.List;

public interface PhoneVideoResponse {
    void onResponse(List<PhoneVideo> mDatas);
}
