/*
 * Lists image folders, with each row showing the folder name, the number of its image paths in
 * parentheses and a cover image loaded by Glide. A tap on a row passes the view and the position
 * captured at bind time to an optional listener.
 */
package com.drarebex.wifispace.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.drarebex.wifispace.R;
import com.drarebex.wifispace.entity.ImageInfo;
import com.drarebex.wifispace.view.BaseViewHolder;

import java.util.List;

public class PhoneImageFolderAdapter extends MyBaseAdapter {

    private Context context;
    private OnItemClickListener onItemClickListener;

    public PhoneImageFolderAdapter(Context context, List<ImageInfo> mDatas) {
        super(mDatas);
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root drops the layout_ parameters of the row's root view.
        return new BaseViewHolder(LayoutInflater.from(context).inflate(R.layout.item_phone_image_folder, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        BaseViewHolder holder1 = (BaseViewHolder) holder;
        holder1.convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; with none set, taps do nothing.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });
        ImageInfo imageFile = (ImageInfo) mDatas.get(position);
        holder1.setText(R.id.tv_item_phone_folder_name, imageFile.getName());
        holder1.setText(R.id.tv_item_phone_image_num, "(" + imageFile.getImagePaths().size() + ")");
        // SOURCE keeps the original downloaded data in the disk cache, and default_pic shows until
        // the cover loads.
        Glide.with(context)
                .load(imageFile.getDisplayImageUri())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.drawable.default_pic)
                .into((ImageView) holder1.getView(R.id.iv_item_phone_image_folder));
    }

    /**
     * Receives the tapped row view and its adapter position as captured when the row was bound.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }
}
