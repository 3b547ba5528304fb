/*
 * Two states, NORMAL and SELECTION, with no fields or methods.
 */
package com.drarebex.wifispace.interfaces;

public enum Mode {
    NORMAL, SELECTION
}
