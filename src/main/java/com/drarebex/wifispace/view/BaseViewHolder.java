/*
 * Caches the views an item layout looks up by id, so binding a recycled holder again runs
 * findViewById only once per id.
 */
package com.drarebex.wifispace.view;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * 通用的ViewHolder，子View查找一次后缓存起来
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    /**
     * item的根View
     */
    public View convertView;

    private SparseArray<View> views;

    public BaseViewHolder(View itemView) {
        super(itemView);
        this.convertView = itemView;
        this.views = new SparseArray<>();
    }

    /**
     * 根据id获取子View(缓存)
     */
    public View getView(int viewId) {
        View view = views.get(viewId);
        // A null from findViewById is cached as null and looked up again on the next call.
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    /**
     * 给TextView设置文字
     */
    public void setText(int viewId, CharSequence text) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // id is not found.
        TextView textView = (TextView) getView(viewId);
        textView.setText(text);
    }

    public View getConvertView() {
        return convertView;
    }
}
