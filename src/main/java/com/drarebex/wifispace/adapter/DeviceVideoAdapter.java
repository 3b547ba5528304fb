/*
 * Lists video files on the device with name, formatted date, size and a fixed video icon, reusing
 * BaseSwipeAdapter for the rest of the row. The inherited selectedItems map, keyed by file path,
 * holds the picked videos. Clicks and setAllSelected edit it and rebind all rows, while the
 * getSelected methods read it back by casting each value to DeviceVideo.
 */
package com.drarebex.wifispace.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.drarebex.wifispace.R;
import com.drarebex.wifispace.entity.DeviceVideo;
import com.drarebex.wifispace.util.FileUtil;
import com.drarebex.wifispace.view.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DeviceVideoAdapter extends BaseSwipeAdapter {

    public DeviceVideoAdapter(Context context, List<DeviceVideo> mDatas) {
        super(context, mDatas);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base bind runs first; the thumbnail and text fields are filled in afterwards.
        super.onBindViewHolder(holder, position);
        BaseViewHolder baseViewHolder = (BaseViewHolder) holder;
        final DeviceVideo videoSbBean = (DeviceVideo) mDatas.get(position);
        ((ImageView) baseViewHolder.getView(R.id.iv_item_bean_thumbnail)).setImageResource(R.drawable.video_iv);
        baseViewHolder.setText(R.id.tv_item_bean_name, videoSbBean.getName());
        String date1 = FileUtil.transDate(videoSbBean.getYear(),
                videoSbBean.getMonth(), videoSbBean.getDay());
        baseViewHolder.setText(R.id.tv_item_bean_time, date1);
        baseViewHolder.setText(R.id.tv_item_bean_size, FileUtil.getSize(videoSbBean.getSize()));
    }

    @Override
    public void onItemClicked(int position) {
        // The first click on a path adds the video, and the next removes it; duplicates by path
        // collapse into one entry before the full rebind.
        DeviceVideo bean = (DeviceVideo) mDatas.get(position);
        if (selectedItems.containsKey(bean.getPath())) {
            selectedItems.remove(bean.getPath());
        } else {
            selectedItems.put(bean.getPath(), bean);
        }
        notifyDataSetChanged();
    }

    @Override
    public List<String> getSelectedUrls() {
        // Each value is cast to DeviceVideo, so only DeviceVideo objects may sit in selectedItems.
        // Order is the map's, not the list's, and the same holds for the getters that follow.
        List<String> paths = new ArrayList<>();
        Collection<Object> values = selectedItems.values();
        for (Object o : values) {
            DeviceVideo item = (DeviceVideo) o;
            paths.add(item.getUrlPath());
        }
        return paths;
    }

    @Override
    public List<String> getSelectedNames() {
        List<String> names = new ArrayList<>();
        Collection<Object> values = selectedItems.values();
        for (Object o : values) {
            DeviceVideo item = (DeviceVideo) o;
            names.add(item.getName());
        }
        return names;
    }

    @Override
    public List<String> getSelectedPaths() {
        List<String> paths = new ArrayList<>();
        Collection<Object> values = selectedItems.values();
        for (Object o : values) {
            DeviceVideo item = (DeviceVideo) o;
            paths.add(item.getPath());
        }
        return paths;
    }

    @Override
    public List<Object> getSelectedFiles() {
        List<Object> files = new ArrayList<>();
        Collection<Object> values = selectedItems.values();
        for (Object o : values) {
            DeviceVideo item = (DeviceVideo) o;
            files.add(item);
        }
        return files;
    }

    @Override
    public void setAllSelected(boolean allSelected) {
        // Selecting all keys every video by its path and keeps any existing entries, while false
        // clears the map; the list is rebound in both cases.
        if (allSelected) {
            for (int i = 0; i < mDatas.size(); i++) {
                DeviceVideo deviceVideo = (DeviceVideo) mDatas.get(i);
                selectedItems.put(deviceVideo.getPath(), deviceVideo);
            }
        } else {
            selectedItems.clear();
        }
        notifyDataSetChanged();
    }
}
