/*
 * Fetches the device configuration over HTTP and copies it both into a WifiDevice and into a map
 * handed to the caller. getDeviceInfo issues an xUtils GET to Api.GetConfig with the shared
 * timeout and up to three retries. On success it reads sta_status, upload_dir, version, sta_ssid,
 * ap_ssid, sta_key, ap_key and upload_sta, stores trimmed values on wifiDevice, and passes a
 * matching map to onResponse. Parse failures and request errors both report
 * ConstantUtil.MSG_DEVICE_ERR through onErrorResponse.
 */
package com.drarebex.wifispace.model;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.drarebex.wifispace.R;
import com.drarebex.wifispace.constant.ConstantUtil;
import com.drarebex.wifispace.entity.WifiDevice;
import com.drarebex.wifispace.interfaces.DeviceInfoResponse;
import com.drarebex.wifispace.path.Api;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 获取设备信息
 *
 */
public class DeviceInfoRequest {

    private static final String TAG = DeviceMemoryRequest.class.getSimpleName();
    private static StringRequest request;

    /**
     * Returns at once, and results arrive later through resultResponse. wifiDevice is changed in
     * place, so any code holding that object sees the new values.
     */
    public static void getDeviceInfo(final Context context, Object tag, final WifiDevice
            wifiDevice, RequestQueue queue, final DeviceInfoResponse resultResponse) {
        RequestParams params = new RequestParams(Api.GetConfig);
        params.setConnectTimeout(ConstantUtil.INTERNET_TIME_OUT);
        params.setMaxRetryCount(3);
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // A null body triggers neither callback, and neither does cancellation, so
                // resultResponse gets no reply in those cases.
                if (result != null) {
                    try {
                        Log.i(TAG, "getDeviceInfo:  received " + result.length() + " chars");
                        // A missing key makes getString throw JSONException and leads to the error
                        // path, after earlier fields may already have been written to wifiDevice.
                        JSONObject jsonObject = new JSONObject(result);
                        // Set before the isStaConnected checks below, which choose between
                        // sta_ssid and the localized no_connected text.
                        wifiDevice.setStaConnected(jsonObject.getString("sta_status").trim());
                        wifiDevice.setUploadDir(jsonObject.getString("upload_dir").trim());
                        String version = jsonObject.getString("version").trim();
                        wifiDevice.setVersion(version);
                        String staSsid = jsonObject.getString("sta_ssid").trim();
                        if (wifiDevice.isStaConnected()) {
                            wifiDevice.setStaSsid(staSsid);
                        } else {
                            wifiDevice.setStaSsid(context.getString(R.string.no_connected));
                        }
                        String apSsid = jsonObject.getString("ap_ssid").trim();
                        wifiDevice.setApSsid(apSsid);
                        wifiDevice.setStaKey(jsonObject.getString("sta_key").trim());
                        wifiDevice.setApKey(jsonObject.getString("ap_key").trim());
                        wifiDevice.setUpload(jsonObject.getString("upload_sta").trim());
                        // On success both the device and the map report State.CONNECTING.
                        wifiDevice.setState(WifiDevice.State.CONNECTING);

                        // The map uses camelCase keys for the same values; several are read and
                        // trimmed from the JSON again rather than reused.
                        Map<String, Object> result_map = new HashMap<>();
                        result_map.put("staConnected", jsonObject.getString("sta_status").trim());
                        result_map.put("uploadDir", jsonObject.getString("upload_dir").trim());
                        result_map.put("version", version);
                        if (wifiDevice.isStaConnected()) {
                            result_map.put("staSsid", staSsid);
                        } else {
                            result_map.put("staSsid", context.getString(R.string.no_connected));
                        }
                        result_map.put("apSsid", apSsid);
                        result_map.put("staKey", jsonObject.getString("sta_key").trim());
                        result_map.put("apKey", jsonObject.getString("ap_key").trim());
                        result_map.put("upload", jsonObject.getString("upload_sta").trim());
                        result_map.put("state", WifiDevice.State.CONNECTING);

                        resultResponse.onResponse(result_map);
                    } catch (JSONException e) {
                        Log.i(TAG, "getDeviceInfo json err:" + e.toString());
                        resultResponse.onErrorResponse(ConstantUtil.MSG_DEVICE_ERR);
                    }

                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.i(TAG, "getDeviceInfo err:" + throwable.toString());
                resultResponse.onErrorResponse(ConstantUtil.MSG_DEVICE_ERR);
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });

    }
}
