package com.elmevik.anibearar.ui.decorations;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps between the cells of a grid, with no gap on the outer edges. Every cell gives up the
 * same width, so the columns stay equal: with 3 columns and a 6 px spacing, the columns get left
 * and right insets of 0/4, 2/2 and 4/0. Rows after the first get the spacing on top.
 */
public class GridListDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final int spanCount;

    public GridListDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        int column = position % spanCount;
        boolean firstRow = position < spanCount;

        // A GridLayoutManager knows the real column and row, which differ from the position when
        // a row holds a full-width item (an empty-list or load-more row). Full-width items get no
        // insets.
        if (view.getLayoutParams() instanceof GridLayoutManager.LayoutParams && parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            GridLayoutManager.SpanSizeLookup lookup = ((GridLayoutManager) parent.getLayoutManager()).getSpanSizeLookup();
            if (params.getSpanSize() >= spanCount) {
                return;
            }
            column = params.getSpanIndex();
            firstRow = lookup.getSpanGroupIndex(position, spanCount) == 0;
        }

        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        if (!firstRow) {
            outRect.top = spacing;
        }
    }
}
