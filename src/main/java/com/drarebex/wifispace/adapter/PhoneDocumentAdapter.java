/*
 * Lists documents on the phone with title, size, date and a fixed file icon, built on
 * BaseSwipeAdapter. A tap toggles the document in the inherited selectedItems map keyed by path,
 * and setAllSelected fills or empties that map. Both rebind the whole list.
 */
package com.drarebex.wifispace.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.drarebex.wifispace.R;
import com.drarebex.wifispace.entity.PhoneDocument;
import com.drarebex.wifispace.util.FileUtil;
import com.drarebex.wifispace.view.BaseViewHolder;

import java.util.List;

public class PhoneDocumentAdapter extends BaseSwipeAdapter {

    public PhoneDocumentAdapter(Context context, List<PhoneDocument> mDatas) {
        super(context, mDatas);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        BaseViewHolder baseViewHolder = (BaseViewHolder) holder;
        final PhoneDocument editBean = (PhoneDocument) mDatas.get(position);
        baseViewHolder.setText(R.id.tv_item_bean_name, editBean.getTitle());
        ((ImageView) baseViewHolder.getView(R.id.iv_item_bean_thumbnail)).setImageResource(R.drawable.file_iv1);
        baseViewHolder.setText(R.id.tv_item_bean_size, FileUtil.getSize(editBean.getSize()));
        // The date comes from a single value through FileUtil.getDate, where the device adapters
        // join year, month and day with transDate.
        baseViewHolder.setText(R.id.tv_item_bean_time, FileUtil.getDate(editBean.getDate()));
    }

    @Override
    public void onItemClicked(int position) {
        // The same path toggles: the first click adds the document, and the next click removes it.
        PhoneDocument bean = (PhoneDocument) mDatas.get(position);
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
    public void setAllSelected(boolean allSelected) {
        // Selecting all keys each document by path, so documents sharing a path collapse into one
        // entry; false clears the map.
        if (allSelected) {
            for (int i = 0; i < mDatas.size(); i++) {
                PhoneDocument document = (PhoneDocument) mDatas.get(i);
                selectedItems.put(document.getPath(), document);
            }
        } else {
            selectedItems.clear();
        }
        notifyDataSetChanged();
    }
}
