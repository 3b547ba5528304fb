/*
 * Mutable record of one network from the device's scan, with its names, channel, security, signal
 * and whether the device is joined to it. copy overwrites every field from another instance in
 * place, so objects already held elsewhere, such as list rows, see the new values without being
 * replaced.
 */
package com.drarebex.wifispace.entity;

/**
 * 设备扫描到的一个WiFi网络
 */
public class WifiListEntity {

    private String SSID;
    private String BSSID;
    private int len;
    /**
     * 信道
     */
    private String channel;
    /**
     * 加密方式，"NONE"表示开放网络
     */
    private String security;
    /**
     * 信号强度(百分比)
     */
    private int signal;
    /**
     * 设备当前是否连着这个网络
     */
    private boolean connected;

    public WifiListEntity() {
    }

    /**
     * 把other的所有字段复制到当前对象
     */
    public void copy(WifiListEntity other) {
        this.SSID = other.SSID;
        this.BSSID = other.BSSID;
        this.len = other.len;
        this.channel = other.channel;
        this.security = other.security;
        this.signal = other.signal;
        this.connected = other.connected;
    }

    public String getSSID() {
        return SSID;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }

    public String getBSSID() {
        return BSSID;
    }

    public void setBSSID(String BSSID) {
        this.BSSID = BSSID;
    }

    public int getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getSecurity() {
        return security;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public int getSignal() {
        return signal;
    }

    public void setSignal(int signal) {
        this.signal = signal;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
