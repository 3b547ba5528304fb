/*
 * Runs the settings screen. It fills text views from the shared MyApplication.wifiDevice state,
 * opens other screens only while the device is connected or connecting, and clears the local cache
 * after a confirm dialog. Firmware upgrade is a chain: clickFirmwareUpdate, then
 * getInternetStatus, checkVersion, findNew and downloadBin, whose DownTask callbacks post messages
 * to handler; a finished download leads to upload, and a successful upload leads to update. All
 * steps share one progressDialog field. downloadBin sets fileName and binFilePath, and the later
 * upload and update steps read them.
 */
package com.drarebex.wifispace.controller;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.drarebex.wifispace.R;
import com.drarebex.wifispace.application.MyApplication;
import com.drarebex.wifispace.entity.WifiDevice;
import com.drarebex.wifispace.path.Api;
import com.drarebex.wifispace.util.ContextUtil;
import com.drarebex.wifispace.util.DownTask;
import com.drarebex.wifispace.util.NetUtils;
import com.drarebex.wifispace.util.UploadBinUtil;
import com.drarebex.wifispace.util.VolleyMyResut;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingCtrl {
    /**
     * Message codes that the download callbacks post to handler; handleMessage also switches on
     * the literal codes 1001 and 1002 and on the codes from UploadBinUtil.
     */
    public static final int FILE_LENGTH = 1003;
    public static final int PROGRESS_CHANGED = 1004;
    public static final int DOWNLOAD_DONE = 1005;
    public static final int DOWNLOAD_ERROR = 1106;
    private static SettingCtrl instance;
    private Context context;
    private static final String TAG = SettingCtrl.class.getSimpleName();
    private MyApplication application;
    /**
     * Only one dialog is tracked at a time. showProgressDialog overwrites this field and
     * dismissProgressDialog nulls it, so handler checks for null and isShowing before it moves the
     * bar.
     */
    private ProgressDialog progressDialog;
    private SettingController settingController;
    private RequestQueue requestQueue;
    private String rootPath;//根目录
    /**
     * Null until downloadBin runs; upload, the SET_UPLOAD_DIR case and update all read it.
     */
    private String fileName;//下载后的bin文件名字
    private String binFilePath;//下载bin文件路径
    /**
     * Kept as a field so the button listeners in clickClearCache can reach the builder.
     */
    private AlertDialog.Builder mCrashBulder;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    checkVersion();//检查最新版本
                    break;
                case 1002://没网
                    ContextUtil.shortToast(context, R.string.net_work_disabled);
                    break;
                case PROGRESS_CHANGED://下载进度
                    if (progressDialog != null && progressDialog.isShowing()) {
                        // The download value is divided by ten before it is shown. For example,
                        // 550 shows as 55 against the dialog's default maximum of 100.
                        progressDialog.setProgress(msg.arg1 / 10);
                    }
                    break;
                case DOWNLOAD_DONE://下载完成
                    dismissProgressDialog();
                    // arg1 carries the Integer from onDownloadDone. Only 1 goes on to the upload;
                    // any other value just closes the dialog with no message.
                    if (msg.arg1 == 1) {
                        upload(context);//上传文件
                    }
                    break;
                case DOWNLOAD_ERROR://下载失败
                    dismissProgressDialog();
                    ContextUtil.shortToast(context, R.string.download_err);
                    break;
                case UploadBinUtil.UPLOAD_PROGRESS://上传升级文件到存储设备
                    if (progressDialog != null && progressDialog.isShowing()) {
                        // Upload progress is shown as it arrives, without the divide-by-ten used
                        // for the download.
                        progressDialog.setProgress(msg.arg1);
                    }
                    break;
                case UploadBinUtil.UPLOAD_FINISH:
                    dismissProgressDialog();
                    Log.i("setting", "UPLOAD_FINISH before update");
                    // Treats arg1 == 1 as a successful upload and asks the device to flash the
                    // file; any other value only shows a toast.
                    if (msg.arg1 == 1) {
                        update();
                    } else {
                        ContextUtil.shortToast(context, R.string.upload_failure);
                    }
                    break;
                case UploadBinUtil.SET_UPLOAD_DIR:
                    // Depends on fileName and binFilePath from downloadBin and on rootPath from
                    // the constructor.
                    UploadBinUtil.uploadBin(handler, fileName, binFilePath, rootPath);
                    break;
            }
        }
    };

    public SettingCtrl(Context context) {
        this.context = context;
        // MyApplication.wifiDevice must be non-null here. rootPath is read once from its mount
        // point and is not refreshed afterwards, and each instance builds its own Volley queue.
        application = MyApplication.getMyApplication();
        settingController = SettingController.getInstance(context);
        requestQueue = Volley.newRequestQueue(context);
        rootPath = MyApplication.wifiDevice.getMounted();
        Log.i(TAG, "rootPath:" + rootPath);
    }

    /**
     * 设置界面onResume
     *
     * @param wifiStateTV 显示wifi连接的名字
     */
    public void showWifiState(TextView wifiStateTV) {
        WifiInfo wifiInfo = NetUtils.getWifiInfo(context);
        // WifiInfo.getSSID usually returns the name wrapped in double quotes, and it is shown as
        // returned.
        String wifi = wifiInfo.getSSID();
        wifiStateTV.setText(wifi);
    }

    /**
     * 显示本地缓存大小
     */
    public void showLocalCache(TextView cacheTV) {
        try {
            // Any exception from getLocalCache is logged and the text view keeps its old text.
            String cash = settingController.getLocalCache();
            cacheTV.setText(cash);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示连接的Internet
     */
    public void showConnectedInternet(TextView textView) {
        String internet = MyApplication.wifiDevice.getStaSsid();
        // The trimmed upstream SSID is shown only when it is non-null and the device reports the
        // STA link as connected; otherwise the not-connected string is shown.
        if (internet != null && MyApplication.wifiDevice.isStaConnected()) {
            textView.setText(internet.trim());
        } else {
            textView.setText(R.string.nolianjie);
        }
    }

    /**
     * 显示固件版本
     */
    public void showFirmwareVersion(TextView textView) {
        String version = MyApplication.wifiDevice.getVersion();
        if (version == null) {
            textView.setText(R.string.nolianjie);
        } else {
            textView.setText(version);
        }
    }

    /**
     * 设置界面的设备管理
     */
    public void clickDeviceManage(Class deviceManageActivity) {
        // Only CONNECTED and CONNECTING let the user through; every other state only shows a
        // toast.
        if (MyApplication.wifiDevice.getState() != WifiDevice.State.CONNECTED && MyApplication.wifiDevice.getState() != WifiDevice.State.CONNECTING) {
            ContextUtil.shortToast(context, R.string.device_not_connected);
        } else {
            Intent deviceManageIntent = new Intent();
            deviceManageIntent.setClass(context, deviceManageActivity);
            context.startActivity(deviceManageIntent);
        }
    }

    /**
     * 设置界面的帮助与留言
     */
    public void clickHelpNotes(Class helpNotesActivity) {
        Intent helpNotesIntent = new Intent();
        helpNotesIntent.setClass(context, helpNotesActivity);
        context.startActivity(helpNotesIntent);
    }

    /**
     * 设置界面的固件升级
     */
    public void clickFirmwareUpdate(final Context context) {
        if (MyApplication.wifiDevice.getState() != WifiDevice.State.CONNECTED && MyApplication.wifiDevice.getState() != WifiDevice.State.CONNECTING) {
            ContextUtil.shortToast(context, R.string.device_disconnected);
        } else {
            // The spinner stays up across the network checks. getInternetStatus closes it on
            // failure, and checkVersion closes it otherwise.
            showProgressDialog(context, R.string.checking_newest_version, ProgressDialog.STYLE_SPINNER);
            getInternetStatus(context);
        }
    }

    /**
     * 显示进度条
     */
    private void showProgressDialog(Context context, int resId, int style) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(style);
        // The dialog cannot be cancelled, so only dismissProgressDialog closes it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(context.getString(resId));
        progressDialog.show();
    }

    /**
     * 关闭进度条
     */
    private void dismissProgressDialog() {
        // The reference is cleared only when the dialog is still showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 点击清除缓存
     */
    public void clickClearCache(final Context context, final TextView cacheTV) {
        mCrashBulder = new AlertDialog.Builder(context);
        mCrashBulder.setTitle(R.string.hinter);
        mCrashBulder.setMessage(R.string.is_clear_cash);
        // The negative button carries the OK label and does the clearing, while the positive
        // button carries the Cancel label.
        mCrashBulder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean isCleared = settingController.clearLocalCache();
                mCrashBulder.create().dismiss();
                if (isCleared) {
                    // On success the label is set straight to "0MB" instead of reading the cache
                    // size again.
                    cacheTV.setText("0MB");
                    ContextUtil.shortToast(context, "清除缓存成功");
                } else {
                    ContextUtil.shortToast(context, "清除缓存失败");
                }
            }
        });
        mCrashBulder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mCrashBulder.create().dismiss();
            }
        }).show();
    }

    /**
     * 点击Internet
     */
    public void clickInternet(Class internetActivity) {
        if (MyApplication.wifiDevice.getState() != WifiDevice.State.CONNECTED && MyApplication.wifiDevice.getState() != WifiDevice.State.CONNECTING) {
            ContextUtil.shortToast(context, R.string.device_disconnected);
        } else {
            Intent internetIntent = new Intent();
            internetIntent.setClass(context, internetActivity);
            context.startActivity(internetIntent);
        }
    }

    //固件升级代码逻辑
    //1.判断是否有网
    //2.看服务器是否为最新版本：
    //是提示已是最新版本
    //不是：询问是否升级，点确定开始下载到本地
    //3.下载完成后上传到存储设备，显示上传进度
    //4.上传完成后请求升级，提示升级模式
    //检查路由器连接状态
    public void getInternetStatus(final Context context) {
        // First step of the upgrade: asks the device for its station config, and only a "ret" of
        // "on" counts as internet being available.
        VolleyMyResut stringRequest = new VolleyMyResut(Request.Method.GET, Api.GetStaConfig, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (s != null) {
                    try {
                        Log.i(TAG, "getInternetStatus: " + s);
                        JSONObject jsonObject = new JSONObject(s);
                        String ret = jsonObject.getString("ret");
                        if ("on".equals(ret)) {
                            // The spinner is left open here, and checkVersion dismisses it when
                            // its own response arrives.
                            checkVersion();//检查最新版本
                        } else {
                            dismissProgressDialog();
                            ContextUtil.shortToast(context, R.string.net_work_disabled);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dismissProgressDialog();
                        ContextUtil.shortToast(context, R.string.connect_faild);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i(TAG, "onErrorResponse:  " + volleyError.toString());
                dismissProgressDialog();
                ContextUtil.shortToast(context, R.string.connect_faild);
            }
        });
        requestQueue.add(stringRequest);
    }

    private void checkVersion() {
        VolleyMyResut volleyMyResult = new VolleyMyResut(Request.Method.GET, Api.CHECK_FIRMWARE_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i(TAG, "CHECK_FIRMWARE_URL: " + s);
                try {
                    // Dismissed before parsing, so the spinner closes in the newer, already-newest
                    // and JSON-error branches alike.
                    dismissProgressDialog();
                    JSONObject jsonObject = new JSONObject(s);
                    String oldVersion = MyApplication.wifiDevice.getVersion();
                    // With no known device version, padVersion("") is the empty string, so any
                    // non-empty server version compares as newer.
                    if (oldVersion == null) {
                        oldVersion = "";
                    }
                    String newVersion = jsonObject.getString("version");
                    // Example: "V1.0.10" pads to V0000000001.0000000000.0000000010 and "V1.0.9"
                    // pads to V0000000001.0000000000.0000000009. In the last group '1' beats '0',
                    // so the update is offered. The ignore-case compare treats "v" and "V" as
                    // equal.
                    if (padVersion(newVersion).compareToIgnoreCase(padVersion(oldVersion)) > 0) {
                        String firmware_url = jsonObject.getString("firmware_url");
                        Log.i(TAG, newVersion + ",firmware url: " + firmware_url);
                        findNew(firmware_url, newVersion);
                    } else {
                        ContextUtil.shortToast(context, R.string.is_newest);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ContextUtil.shortToast(context, R.string.net_conn_failed);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissProgressDialog();
                ContextUtil.shortToast(context, R.string.net_conn_failed);
            }
        });
        requestQueue.add(volleyMyResult);
    }

    /**
     * 版本号中的数字补齐到10位，按字符串比较时 V1.0.10 才比 V1.0.9 新
     */
    private static String padVersion(String version) {
        // The first replace puts ten zeros in front of every digit run. The second keeps the last
        // ten digits of each run, because the greedy 0* backs off until \d{10} fits. For example,
        // "9" becomes 00000000009 and then 0000000009. A run longer than ten digits keeps its full
        // length.
        return version.replaceAll("(\\d+)", "0000000000$1").replaceAll("0*(\\d{10})", "$1");
    }

    private void findNew(final String firmware_url, final String newVersion) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.find_new_firmware)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only OK starts the download; the negative button has no listener, so
                        // Cancel just closes the dialog.
                        downloadBin(firmware_url, newVersion);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    /**
     * 下载更新
     */
    private void downloadBin(String firmware_url, String newVersion) {
        showProgressDialog(context, R.string.downloading, ProgressDialog.STYLE_HORIZONTAL);
        // The download goes to the root of external storage under wifidisk_<version>.bin, and the
        // bare name is kept separately for the device-side paths.
        binFilePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "wifidisk_" + newVersion + ".bin";
        fileName = "wifidisk_" + newVersion + ".bin";
        // The callbacks only post messages, so all dialog changes happen in handleMessage on the
        // handler's thread.
        DownTask downTask = new DownTask(context, binFilePath, new DownTask.DownloadCallback() {
            @Override
            public void onProgress(int value) {
                handler.obtainMessage(PROGRESS_CHANGED, value, 0).sendToTarget();
            }

            @Override
            public void onFileLengthRead(int length, String url) {
                handler.obtainMessage(FILE_LENGTH, length).sendToTarget();
            }

            @Override
            public void onDownloadDone(Integer done) {
                handler.obtainMessage(DOWNLOAD_DONE, done, 0).sendToTarget();
            }

            @Override
            public void onError(Exception e) {
                handler.obtainMessage(DOWNLOAD_ERROR).sendToTarget();
            }
        });
        downTask.execute(firmware_url);
    }

    /**
     * 上传完成后请求固件升级
     */
    private void update() {
        Log.i(TAG, "update");
        // Asks the device to flash the uploaded file. The success and error paths both close the
        // dialog and show the same update-mode notice.
        VolleyMyResut request = new VolleyMyResut(Request.Method.POST, Api.UPDATE_FIRMWARE_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i(TAG, "UPDATE_FIRMWARE_URL: " + s);
                dismissProgressDialog();
                showMessageDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                dismissProgressDialog();
                showMessageDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("dir", "/TF_Card/" + fileName);
                return map;
            }
        };
        requestQueue.add(request);
    }

    /**
     * 提示更新模式
     */
    private void showMessageDialog() {
        new AlertDialog.Builder(context)
                .setMessage(R.string.update_mode)
                .setNeutralButton(R.string.ok, null)
                .create()
                .show();
    }

    /**
     * 显示上传进度
     */
    private void upload(final Context context) {
        Log.i(TAG, "upload bin");
        // A horizontal bar replaces the download dialog, which the DOWNLOAD_DONE case has already
        // dismissed.
        showProgressDialog(context, R.string.uploading_bin, ProgressDialog.STYLE_HORIZONTAL);
        // Later steps arrive only as handler messages: SET_UPLOAD_DIR starts uploadBin,
        // UPLOAD_PROGRESS moves the bar, and UPLOAD_FINISH leads to update.
        UploadBinUtil.setUploadPath(handler, requestQueue, rootPath, fileName);
    }

}
