/*
 * Looks up the system WifiManager through the application context once, at construction, and keeps
 * it in mWifiManager.
 */
package com.drarebex.wifispace.util;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * WiFi管理类
 */
public class WifiAdmin {
    // 定义WifiManager对象
    private WifiManager mWifiManager;

    public WifiAdmin(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
