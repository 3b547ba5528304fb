/*
 * Result callback of DeviceAllFileTask: the parsed list, or an integer error code.
 */
package com.drarebex.wifispace.interfaces;

import com.drarebex.wifispace.entity.DeviceAllFile;

import java.util.List;

public interface DeviceAllFileTaskResponse {
    void onResponse(List<DeviceAllFile> result);
    void onErrorResponse(int what);
}
