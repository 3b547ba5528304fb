/*
 * An abstract RecyclerView adapter for swipe-menu rows with an optional multi-select mode.
 * onBindViewHolder binds the shared parts: checkbox visibility follows the mode, the checked state
 * comes from whether the item is a value in selectedItems, and taps, menu clicks and long presses
 * go to the ItemTouchListener. Subclasses bind row content and decide the selection key through
 * onItemClicked, setAllSelected and the getSelected methods. setMode, setType and clearSelect each
 * rebind the whole list, and refresh drops deleted items by key from both the data and the
 * selection.
 */
package com.drarebex.wifispace.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.drarebex.wifispace.R;
import com.drarebex.wifispace.interfaces.ItemTouchListener;
import com.drarebex.wifispace.interfaces.Mode;
import com.drarebex.wifispace.util.LogUtil;
import com.drarebex.wifispace.view.BaseViewHolder;
import com.drarebex.wifispace.view.SwipeItemLayout;

import java.util.HashMap;
import java.util.List;

public abstract class BaseSwipeAdapter<T> extends MyBaseAdapter {
    protected Context context;
    protected ItemTouchListener itemTouchListener;
    /**
     * setType stores this value and rebinds the list.
     */
    protected Type type = Type.RIGHT_MENU; //默认开启右侧菜单
    protected Mode mode = Mode.NORMAL;  //默认普通模式（不显示checkbox）
    /**
     * Maps a subclass-chosen key to the selected item. Checkboxes read the values, while refresh
     * and the subclasses work through the keys.
     */
    protected HashMap<String, T> selectedItems = new HashMap<>();

    public BaseSwipeAdapter(Context context, List mDatas) {
        super(mDatas);
        this.context = context;
    }

    //定义SwipeItemLayout的左右侧边菜单
    public enum Type {
        RIGHT_MENU, DISABLE_SWIPE_MENU
    }

    //定义item点击事件
    public void setItemTouchListener(ItemTouchListener listener) {
        this.itemTouchListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_swipe_right_menu, null));
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        BaseViewHolder baseViewHolder = (BaseViewHolder) holder;
        final SwipeItemLayout swipeItemLayout = (SwipeItemLayout) baseViewHolder.getView(R.id.swipe_layout);
        final CheckBox checkBox = (CheckBox) baseViewHolder.getView(R.id.cb_select);

        //初始化设置
        swipeItemLayout.setSwipeEnable(false);

        //多选模式显示checkbox
        if (mode == Mode.SELECTION) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }

        //Checkbox选中状态
        if (selectedItems.containsValue(mDatas.get(position))) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        //item选中监听
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CheckBox flips its own state before onClick runs, so this line undoes that flip.
                // onItemClicked then changes selectedItems, and the subclass's rebind sets the box
                // from the map.
                checkBox.setChecked(!checkBox.isChecked());
                onItemClicked(position);
            }
        });

        // Row tap, copy, delete and long-press handlers are attached only if setItemTouchListener
        // was called before binding.
        if (itemTouchListener != null) {
            //点击事件
            baseViewHolder.getView(R.id.swipe_click).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In selection mode a tap toggles the item and is still reported to
                    // onSwipeItemClick.
                    if (mode == Mode.SELECTION) {
                        onItemClicked(position);
                    }
                    LogUtil.e("tv_select_all", "position: " + position);
                    itemTouchListener.onSwipeItemClick(position);
                }
            });
            //copy菜单的点击事件
            baseViewHolder.getView(R.id.item_copy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemTouchListener.onSwipeCopyClick(position);
                    swipeItemLayout.close();
                }
            });
            //删除菜单的点击事件
            baseViewHolder.getView(R.id.item_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemTouchListener.onSwipeDeleteClick(position);
                    swipeItemLayout.close();
                }
            });
            //长按事件
            baseViewHolder.getView(R.id.swipe_click).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Long presses are reported only in NORMAL mode, but returning true consumes
                    // them in every mode.
                    if (mode == Mode.NORMAL) {
                        itemTouchListener.onItemLongClick(v, position);
                    }
                    return true;
                }
            });
        }
    }

    public HashMap<String, T> getSelectedItems() {
        return selectedItems;
    }

    public void clearSelect() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    //删除所选项目后除了更新数据也更新集合选项
    public void refresh(List<String> deleted) {
        for (String s : deleted) {
            mDatas.remove(selectedItems.get(s));
            selectedItems.remove(s);
        }
        notifyDataSetChanged();
    }

    public void setType(Type type) {
        this.type = type;
        notifyDataSetChanged();
    }

    public Mode getMode() {
        return mode;
    }

    public abstract void setAllSelected(boolean flag);

    public abstract void onItemClicked(int position);

    public abstract List<String> getSelectedUrls();

    public abstract List<String> getSelectedNames();

    public abstract List<String> getSelectedPaths();

    public abstract List<Object> getSelectedFiles();

    /**
     * Rebinding is what shows or hides the checkboxes on rows already on screen.
     */
    public void setMode(Mode mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }
}
