package org.xutils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * Stand-in for xUtils3's org.xutils.HttpManager (the library is not served here): asynchronous GET
 * and POST whose callbacks run on the main thread.
 */
public interface HttpManager {

    <T> Callback.Cancelable get(RequestParams entity, Callback.CommonCallback<T> callback);

    <T> Callback.Cancelable post(RequestParams entity, Callback.CommonCallback<T> callback);
}
