/*
 * ConstraintLayout that measures itself square, with its height taken from the width constraint.
 */
package com.elmevik.anibearar.ui.widgets.post;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

public class SquareLayout extends ConstraintLayout {
    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed as both the width and the height spec. For example, an EXACTLY
        // 400px width also measures the height as EXACTLY 400px, and any height the parent offers
        // is ignored.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }


}
