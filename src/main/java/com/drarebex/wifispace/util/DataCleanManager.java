/*
 * Measures and empties the app's internal cache directory and, when external storage is mounted,
 * its external cache directory too. Sizing walks each tree recursively and sums file lengths.
 * getFormatSize then picks the largest unit whose value is at least 1 and rounds it to two
 * decimals. Clearing removes everything inside each cache directory depth-first but keeps the
 * directories themselves, and reports false if any single deletion failed.
 */
package com.drarebex.wifispace.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 本应用缓存的统计与清除：内部缓存目录和外部缓存目录
 */
public class DataCleanManager {

    /**
     * 获取缓存大小
     * @param context 上下文
     * @return 例如 "1.25MB"，缓存为空时是 "0MB"
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        long cacheSize = getFolderSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // getExternalCacheDir can return null, which getFolderSize counts as 0.
            cacheSize += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(cacheSize);
    }

    /**
     * 清除缓存
     * @param context 上下文
     * @return 是否全部删除成功
     */
    public static boolean clearAllCache(Context context) {
        boolean success = deleteContents(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // &= rather than && so the external cache is still cleared after an internal failure.
            success &= deleteContents(context.getExternalCacheDir());
        }
        return success;
    }

    /**
     * 删除目录里的全部内容，目录本身保留
     */
    private static boolean deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return true;
        }
        boolean success = true;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Each child is attempted even after an earlier one failed; the flag only records
                // that something was left behind.
                success &= deleteDir(child);
            }
        }
        return success;
    }

    private static boolean deleteDir(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children go first because File.delete fails on a non-empty directory; the
                    // first failure abandons the rest of this subtree.
                    if (!deleteDir(child)) {
                        return false;
                    }
                }
            }
        }
        return file.delete();
    }

    /**
     * 获取文件夹大小（字节）
     */
    public static long getFolderSize(File file) throws Exception {
        long size = 0;
        if (file == null || !file.exists()) {
            return 0;
        }
        File[] fileList = file.listFiles();
        // listFiles returns null for a plain file or an unreadable directory, so the length of the
        // entry itself is used.
        if (fileList == null) {
            return file.length();
        }
        for (File child : fileList) {
            if (child.isDirectory()) {
                size = size + getFolderSize(child);
            } else {
                size = size + child.length();
            }
        }
        return size;
    }

    /**
     * 格式化单位，保留两位小数
     * @param size 字节数
     */
    public static String getFormatSize(double size) {
        // Example: 1310720 bytes is 1280 KB, then 1.25 MB, giving "1.25MB"; 512 bytes is 0.5 KB.
        double kiloByte = size / 1024;
        // Under 1 KB shows as "0MB", the same text the settings screen sets after clearing.
        if (kiloByte < 1) {
            return "0MB";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return scale(kiloByte) + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return scale(megaByte) + "MB";
        }
        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            return scale(gigaByte) + "GB";
        }
        return scale(teraBytes) + "TB";
    }

    private static String scale(double value) {
        // Going through Double.toString keeps the shortest decimal form, so 1.255 rounds half up
        // to "1.26"; toPlainString avoids exponent notation.
        return new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
