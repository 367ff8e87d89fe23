/*
 * A horizontal scroll view whose touch scrolling can be switched on and off at runtime through a
 * single flag. Its reported scroll size is just its own view width and height, and its fling is
 * overridden to do nothing.
 */
package com.brinonex.puzzleengine.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class LockableHScrollView extends HorizontalScrollView implements
        ILockableScrollView {

    /**
     * Starts true, so a new view scrolls normally until setScrollingEnabled(false) is called.
     */
    private boolean mScrollable = true;

    public LockableHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollingEnabled(boolean enabled) {
        mScrollable = enabled;
    }

    public boolean isScrollable() {
        return mScrollable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When locked, the && short-circuits and returns false without calling super, so the touch
        // is neither consumed nor turned into a scroll.
        return mScrollable && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A locked view also never intercepts touches, so they go on to its children instead of
        // starting a scroll.
        return mScrollable && super.onInterceptTouchEvent(ev);
    }

    // Flinging is disabled
    public void fling(int velocityY) {
        // Do nothing
    }

    public int getScrollWidth() {
        return this.getWidth();
    }

    public int getScrollHeight() {
        return this.getHeight();
    }

    @Override
    public void setLayoutParams(LinearLayout.LayoutParams params) {
        super.setLayoutParams(params);
    }
}
