/*
 * Asks the device, over HTTP with xUtils, for the storage figures of one directory and turns the
 * JSON reply into values on a WifiDevice. getMemory only builds and sends the POST and then
 * returns. On success, seven trimmed strings from the reply go into the WifiDevice, the device is
 * marked as read, and four of the values go to the callback as a map. A reply that cannot be
 * parsed, or that lacks a key, and a failed request both mark the device unread and report
 * MSG_DEVICE_ERR instead.
 */
package com.drarebex.wifispace.model;

import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.drarebex.wifispace.constant.ConstantUtil;
import com.drarebex.wifispace.entity.WifiDevice;
import com.drarebex.wifispace.interfaces.DeviceMemroyResponse;
import com.drarebex.wifispace.path.Api;
import com.drarebex.wifispace.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 网络请求设备内存
 */
public class DeviceMemoryRequest {
    private static final String TAG=DeviceMemoryRequest.class.getSimpleName();
    private static StringRequest request;
    /**
     * The result arrives later through deviceMemroyResponse. A success or a failure ends in
     * exactly one of onResponse or onErrorResponse, and a cancelled request calls neither.
     */
    public static void getMemory(Object refreshTag, final WifiDevice wifiDevice, RequestQueue requestQueue, String tfCardName, final DeviceMemroyResponse deviceMemroyResponse){
        RequestParams xRequestParams=new RequestParams(Api.get_df);
        xRequestParams.addHeader("head","android");
        // The "dir" body field names the directory to report on, such as the value
        // DeviceTfcardNameTask returns under "tfCardName".
        xRequestParams.addBodyParameter("dir",tfCardName );
        xRequestParams.setConnectTimeout(ConstantUtil.INTERNET_TIME_OUT);
        // Failed attempts are retried up to this count before onError runs.
        xRequestParams.setMaxRetryCount(3);
        x.http().post(xRequestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    LogUtil.i(TAG,"getDeviceSpace : "+result);
                    // getString throws when a key is missing. The device can then be partly
                    // updated, because fields set before the missing key keep their new values
                    // while spaceRead goes back to false.
                    JSONObject js = new JSONObject(result);
                    wifiDevice.setMounted(js.getString("Mounted").trim());
                    wifiDevice.setFileSystem(js.getString("Filesystem").trim());
                    wifiDevice.setAvailableStr(js.getString("Available").trim());
                    wifiDevice.setUsedStr(js.getString("Used").trim());
                    wifiDevice.setUsbConnected(js.getString("usb_sta").trim());
                    wifiDevice.setUsedPercent(js.getString("Use%").trim());
                    wifiDevice.setSizeStr(js.getString("Size").trim());
                    wifiDevice.setSpaceRead(true);
                    // The map carries only size, available, used and usedPercent. Mount point,
                    // file system and USB state reach the caller only through wifiDevice.
                    Map<String,String> memoryMap = new HashMap<String, String>();
                    memoryMap.put("size", js.getString("Size").trim());
                    memoryMap.put("available", js.getString("Available").trim());
                    memoryMap.put("used", js.getString("Used").trim());
                    memoryMap.put("usedPercent", js.getString("Use%").trim());
                    deviceMemroyResponse.onResponse(memoryMap);
                } catch (JSONException e) {
                    Log.i(TAG, "getDeviceSpace response err: " + e.toString());
                    wifiDevice.setSpaceRead(false);
                    deviceMemroyResponse.onErrorResponse(ConstantUtil.MSG_DEVICE_ERR);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                wifiDevice.setSpaceRead(false);
                Log.i(TAG, "getDeviceSpace err: " + ex.toString());
                deviceMemroyResponse.onErrorResponse(ConstantUtil.MSG_DEVICE_ERR);
            }

            // A cancelled request reaches no callback and leaves spaceRead as it was.
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
