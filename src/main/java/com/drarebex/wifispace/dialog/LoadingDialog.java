/*
 * Shows a small loading dialog, sized to its content and not cancelable, with a message and a
 * spinning image. show() starts a rotation on the image each time the dialog opens, and dismiss()
 * stops it before closing.
 */
package com.drarebex.wifispace.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarebex.wifispace.R;

public class LoadingDialog extends Dialog {

    /**
     * Kept so that show() can load the rotation animation.
     */
    private Context context;

    private TextView tv_msg;

    private ImageView rotate;

    public LoadingDialog(@NonNull Context context) {
        this(context,R.style.LoadingDialog);
    }

    public LoadingDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
        setupUi();
    }

    private void setupUi() {

        setCancelable(false);
        setContentView(R.layout.loading_dialog_layout);

        tv_msg = (TextView) this.findViewById(R.id.tv_msg);
        rotate = (ImageView) this.findViewById(R.id.progressbar_loading);

        // The window is set to wrap content after the layout is set, so the dialog only takes up
        // the size of its spinner and message.
        WindowManager.LayoutParams params =getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    public void setMessage(int resId){
        tv_msg.setText(resId);
    }

    public void setMessage(String message){
        tv_msg.setText(message);
    }

    @Override
    public void show() {

        // The animation is loaded again on each show; the linear interpolator keeps the spin at a
        // constant speed instead of slowing at each turn.
        Animation rotateAnimation = AnimationUtils.loadAnimation(context,R.anim.rotate);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotate.startAnimation(rotateAnimation);
        super.show();
    }

    @Override
    public void dismiss() {
        //取消掉动画
        rotate.clearAnimation();
        super.dismiss();
    }
}
