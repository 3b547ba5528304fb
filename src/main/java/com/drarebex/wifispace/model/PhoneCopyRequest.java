/*
 * Starts copying phone files to the device through one shared PhoneCopyTask and lets the caller
 * cancel it. copyFiles makes a new task current, asks it to create a target directory, and starts
 * the upload from that request's callback. The static phoneCopyTask holds the current copy. A
 * callback compares its own task with it and does nothing once that task has been replaced, or
 * cleared by cancelCopy.
 */
package com.drarebex.wifispace.model;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.drarebex.wifispace.constant.ConstantUtil;
import com.drarebex.wifispace.interfaces.PhoneCancelCopyResponse;
import com.drarebex.wifispace.interfaces.PhoneCopyResponse;
import com.drarebex.wifispace.interfaces.PhoneMakeDirectoryResponse;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 网络请求复制到Phone
 */
public class PhoneCopyRequest {



    /**
     * Shared by every caller. It is null before the first copy and after cancelCopy.
     */
    private static PhoneCopyTask phoneCopyTask=null;



    /**
     * First creates a directory named after the first file under savePath. Uploading starts only
     * on result 259 or error 260, and only while this copy's task is still the current one (not
     * cancelled or replaced); otherwise it ends without a call to phoneCopyResponse.
     */
    public static void copyFiles(final Context mContext, Object uploadTag, RequestQueue requestQueue,
                                 String savePath, final List<File> files, final Map<String, List> categoryFileMap, final String deviceAvailable, final boolean judgeRepeat, final PhoneCopyResponse phoneCopyResponse){
        // The final local lets the callbacks check that they still belong to the latest copy. The
        // previous task is only replaced here, not cancelled.
        final PhoneCopyTask task=phoneCopyTask=new PhoneCopyTask();
        if (files!=null&&files.size()>0){
            String fileName=files.get(0).getName();
            phoneCopyTask.setCopyDirectory(mContext, uploadTag, requestQueue, savePath, fileName, new PhoneMakeDirectoryResponse() {
                @Override
                public void onResponse(int result) {
                    if (result== ConstantUtil.MSG_MAKE_DIR_SUCCESS&&phoneCopyTask==task){
                        task.upLoadFiles(mContext,files,categoryFileMap,deviceAvailable,judgeRepeat,phoneCopyResponse);
                    }
                }

                @Override
                public void onErrorResponse(int erroResult) {
                    if (erroResult== ConstantUtil.MSG_MAKE_DIR_ERR&&phoneCopyTask==task){
                        task.upLoadFiles(mContext,files,categoryFileMap,deviceAvailable,judgeRepeat,phoneCopyResponse);
                    }
                }
            });
        }else {

            // Reported before copyFiles returns, with 0 for both numeric arguments.
            phoneCopyResponse.onError(ConstantUtil.MSG_UPLOAD_FILE_NOTEXIST,0,0,"Upload File Not Exist ");
        }
    }

    public static void cancelCopy(Context mContext,PhoneCancelCopyResponse phoneCancelCopyResponse){
        // Does nothing when no copy is current.
        if (phoneCopyTask!=null){
            phoneCopyTask.cancelCopy(mContext,phoneCancelCopyResponse);
            // Clearing the field also stops a pending directory callback of this task from
            // starting the upload.
            phoneCopyTask=null;
        }
    }

}
