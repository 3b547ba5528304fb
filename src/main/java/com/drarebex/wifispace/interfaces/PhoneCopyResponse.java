package com.drarebex.wifispace.interfaces;

import java.io.File;

/**
 * Every callback carries the ConstantUtil message code of its event first.
 */
public interface PhoneCopyResponse {
    void onFinish(int code);

    void onProgress(int code, int progress, int fileIndex, File file);

    void onStart(int code);

    void onSuccess(int code, int successCount, int totalCount);

    void onError(int code, int count, int totalCount, String message);
}
