/*
 * A ListView adapter for the entries of one device folder. Each row builds a remote URL from
 * Api.DEVICE_URL, the last entry of the controller's list_path and the item name, and caches that
 * URL on the item. It then chooses the icon by file type, with Glide loading picture thumbnails
 * and animating GIFs. Size and time are shown only for non-folders, and row taps go to the
 * OnItemClickListener given at construction. ViewHolder looks up each child view the first time it
 * is asked for and keeps it.
 */
package com.drarebex.wifispace.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.drarebex.wifispace.R;
import com.drarebex.wifispace.controller.AllFileController;
import com.drarebex.wifispace.entity.DeviceAllFile;
import com.drarebex.wifispace.path.Api;
import com.drarebex.wifispace.util.LogUtil;

import java.util.HashMap;
import java.util.List;

public class AllFileDeviceAdapter extends BaseAdapter {
    private Activity context;
    private List<DeviceAllFile> fileBeanses;
    private LayoutInflater mInflate;
    private int anInt;
    private String size;
    HashMap<String, Bitmap> map;
    private AllFileController allFileController;
    /**
     * Prefix for every item URL; the folder path and file name are appended to it in getView.
     */
    private String basePath = Api.DEVICE_URL;
    /**
     * Kept as a field but reassigned on every getView call, so it only ever refers to the row
     * being bound.
     */
    private ViewHolder viewHolder = null;
    private OnItemClickListener listener;

    public AllFileDeviceAdapter(Activity context, List<DeviceAllFile> fileBeanses, int anInt, OnItemClickListener listener) {
        this.context = context;
        this.fileBeanses = fileBeanses;
        this.anInt = anInt;
        this.mInflate = LayoutInflater.from(context);
        this.map = new HashMap<String, Bitmap>();
        allFileController = AllFileController.getInstance(context);
        this.listener = listener;
    }

    /**
     * Same as the other constructor, except that anInt keeps its default of 0.
     */
    public AllFileDeviceAdapter(Activity context, List<DeviceAllFile> fileBeanses, OnItemClickListener listener) {
        this.context = context;
        this.fileBeanses = fileBeanses;
        this.mInflate = LayoutInflater.from(context);
        this.map = new HashMap<String, Bitmap>();
        allFileController = AllFileController.getInstance(context);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return fileBeanses.size();
    }

    @Override
    public Object getItem(int position) {
        return fileBeanses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        viewHolder = null;
        // A new row is inflated only when there is no view to recycle, and its holder travels with
        // it as the tag.
        if (convertView == null) {
            convertView = mInflate.inflate(R.layout.swipe_item_layout, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final DeviceAllFile bean = fileBeanses.get(position);
        // list_path must not be empty, or get(size - 1) throws. For example, a last entry of
        // "/DCIM" and a url_name of "a.jpg" give "/DCIM/a.jpg".
        String uri = allFileController.list_path.get(allFileController.list_path.size() - 1) + "/" + bean.getUrl_name();
        // The URL is built once per item and reused afterwards, so it reflects list_path at the
        // moment the item was first shown.
        if (bean.getUrlPath() == null) {
            bean.setUrlPath(basePath + uri);
            LogUtil.i("file", "url: " + basePath + uri);
        }
        // A recycled row may still be loading another row's picture; that load is dropped first.
        Glide.clear(viewHolder.getIconIV());
        if (bean.getFileType() == DeviceAllFile.Type.FOLDER) {
            viewHolder.getIconIV().setImageResource(R.drawable.folder_iv);
        } else if (bean.getFileType() == DeviceAllFile.Type.IMAGE) {
            if (bean.getUrlPath() != null) {
                String url = bean.getUrlPath();
                // The extension keeps its dot and is lowercased, so a URL ending in "IMG.GIF"
                // gives ".gif" and takes the animated branch.
                String result = url.substring(url.lastIndexOf("."), url.length()).toLowerCase();
                if (".gif".equals(result)) {
                    // asGif keeps the animation, and DiskCacheStrategy.SOURCE caches the
                    // downloaded original so scrolling back does not fetch it again.
                    Glide.with(context).load(url)
                            .asGif()
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(viewHolder.getIconIV());
                } else {
                    // Every other picture extension is decoded as a still bitmap, with the same
                    // disk caching.
                    Glide.with(context).load(url)
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(viewHolder.getIconIV());
                }
            }
        } else if (bean.getFileType() == DeviceAllFile.Type.VIDEO) {
            viewHolder.getIconIV().setImageResource(R.drawable.video_iv1);
        } else if (bean.getFileType() == DeviceAllFile.Type.MUSIC) {
            viewHolder.getIconIV().setImageResource(R.drawable.music_iv1);
        } else if (bean.getFileType() == DeviceAllFile.Type.DOC) {
            viewHolder.getIconIV().setImageResource(R.drawable.file_iv1);
        } else {
            viewHolder.getIconIV().setImageResource(R.drawable.allfile_iv);
        }
        viewHolder.getTvName().setText(bean.getTitle());
        // Folders have their size and time set to empty text, so a recycled row does not keep a
        // previous file's values.
        if (bean.getFileType() != DeviceAllFile.Type.FOLDER) {
            viewHolder.getTvSize().setText(bean.getSize());
            viewHolder.getTvTime().setText(bean.getTime());
        } else {
            viewHolder.getTvSize().setText("");
            viewHolder.getTvTime().setText("");
        }
        viewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener comes from the constructor and receives the position captured when
                // this row was bound.
                listener.onItemClicked(position);
            }
        });
        // The click listener makes the row take the touch; being long-clickable without a
        // listener of its own, the row hands a long press on to the list's OnItemLongClickListener.
        viewHolder.root.setLongClickable(true);
        return convertView;
    }

    public interface OnItemClickListener {
        void onItemClicked(int position);
    }

    /**
     * Holds the row's root view and finds each child view once, on first request, instead of on
     * every bind.
     */
    public class ViewHolder {
        View root;
        private ImageView iv_item_bean_thumbnail;
        private TextView tv_item_bean_name, tv_item_bean_size, tv_item_bean_time;

        public ViewHolder(View root) {
            this.root = root;
        }

        public ImageView getIconIV() {
            if (iv_item_bean_thumbnail == null) {
                this.iv_item_bean_thumbnail = (ImageView) root.findViewById(R.id.iv_item_bean_thumbnail);
            }
            return iv_item_bean_thumbnail;
        }

        public TextView getTvName() {
            if (tv_item_bean_name == null) {
                this.tv_item_bean_name = (TextView) root.findViewById(R.id.tv_item_bean_name);
            }
            return tv_item_bean_name;
        }

        public TextView getTvTime() {
            if (tv_item_bean_time == null) {
                this.tv_item_bean_time = (TextView) root.findViewById(R.id.tv_item_bean_time);
            }
            return tv_item_bean_time;
        }

        public TextView getTvSize() {
            if (tv_item_bean_size == null) {
                this.tv_item_bean_size = (TextView) root.findViewById(R.id.tv_item_bean_size);
            }
            return tv_item_bean_size;
        }
    }
}
