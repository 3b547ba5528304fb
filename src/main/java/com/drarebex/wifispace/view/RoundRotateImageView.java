/*
 * Shows an image cut to a circle and spins it like a record. The constructor prepares a paint and
 * an inverse circle path, onSizeChanged sizes that circle to the content area, and onDraw uses
 * them to erase everything outside it. roatateStart, rotatePause and resetRoatate share one
 * ObjectAnimator on the view's rotation, which is rebuilt on each start so a pause keeps its
 * angle.
 */
package com.drarebex.wifispace.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * 圆形的专辑封面，播放时像唱片一样匀速旋转
 * <p>
 * The image is cut to the largest circle that fits the content area. Unless the layout sets
 * android:scaleType, the image is centre-cropped so it fills the circle.
 */
public class RoundRotateImageView extends ImageView {
    /**
     * Namespace used to find out whether the layout itself set scaleType.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    // 转一圈的时间
    private static final long ROTATE_DURATION = 20000;

    /**
     * DST_OUT clears the pixels already drawn wherever this paint draws.
     */
    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * An inverse fill covers everything outside the circle added later, so drawing the path erases
     * only the corners.
     */
    private final Path mMaskPath = new Path();
    private ObjectAnimator mRotateAnimator;

    public RoundRotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "scaleType") == null) {
            setScaleType(ScaleType.CENTER_CROP);
        }
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        mMaskPath.setFillType(Path.FillType.INVERSE_WINDING);
    }

    /**
     * 开始旋转；暂停后再调用则从当前角度继续
     */
    public void roatateStart() {
        // A second call while running returns early, so the spin does not jump back to its start
        // angle.
        if (mRotateAnimator != null && mRotateAnimator.isRunning()) {
            return;
        }
        // The start is taken modulo 360 so it stays small: a rotation of 725 starts at 5 and
        // animates 5 to 365, then restarts.
        float start = getRotation() % 360f;
        mRotateAnimator = ObjectAnimator.ofFloat(this, View.ROTATION, start, start + 360f);
        mRotateAnimator.setDuration(ROTATE_DURATION);
        mRotateAnimator.setInterpolator(new LinearInterpolator());
        mRotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mRotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        mRotateAnimator.start();
    }

    /**
     * 暂停旋转，保持当前角度
     */
    public void rotatePause() {
        if (mRotateAnimator != null) {
            // cancel() leaves the rotation at its current value
            mRotateAnimator.cancel();
            // Dropping the animator makes the next roatateStart build a new one from the paused
            // angle.
            mRotateAnimator = null;
        }
    }

    /**
     * 停止旋转并回到初始角度
     */
    public void resetRoatate() {
        rotatePause();
        setRotation(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the endless animator once the view leaves the window.
        rotatePause();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int contentWidth = w - getPaddingLeft() - getPaddingRight();
        int contentHeight = h - getPaddingTop() - getPaddingBottom();
        mMaskPath.reset();
        // With a 200x120 view and padding 10 on each side, the content is 180x100, the centre is
        // (100, 60) and the radius is 50.
        mMaskPath.addCircle(getPaddingLeft() + contentWidth / 2f, getPaddingTop() + contentHeight / 2f,
                Math.max(0, Math.min(contentWidth, contentHeight)) / 2f, Path.Direction.CW);
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onDraw(Canvas canvas) {
        // 在图层上画图片，再擦掉圆以外的部分
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        // The layer from saveLayer keeps the DST_OUT erase to the image alone; restoring
        // composites the circular result onto the canvas.
        canvas.drawPath(mMaskPath, mMaskPaint);
        canvas.restoreToCount(saveCount);
    }
}
