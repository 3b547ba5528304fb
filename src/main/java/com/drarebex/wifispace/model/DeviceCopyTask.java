/*
 * Downloads one URL to a local file on a background thread with Android's AsyncTask and reports
 * back through DeviceCopyTaskResponse. doInBackground streams the body into localPath in 4096-byte
 * chunks, publishing progress after each chunk. onProgressUpdate and onPostExecute then forward
 * progress and the final result on the main thread, tagged with the fileIndex given at
 * construction.
 */
package com.drarebex.wifispace.model;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.drarebex.wifispace.constant.ConstantUtil;
import com.drarebex.wifispace.interfaces.DeviceCopyTaskResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Desc: 文件复制异步task
 */
public class DeviceCopyTask extends AsyncTask<String, Integer, Boolean> {

    private final static String TAG = DeviceCopyTask.class.getSimpleName();

    private String localPath;
    private boolean result;
    private Context context;
    private DeviceCopyTaskResponse deviceCopyResponse;
    private OutputStream output = null;
    private int fileIndex;

    public DeviceCopyTask() {
        super();
    }

    public DeviceCopyTask(int fileIndex, String localPath, DeviceCopyTaskResponse deviceCopyResponse) {
        this.localPath = localPath;
        this.deviceCopyResponse = deviceCopyResponse;
        this.fileIndex = fileIndex;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Boolean doInBackground(String... params) {
        InputStream is = null;

        try {
            URL url = new URL(params[0]);

            Log.i(TAG, "download url : " + params[0]);

            HttpURLConnection urlcon = (HttpURLConnection) url
                    .openConnection();
            urlcon.connect(); //连接网络
            // This is -1 when the server sends no length, and the progress then stays 0.
            int fileLength = urlcon.getContentLength();
            //文件流通
            is = urlcon.getInputStream();
            //创建文件
            File file = new File(localPath);
            // createNewFile does nothing if the file already exists, and the FileOutputStream then
            // overwrites it from the start.
            file.createNewFile();
            output = new FileOutputStream(file);

            byte[] buffer = new byte[4096];
            int down;
            int downsize = 0;
            while ((down = is.read(buffer)) != -1) {
                downsize += down;
                // Progress is in tenths of a percent, from 0 to 1000: 2048 of 8192 bytes gives
                // 250.
                publishProgress(fileLength > 0 ? (int) (downsize * 1000.0 / fileLength) : 0);
                Log.i(TAG, "localPath" + localPath + "   download " + downsize + "  total: " + fileLength);
                output.write(buffer, 0, down);
            }
            output.flush();
            is.close();
            result = true;
            urlcon.disconnect();
        } catch (Exception e) {
            result = false;
            // This error is reported from the background thread, unlike onFinish; the task still
            // completes, so onPostExecute follows with result false.
            deviceCopyResponse.onError(ConstantUtil.MSG_DOWNLOAD_FAILURE, fileIndex, "Download Failure" + e.toString());
        }finally{
            try {
                if(output != null){
                    output.close();
                }
                if(is != null){
                    is.close();
                }
            } catch (Exception e) {
                // A failure while closing also makes the result false, even after a complete
                // download.
                result = false;
                e.printStackTrace();
                deviceCopyResponse.onError(ConstantUtil.MSG_DOWNLOAD_FAILURE, fileIndex, "Download Failure" + e.toString());
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Runs for every task that is not cancelled, whether it succeeded or failed; after cancel
        // AsyncTask calls onCancelled instead.
        super.onPostExecute(result);
        //文件下载完毕进行相应的处理
        deviceCopyResponse.onFinish(ConstantUtil.MSG_DOWNLOAD_FINISH, fileIndex, result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        //根据返回的参数显示进度
        if (deviceCopyResponse != null) {
            // values[0] is the per-mille value published in doInBackground.
            deviceCopyResponse.onProgress(ConstantUtil.MSG_DOWNLOAD_PROGRESS, fileIndex, values[0]);
        }
    }

    @Override
    protected void onCancelled() {
        //处理线程取消的处理
        super.onCancelled();
    }
}
