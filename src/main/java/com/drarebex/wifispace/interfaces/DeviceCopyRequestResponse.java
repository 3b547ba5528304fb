package com.drarebex.wifispace.interfaces;

/**
 * Per-file copy callbacks; fileIndex and fileCount place each event within the batch.
 */
public interface DeviceCopyRequestResponse {
    void onFinish(int taskId, int fileIndex, int fileCount, Boolean allDone, String destPath);

    void onProgress(int what, int fileIndex, int fileCount, int progress);

    void onError(int taskId, int fileIndex, int fileCount, String destPath);
}
