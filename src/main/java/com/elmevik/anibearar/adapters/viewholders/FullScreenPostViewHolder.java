/*
 * Full-screen post page that plays a post's video through the Toro player framework. The player
 * calls it through the BasePlayerViewHolder methods, and each control call is passed on to the
 * VideoView found in the item view. Lifecycle callbacks such as preparing, prepared, started and
 * paused are forwarded to a FullscreenPostVideoViewBinder, which also receives the post in
 * bindData. Playback loops: when it ends, the holder prepares and plays again, unless the last
 * attempt failed. The shared VideoPlayStateArray is passed to the binder so per-post play state
 * outlives a recycled holder.
 */
package com.elmevik.anibearar.adapters.viewholders;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.utils.VideoPlayStateArray;
import com.elmevik.anibearar.fragments.FullscreenPostListContainerFragment;
import com.elmevik.anibearar.fragments.UploadedPostListContainerFragment;
import com.elmevik.anibearar.interfaces.ActivityCommunicator;
import com.elmevik.anibearar.interfaces.FullscreenPostListener;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.interfaces.PageContainerListener;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.ui.widgets.VideoView;
import com.elmevik.anibearar.utils.Dlog;
import com.elmevik.anibearar.viewbinders.post.FullscreenPostVideoViewBinder;

import im.ene.lab.toro.ext.BasePlayerViewHolder;
import im.ene.lab.toro.media.Cineer;
import im.ene.lab.toro.media.OnPlayerStateChangeListener;
import im.ene.lab.toro.media.PlaybackException;

import java.util.Objects;

public class FullScreenPostViewHolder extends BasePlayerViewHolder {

    /**
     * Adapter position from the last bindData, reported to fullscreenPostListener when playback
     * completes.
     */
    private int position;
    protected final LocateListener locateListener;
    private final ActivityCommunicator activityCommunicator;
    @Nullable protected final PageContainerListener pageContainerListener;
    @Nullable protected final FullscreenPostListener fullscreenPostListener;
    protected final @Nullable VideoView videoView;

    private Post post;
    private VideoPlayStateArray playStates;
    private FullscreenPostVideoViewBinder fullscreenPostVideoViewBinder;
    /**
     * Cleared by onPlaybackError and set again by onVideoPrepared. onPlaybackCompleted restarts
     * only while it is true, so a failed video is not prepared again and again.
     */
    private boolean playable = true;

    public FullScreenPostViewHolder(@NonNull View itemView, VideoPlayStateArray playStates, LocateListener locateListener, ActivityCommunicator activityCommunicator, @Nullable PageContainerListener pageContainerListener, @Nullable FullscreenPostListener fullscreenPostListener) {
        super(itemView);
        videoView = findVideoView(itemView);
        // Throws NullPointerException when the layout has no such view, so after construction
        // videoView is never null, even though the methods below still check it.
        Objects.requireNonNull(videoView, "A valid VideoView is required.");
        videoView.setOnPlayerStateChangeListener(new OnPlayerStateChangeListener() {
            @Override
            public void onPlayerStateChanged(Cineer cineer, boolean b, int i) {
                // state 5: playback ended, restart it
                if (i == 5){
                   // Unlike onPlaybackCompleted, this restart does not check the playable flag.
                   forcePlay();
                }
            }

            @Override
            public boolean onPlayerError(Cineer cineer, PlaybackException e) {
                Dlog.e(" error: " + e.toString());
                return false;
            }
        });
        this.playStates = playStates;
        this.locateListener = locateListener;
        this.activityCommunicator = activityCommunicator;
        this.pageContainerListener = pageContainerListener;
        this.fullscreenPostListener = fullscreenPostListener;
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Each time this page is attached, the activity is told to start its postponed
                // enter transition, so the transition waits until a page is actually on screen.
                activityCommunicator.supportStartPostponedEnterTransition();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });

        fullscreenPostVideoViewBinder = new FullscreenPostVideoViewBinder(itemView, playStates, locateListener, activityCommunicator, pageContainerListener, null, fullscreenPostListener);
    }

    protected VideoView findVideoView(@NonNull View itemView) {
        // Called from the constructor before any field is assigned, so an override must not read
        // this holder's fields.
        return itemView.findViewById(R.id.post_fullscreen_video_view);
    }

    public void forcePlay(){
        // Prepares the player with playWhenReady true, so it starts as soon as it is ready.
        preparePlayer(true);
    }

    @Override public void preparePlayer(boolean playWhenReady) {
        if (videoView != null) videoView.preparePlayer(playWhenReady);
    }

    @Override public void start() {
        if (videoView != null) videoView.start();
    }

    @Override public void pause() {
        if (videoView != null) videoView.pause();
    }

    @Override public void stop() {
        if (videoView != null) videoView.stop();
    }

    @Override public void releasePlayer() {
        if (videoView != null) videoView.releasePlayer();
    }

    @Override public long getDuration() {
        // -1 for duration and 0 for position are returned when there is no video view.
        if (videoView != null) return videoView.getDuration();
        return -1;
    }

    @Override public long getCurrentPosition() {
        if (videoView != null) return videoView.getCurrentPosition();
        return 0;
    }

    @Override public void seekTo(long time) {
        if (videoView != null) videoView.seekTo(time);
    }

    @Override public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    @Override public boolean wantsToPlay() {
        return false;
    }

    @Override public boolean isLoopAble() {
        return true;
    }

    @Override public String getMediaId() {
        // bindData must have run first, because post is null until then.
        return post.getIdx();
    }

    @Override public View getPlayerView() {
        return videoView;
    }

    public void bindData(Post post, int position) {
        this.post = post;
        this.position = position;
        fullscreenPostVideoViewBinder.bindData(post, position);

        // Playback starts here only when the container is one of these two fragment types and its
        // ViewPager is on page 0. For example, opening the list at page 0 starts the first video
        // at once, while any other page waits for the player to start it.
        if(pageContainerListener instanceof UploadedPostListContainerFragment){
            if(((UploadedPostListContainerFragment)pageContainerListener).viewPager.getCurrentItem() == 0){
                if(!videoView.isPlaying())  videoView.start();
            }
        } else if (pageContainerListener instanceof FullscreenPostListContainerFragment){
            if(((FullscreenPostListContainerFragment)pageContainerListener).viewPager.getCurrentItem() == 0){
                if(!videoView.isPlaying())  videoView.start();
            }
        }
    }

    @Override public void onAttachedToParent() {
        super.onAttachedToParent();
    }

    @Override public void onVideoPreparing() {
        super.onVideoPreparing();
        fullscreenPostVideoViewBinder.onVideoPreparing();
    }

    @Override public void onVideoPrepared(Cineer player) {
        super.onVideoPrepared(player);
        // A successful prepare allows looping again after an earlier error.
        playable = true;
        fullscreenPostVideoViewBinder.onVideoPrepared();
    }

    @Override public void onPlaybackStarted() {
        super.onPlaybackStarted();
        fullscreenPostVideoViewBinder.onPlaybackStarted();
    }

    @Override public void onPlaybackPaused() {
        super.onPlaybackPaused();
        fullscreenPostVideoViewBinder.onPlaybackPaused();
    }

    @Override public void onPlaybackCompleted() {
        super.onPlaybackCompleted();
        if (fullscreenPostListener != null) {
            // The listener gets this holder's bound position before the video is restarted.
            fullscreenPostListener.onPlayCompleted(position);
        }
        if (playable) forcePlay();
    }

    @Override
    public boolean onPlaybackError(Cineer cineer, PlaybackException e) {
        // Set before calling super, so the flag is already cleared whatever the base class does
        // next.
        playable = false;
        return super.onPlaybackError(cineer, e);
    }

    /**
     * Does nothing. Data reaches this holder only through bindData.
     */
    @Override public void bind(RecyclerView.Adapter adapter, @Nullable Object payload) {

    }
}
