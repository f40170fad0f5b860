/*
 * Shows at most one full-screen video page for a coupon response. The constructor seeds a
 * VideoPlayStateArray with the play state for the given post index, and each view holder shares
 * that array and the three listeners. The item count stays 0 until setResponseArzoneCouponCode
 * stores a response and then becomes 1, so onBindViewHolder only runs once a response exists.
 */
package com.elmevik.anibearar.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.elmevik.anibearar.R
import com.elmevik.anibearar.adapters.utils.VideoPlayState
import com.elmevik.anibearar.adapters.utils.VideoPlayStateArray
import com.elmevik.anibearar.adapters.viewholders.FullscreenDeepLinkViewHolder
import com.elmevik.anibearar.interfaces.ActivityCommunicator
import com.elmevik.anibearar.interfaces.LocateListener
import com.elmevik.anibearar.interfaces.PageSwipeListener
import com.elmevik.anibearar.models.responses.ResponseArzoneCouponCode

class FullscreenDeepLinkAdapter(
    postIdx: String,
    playState: VideoPlayState,
    private val locateListener: LocateListener,
    private val activityCommunicator: ActivityCommunicator,
    private val pageSwipeListener: PageSwipeListener
) : RecyclerView.Adapter<FullscreenDeepLinkViewHolder>() {

    private var context: Context? = null

    /**
     * The holder most recently bound, exposed so outside code can reach the page on screen.
     */
    var holder: FullscreenDeepLinkViewHolder? = null

    private var isBindData = false

    private val playStates: VideoPlayStateArray

    private var responseArzoneCouponCode: ResponseArzoneCouponCode? = null


    fun setResponseArzoneCouponCode(responseArzoneCouponCode: ResponseArzoneCouponCode) {
        this.responseArzoneCouponCode = responseArzoneCouponCode
        notifyDataSetChanged()
    }

    init {
        playStates = VideoPlayStateArray()
        playStates.put(postIdx, playState)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FullscreenDeepLinkViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.view_fullscreen_post_video, parent, false)
        val fullscreen = FullscreenDeepLinkViewHolder(v, playStates, locateListener, activityCommunicator, pageSwipeListener)
        return fullscreen
    }

    override fun onBindViewHolder(holder: FullscreenDeepLinkViewHolder, position: Int) {
        this.holder = holder
        // The non-null assertion holds because getItemCount returns 0 while the response is null.
        holder.bindData(responseArzoneCouponCode!!, position)
    }

    override fun getItemCount(): Int {
        return if (responseArzoneCouponCode != null) 1 else 0
    }

}
