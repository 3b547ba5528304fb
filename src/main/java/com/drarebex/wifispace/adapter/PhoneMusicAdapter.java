/*
 * Binds music entries into the swipe list shared with other media: name, album art or a fallback
 * picture, size and date. Selection lives in the inherited selectedItems map keyed by file path,
 * and both toggling and select-all rebind the whole list.
 */
package com.drarebex.wifispace.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.drarebex.wifispace.R;
import com.drarebex.wifispace.entity.PhoneMusic;
import com.drarebex.wifispace.imag_util.BitmapUtil;
import com.drarebex.wifispace.util.FileUtil;
import com.drarebex.wifispace.view.BaseViewHolder;

import java.util.List;

public class PhoneMusicAdapter extends BaseSwipeAdapter {

    public PhoneMusicAdapter(Context context, List<PhoneMusic> mDatas) {
        super(context, mDatas);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        BaseViewHolder holder1 = (BaseViewHolder) holder;
        PhoneMusic musicBean = (PhoneMusic) mDatas.get(position);

        holder1.setText(R.id.tv_item_bean_name, musicBean.getName());
        // With no album bitmap, the music_iv1 drawable fills the thumbnail and the small image
        // view is hidden. Otherwise the small view shows the music icon.
        Bitmap bitmap = BitmapUtil.getAlbumImage(musicBean.getAlbumImage(), 128, 100);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.music_iv1);
            holder1.getView(R.id.iv_item_bean_image).setVisibility(View.GONE);
        } else {
            holder1.getView(R.id.iv_item_bean_image).setVisibility(View.VISIBLE);
            ((ImageView) holder1.getView(R.id.iv_item_bean_image)).setImageResource(R.drawable.music);
        }
        ((ImageView) holder1.getView(R.id.iv_item_bean_thumbnail)).setImageBitmap(bitmap);
        holder1.setText(R.id.tv_item_bean_size, FileUtil.getSize(musicBean.getSize()));
        // The stored date is multiplied by 1000, so it is read as seconds and handed on as
        // milliseconds. The long literal keeps the product from overflowing int.
        holder1.setText(R.id.tv_item_bean_time, FileUtil.getDate(musicBean.getDate() * 1000L));
    }

    @Override
    public void onItemClicked(int position) {
        PhoneMusic bean = (PhoneMusic) mDatas.get(position);
        // The toggle is keyed by path, so two entries with the same path share one selection slot.
        if (selectedItems.containsKey(bean.getPath())) {
            selectedItems.remove(bean.getPath());
        } else {
            selectedItems.put(bean.getPath(), bean);
        }
        notifyDataSetChanged();
    }

    @Override
    public List<String> getSelectedUrls() {
        return null;
    }

    @Override
    public List<String> getSelectedNames() {
        return null;
    }

    @Override
    public List<String> getSelectedPaths() {
        return null;
    }

    @Override
    public List<Object> getSelectedFiles() {
        return null;
    }

    @Override
    public void setAllSelected(boolean isAllSelected) {
        // true puts every row into the map, overwriting entries with the same path; false empties
        // the map. Either way all rows rebind.
        if (isAllSelected) {
            for (int i = 0; i < mDatas.size(); i++) {
                PhoneMusic bean = (PhoneMusic) mDatas.get(i);
                selectedItems.put(bean.getPath(), bean);
            }
        } else {
            selectedItems.clear();
        }
        notifyDataSetChanged();
    }
}
