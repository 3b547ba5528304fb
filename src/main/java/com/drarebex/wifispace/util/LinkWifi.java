package com.drarebex.wifispace.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * 连接指定的WiFi
 */
public class LinkWifi {
    private WifiManager wifiManager;

    public LinkWifi(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * 根据扫描结果和密码生成配置，并加入系统的网络列表
     * @param wifiinfo 扫描结果
     * @param password 密码，开放网络传 ""
     * @return 网络id，失败时为 -1
     */
    public int CreateWifiInfo2(ScanResult wifiinfo, String password) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + wifiinfo.SSID + "\"";
        String capabilities = wifiinfo.capabilities;
        if (capabilities.contains("WPA")) {
            // WPA 与 WPA2 都用预共享密钥
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else if (capabilities.contains("WEP")) {
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else {
            // 没有密码
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        return wifiManager.addNetwork(config);
    }

    /**
     * 连接指定id的网络
     * @param netId CreateWifiInfo2 返回的网络id
     * @return 是否开始连接
     */
    public boolean ConnectToNetID(int netId) {
        // true disables the other configured networks, so the phone joins this one.
        return wifiManager.enableNetwork(netId, true);
    }
}
