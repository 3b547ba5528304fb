/*
 * Deletes a list of local files one at a time, reports each failure by its position, then asks
 * ContextUtil.updateGallery to rescan every path before signalling completion.
 */
package com.drarebex.wifispace.model;

import android.content.Context;
import android.util.Log;

import com.drarebex.wifispace.constant.ConstantUtil;
import com.drarebex.wifispace.interfaces.PhoneDeleteResponse;
import com.drarebex.wifispace.util.ContextUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhoneDeleteTask {
    private static List<String> selectedPaths;

    public static void deleteFiles(Context mContext, List<File> DeleteFileList, PhoneDeleteResponse phoneDeleteResponse) {

        // A null or empty list reports MSG_PHONE_DELETE_FILE_NOT_EXIST and returns without calling
        // onFinish.
        if ((DeleteFileList == null) || (DeleteFileList.size() == 0)) {
            phoneDeleteResponse.onError(ConstantUtil.MSG_PHONE_DELETE_FILE_NOT_EXIST, 0, "Delete File Not Exist");
            return;
        }

        selectedPaths = new ArrayList<>();
        int deleteCount = 0;
        for (File file : DeleteFileList) {
            boolean isDeleted = file.delete();
            // A failed delete reports the file's zero-based position but does not stop the loop;
            // its path still goes to updateGallery, and onFinish runs after the loop either way.
            if (!isDeleted) {
                Log.i("PhoneDeleteFailure", "" + deleteCount);
                phoneDeleteResponse.onError(ConstantUtil.MSG_PHONE_DELETE_FAILURE, deleteCount, "Delete File Failure");
            }
            selectedPaths.add(file.getPath());
            ++deleteCount;
        }
        ContextUtil.updateGallery(mContext, selectedPaths);
        phoneDeleteResponse.onFinish(ConstantUtil.MSG_PHONE_DELETE_FINISH);

    }

}
