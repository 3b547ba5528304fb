/*
 * Posts a file from the phone to Api.Post_UpLoad and reports upload progress and outcome to the
 * caller's Handler. It also sends a separate directory request through a Volley queue. uploadBin
 * uses an AsyncHttpClient multipart post whose callbacks turn byte counts into percent messages
 * and a final success flag. setUploadPath queues a POST with a fixed dir value and the quoted file
 * name. It sends SET_UPLOAD_DIR on a response containing "success" and on any error. The two
 * methods share no state, so any order between them is up to the caller.
 */
package com.drarebex.wifispace.util;

import android.os.Handler;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.drarebex.wifispace.path.Api;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * 上传升级包工具类
 */
public class UploadBinUtil {

    private final static String TAG = UploadBinUtil.class.getSimpleName();


    /**
     * These are message 'what' codes for the caller's Handler. UPLOAD_PROGRESS carries the percent
     * in arg1, UPLOAD_FINISH 1 when the file was uploaded and 0 when the upload failed.
     */
    public static final int UPLOAD_PROGRESS = 1006;
    public static final int UPLOAD_FINISH = 1007;
    /**
     * setUploadPath sends this with no arguments; a response without "success" sends nothing at
     * all.
     */
    public static final int SET_UPLOAD_DIR = 1008;

    /**
     * 上传bin文件
     *
     * @param filePath 上传文件路径 (自己手机上的升级文件路径)
     */
    public static void uploadBin(final Handler handler, String upgradeTag, String filePath, String dir) {

        Log.i(TAG, "uploadBin:");
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        File dataObj = null;

        try {
            // A missing file is not checked by params.put; the post then fails, and the handler
            // gets UPLOAD_FINISH with arg1 0.
            dataObj = new File(filePath);

            // The file is sent under the form field named by upgradeTag, with a generic binary
            // content type.
            params.put(upgradeTag, dataObj, "application/octet-stream");
            client.post(Api.Post_UpLoad, params, new AsyncHttpResponseHandler() {
                // Starts at 1 and is set to 0 only in onFailure, so onFinish reports 1 unless a
                // failure callback ran before it.
                private int done = 1;

                @Override
                public void onProgress(int bytesWritten, int totalSize) {
                    super.onProgress(bytesWritten, totalSize);

                    // Example: 40960 of 102400 bytes gives 0.4, times 100 is 40, sent as arg1 40;
                    // the int cast truncates, so 99.7 becomes 99.
                    double percent = (double) bytesWritten / (double) totalSize;

                    percent = percent * 100;

                    int p = (int) percent;

                    // sendToTarget delivers the message on the handler's own thread, so the caller
                    // can update views there.
                    handler.obtainMessage(UPLOAD_PROGRESS, p, 0).sendToTarget();
                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // The library calls onFinish after success and after failure. The handler gets
                    // UPLOAD_FINISH either way, with arg1 0 after a failure.
                    handler.obtainMessage(UPLOAD_FINISH, done, 0).sendToTarget();
                }

                @Override
                public void onFailure(Throwable error) {
                    super.onFailure(error);
                    // The caller learns of a failure through UPLOAD_FINISH's arg1.
                    done = 0;
                    Log.i("UploadBinUtil", "onFailure: " + error.toString());
                }
            });
        } catch (FileNotFoundException e) {
            // If this is thrown, no request is sent and the handler receives no message.
            e.printStackTrace();
        }
    }


    /**
     * 设置升级包路径
     *
     * @param handler
     */
    public static void setUploadPath(final Handler handler, RequestQueue mRequestQueue, String upgradeTag, final String dir) {
        // The request uses POST to Api.Post_upload_dir with a success listener and an error
        // listener; the anonymous subclass below supplies the form fields.
        VolleyMyResut volleyCommpents = new VolleyMyResut(Request.Method.POST,
                Api.Post_upload_dir,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.i(TAG, "setUploadPath" + response);

                        if (response.contains("success")) {

                            handler.obtainMessage(SET_UPLOAD_DIR).sendToTarget();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

                /**
                 * 出错时也继续更新
                 */
                handler.obtainMessage(SET_UPLOAD_DIR).sendToTarget();
            }

        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Log.i(TAG, "getParams()");
                Map<String, String> params = new HashMap<String, String>();
                // dir is always the fixed value "TF_Card"; file wraps the dir argument in literal
                // double quotes, e.g. Music is sent as "Music" with the quotes.
                params.put("dir", "TF_Card");
                params.put("file", "\"" + dir + "\"");
                return params;
            }
        };

        // Adding the request to the queue starts it asynchronously; both listeners run later,
        // after this method has returned.
        mRequestQueue.add(volleyCommpents);
    }
}
