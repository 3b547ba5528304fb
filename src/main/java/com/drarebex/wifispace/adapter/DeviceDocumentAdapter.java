/*
 * A swipe adapter for device documents that uses each document's path as its selection key.
 * onBindViewHolder adds the name, a date built from year, month and day by FileUtil.transDate, a
 * size formatted by FileUtil.getSize and a fixed document icon to the shared binding. The
 * getSelected methods map the selected values to URL paths, names, paths or the objects
 * themselves. They follow HashMap iteration order, not list order.
 */
package com.drarebex.wifispace.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.drarebex.wifispace.R;
import com.drarebex.wifispace.entity.DeviceDocument;
import com.drarebex.wifispace.util.FileUtil;
import com.drarebex.wifispace.view.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class DeviceDocumentAdapter extends BaseSwipeAdapter<DeviceDocument>{
    public DeviceDocumentAdapter(Context context, List<DeviceDocument> mDatas) {
        super(context, mDatas);
    }

    @Override
    public List<String> getSelectedUrls() {
        // Iterates selectedItems.values(), so the order depends on the hash map, not on the rows.
        List<String> paths = new ArrayList<>();
        for (Object object : selectedItems.values()) {
            DeviceDocument item = (DeviceDocument) object;
            paths.add(item.getUrlPath());
        }
        return paths;
    }

    @Override
    public List<String> getSelectedNames() {
        List<String> names = new ArrayList<>();
        for (Object object : selectedItems.values()) {
            DeviceDocument item = (DeviceDocument) object;
            names.add(item.getName());
        }
        return names;
    }

    @Override
    public List<String> getSelectedPaths() {
        List<String> paths = new ArrayList<>();
        for (Object object : selectedItems.values()) {
            DeviceDocument item = (DeviceDocument) object;
            paths.add(item.getPath());
        }
        return paths;
    }

    @Override
    public List<Object> getSelectedFiles() {
        List<Object> files = new ArrayList<>();
        for (Object object : selectedItems.values()) {
            DeviceDocument item = (DeviceDocument) object;
            files.add(item);
        }
        return files;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base binding runs first, so the checkbox and listeners are in place before the
        // content is filled in.
        super.onBindViewHolder(holder, position);
        BaseViewHolder baseViewHolder = (BaseViewHolder) holder;
        DeviceDocument bean = (DeviceDocument) mDatas.get(position);

        baseViewHolder.setText(R.id.tv_item_bean_name, bean.getName());
        String time_stamp = FileUtil.transDate(bean.getYear(), bean.getMonth(), bean.getDay());
        baseViewHolder.setText(R.id.tv_item_bean_time, time_stamp);
        baseViewHolder.setText(R.id.tv_item_bean_size, FileUtil.getSize(bean.getSize()));

        ImageView iv_thumbnail = (ImageView) baseViewHolder.getView(R.id.iv_item_bean_thumbnail);
        iv_thumbnail.setImageResource(R.drawable.document_iv);
    }

    @Override
    public void onItemClicked(int position) {
        DeviceDocument bean = (DeviceDocument) mDatas.get(position);
        // Toggling is by path. If two documents share a path, they share one entry, and only the
        // stored object shows as checked.
        if (selectedItems.containsKey(bean.getPath())) {
            selectedItems.remove(bean.getPath());
        } else {
            selectedItems.put(bean.getPath(), bean);
        }
        notifyDataSetChanged();
    }

    @Override
    public void setAllSelected(boolean flag) {
        if (flag) {
            // Selecting all adds every item by path; for duplicate paths the later item replaces
            // the earlier one.
            for (int i = 0; i < mDatas.size(); i++) {
                DeviceDocument bean = (DeviceDocument) mDatas.get(i);
                selectedItems.put(bean.getPath(), bean);
            }
        } else {
            // Deselecting clears the whole map, whatever was selected before.
            selectedItems.clear();
        }
        notifyDataSetChanged();
    }
}
