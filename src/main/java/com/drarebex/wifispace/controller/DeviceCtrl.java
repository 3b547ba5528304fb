/*
 * Talks to a Wi-Fi storage device over HTTP and reports each outcome to the caller's Handler as a
 * message whose what code comes from ConstantUtil. Results are written into the shared
 * MyApplication.wifiDevice object and the application before the message is sent, so a receiver
 * finds them already stored. Most device calls go through DeviceController and its callback
 * interfaces; the card-name lookup, Wi-Fi scan, network join and reachability check use xUtils
 * HTTP directly. The static tfCardName must be filled by getTFCardName before file counts or
 * memory can be queried. Downloads raise application.isDownloading, which the periodic battery
 * poll checks so it sends no requests during a copy.
 */
package com.drarebex.wifispace.controller;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.drarebex.wifispace.R;
import com.drarebex.wifispace.application.MyApplication;
import com.drarebex.wifispace.constant.ConstantUtil;
import com.drarebex.wifispace.entity.DeviceAllFile;
import com.drarebex.wifispace.entity.DeviceDocument;
import com.drarebex.wifispace.entity.DeviceImage;
import com.drarebex.wifispace.entity.DeviceMusic;
import com.drarebex.wifispace.entity.DeviceVideo;
import com.drarebex.wifispace.entity.WifiDevice;
import com.drarebex.wifispace.entity.WifiListEntity;
import com.drarebex.wifispace.interfaces.DeviceAllFileResponse;
import com.drarebex.wifispace.interfaces.DeviceBatteryResponse;
import com.drarebex.wifispace.interfaces.DeviceCancelCopyRequest;
import com.drarebex.wifispace.interfaces.DeviceCategoryFileResponse;
import com.drarebex.wifispace.interfaces.DeviceCopyRequestResponse;
import com.drarebex.wifispace.interfaces.DeviceDeleteResponse;
import com.drarebex.wifispace.interfaces.DeviceInfoResponse;
import com.drarebex.wifispace.interfaces.DeviceMemroyResponse;
import com.drarebex.wifispace.path.Api;
import com.drarebex.wifispace.util.FileTypeUtil;
import com.drarebex.wifispace.util.FileUtil;
import com.drarebex.wifispace.util.LogUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Each instance builds its own Volley queue and PhoneCtrl, while the DeviceController comes from
 * its getInstance factory.
 */
public class DeviceCtrl {

    private static final String TAG = DeviceCtrl.class.getSimpleName();
    private Context context;
    private PhoneCtrl phoneCtrl;
    private DeviceController deviceController;
    private RequestQueue requestQueue;
    private Object refreshTag = new Object();
    private Object deleteTag = new Object();
    private Object wifiTag = new Object();
    private Object uploadTag = new Object();
    /**
     * Both stay null until updateBattery runs and are set back to null by cancelUpdateBattery, so
     * pool == null means no poll is running for this instance.
     */
    private TimerTask batteryTask;
    private ScheduledExecutorService pool;
    /**
     * Static, so shared by every instance; while it is null, getDeviceFileNum does nothing and
     * getDeviceSpace looks up the card name instead of the memory figures.
     */
    public static String tfCardName;
    private static DeviceCtrl instance;
    private MyApplication application;

    /**
     * Only the application context is kept in the field; DeviceController, PhoneCtrl and the
     * Volley queue receive the context exactly as passed in.
     */
    public DeviceCtrl(Context context) {
        this.context = context.getApplicationContext();
        application = MyApplication.getMyApplication();
        deviceController = DeviceController.getInstance(context);
        phoneCtrl = new PhoneCtrl(context);
        requestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Fetches the device's root page and scans it with a pull parser for the card link. On a match
     * the name is stored in tfCardName and wifiDevice, the application root becomes "/" + name +
     * "/", and MSG_TF_CARD_NAME carries the name. A network error sends MSG_DEVICE_ERR with no
     * text, while a parse error sends it with the error text in obj.
     */
    public void getTFCardName(final Handler handler) {
        RequestParams xRequestParams = new RequestParams(Api.DEVICE_URL);
        xRequestParams.setConnectTimeout(ConstantUtil.INTERNET_TIME_OUT);
        // One retry after a failed attempt, each attempt bounded by the shared INTERNET_TIME_OUT.
        xRequestParams.setMaxRetryCount(1);
        x.http().get(xRequestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                XmlPullParser parser = Xml.newPullParser();
                try {
                    parser.setInput(new StringReader(result));
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                    LogUtil.d(TAG, "解析xml文件错误: " + e);
                    if (handler != null) {
                        handler.obtainMessage(ConstantUtil.MSG_DEVICE_ERR, "解析xml文件错误: " + e).sendToTarget();
                    }
                }
                try {
                    int event = parser.getEventType();
                    // Counts the <a> links met before a match; it decides the no-card case after
                    // the loop.
                    int i = 0;
                    // The device's listing page holds one <a> link per entry; the card is the one with href "TF_Card/"
                    while (event != XmlPullParser.END_DOCUMENT) {
                        switch (event) {
                            case XmlPullParser.START_DOCUMENT:
                                break;

                            case XmlPullParser.START_TAG:
                                if ("a".equals(parser.getName())) {
                                    i++;
                                    if ("TF_Card/".equals(parser.getAttributeValue("", "href"))) {
                                        // nextText returns the text inside the link element, which
                                        // is the card's visible name, and leaves the parser on its
                                        // end tag.
                                        tfCardName = parser.nextText();
                                        MyApplication.wifiDevice.setTfCardName(tfCardName);
                                        // With a card named "SD" the root path becomes "/SD/",
                                        // with slashes on both sides.
                                        application.setRootName("/" + tfCardName + "/");
                                        if (handler != null) {
                                            handler.obtainMessage(ConstantUtil.MSG_TF_CARD_NAME, tfCardName).sendToTarget();
                                        }
                                        MyApplication.wifiDevice.setState(WifiDevice.State.CONNECTING);
                                        LogUtil.i(TAG, "内存卡名称为：" + tfCardName);
                                        // Returning stops at the first matching link, so the
                                        // no-card message below is never sent after a match.
                                        return;
                                    }
                                }
                                break;

                            case XmlPullParser.END_TAG:
                                break;

                            default:
                                break;
                        }
                        event = parser.next();
                    }
                    // A page with exactly one link and no card link is read as no card inserted.
                    // With zero links, or two or more that all miss, no message at all is sent, so
                    // the caller hears nothing in those cases.
                    if (i == 1 && handler != null) {
                        handler.sendEmptyMessage(ConstantUtil.MSG_DEVICE_NO_TF_CARD);
                    }
                } catch (Exception e) {
                    LogUtil.i(TAG, "解析xml文件错误:" + e.toString());
                    if (handler != null) {
                        handler.obtainMessage(ConstantUtil.MSG_DEVICE_ERR, "解析xml文件错误: " + e).sendToTarget();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.e("checkDeviceErroe", ex.getMessage());
                if (handler != null) {
                    handler.sendEmptyMessage(ConstantUtil.MSG_DEVICE_ERR);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Starts four independent requests; their replies can arrive in any order. With tfCardName
     * still null, the file count is skipped and the memory query turns into a card-name lookup, so
     * a second refresh is needed to get both. The battery call passes goOn true, so both battery
     * messages follow a successful reply.
     */
    public void refreshDevice(final Handler handler) {
        getDeviceFileNum(handler);
        getDeviceInfo(handler);
        getDeviceBattery(handler, true);
        getDeviceSpace(handler);
    }

    /**
     * Every successful reply sends MSG_DEVICE_BATTERY_REFRESH; goOn decides whether
     * MSG_DEVICE_BATTERY follows it. refreshDevice passes true and the timed poll passes false.
     */
    public void getDeviceBattery(final Handler handler, final boolean goOn) {
        deviceController.getDeviceBattery(true, new DeviceBatteryResponse() {
            @Override
            public void onResponse(Map<String, Object> result) {
                WifiDevice.BatteryStatus status = (WifiDevice.BatteryStatus) result.get("status");
                // A reply without a status leaves wifiDevice unchanged and sends no message.
                if (status == null) {
                    LogUtil.i(TAG, "未获取到电量状态！");
                    return;
                }
                if (status == WifiDevice.BatteryStatus.ON) {
                    LogUtil.i(TAG, "设备状态为：ON");
                } else if (status == WifiDevice.BatteryStatus.OFF) {
                    LogUtil.i(TAG, "设备状态为：OFF");
                } else if (status == WifiDevice.BatteryStatus.DONE) {
                    LogUtil.i(TAG, "设备状态为：DONE");
                } else if (status == WifiDevice.BatteryStatus.IDLE) {
                    LogUtil.i(TAG, "设备状态为：IDLE");
                }
                // The value is unboxed straight from the map, so a reply with a status but no
                // battery entry throws NullPointerException here.
                int battery = (Integer) result.get("battery");
                LogUtil.i(TAG, "设备电量为：" + battery);
                MyApplication.wifiDevice.setBattery(battery);
                MyApplication.wifiDevice.setBatteryStatus(status);
                if (handler != null) {
                    handler.obtainMessage(ConstantUtil.MSG_DEVICE_BATTERY_REFRESH).sendToTarget();
                }
                if (handler != null && goOn) {
                    handler.obtainMessage(ConstantUtil.MSG_DEVICE_BATTERY).sendToTarget();
                }
            }

            @Override
            public void onErrorResponse(int errorCode) {
                LogUtil.i(TAG, "获取设备电量出错码：" + errorCode);
                // Only MSG_DEVICE_ERR with goOn set reaches this branch; every other error is only
                // logged.
                if (errorCode == ConstantUtil.MSG_DEVICE_ERR && goOn) {
                    if (handler != null) {
                    }
                }
            }
        });
    }

    /**
     * An empty or missing version is read as no device connected and leaves wifiDevice untouched
     * with no message. Otherwise every field is trimmed and stored, the device state is set to
     * CONNECTING and MSG_DEVICE_INFO is sent.
     */
    public void getDeviceInfo(final Handler handler) {
        deviceController.getDeviceInfo(new DeviceInfoResponse() {
            @Override
            public void onResponse(Map<String, Object> result) {
                String version = (String) result.get("version");
                if (TextUtils.isEmpty(version)) {
                    LogUtil.i(TAG, "未连接设备！");
                    return;
                }
                String uploadDir = (String) result.get("uploadDir");
                String staSsid = (String) result.get("staSsid");
                String sta_status = (String) result.get("staConnected");
                // These values are trimmed without a null check, so a reply that has a version but
                // lacks any of these keys throws at that line.
                MyApplication.wifiDevice.setStaConnected(sta_status.trim());
                MyApplication.wifiDevice.setUploadDir(uploadDir.trim());
                MyApplication.wifiDevice.setVersion(version.trim());
                // When no station is connected, the no_connected text is stored in place of the
                // SSID, so a screen showing staSsid always has something to show.
                if (MyApplication.wifiDevice.isStaConnected()) {
                    MyApplication.wifiDevice.setStaSsid(staSsid.trim());
                } else {
                    MyApplication.wifiDevice.setStaSsid(context.getString(R.string.no_connected));
                }
                String apSsid = (String) result.get("apSsid");
                MyApplication.wifiDevice.setApSsid(apSsid.trim());
                String staKey = (String) result.get("staKey");
                MyApplication.wifiDevice.setStaKey(staKey.trim());
                String apKey = (String) result.get("apKey");
                MyApplication.wifiDevice.setApKey(apKey.trim());
                String upload = (String) result.get("upload");
                MyApplication.wifiDevice.setUpload(upload.trim());
                MyApplication.wifiDevice.setState(WifiDevice.State.CONNECTING);
                if (handler != null) {
                    handler.obtainMessage(ConstantUtil.MSG_DEVICE_INFO).sendToTarget();
                }
            }

            @Override
            public void onErrorResponse(int errorCode) {
                LogUtil.i(TAG, "设备信息出错码：" + errorCode);
                // Only MSG_DEVICE_ERR is passed to the handler, as MSG_REQUEST_FAILURE with a text
                // in obj; other codes are only logged.
                if (errorCode == ConstantUtil.MSG_DEVICE_ERR) {
                    if (handler != null) {
                        handler.obtainMessage(ConstantUtil.MSG_REQUEST_FAILURE, "获取设备容量出错！").sendToTarget();
                    }
                }
            }
        });
    }

    /**
     * Needs tfCardName: when it is null this call only starts the name lookup, and the memory has
     * to be asked for again once MSG_TF_CARD_NAME arrives.
     */
    private void getDeviceSpace(final Handler handler) {
        if (tfCardName == null) {
            getTFCardName(handler);
        } else {
            deviceController.getDeviceMemory(tfCardName, new DeviceMemroyResponse() {
                @Override
                public void onResponse(Map<String, String> result) {
                    String size = result.get("size");
                    // An empty size is read as no device; spaceRead keeps its old value and no
                    // message is sent.
                    if (TextUtils.isEmpty(size)) {
                        LogUtil.i(TAG, "未连接设备！");
                        return;
                    }
                    // The other three figures are trimmed without null checks, so all four keys
                    // must be present once size is.
                    String available = result.get("available");
                    String used = result.get("used");
                    String usedPercent = result.get("usedPercent");
                    LogUtil.i(TAG, "总内存：" + size + "  可用内存：" + available + "  已用内存：" + used + "  已用百分比：" + usedPercent);
                    MyApplication.wifiDevice.setAvailableStr(available.trim());
                    MyApplication.wifiDevice.setUsedStr(used.trim());
                    MyApplication.wifiDevice.setUsedPercent(usedPercent.trim());
                    MyApplication.wifiDevice.setSizeStr(size.trim());
                    // spaceRead becomes true only after a full reply and false after any error, so
                    // readers can tell whether the last query succeeded.
                    MyApplication.wifiDevice.setSpaceRead(true);
                    if (handler != null) {
                        handler.sendEmptyMessage(ConstantUtil.MSG_DEVICE_SPACE);
                    }
                }

                @Override
                public void onErrorResponse(int errorCode) {
                    // Any error clears spaceRead, but only MSG_DEVICE_ERR is passed on as
                    // MSG_REQUEST_FAILURE.
                    MyApplication.wifiDevice.setSpaceRead(false);
                    LogUtil.i(TAG, "内存出错码：" + errorCode);
                    if (errorCode == ConstantUtil.MSG_DEVICE_ERR) {
                        if (handler != null) {
                            handler.obtainMessage(ConstantUtil.MSG_REQUEST_FAILURE, "获取设备容量出错！").sendToTarget();
                        }
                    }
                }
            });
        }
    }

    /**
     * With tfCardName null nothing is requested and no message is sent; call getTFCardName first.
     */
    public void getDeviceFileNum(final Handler handler) {
        if (tfCardName != null) {
            deviceController.getDeviceCategoryFiles(tfCardName, new DeviceCategoryFileResponse() {
                @Override
                public void onResponse(Map<String, List> result) {
                    // Each list's size is read without a null check, so the reply map must hold
                    // all four keys: video, image, music and document.
                    List<DeviceVideo> videoList = result.get("video");
                    int videoSize = videoList.size();

                    List<DeviceImage> imageList = result.get("image");
                    int imageSize = imageList.size();

                    List<DeviceMusic> musicList = result.get("music");
                    int musicSize = musicList.size();

                    List<DeviceDocument> documentList = result.get("document");
                    int documentSize = documentList.size();
                    LogUtil.i(TAG, "视频数：" + videoSize + "  图片数：" + imageSize + "  音乐数：" + musicSize + "  文件数：" + documentSize);

                    // The lists go to FileUtil and the map to the application before
                    // MSG_DEVICE_FILE_NUM is sent, so a receiver of that message finds them
                    // already stored.
                    FileUtil.setAllKindOfFile(documentList, imageList, musicList, videoList);
                    application.setCategoryFileMap(result);
                    MyApplication.wifiDevice.setTFCardIn(true);
                    MyApplication.wifiDevice.setState(WifiDevice.State.CONNECTING);

                    if (handler != null) {
                        handler.sendEmptyMessage(ConstantUtil.MSG_DEVICE_FILE_NUM);
                    }
                }

                @Override
                public void onErrorResponse(int errorCode) {
                    // Any error marks the card as absent, but only MSG_DEVICE_ERR is passed on to
                    // the handler.
                    MyApplication.wifiDevice.setTFCardIn(false);
                    LogUtil.i(TAG, "各类别文件列表出错码：" + errorCode);
                    if (errorCode == ConstantUtil.MSG_DEVICE_ERR) {
                        if (handler != null) {
                            handler.obtainMessage(ConstantUtil.MSG_REQUEST_FAILURE, "请求设备文件数目出错！").sendToTarget();
                        }
                    }
                }
            });
        }
    }

    /**
     * Sets the root path from the first entry's url_name as "/" + name, with no trailing slash,
     * unlike the "/name/" form set by getTFCardName. An empty result list makes get(0) throw.
     */
    private void getAllFileList(final Handler handler) {
        deviceController.getDeviceAllFiles(new DeviceAllFileResponse() {
            @Override
            public void onResponse(List<DeviceAllFile> result) {
                LogUtil.e(TAG, "url_name: " + result.get(0).getUrl_name());
                application.setRootName("/" + result.get(0).getUrl_name());
            }

            @Override
            public void onErrorResponse(int errorCode) {
                MyApplication.wifiDevice.setTFCardIn(false);
                if (errorCode == ConstantUtil.MSG_DEVICE_ERR) {
                    if (handler != null) {
                        handler.obtainMessage(ConstantUtil.MSG_REQUEST_FAILURE, "请求全部文件列表出错！").sendToTarget();
                    }
                }
            }
        });
    }

    /**
     * copyFileNames is looked up by the fileIndex the controller reports, so it must line up one
     * for one with copyFilePaths. handler is used without null checks, so it must not be null.
     */
    public void downloadFiles(final Handler handler, final List<String> copyFilePaths,
                              final List<String> copyFileNames, final List<Object> copyFiles, boolean isAllFile, boolean judgeRepeat) {
        LogUtil.e(TAG, "开始下载文件");
        // Raised before the copy starts so the timed battery poll sends no requests while files
        // move; an error, the last finished file or a successful cancel lowers it.
        application.isDownloading = true;
        deviceController.copyFiles(copyFilePaths, copyFileNames, copyFiles, isAllFile, judgeRepeat, new DeviceCopyRequestResponse() {

            // Held in the callback object, so each download call starts with an empty list; it
            // collects each finished file's local path for the final message.
            List<String> selectedPaths = new ArrayList<>();

            @Override
            public void onProgress(int progressCode, int fileIndex, int totalCount, int percent) {
                if (progressCode == ConstantUtil.MSG_DOWNLOAD_PROGRESS) {
                    // Message layout: arg1 is the percent, arg2 the file index, obj the file name.
                    handler.obtainMessage(ConstantUtil.MSG_DOWNLOAD_SINGLE_PROGRESS, percent, fileIndex, copyFileNames.get(fileIndex)).sendToTarget();
                }
            }

            @Override
            public void onFinish(int finishCode, int fileIndex, int totalCount, Boolean result, String localPath) {
                if (finishCode == ConstantUtil.MSG_DOWNLOAD_FINISH) {
                    LogUtil.e(TAG, "fileIndex: " + fileIndex + " ,copyFileNames: " + copyFileNames.get(fileIndex));
                    // Here arg1 is the index of the finished file and arg2 the total, the reverse
                    // of a count.
                    handler.obtainMessage(ConstantUtil.MSG_DOWNLOAD_PROGRESS, fileIndex, totalCount, copyFileNames.get(fileIndex)).sendToTarget();
                    selectedPaths.add(localPath);
                    // Only the last index ends the batch: with three files, index 2 and totalCount
                    // 3 start the rescans and send MSG_DOWNLOAD_FINISH with arg1 3.
                    if (fileIndex == (totalCount - 1)) {
                        // Refresh the phone's media list of each category among the downloaded
                        // files, once per category
                        Set<Integer> fileTypes = new LinkedHashSet<>();
                        for (String copyFileName : copyFileNames) {
                            fileTypes.add(getFileType(copyFileName));
                        }
                        for (int fileType : fileTypes) {
                            switch (fileType) {
                                case ConstantUtil.IMAGE_TYPE:
                                    phoneCtrl.getPhoneImage(handler);
                                    break;
                                case ConstantUtil.VIDEO_TYPE:
                                    phoneCtrl.getPhoneVideo(handler);
                                    break;
                                case ConstantUtil.MUSIC_TYPE:
                                    phoneCtrl.getPhoneMusic(handler);
                                    break;
                                case ConstantUtil.DOCUMENT_TYPE:
                                    phoneCtrl.getPhoneDocument(handler);
                                    break;
                                // Types other than the four listed, such as a name without a dot,
                                // start no rescan.
                                default:

                                    break;
                            }
                        }
                        application.isDownloading = false;
                        LogUtil.e(TAG, "从设备下载文件完成!");
                        handler.obtainMessage(ConstantUtil.MSG_DOWNLOAD_FINISH, fileIndex + 1, totalCount, selectedPaths).sendToTarget();
                    }
                }
            }

            @Override
            public void onError(int errorCode, int fileIndex, int totalCount, String errMessage) {
                // Every error lowers the flag first, including a repeated name, so the battery
                // poll resumes whatever the code.
                application.isDownloading = false;
                if (errorCode == ConstantUtil.MSG_DOWNLOAD_REPEAT) {
                    LogUtil.e(TAG, "手机上存在同名文件！");
                    handler.obtainMessage(ConstantUtil.MSG_DOWNLOAD_REPEAT).sendToTarget();
                } else if (errorCode == ConstantUtil.MSG_PHONE_STORAGE_NOT_ENOUGH) {
                    // Low phone storage cancels the whole copy on the device before the UI is
                    // told.
                    cancelDownload(handler);
                    handler.sendEmptyMessage(ConstantUtil.MSG_PHONE_STORAGE_NOT_ENOUGH);
                } else if (errorCode == ConstantUtil.MSG_DOWNLOAD_PARAMS_ERROR) {
                    // Both 4380 and 273 reach the UI as 273; 4380 concerns no single file (index
                    // -1), so it carries no name.
                    handler.obtainMessage(ConstantUtil.MSG_DOWNLOAD_FAILURE).sendToTarget();
                } else if (errorCode == ConstantUtil.MSG_DOWNLOAD_FAILURE) {
                    Log.e(TAG, "MSG_DOWNLOAD_FAILURE: " + errMessage);
                    // Only this case puts the failed file's name in obj, looked up by fileIndex;
                    // codes not listed here send no message.
                    handler.obtainMessage(ConstantUtil.MSG_DOWNLOAD_FAILURE, copyFileNames.get(fileIndex)).sendToTarget();
                }
            }
        });
    }

    /**
     * Only a reply with MSG_DOWNLOAD_CANCEL_SUCCESS lowers isDownloading; any other code leaves it
     * raised and no message is sent.
     */
    public void cancelDownload(Handler handler) {
        deviceController.cancelCopyFiles(new DeviceCancelCopyRequest() {
            @Override
            public void onResponse(int successCode) {
                if (successCode == ConstantUtil.MSG_DOWNLOAD_CANCEL_SUCCESS) {
                    application.isDownloading = false;
                    LogUtil.e(TAG, "取消设备下载成功");
                }
            }
        });
    }

    /**
     * filePaths is looked up by the reported fileIndex, so each success or error message carries
     * the path it concerns in obj, with arg1 the index and arg2 the total. handler must not be
     * null.
     */
    public void deleteFiles(final Handler handler, final List<String> filePaths) {
        LogUtil.e(TAG, "开始删除设备文件");

        deviceController.deleteFiles(filePaths, new DeviceDeleteResponse() {
            @Override
            public void onSuccess(int successCode, int fileIndex, int totalCount) {
                if (successCode == ConstantUtil.MSG_DEVICE_DELETE_SUCCESS) {
                    LogUtil.e("fileIndex", "" + fileIndex);
                    handler.obtainMessage(ConstantUtil.MSG_DEVICE_DELETE_SUCCESS, fileIndex, totalCount, filePaths.get(fileIndex)).sendToTarget();
                }
            }

            @Override
            public void onError(int errorCode, int fileIndex, int totalCount, String errMessage) {
                // Error codes other than these two send no message.
                if (errorCode == ConstantUtil.MSG_DEVICE_DELETE_FILE_NOT_EXIST) {
                    handler.obtainMessage(ConstantUtil.MSG_DEVICE_DELETE_FILE_NOT_EXIST, fileIndex, totalCount, filePaths.get(fileIndex)).sendToTarget();
                } else if (errorCode == ConstantUtil.MSG_DEVICE_DELETE_FAILURE) {
                    handler.obtainMessage(ConstantUtil.MSG_DEVICE_DELETE_FAILURE, fileIndex, totalCount, filePaths.get(fileIndex)).sendToTarget();
                }
            }

            @Override
            public void onFinish(int finishCode, int fileIndex, int totalCount) {
                if (finishCode == ConstantUtil.MSG_DEVICE_DELETE_FINISH) {
                    // The finish message goes out only for the last index, with arg1 as a count:
                    // index 4 of 5 sends arg1 5.
                    if (fileIndex == (totalCount - 1)) {
                        handler.obtainMessage(ConstantUtil.MSG_DEVICE_DELETE_FINISH, fileIndex + 1, totalCount).sendToTarget();
                    }
                }
            }
        });
    }

    /**
     * Picks one of four levels from the stored value, checking the thresholds 4842, 4311 and 4017
     * from the top. Example: 4400 is below 4842 but at least 4311, so with status OFF
     * battery_white_75 is shown. Any status other than ON, null included, takes the still images.
     */
    public void setBattery(ImageView iv_battery) {
        int battery = MyApplication.wifiDevice.getBattery();
        WifiDevice.BatteryStatus status = MyApplication.wifiDevice.getBatteryStatus();
        if (status == WifiDevice.BatteryStatus.ON) {
            if (battery >= 4842) {
                iv_battery.setImageResource(R.drawable.battery_charging_from3);
            } else if (battery >= 4311) {
                iv_battery.setImageResource(R.drawable.battery_charging_from2);
            } else if (battery >= 4017) {
                iv_battery.setImageResource(R.drawable.battery_charging_from1);
            } else {
                iv_battery.setImageResource(R.drawable.battery_charging_from0);
            }
            // The charging resources must be AnimationDrawable, or this cast throws
            // ClassCastException.
            AnimationDrawable anim = (AnimationDrawable) iv_battery.getDrawable();
            anim.start();
        } else {
            if (battery >= 4842) {
                iv_battery.setImageResource(R.drawable.battery_white_full);
            } else if (battery >= 4311) {
                iv_battery.setImageResource(R.drawable.battery_white_75);
            } else if (battery >= 4017) {
                iv_battery.setImageResource(R.drawable.battery_white_50);
            } else {
                iv_battery.setImageResource(R.drawable.battery_25_white);
            }
        }
    }

    /**
     * Waits five seconds on a new thread, then asks for device info; the outcome reaches handler
     * exactly as in getDeviceInfo. Each call starts its own thread.
     */
    public void checkInternet(final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                    getDeviceInfo(handler);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Reads the device's scan of nearby networks as JSON holding a wifi_info array and rebuilds
     * wifiDevice's list from it. handler must not be null.
     */
    public void getWifiList(@NonNull final Handler handler) {
        RequestParams xRequestParams = new RequestParams(Api.Iw_WiFi);
        xRequestParams.setConnectTimeout(10000);
        // Ten-second timeout and no retry, so one failed attempt goes straight to onError.
        xRequestParams.setMaxRetryCount(0);
        x.http().get(xRequestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A null body sends no message and leaves the list as it was.
                if (result != null) {
                    try {
                        Log.i(TAG, "wifi: " + result);
                        // The list is cleared before parsing, so a JSON error partway leaves it
                        // partly filled while MSG_DEVICE_WIFI_LIST_GET_ERR is sent.
                        MyApplication.wifiDevice.resetWifiList();
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray some = jsonObject.getJSONArray("wifi_info");
                        for (int i = 0; i < some.length() - 1; i++) {
                            JSONObject json = (JSONObject) some.get(i);
                            WifiListEntity wifi = new WifiListEntity();
                            int len = 0;
                            String ssid;
                            if (len == 0) {
                                ssid = json.getString("SSID").trim();
                            } else {
                                ssid = json.getString("SSID").substring(0, len);
                            }
                            wifi.setSSID(ssid);
                            wifi.setBSSID(json.getString("BSSID"));
                            wifi.setLen(len);
                            wifi.setChannel(json.getString("Ch"));
                            wifi.setSecurity(json.getString("Security"));
                            // A missing or non-numeric signal leaves the entry's signal unset; the
                            // entry is still added.
                            try {
                                int signal = json.getInt("Siganl(%)");
                                wifi.setSignal(signal);
                            } catch (Exception e) {
                            }
                            MyApplication.wifiDevice.addWifi(wifi);
                        }
                        handler.obtainMessage(ConstantUtil.MSG_DEVICE_WIFI_LIST_GET).sendToTarget();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.obtainMessage(ConstantUtil.MSG_DEVICE_WIFI_LIST_GET_ERR).sendToTarget();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                handler.obtainMessage(ConstantUtil.MSG_DEVICE_WIFI_LIST_GET_ERR).sendToTarget();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Posts the chosen network's ssid, key, security and channel to the device, waiting up to 30
     * seconds with one retry.
     */
    public void connectInternet(final Handler handler, final String name, String psd, String security, String channel) {
        RequestParams xRequestParams = new RequestParams(Api.PostSta);
        xRequestParams.addHeader("head", "android");
        xRequestParams.addBodyParameter("ssid", name);
        xRequestParams.addBodyParameter("key", psd);
        xRequestParams.addBodyParameter("security", security);
        xRequestParams.addBodyParameter("channel", channel);
        xRequestParams.setConnectTimeout(30000);
        xRequestParams.setMaxRetryCount(1);
        x.http().post(xRequestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Any successful HTTP reply counts as joined; the body is only logged and never
                // checked.
                LogUtil.e(TAG, "connectInternet :  " + result);
                // wifiDevice is updated to show name as the connected station before
                // MSG_DEVICE_STA_CONNECTED is sent.
                MyApplication.wifiDevice.setStaConnected("open");
                MyApplication.wifiDevice.setStaSsid(name);
                MyApplication.wifiDevice.setCurrentSta(name);
                MyApplication.wifiDevice.getCurrentSta().setConnected(true);
                if (handler != null) {
                    handler.obtainMessage(ConstantUtil.MSG_DEVICE_STA_CONNECTED).sendToTarget();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.e(TAG, "connectInternet err:  " + ex.toString());
                ex.printStackTrace();
                // A failed join changes nothing in wifiDevice; it only sends
                // MSG_DEVICE_STA_CONNECT_FAIL.
                if (handler != null) {
                    handler.obtainMessage(ConstantUtil.MSG_DEVICE_STA_CONNECT_FAIL).sendToTarget();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Treats any successful GET of a public web page as internet access and any error as none.
     * handler must not be null.
     */
    public void ping(final Handler handler) {
        String ip = "http://www.baidu.com";
        RequestParams xRequestParams = new RequestParams(ip);
        x.http().get(xRequestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i("----result---", "result = " + result);
                handler.obtainMessage(ConstantUtil.HAS_INTERNET).sendToTarget();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                handler.obtainMessage(ConstantUtil.NO_INTERNET).sendToTarget();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Starts at most one poll per instance: while pool exists, later calls do nothing, even with a
     * different handler.
     */
    public void updateBattery(final Handler handler) {
        if (pool == null) {
            pool = Executors.newScheduledThreadPool(1);
            batteryTask = new TimerTask() {
                @Override
                public void run() {
                    if (!application.isDownloading) {
                        getDeviceBattery(handler, false);
                    }
                }
            };
            // First run after one second, then 600 seconds after each run ends. A run only starts
            // an async battery request with goOn false, so only MSG_DEVICE_BATTERY_REFRESH
            // follows.
            pool.scheduleWithFixedDelay(batteryTask, 1, 600L, TimeUnit.SECONDS);
        }
    }

    /**
     * Shutting the pool down stops later periodic runs, and nulling both fields lets updateBattery
     * start a fresh poll.
     */
    public void cancelUpdateBattery() {
        if (pool != null) {
            pool.shutdown();
            pool = null;
        }
        if (batteryTask != null) {
            batteryTask.cancel();
            batteryTask = null;
        }
    }

    /**
     * The suffix keeps the dot and is lowercased: "Photo.JPG" gives ".jpg". A name without a dot
     * has no suffix, so it counts as other.
     */
    private static int getFileType(String fileName) {
        String suffixName;

        int dotPosition = fileName.lastIndexOf(".");
        suffixName = dotPosition < 0 ? "" : fileName.substring(dotPosition, fileName.length()).toLowerCase();
        // A name ending in a dot passes "." alone, and a name with several dots uses only the last
        // part, so "a.tar.GZ" gives ".gz".
        return FileTypeUtil.judgeFileCategory(suffixName);
    }
}
