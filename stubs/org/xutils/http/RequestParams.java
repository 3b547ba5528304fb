package org.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for xUtils3's org.xutils.http.RequestParams (the library is not served here): the URI,
 * headers, body parameters and options of one x.http() request. A File parameter makes the body
 * multipart/form-data; otherwise a POST body is form-urlencoded and a GET carries the parameters in
 * its query string.
 */
public class RequestParams {

    private final String uri;
    private final List<String[]> headers = new ArrayList<>();
    private final List<Object[]> bodyParams = new ArrayList<>();
    private int connectTimeout = 15 * 1000;
    private int maxRetryCount = 2;
    private boolean multipart;
    private boolean cancelFast;

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setMaxRetryCount(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new Object[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.add(new Object[]{name, file});
    }

    public void setMultipart(boolean multipart) {
        this.multipart = multipart;
    }

    public void setCancelFast(boolean cancelFast) {
        this.cancelFast = cancelFast;
    }

    String getUri() {
        return uri;
    }

    List<String[]> getHeaders() {
        return headers;
    }

    /** Each entry is {name, value}, the value a String or a File, in the order added. */
    List<Object[]> getBodyParams() {
        return bodyParams;
    }

    int getConnectTimeout() {
        return connectTimeout;
    }

    int getMaxRetryCount() {
        return maxRetryCount;
    }

    boolean isMultipart() {
        return multipart;
    }

    boolean isCancelFast() {
        return cancelFast;
    }

    @Override
    public String toString() {
        return uri;
    }
}
