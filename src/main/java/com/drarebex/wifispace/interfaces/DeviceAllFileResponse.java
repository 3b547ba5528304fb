/*
 * Callback for a device folder listing: the parsed DeviceAllFile entries, or an integer error
 * code.
 */
package com.drarebex.wifispace.interfaces;

import com.drarebex.wifispace.entity.DeviceAllFile;

import java.util.List;

public interface DeviceAllFileResponse {
    void onResponse(List<DeviceAllFile> deviceAllFiles);
    void onErrorResponse(int what);
}
