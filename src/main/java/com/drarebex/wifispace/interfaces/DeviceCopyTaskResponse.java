/*
 * Each callback carries a code and a file index, with no total count.
 */
package com.drarebex.wifispace.interfaces;

public interface DeviceCopyTaskResponse {
    void onFinish(int what, int fileIndex, Boolean flag);

    void onProgress(int what, int fileIndex, int percent);

    void onError(int what, int fileIndex, String errMessage);
}
