/*
 * Success and error callbacks, each carrying only an integer code.
 */
package com.drarebex.wifispace.interfaces;

public interface PhoneMakeDirectoryResponse {
    void onResponse(int what);
    void onErrorResponse(int what);
}
