/*
 * Base RecyclerView adapter that keeps the rows in mDatas and reports their count as the item
 * count, while subclasses supply view holders and binding.
 */
package com.drarebex.wifispace.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter的基类，持有数据列表mDatas
 */
public abstract class MyBaseAdapter extends RecyclerView.Adapter {

    /**
     * 数据列表，直接引用调用者传入的list
     */
    protected List mDatas;

    public MyBaseAdapter() {
        // Starts with an empty list, so getItemCount returns 0 before setData is called.
        mDatas = new ArrayList();
    }

    public MyBaseAdapter(List data) {
        this.mDatas = data;
    }

    /**
     * 替换数据并刷新列表
     */
    public void setData(List data) {
        this.mDatas = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }
}
