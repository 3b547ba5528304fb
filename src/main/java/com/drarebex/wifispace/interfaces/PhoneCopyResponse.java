package com.drarebex.wifispace.interfaces;

import java.io.File;

/**
 * Every callback carries an identity value that ties it to one copy.
 */
public interface PhoneCopyResponse {
    void onFinish(int identity);

    void onProgress(int percent, int count, int identity, File file);

    void onStart(int identify);

    void onSuccess(int identity, int percent, int count);

    void onError(int error, int count, int identity, String path);
}
