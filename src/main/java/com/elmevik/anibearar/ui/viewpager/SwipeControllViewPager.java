package com.elmevik.anibearar.ui.viewpager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be switched off. Pages can still be changed in code with
 * setCurrentItem.
 */
public class SwipeControllViewPager extends ViewPager {

    public enum SwipeDirection {
        all, none
    }

    private SwipeDirection allowedSwipeDirection = SwipeDirection.all;

    public SwipeControllViewPager(Context context) {
        super(context);
    }

    public SwipeControllViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAllowedSwipeDirection(SwipeDirection direction) {
        allowedSwipeDirection = direction;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With swiping off, touches go to the page's own views.
        return allowedSwipeDirection == SwipeDirection.all && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return allowedSwipeDirection == SwipeDirection.all && super.onTouchEvent(event);
    }
}
