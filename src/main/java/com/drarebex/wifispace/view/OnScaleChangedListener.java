package com.drarebex.wifispace.view;

/**
 * Simple callback interface for outside classes to know when the scale has
 * changed due to user scaling gesture.
 */
public interface OnScaleChangedListener {

    /**
     * Uses the same arguments as OnGestureListener.onScale, so outside classes can follow scaling.
     */
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
