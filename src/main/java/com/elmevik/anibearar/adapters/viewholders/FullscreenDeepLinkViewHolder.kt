/*
 * Shows one full-screen video item in a toro-driven list. Player control calls go to the item's
 * VideoView, and playback callbacks go to a FullscreenDeepLinkViewBinder that handles the item's
 * other views. The constructor finds the video view, hooks its state listener and then builds the
 * binder, and bindData and the callbacks depend on that order. When playback ends, forcePlay sets
 * a flag and prepares the player again. The next pause callback uses up that flag with one more
 * prepare, so the video keeps restarting.
 */
package com.elmevik.anibearar.adapters.viewholders

import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.elmevik.anibearar.R
import com.elmevik.anibearar.adapters.utils.VideoPlayStateArray
import com.elmevik.anibearar.interfaces.ActivityCommunicator
import com.elmevik.anibearar.interfaces.LocateListener
import com.elmevik.anibearar.interfaces.PageSwipeListener
import com.elmevik.anibearar.models.responses.ResponseArzoneCouponCode
import com.elmevik.anibearar.ui.widgets.VideoView
import com.elmevik.anibearar.viewbinders.FullscreenDeepLinkViewBinder
import im.ene.lab.toro.ext.BasePlayerViewHolder
import im.ene.lab.toro.media.Cineer
import im.ene.lab.toro.media.OnPlayerStateChangeListener
import im.ene.lab.toro.media.PlaybackException

class FullscreenDeepLinkViewHolder(
    itemView: View,
    val playStates: VideoPlayStateArray,
    locateListener: LocateListener,
    activityCommunicator: ActivityCommunicator,
    pageSwipeListener: PageSwipeListener
) : BasePlayerViewHolder(itemView) {

    /**
     * Set once in init. It is nullable only so the player methods can use safe calls, which fall
     * back to defaults when it is missing.
     */
    var videoView: VideoView? = null
    private val tag = FullscreenDeepLinkViewHolder::class.java.simpleName
    /**
     * Set by forcePlay and cleared by onPlaybackPaused after it has re-prepared the player once.
     */
    private var forcePlay = false
    private var playable = true
    /**
     * Built at the end of init, which is why bindData and the callback forwarders below use !!.
     */
    var fullscreenDeepLinkViewBinder: FullscreenDeepLinkViewBinder? = null

    private var responseArzoneCouponCode: ResponseArzoneCouponCode? = null

    init {
        // The constructor throws if the layout has no post_video. This is why the later !! uses
        // of videoView cannot fail.
        videoView = findVideoView(itemView)
        playable = true
        if (videoView == null) {
            throw NullPointerException("A valid VideoView is required.")
        }
        videoView!!.setOnPlayerStateChangeListener(object : OnPlayerStateChangeListener {
            override fun onPlayerStateChanged(
                player: Cineer,
                playWhenReady: Boolean,
                playbackState: Int
            ) {
                // 5: playback ended, start it again
                if (playbackState == 5) {
                    // Restarting through forcePlay, rather than seeking, also arms the flag, so
                    // the next pause callback prepares the player again.
                    forcePlay()
                }
            }

            override fun onPlayerError(player: Cineer, error: PlaybackException): Boolean {
                Log.d(tag, "error-> $error")
                // Only logs the error and reports it to the player as not handled.
                return false
            }
        })

        itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // Runs on every attach, asking the activity to start its postponed enter
                // transition once this item's view is on screen.
                activityCommunicator.supportStartPostponedEnterTransition()
            }

            override fun onViewDetachedFromWindow(v: View) {
            }

        })

        fullscreenDeepLinkViewBinder = FullscreenDeepLinkViewBinder(
            itemView,
            playStates,
            locateListener,
            activityCommunicator,
            null,
            pageSwipeListener
        )
    }


    fun forcePlay() {
        forcePlay = true
        // Passes playWhenReady as true, so playback starts as soon as the player is ready.
        preparePlayer(true)
    }

    private fun findVideoView(itemView: View): VideoView? {
        return itemView.findViewById<View>(R.id.post_video) as VideoView
    }

    override fun bind(adapter: RecyclerView.Adapter<*>, item: Any?) {}

    override fun preparePlayer(playWhenReady: Boolean) {
        videoView?.preparePlayer(playWhenReady)
    }

    override fun start() {
        videoView?.start()
    }

    override fun pause() {
        videoView?.pause()
    }

    override fun stop() {
        videoView?.stop()
    }

    override fun releasePlayer() {
        videoView?.releasePlayer()
    }

    override fun getMediaId(): String {
        return ""

    }

    override fun getDuration(): Long {
        // With no video view the duration is reported as -1, while the position below falls back
        // to 0.
        return videoView?.duration ?: -1
    }

    override fun getCurrentPosition(): Long {
        return videoView?.currentPosition ?: 0
    }

    override fun seekTo(position: Long) {
        videoView?.seekTo(position)
    }

    override fun isPlaying(): Boolean {
        val video = videoView
        if (video != null && video.isPlaying) {
            return true
        }
        return false
    }

    override fun isLoopAble(): Boolean {
        return true
    }

    override fun getPlayerView(): View {
        // Asserts non-null because init has already required the view.
        return videoView!!
    }

    override fun wantsToPlay(): Boolean {
        return true
    }

    fun bindData(responseArzoneCouponCode: ResponseArzoneCouponCode, position: Int) {
        this.responseArzoneCouponCode = responseArzoneCouponCode
        // Keeps the item and hands it, with its list position, to the binder that fills the item's
        // views.
        fullscreenDeepLinkViewBinder!!.bindData(responseArzoneCouponCode, position)
    }

    override fun onVideoPreparing() {
        // Each callback runs the base player handling first and then lets the binder update the
        // item's views.
        super.onVideoPreparing()
        fullscreenDeepLinkViewBinder!!.onVideoPreparing()
    }

    override fun onVideoPrepared(mp: Cineer?) {
        super.onVideoPrepared(mp)
        playable = true
        fullscreenDeepLinkViewBinder!!.onVideoPrepared()
    }

    override fun onPlaybackStarted() {
        super.onPlaybackStarted()
        fullscreenDeepLinkViewBinder!!.onPlaybackStarted()
    }

    override fun onPlaybackPaused() {
        super.onPlaybackPaused()
        fullscreenDeepLinkViewBinder!!.onPlaybackPaused()
        // Only a pause that follows forcePlay re-prepares. Clearing the flag afterwards keeps
        // later pauses from restarting playback.
        if (forcePlay) {
            preparePlayer(true)
            forcePlay = false
        }
    }

    override fun onPlaybackError(cineer: Cineer?, error: PlaybackException?): Boolean {
        playable = false
        return super.onPlaybackError(cineer, error)
    }
}
