/*
 * Extends the parallax video holder with a fixed item height, so each post row in the parallax
 * list takes one third of the display.
 */
package com.elmevik.anibearar.adapters.viewholders;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.utils.VideoPlayStateArray;
import com.elmevik.anibearar.interfaces.ActivityCommunicator;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.interfaces.TabIndexListener;
import com.elmevik.anibearar.utils.Utils;

public class ParallaxPostViewHolder extends ParallaxVideoViewHolder {

    private ConstraintLayout parentLayout;
    public ParallaxPostViewHolder(ActivityCommunicator activityCommunicator, LocateListener locateListener, TabIndexListener tabIndexListener, View itemView, VideoPlayStateArray playStateArray) {
        super(itemView, playStateArray, locateListener, activityCommunicator, tabIndexListener);

        // Runs after the superclass constructor has already found the player and built the binder;
        // the layout must hold parent_constraint_layout as a ConstraintLayout, or the cast or
        // setMinHeight fails.
        parentLayout = (ConstraintLayout) itemView.findViewById(com.elmevik.anibearar.R.id.parent_constraint_layout);
        int displayHeight = Utils.getDisplayHeight();
        // Same third-of-display rule as the load-more item, so both rows get equal heights.
        parentLayout.setMinHeight(displayHeight / 3);
        parentLayout.setMaxHeight(displayHeight / 3);

    }
}
