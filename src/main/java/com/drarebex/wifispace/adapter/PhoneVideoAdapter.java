/*
 * Binds video entries into the shared swipe list with display name, a Glide thumbnail from the
 * video uri, date and size. Selection is kept in the inherited selectedItems map keyed by file
 * path.
 */
package com.drarebex.wifispace.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.drarebex.wifispace.R;
import com.drarebex.wifispace.entity.PhoneVideo;
import com.drarebex.wifispace.util.FileUtil;
import com.drarebex.wifispace.view.BaseViewHolder;

import java.util.List;

public class PhoneVideoAdapter extends BaseSwipeAdapter {

    public PhoneVideoAdapter(Context context, List<PhoneVideo> mDatas) {
        super(context, mDatas);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        BaseViewHolder holder1 = (BaseViewHolder) holder;
        // Unlike the music rows, the small image view is always shown here, which also resets a
        // recycled holder.
        holder1.getView(R.id.iv_item_bean_image).setVisibility(View.VISIBLE);
        PhoneVideo video = (PhoneVideo) mDatas.get(position);
        holder1.setText(R.id.tv_item_bean_name, video.getDisplayName());
        // Glide loads the thumbnail straight from the video uri, with no placeholder set.
        Glide.with(context)
                .load(video.getUri())
                .into((ImageView) holder1.getView(R.id.iv_item_bean_thumbnail));
        // The stored date is read as seconds; the long multiply avoids int overflow.
        holder1.setText(R.id.tv_item_bean_time, FileUtil.getDate(video.getDate() * 1000L));
        holder1.setText(R.id.tv_item_bean_size, FileUtil.getSize(video.getSize()));
    }

    @Override
    public void onItemClicked(int position) {
        PhoneVideo bean = (PhoneVideo) mDatas.get(position);
        // Toggles this path in the map and rebinds all rows. Entries sharing a path share one
        // selection.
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
        // true adds every row by path; false clears all selections.
        if (isAllSelected) {
            for (int i = 0; i < mDatas.size(); i++) {
                PhoneVideo bean = (PhoneVideo) mDatas.get(i);
                selectedItems.put(bean.getPath(), bean);
            }
        } else {
            selectedItems.clear();
        }
        notifyDataSetChanged();
    }
}
