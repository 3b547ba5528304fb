/*
 * Callback for a string-to-object result map, or an integer error code.
 */
package com.drarebex.wifispace.interfaces;

import java.util.Map;

public interface DeviceInfoResponse {
    void onResponse(Map<String,Object> result);
    void onErrorResponse(int what);
}
