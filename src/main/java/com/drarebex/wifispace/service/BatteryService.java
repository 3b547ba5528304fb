/*
 * Polls the device for its battery level in the background while the service exists. onCreate
 * builds the device controller and starts a one-thread scheduler that calls getDeviceBattery one
 * second later, then again ten minutes after each run ends. onDestroy stops the scheduler. Replies
 * reach an inner Handler that only logs them, and binding returns no interface.
 */
package com.drarebex.wifispace.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import com.drarebex.wifispace.constant.ConstantUtil;
import com.drarebex.wifispace.controller.DeviceCtrl;
import com.drarebex.wifispace.util.LogUtil;

import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BatteryService extends Service {

    private static final String TAG = BatteryService.class.getSimpleName();
    private DeviceCtrl deviceCtrl;

    /**
     * Created while the service object is constructed on the main thread, so the controller's
     * replies are handled on that thread.
     */
    private MessageHandler messageHandler = new MessageHandler();
    private ScheduledExecutorService pool;
    private TimerTask batteryTask;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.e(TAG,"BatteryService onCreate");
        deviceCtrl = new DeviceCtrl(this);
        updateBattery(messageHandler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelUpdateBattery();
    }

    /**
     * The null check on pool makes repeat calls do nothing while a schedule is active, so at most
     * one poll loop runs.
     */
    public void updateBattery(final Handler handler) {
        if (pool == null) {
            pool = Executors.newScheduledThreadPool(1);
            // The TimerTask is used only as a Runnable, so the executor's schedule governs it, not
            // a Timer.
            batteryTask = new TimerTask() {
                @Override
                public void run() {
                    LogUtil.e(TAG,"发送心跳包。。。。。。");
                    deviceCtrl.getDeviceBattery(handler,false);
                }
            };
            // Fixed delay counts 600 seconds (10*60) from the end of each run, so a slow request
            // pushes the next poll back instead of overlapping it.
            pool.scheduleWithFixedDelay(batteryTask, 1, 10*60, TimeUnit.SECONDS);
        }
    }

    /**
     * shutdown lets a run already in progress finish but starts no new ones; clearing pool lets a
     * later updateBattery start a fresh schedule.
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

    @SuppressLint("HandlerLeak")
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ConstantUtil.MSG_DEVICE_BATTERY:
                    LogUtil.i(TAG, "msg : MSG_DEVICE_BATTERY");
                    break;

                case ConstantUtil.MSG_REQUEST_FAILURE:
                    // The failure payload is cast to String, so any other object type in msg.obj
                    // would throw here.
                    String fMsg = (String) msg.obj;
                    LogUtil.i(TAG, "msg : MSG_REQUEST_FAILURE: " + fMsg);
                    break;

            }
        }

    }
}
