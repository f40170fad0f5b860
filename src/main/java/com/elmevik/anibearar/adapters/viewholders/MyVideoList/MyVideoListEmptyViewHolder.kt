/*
 * Stands in for an empty video list: merely constructing this holder asks the host activity to
 * finish, passing true.
 */
package com.elmevik.anibearar.adapters.viewholders.MyVideoList

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.elmevik.anibearar.interfaces.ActivityCommunicator

class MyVideoListEmptyViewHolder(
    view: View, activityCommunicator: ActivityCommunicator
): RecyclerView.ViewHolder(view) {

    init {
        activityCommunicator.finish(true)
    }

}
