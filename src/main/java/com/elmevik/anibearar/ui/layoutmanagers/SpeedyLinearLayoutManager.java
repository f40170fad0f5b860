package com.elmevik.anibearar.ui.layoutmanagers;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical LinearLayoutManager whose smooth scrolls run faster than the default, and whose
 * scrolling can be switched off, for example while a heart animation plays or while the
 * surrounding pager is being swiped.
 *
 * Both switches are shared by every instance, so a fragment can set them through a new instance
 * without holding the list's own manager.
 */
public class SpeedyLinearLayoutManager extends LinearLayoutManager {

    /**
     * Time for one inch of smooth scrolling; the platform default is 25 ms.
     */
    private static final float MILLISECONDS_PER_INCH = 5f;

    private static boolean scrollEnabled = true;

    /**
     * Set when the pager around the list changed page. The next smooth scroll then jumps straight
     * to its target instead of animating across a list that was not on screen.
     */
    private static boolean pagerChanged = false;

    public SpeedyLinearLayoutManager(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    public void setPagerChanged(boolean changed) {
        pagerChanged = changed;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        if (pagerChanged) {
            pagerChanged = false;
            scrollToPositionWithOffset(position, 0);
            return;
        }

        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
