/*
 * Binds a post's video into a list item. It sizes the container from the post's dimensions, loads
 * the thumbnail and media, and keeps the thumbnail, ready indicator and volume button in step with
 * the player. The callbacks onVideoPreparing, onVideoPrepared, onPlaybackStarted, onPlaybackPaused
 * and onPlaybackCompleted are called from outside; they switch the thumbnail's opacity and the
 * videoReady flag. Container taps toggle playback only once videoReady is set. The shared
 * playStates keeps per-post sound and playing flags, so rebinding restores them. A view count is
 * scheduled on a static handler to fire at the video's midpoint, and is cancelled on pause or
 * rebind.
 */
package com.elmevik.anibearar.viewbinders.post;

import android.content.Context;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.utils.VideoPlayStateArray;
import com.elmevik.anibearar.dao.GoogleStorageDAO;
import com.elmevik.anibearar.dao.PostDAO;
import com.elmevik.anibearar.interfaces.ActivityCommunicator;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.ui.widgets.VideoView;
import com.elmevik.anibearar.utils.AnimationHelper;
import com.elmevik.anibearar.utils.Utils;
import com.elmevik.anibearar.viewbinders.ViewBinder;

import im.ene.lab.toro.media.Cineer;
import im.ene.lab.toro.media.OnVideoSizeChangedListener;

import java.lang.ref.WeakReference;

public class PostVideoViewBinder implements ViewBinder<Post>,
        View.OnClickListener, OnVideoSizeChangedListener {
    /**
     * Because this handler is static, every binder instance posts to it, and the
     * removeCallbacksAndMessages(null) in onPlaybackPaused clears pending counts from all of them.
     */
    private static final Handler viewCountIncreaseHandler = new Handler();
    private final View container;
    private final ImageView thumbnailImage;
    private final VideoView videoView;
    private final ImageButton volumeButton;
    private final ImageButton fullscreenButton;
    private final ImageView playIndicatorImage;
    private final LocateListener locateListener;
    private final ImageView lockImage;
    private final ActivityCommunicator activityCommunicator;
    private final View postReadyIndicator;
    private Post post;
    /**
     * Computed in setContainerWidthHeight and handed to the video view on each bind.
     */
    private Size videoViewSize;
    // separated trackers for each video view
    private final VideoPlayStateArray playStates;
    /**
     * Set by onVideoPrepared and reset on every bind. While it is false, container taps only
     * animate the indicator.
     */
    private boolean videoReady = false;
    /**
     * The last runnable scheduled, kept so that bindData can cancel it.
     */
    private ViewCountRunnable viewCountRunnable;

    public PostVideoViewBinder(
            final View view, VideoPlayStateArray playStates,
            final LocateListener locateListener,
            final ActivityCommunicator activityCommunicator) {
        this.activityCommunicator = activityCommunicator;
        this.locateListener = locateListener;
        this.playStates = playStates;

        container = view.findViewById(R.id.post_videoview_container);
        thumbnailImage = view.findViewById(R.id.post_thumbnail_image);
        thumbnailImage.setBackgroundColor(container.getContext().getColor(R.color.post_videoBackground));
        videoView = view.findViewById(R.id.post_video_view);
        volumeButton = view.findViewById(R.id.post_volume_button);
        fullscreenButton = view.findViewById(R.id.post_fullscreen_button);
        playIndicatorImage = view.findViewById(R.id.play_indicator_image);
        lockImage = view.findViewById(R.id.lock_image);
        postReadyIndicator = view.findViewById(R.id.post_ready_indicator);
        container.setOnClickListener(this);
        volumeButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        // default ui setting
        playIndicatorImage.setSelected(true);
        // The indicator stays transparent until a container tap fades it in and out.
        playIndicatorImage.setAlpha(0f);
        fullscreenButton.setSelected(false);
        // The widget's own aspect-ratio handling is off, because scaling comes from the transform
        // set in adjustCenterCrop.
        videoView.enableAspectRatio(false);
        videoView.setOnVideoSizeChangedListener(this);
    }

    /**
     * Makes the thumbnail opaque again on the video background colour, the same reset that
     * bindData performs.
     */
    public void clearThumbnail() {
        thumbnailImage.setAlpha(1f);
        thumbnailImage.setBackgroundColor(container.getContext().getColor(R.color.post_videoBackground));
    }

    /**
     * Landscape posts get a 16:9 box as wide as the display; portrait and square posts get a
     * square. On a 1080 px display, a 1920x1080 post gives 1080x607 and a 1080x1920 post gives
     * 1080x1080. The post's stored dimensions decide, not the decoded stream.
     */
    private void setContainerWidthHeight(Post post) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int width = Utils.getDisplayWidth();
        int height = width;
        if (post.getVideoWidth() > post.getVideoHeight()) {
            height = (int) (width * 0.5625);
        }
        videoViewSize = new Size(width, height);
        params.width = width;
        params.height = height;
        container.setLayoutParams(params);
    }

    /**
     * Resets all per-post state: size, lock icon, ready flag, thumbnail, media and volume icon. It
     * cancels any view count still pending from the previously bound post. The ready indicator
     * stays visible until onVideoPrepared hides it.
     */
    @Override
    public void bindData(Post post, int scrollPosition) {
        this.post = post;
        setContainerWidthHeight(post);
        lockImage.setVisibility(
                post.getPostPublic() ? View.GONE
                        : View.VISIBLE);
        videoReady = false;
        thumbnailImage.setAlpha(1f);
        thumbnailImage.setBackgroundColor(container.getContext().getColor(R.color.post_videoBackground));

        final Context context = container.getContext();
        videoView.setTag(post.getIdx());
        setMedia();
        // videoViewSize must already have been set by setContainerWidthHeight above.
        videoView.setSize(videoViewSize.getWidth(), videoViewSize.getHeight());
        new GoogleStorageDAO(context)
                .getPostImageUrl(post, thumbnailImage);
        // The volume icon takes its state from playStates, so a mute choice survives rebinding.
        volumeButton.setSelected(playStates.isSound(post.getIdx()));
        if (viewCountRunnable != null)
            viewCountIncreaseHandler.removeCallbacks(viewCountRunnable);
        postReadyIndicator.setVisibility(View.VISIBLE);
    }

    private void setMedia() {
        videoView.setMedia(Uri.parse(post.getVideoUrl()));
    }

    /**
     * Hides the thumbnail so frames show and applies the stored sound flag. It then schedules the
     * midpoint view count.
     */
    public void onPlaybackStarted() {
        thumbnailImage.setAlpha(0f);

        videoView.setVolume(playStates.isSound(post.getIdx()) ? 1f : 0f);
        // The delay targets the video's midpoint. From the start it waits half the duration; on
        // resume it waits the remainder. For a 60000 ms video resumed at 10000 ms, it waits 20000
        // ms. Past the midpoint nothing is scheduled.
        if (videoView.getCurrentPosition() == 0) {
            viewCountRunnable = new ViewCountRunnable(container.getContext(), post.getIdx());
            viewCountIncreaseHandler.postDelayed(viewCountRunnable, videoView.getDuration() / 2);
        } else if (videoView.getCurrentPosition() < videoView.getDuration() / 2) {
            viewCountRunnable = new ViewCountRunnable(container.getContext(), post.getIdx());
            viewCountIncreaseHandler.postDelayed(viewCountRunnable, videoView.getDuration() / 2 - videoView.getCurrentPosition());
        }
    }

    /**
     * At position 0 or less the thumbnail returns. Otherwise the paused frame stays visible and
     * the pending count is dropped; a later onPlaybackStarted reschedules it for the remaining
     * time.
     */
    public void onPlaybackPaused() {
        if (videoView.getCurrentPosition() <= 0) {
            thumbnailImage.setAlpha(1f);
        } else {
            thumbnailImage.setAlpha(0f);
            viewCountIncreaseHandler.removeCallbacksAndMessages(null);
        }
    }

    public void onPlaybackCompleted() {
        thumbnailImage.setAlpha(1f);
    }

    /**
     * Unlocks tap-to-play and hides the ready indicator.
     */
    public void onVideoPrepared() {
        videoReady = true;
        postReadyIndicator.setVisibility(View.INVISIBLE);
    }

    public boolean isVideoReady() {
        return videoReady;
    }

    public void onVideoPreparing() {
        thumbnailImage.setAlpha(1f);
    }

    /**
     * The tapped view is disabled and re-enabled 600 ms later through a handler on the current
     * thread's looper, so quick repeat taps are ignored.
     */
    @Override
    public void onClick(final View view) {
        synchronized (view) {
            view.setEnabled(false);

            if (view == container) {
                // The indicator shows the state being entered: it is selected when a paused video
                // is about to start.
                playIndicatorImage.setSelected(!videoView.isPlaying());
                AnimationHelper.fadeInThenOut(playIndicatorImage, null);

                if (videoReady) {
                    // The new playing flag is stored before the toggle, so it reads the same
                    // isPlaying value as the branch below.
                    playStates.putPlaying(post.getIdx(), !videoView.isPlaying());
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    } else {
                        videoView.start();
                    }
                }
            } else if (view == volumeButton) {
                // The button's selected state is the sound flag: selected means volume 1,
                // unselected means volume 0.
                boolean newVolumeSet = !volumeButton.isSelected();
                volumeButton.setSelected(newVolumeSet);
                playStates.putSound(post.getIdx(), newVolumeSet);
                videoView.setVolume(newVolumeSet ? 1f : 0f);
            } else if (view == fullscreenButton) {
                // Opens the post in fullscreen; this does nothing when there is no listener.
                if (locateListener != null)
                    locateListener.locateToFullscreenPost(
                            post.getIdx(),
                            false,
                            null);
            }
            new Handler().postDelayed(() -> view.setEnabled(true), 600);
        }
    }

    @Override
    public void onVideoSizeChanged(Cineer cineer, int videoWidth, int videoHeight) {
        adjustCenterCrop(videoWidth, videoHeight);
    }

    /**
     * Scales the picture to cover the whole player at its own proportions, then centres it so the
     * overflow is cropped evenly. Example: a 1080x1080 player with a 1920x1080 video gives a
     * proportion of 0.5625 and an actualHeight of 607, which is not above 1080. So scaleWidth
     * becomes 1920, the offset is (-420, 0), and the scale factors are about 1.78 and 1.
     */
    private void adjustCenterCrop(int videoWidth, int videoHeight) {
        final int playerWidth = videoView.getWidth();
        final int playerHeight = videoView.getHeight();
        final double videoProportion = (double) videoHeight / (double) videoWidth;

        int scaleWidth = playerWidth;
        int scaleHeight = playerHeight;

        int actualHeight = (int) (playerWidth * videoProportion);
        // If the fitted height exceeds the player, the video is relatively taller, so the height
        // grows and the width stays; otherwise the width grows.
        if (playerHeight < actualHeight)
            scaleHeight = actualHeight;
        else
            scaleWidth = (int) (playerHeight / videoProportion);

        // the origin point of scaled video
        int scalePivotX = (playerWidth - scaleWidth) / 2;
        int scalePivotY = (playerHeight - scaleHeight) / 2;

        final Matrix transform = new Matrix();
        videoView.getTransform(transform);
        // setScale replaces whatever getTransform copied in, so the translation below applies to
        // this scale alone.
        transform.setScale((float) scaleWidth / playerWidth, (float) scaleHeight / playerHeight);
        transform.postTranslate(scalePivotX, scalePivotY);

        videoView.setTransform(transform);
    }

    /**
     * Posted to the shared handler to raise the post's view count. It holds the context and index
     * weakly and returns without calling the DAO if either has been collected.
     */
    private static final class ViewCountRunnable implements Runnable {
        WeakReference<Context> context;
        WeakReference<String> postIdx;

        public ViewCountRunnable(Context context, String postIdx) {
            this.context = new WeakReference<>(context);
            this.postIdx = new WeakReference<>(postIdx);
        }

        @Override
        public void run() {
            final Context context = this.context.get();
            final String postIdx = this.postIdx.get();
            if (context == null || postIdx == null)
                return;

            new PostDAO(context)
                    .increaseViewCount(postIdx, null, null);
        }
    }
}
