/*
 * Draws thin separators between list rows in two steps that must agree. getItemOffsets reserves
 * lineHeight pixels below every row except the last, and onDraw paints a rectangle into that
 * reserved gap. isLastItem decides the last row for both steps. The constructor turns dp sizes
 * into pixels once, using the context's density, and a subclass picks the left inset.
 */
package com.elmevik.anibearar.ui.decorations;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A thin full-width line under every row except the last.
 */
public class lineListDecoration extends RecyclerView.ItemDecoration {

    private static final int LINE_COLOR = 0xFFE5E5E5;

    private final Paint paint = new Paint();
    private final int lineHeight;
    private final int leftPadding;

    public lineListDecoration(Context context) {
        this(context, 0);
    }

    /** The line starts leftPaddingDp in from the list's left padding. */
    protected lineListDecoration(Context context, int leftPaddingDp) {
        float density = context.getResources().getDisplayMetrics().density;
        // 1 dp, but never thinner than a pixel.
        lineHeight = Math.max(1, Math.round(density));
        // Example: a 16 dp inset at density 2.0 gives 32 px, and at 1.5 gives 24 px.
        leftPadding = Math.round(leftPaddingDp * density);
        paint.setColor(LINE_COLOR);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (!isLastItem(view, parent, state)) {
            outRect.bottom = lineHeight;
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The line begins after the list's own left padding plus the inset, and ends before its
        // right padding.
        int left = parent.getPaddingLeft() + leftPadding;
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Skipped so that no line is drawn where getItemOffsets reserved no gap.
            if (isLastItem(child, parent, state)) {
                continue;
            }
            // Adding translationY keeps the line under a row while item animations move it.
            int top = child.getBottom() + Math.round(child.getTranslationY());
            canvas.drawRect(left, top, right, top + lineHeight, paint);
        }
    }

    private boolean isLastItem(View view, RecyclerView parent, RecyclerView.State state) {
        // Compared against the adapter's total item count in state. Example: with 5 items, only
        // the row at adapter position 4 counts as last.
        return parent.getChildAdapterPosition(view) == state.getItemCount() - 1;
    }
}
