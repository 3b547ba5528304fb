/*
 * Delivers a list of PhoneMusic entries; there is no error callback.
 */
package com.drarebex.wifispace.interfaces;

import com.drarebex.wifispace.entity.PhoneMusic;

import java.util.List;

public interface PhoneMusicResponse {
    void onResponse(List<PhoneMusic> mDatas);
}
