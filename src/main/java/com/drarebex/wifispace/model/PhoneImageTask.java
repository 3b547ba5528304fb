/*
 * Scans the device's external image media store on a background thread and groups every image row
 * by its parent directory, producing one ImageInfo per folder that holds its PhoneImage entries.
 * doInBackground fills the instance fields result and imageDirsMap together: the map finds an
 * existing folder entry by path, and the list keeps folders in the order they are first met.
 * onPostExecute then hands the finished list to the PhoneImageResponse callback on the main
 * thread.
 */
package com.drarebex.wifispace.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.drarebex.wifispace.entity.ImageInfo;
import com.drarebex.wifispace.entity.PhoneImage;
import com.drarebex.wifispace.interfaces.PhoneImageResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// This task asynchronously obtains the image information of the phone without blocking the main thread
public class PhoneImageTask extends AsyncTask<String, Void, List<ImageInfo>> {
    /**
     * Folder list returned to the caller; because rows arrive newest first, folders are ordered by
     * their most recently modified image.
     */
    private List<ImageInfo> result;	// 电子产品里面的图片文件夹
    /**
     * Maps a parent directory path to the same ImageInfo object stored in result, so later images
     * of that folder are appended to it.
     */
    private HashMap<String, ImageInfo> imageDirsMap;	// 扫描图片的Map,key = {dir path}
    private PhoneImageResponse phoneImageResponse;
    private Context context;

    public PhoneImageTask(Context context, PhoneImageResponse phoneImageResponse) {
        result = new ArrayList<>();
        imageDirsMap = new HashMap<>();
        this.phoneImageResponse = phoneImageResponse;
        this.context = context;
    }

    @Override
    protected List<ImageInfo> doInBackground(String... params) {
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            // A null projection returns all columns; the DESC ordering on DATE_MODIFIED is what
            // makes the first image met in each folder its newest one.
            cursor = contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null,
                    null,
                    null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            while (cursor.moveToNext()) {
                String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)); //获取图片的路径
                int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                // Builds a content URI from the row id, e.g. id 42 gives the external images URI
                // followed by "/42".
                Uri imageFilePath = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + imageId);
                File imageFile = new File(filePath);
                // Get the parent directory
                File parentDirFile = imageFile.getParentFile();
                String parentFilePath = parentDirFile.getPath();
                // The first image for a folder creates its entry and becomes its display image.
                if (!imageDirsMap.containsKey(parentFilePath)) { // 由于是倒序，所以这返回的目录里记录的应该是最近修改的目录
                    ImageInfo imageInfo = new ImageInfo(parentFilePath);
                    imageInfo.setName(parentDirFile.getName());
                    imageInfo.setDisplayImageUri(imageFilePath.toString());
                    PhoneImage phoneImage = new PhoneImage(imageFile.getName(), imageFile.toString(),
                            imageFilePath.toString(), imageFile.lastModified());
                    imageInfo.imageList.add(phoneImage);
                    imageDirsMap.put(parentFilePath, imageInfo);
                    result.add(imageInfo);
                } else {
                    ImageInfo imageInfo = imageDirsMap.get(parentFilePath);
                    PhoneImage phoneImage = new PhoneImage(imageFile.getName(), imageFile.toString(),
                            imageFilePath.toString(), imageFile.lastModified());
                    imageInfo.imageList.add(phoneImage);
                }
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) cursor.close();
        }
        return result;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(List<ImageInfo> result) {
        super.onPostExecute(result);
        // The callback is optional; without one the result is dropped.
        if (phoneImageResponse != null)
            phoneImageResponse.onResponse(result);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }
}
