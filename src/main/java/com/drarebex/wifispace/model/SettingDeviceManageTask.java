/*
 * Sends a new hotspot name and password to the device as a Volley POST to Api.PostAp and reports
 * the outcome through an optional SettingDeviceManageResponse. The short overload passes a null
 * callback, so the request still goes out and only logging happens. Both listeners report the same
 * failure code, whether the device answered without "success" or the request itself failed. The
 * error text passed along is either the raw reply or the VolleyError's string.
 */
package com.drarebex.wifispace.model;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.drarebex.wifispace.constant.ConstantUtil;
import com.drarebex.wifispace.interfaces.SettingDeviceManageResponse;
import com.drarebex.wifispace.path.Api;
import com.drarebex.wifispace.volley.MyStringRequest;
import com.drarebex.wifispace.volley.VolleyUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改设备自身热点的名称和密码（set_ap）
 */
public class SettingDeviceManageTask {
    private static final String TAG = SettingDeviceManageTask.class.getSimpleName();

    /**
     * 修改设备信息，不关心结果
     * @param deviceName 新的热点名称
     * @param devicePwd 新的密码，"none" 表示不加密
     */
    public static void changeDeviceInfo(Context context, String deviceName, String devicePwd) {
        changeDeviceInfo(context, deviceName, devicePwd, null);
    }

    /**
     * 修改设备信息
     * @param deviceName 新的热点名称
     * @param devicePwd 新的密码，"none" 表示不加密
     * @param response 结果回调，可以为null：成功 onResponse(306)，失败 onErrorResponse(307, 原因)
     */
    public static void changeDeviceInfo(Context context, final String deviceName, final String devicePwd,
                                        final SettingDeviceManageResponse response) {
        StringRequest request = new MyStringRequest(Request.Method.POST, Api.PostAp, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i(TAG, "changeDeviceInfo onResponse: " + s);
                if (response == null) {
                    return;
                }
                // The box answers {"ret":"success"} or {"ret":"failure","msg":...}.
                if (s != null && s.contains("success")) {
                    response.onResponse(ConstantUtil.SETTING_DEVICE_MANAGE_CHANGE_SUCCESS);
                } else {
                    response.onErrorResponse(ConstantUtil.SETTING_DEVICE_MANAGE_CHANGE_FAILURE, s);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i(TAG, "changeDeviceInfo err: " + volleyError.toString());
                if (response != null) {
                    response.onErrorResponse(ConstantUtil.SETTING_DEVICE_MANAGE_CHANGE_FAILURE, volleyError.toString());
                }
            }
        }) {
            // Volley calls getParams to build the POST body, so ssid and key go out as form
            // fields; deviceName and devicePwd are final so this anonymous subclass can read them.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("ssid", deviceName);
                map.put("key", devicePwd);
                return map;
            }
        };
        // Only queues the request; changeDeviceInfo returns before either listener runs.
        VolleyUtils.getInstance(context).getmQueue().add(request);
    }
}
