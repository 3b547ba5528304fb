package com.drarebex.wifispace.util;

import android.os.Environment;

import java.io.File;

/**
 * SD卡相关的工具类
 */
public class SDCardUtils {

    /**
     * 获取手机文件浏览的根目录
     * @return 外部存储的根目录
     */
    public static File getRootFilePath() {
        // Needs no Context, so it can be used in field initializers.
        return Environment.getExternalStorageDirectory();
    }
}
