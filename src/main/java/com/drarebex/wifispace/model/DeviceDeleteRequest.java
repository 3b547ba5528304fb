/*
 * Deletes files on the device by sending one Volley POST per path, with all of them queued at
 * once. Each reply is read as a JSON array whose second element holds a "ret" field. A "success"
 * value gives onSuccess, while anything else, a parse failure or a network error gives onError,
 * and onFinish follows in every case. Each callback carries the file's index and the batch total
 * so the caller can follow the batch.
 */
package com.drarebex.wifispace.model;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.drarebex.wifispace.constant.ConstantUtil;
import com.drarebex.wifispace.interfaces.DeviceDeleteResponse;
import com.drarebex.wifispace.path.Api;
import com.drarebex.wifispace.volley.MyStringRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc: 设备文件列表删除（一个或者多个文件）
 */

public class DeviceDeleteRequest {

    private static final String TAG = DeviceDeleteRequest.class.getSimpleName();

    /**
     * 列表删除文件入口
     * @param deleteTag
     * @param requestQueue
     * @param filePaths
     * @param deviceDeleteResponse
     */
    public static void deleteFiles(Object deleteTag, RequestQueue requestQueue, List<String> filePaths, DeviceDeleteResponse deviceDeleteResponse){
        // A null or empty list is reported once, with index and total -1, and nothing is sent.
        if(filePaths == null || filePaths.size() == 0){
            deviceDeleteResponse.onError(ConstantUtil.MSG_DEVICE_DELETE_FILE_NOT_EXIST, -1, -1,"Delete File NOT EXIST");
            return;
        }

        int total = filePaths.size();
        int fileIndex = 0;
        for(String filePath : filePaths){
            // Always passes isBatch true, so these requests go to Api.Post_de_dir with the path
            // under the key "dir".
            deleteFile(deleteTag, requestQueue, fileIndex, total, filePath, true, deviceDeleteResponse);
            fileIndex++;
        }
    }

    /**
     * 文件删除
     * @param deleteTag
     * @param requestQueue
     * @param fileIndex
     * @param total
     * @param filePath
     * @param isBatch
     * @param deviceDeleteResponse
     */
    private static void deleteFile(Object deleteTag, RequestQueue requestQueue,
                                          final int fileIndex, final int total, final String filePath,
                                          final boolean isBatch, final DeviceDeleteResponse deviceDeleteResponse){

        // isBatch picks both the endpoint and the form key set in getParams, which keeps them
        // paired: "dir" with Post_de_dir, "file" with Post_de_file.
        String url = Api.Post_de_dir;
        if(!isBatch){
            url = Api.Post_de_file;
        }

        StringRequest request = new MyStringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String responseString) {

                Log.i(TAG, "delete file response :" + responseString);
                try {
                    JSONArray arr = new JSONArray(responseString);
                    // Index 1 is read, so the reply needs at least two elements, and the second
                    // must be an object with "ret".
                    JSONObject jobj = (JSONObject) arr.get(1);

                    String ret = jobj.getString("ret");
                    Log.i(TAG, "delete ret:" + ret);
                    if (ret.equals("success")) {
                        deviceDeleteResponse.onSuccess(ConstantUtil.MSG_DEVICE_DELETE_SUCCESS, fileIndex, total);
                    } else {
                        deviceDeleteResponse.onError(ConstantUtil.MSG_DEVICE_DELETE_FAILURE, fileIndex, total, "Delete File Failure");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    deviceDeleteResponse.onError(ConstantUtil.MSG_DEVICE_DELETE_FAILURE, fileIndex, total, "Delete File Failure" + " catch" + e.toString());
                }

                //任务结束回调
                deviceDeleteResponse.onFinish(ConstantUtil.MSG_DEVICE_DELETE_FINISH, fileIndex, total);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure still ends with onFinish, so the caller gets both calls for
                // this index.
                deviceDeleteResponse.onError(ConstantUtil.MSG_DEVICE_DELETE_FAILURE, fileIndex, total, "Delete File Failure"+ " onerror" + volleyError.toString());
                //任务结束回调
                deviceDeleteResponse.onFinish(ConstantUtil.MSG_DEVICE_DELETE_FINISH, fileIndex, total);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                String key = "file";
                if(isBatch){
                    key="dir";
                }
                Log.i("key path:","'/"+filePath+"'");
                // The path gets a leading slash and single quotes, so "DCIM/a.jpg" is sent as
                // '/DCIM/a.jpg'.
                map.put(key,"'/"+filePath+"'");
                return map;
            }
        };

        // The shared tag lets the caller cancel every request of one batch through the queue by
        // that tag.
        request.setTag(deleteTag);
        requestQueue.add(request);
    }
}
