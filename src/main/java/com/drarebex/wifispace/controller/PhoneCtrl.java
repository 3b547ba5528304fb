/*
 * Sits between screens and PhoneController: it starts the phone media queries, stores each
 * returned list on the shared MyApplication object, and posts a handler message when a list
 * arrives. Counts are read later from those stored lists, or computed straight from MediaStore
 * into the static counters by fileCount. Copy and cancel calls keep the application's
 * isDownloading flag in step with the transfer and turn each callback into a handler message.
 * Category clicks store the chosen id on the application before starting an activity.
 */
package com.drarebex.wifispace.controller;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.drarebex.wifispace.activity.CategoryActivity;
import com.drarebex.wifispace.activity.PhoneCategoryActivity;
import com.drarebex.wifispace.application.MyApplication;
import com.drarebex.wifispace.constant.ConstantUtil;
import com.drarebex.wifispace.entity.ImageInfo;
import com.drarebex.wifispace.entity.PhoneDocument;
import com.drarebex.wifispace.entity.PhoneMusic;
import com.drarebex.wifispace.entity.PhoneVideo;
import com.drarebex.wifispace.interfaces.PhoneCancelCopyResponse;
import com.drarebex.wifispace.interfaces.PhoneCopyResponse;
import com.drarebex.wifispace.interfaces.PhoneDocumentResponse;
import com.drarebex.wifispace.interfaces.PhoneImageResponse;
import com.drarebex.wifispace.interfaces.PhoneMusicResponse;
import com.drarebex.wifispace.interfaces.PhoneVideoResponse;
import com.drarebex.wifispace.model.PhoneMemoryTask;
import com.drarebex.wifispace.util.LogUtil;
import com.drarebex.wifispace.util.SDCardUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

public class PhoneCtrl
{
    private static final String TAG = PhoneCtrl.class.getSimpleName();

    /**
     * Process-wide application object that holds the lists, category id, category file map and
     * download flag shared by every method here.
     */
    private static MyApplication application = MyApplication.getMyApplication();
    private PhoneController phoneController;
    private static PhoneCtrl instance;
    private static File rootPath = SDCardUtils.getRootFilePath();

    /**
     * Filled only by fileCount through setCategoryInfo; the list-based count getters below do not
     * read these.
     */
    public static int videoNum;
    public static int photoNum;
    public static int musicNum;
    public static int documentNum;

    /**
     * Every PhoneCtrl shares the single PhoneController, so the context given here matters only if
     * it is the first to reach getInstance.
     */
    public PhoneCtrl(Context context)
    {
        phoneController = PhoneController.getInstance(context);
    }

    /**
     * 获取手机的空间容量信息
     */
    public String[] getPhoneSpace()
    {
        // Result order is size, available, used; a key missing from the memory map leaves null in
        // its slot.
        String[] strings = new String[3];

        Map<String, String> memoryMap = phoneController.getPhoneMemory();

        String size = memoryMap.get("size");
        String available = memoryMap.get("available");
        String used = memoryMap.get("used");
        LogUtil.i(TAG, "总内存：" + size + "  可用内存："+available + "  已用内存："+used);

        strings[0] = size;
        strings[1] = available;
        strings[2] = used;

        return strings;
    }

    /**
     * 获取手机的可用空间容量信息
     */
    public static long getAvailableMemory()
    {
        // Gives the phone's free internal memory in bytes as a long, unlike the string values from
        // getPhoneSpace.
        return PhoneMemoryTask.getAvailableInternalMemoryBytes();
    }

    /**
     * 控制double数据长度为一位小数
     * @return double
     */
    private static double phoneMemoryConvert(double f)
    {
        // Rounds to one decimal by scaling by ten and rounding half up: 3.14159 becomes 31 then
        // 3.1, and 2.25 becomes 23 then 2.3.
        long l1 = Math.round(f*10);
        return l1/10.0;
    }

    /**
     * Takes the array from getPhoneSpace and uses the whole part before the last dot of size and
     * used; each string must contain a dot with an integer before it, and size's whole part must
     * be nonzero. For "64.0" and "32.7" the result is 32 * 100 / 64 = 50, with integer division
     * dropping any fraction.
     */
    public static int getUsedSpacePercent(String[] strings)
    {
        int size = Integer.parseInt(strings[0].substring(0, strings[0].lastIndexOf(".")));
        int used = Integer.parseInt(strings[2].substring(0, strings[2].lastIndexOf(".")));

        return used * 100 / size;
    }

    /**
     * 获取本地文件列表
     * @param context 上下文
     */
    public void getPhoneFileListAndNum(Context context, Handler handler)
    {
        LogUtil.e(TAG, "获取手机各类型文件数目");

        // The four queries are started one after another without waiting; each result comes back
        // through its own callback and posts its own handler message.
        getPhoneDocument(handler);
        getPhoneImage(handler);
        getPhoneMusic(handler);
        getPhoneVideo(handler);
    }

    /**
     * 获取手机的文档
     */
    public void getPhoneDocument(final Handler handler)
    {
        phoneController.getPhoneDocuments(new PhoneDocumentResponse() {
            @Override
            public void onResponse(List<PhoneDocument> phoneDocumentList) {
                // A null list is ignored entirely, with nothing stored and no message sent; an
                // empty list is still stored and reported.
                if (phoneDocumentList != null) {
                    int size = phoneDocumentList.size();
                    LogUtil.i(TAG, "手机文档数量：" + size);

                    // Documents are stored as the application's edit list, which
                    // getPhoneDocumentNum counts.
                    application.setEditList(phoneDocumentList);

                    // The handler is optional; without it the list is still stored.
                    if (handler != null) {
                        handler.sendEmptyMessage(ConstantUtil.MSG_PHONE_DOCUMENT);
                    }
                }
            }
        });
    }

    /**
     * 获取手机的图片
     */
    public void getPhoneImage(final Handler handler) {
        phoneController.getPhoneImages(new PhoneImageResponse() {
            @Override
            public void onResponse(List<ImageInfo> imageInfoList) {
                // The list holds one ImageInfo per folder; it is stored and the handler notified
                // before the per-image total is computed, and that total is only logged.
                if (imageInfoList != null) {
                    application.setPhotoList(imageInfoList);
                    if (handler != null) {
                        handler.sendEmptyMessage(ConstantUtil.MSG_PHONE_IMAGE);
                    }

                    int size = imageInfoList.size();
                    LogUtil.i(TAG, "手机图片文件夹数量：" + size);

                    if (size > 0) {
                        int imageSize = 0;
                        // Adds up each folder's image list, so folders holding 3 and 5 images give
                        // 8.
                        for (int i = 0; i < size; i++) {
                            imageSize += imageInfoList.get(i).getImageList().size();
                        }
                        LogUtil.i(TAG, "手机所有图片的数量：" + imageSize);
                    }
                }
            }
        });
    }

    /**
     * 获取手机的视频
     */
    public void getPhoneVideo(final Handler handler) {
        phoneController.getPhoneVideos(new PhoneVideoResponse() {
            @Override
            public void onResponse(List<PhoneVideo> phoneVideoList) {
                if (phoneVideoList != null) {
                    // Stored on the application for getPhoneVideoNum and later screens before the
                    // handler is told.
                    application.setVideoList(phoneVideoList);

                    if (handler != null) {
                        handler.sendEmptyMessage(ConstantUtil.MSG_PHONE_VIDEO);
                    }

                    int size = phoneVideoList.size();
                    LogUtil.i(TAG, "手机视频数量：" + size);
                }
            }
        });
    }

    /**
     * 获取手机的音乐
     */
    public void getPhoneMusic(final Handler handler) {
        phoneController.getPhoneMusics(new PhoneMusicResponse() {
            @Override
            public void onResponse(List<PhoneMusic> phoneMusicList) {
                if (phoneMusicList != null) {
                    application.setMusicList(phoneMusicList);

                    // Music alone also announces its arrival with an ACTION_PHONE_MUSIC broadcast
                    // sent from the application context, before the handler message, so receivers
                    // without a handler still learn of it.
                    Intent intent = new Intent("ACTION_PHONE_MUSIC");
                    application.sendBroadcast(intent);

                    if (handler != null) {
                        handler.sendEmptyMessage(ConstantUtil.MSG_PHONE_MUSIC);
                    }

                    int size = phoneMusicList.size();
                    LogUtil.i(TAG, "手机音乐数量：" + size);
                }
            }
        });
    }

    /**
     * 获取手机视频数量
     */
    public static int getPhoneVideoNum()
    {
        // Counts the stored list, giving 0 until getPhoneVideo has stored one.
        return application.getVideoList() == null ? 0 : application.getVideoList().size();
    }

    /**
     * 获取手机图片数量
     */
    public static int getPhonePictureNum()
    {
        // Sums image paths across folders, so two folders with 4 and 6 paths give 10; returns 0
        // before any image list is stored.
        int imageNum = 0;
        if (application.getPhotoList() == null) {
            return 0;
        } else {
            for (ImageInfo imageInfo : application.getPhotoList()) {
                imageNum += imageInfo.getImagePaths().size();
            }
        }
        return imageNum;
    }

    /**
     * 获取手机音乐数量
     */
    public static int getPhoneMusicNum() {
        return application.getMusicList() == null ? 0 : application.getMusicList().size();
    }

    /**
     * 获取手机文档数量
     */
    public static int getPhoneDocumentNum() {
        return application.getEditList() == null ? 0 : application.getEditList().size();
    }

    /**
     * 进入手机内存各个分类
     * @param context 上下文
     */
    public void clicked(Context context, int id) {
        // The category id travels through the shared application object rather than through intent
        // extras.
        application.setCategoryId(id);

        Intent intent = new Intent(context, CategoryActivity.class);
        context.startActivity(intent);
    }

    /**
     * 进入手机的各个分类
     * @param context 上下文
     */
    public void allPhoneClicked(Context context, int id)
    {
        // Same hand-off as clicked, but opens PhoneCategoryActivity.
        application.setCategoryId(id);

        Intent intent = new Intent(context, PhoneCategoryActivity.class);
        context.startActivity(intent);
    }

    public void copyFiles(final Handler handler, final List<File> copyList, boolean judgeRepeat)
    {
        // Copying proceeds only when there are files to copy, the device's category file map is
        // known and its free space string is non-empty; otherwise a reason is logged and the
        // handler gets no message.
        Map<String, List> categoryFileMap = application.getCategoryFileMap();

        // 获取设备的可用空间
        String availableStr = MyApplication.wifiDevice.getAvailableStr();

        if (copyList != null && copyList.size() > 0) {
            if (categoryFileMap != null && categoryFileMap.size() > 0) {
                if (!TextUtils.isEmpty(availableStr)) {
                    // Set only once the copy starts. It is cleared in onFinish and on a successful
                    // cancel.
                    application.isDownloading = true;
                    // Each callback checks its expected code and forwards it to the handler, which
                    // must not be null; progress passes copyCount and size as arg1 and arg2 with
                    // the file as obj, and success passes count and totalCount.
                    phoneController.copyFiles(MyApplication.wifiDevice.getTfCardName(), copyList, categoryFileMap, availableStr, judgeRepeat, new PhoneCopyResponse() {
                        @Override
                        public void onStart(int code) {
                            if (code == ConstantUtil.MSG_UPLOAD_START) {
                                LogUtil.i(TAG, "开始复制！");
                                handler.obtainMessage(ConstantUtil.MSG_UPLOAD_START).sendToTarget();
                            }
                        }

                        @Override
                        public void onProgress(int code, int copyCount, int size, File file) {
                            if (code == ConstantUtil.MSG_UPLOAD_PROGRESS) {
                                LogUtil.i(TAG, "文件：" + size + "  进度："  + copyCount + " 名称: " + file.toString());

                                handler.obtainMessage(ConstantUtil.MSG_UPLOAD_PROGRESS, copyCount, size, file).sendToTarget();
                            }
                        }

                        @Override
                        public void onSuccess(int code, int count, int totalCount) {
                            if (code == ConstantUtil.MSG_UPLOAD_SUCCESS) {
                                LogUtil.i(TAG, "总共" + totalCount + "个，成功" + count +"个");
                                handler.obtainMessage(ConstantUtil.MSG_UPLOAD_SUCCESS, count, totalCount).sendToTarget();
                            }
                        }

                        @Override
                        public void onFinish(int code) {
                            // The flag is cleared before the code is checked, so any finish code
                            // ends the downloading state, but only MSG_UPLOAD_FINISH is forwarded.
                            application.isDownloading = false;
                            if (code == ConstantUtil.MSG_UPLOAD_FINISH) {
                                application.isDownloading = false;
                                LogUtil.i(TAG, "复制完成！");
                                handler.obtainMessage(ConstantUtil.MSG_UPLOAD_FINISH).sendToTarget();
                            }
                        }

                        @Override
                        public void onError(int code, int count, int totalCount, String message) {
                            if (code == ConstantUtil.MSG_UPLOAD_FAILURE) {
                                LogUtil.i(TAG, "复制到设备失败！");
                                // count serves as an index into copyList to name the failing file,
                                // so it must be below copyList's size; a failure at index 2
                                // reports the third file.
                                handler.obtainMessage(ConstantUtil.MSG_UPLOAD_FAILURE, "复制到设备失败: " + copyList.get(count).getName()).sendToTarget();
                            } else if (code == ConstantUtil.MSG_UPLOAD_FILE_NOTEXIST) {
                                LogUtil.i(TAG, "复制的文件不存在！");
                                handler.obtainMessage(ConstantUtil.MSG_UPLOAD_FILE_NOTEXIST, "复制的文件不存在！").sendToTarget();
                            } else if (code == ConstantUtil.MSG_DEVICE_STORAGE_NOT_ENOUGH) {
                                LogUtil.i(TAG, "设备内存不足！");
                                handler.obtainMessage(ConstantUtil.MSG_DEVICE_STORAGE_NOT_ENOUGH, "设备内存不足！").sendToTarget();
                            } else if (code == ConstantUtil.MSG_UPLOAD_REPEAT) {
                                LogUtil.i(TAG, "设备上存在同名文件" + count + "个！");
                                // For duplicates, count is the number of same-named files on the
                                // device, sent as obj; codes other than these four are dropped.
                                handler.obtainMessage(ConstantUtil.MSG_UPLOAD_REPEAT, count).sendToTarget();
                            }
                        }
                    });
                } else {
                    LogUtil.i(TAG, "暂时还不知道设备可用内存有多大，请先点击设备的获取内存按钮！");
                }
            } else {
                LogUtil.i(TAG, "暂时还不知道设备有哪些文件，请先点击设备的获取各类型文件按钮！");
            }
        } else {
            LogUtil.i(TAG, "暂时还没有要复制的文件，请先点击手机的获取某个类型文件按钮！");
        }

    }

    public void cancelCopyFiles(final Handler handler)
    {
        phoneController.cancelCopyFiles(new PhoneCancelCopyResponse() {
            @Override
            public void onResponse(int code) {
                // Only a successful cancel resets the flag and notifies the handler; any other
                // code leaves isDownloading as it was.
                if (code == ConstantUtil.MSG_UPLOAD_CANCEL_SUCCESS) {
                    application.isDownloading = false;
                    LogUtil.i(TAG, "取消上传成功！");
                    handler.obtainMessage(ConstantUtil.MSG_UPLOAD_CANCEL_SUCCESS,
                            "取消上传成功！").sendToTarget();
                }
            }
        });
    }


    /**
     * 统计文件个数
     * @param context 上下文
     */
    public static void fileCount(Context context)
    {
        // Queries MediaStore for video, image, audio and all files in that order and updates the
        // static counters; a category whose query yields no row keeps its previous value.
        refreshMediaCategory(context, 11);
        refreshMediaCategory(context, 12);
        refreshMediaCategory(context, 13);
        refreshMediaCategory(context, 14);
    }

    /**
     * 获取Category Uri
     */
    private static Uri getContentUriByCategory(int cat)
    {
        // Every category uses the primary external volume; an unknown code falls through to a null
        // Uri.
        String volumeName = "external";
        Uri uri = null;

        switch (cat)
        {
            case 13:
                uri = MediaStore.Audio.Media.getContentUri(volumeName);
                break;
            case 11:
                uri = MediaStore.Video.Media.getContentUri(volumeName);
                break;
            case 12:
                uri = MediaStore.Images.Media.getContentUri(volumeName);
                break;
            case 14:
                // Files covers every row MediaStore indexes on the volume, media included, so
                // documentNum counts more than documents.
                uri = MediaStore.Files.getContentUri(volumeName);
                break;
            default:
        }

        return uri;
    }

    /**
     * 刷新MediaCategory
     * @param context 上下文
     */
    private static boolean refreshMediaCategory(Context context, int type)
    {
        // 文件数量, 文件总大小
        final String[] projection = new String[] {
                "COUNT(*)",
                "SUM(_size)"
        };

        // rd becomes true only when the aggregate row was read and stored.
        boolean rd = false;

        Uri uri = getContentUriByCategory(type);
        // The aggregate projection makes a successful query return one row holding the row count
        // and the byte total.
        Cursor c = context.getContentResolver().query(uri, projection, null, null, null);
        if (c == null)
        {

        }
        else if (c.moveToNext())
        {
            // Both values are read as longs, and setCategoryInfo then narrows the count to int.
            setCategoryInfo(type, c.getLong(0), c.getLong(1));
            c.close();
            rd = true;
        }

        return rd;
    }

    /**
     * 设置Category信息
     */
    private static void setCategoryInfo(int cat, long count, long sum)
    {
        switch (cat)
        {
            case 11:
                // The count is cast to int; codes outside 11 to 14 change nothing.
                videoNum = (int)count;

                break;
            case 12:
                photoNum = (int)count;

                break;
            case 13:
                musicNum = (int)count;

                break;
            case 14:
                documentNum = (int)count;

                break;
            default:
                break;
        }
    }
}
