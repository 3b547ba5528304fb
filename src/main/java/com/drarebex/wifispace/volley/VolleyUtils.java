/*
 * Holds a single Volley request queue for the whole process, built on the first getInstance call.
 */
package com.drarebex.wifispace.volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 全局唯一的Volley请求队列
 */
public class VolleyUtils {
    private static VolleyUtils instance;
    private RequestQueue mQueue;

    private VolleyUtils(Context context) {
        // The application context keeps the queue from holding an Activity.
        mQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Synchronized so concurrent first calls build one queue; the context of later calls is
     * ignored.
     */
    public static synchronized VolleyUtils getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyUtils(context);
        }
        return instance;
    }

    public RequestQueue getmQueue() {
        return mQueue;
    }
}
