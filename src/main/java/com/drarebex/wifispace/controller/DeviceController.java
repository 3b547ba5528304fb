/*
 * Passes each device-side request from the screens to a static request or task helper, adding the
 * shared state that helper needs. The battery, memory, device-info and category-file requests
 * share refreshTag, wifiDevice and this instance's Volley queue. Deletes share the queue but carry
 * their own deleteTag. The SD-card name runs as a task against Api.DEVICE_URL, and the all-file,
 * copy and cancel helpers get at most the context. getInstance keeps the first instance, so the
 * context given first stays in use for every later request.
 */
package com.drarebex.wifispace.controller;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.drarebex.wifispace.application.MyApplication;
import com.drarebex.wifispace.entity.WifiDevice;
import com.drarebex.wifispace.interfaces.DeviceAllFileResponse;
import com.drarebex.wifispace.interfaces.DeviceBatteryResponse;
import com.drarebex.wifispace.interfaces.DeviceCancelCopyRequest;
import com.drarebex.wifispace.interfaces.DeviceCategoryFileResponse;
import com.drarebex.wifispace.interfaces.DeviceCopyRequestResponse;
import com.drarebex.wifispace.interfaces.DeviceDeleteResponse;
import com.drarebex.wifispace.interfaces.DeviceInfoResponse;
import com.drarebex.wifispace.interfaces.DeviceMemroyResponse;
import com.drarebex.wifispace.interfaces.DeviceTfCardNameResponse;
import com.drarebex.wifispace.model.DeviceAllFileRequest;
import com.drarebex.wifispace.model.DeviceBatteryRequest;
import com.drarebex.wifispace.model.DeviceCategoryFileRequest;
import com.drarebex.wifispace.model.DeviceCopyRequest;
import com.drarebex.wifispace.model.DeviceDeleteRequest;
import com.drarebex.wifispace.model.DeviceInfoRequest;
import com.drarebex.wifispace.model.DeviceMemoryRequest;
import com.drarebex.wifispace.model.DeviceTfcardNameTask;
import com.drarebex.wifispace.path.Api;

import java.util.List;

/**
 * 设备端数据请求的控制器
 */

public class DeviceController {

    /**
     * Static; the constructor points it at the application's shared MyApplication.wifiDevice, so
     * the requests write where the screens read.
     */
    public static WifiDevice wifiDevice;
    /**
     * Static tag passed first to the battery, memory, info and category-file requests; each
     * constructor call replaces it with a new Object.
     */
    private static Object refreshTag;

    private static DeviceController deviceController;
    /**
     * Each instance builds its own queue from its context, and every queued request made here goes
     * through it.
     */
    private RequestQueue requestQueue;
    private Context mContext;

    /**
     * Kept apart from refreshTag and passed only with delete requests, so deletes carry a
     * different tag from the refresh requests.
     */
    private Object deleteTag;

    public DeviceController(Context context) {
        mContext = context;
        // Volley.newRequestQueue makes and starts a new queue, so constructing a second controller
        // starts a second queue.
        requestQueue = Volley.newRequestQueue(context);

        wifiDevice = MyApplication.wifiDevice;

        refreshTag = new Object();
        deleteTag = new Object();
    }


    /**
     * Lazy and unsynchronized; once the instance exists, the context passed to later calls is
     * ignored.
     */
    public static DeviceController getInstance(Context context) {
        if (deviceController == null) {
            deviceController = new DeviceController(context);
        }
        return deviceController;
    }

    //获取SD卡名字
    public void getDeviceTfCardName(DeviceTfCardNameResponse deviceTfCardNameResponse) {
        // The task is started with the device's base URL; its result goes to the given callback.
        new DeviceTfcardNameTask(mContext, deviceTfCardNameResponse).execute(Api.DEVICE_URL);
    }

    //获取电池电量
    public void getDeviceBattery(boolean isHomePage, DeviceBatteryResponse deviceBatteryResponse) {
        DeviceBatteryRequest.getBattery(refreshTag, wifiDevice, requestQueue, isHomePage, deviceBatteryResponse);
    }

    //获取内存数据
    public void getDeviceMemory(String tfCardName, DeviceMemroyResponse deviceMemroyResponse) {
        DeviceMemoryRequest.getMemory(refreshTag, wifiDevice, requestQueue, tfCardName, deviceMemroyResponse);
    }

    //获取 设备信息
    public void getDeviceInfo(DeviceInfoResponse deviceInfoResponse) {
        DeviceInfoRequest.getDeviceInfo(mContext, refreshTag, wifiDevice, requestQueue, deviceInfoResponse);
    }


    //获取设备上的分类文件
    public void getDeviceCategoryFiles(String tfCardName, DeviceCategoryFileResponse deviceCategoryFileResponse) {
        DeviceCategoryFileRequest.getDeviceCategoryFiles(refreshTag, wifiDevice, requestQueue, tfCardName, deviceCategoryFileResponse);
    }

    //获取全部文件  第一次调用
    public void getDeviceAllFiles(DeviceAllFileResponse deviceAllFileResponse) {
        // First listing, with no parent directory given.
        DeviceAllFileRequest.getAllFile(mContext, deviceAllFileResponse);
    }

    //获取全部文件  参数为要获取的文件的上级文件路径
    public void getDeviceAllFiles(String dir, DeviceAllFileResponse deviceAllFileResponse) {
        // dir is the parent path whose children are listed.
        DeviceAllFileRequest.getAllFile(mContext, dir, deviceAllFileResponse);
    }

    //拷贝  复制到设备
    public void copyFiles(List<String> copyFilePaths, List<String> copyFileNames, List<Object> selectedFileLists, boolean isAllFile, boolean isCheckSameName, DeviceCopyRequestResponse deviceCopyRequestResponse) {
        DeviceCopyRequest.copyFiles(mContext, copyFilePaths, copyFileNames, selectedFileLists, isAllFile, isCheckSameName, deviceCopyRequestResponse);
    }


    //取消拷贝 复制到设备
    public void cancelCopyFiles(DeviceCancelCopyRequest deviceCancelCopyRequest) {
        // Cancelling takes only the callback, no context or queue.
        DeviceCopyRequest.cancelCopy(deviceCancelCopyRequest);
    }

    //删除文件
    public void deleteFiles(List<String> selectedList, DeviceDeleteResponse deviceDeleteResponse) {
        DeviceDeleteRequest.deleteFiles(deleteTag, requestQueue, selectedList, deviceDeleteResponse);
    }
}
