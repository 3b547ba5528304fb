/*
 * Builds a non-cancelable two-button prompt from text and listeners collected on a Builder. The
 * Builder only stores values until createTwoButtonDialog inflates the layout, fills the message
 * and both buttons, and attaches the listeners. Anything set on the Builder after that call does
 * not reach a dialog that was already created.
 */
package com.drarebex.wifispace.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drarebex.wifispace.R;

/**
 * 文件已存在时的提示框：覆盖 或 取消
 * 按钮只回调传入的listener，不会自己关闭，由调用者在listener里dismiss
 */
public class RepetDialog extends Dialog {

    public RepetDialog(Context context) {
        this(context, R.style.LoadingDialog);
    }

    public RepetDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        private Context context;
        private String message;
        private String positiveText;
        private String negativeText;
        private View.OnClickListener positiveListener;
        private View.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * 确定(覆盖)按钮
         */
        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        /**
         * 取消按钮
         */
        public Builder setNegativeButton(String text, View.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * 创建带两个按钮的对话框，每次调用都返回一个新的对话框
         */
        public RepetDialog createTwoButtonDialog() {
            RepetDialog dialog = new RepetDialog(context);
            dialog.setContentView(R.layout.dialog_repet);
            // With cancel disabled, back presses and outside touches do not close it, so the
            // button listeners are the only way out. They receive the clicked View rather than the
            // dialog, so the caller must keep the returned dialog in order to dismiss it.
            dialog.setCancelable(false);

            TextView tv_message = (TextView) dialog.findViewById(R.id.tv_repet_message);
            Button btn_positive = (Button) dialog.findViewById(R.id.btn_repet_positive);
            Button btn_negative = (Button) dialog.findViewById(R.id.btn_repet_negative);

            tv_message.setText(message);
            btn_positive.setText(positiveText);
            btn_negative.setText(negativeText);
            // A listener that was never set is passed as null, so that button does nothing when
            // clicked.
            btn_positive.setOnClickListener(positiveListener);
            btn_negative.setOnClickListener(negativeListener);
            return dialog;
        }
    }
}
