package com.drarebex.wifispace.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast  提示工具类
 */
public class ToastUtil {

    /**
     * 短时间提示
     *
     * @param mContext
     * @param msg
     */
    public static void shortToast(Context mContext, String msg) {
        // Needs a thread with a Looper, normally the main thread.
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 长时间提示
     *
     * @param mContext
     * @param msg
     */
    public static void longToast(Context mContext, String msg) {
        // Same Looper requirement as shortToast.
        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
    }

}
