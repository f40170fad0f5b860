/*
 * Holder for the empty state of the video list; creating it inside a MainActivity switches that
 * activity's action bar to mode 0.
 */
package com.elmevik.anibearar.adapters.viewholders.MyVideos

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.elmevik.anibearar.MainActivity

class MyVideoEmptyViewHolder(view:View) : RecyclerView.ViewHolder(view) {
    init {
        if (view.context is MainActivity)
            (view.context as MainActivity)
                .setActionbarMode(0L)
    }
}
