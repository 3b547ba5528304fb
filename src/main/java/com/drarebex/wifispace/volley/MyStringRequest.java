/*
 * Decodes a Volley response body as UTF-8 text whatever charset the headers name.
 */
package com.drarebex.wifispace.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;

/**
 * 返回字符串的请求。设备返回的是UTF-8，这里不再按响应头的charset（默认ISO-8859-1）解码
 */
public class MyStringRequest extends StringRequest {

    public MyStringRequest(int method, String url, Response.Listener<String> listener,
                           Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // If UTF-8 is not supported the platform default charset is used instead.
            parsed = new String(response.data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        // The cache entry is still built from the response headers.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
