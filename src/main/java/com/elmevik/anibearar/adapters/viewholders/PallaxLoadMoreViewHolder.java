/*
 * Fixes a load-more item's root ConstraintLayout to one third of the display height at
 * construction.
 */
package com.elmevik.anibearar.adapters.viewholders;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.utils.Utils;

public class PallaxLoadMoreViewHolder extends RecyclerView.ViewHolder {

    private ConstraintLayout parentLayout;

    public PallaxLoadMoreViewHolder(View view) {
        super(view);

        parentLayout = (ConstraintLayout) view.findViewById(com.elmevik.anibearar.R.id.parent_constraint_layout);
        int displayHeight = Utils.getDisplayHeight();
        // Equal min and max pin the height; integer division drops the remainder, so a 2340-pixel
        // display gives 780 and 2000 gives 666.
        parentLayout.setMinHeight(displayHeight / 3);
        parentLayout.setMaxHeight(displayHeight / 3);

    }


}
