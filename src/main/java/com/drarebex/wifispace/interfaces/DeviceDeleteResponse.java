package com.drarebex.wifispace.interfaces;

/**
 * Delete callbacks; every event carries the same three integers, and errors add a message.
 */
public interface DeviceDeleteResponse {
    void onFinish(int what, int fileIndex, int totalCount);
    void onSuccess(int what, int fileIndex, int totalCount);
    void onError(int what,int fileIndex, int totalCount, String errMessage);
}
