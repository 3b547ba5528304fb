/*
 * Lists wifi networks, showing the SSID, a connected marker and a signal icon chosen from the lock
 * state and the signal level. Row taps reach the listener through the inner ViewHolder. The
 * listener comes from the constructor and can be replaced later with the setter.
 */
package com.drarebex.wifispace.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drarebex.wifispace.R;
import com.drarebex.wifispace.entity.WifiListEntity;
import com.drarebex.wifispace.interfaces.OnRecyclerViewItemClickListener;
import com.drarebex.wifispace.view.BaseViewHolder;

import java.util.List;

public class WifiInternetAdapter extends MyBaseAdapter {

    private OnRecyclerViewItemClickListener onItemClickListener;

    public WifiInternetAdapter(List<WifiListEntity> mDatas, OnRecyclerViewItemClickListener onItemClickListener) {
        super(mDatas);
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with false keeps the row's layout parameters without attaching it, since
        // RecyclerView attaches it itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wifi_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder holder1 = (ViewHolder) holder;
        WifiListEntity wifiListEntity = (WifiListEntity) mDatas.get(position);
        holder1.setText(R.id.wifi_ssid, wifiListEntity.getSSID());
        if (wifiListEntity.isConnected()) {
            holder1.getView(R.id.iv_connected_tag).setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the marker's space, so rows keep the same layout
            // whether connected or not.
            holder1.getView(R.id.iv_connected_tag).setVisibility(View.INVISIBLE);
        }
        int signal = wifiListEntity.getSignal();
        String security = wifiListEntity.getSecurity();
        ImageView wifiIcon = (ImageView) holder1.getView(R.id.iv_wifi_signal);
        setIcon(signal, security, wifiIcon);
    }

    private void setIcon(int signal, String security, ImageView wifiIcon) {
        // Only the exact string "NONE" counts as open; any other value picks a lock icon. security
        // must be non-null, as equals is called on it.
        boolean lock = !security.equals("NONE");
        if (lock) {
            // Thresholds are exclusive: above 75 is level 3, 51 to 75 level 2, 26 to 50 level 1,
            // and 25 or less level 0. For example, a signal of 75 shows level 2 and 76 shows level
            // 3.
            if (signal > 75) {
                wifiIcon.setImageResource(R.drawable.wifi_lock_3);
            } else if (signal > 50) {
                wifiIcon.setImageResource(R.drawable.wifi_lock_2);
            } else if (signal > 25) {
                wifiIcon.setImageResource(R.drawable.wifi_lock_1);
            } else {
                wifiIcon.setImageResource(R.drawable.wifi_lock_0);
            }
        } else {
            if (signal > 75) {
                wifiIcon.setImageResource(R.drawable.wifi_unlock_3);
            } else if (signal > 50) {
                wifiIcon.setImageResource(R.drawable.wifi_unlock_2);
            } else if (signal > 25) {
                wifiIcon.setImageResource(R.drawable.wifi_unlock_1);
            } else {
                wifiIcon.setImageResource(R.drawable.wifi_unlock_0);
            }
        }
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * A non-static inner class, so each click reads the adapter's current listener. A listener set
     * later through the setter also applies to holders that already exist.
     */
    public class ViewHolder extends BaseViewHolder implements View.OnClickListener {

        public ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                // getAdapterPosition gives the position at click time and can be
                // RecyclerView.NO_POSITION while the row is being removed or an adapter update has
                // not yet been laid out.
                onItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
