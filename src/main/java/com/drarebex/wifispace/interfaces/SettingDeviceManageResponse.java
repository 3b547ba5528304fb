/*
 * Success carries an integer code; errors add a message string.
 */
package com.drarebex.wifispace.interfaces;

public interface SettingDeviceManageResponse {
    void onResponse(int what);

    void onErrorResponse(int what, String error);
}
