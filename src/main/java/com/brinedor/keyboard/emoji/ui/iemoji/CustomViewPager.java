package com.brinedor.keyboard.emoji.ui.iemoji;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    private boolean scrollEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, the pager never intercepts, so children get every touch. Touches the
        // children leave unhandled reach onTouchEvent, which then ignores them too.
        if (scrollEnabled) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onTouchEvent(ev);
    }

    public void setScrollEnable(boolean enable) {
        scrollEnabled = enable;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Reports scrollability regardless of scrollEnabled.
        return super.canScrollHorizontally(direction);
    }
}
