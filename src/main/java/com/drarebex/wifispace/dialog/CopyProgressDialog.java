/*
 * Shows a bottom-styled dialog that the back key cannot dismiss, with a round progress bar, a
 * "current/total" counter, a title and the name of the item being worked on. The constructor
 * inflates the layout and hides the cancel button in delete mode. Callers set the total first,
 * then feed indices through setCurrentIndex, which shares the currentIndex and total fields with
 * setTotal. show(where, listener) wires the cancel button so that it closes the dialog and then
 * notifies the listener.
 */
package com.drarebex.wifispace.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drarebex.wifispace.R;
import com.drarebex.wifispace.view.RoundProgressBar;

public class CopyProgressDialog extends Dialog {

    /**
     * 圆形进度条
     */
    private RoundProgressBar roundProgressBar;

    /**
     * 取消
     */
    private Button cancel;

    /**
     * 当前发送的第几个文件
     */
    private int currentIndex;

    private TextView tv_count;

    private TextView tv_copy_where;

    private TextView tv_deleting_name;

    /**
     * Fixed at construction; in delete mode the cancel button is hidden.
     */
    private boolean isDelete = false;


    /**
     * 获取总数
     * @return
     */
    public int getTotal() {
        return total;
    }

    /**
     * Number of items in the current run; 0 means no run, and setCurrentIndex does nothing until
     * setTotal is called again.
     */
    private int total;


    public CopyProgressDialog(Context context, boolean isDelete) {
        // Uses the bottom dialog style by default.
        this(context, R.style.MyDialogStyleBottom,isDelete);
    }

    public CopyProgressDialog(Context context, int themeResId,boolean isDelete) {
        super(context, themeResId);
        this.isDelete = isDelete;

        setupUi();
    }

    private void setupUi() {
        setContentView(R.layout.copy_progress_dialog_layout);
        // Because the dialog is not cancelable, the back key does nothing, and the only way out is
        // the cancel button or a caller's dismiss.
        setCancelable(false);
        roundProgressBar = (RoundProgressBar) findViewById(R.id.round_progress_bar);
        cancel = (Button) findViewById(R.id.btn_cancel);
        tv_count = (TextView)findViewById(R.id.tv_progress_count);
        tv_copy_where = (TextView) findViewById(R.id.tv_copy_where);
        tv_deleting_name = (TextView) findViewById(R.id.tv_deleting_name);
        // A delete run has no cancel button, so it can only end when the caller dismisses the
        // dialog.
        if(isDelete){
            cancel.setVisibility(View.GONE);
        }else{
            cancel.setVisibility(View.VISIBLE);
        }
    }

    /**
     *
     * 当{@link #setCancelable(boolean)} 为 true 时有效
     * @param listener
     */
    @Override
    public void setOnCancelListener(@Nullable DialogInterface.OnCancelListener listener) {
        super.setOnCancelListener(listener);

    }

    public void setProgress(int progress) {
        roundProgressBar.setProgress(progress);
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * where is a string resource id shown as the title; listener must not be null, because the
     * cancel click calls it directly.
     */
    public void show(int where,final DialogInterface.OnCancelListener listener) {

        tv_copy_where.setText(where);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, so the listener runs with the dialog already
                // closed.
                dismiss();
                listener.onCancel(CopyProgressDialog.this);
            }
        });
        super.show();
    }


    public void setCurrentIndex(int currentIndex) {
        // An index lower than the one stored is dropped, so updates that arrive out of order never
        // move the counter back.
        if (currentIndex < this.currentIndex) {
            return;
        }

        // With no total set, nothing is shown; this also covers the calls that follow the reset
        // below.
        if(total == 0){
            return;
        }

        //当前发送的文件数等于总数了
        if (this.currentIndex == total) {
            this.currentIndex = 0;
            setTotal(0);
        } else {
            // Example: with total 3, a call with 5 is clamped and shows "3/3".
            if(currentIndex > total){
                currentIndex = total;
            }
            tv_count.setText(currentIndex + "/" + total);
            this.currentIndex = currentIndex;
        }
    }

    public void setTile(int resID) {
        tv_copy_where.setText(resID);
    }

    public void setOperatingName(String operatingName){
        tv_deleting_name.setText(operatingName);
    }

}
