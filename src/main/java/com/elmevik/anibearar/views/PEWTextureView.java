/*
 * TextureView that shifts its own content vertically according to where the view sits on screen,
 * giving a parallax effect as the page scrolls. Screen size and scroll range are read at
 * construction and again on attach. While the view is attached, scroll and global-layout listeners
 * on the view tree call applyParallax, and the layout listener also refreshes the cached view
 * size. Each call maps the view's vertical center to a scrollY clamped to half the scroll range
 * either way. The whole step is skipped when the view's context is a PageSwipeActivity.
 */
package com.elmevik.anibearar.views;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.TextureView;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.elmevik.anibearar.PageSwipeActivity;
import com.github.lzyzsd.circleprogress.Utils;

public class PEWTextureView extends TextureView {

    // Reverse the parallax direction on the X axis if true
    public boolean reverseX = false;
    // Reverse the parallax direction on the Y axis if true
    public boolean reverseY = false;

    /**
     * scrollSpaceY is the full vertical travel; applyParallax moves the content at most half of it
     * up or down.
     */
    private float scrollSpaceX = 0, scrollSpaceY = 0;

    public boolean blockParallaxX = false;

    public boolean blockParallaxY = false;



    /**
     * Zero until the first global layout, so earlier calls treat the view's top edge as its
     * center.
     */
    private float heightView; // Height view is the height of the texture view or the view

    private Interpolator interpolator = new LinearInterpolator(); // Interpolator for the parallax animation

    private ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener = null;

    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = null;

    private Context context;

    private int screenHeight;

    private int screenWidth;

    private float widthView;


    public PEWTextureView(Context context) {
        super(context);
        // The context must be stored before parallaxAnimation runs, because applyParallax checks
        // it to skip PageSwipeActivity hosts.
        checkContext(context);
        parallaxAnimation();
    }

    public PEWTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        checkContext(context);
        parallaxAnimation();
    }

    public PEWTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        checkContext(context);
        parallaxAnimation();
    }

    public PEWTextureView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        checkContext(context);
        parallaxAnimation();
    }


    private void checkContext(Context context) {
        this.context = context;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listeners are kept in fields so onDetachedFromWindow can remove the same instances.
        mOnScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            public void onScrollChanged() {
                applyParallax();
            }
        };

        mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The size is refreshed on each layout pass before the parallax is applied, so the
                // center used in the math matches the current height.
                heightView = PEWTextureView.this.getHeight();
                widthView = PEWTextureView.this.getWidth();
                applyParallax();
            }
        };


        ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnScrollChangedListener(mOnScrollChangedListener);
        vto.addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        parallaxAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        ViewTreeObserver vto = getViewTreeObserver();
        vto.removeOnScrollChangedListener(mOnScrollChangedListener);
        vto.removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        applyParallax();
    }

    /**
     * Parallax animation
     */
    private void parallaxAnimation() {

        initSizeScreen();

        applyParallax();

    }

    private void initSizeScreen() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenHeight = size.y;
        screenWidth = size.x;
        // Utils.dp2px converts 320 dp to pixels for the X range. The Y range is half the screen
        // height in pixels, integer-divided before it is widened to float.
        scrollSpaceX = Utils.dp2px(getResources(), 320);
        scrollSpaceY = screenHeight/2;
    }

    /**
     * Apply parallax
     */
    private void applyParallax() {

        if (context instanceof PageSwipeActivity) {
            return;
        }

        int[] location = new int[2];
        this.getLocationOnScreen(location); // Get location of texture view on screen
        if (scrollSpaceY != 0 && !blockParallaxY){
            // Example: a 2000 px screen gives scrollSpaceY 1000. A 400 px view at y 500 has its
            // center at 700, giving input 0.35; with the linear interpolator, scrollY becomes 1000
            // * (0.5 - 0.35) = 150, or -150 when reversed. A center at mid-screen gives 0, and a
            // center off-screen clamps to plus or minus 500.
            float inputInterpolationY = (location[1] + heightView / 2) / screenHeight; // Get the parallax animation progress (adjusted)
            float outputInterpolationY = interpolator.getInterpolation(inputInterpolationY); // Get parallax animation progress (revised)
            if (reverseY)
                setMyScrollY((int) (-scrollSpaceY * (Math.min(Math.max(0.5f - outputInterpolationY, -0.5f), 0.5f)))); // Set the scroll based on the current progress location
            else
                setMyScrollY((int) (scrollSpaceY * (Math.min(Math.max(0.5f - outputInterpolationY, -0.5f), 0.5f)))); // Set the scroll based on the current progress location
        }
    }

    private void setMyScrollX(int scrollX) {
        setScrollX(scrollX);
    }

    private void setMyScrollY(int scrollY) {
        setScrollY(scrollY);
    }

}
