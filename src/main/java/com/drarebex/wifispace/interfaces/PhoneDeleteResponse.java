package com.drarebex.wifispace.interfaces;

/**
 * Completion and error callbacks; onError also carries a message string.
 */
public interface PhoneDeleteResponse {
    void onFinish(int code);

    void onError(int code, int deleteCount, String message);
}
