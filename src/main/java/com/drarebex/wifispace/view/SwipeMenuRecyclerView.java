package com.drarebex.wifispace.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 放置 SwipeItemLayout 行的 RecyclerView
 * <p>
 * A row that starts a horizontal swipe calls requestDisallowInterceptTouchEvent, so the list does
 * not take the gesture over for vertical scrolling; nothing else is needed here.
 */
public class SwipeMenuRecyclerView extends RecyclerView {

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
