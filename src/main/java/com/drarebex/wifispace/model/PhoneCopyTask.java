/*
 * Copies phone files to the device over HTTP in two phases. setCopyDirectory picks a category
 * folder from a file name's extension, and makeDirectory chains two POSTs (create the folder, then
 * register it as the upload target) before it reports success. upLoadFiles can reject names
 * already on the device, checks the total size plus a 10 MiB margin against the device's free
 * space, and then hands the list to uploadSingleTask. uploadSingleTask uploads one file at a time
 * and starts the next one from the previous file's onFinished callback. The isCopying flag and the
 * list of cancelable handles are shared with cancelCopy, which stops the chain and aborts the
 * request in flight; the counters are reset by each upLoadFiles call and read by its callbacks.
 */
package com.drarebex.wifispace.model;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.drarebex.wifispace.R;
import com.drarebex.wifispace.constant.ConstantUtil;
import com.drarebex.wifispace.entity.DeviceDocument;
import com.drarebex.wifispace.entity.DeviceImage;
import com.drarebex.wifispace.entity.DeviceMusic;
import com.drarebex.wifispace.entity.DeviceVideo;
import com.drarebex.wifispace.interfaces.PhoneCancelCopyResponse;
import com.drarebex.wifispace.interfaces.PhoneCopyResponse;
import com.drarebex.wifispace.interfaces.PhoneMakeDirectoryResponse;
import com.drarebex.wifispace.path.Api;
import com.drarebex.wifispace.util.FileTypeUtil;
import com.drarebex.wifispace.util.LogUtil;
import com.drarebex.wifispace.volley.MyStringRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PhoneCopyTask {
    private static final String TAG = PhoneCopyTask.class.getSimpleName();
    /**
     * Set by setCopyDirectory and upLoadFiles and cleared only by cancelCopy, so a cancel while the
     * folder is made also reports 4251. uploadSingleTask checks it before each file, so clearing it
     * stops the chain after the current file.
     */
    private boolean isCopying = false;
    /**
     * Holds the xUtils handle of every upload started by uploadSingleTask so that cancelCopy can
     * abort a request that is still in flight.
     */
    private List<Callback.Cancelable> cancelableList = new ArrayList<>();
    /**
     * copyTotalCount is the size of the list passed to upLoadFiles, and copySuccessCount grows by
     * one in each upload's onSuccess; both are reported together after the last file.
     */
    private int copyTotalCount, copySuccessCount, toCopyCount;
    private static PhoneCopyTask phoneCopyTask;

    /**
     * 上传前新建子文件夹
     *
     * @param mContext
     * @param uploadTag
     * @param requestQueue
     * @param tfCardName
     * @param fileName
     * @param phoneMakeDirectoryResponse
     */
    public void setCopyDirectory(Context mContext, final Object uploadTag, final RequestQueue requestQueue, final String tfCardName, String fileName, final PhoneMakeDirectoryResponse phoneMakeDirectoryResponse) {
        LogUtil.i(TAG, "setUploadFolderByFileType");
        isCopying = true;
        try {
            // Takes the extension with its dot and lower-cases it, e.g. "Song.MP3" gives ".mp3"; a
            // name without a dot makes substring(-1) throw, which the catch below reports as
            // MSG_MAKE_DIR_ERR.
            String fileType = fileName.substring(fileName.lastIndexOf("."), fileName.length()).toLowerCase();
            int fileCategory = FileTypeUtil.judgeFileCategory(fileType);
            // Each category maps to a localized folder name under tfCardName, e.g. an image goes
            // to tfCardName + "/" + the photo string; a category outside these five sends no
            // request, so the caller gets no callback at all.
            switch (fileCategory) {
                case ConstantUtil.IMAGE_TYPE:
                    makeDirectory(uploadTag, requestQueue, tfCardName + "/" + mContext.getString(R.string.photo), Api.Get_Mk_Dir, ConstantUtil.IMAGE_TYPE, phoneMakeDirectoryResponse);
                    break;
                case ConstantUtil.VIDEO_TYPE:
                    makeDirectory(uploadTag, requestQueue, tfCardName + "/" + mContext.getString(R.string.video), Api.Get_Mk_Dir, ConstantUtil.VIDEO_TYPE, phoneMakeDirectoryResponse);
                    break;
                case ConstantUtil.MUSIC_TYPE:
                    makeDirectory(uploadTag, requestQueue, tfCardName + "/" + mContext.getString(R.string.music), Api.Get_Mk_Dir, ConstantUtil.MUSIC_TYPE, phoneMakeDirectoryResponse);
                    break;
                case ConstantUtil.DOCUMENT_TYPE:
                    makeDirectory(uploadTag, requestQueue, tfCardName + "/" + mContext.getString(R.string.file), Api.Get_Mk_Dir, ConstantUtil.DOCUMENT_TYPE, phoneMakeDirectoryResponse);
                    break;
                case ConstantUtil.OTHER_TYPE:
                    makeDirectory(uploadTag, requestQueue, tfCardName + "/" + mContext.getString(R.string.other_file), Api.Get_Mk_Dir, ConstantUtil.OTHER_TYPE, phoneMakeDirectoryResponse);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any exception while choosing the folder, including a null fileName or a missing
            // string resource, ends up here as one make-directory error.
            phoneMakeDirectoryResponse.onErrorResponse(ConstantUtil.MSG_MAKE_DIR_ERR);
        }
    }

    /**
     * 上传前新建子文件夹
     *
     * @param uploadTag
     * @param requestQueue
     * @param pathOnDevice
     * @param fileType
     * @param phoneMakeDirectoryResponse
     */
    public void makeDirectory(final Object uploadTag, final RequestQueue requestQueue, final String pathOnDevice, String makeDirUrl, final int fileType, final PhoneMakeDirectoryResponse phoneMakeDirectoryResponse) {
        // Runs in two stages on the same path: the first POST goes to the given URL with a
        // category type, and its response triggers a second POST to Api.Post_upload_dir with type
        // 5, whose response reports MSG_MAKE_DIR_SUCCESS.
        StringRequest stringRequest = new MyStringRequest(Request.Method.POST, makeDirUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String s) {
                // The body is only logged; any successful HTTP response moves on to the next
                // stage, whatever the server wrote.
                Log.i(TAG, "makeDirectory onResponse:" + s);
                // fileType works as a stage marker: the five category constants mean the first
                // request has finished, and 5 means the second has.
                switch (fileType) {
                    case ConstantUtil.IMAGE_TYPE:
                    case ConstantUtil.VIDEO_TYPE:
                    case ConstantUtil.MUSIC_TYPE:
                    case ConstantUtil.DOCUMENT_TYPE:
                    case ConstantUtil.OTHER_TYPE:
                        // category folder created, now register the target directory for upload
                        makeDirectory(uploadTag, requestQueue, pathOnDevice, Api.Post_upload_dir, 5, phoneMakeDirectoryResponse);
                        break;
                    case 5:
                        phoneMakeDirectoryResponse.onResponse(ConstantUtil.MSG_MAKE_DIR_SUCCESS);
                        break;
                    default:
                        break;
                }
            }


        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogUtil.i(TAG, "makeDirectory err:" + volleyError.toString());
                // A failure at either stage gives the same MSG_MAKE_DIR_ERR with no retry, so the
                // caller cannot tell which request failed.
                phoneMakeDirectoryResponse.onErrorResponse(ConstantUtil.MSG_MAKE_DIR_ERR);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // Both stages send the directory as the single form field "dir".
                map.put("dir", pathOnDevice);
                return map;
            }
        };
        // Tagging lets the caller drop both stages as a group through Volley's
        // requestQueue.cancelAll(uploadTag).
        stringRequest.setTag(uploadTag);
        requestQueue.add(stringRequest);
    }

    /**
     * 手机上传文件
     *
     * @param copyFileList
     * @param deviceAvailable
     * @param judgeRepeat
     * @param phoneCopyResponse
     */
    public void upLoadFiles(Context mContext, List<File> copyFileList, Map<String, List> deviceMap, String deviceAvailable, boolean judgeRepeat, PhoneCopyResponse phoneCopyResponse) {
        // Sets the flag before any check, so a cancel that comes in during the repeat or storage
        // check still reports success.
        isCopying = true;
        long sumSize = 0;
        List<File> toCopyFileList = new ArrayList<>();
        List<Long> percentList = new ArrayList<>();
        copyTotalCount = copyFileList.size();
        copySuccessCount = 0;
        // With judgeRepeat set, the first name already on the device aborts the whole batch before
        // any upload, and only MSG_UPLOAD_REPEAT is reported.
        if (judgeRepeat) {
            for (File file : copyFileList) {
                String copyFileName = file.getName();
                if (isRepeatInDevice(copyFileName, deviceMap)) {
                    phoneCopyResponse.onError(ConstantUtil.MSG_UPLOAD_REPEAT, copyTotalCount - toCopyCount, copyTotalCount, "Upload Repeat");
                    return;
                }
                toCopyFileList.add(file);
                sumSize += file.length();
                // percentList keeps running totals of the sizes, e.g. files of 100 and 250 bytes
                // give [100, 350].
                percentList.add(sumSize);
            }
        } else {
            for (File file : copyFileList) {
                file.getName();
                toCopyFileList.add(file);
                sumSize += file.length();
                percentList.add(sumSize);
            }
        }
        // Keeps a 10 MiB margin: for 8 MiB of files the device must report at least 18 MiB free,
        // or the batch is refused.
        long lessSize = 10 * 1024 * 1024;
        if (getDeviceAvailable(deviceAvailable) < lessSize + sumSize) {
            // -1 in the index slot means no file has been tried yet.
            phoneCopyResponse.onError(ConstantUtil.MSG_DEVICE_STORAGE_NOT_ENOUGH, -1, copyTotalCount, "Upload Memory");
        } else {
            uploadSingleTask(phoneCopyResponse, percentList, toCopyFileList, 0);
        }
    }

    /**
     * 该文件在设备是否重复，是否排除大小为0的文件
     *
     * @param copyFileName
     * @return
     */
    private boolean isRepeatInDevice(String copyFileName, Map<String, List> deviceMap) {
        // Takes the extension without its dot, lower-cased; a name with no dot gives lastIndexOf
        // -1 + 1 = 0, so the whole name is used as the extension.
        String extName = copyFileName.substring(copyFileName.lastIndexOf(".") + 1).toLowerCase();
        int type = DeviceFileClassify.isFileType(extName);
        boolean isRepeat = false;
        switch (type) {
            case DeviceFileClassify.TYPE_DOCUMENT:
                // The map must hold a list under "document", "image", "music" and "video", because
                // a missing key returns null and size() then throws.
                List<DeviceDocument> deviceDocumentList = deviceMap.get("document");
                if (deviceDocumentList.size() != 0) {
                    for (int i = 0; i < deviceDocumentList.size(); i++) {
                        // A match needs the exact, case-sensitive name and a size above zero, so a
                        // zero-byte file on the device with the same name does not block the copy.
                        if (deviceDocumentList.get(i).getName().equals(copyFileName) && deviceDocumentList.get(i).getSize() > 0) {
                            isRepeat = true;
                            break;
                        }
                    }
                }
                break;
            case DeviceFileClassify.TYPE_PHOTO:
                List<DeviceImage> devicePhotoList = deviceMap.get("image");
                if (devicePhotoList.size() != 0) {
                    for (int i = 0; i < devicePhotoList.size(); i++) {
                        if (devicePhotoList.get(i).getName().equals(copyFileName) && devicePhotoList.get(i).getSize() > 0) {
                            isRepeat = true;
                            break;
                        }
                    }
                }
                break;
            case DeviceFileClassify.TYPE_MUSIC:
                List<DeviceMusic> deviceMusicList = deviceMap.get("music");
                if (deviceMusicList.size() != 0) {
                    for (int i = 0; i < deviceMusicList.size(); i++) {
                        if (deviceMusicList.get(i).getName().equals(copyFileName) && deviceMusicList.get(i).getSize() > 0) {
                            isRepeat = true;
                            break;
                        }
                    }
                }
                break;
            case DeviceFileClassify.TYPE_VIDEO:
                List<DeviceVideo> videoSbList = deviceMap.get("video");
                if (videoSbList.size() != 0) {
                    for (int i = 0; i < videoSbList.size(); i++) {
                        if (videoSbList.get(i).getName().equals(copyFileName) && videoSbList.get(i).getSize() > 0) {
                            isRepeat = true;
                            break;
                        }
                    }
                }
                break;
            case DeviceFileClassify.TYPE_OTHER:
                //其他文件类型能否重复
                isRepeat = true;
                break;
            default:
                break;
        }
        return isRepeat;
    }

    /**
     * 当前设备剩余容量
     */
    private long getDeviceAvailable(String deviceAvailable) {
        // Parses the number before the unit and scales it by powers of 1024, e.g. "1.5G" gives 1.5
        // * 1024^3 = 1610612736; a unit other than an upper-case G, M or K leaves the result at 0,
        // so the storage check in upLoadFiles then fails.
        float size = stringToFloat(deviceAvailable);
        long sizeLong = 0;
        if (deviceAvailable.endsWith("G")) {
            sizeLong = (long) (size * 1024 * 1024 * 1024);
        } else if (deviceAvailable.endsWith("M")) {
            sizeLong = (long) (size * 1024 * 1024);
        } else if (deviceAvailable.endsWith("K")) {
            sizeLong = (long) (size * 1024);
        }
        return sizeLong;
    }

    /**
     * 截去剩余容量的单位，方便字符串转float
     *
     * @param s
     * @return
     */
    private float stringToFloat(String s) {
        // Drops the last character, which is taken to be the unit; an empty string makes
        // substring(0, -1) throw, and text that is not a number makes parseFloat throw.
        String ss = s.substring(0, s.length() - 1);

        return Float.parseFloat(ss);
    }

    private int getIndex(List<Integer> percentList, int size) {
        int copyIndex = 0;
        for (Integer itm : percentList) {
            if (size <= itm) {
                copyIndex++;
            }
        }
        return percentList.size() - copyIndex;
    }

    private int getUploadPercent(List<Integer> percentList, int size) {
        int lastSize = 0;
        int percent = 0;
        for (Integer itm : percentList) {
            if (size < itm && size > lastSize) {
                int cnt = itm - lastSize;
                int offset = size - lastSize;
                double divide = offset * 1.0 / cnt * 100;
                percent = (int) divide;
                break;
            }
            lastSize = itm;
        }
        return percent;
    }

    /**
     * 取消复制
     */
    public void cancelCopy(Context mContext, PhoneCancelCopyResponse phoneCancelCopyResponse) {
        // Cancel success is reported only while a copy is marked as running, so a second call
        // reports nothing.
        if (isCopying) {
            isCopying = false;
            phoneCancelCopyResponse.onResponse(ConstantUtil.MSG_UPLOAD_CANCEL_SUCCESS);
        }
        // Every stored handle is cancelled; with setCancelFast(true) xUtils aborts the running
        // request at once instead of letting it finish.
        if (cancelableList.size() > 0) {
            for (Callback.Cancelable itm : cancelableList) {
                if (itm != null) {
                    itm.cancel();
                }
            }
        }
    }

    public void uploadSingleTask(final PhoneCopyResponse phoneCopyResponse, final List<Long> percentList, final List<File> copyFileList, final int index) {
        // Ends the chain after the last index or once cancelCopy has cleared the flag, so a cancel
        // takes effect before the next file starts.
        if (index >= copyFileList.size() || !isCopying) {
            return;
        }


        File file = copyFileList.get(index);
        String copyFileName = file.getName();

        RequestParams requestParams = new RequestParams(Api.Post_UpLoad);
        // Sends the file as a multipart part whose field name is the file's own name.
        requestParams.addBodyParameter(copyFileName, file);
        requestParams.setMultipart(true);
        requestParams.setCancelFast(true);
        requestParams.setConnectTimeout(30 * 1000);
        // finalIndex is the index of the next file, so finalIndex - 1 is the file handled by this
        // callback.
        final int finalIndex = index + 1;
        Callback.Cancelable cancelable = x.http().post(requestParams, new Callback.ProgressCallback<String>() {

            @Override
            public void onWaiting() {


            }

            @Override
            public void onStarted() {
                Log.i(TAG, "onStart : ");
                // onStart is reported only for the first file of the batch, not once per file.
                if ((finalIndex - 1) == 0) {
                    phoneCopyResponse.onStart(ConstantUtil.MSG_UPLOAD_START);
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                Log.i(TAG, "onProgress : current: " + current + " ,total: " + total);
                // Percent of the current file only, rounded, e.g. 512 of 2048 bytes gives 25.
                double temp = (current * 1.0) / total * 100;
                int progress = (int) Math.rint(temp);

                phoneCopyResponse.onProgress(ConstantUtil.MSG_UPLOAD_PROGRESS, progress, finalIndex - 1, copyFileList.get(finalIndex - 1));
            }

            @Override
            public void onSuccess(String s) {
                ++copySuccessCount;
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.i(TAG, "onFailure : " + throwable.toString());
                // The error is reported, but xUtils still calls onFinished afterwards, so the
                // chain goes on with the next file.
                phoneCopyResponse.onError(ConstantUtil.MSG_UPLOAD_FAILURE, finalIndex - 1, copyTotalCount, "Upload Failure" + throwable.toString());

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                Log.i(TAG, "onFinished");
                // After the last file, reports finish and then the success count against the
                // total, e.g. 2 of 3 when one upload failed; the recursive call below then returns
                // at once because the index equals the list size.
                if (finalIndex == copyFileList.size()) {
                    phoneCopyResponse.onFinish(ConstantUtil.MSG_UPLOAD_FINISH);
                    phoneCopyResponse.onSuccess(ConstantUtil.MSG_UPLOAD_SUCCESS, copySuccessCount, copyTotalCount);
                }
                // continue with the next file in the list
                uploadSingleTask(phoneCopyResponse, percentList, copyFileList, finalIndex);
            }



        });
        cancelableList.add(cancelable);

    }


}
