/*
 * Wraps a dialog that shows a network name, a password field, confirm and cancel buttons, and a
 * button that toggles whether the password is visible. Callers supply the name and a
 * DialogCallback through setDialogCallback, optionally with a preset password, and then call
 * show(). Confirm passes the current name and password to the callback and closes the dialog;
 * cancel only closes it. The hide flag drives both the toggle's selected state and how the
 * password text is shown.
 */
package com.drarebex.wifispace.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drarebex.wifispace.R;

public class MyDiaLog_Wifi {
    Context context;
    Dialog dialog;
    Button sure, quxiao;
    TextView edit_name;
    EditText edit_psd;
    ImageButton ib_hide_see;

    /**
     * Starts false, so the password is masked at first; when true, the password is shown in plain
     * text.
     */
    private boolean hide;

    /**
     * Must be set with setDialogCallback before confirm is tapped, because the confirm click calls
     * it directly.
     */
    DialogCallback dialogcallback;

    public MyDiaLog_Wifi(Context con) {
        this.context = con;
        dialog = new Dialog(context, R.style.Theme_AppCompat_Dialog);
        dialog.setContentView(R.layout.dialog_layout);
        sure = (Button) dialog.findViewById(R.id.queding);
        quxiao = (Button) dialog.findViewById(R.id.quxiao);
        edit_name = (TextView) dialog.findViewById(R.id.edit_name);
        edit_psd = (EditText) dialog.findViewById(R.id.edit_psd);
        ib_hide_see = (ImageButton) dialog.findViewById(R.id.ib_hide_see);

        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the field texts at the moment of the tap, so edits the user made in the
                // dialog are included.
                dialogcallback.dialogdo(edit_name.getText().toString(), edit_psd.getText().toString());
                dismiss();
            }
        });
        quxiao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ib_hide_see.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide = !hide;
                // The selected state mirrors the flag, so the button can show a different image
                // for each mode.
                ib_hide_see.setSelected(hide);
                if (hide) {
                    edit_psd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    edit_psd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                edit_psd.postInvalidate();
                //切换后将EditText光标置于末尾
                CharSequence charSequence = edit_psd.getText();
                // The text of an EditText is normally a Spannable, which is needed to move the
                // selection.
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });
    }

    public void setDialogCallback(DialogCallback dialogcallback, String content) {
        this.dialogcallback = dialogcallback;
        setEdit_name(content);
    }

    /**
     * Same as the two-argument version, but also fills the password field so it can be edited or
     * confirmed.
     */
    public void setDialogCallback(DialogCallback dialogcallback, String content, String psd) {
        this.dialogcallback = dialogcallback;
        setEdit_name(content);
        edit_psd.setText(psd);
    }

    public void setContent(String content) {
    }

    public String getText() {
        return edit_name.getText().toString();
    }

    public void setEdit_name(String edit_name) {
        this.edit_name.setText(edit_name);
    }

    public EditText getEdit_psd() {
        return edit_psd;
    }

    /**
     * This only replaces the field reference; the click handlers read the field, so they use the
     * new view from then on.
     */
    public void setEdit_psd(EditText edit_psd) {
        this.edit_psd = edit_psd;
    }

    // 显示对话框
    public void show() {
        dialog.show();
    }

    // 隐藏对话框
    public void hide() {
        dialog.hide();
    }

    // 关闭对话框
    public void dismiss() {
        dialog.dismiss();
    }

    public interface DialogCallback {
        public void dialogdo(String name, String psd);
    }
}
