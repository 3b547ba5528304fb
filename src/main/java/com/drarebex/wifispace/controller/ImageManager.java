/*
 * Gives the screens one entry point for moving files between the phone and the device. Each public
 * action checks the shared MyApplication.wifiDevice state, then hands the work to DeviceCtrl or
 * PhoneCtrl along with msgHandler. Progress and results come back as Messages, and MessageHandler
 * turns each msg.what into a call on the matching listener, skipping it while that listener is
 * null. The upload list is kept here so that make-directory replies can restart the same copy.
 * Both listeners are single slots set by the screens, and a new setter call replaces the earlier
 * one.
 */
package com.drarebex.wifispace.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.drarebex.wifispace.application.MyApplication;
import com.drarebex.wifispace.constant.ConstantUtil;
import com.drarebex.wifispace.entity.WifiDevice;
import com.drarebex.wifispace.util.FileUtil;
import com.drarebex.wifispace.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @description Image 控制模块，监听手机端及设备端的相关事件，作为对外接口提供给手机端
 */
public class ImageManager {

    private static final String TAG = ImageManager.class.getSimpleName();
    private MessageHandler msgHandler;  //监听设备端事件并发送给手机端
    private PhoneCtrl phoneCtrl;  //手机端执行类
    private DeviceCtrl deviceCtrl;  //设备端执行类
    private DeviceImageListener deviceImageListener; //设备端 接口
    private PhoneImageListener phoneImageListener; //手机端 接口

    /**
     * Kept after uploadImages returns because MSG_MAKE_DIR_SUCCESS and MSG_MAKE_DIR_ERR resend
     * this same list.
     */
    private List<File> filesToUpload; // 复制到设备的文件
    /**
     * Replaced by the list carried in a MSG_DOWNLOAD_FINISH message, and only when a device
     * listener is set.
     */
    private List<String> selectedPaths;  //下载完成后返回的被选中文件的路径
    /**
     * downloadImages stores the caller's list objects here, not copies.
     */
    private List<String> downloadUrls;  //复制到手机的文件路径
    private List<String> downloadNames;   //复制到手机的文件名
    private List<Object> downloadFiles; //复制到手机的文件 item类型


    private static ImageManager instance;

    /**
     * Synchronized so concurrent first calls create a single instance; the first context builds
     * both controllers and later contexts are ignored.
     */
    public static synchronized ImageManager getInstance(Context context) {
        if (instance == null) {
            instance = new ImageManager(context);
        }
        return instance;
    }

    private ImageManager(Context context) {
        // The no-argument Handler constructor binds to the creating thread's Looper, so the first
        // getInstance call must come from a thread that has one.
        msgHandler = new MessageHandler();
        filesToUpload = new ArrayList<>();
        selectedPaths = new ArrayList<>();
        downloadUrls = new ArrayList<>();
        downloadNames = new ArrayList<>();
        downloadFiles = new ArrayList<>();

        initManager(context);
    }

    private void initManager(Context context) {
        deviceCtrl = new DeviceCtrl(context);
        phoneCtrl = new PhoneCtrl(context);
    }

    /**
     * 刷新设备端的文件列表
     */
    public boolean refreshDevice() {
        // false means nothing was sent; true only means the refresh was handed to DeviceCtrl.
        if (!isDeviceConnectedOrConnecting())
            return false;

        deviceCtrl.refreshDevice(msgHandler);
        return true;
    }

    /**
     * 取消设备端的下载任务
     */
    public void cancelDeviceTask() {
        // No connection check here, unlike the other device actions.
        deviceCtrl.cancelDownload(msgHandler);
    }


    //取消上传文件到设备
    public void cancelUpload() {
        phoneCtrl.cancelCopyFiles(msgHandler);
    }

    /**
     * 从设备端下载文件到本地
     *
     * @param urls                下载的文件路径
     * @param names               保存的文件名称
     * @param files               下载的文件 item
     * @param isCheckRepetitiveFile 是否检测重复文件
     */
    public void downloadImages(List<String> urls, List<String> names, List<Object> files, boolean isCheckRepetitiveFile) {
        // The fields are replaced before any check, so even a rejected call leaves these lists
        // stored.
        downloadNames = names;
        downloadUrls = urls;
        downloadFiles = files;
        if (!isDeviceConnectedOrConnecting()) {
            if (deviceImageListener != null)
                deviceImageListener.onDeviceDisconnected(null);
            return;
        }

        // A size mismatch or an empty list is reported the same way as a disconnect. For example,
        // 3 urls with 2 names gives onDeviceDisconnected(null) and nothing is downloaded.
        if (urls.size() != names.size() || names.size() == 0) {
            if (deviceImageListener != null)
                deviceImageListener.onDeviceDisconnected(null);
            return;
        }

        // The first announcement uses index 0, the first name and an empty total. Later progress
        // messages give numbers from the handler.
        if (deviceImageListener != null)
            deviceImageListener.onImagesDownloading(0, names.get(0), "");
        deviceCtrl.downloadFiles(msgHandler, downloadUrls, downloadNames, downloadFiles, false, isCheckRepetitiveFile);
    }

    /**
     * 删除设备端图片
     *
     * @param paths 将要删除文件的路径
     */
    public boolean deleteDeviceImages(List<String> paths) {
        // The false cases fire no listener callback; the caller learns only from the return value.
        if (!isDeviceConnectedOrConnecting() || paths == null || paths.size() == 0)
            return false;

        // Announces the delete before any reply: empty name, item 1, total equal to the number of
        // paths.
        if (deviceImageListener != null)
            deviceImageListener.onImageDeleting("", 1, paths.size());
        deviceCtrl.deleteFiles(msgHandler, paths);

        return true;
    }

    /**
     * 上传图片到设备
     * @param selectedImages        将要上传的文件
     * @param isCheckRepetitiveFile 添加的文件是否需要提示文件重复
     */
    public void uploadImages(List<File> selectedImages, boolean isCheckRepetitiveFile) {
        LogUtil.i(TAG, "uploadImages");
        // Disconnected, null or empty input returns silently, with no callback and no change to
        // filesToUpload.
        if (!isDeviceConnectedOrConnecting() || selectedImages == null || selectedImages.size() == 0)
            return;

        if (phoneImageListener != null)
            phoneImageListener.onUploadPreparing(selectedImages.size());

        // The elements are copied into the kept list, so later changes to the caller's list do not
        // reach a retry.
        filesToUpload.clear();
        filesToUpload.addAll(selectedImages);

        LogUtil.i(TAG, "uploadImages " + selectedImages.size());
        for (File f : filesToUpload) {
            LogUtil.i("uploadImages ", f.toString());
        }
        phoneCtrl.copyFiles(msgHandler, filesToUpload, isCheckRepetitiveFile);
    }


    /**
     * Only one device listener is kept; setting null turns off the device callbacks.
     */
    public void setDeviceImageListener(DeviceImageListener listener) {
        deviceImageListener = listener;
    }

    /**
     * Only one phone listener is kept; setting null turns off the phone callbacks.
     */
    public void setPhoneImageListener(PhoneImageListener listener) {
        phoneImageListener = listener;
    }

    /**
     * 监听设备端相关事件
     */
    private class MessageHandler extends Handler {

        /**
         * Messages whose what matches no case are dropped.
         */
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Falls through on purpose: success and failure both restart the copy of
                // filesToUpload, always with the duplicate check on.
                case ConstantUtil.MSG_MAKE_DIR_SUCCESS:
                    LogUtil.i(TAG, "msg handler MSG_MAKE_DIR_SUCCESS ");
                    // 继续执行 MSG_MAKE_DIR_ERR 的处理
                case ConstantUtil.MSG_MAKE_DIR_ERR:
                    LogUtil.i(TAG, "msg handler MSG_MAKE_DIR_ERR ");
                    phoneCtrl.copyFiles(msgHandler, filesToUpload, true);
                    break;
                case ConstantUtil.MSG_UPLOAD_FAILURE:
                    LogUtil.i(TAG, "msg handler MSG_UPLOAD_FAILURE ");
                    String errMsg = (String) msg.obj;
                    if (phoneImageListener != null) phoneImageListener.onUploadFailure(msg.arg1, msg.arg2, errMsg);
                    break;
                case ConstantUtil.MSG_UPLOAD_START:
                    LogUtil.i(TAG, "msg handler MSG_UPLOAD_START ");
                    if (phoneImageListener != null) phoneImageListener.onUploadStart();
                    break;
                case ConstantUtil.MSG_UPLOAD_FINISH:
                    LogUtil.i(TAG, "msg handler MSG_UPLOAD_FINISH ");
                    if (phoneImageListener != null)
                        phoneImageListener.onUploadFinish();
                    break;
                case ConstantUtil.MSG_UPLOAD_SUCCESS:
                    LogUtil.i(TAG, "msg handler MSG_UPLOAD_SUCCESS ");
                    if (phoneImageListener != null) phoneImageListener.onUploadSuccess(msg.arg1, msg.arg2);
                    break;
                case ConstantUtil.MSG_UPLOAD_PROGRESS:
                    // For this message obj must be a File; the listener gets its name and its
                    // length formatted by FileUtil.getSize.
                    File f = (File) msg.obj;
                    if (phoneImageListener != null)
                        phoneImageListener.onProgressChanged(msg.arg1, msg.arg2, f.getName(), FileUtil.getSize(f.length()));
                    break;
                case ConstantUtil.MSG_DEVICE_DELETE_FINISH:
                    LogUtil.i(TAG, "msg handler MSG_DELETE_DONE " + msg.arg1 + "/" + msg.arg2);
                    if (deviceImageListener != null) deviceImageListener.onDeviceDeleteDone(msg.arg1, msg.arg2);
                    break;
                case ConstantUtil.MSG_DEVICE_DELETE_SUCCESS:
                    String path = (String) msg.obj;
                    LogUtil.i(TAG, "msg handler MSG_DELETE_SUCCESS " + msg.arg1 + "/" + msg.arg2 + " " + path);
                    if (deviceImageListener != null) deviceImageListener.onDeviceDeleteSuccess(path, msg.arg1);
                    break;
                case ConstantUtil.MSG_DEVICE_DELETE_FAILURE:
                    String name = (String) msg.obj;
                    LogUtil.i(TAG, "msg handler MSG_DELETE_FAILURE " + msg.arg1 + "/" + msg.arg2 + " " + name);
                    if (deviceImageListener != null) deviceImageListener.onDeviceDeleteFailure(name, msg.arg1);
                    break;
                case ConstantUtil.MSG_DOWNLOAD_FAILURE:
                    String errName = (String) msg.obj;
                    LogUtil.i(TAG, "msg handler MSG_DOWNLOAD_ERR " + errName);
                    if (deviceImageListener != null) deviceImageListener.onDownloadError(errName);
                    break;
                case ConstantUtil.MSG_DOWNLOAD_FINISH:
                    LogUtil.i(TAG, "msg handler MSG_DOWNLOAD_DONE " + msg.arg1 + "/" + msg.arg2);
                    if (deviceImageListener != null) {

                        // Stored only inside the null check, so with no listener the previous
                        // selectedPaths stays.
                        selectedPaths = (List<String>) msg.obj;
                        deviceImageListener.onDownloadDone(msg.arg1, msg.arg2, selectedPaths);
                    }
                    break;
                case ConstantUtil.MSG_DOWNLOAD_PROGRESS:
                    String currentName = (String) msg.obj;
                    // The handler adds one to arg1 and sends arg2 as text. For example, arg1 2 and
                    // arg2 5 becomes onImagesDownloading(3, name, "5").
                    LogUtil.i(TAG, "msg handler MSG_DOWNLOAD_PROGRESS " + (msg.arg1 + 1) + "/" + msg.arg2 + currentName);
                    if (deviceImageListener != null)
                        deviceImageListener.onImagesDownloading(msg.arg1 + 1, currentName,
                                String.valueOf(msg.arg2));
                    break;
                case ConstantUtil.MSG_DEVICE_STORAGE_NOT_ENOUGH:
                    LogUtil.i(TAG, "msg handler MSG_DEVICE_STORAGE_NOT_ENOUGH ");
                    if (phoneImageListener != null) {
                        phoneImageListener.onDeviceLowMemory();
                    }
                    break;
                case ConstantUtil.MSG_PHONE_STORAGE_NOT_ENOUGH:
                    LogUtil.i(TAG, "msg handler MSG_STORAGE_NOT_ENOUGH ");
                    if (deviceImageListener != null) {
                        deviceImageListener.onLowMemory();
                    }
                    break;
                case ConstantUtil.MSG_UPLOAD_RETRY:
                    LogUtil.i(TAG, "msg handler MSG_UPLOAD_RETRY ");
                    if (phoneImageListener != null) {
                        phoneImageListener.onUploadRetry();
                    }
                    break;
                case ConstantUtil.MSG_UPLOAD_REPEAT:
                    if (phoneImageListener != null) {
                        phoneImageListener.onRepetDialog();
                    }
                    break;
                case ConstantUtil.MSG_DOWNLOAD_REPEAT:
                    if (deviceImageListener != null) {
                        deviceImageListener.onRepetDialog();
                    }
                    break;

                case ConstantUtil.MSG_DOWNLOAD_SINGLE_PROGRESS:
                    // Integer division by ten: an arg1 of 537 reaches the listener as 53.
                    LogUtil.i(TAG, "msg handler MSG_DOWNLOAD_SINGLE_PROGRESS " + msg.arg1 / 10);
                    if (deviceImageListener != null) {
                        deviceImageListener.onDownloadProgress(msg.arg1 / 10);
                    }
                    break;

                // A request failure falls through into the file-count case, so the listener sees
                // it as a refresh too.
                case ConstantUtil.MSG_REQUEST_FAILURE:
                case ConstantUtil.MSG_DEVICE_FILE_NUM:
                    LogUtil.i(TAG, "msg handler MSG_DEVICE_FILE_NUM");
                    if(deviceImageListener != null){
                        deviceImageListener.onDeviceFileRefreshed();
                    }
                    break;
            }
        }
    }

    /**
     * 手机端事件 接口
     */
    public interface PhoneImageListener {
        /**
         * 上传准备
         *
         * @param totalCount 准备上传的图片总数
         */
        void onUploadPreparing(int totalCount);

        /**
         * 开始上传
         */
        void onUploadStart();

        /**
         * 图片上传的进度变化
         */
        void onProgressChanged(int count, int totalCount, String fileName, String fileSize);

        /**
         * 上传结束
         */
        void onUploadFinish();

        /**
         * 图片上传成功
         */
        void onUploadSuccess(int id, int successfulSize);

        /**
         * 图片上传失败
         */
        void onUploadFailure(int id, int failureSize, String name);

        /**
         * 重新上传
         */
        void onUploadRetry();

        /**
         * 重名对话框
         */
        void onRepetDialog();

        /**
         * 设备容量不够
         */
        void onDeviceLowMemory();
    }

    /**
     * 设备端事件 接口
     */
    public interface DeviceImageListener {

        /**
         * 手机空间不够
         */
        void onLowMemory();

        /**
         * 设备端文件刷新
         */

        void onDeviceFileRefreshed();

        /**
         * 正在删除图片
         *
         * @param name  正在删除的图片名称
         * @param id    当前删除图片编号
         * @param total 将要删除的图片总数
         */
        void onImageDeleting(String name, int id, int total);

        /**
         * 正在下载图片
         *
         * @param id    当前下载图片的编号
         * @param name  当前下载图片名称
         * @param total 将要下载的图片总数
         */
        void onImagesDownloading(int id, String name, String total);

        /**
         * Receives MSG_DOWNLOAD_SINGLE_PROGRESS's arg1 divided by ten.
         */
        void onDownloadProgress(int progress);

        /**
         * 删除图片失败
         *
         * @param name         删除失败的图片名称
         */
        void onDeviceDeleteFailure(String name, int deleteNumber);

        /**
         * 删除图片成功
         *
         * @param path      删除图片的路径
         */
        void onDeviceDeleteSuccess(String path, int deleteNum);

        /**
         * 删除图片结束
         */
        void onDeviceDeleteDone(int total, int deleteSuccNum);


        /**
         * 下载图片出错
         *
         * @param imageName 下载失败的图片名称
         */
        void onDownloadError(String imageName);

        /**
         * 下载所有图片完成
         * @param selectedPaths 已选中下载文件的路径
         */
        void onDownloadDone(int total, int succTotal, List<String> selectedPaths);

        /**
         * 未连接设备
         */
        void onDeviceDisconnected(List<String> selectedPaths);


        /**
         * 重名对话框
         */
        void onRepetDialog();
    }

    /**
     * Both CONNECTED and CONNECTING count as connected for every check in this class.
     */
    private boolean isDeviceConnectedOrConnecting() {
        return MyApplication.wifiDevice.getState() == WifiDevice.State.CONNECTED
                || MyApplication.wifiDevice.getState() == WifiDevice.State.CONNECTING;
    }
}
