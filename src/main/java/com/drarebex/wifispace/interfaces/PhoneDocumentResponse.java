/*
 * Delivers a list of PhoneDocument entries; there is no error callback.
 */
package com.drarebex.wifispace.interfaces;

import com.drarebex.wifispace.entity.PhoneDocument;

import java.util.List;

public interface PhoneDocumentResponse {
    void onResponse(List<PhoneDocument> mDatas);
}
