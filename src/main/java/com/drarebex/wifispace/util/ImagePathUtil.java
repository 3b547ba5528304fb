package com.drarebex.wifispace.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;

/**
 * 把图片的content Uri转换成文件的绝对路径
 */
public class ImagePathUtil {

    /**
     * 获取图片的绝对路径
     * @param context 上下文
     * @param contentUri 例如 content://media/external/images/media/42
     * @return 文件路径；查询不到时原样返回
     */
    public static String getAbsoluteUrl(Context context, String contentUri) {
        if (contentUri == null || !contentUri.startsWith("content://")) {
            return contentUri;
        }
        String path = null;
        Cursor cursor = null;
        try {
            // Only DATA is requested; any exception, including a missing column, leaves path null.
            cursor = context.getContentResolver().query(Uri.parse(contentUri),
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path == null ? contentUri : path;
    }

    /**
     * 批量获取图片的绝对路径，顺序不变
     */
    public static ArrayList<String> getAbsoluteUrls(Context context, ArrayList<String> contentUris) {
        ArrayList<String> paths = new ArrayList<>();
        // One query per entry; a null list throws NullPointerException, while null entries come
        // back as null.
        for (String uri : contentUris) {
            paths.add(getAbsoluteUrl(context, uri));
        }
        return paths;
    }
}
