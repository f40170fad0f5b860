// Stand-in for ParallaxRecyclerView's ParallaxImageView (com.yayandroid.parallaxrecyclerview): an image
// view whose picture shifts vertically with the row's position in its list.
package com.yayandroid.parallaxrecyclerview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The picture is scaled to cover the view with 20% extra height. doTranslate asks the listener for
 * the row's height and top and the list's height and top (all on screen), and moves the picture
 * through that extra height as the row travels from the bottom of the list to its top.
 */
public class ParallaxImageView extends AppCompatImageView {
    private static final float EXTRA_HEIGHT_RATIO = 1.2f;

    /**
     * Supplies {row height, row top on screen, list height, list top on screen}, or null while the
     * row is not in a list.
     */
    public interface ParallaxImageListener {
        int[] requireValuesForTranslate();
    }

    private ParallaxImageListener listener;
    private final Matrix imageMatrix = new Matrix();

    public ParallaxImageView(Context context) {
        super(context);
    }

    public ParallaxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParallaxImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(ParallaxImageListener listener) {
        this.listener = listener;
    }

    /**
     * Called when the row is bound again: the picture is placed for the row's new position on the
     * next layout.
     */
    public void reuse() {
        post(this::doTranslate);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        doTranslate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        doTranslate();
    }

    /**
     * Places the picture for the row's current position. Nothing happens without a listener, its
     * values, a picture or a size.
     */
    public void doTranslate() {
        Drawable drawable = getDrawable();
        if (listener == null || drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int[] values = listener.requireValuesForTranslate();
        if (values == null) {
            return;
        }
        int itemHeight = values[0];
        int itemTop = values[1];
        int parentHeight = values[2];
        int parentTop = values[3];
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        if (drawableWidth <= 0 || drawableHeight <= 0) {
            return;
        }

        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float scale = Math.max(viewWidth / drawableWidth, viewHeight * EXTRA_HEIGHT_RATIO / drawableHeight);
        float extraHeight = drawableHeight * scale - viewHeight;

        // 0 when the row's top is at the list's bottom edge, 1 when its bottom is at the top edge.
        float travel = parentHeight + itemHeight;
        float progress = travel <= 0 ? 0.5f : (parentHeight - (itemTop - parentTop)) / travel;
        progress = Math.max(0f, Math.min(1f, progress));

        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2f, -extraHeight * progress);
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(imageMatrix);
    }
}
