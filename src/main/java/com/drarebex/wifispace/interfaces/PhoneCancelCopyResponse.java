/*
 * Single callback carrying only an integer code, with no error method.
 */
package com.drarebex.wifispace.interfaces;

public interface PhoneCancelCopyResponse {
    void onResponse(int what);
}
