/*
 * Holder for the list entry that opens a system chooser for MP4 content when tapped. The chosen
 * video is not handled here; it comes back to the hosting activity's onActivityResult under
 * request code 129.
 */
package com.elmevik.anibearar.adapters.viewholders.MyVideos

import android.app.Activity
import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class MyVideoPriorViewHolder(itemView:View) : RecyclerView.ViewHolder(itemView) {
    init {
        itemView.setOnClickListener(object :View.OnClickListener {
            override fun onClick(v: View?) {

                val chooseVideoIntent = Intent()
                chooseVideoIntent.type = "video/mp4"
                chooseVideoIntent.action = Intent.ACTION_GET_CONTENT

                itemView.context is Activity
                (itemView.context as Activity).startActivityForResult(
                    Intent.createChooser(
                        chooseVideoIntent,
                        "Select Video"
                    ), 129
                )
            }
        })
    }
}
