/*
 * Single click callback receiving a view and an int position.
 */
package com.drarebex.wifispace.interfaces;

import android.view.View;

public interface OnRecyclerViewItemClickListener {
    void onItemClick(View view, int position);
}
