/*
 * Lists the direct children of one phone directory on a background thread and turns each into a
 * PhoneAllFile for display. Folders get the folder icon and an empty size. Files are sorted by
 * name suffix into document, music, video, image or unknown, each with its own icon, and get a
 * readable size and a byte length. Every entry also gets its absolute path and name. The list goes
 * to the callback on the UI thread in onPostExecute; it is empty when the root is null or cannot
 * be listed, and subfolders are not scanned.
 */
package com.drarebex.wifispace.model;

import android.os.AsyncTask;

import com.drarebex.wifispace.R;
import com.drarebex.wifispace.entity.PhoneAllFile;
import com.drarebex.wifispace.interfaces.PhoneAllFileResponse;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 子线程获取手机存储(外部)
 */
public class PhoneAllFileTask extends AsyncTask<File, Void, List<PhoneAllFile>> {
    /************* 全局变量 ***************/
    private PhoneAllFileResponse phoneAllFileResponse;  //手机文件接口
    /***************Constructors**************/
    public PhoneAllFileTask(PhoneAllFileResponse phoneAllFileResponse){
        // May be null, in which case the finished list is dropped.
        this.phoneAllFileResponse=phoneAllFileResponse;
    }

    @Override
    protected List<PhoneAllFile> doInBackground(File... params) {
        List<PhoneAllFile> phoneAllFileList=new ArrayList<>();
        // Only the first File argument is used.
        File rootPath =params[0];
        if (rootPath != null) {
            // listFiles returns null for a non-directory or an unreadable one, which leaves the
            // list empty.
            File[] allFiles = rootPath.listFiles();
            if (allFiles != null) {
                 for (File file:allFiles){
                     PhoneAllFile phoneAllFile=new PhoneAllFile();
                     //目录需要 图片、大小
                     if (file.isDirectory()) {
                         phoneAllFile.setType(PhoneAllFile.FileType.FOLDER);
                         phoneAllFile.setBitMap(R.drawable.folder_iv);
                         phoneAllFile.setSize("");
                     } else if (file.isFile()) {
                        //文档
                        if (file.getName().endsWith(".txt")||file.getName().endsWith(".word")||
                                file.getName().endsWith(".apk")||file.getName().endsWith(".pdf")||
                                file.getName().endsWith(".doc")||file.getName().endsWith(".ppt")||
                                file.getName().endsWith(".xls")||file.getName().endsWith(".pptx")||
                                file.getName().endsWith(".docx")||file.getName().endsWith(".xlsx")){
                            phoneAllFile.setType(PhoneAllFile.FileType.DOC);
                            phoneAllFile.setBitMap(R.drawable.icon_txt);
                        }
                        //音乐
                         else if (file.getName().endsWith(".mp3")||file.getName().endsWith(".aac")||
                                 file.getName().endsWith(".ape")||file.getName().endsWith(".flac")||
                                 file.getName().endsWith(".m4a")||file.getName().endsWith(".wav")||
                                 file.getName().endsWith(".amr")){
                             phoneAllFile.setType(PhoneAllFile.FileType.MUSIC);
                             phoneAllFile.setBitMap(R.drawable.ic_music);
                         }
                         //视频
                         else if (file.getName().endsWith(".mp4")||file.getName().endsWith(".3gp")||
                                file.getName().endsWith(".avi")||file.getName().endsWith(".mpg")||
                                file.getName().endsWith(".m4v")||file.getName().endsWith(".ts")||
                                file.getName().endsWith(".flv")||file.getName().endsWith(".mkv")||
                                file.getName().endsWith(".mov")||file.getName().endsWith(".wmv")||
                                file.getName().endsWith(".rmvb")||file.getName().endsWith(".mpg")||
                                file.getName().endsWith(".MOV")){
                             phoneAllFile.setType(PhoneAllFile.FileType.VIDEO);
                             phoneAllFile.setBitMap(R.drawable.ic_mp4);
                         }
                         //图片
                         else if (file.getName().endsWith(".jpg") || file.getName().endsWith(".png")||
                                 file.getName().endsWith(".jpeg") || file.getName().endsWith(".gif") ||
                                 file.getName().endsWith(".JPG") || file.getName().endsWith(".PNG")) {
                             phoneAllFile.setType(PhoneAllFile.FileType.IMAGE);
                             phoneAllFile.setBitMap(R.drawable.default_pic);
                         }
                         else {
                             phoneAllFile.setType(PhoneAllFile.FileType.UNKNOWN);
                             phoneAllFile.setBitMap(R.drawable.ic_wj_qb);
                         }
                         // The readable text is for display, and the raw byte count is kept
                         // alongside it.
                         phoneAllFile.setSize(formatFileSize(file.length()));
                         phoneAllFile.setLength(file.length());
                     }
                     //公共
                     phoneAllFile.setPath(file.getAbsoluteFile());
                     phoneAllFile.setFileName(file.getName());
                     phoneAllFileList.add(phoneAllFile);
                 }
            } else if (rootPath.isFile()) {
                //不考虑
            }
        }
        // Entries follow listFiles order, which java.io.File does not promise to be sorted.
        return phoneAllFileList;
    }

    @Override
    protected void onPostExecute(List<PhoneAllFile> phoneAllFileList) {
        super.onPostExecute(phoneAllFileList);
        if (phoneAllFileResponse!=null){
            phoneAllFileResponse.onResponse(phoneAllFileList);
        }
    }

    /**
     * 格式化文件大小
     * @param fileSize
     * @return
     */
    private String formatFileSize(long fileSize){
        // Uses powers of 1024 with one decimal place and no leading zero. 500 gives "500.0B", 1536
        // gives "1.5KB", 3221225472 gives "3.0GB", and 0 gives ".0B".
        DecimalFormat df = new DecimalFormat("#.0");
        String fileSizeString;
        if (fileSize < 1024) {
            fileSizeString = df.format((double) fileSize) + "B";
        } else if (fileSize < 1048576) {
            fileSizeString = df.format((double) fileSize / 1024) + "KB";
        } else if (fileSize < 1073741824) {
            fileSizeString = df.format((double) fileSize / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileSize / 1073741824) + "GB";
        }
        return fileSizeString;
    }

}
