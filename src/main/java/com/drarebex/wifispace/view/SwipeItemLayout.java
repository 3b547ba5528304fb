/*
 * Lays out one list row as content plus a hidden menu and lets a horizontal drag scroll the row to
 * reveal it. onMeasure and onLayout size the menu children to the content's height and place them
 * past the right edge, and onLayout records their total width in mMenuWidth. The touch handlers
 * share the down point, mDragging and the Scroller: onInterceptTouchEvent takes over once
 * checkStartDrag sees a horizontal drag, onTouchEvent scrolls by the finger and settles open or
 * closed, and computeScroll plays each settle frame by frame.
 */
package com.drarebex.wifispace.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Scroller;

/**
 * 可以左滑显示右侧菜单的列表行
 * <p>
 * The last child is the content (as in item_swipe_right_menu, where the menu comes first) and fills
 * the row's width, also when the list measures the row with wrap_content. The other children are
 * the menu: they sit side by side, in order, to the right of the content, outside the row, with
 * the content's height.
 * Swiping left scrolls the row by up to the menu's width to reveal them. On release the menu opens
 * if more than half of it shows, otherwise it closes. A tap on the content of an open row closes it.
 */
public class SwipeItemLayout extends ViewGroup {
    /**
     * Settle animation length in milliseconds.
     */
    private static final int SCROLL_DURATION = 250;

    /**
     * Horizontal travel the finger must exceed before a drag begins.
     */
    private final int mTouchSlop;
    private final Scroller mScroller;
    private boolean mSwipeEnable = true;
    /**
     * Set only by checkStartDrag; cleared on down, on up or cancel and when swiping is disabled.
     */
    private boolean mDragging;
    private float mDownX;
    private float mDownY;
    /**
     * X of the previous move, so each move scrolls by the distance since the last one.
     */
    private float mLastX;
    // 菜单总宽度，即最大滑动距离
    private int mMenuWidth;

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScroller = new Scroller(context);
    }

    /**
     * 设置是否可以滑动；禁止时立即关闭菜单
     */
    public void setSwipeEnable(boolean enable) {
        mSwipeEnable = enable;
        if (!enable) {
            mDragging = false;
            mScroller.abortAnimation();
            // Closes at once, without animation, after stopping any running settle.
            scrollTo(0, 0);
        }
    }

    /**
     * 关闭菜单（带动画）
     */
    public void close() {
        smoothScrollTo(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An UNSPECIFIED width counts as 0, which makes the content's own measured width decide
        // the row's width.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? 0 : MeasureSpec.getSize(widthMeasureSpec);
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int height = 0;

        View content = getContent();
        if (content != null && content.getVisibility() != GONE) {
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            int horizontalUsed = getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin;
            // With a known width the content is forced to fill it: a 400 wide row with padding and
            // margins of 16 in total measures the content exactly 384.
            int widthSpec = width > 0
                    ? MeasureSpec.makeMeasureSpec(Math.max(0, width - horizontalUsed), MeasureSpec.EXACTLY)
                    : getChildMeasureSpec(widthMeasureSpec, horizontalUsed, lp.width);
            int heightSpec = getChildMeasureSpec(heightMeasureSpec,
                    verticalPadding + lp.topMargin + lp.bottomMargin, lp.height);
            content.measure(widthSpec, heightSpec);
            if (width == 0) {
                width = content.getMeasuredWidth() + horizontalUsed;
            }
            height = content.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        // resolveSize keeps the height within the parent's limit while honouring the minimum
        // height.
        height = resolveSize(Math.max(height + verticalPadding, getSuggestedMinimumHeight()), heightMeasureSpec);

        // 菜单与内容等高，宽度按自身布局参数
        int menuHeight = height - verticalPadding;
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount() - 1; i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) menu.getLayoutParams();
            // Measuring against UNSPECIFIED lets a wrap_content menu take its natural width.
            int widthSpec = getChildMeasureSpec(unspecified, lp.leftMargin + lp.rightMargin, lp.width);
            int heightSpec = MeasureSpec.makeMeasureSpec(
                    Math.max(0, menuHeight - lp.topMargin - lp.bottomMargin), MeasureSpec.EXACTLY);
            menu.measure(widthSpec, heightSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = getPaddingTop();
        View content = getContent();
        if (content != null && content.getVisibility() != GONE) {
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            int left = getPaddingLeft() + lp.leftMargin;
            content.layout(left, top + lp.topMargin, left + content.getMeasuredWidth(),
                    top + lp.topMargin + content.getMeasuredHeight());
        }

        // Menus start at the right edge of the padded area, so they stay outside the row until it
        // scrolls.
        int menuStart = getWidth() - getPaddingRight();
        int x = menuStart;
        for (int i = 0; i < getChildCount() - 1; i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) menu.getLayoutParams();
            x += lp.leftMargin;
            menu.layout(x, top + lp.topMargin, x + menu.getMeasuredWidth(),
                    top + lp.topMargin + menu.getMeasuredHeight());
            x += menu.getMeasuredWidth() + lp.rightMargin;
        }
        // Two menus 80 and 60 wide with no margins give mMenuWidth 140, the furthest the row can
        // scroll.
        mMenuWidth = x - menuStart;
        // If the menus shrank, the scroll is pulled back so no empty space shows.
        if (getScrollX() > mMenuWidth) {
            scrollTo(mMenuWidth, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSwipeEnable) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // With width 400 and the menu open by 140, a down at x below 260 lands on the
                // visible content and is intercepted, so the tap closes the row in onTouchEvent
                // instead of reaching the content.
                onDown(ev);
                // 菜单打开时点击内容区域：拦截下来用于关闭菜单
                return getScrollX() > 0 && ev.getX() < getWidth() - getScrollX();
            case MotionEvent.ACTION_MOVE:
                checkStartDrag(ev);
                // Once a drag starts the row takes the rest of the gesture, so the children under
                // the finger stop getting it.
                return mDragging;
            default:
                return mDragging;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSwipeEnable) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                checkStartDrag(ev);
                if (mDragging) {
                    // Moving left raises the scroll: last x 300 and now 280 adds 20; the result is
                    // clamped to 0..mMenuWidth.
                    int target = getScrollX() + Math.round(mLastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(mMenuWidth, target)), 0);
                    mLastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    // With a 140 menu, a scroll of 71 settles open and 70 settles closed.
                    smoothScrollTo(getScrollX() > mMenuWidth / 2 ? mMenuWidth : 0);
                } else if (getScrollX() > 0) {
                    // A release without a drag on an open row, such as the intercepted tap, closes
                    // it.
                    close();
                }
                mDragging = false;
                break;
            default:
                break;
        }
        // Consuming every event keeps the following moves and the up coming to this row.
        return true;
    }

    @Override
    public void computeScroll() {
        // Each frame moves the row to the Scroller's position and asks for another frame until the
        // settle ends.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private View getContent() {
        // The content is the last child; an empty row has none.
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private void onDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mLastX = mDownX;
        mDragging = false;
        // Stops a running settle so it no longer moves the row under the new finger.
        mScroller.abortAnimation();
    }

    private void checkStartDrag(MotionEvent ev) {
        // A row without menu width never starts a drag.
        if (mDragging || mMenuWidth <= 0) {
            return;
        }
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        // A drag needs more horizontal than vertical travel beyond the slop, so vertical list
        // scrolling still reaches the parent.
        if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            mDragging = true;
            mLastX = ev.getX();
            ViewParent parent = getParent();
            if (parent != null) {
                // Keeps the parent list from stealing the rest of this horizontal gesture.
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    private void smoothScrollTo(int x) {
        mScroller.abortAnimation();
        int dx = x - getScrollX();
        // No animation is started when the row is already at the target.
        if (dx != 0) {
            mScroller.startScroll(getScrollX(), 0, dx, 0, SCROLL_DURATION);
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Margin params are needed because measuring and layout cast every child's params to
        // MarginLayoutParams.
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Rejecting other params makes the framework convert them through generateLayoutParams.
        return p instanceof MarginLayoutParams;
    }
}
