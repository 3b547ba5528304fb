/*
 * Single callback with no arguments and no result.
 */
package com.drarebex.wifispace.interfaces;

public interface OnPlayerBackListener {

    void onPlayerBack();
}
