/*
 * Shows a full-width popup menu at the bottom of the screen with share, copy and delete entries.
 * The constructor inflates the menu, sets the window options and registers this class as the click
 * handler for all three entries. onClick maps the clicked view id to the matching
 * OnMenuClickedListener callback. A tap outside the popup is consumed, so the popup stays open
 * until the caller closes it.
 */
package com.drarebex.wifispace.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarebex.wifispace.R;

public class MenuPopWindow extends PopupWindow implements View.OnClickListener {

    private TextView tv_share;

    private TextView tv_copy;

    private TextView tv_delete;

    /**
     * Can be null; clicks are then ignored.
     */
    private OnMenuClickedListener onMenuClickedListener;

    public MenuPopWindow(Context context) {

        View inflate = LayoutInflater.from(context).inflate(R.layout.pop_group_layout, null);

        //设置ContentView
        setContentView(inflate);
        //设置宽高
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置焦点
        setFocusable(false);
        //设置动画
        setAnimationStyle(R.style.PopAnim);
        //设置背景颜色
        setBackgroundDrawable(null);
        //设置popupWindow以外可点击
        setOutsideTouchable(true);
        //设置popupWindow的触摸拦截器
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                //触摸发生在窗口外部时拦截
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    return true;
                }

                // Touches inside the popup pass on to the menu entries.
                return false;
            }
        });
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        tv_share = (TextView) inflate.findViewById(R.id.tv_share);
        tv_copy = (TextView) inflate.findViewById(R.id.tv_copy);
        tv_delete = (TextView) inflate.findViewById(R.id.tv_delete);

        tv_share.setOnClickListener(this);
        tv_copy.setOnClickListener(this);
        tv_delete.setOnClickListener(this);

    }

    public void show(View view) {
        // The view only serves to find the window; the popup is always placed at the bottom with
        // no offset.
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {

        // With no listener set, a tap on a menu entry does nothing.
        if (onMenuClickedListener != null) {
            switch (v.getId()) {
                case R.id.tv_copy:
                    onMenuClickedListener.onCopyClicked();
                    break;
                case R.id.tv_delete:
                    onMenuClickedListener.onDeleteClicked();
                    break;
                case R.id.tv_share:
                    onMenuClickedListener.onShareClicked();
                    break;
            }
        }

    }

    public void setOnMenuClickedListener(OnMenuClickedListener listener) {
        this.onMenuClickedListener = listener;
    }

    /**
     * Receives one call per tap on the matching menu entry.
     */
    public interface OnMenuClickedListener {
        void onShareClicked();

        void onCopyClicked();

        void onDeleteClicked();
    }


}
