package com.drarebex.wifispace.interfaces;

/**
 * Completion and error callbacks; onError also carries a name string.
 */
public interface PhoneDeleteResponse {
    void onFinish(int identity);

    void onError(int error, int identify, String name);
}
