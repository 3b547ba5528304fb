/*
 * Serves as the phone-side entry point that the rest of the app reaches through getInstance,
 * handing every call to a task or request class along with the stored context. Media listing calls
 * start a new task object per call and return at once, with results delivered to the caller's
 * response interface. Copy calls share the single Volley queue built in the constructor and the
 * static uploadTag, so every copy issued through this instance uses the same queue and tag.
 */
package com.drarebex.wifispace.controller;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.drarebex.wifispace.entity.PhoneAllFile;
import com.drarebex.wifispace.entity.PhoneDocument;
import com.drarebex.wifispace.entity.PhoneImage;
import com.drarebex.wifispace.entity.PhoneMusic;
import com.drarebex.wifispace.entity.PhoneVideo;
import com.drarebex.wifispace.interfaces.PhoneCancelCopyResponse;
import com.drarebex.wifispace.interfaces.PhoneCopyResponse;
import com.drarebex.wifispace.interfaces.PhoneDeleteResponse;
import com.drarebex.wifispace.interfaces.PhoneDocumentResponse;
import com.drarebex.wifispace.interfaces.PhoneImageResponse;
import com.drarebex.wifispace.interfaces.PhoneMusicResponse;
import com.drarebex.wifispace.interfaces.PhoneVideoResponse;
import com.drarebex.wifispace.model.PhoneCopyRequest;
import com.drarebex.wifispace.model.PhoneDeleteTask;
import com.drarebex.wifispace.model.PhoneDocumentTask;
import com.drarebex.wifispace.model.PhoneImageTask;
import com.drarebex.wifispace.model.PhoneMemoryTask;
import com.drarebex.wifispace.model.PhoneMusicTask;
import com.drarebex.wifispace.model.PhoneVideoTask;
import com.drarebex.wifispace.util.SDCardUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 手机相关的控制器
 */
public class PhoneController
{
    private List<PhoneAllFile> allFileList;
    private List<PhoneVideo> videoList;
    private List<PhoneImage> imageList;
    private List<PhoneMusic> musicList;
    private List<PhoneDocument> documentList;
    private static File rootPath = SDCardUtils.getRootFilePath();
    private List<String> memoryList;
    /**
     * Single shared instance created lazily by getInstance; it keeps the context from whichever
     * call created it.
     */
    private static PhoneController phoneController;

    private Context mContext;

    // 请求队列,是由RequestQueue负责处理数据的传输
    private RequestQueue requestQueue;

    // 为每次请求创建一个唯一的标识，并在取消时使用这个标识
    private static Object uploadTag;


    /**
     * 初始化各个变量
     * @param context 上下文
     */
    public PhoneController(Context context) {
        // The context kept here is passed to every later task call, and the Volley queue is
        // created and started once per construction.
        mContext = context;
        // The field is static, so constructing another instance replaces the tag seen by every
        // instance.
        uploadTag = new Object();
        // 初始化Volley请求队列
        requestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Returns the cached instance, building it on the first call only; the context passed on later
     * calls is ignored, so the first caller's context serves all tasks and the Volley queue.
     */
    public static PhoneController getInstance(Context context) {
        if (phoneController == null) {
            phoneController = new PhoneController(context);
        }
        return phoneController;
    }

    /**
     * 获取手机内存信息(总内存，已用内存，可用内存)
     */
    public Map<String, String> getPhoneMemory() {
        // Runs on the calling thread and returns PhoneMemoryTask's map directly; PhoneCtrl reads
        // its size, available and used keys.
        return PhoneMemoryTask.getPhoneMemory(mContext);
    }


    /**
     * 获取手机视频信息
     */
    public void getPhoneVideos(PhoneVideoResponse response) {
        // Each call builds and executes a fresh task, so repeated calls each start their own
        // query.
        new PhoneVideoTask(mContext, response).execute();
    }

    /**
     * 获取手机图片信息
     */
    public void getPhoneImages(PhoneImageResponse response) {
        new PhoneImageTask(mContext, response).execute();
    }

    /**
     * 获取手机音乐信息
     */
    public void getPhoneMusics(PhoneMusicResponse response) {
        new PhoneMusicTask(mContext, response).execute();
    }

    /**
     * 获取手机文档信息
     */
    public void getPhoneDocuments(PhoneDocumentResponse response) {
        new PhoneDocumentTask(mContext, response).execute();
    }

    /**
     * 从手机复制文件到WiFi文件管家
     * @param tfCardName 设备名称
     * @param files 要复制的文件
     * @param categoryFileNames 设备上的文件名list
     * @param availableMemory 设备上可用的内存
     * @param judgeDeviceRepeat 是否判断设备上的重复文件
     * @param response 回调接口
     */
    public void copyFiles(String tfCardName, final List<File> files,
                          Map<String, List> categoryFileNames, String availableMemory,
                          boolean judgeDeviceRepeat, PhoneCopyResponse response) {

        // Passes the shared tag and queue along with the caller's arguments; the outcome arrives
        // through the response callbacks rather than a return value.
        PhoneCopyRequest.copyFiles(mContext, uploadTag, requestQueue, tfCardName,
                files, categoryFileNames, availableMemory, judgeDeviceRepeat, response);
    }

    /**
     * 从手机取消复制文件
     * @param response 取消复制的回调接口
     */
    public void cancelCopyFiles(PhoneCancelCopyResponse response) {
        // Cancellation needs only the context, and its result is reported as a code through the
        // response's onResponse.
        PhoneCopyRequest.cancelCopy(mContext, response);
    }

    /**
     * 删除手机文件
     * @param files 要删除的文件
     * @param response 回调接口
     */
    public void deleteFiles(List<File> files, PhoneDeleteResponse response) {
        // Deletion is delegated with the stored context, and results come back through the
        // response.
        PhoneDeleteTask.deleteFiles(mContext, files, response);
    }
}
