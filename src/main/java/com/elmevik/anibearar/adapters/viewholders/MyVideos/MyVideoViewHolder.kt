/*
 * Holder that shows one MyVideo as a thumbnail loaded from its local file path, with a badge when
 * the account manager lists that same path among uploaded post thumbnails. Views are looked up
 * once at creation, and bindData must run on every bind to refresh the stored item, the image and
 * the badge. Creating the holder inside SelectVideoActivity switches that activity's action bar to
 * mode 1.
 */
package com.elmevik.anibearar.adapters.viewholders.MyVideos

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.elmevik.anibearar.R
import com.elmevik.anibearar.SelectVideoActivity
import com.elmevik.anibearar.interfaces.LocateListener
import com.elmevik.anibearar.managers.AccountManager
import com.elmevik.anibearar.models.MyVideo
import com.elmevik.anibearar.viewbinders.ViewBinder
import com.bumptech.glide.Glide

import java.io.File

class MyVideoViewHolder(locateListener: LocateListener,
                        view:View) : RecyclerView.ViewHolder(view), ViewBinder<MyVideo> {
    var locateListener: LocateListener? = locateListener
    var uploadedImage : View
    var thumbnail:ImageView
    var selectedImage:View
    var selectorImage:View
    var myVideo:MyVideo?=null
    
    init {
        thumbnail = view.findViewById(R.id.thumbnail)
        selectedImage = view.findViewById(R.id.selected_image)
        selectorImage = view.findViewById(R.id.selector_image)
        uploadedImage = view.findViewById(R.id.uploaded_image)

        if (view.context is SelectVideoActivity)
            (view.context as SelectVideoActivity)
                .setActionbarMode(1L)
    }

    override fun bindData(myVideo: MyVideo, position: Int) {
        this.myVideo = myVideo

        Glide.with(thumbnail.context).load(File(myVideo.thumbnailPath)).into(thumbnail)

        if (
            AccountManager.getInstance().getUploadedPostThumbnails(uploadedImage.context).contains(myVideo.thumbnailPath)
        )
            // Both branches set visibility because RecyclerView reuses holders; without the GONE
            // branch a badge left from an earlier item would stay visible.
            uploadedImage.visibility = View.VISIBLE
        else
            uploadedImage.visibility = View.GONE
    }
}
