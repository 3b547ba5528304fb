/*
 * Single-method listener; change receives one boolean flag.
 */
package com.drarebex.wifispace.interfaces;

public interface OnControlPanelVisibilityChangeListener {
    void change(boolean b);
}
