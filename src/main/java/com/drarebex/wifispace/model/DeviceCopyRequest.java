/*
 * Downloads one or more files from the device into local folders chosen by file kind, after
 * checking the request as a whole. copyFiles runs its checks in order: empty list,
 * already-downloaded names when asked, free storage, then matching list sizes. It stops at the
 * first check that fails, with a single onError carrying index -1, and otherwise starts one
 * DeviceCopyTask per file. Each task runs asynchronously and reports progress, finish and errors
 * back through the caller's DeviceCopyRequestResponse, tagged with its index and the total.
 * Started tasks are kept in a shared static list so cancelCopy can stop them all.
 */
package com.drarebex.wifispace.model;

import android.annotation.SuppressLint;
import android.content.Context;

import com.drarebex.wifispace.constant.ConstantUtil;
import com.drarebex.wifispace.entity.DeviceAllFile;
import com.drarebex.wifispace.entity.DeviceDocument;
import com.drarebex.wifispace.entity.DeviceImage;
import com.drarebex.wifispace.entity.DeviceMusic;
import com.drarebex.wifispace.entity.DeviceVideo;
import com.drarebex.wifispace.interfaces.DeviceCancelCopyRequest;
import com.drarebex.wifispace.interfaces.DeviceCopyRequestResponse;
import com.drarebex.wifispace.interfaces.DeviceCopyTaskResponse;
import com.drarebex.wifispace.util.ContextUtil;
import com.drarebex.wifispace.util.FileTypeUtil;
import com.drarebex.wifispace.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Desc: 设备文件列表复制到本地（一个或者多个文件）
 */

public class DeviceCopyRequest {

    /**
     * 日志打印
     */
    private final static String TAG = DeviceCopyRequest.class.getSimpleName();

    /**
     * 文件下载到本地task
     */
    private static DeviceCopyTask deviceCopyTask;

    /**
     * 异步下载文件task队列
     */
    private static CopyOnWriteArrayList<DeviceCopyTask> deviceCopyTasks = new CopyOnWriteArrayList<>();

    /**
     * 文件Copy到本地（支持多文件）
     * @param mContext
     * @param copyFilePaths
     * @param copyFileNames
     * @param copyFiles
     * @param isAllFile
     * @param judgeRepeat
     * @param deviceCopyRequestResponse
     */
    public static List<String> copyFiles(Context mContext, List<String> copyFilePaths, List<String> copyFileNames,
                                         List<Object> copyFiles, boolean isAllFile, boolean judgeRepeat,
                                         DeviceCopyRequestResponse deviceCopyRequestResponse){
        // Stays null on every early return, so a rejected request (null) can be told apart from
        // one whose files were started (a list, possibly shorter than the input).
        List<String> localPathList = null;
        if(copyFilePaths == null || copyFilePaths.size() == 0){
            deviceCopyRequestResponse.onError(ConstantUtil.MSG_DOWNLOAD_FILE_NOTEXIST, -1, -1, "Download File Not Exist");
            return localPathList;
        }else if(judgeRepeat && isRepeat(copyFileNames)){
            deviceCopyRequestResponse.onError(ConstantUtil.MSG_DOWNLOAD_REPEAT, -1, -1, "Download File Repeat");
            return localPathList;
        }else if(!checkMemory(copyFileNames, copyFiles, isAllFile)){
            deviceCopyRequestResponse.onError(ConstantUtil.MSG_PHONE_STORAGE_NOT_ENOUGH, -1, -1,  "Download Memory");
            return localPathList;
        }else if(copyFilePaths.size() != copyFileNames.size()){
            deviceCopyRequestResponse.onError(ConstantUtil.MSG_DOWNLOAD_PARAMS_ERROR, -1, -1, "Download Params Error");
            return localPathList;
        }

        int total = copyFilePaths.size();
        int fileIndex = 0;
        localPathList = new ArrayList<>();

        /**
         * 循环下载文件，并生成本地保存路径
         */
        for (String downloadPath : copyFilePaths) {
            // Names are read by position, so copyFilePaths and copyFileNames must line up entry
            // for entry.
            String fileName = copyFileNames.get(fileIndex);

            String localPath = copyFile(mContext, fileIndex, total, downloadPath, fileName, isAllFile, deviceCopyRequestResponse);

            // A null path means that file failed the folder check and its error was already
            // reported; the loop goes on with the next file.
            if(localPath != null){
                localPathList.add(localPath);
            }
            fileIndex++;
        }

        // These are the paths files will be written to; their tasks may still be running, so a
        // file may be incomplete or absent when this returns.
        return localPathList;
    }

    /**
     * 单文件下载
     * @param mContext
     * @param fileIndex
     * @param total
     * @param downloadPath
     * @param fileName
     * @param isAllFile
     * @param deviceCopyRequestResponse
     * @return
     */
    private static String copyFile(final Context mContext, final int fileIndex, final int total, String downloadPath, String fileName, boolean isAllFile, final DeviceCopyRequestResponse deviceCopyRequestResponse){

        int fileCategory = getFileType(fileName);

        String downloadDir = getDownloadPathByType(fileCategory);
        final String localPath = downloadDir + File.separator + fileName;

        // Rejects names that resolve outside the kind's folder, such as "../x.jpg", whose
        // canonical path no longer starts with the folder prefix; the error carries this file's
        // index and the total.
        if(!isInsideFolder(downloadDir + File.separator, localPath)){
            deviceCopyRequestResponse.onError(ConstantUtil.MSG_DOWNLOAD_FAILURE, fileIndex, total, "Download Failure");
            return null;
        }

        LogUtil.e(TAG, "downloadPath: " + downloadPath);
        // The static deviceCopyTask only holds the latest task, while the shared list keeps every
        // one for cancelCopy.
        deviceCopyTask = new DeviceCopyTask(fileIndex, localPath, new DeviceCopyTaskResponse() {
            @Override
            public void onProgress(int state, int fileindex, int progress) {
                if(state == ConstantUtil.MSG_DOWNLOAD_PROGRESS){
                    deviceCopyRequestResponse.onProgress(state, fileindex, total, progress);
                }
            }

            @Override
            public void onFinish(int state, int fileIndex, final Boolean result) {
                // The task sends onFinish for every completed run, with result false on failure
                // too, so the gallery is told about localPath either way before the caller hears
                // of it.
                if(state == ConstantUtil.MSG_DOWNLOAD_FINISH){
                    ContextUtil.updateGallery(mContext, localPath);
                    deviceCopyRequestResponse.onFinish(state, fileIndex, total, result, localPath);
                }
            }

            @Override
            public void onError(int state, int fileIndex, String err) {
                if(state == ConstantUtil.MSG_DOWNLOAD_FAILURE){
                    deviceCopyRequestResponse.onError(state, fileIndex, total, err);
                }
            }
        });
        deviceCopyTasks.add(deviceCopyTask);
        deviceCopyTask.execute(downloadPath);

        return localPath;
    }

    /**
     * 判断文件路径是否位于指定目录之内
     * @param folder 目录
     * @param path 文件路径
     * @return 是否位于目录内
     */
    private static boolean isInsideFolder(String folder, String path){
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            // The separator is appended so a sibling such as "/data/Pics2/a" does not match base
            // "/data/Pics", and the length check rejects a path equal to the folder itself.
            return target.startsWith(prefix) && target.length() > prefix.length();
        } catch (IOException e) {
            // A path that cannot be made canonical counts as outside the folder.
            return false;
        }
    }

    /**
     * 根据文件类型，确定下载路径
     * @param fileCategory
     * @return
     */
    private static String getDownloadPathByType(int fileCategory){

        String path = "";
        switch (fileCategory){
            case ConstantUtil.IMAGE_TYPE:
                path = ConstantUtil.PATH_IMAGE;
                break;
            case ConstantUtil.VIDEO_TYPE:
                path = ConstantUtil.PATH_VIDEO;
                break;
            case ConstantUtil.MUSIC_TYPE:
                path = ConstantUtil.PATH_MUSIC;
                break;
            case ConstantUtil.DOCUMENT_TYPE:
            case ConstantUtil.OTHER_TYPE:
                path = ConstantUtil.PATH_DOCUMENT;
                break;
        }

        File f = new File(path);
        // Creates the folder on first use so the later FileOutputStream has a parent to write
        // into.
        if(!f.exists()){
            f.mkdirs();
        }

        return path;
    }

    /**
     * 判断下载重复
     * @param copyFileNames 下载文件列表
     * @return 重复结果
     */
    private static boolean isRepeat(List<String> copyFileNames){
        boolean isRepeat = false;

        // Looks only at the target path, so any existing non-empty file with the same name in the
        // kind's folder counts as already downloaded, and one such file flags the whole batch.
        for(String fileName : copyFileNames){

            String localPath = getLocalPath(fileName);

            File file = new File(localPath);
            if(!file.exists()) continue; //文件不存在，未下载过

            try {
                FileInputStream fis = new FileInputStream(file);
                long size = fis.available();
                fis.close();

                LogUtil.e(TAG, "localPath: " + localPath + "  ,size: " + size);
                if(size > 0){ //只要有1个文件重复，就提示全部重复
                    isRepeat = true;
                    break;
                }
            } catch (IOException e) {
                // A file that exists but cannot be opened is skipped rather than treated as a
                // repeat.
                e.printStackTrace();
            }
        }

        return isRepeat;
    }

    /**
     * 判断内存是否满足传输
     * @param copyFileNames 复制文件名列表
     * @param copyFiles
     * @param isAllFile
     */
    @SuppressLint("StaticFieldLeak")
    private static boolean checkMemory(List<String> copyFileNames, List<Object> copyFiles, boolean isAllFile){

        List<Long> fileLengthesList = new ArrayList<>();
        long copyFilesLength = 0L;
        boolean checkMemory = true;

        //迭代获取要传输的文件的字节数，判断字节数总和相比NativeMemory
        for (int i=0; i< copyFileNames.size(); i++){ //根据文件名后缀编译类型，遍历文件列表

            long fileLength = 0;

            // With isAllFile each entry is a DeviceAllFile whose size is text converted by
            // tranFileSize; otherwise the entry's class is chosen from the file name's kind and
            // its numeric size is used as is.
            if(isAllFile){ //所有文件列表入口
                DeviceAllFile deviceAllFile = (DeviceAllFile) copyFiles.get(i);
                fileLength = tranFileSize(deviceAllFile.getSize());
            }else{ //各个子模块入口
                // Kinds without a case here, such as OTHER_TYPE, add 0 bytes to the total.
                switch (getFileType(copyFileNames.get(i))){ //根据文件类型获取文件字节数
                    case ConstantUtil.IMAGE_TYPE: //图片
                        DeviceImage deviceImage = (DeviceImage) copyFiles.get(i);
                        fileLength = deviceImage.getSize();
                        break;

                    case ConstantUtil.VIDEO_TYPE: //视频
                        DeviceVideo deviceVideo = (DeviceVideo) copyFiles.get(i);
                        fileLength = deviceVideo.getSize();
                        break;

                    case ConstantUtil.MUSIC_TYPE: //音乐
                        DeviceMusic deviceMusic = (DeviceMusic) copyFiles.get(i);
                        fileLength = deviceMusic.getSize();
                        break;

                    case ConstantUtil.DOCUMENT_TYPE: //文档
                        DeviceDocument deviceDocument = (DeviceDocument) copyFiles.get(i);
                        fileLength = deviceDocument.getSize();
                        break;
                }
            }

            LogUtil.i(TAG, "downloadFileName: " + copyFileNames.get(i) + ", fileLength:" + fileLength);

            fileLengthesList.add(fileLength);
        }

        if(fileLengthesList.size() > 0){
            for(long fileLength : fileLengthesList){
                copyFilesLength += fileLength;
            }
        }

        // Requires a reserve of 104857600 bytes (100 × 1024 × 1024) on top of the batch, so files
        // totalling 20 MiB need at least 120 MiB free.
        if(PhoneMemoryTask.getAvailableInternalMemoryBytes() < 104857600L + copyFilesLength){ //内存不足
            checkMemory = false;
        }

        return checkMemory;
    }

    /**
     * 获取文件本地存储全路径
     * @param fileName 文件名字
     * @return
     */
    private static String getLocalPath(String fileName){
        int fileCategory = getFileType(fileName);

        // Uses the same folder rule as copyFile, so isRepeat looks where a download would land; it
        // also creates that folder if it is missing.
        return getDownloadPathByType(fileCategory) + File.separator + fileName;
    }

    /**
     * 获取文件类型
     * @param fileName 文件名字
     * @return 文件类型code
     */
    private static int getFileType(String fileName){
        // The suffix keeps the dot and is lowercased, e.g. "a.JPG" gives ".jpg". A name without a
        // dot has no suffix and goes with other files.
        String suffixStr = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf("."),fileName.length()).toLowerCase() : "";

        return FileTypeUtil.judgeFileCategory(suffixStr);
    }

    /**
     * TF卡返回的文件字节数，转换成字节数
     * @param fileName
     * @return
     */
    private static Long tranFileSize(String fileName){
        long n = 0L, size=0L;

        // Strips every non-digit and parses the rest, so "12M" gives 12; a text of digits only
        // never enters the loop and n stays 0.
        Pattern p = Pattern.compile("[^0-9]");
        Matcher m = p.matcher(fileName);
        while(m.find()){
            n =Long.parseLong(m.replaceAll("").trim());
        }

        // Keeps only letters, so "12M" gives "M" and 12 × 1048576 = 12582912 bytes; a unit other
        // than exactly K, M or G leaves the size at 0.
        String unit = fileName.replaceAll("[^a-z^A-Z]", "");

        switch (unit){
            case "K":
                size = n * 1024L;
                break;
            case "M":
                size = n * 1048576L;
                break;
            case "G":
                size = n * 1073741824L;
                break;
        }

        return size;
    }

    /**
     * 取消下载task
     */
    public static void cancelCopy(DeviceCancelCopyRequest deviceCancelCopyRequest){
        if(deviceCopyTasks != null && deviceCopyTasks.size() > 0){
            for (DeviceCopyTask task : deviceCopyTasks){
                // cancel(true) lets AsyncTask interrupt a running download; the list is then
                // emptied, so later tasks form a new set.
                task.cancel(true);
            }
            deviceCopyTasks.clear();
        }

        // Success is reported whether or not any task was running.
        deviceCancelCopyRequest.onResponse(ConstantUtil.MSG_DOWNLOAD_CANCEL_SUCCESS);
    }
}
