/*
 * Lists music files on the device. Each row shows name, formatted date, size and a fixed music
 * icon, on top of the row setup that BaseSwipeAdapter's onBindViewHolder performs. Selection is
 * kept in the inherited selectedItems map keyed by file path. onItemClicked and setAllSelected
 * change it and rebind the list, and the getSelected methods cast each stored value back to
 * DeviceMusic to read its URL, name or path.
 */
package com.drarebex.wifispace.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.drarebex.wifispace.R;
import com.drarebex.wifispace.entity.DeviceMusic;
import com.drarebex.wifispace.util.FileUtil;
import com.drarebex.wifispace.view.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DeviceMusicAdapter extends BaseSwipeAdapter {

    public DeviceMusicAdapter(Context context, List<DeviceMusic> mDatas) {
        super(context, mDatas);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base class binds its part of the row first; the music fields are set after it.
        super.onBindViewHolder(holder, position);
        BaseViewHolder baseViewHolder = (BaseViewHolder) holder;
        final DeviceMusic musicSbBean = (DeviceMusic) this.mDatas.get(position);
        baseViewHolder.setText(R.id.tv_item_bean_name, musicSbBean.getName());
        String date = FileUtil.transDate(musicSbBean.getYear(), musicSbBean.getMonth(), musicSbBean.getDay());
        baseViewHolder.setText(R.id.tv_item_bean_time, date);
        baseViewHolder.setText(R.id.tv_item_bean_size, FileUtil.getSize(musicSbBean.getSize()));
        ((ImageView) baseViewHolder.getView(R.id.iv_item_bean_thumbnail)).setImageResource(R.drawable.music_iv);
    }

    @Override
    public void onItemClicked(int position) {
        // Toggles by path: a second click on the same item removes it, and items sharing a path
        // count as one selection. The whole list then rebinds to show the change.
        DeviceMusic bean = (DeviceMusic) mDatas.get(position);
        if (selectedItems.containsKey(bean.getPath())) {
            selectedItems.remove(bean.getPath());
        } else {
            selectedItems.put(bean.getPath(), bean);
        }
        notifyDataSetChanged();
    }

    @Override
    public List<String> getSelectedUrls() {
        // Values are cast to DeviceMusic, so selectedItems must hold only DeviceMusic objects. The
        // result follows the map's iteration order, not list order, as in the three getters below.
        List<String> paths = new ArrayList<>();
        Collection<Object> values = selectedItems.values();
        for (Object o : values) {
            DeviceMusic item = (DeviceMusic) o;
            paths.add(item.getUrlPath());
        }
        return paths;
    }

    @Override
    public List<String> getSelectedNames() {
        List<String> names = new ArrayList<>();
        Collection<Object> values = selectedItems.values();
        for (Object o : values) {
            DeviceMusic item = (DeviceMusic) o;
            names.add(item.getName());
        }
        return names;
    }

    @Override
    public List<String> getSelectedPaths() {
        List<String> paths = new ArrayList<>();
        Collection<Object> values = selectedItems.values();
        for (Object o : values) {
            DeviceMusic item = (DeviceMusic) o;
            paths.add(item.getPath());
        }
        return paths;
    }

    @Override
    public List<Object> getSelectedFiles() {
        List<Object> files = new ArrayList<>();
        Collection<Object> values = selectedItems.values();
        for (Object o : values) {
            DeviceMusic item = (DeviceMusic) o;
            files.add(item);
        }
        return files;
    }

    @Override
    public void setAllSelected(boolean allSelected) {
        // true adds every item keyed by path on top of any existing entries, and false empties the
        // selection; either way every row is rebound.
        if (allSelected) {
            for (int i = 0; i < mDatas.size(); i++) {
                DeviceMusic deviceMusic = (DeviceMusic) mDatas.get(i);
                selectedItems.put(deviceMusic.getPath(), deviceMusic);
            }
        } else {
            selectedItems.clear();
        }
        notifyDataSetChanged();
    }
}
