/*
 * Provides one shared object for settings screens that forwards device-management changes to
 * SettingDeviceManageTask and WiFi, version and cache requests to SettingTask, each time passing
 * the context stored when the instance was first built. It keeps no other state.
 */
package com.drarebex.wifispace.controller;

import android.content.Context;

import com.drarebex.wifispace.interfaces.SettingDeviceManageResponse;
import com.drarebex.wifispace.model.SettingDeviceManageTask;
import com.drarebex.wifispace.model.SettingTask;

/**
 * 设置相关的控制器
 */
public class SettingController
{
    private static SettingController settingController;

    private Context mContext;

    public SettingController(Context context) {
        mContext = context;
    }


    /**
     * Lazily creates the instance on the first call; contexts passed on later calls are ignored.
     */
    public static SettingController getInstance(Context context) {
        if (settingController == null) {
            settingController = new SettingController(context);
        }
        return settingController;
    }

    /**
     * 更改设备信息
     * @param deviceName 设备名称
     * @param devicePwd 设备密码
     */
    public void changeDeviceInfo(String deviceName, String devicePwd) {
        SettingDeviceManageTask.changeDeviceInfo(mContext, deviceName, devicePwd);
    }

    /**
     * Same change as the two-argument form, with the outcome passed to the response callback.
     */
    public void changeDeviceInfo(String deviceName, String devicePwd, SettingDeviceManageResponse response) {
        SettingDeviceManageTask.changeDeviceInfo(mContext, deviceName, devicePwd, response);
    }

    /**
     * 获取 WiFi 网络 信息
     * @return WiFi 网络信息
     */
    public String getWifiInfo() {
        return SettingTask.getWifiState(mContext);
    }

    /**
     * 获取APP版本号
     * @return 获取APP版本号
     */
    public String getAppVersion() {
        return SettingTask.getAppVersion(mContext);
    }

    /**
     * 获取本地缓存大小
     * @return 获取本地缓存大小
     */
    public String getLocalCache() {
        return SettingTask.getLocalCache(mContext);
    }

    /**
     * 清除本地缓存
     * @return 是否清除成功
     */
    public boolean clearLocalCache() {
        // Returns the boolean SettingTask reports for the clearing attempt.
        return SettingTask.clearLocalCache(mContext);
    }
}
