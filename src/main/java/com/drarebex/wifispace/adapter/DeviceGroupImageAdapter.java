/*
 * Shows images from the device in a RecyclerView grouped by capture day, with a header row
 * wherever the year, month or day differs from the previous item, and lets the user pick images in
 * selection mode. getItemViewType picks each row's layout and, as it goes, records in groupNumList
 * where day groups start; getIndexInGroup reads that list to tell the first rows of a group from
 * later ones. Selected images live in selectedImages keyed by path. Taps bound in
 * onBindViewHolder, setAllSelected, cancelAllSelected and the refresh methods change it, and the
 * getSelected methods read it back. Glide loads each thumbnail, and pauseLoadImage and
 * startLoadImage suspend and resume those loads.
 */
package com.drarebex.wifispace.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.drarebex.wifispace.R;
import com.drarebex.wifispace.constant.ConstantUtil;
import com.drarebex.wifispace.entity.DeviceImage;
import com.drarebex.wifispace.interfaces.Mode;
import com.drarebex.wifispace.interfaces.OnItemCheckedChangedListener;
import com.drarebex.wifispace.util.ContextUtil;
import com.drarebex.wifispace.util.FileUtil;
import com.drarebex.wifispace.util.LogUtil;
import com.drarebex.wifispace.view.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 设备端分组图片浏览器
 */
public class DeviceGroupImageAdapter extends MyBaseAdapter {

    /**
     * Keyed by DeviceImage path, so selecting the same path twice keeps one entry. Its values feed
     * every getSelected method, and its keys decide each checkbox state on bind.
     */
    private HashMap<String, DeviceImage> selectedImages = new HashMap<>();    //设备端选择的图片集合
    private Mode mode = Mode.NORMAL; //当前模式
    private Activity context;
    /**
     * Start positions of each day group after the first, plus mDatas.size() once the last position
     * is typed, ascending and each once. It is kept only as a side effect of getItemViewType, which
     * adds or drops the typed position as the current data has it. refresh(List) clears it and
     * rebuilds it.
     */
    private List<Integer> groupNumList = new ArrayList<>();
    /**
     * Only setAllSelected sets it and only cancelAllSelected clears it; the per-item taps in
     * onBindViewHolder never touch it.
     */
    private boolean isAllSelected;
    /**
     * Every click handler in onBindViewHolder calls this listener.
     */
    private OnItemCheckedChangedListener onItemCheckedChangedListener;

    public DeviceGroupImageAdapter(Activity context, List<DeviceImage> mDatas) {
        super(mDatas);
        this.context = context;
    }

    public HashMap<String, DeviceImage> getSelectedImages() {
        return selectedImages;
    }

    public Mode getMode() {
        return mode;
    }

    /**
     * Rebinds every row so the checkboxes and overlays show or hide for the new mode.
     */
    public void setMode(Mode mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    //取消所有的选择
    public void cancelAllSelected(boolean delete) {
        // With delete true the selection map is kept and only the all-selected flag is reset.
        if (!delete) {
            selectedImages.clear();
        }
        isAllSelected = false;
        // Each position is rebound one by one so the checkboxes reflect the current map.
        for (int i = 0; i < mDatas.size(); i++) {
            notifyItemChanged(i);
        }
    }

    //当前是否全选
    public boolean isAllSelected() {
        return isAllSelected;
    }

    //当前全选
    public void setAllSelected() {
        isAllSelected = true;
        // Clearing first drops entries for items no longer in mDatas, so the map ends up with one
        // entry per distinct path of the current items.
        selectedImages.clear();
        for (int i = 0; i < mDatas.size(); i++) {
            DeviceImage deviceImage = (DeviceImage) mDatas.get(i);
            selectedImages.put(deviceImage.getPath(), deviceImage);
            notifyItemChanged(i);
        }
    }

    public List<String> getSelectedUrls() {
        // The lists built here and in getSelectedPaths, getSelectedNames and getSelectedFiles
        // follow HashMap iteration order, not the on-screen order.
        List<String> urls = new ArrayList<>();
        Collection<DeviceImage> values = selectedImages.values();
        for (DeviceImage deviceImage : values) {
            urls.add(deviceImage.getUrlPath());
        }
        return urls;
    }

    public List<String> getSelectedPaths() {
        List<String> paths = new ArrayList<>();
        Collection<DeviceImage> values = selectedImages.values();
        for (DeviceImage deviceImage : values) {
            paths.add(deviceImage.getPath());
        }
        return paths;
    }

    public List<String> getSelectedNames() {
        List<String> names = new ArrayList<>();
        Collection<DeviceImage> values = selectedImages.values();
        for (DeviceImage deviceImage : values) {
            names.add(deviceImage.getName());
        }
        return names;
    }

    //获取所有选中的文件
    public List<Object> getSelectedFiles() {
        List<Object> files = new ArrayList<>();
        files.addAll(selectedImages.values());
        return files;
    }

    /**
     * Only unselects the path. The item stays in mDatas, and the whole list is rebound.
     */
    public void refresh(String deleted) {
        selectedImages.remove(deleted);
        notifyDataSetChanged();
    }

    /**
     * Selects the first item whose path equals the argument, or nothing if none matches. Nothing
     * is rebound, so the checkbox changes only when that row is next bound.
     */
    public void addSelected(String path) {
        for (Object deviceImage : mDatas) {
            if (((DeviceImage) deviceImage).getPath().equals(path)) {
                selectedImages.put(path, (DeviceImage) deviceImage);
                break;
            }
        }
    }

    public void refresh(List<String> deleted) {
        for (String path : deleted) {
            // The item to drop is looked up through selectedImages, so a path that is not
            // currently selected removes nothing from mDatas.
            mDatas.remove(selectedImages.get(path));
            selectedImages.remove(path);
        }
        // Group starts shift after removals, so the list is rebuilt by typing every position in
        // order, starting at 0, before the rebind reads it.
        groupNumList.clear();
        for (int i = 0; i < mDatas.size(); i++) {
            getItemViewType(i);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // One holder class serves all three layouts; only the inflated layout differs by view
        // type.
        if (viewType == ConstantUtil.GROUP_ITEM) {
            View view = LayoutInflater.from(this.context).inflate(R.layout.item_group_image, null);
            viewHolder = new BaseViewHolder(view);
        } else if (viewType == ConstantUtil.NORMAL_ITEM1) {
            View view = LayoutInflater.from(this.context).inflate(R.layout.item_normal_image1, null);
            viewHolder = new BaseViewHolder(view);
        } else {
            View view = LayoutInflater.from(this.context).inflate(R.layout.item_normal_image2, null);
            viewHolder = new BaseViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Example with dates A, A, B, B, B, C at positions 0–5 typed in order: 1 matches 0 and
        // stays out of groupNumList, 2 and 5 differ and are added, and typing 5 (the last) also
        // adds 6, giving [2, 5, 6]. Rows 0, 2 and 5 become GROUP_ITEM.
        int type = ConstantUtil.NORMAL_ITEM1;
        // Position 0 is always a header and is never stored in groupNumList; getIndexInGroup
        // counts the first group from 0.
        if (position == 0) {
            type = ConstantUtil.GROUP_ITEM;
        } else {
            DeviceImage item = (DeviceImage) mDatas.get(position);
            DeviceImage preItem = (DeviceImage) mDatas.get(position - 1);
            boolean same = compare(item, preItem);
            if (!same && !groupNumList.contains(position)) {
                groupNumList.add(position);
            } else if (same) {
                // A position that now matches its predecessor no longer starts a group, for
                // example after earlier items were removed.
                groupNumList.remove((Integer) position);
            }
            // The list size is added as an end marker once the last row is typed, closing the
            // final group.
            if (position == mDatas.size() - 1 && !groupNumList.contains(mDatas.size())) {
                groupNumList.add(mDatas.size());
            }
            // Keeps the list ascending, which getIndexInGroup needs when it stops at the first
            // start above the position.
            Collections.sort(groupNumList);
            // The index counts the header as 0. The header and the next three rows give 0 to 3, so
            // those rows use NORMAL_ITEM1, and rows from index 4 on use NORMAL_ITEM2.
            type = !same ? ConstantUtil.GROUP_ITEM : (getIndexInGroup(position) <= 3 ? ConstantUtil.NORMAL_ITEM1 : ConstantUtil.NORMAL_ITEM2);
        }
        return type;
    }

    /**
     * Returns the offset of position from the start of its group. It walks the sorted starts,
     * remembers the last one not above position, and stops at the first one above it. With [2, 5,
     * 6], position 4 reaches 5 and returns 4 − 2 = 2; position 1 reaches 2 first and returns 1 − 0
     * = 1.
     */
    public int getIndexInGroup(int position) {
        int index = position;
        int preGroupCount = 0;
        for (Integer i : groupNumList) {
            int indexWithOutLastGroup = position - i;
            if (indexWithOutLastGroup < 0) {
                index = position - preGroupCount;
                return index;
            }
            preGroupCount = i;
        }
        // Reached only when no start lies above position. The offset is then taken from the
        // largest start, or the position itself is kept if the list is empty.
        if (groupNumList.size() != 0) {
            int lastNum = groupNumList.get(groupNumList.size() - 1);
            if (position >= lastNum) {
                index = position - lastNum;
            }
        }

        return index;
    }

    /**
     * Two items fall in the same group only when year, month and day are each equal by equals.
     */
    private boolean compare(DeviceImage item, DeviceImage preItem) {
        return item.getYear().equals(preItem.getYear()) && item.getMonth().equals(preItem.getMonth()) &&
                item.getDay().equals(preItem.getDay());
    }

    /**
     * Pauses Glide requests for this activity; they stay pending until startLoadImage resumes
     * them.
     */
    public void pauseLoadImage() {
        Glide.with(this.context).pauseRequests();
    }

    public void startLoadImage() {
        Glide.with(this.context).resumeRequests();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseViewHolder baseViewHolder = (BaseViewHolder) holder;
        final DeviceImage deviceImage = (DeviceImage) mDatas.get(position);
        TextView dateView = (TextView) baseViewHolder.getView(R.id.tv_group_image_date);
        final CheckBox checkBox = (CheckBox) baseViewHolder.getView(R.id.cb_photo_select);
        ImageView imageView = (ImageView) baseViewHolder.getView(R.id.iv_image);
        final ImageView transparent = (ImageView) baseViewHolder.getView(R.id.iv_transparent);
        String date = FileUtil.transDate(deviceImage.getYear(), deviceImage.getMonth(), deviceImage.getDay());
        dateView.setText(date);
        final String path = deviceImage.getPath();
        final String uri = deviceImage.getUrlPath();
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        checkBox.setTag(position);
        // Rows are recycled, so the checked state and overlay are reset from selectedImages on
        // every bind, never left over from a previous item.
        checkBox.setChecked(this.selectedImages.containsKey(path));
        transparent.setVisibility(checkBox.isChecked() ? View.VISIBLE : View.GONE);
        // When binding, the overlay shows only in selection mode and while the item is checked.
        if (mode != Mode.SELECTION) {
            transparent.setVisibility(View.GONE);
        }
        LogUtil.e("ImageUrl", "Device: " + uri);
        if (uri != null) {
            // The lowercased text from the last dot picks the decoder. For example, "photo.GIF"
            // gives ".gif" and loads as an animated GIF, while any other ending loads as a still
            // bitmap.
            String result = uri.substring(uri.lastIndexOf("."), uri.length()).toLowerCase();
            if (".gif".equals(result)) {
                // Both branches request a square the width of a grid cell, skip the memory cache
                // and keep the resized result on disk. err_image shows while loading and
                // default_pic on failure.
                Glide.with(context).load(uri).asGif()
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .error(R.drawable.default_pic)
                        .placeholder(R.drawable.err_image)
                        .animate(R.anim.transition_in)
                        .override(ContextUtil.getGridWidth(context), ContextUtil.getGridWidth(context))
                        .skipMemoryCache(true)
                        .into(imageView);
            } else {
                Glide.with(context).load(uri)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .error(R.drawable.default_pic)
                        .placeholder(R.drawable.err_image)
                        .animate(R.anim.transition_in)
                        .override(ContextUtil.getGridWidth(context), ContextUtil.getGridWidth(context))
                        .skipMemoryCache(true)
                        .into(imageView);
            }
        }

        if (mode == Mode.SELECTION) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == Mode.SELECTION) {    //如果当前是选择模式
                    // In selection mode the checkbox is flipped in code, and the map and overlay
                    // follow its new state; outside selection mode the tap opens the picture
                    // instead.
                    checkBox.setChecked(!checkBox.isChecked());
                    transparent.setVisibility(!checkBox.isChecked() ? View.GONE : View.VISIBLE);
                    if (checkBox.isChecked()) {
                        selectedImages.put(path, deviceImage);
                    } else {
                        selectedImages.remove(path);
                    }
                    onItemCheckedChangedListener.onItemCheckChanged(v, checkBox.isChecked(), deviceImage, path);
                } else {
                    onItemCheckedChangedListener.onShowPicture(uri);
                }
            }
        });
        // The overlay repeats the image's tap handling, so a tap on a checked, overlaid item
        // toggles it back the same way.
        transparent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == Mode.SELECTION) {    //如果当前是选择模式
                    checkBox.setChecked(!checkBox.isChecked());
                    transparent.setVisibility(!checkBox.isChecked() ? View.GONE : View.VISIBLE);
                    if (checkBox.isChecked()) {
                        selectedImages.put(path, deviceImage);
                    } else {
                        selectedImages.remove(path);
                    }
                    onItemCheckedChangedListener.onItemCheckChanged(v, checkBox.isChecked(), deviceImage, path);
                } else {
                    onItemCheckedChangedListener.onShowPicture(uri);
                }
            }
        });
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already flipped itself when this runs. The map is toggled by
                // path membership, and the listener receives the box's new state.
                if (selectedImages.containsKey(path)) {
                    selectedImages.remove(path);
                    transparent.setVisibility(View.GONE);
                } else {
                    selectedImages.put(path, deviceImage);
                    transparent.setVisibility(View.VISIBLE);
                }
                onItemCheckedChangedListener.onItemCheckChanged(v, checkBox.isChecked(), deviceImage, path);
            }
        });
    }

    private String getDate(DeviceImage deviceImage) {
        int month = FileUtil.getMonth(deviceImage.getMonth());
        String day = deviceImage.getDay();
        return month + " / " + day;
    }

    /**
     * Must be set before any row is tapped, since all three click handlers call it.
     */
    public void setOnItemCheckedChangedListener(OnItemCheckedChangedListener onItemCheckedChangedListener) {
        this.onItemCheckedChangedListener = onItemCheckedChangedListener;
    }
}
