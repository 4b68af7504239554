/*
 * A ViewPager with a flag that turns swiping off: while the flag is cleared both touch handlers
 * return false without calling super, so the pager neither claims nor scrolls on touches. Page
 * changes made in code through setCurrentItem still work.
 */
package com.bribevio.snapcoder;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The comic pager; swiping can be switched off while setCurrentItem still turns the pages.
 */
public class CustomComicPager extends ViewPager {

    private boolean pagingEnabled = true;

    public CustomComicPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }
}
