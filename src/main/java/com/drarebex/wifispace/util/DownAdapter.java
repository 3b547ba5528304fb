/*
 * ListView adapter that shows DownloadBean rows from the list handed to its constructor. getView
 * inflates item_down only when no recycled row is offered and keeps a ViewHolder in the row's tag,
 * and the holder finds each child view lazily and caches it. chargeProgress swaps in a new bean at
 * position 0 and redraws, so live progress updates only ever reach the first row.
 */
package com.drarebex.wifispace.util;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarebex.wifispace.R;
import com.drarebex.wifispace.entity.DownloadBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Describe 下载的适配器
 */

public class DownAdapter extends BaseAdapter {

    /**
     * Overwritten on every getView call, so it only holds the holder of the row bound most
     * recently.
     */
    ViewHolder viewHolder;

    private Context context;

    /**
     * The constructor replaces this list with the caller's list by reference. Later changes the
     * caller makes show up after notifyDataSetChanged.
     */
    private List<DownloadBean> list_down = new ArrayList<>();

    private LayoutInflater mInflater;

    //进度条
    private ProgressBar mPrgressBar;

    private HashMap<String, String> hashMap;

    private int prg = -1;

    public DownAdapter(Context context, List<DownloadBean> list, int p) {
        mInflater = LayoutInflater.from(context);
        list_down = list;
        prg = p;
    }

    @Override
    public int getCount() {
        return list_down.size();
    }

    @Override
    public Object getItem(int position) {
        return list_down.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is simply the position, so ids shift whenever rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder = null;
        DownloadBean downloadBean = list_down.get(position);
        // A recycled convertView already carries the ViewHolder stored in its tag by an earlier
        // call, which avoids inflating and looking up views again.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_down, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every bound field is reset on each call, because a recycled row still shows the previous
        // item's progress, name, size and speed.
        viewHolder.getDown_jindu().setProgress(downloadBean.getProgress());
        viewHolder.getDown_name().setText(downloadBean.getDownName());
        viewHolder.getDown_sd().setText(TypeConverUtil.getsud(downloadBean.getJindu(), 0));
        // The speed text is TypeConverUtil.getsud's result with "/S" appended.
        viewHolder.getText_sudus().setText(TypeConverUtil.getsud(downloadBean.getSudu(), 0) + "/" + "S");
        return convertView;
    }

    /**
     * Each getter calls findViewById once and then returns the cached view for later binds of the
     * same row.
     */
    public class ViewHolder {

        private ImageView down_imag;     //文件图标
        private TextView down_name;             //文件名字
        private ProgressBar down_jindu;          //进度条
        private TextView text_sudus;          //下载速度
        private TextView down_sd;             //下载大小
        private View root;

        public ViewHolder(View root) {
            this.root = root;
        }

        public ImageView getDown_imag() {
            if (down_imag == null) {
                down_imag = root.findViewById(R.id.down_image);
            }
            return down_imag;
        }

        public TextView getDown_name() {
            if (down_name == null) {
                down_name = root.findViewById(R.id.down_name);
            }
            return down_name;
        }

        public void setDown_name(String downname) {
            if (down_name == null) {
                down_name = root.findViewById(R.id.down_name);
            }
            down_name.setText(downname);
        }

        public ProgressBar getDown_jindu() {
            if (down_jindu == null) {
                down_jindu = root.findViewById(R.id.down_jindus);
            }
            return down_jindu;
        }

        public void setDown_jindu(int prg) {
            if (down_jindu == null) {
                down_jindu = root.findViewById(R.id.down_jindus);
            }
            down_jindu.setProgress(prg);
        }

        public TextView getText_sudus() {
            if (text_sudus == null) {
                text_sudus = root.findViewById(R.id.text_sudus);
            }
            return text_sudus;
        }

        public TextView getDown_sd() {
            if (down_sd == null) {
                down_sd = root.findViewById(R.id.down_sd);
            }
            return down_sd;
        }
    }

    /**
     * Replaces only the first entry, whichever download the bean belongs to, and throws
     * IndexOutOfBoundsException on an empty list. notifyDataSetChanged redraws all visible rows
     * and must run on the UI thread.
     */
    public void chargeProgress(DownloadBean downloadBean) {
        Log.i("aae", "gengxin");
        list_down.set(0, downloadBean);
        notifyDataSetChanged();
    }
}
