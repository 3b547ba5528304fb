/*
 * Reads the device battery with a Volley GET to Api.GETBATTERY. The reply must be a JSON array
 * whose element 0 holds batt_mv and element 1 holds batt_sta. Both values are trimmed, written
 * into wifiDevice, and passed to the listener in a map under battery and status, with a refresh
 * code chosen by hasBattery. The static request field keeps only the request built by the latest
 * call.
 */
package com.drarebex.wifispace.model;

import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.drarebex.wifispace.constant.ConstantUtil;
import com.drarebex.wifispace.entity.WifiDevice;
import com.drarebex.wifispace.interfaces.DeviceBatteryResponse;
import com.drarebex.wifispace.path.Api;
import com.drarebex.wifispace.volley.MyStringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceBatteryRequest {

    private static final String TAG = DeviceBatteryRequest.class.getSimpleName();
    static StringRequest request;

    public static void getBattery(final Object tag, final WifiDevice wifiDevice, RequestQueue requestQueue,
                                  final boolean hasBattery, final DeviceBatteryResponse deviceBatteryResponse) {
        request = new MyStringRequest(com.android.volley.Request.Method.GET,
                Api.GETBATTERY, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Map<String, Object> objectMap = new HashMap<>();
                Log.i("batteryInfo", s);
                JSONArray jsonArray = null;
                try {
                    // Example: [{"batt_mv":" 3900 "},{"batt_sta":...}] puts battery 3900 into both
                    // wifiDevice and the map. A reply that is not an array, has fewer than two
                    // elements or lacks a key throws JSONException.
                    jsonArray = new JSONArray(s);
                    JSONObject mvObject = jsonArray.getJSONObject(0);
                    JSONObject staObject = jsonArray.getJSONObject(1);
                    String batteryMv = mvObject.getString("batt_mv");
                    String batterySta = staObject.getString("batt_sta");
                    wifiDevice.setBattery(Integer.parseInt(batteryMv.trim()));
                    // valueOf needs the trimmed batt_sta to equal a BatteryStatus constant name
                    // exactly, and parseInt needs an integer batt_mv. Their exceptions are not
                    // JSONException, so the catch below does not handle them.
                    wifiDevice.setBatteryStatus(WifiDevice.BatteryStatus.valueOf(batterySta.trim()));
                    objectMap.put("status", WifiDevice.BatteryStatus.valueOf(batterySta.trim()));
                    objectMap.put("battery", Integer.parseInt(batteryMv.trim()));
                    // Refresh is 286 when hasBattery is false and 283 when true. With a null
                    // listener there is no callback (nor on an error), but wifiDevice has already
                    // been updated.
                    if (deviceBatteryResponse != null && hasBattery == false) {
                        objectMap.put("refresh", ConstantUtil.MSG_DEVICE_BATTERY_REFRESH);
                        deviceBatteryResponse.onResponse(objectMap);
                    } else if (deviceBatteryResponse != null && hasBattery == true) {
                        objectMap.put("refresh", ConstantUtil.MSG_DEVICE_BATTERY);
                        deviceBatteryResponse.onResponse(objectMap);
                    }

                } catch (JSONException e) {
                    if (deviceBatteryResponse != null) {
                        deviceBatteryResponse.onErrorResponse(ConstantUtil.MSG_DEVICE_ERR);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i(TAG, "getDeviceBattery  err: " + volleyError.toString());
                if (deviceBatteryResponse != null) {
                    deviceBatteryResponse.onErrorResponse(ConstantUtil.MSG_DEVICE_ERR);
                }

            }
        });
        // The tag lets the caller cancel this request through the queue, for example with
        // cancelAll(tag).
        request.setTag(tag);
        // Returns at once; the listeners run when Volley delivers the reply.
        requestQueue.add(request);
    }
}
