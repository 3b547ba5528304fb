package com.drarebex.wifispace.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 网络相关的工具类
 */
public class NetUtils {

    /**
     * 获取当前连接的WiFi信息
     * @param context 上下文，Activity也可以
     * @return 当前连接的WiFi信息
     */
    public static WifiInfo getWifiInfo(Context context) {
        // The application context avoids leaking an Activity through the WifiManager.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo();
    }
}
