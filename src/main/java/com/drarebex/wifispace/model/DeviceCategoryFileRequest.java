/*
 * Asks the device, through an xUtils HTTP POST, for the files under a given storage-card directory
 * and hands the caller a map of them grouped by kind. A successful reply is parsed by
 * DeviceFileClassify, and only then is the WifiDevice marked as having its card in and as
 * connecting. A network failure marks the card as absent. Both failure paths report
 * ConstantUtil.MSG_DEVICE_ERR through the same response interface.
 */
package com.drarebex.wifispace.model;

import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.drarebex.wifispace.constant.ConstantUtil;
import com.drarebex.wifispace.entity.WifiDevice;
import com.drarebex.wifispace.interfaces.DeviceCategoryFileResponse;
import com.drarebex.wifispace.path.Api;

import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Desc: 获取每种类型的文件列表
 */

public class DeviceCategoryFileRequest {

    private final static String TAG = DeviceCategoryFileRequest.class.getSimpleName();

    private static StringRequest request;

    /**
     * 获取所有文件列表
     *  各种类型文件数量
     *  TFCard root目录
     */
    public static void getDeviceCategoryFiles(Object refreshTag, final WifiDevice wifiDevice, RequestQueue requestQueue, String tfCardName, final DeviceCategoryFileResponse deviceCategoryFileResponse){
        // With a null directory name no request is sent and no callback runs, so the caller gets
        // neither a result nor an error.
        if(tfCardName != null){
            RequestParams xRequestParams = new RequestParams(Api.getFind);
            xRequestParams.addHeader("head","android");
            xRequestParams.addBodyParameter("dir", tfCardName);
            xRequestParams.setConnectTimeout(ConstantUtil.INTERNET_TIME_OUT);
            xRequestParams.setMaxRetryCount(3);

            x.http().post(xRequestParams,
                    new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                // Parsing comes before the device is updated, so a reply that
                                // fails to parse leaves the card flag and state untouched and only
                                // reports the error.
                                Map<String, List> allResultMap = DeviceFileClassify.getAllKindOfFile(result);
                                wifiDevice.setTFCardIn(true);
                                wifiDevice.setState(WifiDevice.State.CONNECTING);
                                deviceCategoryFileResponse.onResponse(allResultMap);
                            }catch (Exception e){
                                deviceCategoryFileResponse.onErrorResponse(ConstantUtil.MSG_DEVICE_ERR);
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // A transport failure is read as the card not being reachable, so the
                            // flag is cleared before the error is passed on.
                            wifiDevice.setTFCardIn(false);
                            Log.i(TAG, "getDeviceFileNum err: " + ex.toString());
                            deviceCategoryFileResponse.onErrorResponse(ConstantUtil.MSG_DEVICE_ERR);
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
        }
    }


}
