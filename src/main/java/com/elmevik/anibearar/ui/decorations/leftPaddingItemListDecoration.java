package com.elmevik.anibearar.ui.decorations;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A thin line under every row except the last, starting 16 dp in from the left edge so it lines
 * up with the rows' content instead of running under their leading margin.
 */
public class leftPaddingItemListDecoration extends RecyclerView.ItemDecoration {

    private static final int LINE_COLOR = 0xFFE5E5E5;
    private static final int LEFT_PADDING_DP = 16;

    private final Paint paint = new Paint();
    private final int lineHeight;
    private final int leftPadding;

    public leftPaddingItemListDecoration(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        lineHeight = Math.max(1, Math.round(density));
        leftPadding = Math.round(LEFT_PADDING_DP * density);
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
        int left = parent.getPaddingLeft() + leftPadding;
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLastItem(child, parent, state)) {
                continue;
            }
            int top = child.getBottom() + Math.round(child.getTranslationY());
            canvas.drawRect(left, top, right, top + lineHeight, paint);
        }
    }

    private boolean isLastItem(View view, RecyclerView parent, RecyclerView.State state) {
        return parent.getChildAdapterPosition(view) == state.getItemCount() - 1;
    }
}
