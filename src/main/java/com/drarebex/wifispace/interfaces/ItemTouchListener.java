/*
 * A long press passes a view and a position; the three swipe actions pass the position only.
 */
package com.drarebex.wifispace.interfaces;

import android.view.View;

public interface ItemTouchListener {
    void onItemLongClick(View view, int position);

    void onSwipeDeleteClick(int position);

    void onSwipeItemClick(int position);

    void onSwipeCopyClick(int position);

}
