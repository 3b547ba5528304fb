/*
 * AsyncTask that downloads the URL in params[0] on a background thread into the file path given at
 * construction, reporting through DownloadCallback. The callbacks run in order: onFileLengthRead
 * before writing, onProgress in thousandths during the copy, and onError if an exception occurs.
 * After that, onDownloadDone delivers the result code on the UI thread, followed by a media scan
 * of the path. The result is 1 when the copy finishes, 2 when the file cannot be created, and 0
 * when an exception stopped the work.
 */
package com.drarebex.wifispace.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;

import com.drarebex.wifispace.constant.ConstantUtil;
import com.drarebex.wifispace.sqlite.Downloadlist;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @Describe 下载任务
 */

public class DownTask extends AsyncTask<String, Integer, Integer> {

    private static final String TAG = DownTask.class.getSimpleName();
    private Context context;
    /**
     * Stays 0 unless the copy finishes (1) or createNewFile fails (2).
     */
    private int result = 0;
    private OutputStream output = null;
    private boolean isRestart = false;
    private Downloadlist mDownloadlist;
    private DownAdapter.ViewHolder mViewHolder;
    private DownAdapter.ViewHolder viewholder;
    private String path;
    private DownloadCallback downloadCallback;

    public DownTask() {
    }

    public DownTask(Context context, String path, DownloadCallback callback) {
        this.context = context;
        this.path = path;
        this.downloadCallback = callback;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Integer doInBackground(String... params) {
        HttpURLConnection urlcon = null;
        try {
            // Only params[0] is used. A missing argument throws, which is caught, reported through
            // onError, and leaves the result at 0.
            URL url = new URL(params[0]);
            LogUtil.i(TAG, "download url : " + params[0]);
            urlcon = (HttpURLConnection) url.openConnection();
            urlcon.connect();
            // getContentLength returns -1 when the length is unknown or too large for an int.
            int fileLength = urlcon.getContentLength();
            InputStream is = urlcon.getInputStream();

            //存储到sd卡中
            String path = ConstantUtil.PATH_DOCUMENT;
            File baseFile = new File(path);
            if (!baseFile.exists()) {
                baseFile.mkdirs();
            }
            File file = new File(this.path);

            //回调文件大小与文件名
            if (downloadCallback != null) {
                // Runs on the background thread, not the UI thread, so implementations must not
                // touch views directly.
                downloadCallback.onFileLengthRead(fileLength, file.getName());
            }

            // An existing file is deleted so the download replaces it rather than appending to it.
            if (file.exists()) {
                LogUtil.e(TAG, "file is exists");
                file.delete();

            }

            // If createNewFile returns false, no bytes are read and the result is 2.
            if (file.createNewFile()) {

                output = new FileOutputStream(file);

                byte[] buffer = new byte[1024 * 4];
                int down;
                int downsize = 0;
                long time1 = System.currentTimeMillis();
                while ((down = is.read(buffer)) != -1) {
                    // downsize is an int, so it counts correctly only up to about 2 GB.
                    downsize += down;
                    // Progress is in thousandths, computed in double and truncated. 2,048,000 of
                    // 4,096,000 bytes gives 500. Without a length there is no progress.
                    if (fileLength > 0) {
                        publishProgress((int) (downsize * 1000.0 / fileLength));
                    }
                    LogUtil.i(TAG, "download " + downsize + "  total: " + fileLength);
                    output.write(buffer, 0, down);

                }
                long time2 = System.currentTimeMillis() - time1;

                LogUtil.i(TAG, "CostTime:" + time2);
                output.flush();
                is.close();
                result = 1;
                urlcon.disconnect();
            } else {
                result = 2;
            }

        } catch (Exception e) {
            // onError also runs on the background thread. result keeps whatever value it had at
            // the failure, normally 0.
            if (downloadCallback != null) {
                downloadCallback.onError(e);
            }
        } finally {
            try {
                // output is still null when the failure happened before the file was opened, so
                // close throws and the exception is only printed.
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (urlcon != null) {
                urlcon.disconnect();
            }
        }
        LogUtil.e("download result", "" + result);
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // onPostExecute runs on the UI thread after doInBackground returns.
        if (downloadCallback != null){
            downloadCallback.onDownloadDone(result);
        }
        //通知媒体库扫描下载的文件
        MediaScannerConnection.scanFile(context,
                new String[]{path},
                new String[]{"application/octet-stream", "image/jpeg", "text/directory"},
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        //扫描完成（不是扫描进度）
                    }
                });
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Runs on the UI thread with the thousandths value passed to publishProgress.
        if (downloadCallback != null){
            downloadCallback.onProgress(values[0]);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * onFileLengthRead and onError are called on the background thread, while onProgress and
     * onDownloadDone are called on the UI thread.
     */
    public interface DownloadCallback{
        /**
         * 下载完成
         * @param result <ul>
         *               <li>1： 下载完成</li>
         *               <li>2： 下载失败</li>
         *               <li>0： 程序发生异常</li>
         *               </ul>
         */
        void onDownloadDone(Integer result);

        /**
         * 进度
         * @param value 进度值（千分比）
         */
        void onProgress(int value);

        /**
         * 程序运行时异常
         * @param e 异常
         */
        void onError(Exception e);

        /**
         * 文件大小读取
         * @param length 文件大小
         * @param fileName  文件名
         */
        void onFileLengthRead(int length, String fileName);
    }
}
