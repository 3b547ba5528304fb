/*
 * Lists music titles as plain strings and marks the one at currentIndex as playing with an icon
 * and a highlight color. Row taps and delete-button taps go, with the row's position, to an
 * OnItemClickedListener supplied by the caller. setCurrentIndex moves the playing mark and rebinds
 * all rows.
 */
package com.drarebex.wifispace.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarebex.wifispace.R;
import com.drarebex.wifispace.view.BaseViewHolder;

import java.util.List;

public class MusicListAdapter extends MyBaseAdapter {

    /**
     * Index into mDatas of the playing title; a value outside 0 to size − 1 marks no row.
     */
    private int currentIndex;
    private OnItemClickedListener onItemClickedListener;

    public MusicListAdapter(List<String> mDatas, int position) {
        super(mDatas);
        this.currentIndex = position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root ignores the layout parameters declared on the item layout's
        // root.
        return new BaseViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_music_list, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        BaseViewHolder viewHolder = (BaseViewHolder) holder;
        viewHolder.setText(R.id.tv_music_title, (String) mDatas.get(position));
        //如果正在播放的音乐是当前item，则显示小喇叭
        if (currentIndex == position) {
            viewHolder.getView(R.id.iv_music_playing).setVisibility(View.VISIBLE);
            ((TextView) viewHolder.getView(R.id.tv_music_title)).setTextColor(0xff0BB55E);
        } else {
            viewHolder.getView(R.id.iv_music_playing).setVisibility(View.GONE);
            ((TextView) viewHolder.getView(R.id.tv_music_title)).setTextColor(Color.BLACK);
        }
        viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is fixed when the row is bound, so the callback gets the index from the
                // last bind; it matches the list only while rows are rebound after items move.
                onItemClickedListener.onItemClicked(position);
            }
        });
        viewHolder.getView(R.id.ib_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickedListener.onItemDelete(position);
            }
        });
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        notifyDataSetChanged();
    }

    /**
     * Must be set before any row is tapped, since both click handlers call it.
     */
    public void setOnItemClickedListener(OnItemClickedListener onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }

    /**
     * Callback for the two row actions, each given the position the tapped row was bound at.
     */
    public interface OnItemClickedListener {
        void onItemClicked(int position);

        void onItemDelete(int position);
    }
}
