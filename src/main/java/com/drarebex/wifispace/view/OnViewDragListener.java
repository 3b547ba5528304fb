/*
 * Public callback that receives the x and y offsets of a drag.
 */
package com.drarebex.wifispace.view;

public interface OnViewDragListener {

    void onDrag(float dx, float dy);

}
