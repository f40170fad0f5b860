package com.elmevik.anibearar.ui.decorations;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * An 8 dp gap between rows, so each row stands apart as a card. Nothing is added below the last
 * row.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private static final int SPACING_DP = 8;

    private final int spacing;

    public SpacingDecoration(Context context) {
        spacing = Math.round(SPACING_DP * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) < state.getItemCount() - 1) {
            outRect.bottom = spacing;
        }
    }
}
