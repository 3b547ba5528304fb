/*
 * Receives the status, battery and refresh map built by DeviceBatteryRequest, or an integer error
 * code.
 */
package com.drarebex.wifispace.interfaces;

import java.util.Map;

public interface DeviceBatteryResponse {
    void onResponse(Map<String,Object> result);
    void onErrorResponse(int what);
}
