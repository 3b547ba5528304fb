package com.drarebex.wifispace.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 类型转换与打开文件的工具类
 */
public class TypeConverUtil {
    private static final String TAG = TypeConverUtil.class.getSimpleName();

    /**
     * Authority of util.DocumentPorvider, as declared in AndroidManifest.xml.
     */
    private static final String AUTHORITY = "com.drarebex.wifispace.fileprovider";

    /**
     * 把大小转换成可读文本
     * @param value 数值
     * @param unit 数值的单位：0 B，1 KB，2 MB，3 GB
     * @return 例如 "512B"、"12KB"、"1.50MB"，格式与 FileUtil.getSize 相同
     */
    public static String getsud(double value, int unit) {
        // The value is brought back to bytes first, e.g. getsud(2, 1) is 2048 bytes and gives
        // "2KB".
        double bytes = value;
        for (int k = 0; k < unit; k++) {
            bytes = bytes * 1024;
        }
        return FileUtil.getSize((long) bytes);
    }

    /**
     * 用其他应用打开文件
     * @param context 上下文，可以不是Activity
     * @param file 本地文件
     */
    public static void openFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A content:// uri from the FileProvider, readable by the viewer through the grant flag.
        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, file);
        intent.setDataAndType(uri, getMimeType(file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Starting an activity from a plain Context needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "openFile: no app for " + file.getPath(), e);
            ContextUtil.shortToast(context, "没有可以打开此文件的应用");
        }
    }

    /**
     * 用其他应用分享本地文件（选择器）
     * @param context 上下文，须是Activity
     * @param paths 本地文件路径：一个用ACTION_SEND，多个用ACTION_SEND_MULTIPLE
     */
    public static void shareFiles(Context context, List<String> paths) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (String path : paths) {
            uris.add(FileProvider.getUriForFile(context, AUTHORITY, new File(path)));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType(getMimeType(new File(paths.get(0))));
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * 根据后缀获取MIME类型，未知的后缀返回任意类型
     */
    private static String getMimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return "*/*";
        }
        String extension = name.substring(dot + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type == null ? "*/*" : type;
    }
}
