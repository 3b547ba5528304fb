/*
 * Each callback carries a code, a file index and a file count; onFinish adds a Boolean result and
 * a local path.
 */
package com.drarebex.wifispace.interfaces;

public interface DeviceCopyRequestResponse {
    void onFinish(int what, int fileIndex, int fileCount, Boolean result, String localPath);

    void onProgress(int what, int fileIndex, int fileCount, int progress);

    void onError(int what, int fileIndex, int fileCount, String errMessage);
}
