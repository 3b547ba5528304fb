/*
 * Shows a grid of images split into day groups, with a header row wherever the month-and-day of an
 * image's date differs from the row before, and lets the user tick images in selection mode. The
 * rows and the selection both live in the shared ImageInfo: mDatas is the same list object as
 * imageInfo.imageList. The click handlers, setAllSelected, cancelAllSelected and
 * refreshAfterDelete all change selectedImages. getItemViewType both picks a row's layout and
 * records group boundaries in groupNumList, which getIndexInGroup then reads, so an index is only
 * right once the boundaries before that position are recorded.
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
import com.drarebex.wifispace.entity.ImageInfo;
import com.drarebex.wifispace.entity.PhoneImage;
import com.drarebex.wifispace.interfaces.Mode;
import com.drarebex.wifispace.interfaces.OnItemCheckedChangedListener;
import com.drarebex.wifispace.util.ContextUtil;
import com.drarebex.wifispace.util.FileUtil;
import com.drarebex.wifispace.util.ImagePathUtil;
import com.drarebex.wifispace.util.LogUtil;
import com.drarebex.wifispace.view.BaseViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PhoneImageAdapter extends MyBaseAdapter {

    private Activity context;
    /**
     * In SELECTION mode checkboxes show and taps toggle selection. In NORMAL mode checkboxes are
     * gone and taps pass the content url to onShowPicture.
     */
    private Mode mode = Mode.NORMAL;
    /**
     * Start positions of each day group after the first, plus mDatas.size() as a closing entry
     * once the last row has been typed. Kept ascending with no duplicates.
     */
    private List<Integer> groupNumList = new ArrayList<>();
    /**
     * Set only by setAllSelected and cleared only by cancelAllSelected. Single-item taps leave it
     * unchanged.
     */
    private boolean isAllSelected;

    private OnItemCheckedChangedListener onItemCheckedChangedListener;

    private ImageInfo imageInfo;

    public PhoneImageAdapter(Activity context, ImageInfo imageInfo) {
        this.context = context;
        this.imageInfo = imageInfo;
        // Because this is the same list, removals in refreshAfterDelete also shrink
        // imageInfo.imageList.
        mDatas = imageInfo.imageList;
    }

    public boolean isAllSelected() {
        return isAllSelected;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        // Rebinds every row so that checkbox visibility follows the new mode.
        notifyDataSetChanged();
    }

    public Mode getMode() {
        return mode;
    }

    /**
     * 刷新所有选中的图片（paths）
     */
    public void refresh(List<String> path, List<String> urls) {
        List<PhoneImage> list = new ArrayList<>();
        int i = 0;
        // 构造成数据
        for (String p : path) {
            File file = new File(p);
            // urls.get(i++) pairs each path with the url at the same index, so urls needs at least
            // as many entries as path. The built images serve only as path keys for
            // refreshAfterDelete.
            PhoneImage image = new PhoneImage(file.getName(), p, urls.get(i++), file.lastModified());
            list.add(image);
        }
        refreshAfterDelete(list);
    }

    public void pauseLoad() {
        // Pauses and resumes Glide requests tied to this activity. Rows bound while paused stay
        // unloaded until startLoad is called.
        Glide.with(this.context).pauseRequests();
    }

    public void startLoad() {
        Glide.with(this.context).resumeRequests();
    }

    public void refreshAfterDelete(List<PhoneImage> success) {
        // Removes every row whose path equals any path in success. Removal goes through the
        // iterator so the list can change while it is being walked.
        Iterator<PhoneImage> iter = mDatas.iterator();
        while (iter.hasNext()) {
            PhoneImage item1 = iter.next();
            for (PhoneImage item2 : success) {
                if (item1.getPath().equals(item2.getPath())) {
                    iter.remove();
                }
            }
        }
        int total = mDatas.size();
        // The selection is emptied and the boundaries are dropped because the positions have
        // shifted. The loop below rebuilds the boundaries in ascending order, and its last call
        // adds the new size.
        imageInfo.selectedImages.clear();
        groupNumList.clear();
        // An empty list skips the rebuild and leaves groupNumList empty.
        if (total > 0) {
            // rebuilds groupNumList as a side effect
            for (int i = 0; i < mDatas.size(); i++) {
                getItemViewType(i);
            }
        }
        notifyDataSetChanged();
    }

    public void cancelAllSelected(boolean isDelete) {
        // With isDelete true the selection set is kept as it is. Either way the flag drops and all
        // rows rebind, so checkboxes and overlays reread selectedImages.
        if (!isDelete) {
            imageInfo.selectedImages.clear();
        }
        isAllSelected = false;
        notifyDataSetChanged();
    }

    /**
     * 设置全选
     */
    public void setAllSelected() {
        imageInfo.selectedImages.clear();
        // Copies the current rows, since imageList is mDatas, replacing any earlier selection.
        // notifyItemChanged on each position then rebinds each row so its checkbox reads the new
        // set.
        imageInfo.selectedImages.addAll(imageInfo.imageList);
        isAllSelected = true;
        for (int i = 0; i < mDatas.size(); i++) {
            notifyItemChanged(i);
        }
    }

    /**
     * Position 0 is always a header. A row whose month-and-day differs from the previous row is a
     * header. Other rows use NORMAL_ITEM1 while their index in the group is at most 3, then
     * NORMAL_ITEM2. Each call adds or drops its position in groupNumList, which stays ascending
     * and holds each boundary once. For example, days A,A,B,B add 2 at position 2 and the size 4
     * at position 3, giving [2,4].
     */
    @Override
    public int getItemViewType(int position) {
        int res;
        if (position == 0) {
            res = ConstantUtil.GROUP_ITEM;
        } else {
            PhoneImage beanCur = (PhoneImage) mDatas.get(position);
            PhoneImage beanPre = (PhoneImage) mDatas.get(position - 1);
            boolean isSameDay = compare(beanCur, beanPre);
            // contains() stops a boundary from being added twice when the same row is typed again
            // on rebind or scroll.
            if (!isSameDay && !groupNumList.contains(position)) {
                groupNumList.add(position);
            } else if (isSameDay) {
                // A row on the same day as the one before it may not be a boundary, so any entry
                // left from an earlier list state is dropped.
                groupNumList.remove((Integer) position);
            }
            // The closing entry is added only when the last row is typed. Until then
            // getIndexInGroup measures the last group from its start boundary.
            if (position == mDatas.size() - 1 && !groupNumList.contains(mDatas.size())) {
                groupNumList.add(mDatas.size());
            }
            // Rows can be typed out of order, for example while scrolling upward, so sorting keeps
            // the walk in getIndexInGroup valid.
            Collections.sort(groupNumList);
            if (!isSameDay) {
                res = ConstantUtil.GROUP_ITEM;
            } else {
                // Example with boundaries [2,4]: position 3 has index 1, so it gets NORMAL_ITEM1.
                // Indexes 1 to 3 in a group use NORMAL_ITEM1, and index 4 onward uses
                // NORMAL_ITEM2.
                if (getIndexInGroup(position) <= 3) {
                    res = ConstantUtil.NORMAL_ITEM1;
                } else {
                    res = ConstantUtil.NORMAL_ITEM2;
                }
            }
        }
        return res;
    }

    /**
     * 判断两张图片是否是同一天图片
     *
     * @return 两张图片是同一天返回true; 反之，返回false
     */
    private boolean compare(PhoneImage curBean, PhoneImage preBean) {
        // Compares the text FileUtil.getMonthAndDay gives for each date. That is the same text
        // onBindViewHolder shows in the header, so grouping and labels agree.
        return FileUtil.getMonthAndDay(curBean.getDate()).equals(FileUtil.getMonthAndDay(preBean.getDate()));
    }

    public int getIndexInGroup(int position) {
        // Walks the ascending boundaries, keeping the previous one in i. The first boundary above
        // position gives position minus its group's start. With [2,4]: position 3 gives 3-2=1, and
        // position 1 gives 1-0=1.
        int i = 0;
        for (Integer num : groupNumList) {
            if (position - num < 0) {
                return position - i;
            }
            i = num;
        }
        // If no boundary lies above position, the result is the offset from the last boundary;
        // with [2,4], position 5 gives 1. With no boundaries, position is returned unchanged.
        if (groupNumList.size() != 0) {
            int lastNum = groupNumList.get(groupNumList.size() - 1);
            if (position >= lastNum) {
                position -= lastNum;
            } else {
                position = -1;
            }
        }
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        // GROUP_ITEM uses the header layout and NORMAL_ITEM1 its own layout; any other type falls
        // to item_normal_image2. Inflating with a null root drops the layout_ parameters of each
        // layout's root view.
        if (viewType == ConstantUtil.GROUP_ITEM) {
            holder = new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_image, null));
        } else if (viewType == ConstantUtil.NORMAL_ITEM1) {
            holder = new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_normal_image1, null));
        } else {
            holder = new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_normal_image2, null));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseViewHolder holder1 = (BaseViewHolder) holder;

        final PhoneImage phoneImage = (PhoneImage) mDatas.get(position);
        // All four views are used without null checks, so every layout that reaches this bind
        // needs these ids.
        TextView textView = (TextView) holder1.getView(R.id.tv_group_image_date);
        final CheckBox checkBox = (CheckBox) holder1.getView(R.id.cb_photo_select);
        ImageView imageView = (ImageView) holder1.getView(R.id.iv_image);
        final ImageView transparent = (ImageView) holder1.getView(R.id.iv_transparent);
        textView.setText(FileUtil.getMonthAndDay(phoneImage.getDate()));
        final String path = phoneImage.getPath();
        final String uri = phoneImage.getContentUrl();
        if (mode == Mode.SELECTION) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }

        // Checked state and overlay are read from selectedImages on each bind rather than kept in
        // the recycled view, so a reused holder does not carry another image's state.
        checkBox.setChecked(imageInfo.selectedImages.contains(phoneImage));
        transparent.setVisibility(checkBox.isChecked() ? View.VISIBLE : View.GONE);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        checkBox.setTag(position);
        String aUri = ImagePathUtil.getAbsoluteUrl(context, uri);
        // A null or dotless aUri gives a result that is not ".gif". Lower-casing lets ".GIF" match
        // as well.
        String result = aUri == null ? "" : aUri.substring(Math.max(aUri.lastIndexOf("."), 0), aUri.length()).toLowerCase();
        LogUtil.e("ImageUrl", "Phone: " + aUri);

        // With a null content url no load starts for this row.
        if (uri != null) {
            // GIFs load as animations and everything else as a bitmap. Both are resized to a
            // square of the grid width, cache the transformed result on disk and skip the memory
            // cache. err_image shows while loading and default_pic on failure.
            if (".gif".equals(result)) {
                Glide.with(context)
                        .load(aUri)
                        .asGif()
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .placeholder(R.drawable.err_image)
                        .error(R.drawable.default_pic)
                        .animate(R.anim.transition_in)
                        .override(ContextUtil.getGridWidth(context), ContextUtil.getGridWidth(context))
                        .skipMemoryCache(true)
                        .into(imageView);
            } else {
                Glide.with(context)
                        .load(aUri)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .placeholder(R.drawable.err_image)
                        .error(R.drawable.default_pic)
                        .animate(R.anim.transition_in)
                        .override(ContextUtil.getGridWidth(context), ContextUtil.getGridWidth(context))
                        .skipMemoryCache(true)
                        .into(imageView);
            }
        }

        // In selection mode a tap flips the box, adds or removes the image in selectedImages and
        // reports the new state. The listener is called without a null check, so it must be set
        // before the first tap.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == Mode.SELECTION) {
                    checkBox.setChecked(!checkBox.isChecked());
                    transparent.setVisibility(checkBox.isChecked() ? View.VISIBLE : View.GONE);
                    if (!imageInfo.selectedImages.contains(phoneImage)) {
                        imageInfo.selectedImages.add(phoneImage);
                        transparent.setVisibility(View.VISIBLE);
                    } else {
                        imageInfo.selectedImages.remove(phoneImage);
                        transparent.setVisibility(View.GONE);
                    }
                    onItemCheckedChangedListener.onItemCheckChanged(v, checkBox.isChecked(), phoneImage, path);
                } else {
                    onItemCheckedChangedListener.onShowPicture(uri);
                }
            }
        });
        // The overlay covers a selected image, so it needs the same handler for a tap on a
        // selected image to unselect it.
        transparent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == Mode.SELECTION) {
                    checkBox.setChecked(!checkBox.isChecked());
                    transparent.setVisibility(checkBox.isChecked() ? View.VISIBLE : View.GONE);
                    if (!imageInfo.selectedImages.contains(phoneImage)) {
                        imageInfo.selectedImages.add(phoneImage);
                        transparent.setVisibility(View.VISIBLE);
                    } else {
                        imageInfo.selectedImages.remove(phoneImage);
                        transparent.setVisibility(View.GONE);
                    }
                    onItemCheckedChangedListener.onItemCheckChanged(v, checkBox.isChecked(), phoneImage, path);
                } else {
                    onItemCheckedChangedListener.onShowPicture(uri);
                }
            }
        });
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean state;
                // A CheckBox toggles itself before this runs, so only the set and overlay are
                // updated. The reported state comes from set membership rather than from the box.
                if (!imageInfo.selectedImages.contains(phoneImage)) {
                    state = true;
                    imageInfo.selectedImages.add(phoneImage);
                    transparent.setVisibility(View.VISIBLE);
                } else {
                    state = false;
                    imageInfo.selectedImages.remove(phoneImage);
                    transparent.setVisibility(View.GONE);
                }
                onItemCheckedChangedListener.onItemCheckChanged(v, state, phoneImage, path);
            }
        });
    }

    public void setOnItemCheckedChangedListener(OnItemCheckedChangedListener onItemCheckedChangedListener) {
        this.onItemCheckedChangedListener = onItemCheckedChangedListener;
    }
}
