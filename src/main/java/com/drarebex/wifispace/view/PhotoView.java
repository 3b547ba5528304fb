/*
 * Keeps three matrices: mBaseMatrix fits and rotates the drawable, mSuppMatrix holds the user's
 * zoom and pan, and mDrawMatrix is base followed by supp. Every change to them ends in
 * checkBoundsAndApply, which corrects the pan against the content area and hands mDrawMatrix to
 * ImageView. Touch events feed a ScaleGestureDetector for pinch and a GestureDetector for pan,
 * double tap and click. The mReady flag keeps the setters ImageView's constructor calls from
 * touching the detectors or matrices before they exist.
 */
package com.drarebex.wifispace.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

/**
 * 可缩放、可旋转的图片控件
 * <p>
 * The drawable is fitted to the view (centred, whole image visible), then the user zoom and pan
 * are applied on top. Pinch and double tap zoom stay between the minimum and maximum scale, where
 * a scale of 1 is the fitted size. A single tap performs a click, so setOnClickListener works. A
 * new drawable (as set by Glide) resets the zoom and the rotation.
 */
public class PhotoView extends ImageView {
    private static final float DEFAULT_MIN_SCALE = 1.0f;
    private static final float DEFAULT_MID_SCALE = 1.75f;
    private static final float DEFAULT_MAX_SCALE = 3.0f;
    private static final int ZOOM_DURATION = 200;
    // 比较缩放值时的容差
    private static final float SCALE_EPSILON = 0.01f;

    // 图片适应控件的矩阵（包括旋转）
    private final Matrix mBaseMatrix = new Matrix();
    // 用户缩放和平移的矩阵
    private final Matrix mSuppMatrix = new Matrix();
    // 实际绘制用的矩阵 = base * supp
    private final Matrix mDrawMatrix = new Matrix();
    /**
     * Shared scratch rect: updateBaseMatrix and getDisplayRect both overwrite it, so a rect
     * returned by getDisplayRect is valid only until the next such call.
     */
    private final RectF mDisplayRect = new RectF();
    /**
     * Scratch buffer for getScale, so reading the scale allocates nothing.
     */
    private final float[] mValues = new float[9];

    private float mMinScale = DEFAULT_MIN_SCALE;
    private float mMidScale = DEFAULT_MID_SCALE;
    private float mMaxScale = DEFAULT_MAX_SCALE;
    // 旋转角度，0 ~ 360
    private float mRotation;

    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;
    private ValueAnimator mZoomAnimator;
    // ImageView's constructor calls the overridden setters before the fields above exist.
    private boolean mReady;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ImageView applies setImageMatrix only in MATRIX scale type; super is called because this
        // class sets no other type.
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        mGestureDetector = new GestureDetector(context, new GestureListener());
        // Set only after the detectors exist; resetZoom then fits a drawable that the XML
        // attributes set during super().
        mReady = true;
        resetZoom();
    }

    public void setMinimumScale(float minimumScale) {
        mMinScale = minimumScale;
        // Zooms about the content centre without animation only when the current scale falls below
        // the new minimum by more than the tolerance.
        if (getScale() < minimumScale - SCALE_EPSILON) {
            zoomTo(minimumScale, getContentWidth() / 2f, getContentHeight() / 2f, false);
        }
    }

    public void setMediumScale(float mediumScale) {
        mMidScale = mediumScale;
    }

    public void setMaximumScale(float maximumScale) {
        mMaxScale = maximumScale;
        if (getScale() > maximumScale + SCALE_EPSILON) {
            zoomTo(maximumScale, getContentWidth() / 2f, getContentHeight() / 2f, false);
        }
    }

    /**
     * 在当前角度的基础上旋转图片，旋转后图片重新适应控件，缩放复位
     */
    public void setRotationBy(float degrees) {
        // Java's % keeps the sign, hence the extra 360; e.g. 90 plus -180 gives -90, then 270,
        // then 270.
        mRotation = ((mRotation + degrees) % 360f + 360f) % 360f;
        // The old zoom does not fit the new orientation, so the animation stops, supp returns to
        // identity and the base is rebuilt for the new angle.
        cancelZoomAnimation();
        mSuppMatrix.reset();
        updateBaseMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetZoom();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the content size, so the base is rebuilt; the user zoom in supp is
        // kept and bounds are checked again.
        if (mReady) {
            updateBaseMatrix();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animator before it can call scaleBy on a detached view.
        cancelZoomAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new finger stops a running double-tap zoom so the gesture takes over from the
                // current scale.
                cancelZoomAnimation();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // 双指缩放时不让父控件（ViewPager）拦截
                disallowParentIntercept();
                break;
            default:
                break;
        }
        // Both detectors see every event; returning true keeps the whole gesture coming to this
        // view.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * A ViewPager asks this before it starts a page drag, so a zoomed image pans until its edge
     * instead of turning the page.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        // The 1 px tolerance treats an edge within a pixel as reached; a fitted image with left 0
        // and right equal to the content width returns false both ways, so the pager turns the
        // page.
        RectF rect = getDisplayRect();
        if (rect == null) {
            return false;
        }
        if (direction < 0) {
            return rect.left < -1f;
        } else if (direction > 0) {
            return rect.right > getContentWidth() + 1f;
        }
        return false;
    }

    /**
     * Clears rotation and user zoom and refits; does nothing while the constructor is still
     * running.
     */
    private void resetZoom() {
        if (!mReady) {
            return;
        }
        cancelZoomAnimation();
        mRotation = 0;
        mSuppMatrix.reset();
        updateBaseMatrix();
    }

    /**
     * 计算使（旋转后的）图片居中并完整显示的矩阵
     */
    private void updateBaseMatrix() {
        mBaseMatrix.reset();
        Drawable d = getDrawable();
        float vw = getContentWidth();
        float vh = getContentHeight();
        // Without a drawable, a laid-out size or an intrinsic size (such as -1), the base stays
        // identity.
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            int dw = d.getIntrinsicWidth();
            int dh = d.getIntrinsicHeight();
            // Rotates about the image centre, measures the rotated bounds, moves their centre to
            // the origin, scales to fit and moves to the view centre. Example: 2000x1000 turned 90
            // degrees is 1000x2000; in 1080x1920 the scale is min(1.08, 0.96) = 0.96.
            mBaseMatrix.setRotate(mRotation, dw / 2f, dh / 2f);
            mDisplayRect.set(0, 0, dw, dh);
            mBaseMatrix.mapRect(mDisplayRect);
            float scale = Math.min(vw / mDisplayRect.width(), vh / mDisplayRect.height());
            mBaseMatrix.postTranslate(-mDisplayRect.centerX(), -mDisplayRect.centerY());
            mBaseMatrix.postScale(scale, scale);
            mBaseMatrix.postTranslate(vw / 2f, vh / 2f);
        }
        checkBoundsAndApply();
    }

    private float getScale() {
        mSuppMatrix.getValues(mValues);
        // Supp only ever gets uniform scales and translations, rotation being in the base, so
        // MSCALE_X is the zoom factor.
        return mValues[Matrix.MSCALE_X];
    }

    private float clampScale(float scale) {
        // Example: with min 1 and max 3, 4.2 becomes 3 and 0.5 becomes 1.
        return Math.max(mMinScale, Math.min(mMaxScale, scale));
    }

    private void scaleBy(float factor, float focusX, float focusY) {
        mSuppMatrix.postScale(factor, factor, focusX, focusY);
        checkBoundsAndApply();
    }

    private void zoomTo(float scale, final float focusX, final float focusY, boolean animate) {
        cancelZoomAnimation();
        final float target = clampScale(scale);
        if (!animate) {
            // Jumps by the ratio; e.g. current 1.5 and target 3 scale supp by 2 about the focus.
            scaleBy(target / getScale(), focusX, focusY);
            return;
        }
        // The animator gives absolute scales and each frame divides by the current scale, so the
        // steps do not compound; the focus stays fixed throughout.
        mZoomAnimator = ValueAnimator.ofFloat(getScale(), target);
        mZoomAnimator.setDuration(ZOOM_DURATION);
        mZoomAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mZoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                scaleBy(value / getScale(), focusX, focusY);
            }
        });
        mZoomAnimator.start();
    }

    private void cancelZoomAnimation() {
        if (mZoomAnimator != null) {
            mZoomAnimator.cancel();
            mZoomAnimator = null;
        }
    }

    /**
     * 图片比控件小时居中，比控件大时不留空白
     */
    private void checkBoundsAndApply() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            float vw = getContentWidth();
            float vh = getContentHeight();
            float dx = 0;
            float dy = 0;
            // Narrower content is centred, e.g. width 800 at left 50 in 1080 moves by 90; wider
            // content loses any gap, e.g. left 100, right 1300 moves by -100.
            if (rect.width() <= vw) {
                dx = (vw - rect.width()) / 2f - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < vw) {
                dx = vw - rect.right;
            }
            if (rect.height() <= vh) {
                dy = (vh - rect.height()) / 2f - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < vh) {
                dy = vh - rect.bottom;
            }
            mSuppMatrix.postTranslate(dx, dy);
        }
        // Rebuilt after the translation so the applied matrix includes the correction.
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        setImageMatrix(mDrawMatrix);
    }

    /**
     * 图片在内容区域中的位置，没有图片时返回 null
     */
    private RectF getDisplayRect() {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return null;
        }
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mDrawMatrix.mapRect(mDisplayRect);
        return mDisplayRect;
    }

    private int getContentWidth() {
        // Content size excludes padding; focus points from events are shifted by the padding to
        // match these coordinates.
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getContentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private void disallowParentIntercept() {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            cancelZoomAnimation();
            disallowParentIntercept();
            // Returning false makes the detector ignore the pinch when there is no image.
            return getDrawable() != null;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float factor = detector.getScaleFactor();
            // A NaN or infinite factor would corrupt supp permanently, so such frames are skipped.
            if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                return false;
            }
            float scale = getScale();
            // Example: at 2.8 a factor of 1.2 asks for 3.36, clamped to 3, so supp scales by 3 /
            // 2.8.
            float target = clampScale(scale * factor);
            scaleBy(target / scale, detector.getFocusX() - getPaddingLeft(),
                    detector.getFocusY() - getPaddingTop());
            return true;
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (getDrawable() == null) {
                return false;
            }
            // Scroll distances are old minus new position, so they are negated to move the image
            // with the finger; the bounds check then stops it at the edges.
            mSuppMatrix.postTranslate(-distanceX, -distanceY);
            checkBoundsAndApply();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (getDrawable() == null) {
                return false;
            }
            // 中等 -> 最大 -> 最小 循环
            float scale = getScale();
            float next;
            // With the defaults 1, 1.75 and 3, a tap at 1 goes to 1.75, at 1.75 to 3 and at 3 back
            // to 1; the tolerance counts 1.745 as already at the middle.
            if (scale < mMidScale - SCALE_EPSILON) {
                next = mMidScale;
            } else if (scale < mMaxScale - SCALE_EPSILON) {
                next = mMaxScale;
            } else {
                next = mMinScale;
            }
            zoomTo(next, e.getX() - getPaddingLeft(), e.getY() - getPaddingTop(), true);
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Confirmed taps arrive only after the double-tap window passes, so a double tap never
            // also clicks.
            performClick();
            return true;
        }
    }
}
