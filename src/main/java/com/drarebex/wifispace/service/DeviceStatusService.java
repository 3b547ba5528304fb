/*
 * Tracks whether the phone can reach the device and reports changes to one bound listener. A
 * runnable on the main looper repeats every two minutes. Unless a download is running, it marks
 * the device CONNECTING, then fetches the TF card name if none is known, or else refreshes the
 * device status. Replies come back to MessageHandler. Four counted replies mark the device
 * CONNECTED. An error, a missing card, a USB-connected report or Wi-Fi turning off marks it
 * DISCONNECTED, clears the card name and schedules a limited retry. A Wi-Fi state receiver
 * restarts polling when Wi-Fi comes back on.
 */
package com.drarebex.wifispace.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;

import com.drarebex.wifispace.application.MyApplication;
import com.drarebex.wifispace.constant.ConstantUtil;
import com.drarebex.wifispace.controller.DeviceCtrl;
import com.drarebex.wifispace.entity.WifiDevice;
import com.drarebex.wifispace.util.LogUtil;

public class DeviceStatusService extends Service {

    private static final String TAG = DeviceStatusService.class.getSimpleName();
    /**
     * 2 * 60 * 1000 = 120000 milliseconds, the delay between checks.
     */
    private static final int PERIOD = 2 * 60 * 1000;
    private IBinder mBinder = new LocalBinder();
    Handler mainHandler = new Handler(Looper.getMainLooper());
    private DeviceCtrl deviceCtrl;
    private MessageHandler messageHandler = new MessageHandler();
    private Handler handler;
    /**
     * Counts replies that confirm the device; only onDeviceConnected resets it, so replies left
     * over from an unfinished cycle carry into the next one.
     */
    private int checkSuccess;
    /**
     * Holds the result of the last post, which is true when the check was queued; the Wi-Fi
     * receiver reads it to avoid queuing a second loop.
     */
    private boolean running = false;

    /**
     * Number of disconnects since the last successful connection; retries are scheduled only while
     * it is below 3.
     */
    private int reconnect;
    /**
     * Suppresses the listener's connecting callback once connected, although the stored state
     * still switches to CONNECTING on every check.
     */
    private boolean connected = false;

    private MyApplication application = MyApplication.getMyApplication();
    private DeviceStateChangedListener stateChangedListener;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        LogUtil.i(TAG, "onCreate()");
        // Both the check loop and the disconnect retries run on the main thread through this
        // handler.
        handler = new Handler(Looper.getMainLooper());
        deviceCtrl = new DeviceCtrl(this);
        //启动服务
        running = handler.post(checkDeviceRunnable);
        register();
    }


    private void register() {
        IntentFilter filter = new IntentFilter();
        // 监听wifi是开关变化的状态
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.i(TAG, "onStartCommand()");
        // Not sticky: if the system kills the service it is not recreated until started or bound
        // again.
        return START_NOT_STICKY;
    }


    public class LocalBinder extends Binder {
        public DeviceStatusService getService() {
            return DeviceStatusService.this;
        }
    }

    public void search(){
        // Queues a check at once; cancelSearch removes every pending post of the runnable, which
        // stops the loop until something posts it again.
        running = handler.post(checkDeviceRunnable);
    }

    public void cancelSearch(){
        handler.removeCallbacks(checkDeviceRunnable);
    }

    private Runnable checkDeviceRunnable = new Runnable() {
        @Override
        public void run() {
            // During a download the device is not queried, but the runnable still reschedules
            // itself below, so the loop survives the download.
            LogUtil.e(TAG, "isDownloading: " + application.isDownloading);
            if (!application.isDownloading) {
                onDeviceConnecting();
                // tfCardName is a static field on DeviceCtrl; it is null on the first run and
                // after every disconnect, which forces the name step first.
                if (DeviceCtrl.tfCardName == null) {
                    LogUtil.i(TAG, "RUNNING...getTFCardName");
                    //第一步，先获取名字，如果设备在连着，那么肯定会拿到名字
                    deviceCtrl.getTFCardName(messageHandler);
                } else {
                    LogUtil.i(TAG, "RUNNING...refreshDevice");
                    //之后不断获取设备状态，如果获取到，那么肯定是连着的
                    deviceCtrl.refreshDevice(messageHandler);
                }
            }
            // Rescheduling at the end keeps the two-minute loop going; only removeCallbacks in
            // cancelSearch, onDeviceDisconnected or onDestroy breaks it.
            handler.postDelayed(this, PERIOD);
        }
    };


    @SuppressLint("HandlerLeak")
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ConstantUtil.MSG_TF_CARD_NAME:
                    LogUtil.i(TAG, "msg : MSG_TF_CARD_NAME");
                    // Once the name arrives the status refresh follows at once, and its replies
                    // feed checkIsConnectionDone.
                    deviceCtrl.refreshDevice(messageHandler);
                    break;

                case ConstantUtil.MSG_DEVICE_INFO:
                    LogUtil.i(TAG, "msg : MSG_DEVICE_INFO");
                    checkIsConnectionDone();
                    break;

                case ConstantUtil.MSG_DEVICE_ERR:
                    String eMsg = (String) msg.obj;
                    LogUtil.i(TAG, "msg : MSG_DEVICE_ERR: " + eMsg);
                    onDeviceDisconnected(true);
                    break;

                case ConstantUtil.MSG_DEVICE_NO_TF_CARD:
                    LogUtil.i(TAG, "msg : MSG_DEVICE_NO_TF_CARD");
                    if (stateChangedListener != null) {
                        // The listener hears about the missing card first; the disconnect that
                        // follows passes false, so no toast is requested.
                        stateChangedListener.onNoTFCardBind();
                    }
                    onDeviceDisconnected(false);
                    break;

                case ConstantUtil.MSG_DEVICE_SPACE:
                    LogUtil.i(TAG, "msg : MSG_DEVICE_SPACE");
                    // When the shared device reports a USB connection, this reply counts as a
                    // disconnect with a toast; otherwise it counts toward the four.
                    if (MyApplication.wifiDevice.isUsbConnected()) {
                        onDeviceDisconnected(true);
                    } else {
                        checkIsConnectionDone();
                    }
                    break;

                case ConstantUtil.MSG_DEVICE_FILE_NUM:
                    LogUtil.i(TAG, "msg : MSG_DEVICE_FILE_NUM");
                    checkIsConnectionDone();
                    break;

                case ConstantUtil.MSG_DEVICE_BATTERY:
                    LogUtil.i(TAG, "msg : MSG_DEVICE_BATTERY");
                    checkIsConnectionDone();
                    break;

                case ConstantUtil.MSG_REQUEST_FAILURE:
                    // A failed request neither counts toward the four nor disconnects, so the
                    // state stays CONNECTING until a later check settles it.
                    String fMsg = (String) msg.obj;
                    LogUtil.i(TAG, "msg : MSG_REQUEST_FAILURE: " + fMsg);
                    if (stateChangedListener != null) {
                        stateChangedListener.onRequestFailure(fMsg);
                    }
                    break;

            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(checkDeviceRunnable);
        // The receiver registered in onCreate must be unregistered here, or the context would
        // still hold it after destruction.
        unregisterReceiver(receiver);
    }

    /**
     * Example: MSG_DEVICE_INFO, MSG_DEVICE_SPACE without USB, MSG_DEVICE_FILE_NUM and
     * MSG_DEVICE_BATTERY each add one; the fourth brings the count to 4, which calls
     * onDeviceConnected and resets it to 0.
     */
    private void checkIsConnectionDone() {
        checkSuccess++;
        if (checkSuccess == 4) {
            onDeviceConnected();
        }
    }

    private void onDeviceConnecting() {
        MyApplication.wifiDevice.setState(WifiDevice.State.CONNECTING);
        if (!connected && stateChangedListener != null) {
            stateChangedListener.onDeviceConnecting();
        }
    }

    private void onDeviceConnected() {
        // Resetting reconnect here gives the next outage its full set of retries.
        checkSuccess = 0;
        connected = true;
        MyApplication.wifiDevice.setState(WifiDevice.State.CONNECTED);
        reconnect = 0;
        if (stateChangedListener != null) {
            stateChangedListener.onDeviceConnected();
        }
    }

    private void onDeviceDisconnected(boolean showToast) {
        connected = false;
        // Pending checks are removed before the card name is cleared, so the next check, whether a
        // retry or a restart, begins again at the name fetch.
        handler.removeCallbacks(checkDeviceRunnable);
        running = false;
        DeviceCtrl.tfCardName = null;
        MyApplication.wifiDevice.setState(WifiDevice.State.DISCONNECTED);
        if (stateChangedListener != null) {
            stateChangedListener.onDeviceDisconnected(showToast);
        }

        // Example: after a connection, the first disconnect raises reconnect 0→1 and retries in 5
        // seconds, the second 1→2 and retries, and the third 2→3 does not retry, leaving running
        // false until Wi-Fi is re-enabled or search is called.
        reconnect++;
        if (reconnect < 3) {
            running = handler.postDelayed(checkDeviceRunnable, 5 * 1000);
        }
    }


    /**
     * Only one listener is held; a new one replaces the old one, and every call site checks for
     * null.
     */
    public void setStateChangedListener(DeviceStateChangedListener stateChangedListener) {
        this.stateChangedListener = stateChangedListener;
    }

    public interface DeviceStateChangedListener {
        void onNoTFCardBind();

        void onDeviceConnecting();

        void onDeviceConnected();

        void onRequestFailure(String msg);

        void onDeviceDisconnected(boolean showToast);
    }


    private class StateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.i(TAG, "onReceive action :" + action);
            if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_DISABLED:
                        // when disconnect
                        onDeviceDisconnected(true);
                        break;

                    case WifiManager.WIFI_STATE_ENABLED:
                        // when connect the wifi
                        if (!running) {
                            running = handler.postDelayed(checkDeviceRunnable, 5 * 1000);
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Created with the service, registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver = new StateReceiver();


}
