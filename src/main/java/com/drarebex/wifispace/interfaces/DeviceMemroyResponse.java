/*
 * Callback for a string-to-string result map, or an integer error code.
 */
package com.drarebex.wifispace.interfaces;

import java.util.Map;

public interface DeviceMemroyResponse {
    void onResponse(Map<String,String> result);
    void onErrorResponse(int what);
}
