/*
 * Binds one locally stored video to a list row that plays it through the Toro player base class
 * and offers post, share, save-to-gallery and close buttons. bindData stores the MyVideo, points
 * the VideoView at its file, sizes the view and turns sound on in the shared VideoPlayStateArray.
 * The player overrides forward to the nullable VideoView. Toro asks wantsToPlay whether to play,
 * and the video-size callback resizes the view once the real dimensions arrive. Share and download
 * run the media scanner first and act only in its completion callback.
 */
package com.elmevik.anibearar.adapters.viewholders.MyVideoList

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.elmevik.anibearar.R
import com.elmevik.anibearar.adapters.utils.VideoPlayStateArray
import com.elmevik.anibearar.interfaces.ActivityCommunicator
import com.elmevik.anibearar.interfaces.LocateListener
import com.elmevik.anibearar.managers.AccountManager
import com.elmevik.anibearar.models.MyVideo
import com.elmevik.anibearar.ui.widgets.VideoView
import com.elmevik.anibearar.utils.DisplayCutoutHelper
import com.elmevik.anibearar.utils.FileHelper
import com.elmevik.anibearar.utils.LoginHelper
import com.elmevik.anibearar.utils.Utils
import com.elmevik.anibearar.viewbinders.ViewBinder

import im.ene.lab.toro.ext.BasePlayerViewHolder
import im.ene.lab.toro.media.Cineer
import im.ene.lab.toro.media.OnPlayerStateChangeListener
import im.ene.lab.toro.media.OnVideoSizeChangedListener
import im.ene.lab.toro.media.PlaybackException

import java.io.File

class MyVideoListViewHolder(
    var playStates: VideoPlayStateArray,
    val locateListener: LocateListener,
    val activityCommunicator: ActivityCommunicator,
    view: View,
): BasePlayerViewHolder(view), ViewBinder<MyVideo>, OnVideoSizeChangedListener {

    companion object {
        /**
         * Name of the folder created under the public DCIM directory for saved copies.
         */
        const val VALDAVO = "ValdaVo"
    }

    /**
     * Set by bindData; the buttons and player overrides read it, and each does nothing or returns
     * a default while it is null.
     */
    var myVideo: MyVideo? = null

    val container: View = view.findViewById(R.id.video_container)
    val containerParent: View = view.findViewById(R.id.video_container_parent)
    val videoView: VideoView? = view.findViewById(R.id.video_view)
    val writePostImage: ImageView = view.findViewById(R.id.write_post_image)
    val shareImage: ImageView = view.findViewById(R.id.share_image)
    val deleteImage: ImageView = view.findViewById(R.id.delete_image)
    val closeImage: ImageView = view.findViewById(R.id.close_image)
    val downloadImage: ImageView = view.findViewById(R.id.download_image)
    val context: Context = view.context

    /**
     * forcePlay starts true, so only the first pause after creation triggers a re-prepare in
     * onPlaybackPaused.
     */
    private var forcePlay = true
    private var playable = true

    init {
        // Player state changes go to the inherited mHelper, while size changes come back to this
        // holder's onVideoSizeChanged.
        videoView?.setOnPlayerStateChangeListener(mHelper as OnPlayerStateChangeListener)
        videoView?.setOnVideoSizeChangedListener(this)
        itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(view: View) {
                // Resumes the activity's postponed enter transition once this row is attached, so
                // the transition waits until the video row is in the window.
                activityCommunicator.supportStartPostponedEnterTransition()
            }

            override fun onViewDetachedFromWindow(v: View) {
            }
        })
        writePostImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Logged-in users go to the new-post screen with this video's file, metadata and
                // thumbnail paths, passing zero, "0" and null for the other arguments; everyone
                // else gets the login prompt.
                if(AccountManager.getInstance().isLoggedIn(context)) {
                    myVideo?.let {myVideo ->
                        locateListener.locateToPostNew(0L, myVideo.videoPath, myVideo.videoMetadataPath, "0", myVideo.thumbnailPath, 0, null)
                    }
                } else {
                    LoginHelper.show(context, false)
                }
            }
        })
        shareImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                shareVideo()
            }
        })
        closeImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Closing finishes the host activity with true, the same call the empty holder
                // makes.
                activityCommunicator.finish(true)
            }
        })
        downloadImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                downloadVideo()
            }
        })
    }

    private fun downloadVideo() {
        // The target folder is created first so the copy has a directory to write into.
        val folder: File = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), VALDAVO)
        folder.mkdirs()
        myVideo?.let {myVideo ->
            val src: File = File(myVideo.videoPath)
            // The copy goes into DCIM/ValdaVo under the source file's name, and the scan makes it
            // visible to gallery apps.
            val dest: File = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/" + VALDAVO, src.name)
            FileHelper.copy(src, dest)

            MediaScannerConnection.scanFile(context, arrayOf(dest.absolutePath),
                null
            ) { path, uri ->
                if (context is Activity) {
                    // The scan callback is not guaranteed to arrive on the main thread, so the
                    // toast is posted through the activity; with a non-Activity context no toast
                    // appears.
                    context.runOnUiThread {
                        Toast.makeText(context, context.getString(R.string.video_to_camera_roll_success), Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    private fun shareVideo() {
        // Scanning the file yields a content URI, which is attached as EXTRA_STREAM so the
        // receiving app can read the video; the chooser opens only after the scan completes.
        myVideo?.let { myVideo ->
            MediaScannerConnection.scanFile(context, arrayOf(myVideo.videoPath),
                null
            ) { path, uri ->
                val title = context.getString(R.string.sharer_title)
                val sendHtmlText: String = context.getString(R.string.sharer_html_content, "", "")
                val sendText: String = context.getString(R.string.sharer_content, "", "")

                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "video/*"
                intent.putExtra(Intent.EXTRA_SUBJECT, title)
                intent.putExtra(Intent.EXTRA_TEXT, sendText)
                intent.putExtra(Intent.EXTRA_HTML_TEXT, sendHtmlText)
                intent.putExtra(Intent.EXTRA_STREAM, uri)
                context.startActivity(
                    Intent.createChooser(intent, context.getString(R.string.home_timeline_share))
                )
            }
        }
    }

    override fun bindData(myVideo: MyVideo, position: Int) {
        if (DisplayCutoutHelper.checkCutoutBoolean) {
            // Pull the container up by the cutout height plus a fixed offset
            (containerParent.layoutParams as RecyclerView.LayoutParams).let {
                // For example, a value of 80 at index 6 gives a top margin of -192 pixels.
                it.setMargins(0, -(DisplayCutoutHelper.disCutoutArray[6]!!.toInt() + 112),0, 0)
                containerParent.layoutParams = it
            }
        }

        // The field must be set before setMedia, which reads it to build the file URI.
        this.myVideo = myVideo
        setMedia()
        // Sizing happens here only if the container has already been laid out; otherwise it waits
        // for onVideoSizeChanged.
        if (container.width > 0 && container.height > 0) {
            videoView?.setSize(container.width, container.height)
            updateLayout(container.width, container.height)
        }
        setDefaultVideoVolume()
    }

    private fun setDefaultVideoVolume() {
        // Every bind records sound as on for this video's idx and sets full volume, so a muted
        // state does not carry over a rebind.
        playStates.putSound(myVideo?.idx, true)
        videoView?.setVolume(1f)
    }

    private fun setMedia() {
        myVideo?.let { videoView?.setMedia(Uri.fromFile(File(it.videoPath))) }
    }

    override fun bind(adapter: RecyclerView.Adapter<*>?, payloads: Any?) {
    }

    override fun isLoopAble(): Boolean {
        return true
    }

    override fun getDuration(): Long {
        // Without a video view, duration reports -1 and position reports 0.
        return videoView?.duration ?: -1
    }

    override fun getCurrentPosition(): Long {
        return videoView?.currentPosition ?: 0L
    }

    override fun seekTo(position: Long) {
        videoView?.seekTo(position)
    }

    override fun preparePlayer(playWhenReady: Boolean) {
        videoView?.preparePlayer(playWhenReady)
    }

    override fun isPlaying(): Boolean {
        return videoView?.isPlaying ?: false
    }

    override fun pause() {
        videoView?.pause()
    }

    override fun releasePlayer() {
        videoView?.releasePlayer()
    }

    override fun start() {
        videoView?.start()
    }

    override fun stop() {
        videoView?.stop()
    }

    override fun wantsToPlay(): Boolean {
        // Plays only when more than 70 percent of the row is visible, playable is set and the
        // shared play states mark this video's idx as playing.
        return playable && visibleAreaOffset() > 0.7f && playStates.isPlaying(myVideo?.idx)
    }

    override fun getMediaId(): String? {
        return myVideo?.videoPath
    }

    override fun getPlayerView(): View {
        return videoView!!
    }

    override fun onVideoSizeChanged(mp: Cineer?, width: Int, height: Int) {
        updateLayout(width, height)
    }

    private fun updateLayout(videoWidth: Int, videoHeight: Int) {
        // A zero dimension would divide by zero below, so unknown sizes are ignored.
        if (videoWidth == 0 || videoHeight == 0) {
            return
        }

        val displaySize = Utils.getDisplaySize()
        var viewWidth: Int = displaySize.getWidth()
        var viewHeight: Int
        // Landscape video is scaled to the full display height, keeping its aspect ratio, so it
        // can be wider than the screen: 1920x1080 on a 1080x2280 display scales by 2280/1080 to
        // about 4053x2280.
        if (videoWidth > videoHeight) {
            viewWidth = displaySize.getWidth()
            viewHeight = displaySize.getHeight()
            val scaleFactor = 1.toFloat() * viewHeight / videoHeight.toFloat()
            viewWidth = (videoWidth.toFloat() * scaleFactor).toInt()
            viewHeight = (videoHeight.toFloat() * scaleFactor).toInt()
        } else {
            // Portrait or square video keeps the display width and derives the height: 720x1280 on
            // a 1080-wide display gives 1080*1280/720 = 1920.
            viewHeight = viewWidth * videoHeight / videoWidth
        }

        if (viewWidth != 0 && viewHeight != 0)
            videoView?.setSize(viewWidth, viewHeight)
    }

    override fun onVideoPrepared(mp: Cineer?) {
        super.onVideoPrepared(mp)
        playable = true
    }

    override fun onVideoPreparing() {
        super.onVideoPreparing()
    }

    override fun onPlaybackPaused() {
        super.onPlaybackPaused()
        // The first pause is answered by re-preparing with playWhenReady true, which restarts
        // playback once; later pauses stay paused.
        if (forcePlay) {
            preparePlayer(true)
            forcePlay = false
        }
    }

    override fun onPlaybackError(mp: Cineer?, error: PlaybackException?): Boolean {
        return super.onPlaybackError(mp, error)
    }
}
