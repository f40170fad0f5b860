package com.elmevik.anibearar.ui.decorations;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Separates the post cards of a notification's post list: a 12 dp gap under every card except the
 * last. The size is read from the list's own resources, as this decoration is built without a
 * context.
 */
public class PostCommentPreviewDecoration extends RecyclerView.ItemDecoration {

    private static final int SPACING_DP = 12;

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) < state.getItemCount() - 1) {
            outRect.bottom = Math.round(SPACING_DP * parent.getResources().getDisplayMetrics().density);
        }
    }
}
