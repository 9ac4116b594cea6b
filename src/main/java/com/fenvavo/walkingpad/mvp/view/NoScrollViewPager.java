/*
 * A ViewPager whose swiping can be switched off. While noScroll is set it neither intercepts nor
 * handles touches, so events go on to children or parents and pages change only through
 * setCurrentItem.
 */
package com.fenvavo.walkingpad.mvp.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Description :  可禁止划动的ViewPage
 */

public class NoScrollViewPager extends ViewPager {

    /**
     * Starts false, so the pager swipes normally until setNoScroll(true) is called.
     */
    private boolean noScroll = false;
    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 设置不可拖动
    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    // 触碰控件的时候，翻页，设置不可翻页
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (noScroll)
            return false;
        else
        {
            return super.onInterceptTouchEvent(event);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (noScroll)
            return false;
        else {
            switch (event.getAction()) {

            }
            return super.onTouchEvent(event);
        }
    }

    @Override
    public void setCurrentItem(int item) {
        // The one-argument form always jumps without the page animation; pass true to the
        // two-argument form to animate.
        super.setCurrentItem(item, false);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }
}
