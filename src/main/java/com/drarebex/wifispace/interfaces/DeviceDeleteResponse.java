package com.drarebex.wifispace.interfaces;

/**
 * Delete callbacks; every event carries the same three integers, and errors add a name.
 */
public interface DeviceDeleteResponse {
    void onFinish(int what, int q, int p);
    void onSuccess(int what, int q, int p);
    void onError(int what,int q, int p, String name);
}
