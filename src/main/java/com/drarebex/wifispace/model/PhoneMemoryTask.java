/*
 * Reads total and free space of the device data partition through StatFs, formats each as a
 * localized size string, then rewrites those strings into short numbers with a one-letter unit.
 * getPhoneMemory combines the size helpers into a map with keys "size", "available" and "used",
 * each value a number with one decimal followed by a unit letter. getAvailableInternalMemoryBytes
 * gives the same free space as raw bytes for callers that need to compare numbers.
 */
package com.drarebex.wifispace.model;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PhoneMemoryTask {
    public static Map<String, String> getPhoneMemory(Context context) {
        Map<String, String> memoryMap = new HashMap<>();
        // 获取手机内存大小
        String totalMemory = getInternalMemorySize(context);
        // Formatter output follows the device locale and under Chinese spells units as words, so
        // these branches map them to ASCII suffixes such as GB that the substring logic below
        // relies on.
        if (totalMemory.contains("吉字节")) {
            totalMemory = totalMemory.replace("吉字节", "GB");
        } else if (totalMemory.contains("兆字节")) {
            totalMemory = totalMemory.replace("兆字节", "MB");
        } else if (totalMemory.contains("千字节")) {
            totalMemory = totalMemory.replace("千字节", "KB");
        } else if (totalMemory.contains("字节")) {
            totalMemory = totalMemory.replace("字节", "B");
        } else if (totalMemory.contains("比特")) {
            totalMemory = totalMemory.replace("比特", "b");
        }
        Log.i("totalMemory", totalMemory);
        // Spaces are removed after the unit mapping, so "64.00 GB" becomes "64.00GB".
        totalMemory = totalMemory.replace(" ", "");
        if (totalMemory.contains(",")) {
            // Some locales use a comma as decimal separator, while Double.valueOf needs a dot.
            totalMemory = totalMemory.replace(",", ".");
        }
        if (TextUtils.isEmpty(totalMemory)) {
            totalMemory = "0.0MB";
        }
        // Drops the last two characters to parse the number and stores only the first unit letter:
        // "64.00GB" gives 64.0 and the value "64.0G".
        double totalMemoryNum = phoneMemoryConvert(Double.valueOf(totalMemory.substring(0, totalMemory.length() - 2)));
        memoryMap.put("size", totalMemoryNum +totalMemory.substring(totalMemory.length()-2, totalMemory.length() -1));
        // 获取手机可用内存大小
        String availMemory = getAvailableInternalMemorySize(context);
        availMemory = availMemory.replace(" ", "");
        if (availMemory.contains("吉字节")) {
            availMemory = availMemory.replace("吉字节", "GB");
        } else if (availMemory.contains("兆字节")) {
            availMemory = availMemory.replace("兆字节", "MB");
        } else if (availMemory.contains("千字节")) {
            availMemory = availMemory.replace("千字节", "KB");
        } else if (availMemory.contains("字节")) {
            availMemory = availMemory.replace("字节", "B");
        } else if (availMemory.contains("比特")) {
            availMemory = availMemory.replace("比特", "b");
        }
        Log.i("availMemory", availMemory);
        if (availMemory.contains(",")) {
            availMemory = availMemory.replace(",", ".");
        }
        double availMemoryNum = phoneMemoryConvert(Double.valueOf(availMemory.substring(0, availMemory.length() - 2)));
        memoryMap.put("available", availMemoryNum+availMemory.substring(availMemory.length() -2, availMemory.length() -1));
        // 获取手机已用内存大小
        // 如果可用内存和总内存的单位相同，就直接可用减总内存就可以了
        if (totalMemory.substring(totalMemory.length() - 2).equals(availMemory.substring(availMemory.length() - 2))) {
            memoryMap.put("used", phoneMemoryConvert(totalMemoryNum - availMemoryNum)+
                    totalMemory.substring(totalMemory.length() -2, totalMemory.length() -1));
        } else {
            // Different units are treated as one step apart: with 64.0 GB total and 512.0 MB free,
            // 512 / 1024 = 0.5 and used becomes "63.5G".
            double formatAvailMemory = availMemoryNum / 1024;
            memoryMap.put("used", phoneMemoryConvert(totalMemoryNum - formatAvailMemory)+
                    totalMemory.substring(totalMemory.length() -2, totalMemory.length() -1));
        }
        return memoryMap;
    }

    private static double phoneMemoryConvert(double memory) {
        // Rounds to one decimal: 12.34 becomes 123.4, rounded to 123, then 12.3.
        long tempValue = Math.round(memory * 10); // 保留一位小数
        return tempValue / 10.0;
    }

    public static String getInternalMemorySize(Context context) {
        File path = Environment.getDataDirectory();
        StatFs statFs = new StatFs(path.getPath());
        long blockSizeLong = statFs.getBlockSizeLong();// 获取block的size
        long blockCountLong = statFs.getBlockCountLong();// 获取block的个数   总容量 = blockSize * blockCount
        // Total capacity in bytes is the block count times the block size.
        long size = blockCountLong * blockSizeLong;
        return Formatter.formatFileSize(context, size);
    }

    public static String getAvailableInternalMemorySize(Context context) {
        File path = Environment.getDataDirectory();
        StatFs statFs = new StatFs(path.getPath());
        long availableBlocksLong = statFs.getAvailableBlocksLong();// 获取可用block的个数
        long blockSizeLong = statFs.getBlockSizeLong();// 获取block的size   可用容量 = availableBlocks * blockSize
        // Counts only the available blocks, which Formatter then renders as text such as "10.50
        // GB".
        return Formatter.formatFileSize(context, availableBlocksLong * blockSizeLong);
    }

    public static long getAvailableInternalMemoryBytes() {
        File path = Environment.getDataDirectory();
        StatFs statFs = new StatFs(path.getPath());
        long availableBlocksLong = statFs.getAvailableBlocksLong();// 获取可用block的个数
        long blockSizeLong = statFs.getBlockSizeLong();// 获取block的size   可用容量 = availableBlocks * blockSize
        // Same product as above, returned without formatting.
        return availableBlocksLong * blockSizeLong;
    }
}
