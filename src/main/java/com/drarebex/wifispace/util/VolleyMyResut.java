/*
 * Passes method, URL and both listeners straight to MyStringRequest without adding behaviour, so
 * requests of this type act exactly like that class.
 */
package com.drarebex.wifispace.util;

import com.android.volley.Response;
import com.drarebex.wifispace.volley.MyStringRequest;

/**
 * 返回字符串的Volley请求，响应按UTF-8解码。POST 参数由调用方重写 getParams 提供
 */
public class VolleyMyResut extends MyStringRequest {

    public VolleyMyResut(int method, String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }
}
