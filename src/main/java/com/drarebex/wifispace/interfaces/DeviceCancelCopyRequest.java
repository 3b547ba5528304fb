/*
 * Single callback reporting an integer code; it has no separate error method.
 */
package com.drarebex.wifispace.interfaces;

public interface DeviceCancelCopyRequest {
    void onResponse(int what);
}
