package com.drarebex.wifispace.view;

import android.view.MotionEvent;

/**
 * A callback which allows a fling to be tracked apart from the View's fling.
 *
 * <b>Note</b> You cannot achieve this by overriding the GestureListener as this
 * fling handling takes proprietary routes through the fling calculations(due to
 * it being a scrollable imageview).
 */
public interface OnSingleFlingListener {

    /**
     * Receives the raw start and end events along with the velocities of the fling.
     */
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
