package com.alnovo.codehospitality.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be turned off; setCurrentItem still changes pages.
 */
public class CustomViewPager extends ViewPager {

    /**
     * Swiping to either side.
     */
    public static final int SWIPE_ALL = 624;
    /**
     * No swiping: the pages' own views still get their touches.
     */
    public static final int SWIPE_NONE = 911;

    private int allowedSwipeDirection = SWIPE_ALL;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAllowedSwipeDirection(int allowedSwipeDirection) {
        this.allowedSwipeDirection = allowedSwipeDirection;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return allowedSwipeDirection != SWIPE_NONE && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return allowedSwipeDirection != SWIPE_NONE && super.onTouchEvent(event);
    }
}
