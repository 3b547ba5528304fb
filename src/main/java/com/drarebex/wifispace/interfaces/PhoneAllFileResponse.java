/*
 * Delivers a list of PhoneAllFile entries; there is no error callback.
 */
package com.drarebex.wifispace.interfaces;

import com.drarebex.wifispace.entity.PhoneAllFile;

import java.util.List;

public interface PhoneAllFileResponse {
    void onResponse(List<PhoneAllFile> mDatas);
}
