/*
 * Drives one fullscreen video item in a RecyclerView through the toro player-holder contract.
 * Player commands go to the item's VideoView, and playback callbacks go to a
 * FullscreenPostVideoViewBinder that updates the surrounding views. The adapter hands over the
 * Post through bindData, and the post index then serves as the media id. A state-change listener
 * restarts playback on one reported state, and the forcePlay flag makes the next pause prepare the
 * player once more. Attaching the item to a window releases the activity's postponed enter
 * transition.
 */
package com.elmevik.anibearar.adapters.viewholders;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.utils.VideoPlayStateArray;
import com.elmevik.anibearar.interfaces.ActivityCommunicator;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.interfaces.PageSwipeListener;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.ui.widgets.VideoView;
import com.elmevik.anibearar.utils.Dlog;
import com.elmevik.anibearar.viewbinders.post.FullscreenPostVideoViewBinder;

import im.ene.lab.toro.ext.BasePlayerViewHolder;
import im.ene.lab.toro.media.Cineer;
import im.ene.lab.toro.media.OnPlayerStateChangeListener;
import im.ene.lab.toro.media.PlaybackException;

import java.util.Objects;

public class FullscreenVideoViewHolder extends BasePlayerViewHolder {

    /**
     * Set by forcePlay and cleared in onPlaybackPaused right after one more preparePlayer(true)
     * call.
     */
    private boolean forcePlay = false;
    protected final VideoView videoView;
    protected final LocateListener locateListener;
    private final ActivityCommunicator activityCommunicator;
    private final PageSwipeListener pageSwipeListener;
    /**
     * Play-state store shared with the binder; this class only passes it on.
     */
    private VideoPlayStateArray playStates;

    private Post post;

    private FullscreenPostVideoViewBinder fullscreenPostVideoViewBinder;

    /**
     * Cleared by onPlaybackError and set again once onVideoPrepared runs.
     */
    private boolean playable = true;

    public FullscreenVideoViewHolder(View itemView, VideoPlayStateArray playStateArray, LocateListener locateListener , ActivityCommunicator activityCommunicator, PageSwipeListener pageSwipeListener) {
        super(itemView);

        // Called from the constructor, so an override in a subclass runs before that subclass's
        // own fields are initialized.
        videoView = findVideoView(itemView);
        // Runs right after the lookup, so a layout without R.id.post_fullscreen_video_view fails at
        // construction rather than on the first player call.
        Objects.requireNonNull(videoView, "A valid VideoView is required.");

        videoView.setOnPlayerStateChangeListener(new OnPlayerStateChangeListener() {
            @Override
            public void onPlayerStateChanged(Cineer cineer, boolean playWhenReady, int playbackState) {
                Dlog.i(" playWhenReady: " + playWhenReady + " playbackState: " + playbackState);
                switch (playbackState) {
                    // restart playback when this state is reached
                    case 5:
                        // forcePlay sets the flag and prepares with playWhenReady true, so a pause
                        // that follows prepares the player once more.
                        forcePlay();
                }
            }

            @Override
            public boolean onPlayerError(Cineer cineer, PlaybackException e) {
                Dlog.e(" error: " + e.toString());
                return false;
            }
        });

        this.locateListener = locateListener;
        this.activityCommunicator = activityCommunicator;
        this.pageSwipeListener = pageSwipeListener;
        // Runs on every attach, including when a recycled item view is attached again; detaching
        // does nothing.
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                FullscreenVideoViewHolder.this.activityCommunicator.supportStartPostponedEnterTransition();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });

        playStates = playStateArray;

        // Built once per holder and reused for every bind; each playback callback below reaches it
        // after the superclass has handled it.
        fullscreenPostVideoViewBinder = new FullscreenPostVideoViewBinder(itemView, playStates, locateListener, activityCommunicator, null, pageSwipeListener, null);
    }

    @NonNull
    protected VideoView findVideoView(View itemView) {
        // The cast requires the view under this id to be the app's VideoView widget; otherwise a
        // ClassCastException is thrown.
        return (VideoView) itemView.findViewById(R.id.post_fullscreen_video_view);
    }

    @Override
    public boolean isLoopAble() {
        return true;
    }

    @Override
    public boolean wantsToPlay() {
        return false;
    }

    /**
     * The flag is set before preparing so the pause handler can tell this forced start apart from
     * other pauses.
     */
    public void forcePlay() {
        forcePlay = true;
        preparePlayer(true);
    }

    @Override
    public void preparePlayer(boolean playWhenReady) {
        if (videoView != null) {
            videoView.preparePlayer(playWhenReady);
        }
    }

    @Override
    public void start() {
        if (videoView != null)
            videoView.start();
    }

    @Override
    public void pause() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void stop() {
        if (videoView != null)
            videoView.stop();
    }

    @Override
    public void releasePlayer() {
        if (videoView != null)
            videoView.releasePlayer();
    }

    @Override
    public long getDuration() {
        return videoView != null ? videoView.getDuration() : -1L;
    }

    @Override
    public long getCurrentPosition() {
        return videoView != null ? videoView.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(long l) {
        if (videoView != null)
            videoView.seekTo(l);
    }

    @Override
    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    @Override
    public String getMediaId() {
        // String concatenation turns the post index into the id; bindData must have run first,
        // since post stays null until then.
        return post.getIdx() + "";
    }

    @Override
    public View getPlayerView() {
        return videoView;
    }

    @Override
    public void bind(RecyclerView.Adapter adapter, @Nullable Object item) {
    }

    public void bindData(Post post, int position) {
        // Kept for getMediaId before the binder fills the views.
        this.post = post;
        fullscreenPostVideoViewBinder.bindData(post, position);
    }

    @Override
    public void onAttachedToParent() {
        super.onAttachedToParent();

    }

    @Override
    public void onVideoPreparing() {
        super.onVideoPreparing();
        fullscreenPostVideoViewBinder.onVideoPreparing();
    }

    @Override
    public void onVideoPrepared(Cineer player) {
        super.onVideoPrepared(player);
        // Reset after a fresh prepare, so an earlier onPlaybackError no longer marks the item
        // unplayable.
        playable = true;
        fullscreenPostVideoViewBinder.onVideoPrepared();
    }

    @Override
    public void onPlaybackStarted() {
        super.onPlaybackStarted();
        fullscreenPostVideoViewBinder.onPlaybackStarted();
    }

    @Override
    public void onPlaybackPaused() {
        super.onPlaybackPaused();
        fullscreenPostVideoViewBinder.onPlaybackPaused();
        // Clearing the flag here means one forcePlay yields at most one extra prepare on pause.
        if(forcePlay) {
            preparePlayer(true);
            forcePlay = false;
        }
    }

    @Override
    public boolean onPlaybackError(Cineer player, PlaybackException error) {
        // The flag is set before the superclass decides the return value.
        playable = false;
        return super.onPlaybackError(player, error);
    }
}
