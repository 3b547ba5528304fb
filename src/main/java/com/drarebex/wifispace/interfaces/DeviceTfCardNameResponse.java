/*
 * Receives a string-to-string map on success, or an integer error code.
 */
package com.drarebex.wifispace.interfaces;

import java.util.Map;

public interface DeviceTfCardNameResponse {
    void onResponse(Map<String, String> tfName);
    void onErrorResponse(int what);
}
