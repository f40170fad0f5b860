package com.elmevik.anibearar.ui.decorations;

import android.content.Context;

/**
 * A thin line under every row except the last, starting 16 dp in from the left edge so it lines
 * up with the rows' content instead of running under their leading margin.
 */
public class leftPaddingItemListDecoration extends lineListDecoration {

    private static final int LEFT_PADDING_DP = 16;

    public leftPaddingItemListDecoration(Context context) {
        super(context, LEFT_PADDING_DP);
    }
}
