/*
 * Draws a ProgressBar as a round-capped stroked arc, optionally over a filled disc, sized by a
 * radius attribute. The constructor reads colours, stroke width, radius and two flags from XML
 * attributes. onMeasure turns any size that is not exact into padding plus diameter plus 20 px.
 * onDraw scales the secondary and primary progress into arc sweeps and draws the secondary arc
 * first, so the primary arc lies on top. In arc mode the span is 260 degrees starting at 140
 * degrees; in whole-circle mode it is 360 degrees starting at 0.
 */
package com.drarebex.wifispace.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;

import com.drarebex.wifispace.R;

/**
 * 创建一个圆形进度条
 *
 */
public class RoundProgressBar extends ProgressBar {
    /**
     * One Paint is shared by every draw step, and onDraw changes its style, colour and width
     * between shapes, so each step must set everything it relies on.
     */
    private Paint mPaint = new Paint();
    // 第一圈的颜色
    private int mFirstProgressbarColor;
    // 第二圈的颜色
    private int mSecondProgressbarColor;
    // 背景的颜色
    private int mBgColor;
    // 圆环的宽度
    private int mProgressbarHeight = dp2px(2);
    // 设置圆环的宽度
    private int mBgWidth = dp2px(20);
    // 半径
    private int mRadius = dp2px(30);
    // 是否显示中间的进度
    private boolean mIfDrawText = true;
    private int mTextMarginTop=dp2px(30);
    private static final int VISIBLE = 0;
    // 设置字的偏移量
    private static final int DEFAULT_TEXT_OFFSET = 10;
    // 属性的默认值的设置
    private static final int DEFAULT_PROGRESS_BAR_HEIGHT = 2;
    private static final int DEFAULT_BG_WIDTH = 20;
    /**
     * The alpha is 0, so the primary arc is invisible unless first_ProgressbarColor is set.
     */
    private static final int DEFAULT_FIRST_COLOR = 0x00ffffff;
    private static final int DEFAULT_SECOND_COLOR = 0xffd3d6da;
    private static final int DEFAULT_BG_COLOR = 0xffd3d6da;
    private static final int DEFAULT_TEXT_COLOR = 0xfffc00d1;
    private static final int DEFAULT_TEXT_SIZE = 20;
    private static final int DEFAULT_TEXT_MARGIN_TOP = 30;
    //是否画整圆，默认为画圆弧，false
    private boolean wholeCircle = false;
    // 控件的真正宽度
    private int mRealWidth;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(true);
        obtainStyleAttributes(attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true); // 设置抗锯齿
        mPaint.setDither(true); // 防抖动
        mPaint.setStrokeCap(Paint.Cap.ROUND); // 设置圆角绘图笔
    }

    /**
     * 获取自定义的属性值
     */
    private void obtainStyleAttributes(AttributeSet attrs) {

        final TypedArray ta = getContext().obtainStyledAttributes(attrs,
                R.styleable.RoundProgressbar);
        mFirstProgressbarColor = ta.getColor(R.styleable.RoundProgressbar_first_ProgressbarColor, DEFAULT_FIRST_COLOR);
        mSecondProgressbarColor = ta.getColor(R.styleable.RoundProgressbar_second_ProgreesbarColor, DEFAULT_SECOND_COLOR);
        mBgColor = ta.getColor(R.styleable.RoundProgressbar_bgColor, DEFAULT_BG_COLOR);

        // getDimension returns pixels, and these defaults are taken as raw pixels, e.g. 2 means 2
        // px; the dp2px field initialisers for height and width are overwritten here.
        mProgressbarHeight = (int) ta.getDimension(R.styleable.RoundProgressbar_progressbarHeight, DEFAULT_PROGRESS_BAR_HEIGHT);
        mBgWidth = (int) ta.getDimension(R.styleable.RoundProgressbar_bgWidth, DEFAULT_BG_WIDTH);
        mTextMarginTop = (int) ta.getDimension(R.styleable.RoundProgressbar_text_marginTop, DEFAULT_TEXT_MARGIN_TOP);
        // The radius default is the dp2px(30) value already held by the field, so it stays
        // density-scaled, e.g. 90 px at density 3.
        mRadius = (int) ta.getDimension(R.styleable.RoundProgressbar_radius, mRadius);

        // Both flags become false when the attribute is absent, which overrides mIfDrawText's
        // initial true.
        mIfDrawText = ta.getBoolean(R.styleable.RoundProgressbar_if_drawText, false);
        wholeCircle = ta.getBoolean(R.styleable.RoundProgressbar_drawCircle, false);
        // recycle hands the TypedArray back, so it must come after every read above.
        ta.recycle();
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected synchronized void onDraw(Canvas canvas) {
        // Angles start at 3 o'clock and grow clockwise, so the arc runs from 140 to 400 (that is,
        // 40) degrees, leaving a 100-degree gap centred at the bottom.
        int degree  = 260;//内部圆弧总弧度
        int startAngle = 140;//内部圆弧初始位置

        String text = this.getProgress() + "%";
        // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间
        float textWidth = mPaint.measureText(text);
        //计算文字高度，找到一半的位置，让其对齐到圆环中间
        float textHeight = (mPaint.ascent() + mPaint.descent()) / 2;

        // save and restore stop the translation below from carrying over to later drawing on this
        // canvas.
        canvas.save();
        // The circle is drawn in a box from (0,0) to (2r,2r) after this shift, e.g. paddingLeft 4
        // puts its left edge at x 14; onMeasure's extra 20 px leaves 10 px on each side for the
        // shift and the stroke.
        canvas.translate(getPaddingLeft() + DEFAULT_TEXT_OFFSET,
                getPaddingTop() + DEFAULT_TEXT_OFFSET);

        // The disc is drawn before the arcs so they stroke over it; FILL is set here, and STROKE
        // is set again before any arc is drawn.
        if (wholeCircle){//画整圆
            // 画内层整圆
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mBgColor);
            canvas.drawCircle(mRadius, mRadius, mRadius, mPaint);
        }

        // 画第二条圆弧
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND); // 设置圆角绘图笔
        mPaint.setColor(mSecondProgressbarColor);
        mPaint.setStrokeWidth(mProgressbarHeight);
        float secondProgress;
        if (wholeCircle)
            secondProgress = 360;
        else
            secondProgress = degree * 1.0f;
        float secondProgressStartAngle;
        if (wholeCircle)
            secondProgressStartAngle = 0;
        else
            secondProgressStartAngle = startAngle;

        // The sweep is secondaryProgress / max times the span, e.g. 50 of 100 in arc mode gives
        // 0.5 × 260 = 130 degrees.
        secondProgress = (this.getSecondaryProgress() * 1.0f / this.getMax())
                * secondProgress;
        // The box spans the full diameter, so the stroke is centred on the circle of radius
        // mRadius, and half its width falls outside the box.
        RectF secondRectf = new RectF( 0, 0, mRadius * 2, mRadius * 2);
        canvas.drawArc(secondRectf, secondProgressStartAngle, secondProgress, false, mPaint);

        //画第一条圆弧
        mPaint.setColor(mFirstProgressbarColor);
        mPaint.setStrokeWidth(mProgressbarHeight);
        float firstProgress;
        if (wholeCircle)
            firstProgress = 360;
        else
            firstProgress = degree * 1.0f;
        float firstProgressStartAngle;
        if (wholeCircle)
            firstProgressStartAngle = 0;
        else
            firstProgressStartAngle = startAngle;

        // Example: progress 25 of 100 in whole-circle mode sweeps 90 degrees, from 3 o'clock
        // clockwise to 6 o'clock.
        firstProgress = (this.getProgress() * 1.0f / this.getMax()) * firstProgress;
        RectF rectF = new RectF( 0, 0, mRadius * 2, mRadius * 2);
        // Drawn after the secondary arc with the same box and stroke width, so the primary arc
        // covers it where they overlap.
        canvas.drawArc(rectF, firstProgressStartAngle, firstProgress, false, mPaint);
        canvas.restore();
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,
                                          int hightMeasureSpec) {
        int heigthMode = View.MeasureSpec.getMode(hightMeasureSpec);
        int heightVal = View.MeasureSpec.getSize(hightMeasureSpec);
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthVal = View.MeasureSpec.getSize(widthMeasureSpec);
        // A fixed 20 px that is not scaled by density is added to the diameter, matching the 10 px
        // draw offset on each side.
        int paintWidth = 20;
        // 非精确尺寸时，按内边距、直径和画笔宽度计算宽 / 高
        if (heigthMode != View.MeasureSpec.EXACTLY) {
            // Example: radius 90 with no padding gives 180 + 20 = 200 px, and the new EXACTLY spec
            // makes super use that size. This also replaces an AT_MOST limit, so the view can ask
            // for more than the parent offers.
            heightVal = getPaddingTop() + getPaddingBottom() + mRadius * 2
                    + paintWidth;
            hightMeasureSpec = View.MeasureSpec.makeMeasureSpec(heightVal,
                    View.MeasureSpec.EXACTLY);
        }
        if (widthMode != View.MeasureSpec.EXACTLY) {
            widthVal = getPaddingLeft() + getPaddingRight() + mRadius * 2
                    + paintWidth;
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(widthVal,
                    View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, hightMeasureSpec);
    }

    private int sp2px(int val) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, val,
                getResources().getDisplayMetrics());
    }

    /**
     * Called from field initialisers, which run after the super constructor, so getResources
     * already works; 30 dp at density 2 gives 60 px, and the cast truncates any fraction.
     */
    private int dp2px(int val) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                val, getResources().getDisplayMetrics());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The content width is the new width less horizontal padding, e.g. 200 - 4 - 4 = 192.
        mRealWidth = w - getPaddingLeft() - getPaddingRight();
    }
}
