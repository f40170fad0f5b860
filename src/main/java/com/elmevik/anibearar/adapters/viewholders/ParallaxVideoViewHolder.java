/*
 * Drives one video post in the parallax list through the toro player-holder contract. Player
 * commands go to a VideoView, and playback callbacks go to a ParallaxVideoViewBinder. It also
 * gives the binder's ParallaxImageView thumbnail the screen positions used for its parallax shift.
 * A prepared video is paused at once and runs only after playStart or start; on completion
 * forcePlay prepares it again, and the forcePlay flag makes the next pause prepare once more.
 * Attaching the item releases the activity's postponed enter transition.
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
import com.elmevik.anibearar.interfaces.TabIndexListener;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.ui.widgets.VideoView;
import com.elmevik.anibearar.viewbinders.post.ParallaxVideoViewBinder;
import com.yayandroid.parallaxrecyclerview.ParallaxImageView;

import im.ene.lab.toro.ext.BasePlayerViewHolder;
import im.ene.lab.toro.media.Cineer;
import im.ene.lab.toro.media.PlaybackException;

import java.util.Objects;

public class ParallaxVideoViewHolder extends BasePlayerViewHolder implements ParallaxImageView.ParallaxImageListener {

    private boolean forcePlay = false;
    protected final VideoView videoView;
    protected final LocateListener locateListener;
    private final ActivityCommunicator activityCommunicator;
    private final TabIndexListener tabIndexListener;
    private VideoPlayStateArray playStates;

    private Post post;

    private ParallaxVideoViewBinder postVideoViewBinder;

    private boolean playable = true;
    /**
     * Set false by start and true by pause.
     */
    private boolean isFirstPlay = true;

    public ParallaxVideoViewHolder(View itemView, VideoPlayStateArray playStateArray, LocateListener locateListener, ActivityCommunicator activityCommunicator, TabIndexListener tabIndexListener) {
        super(itemView);

        videoView = findVideoView(itemView);
        videoView.setListener(this);
        Objects.requireNonNull(videoView, "A valid VideoView is required.");

        // mHelper is inherited from BasePlayerViewHolder, so player state changes go to the toro
        // helper instead of a local listener.
        videoView.setOnPlayerStateChangeListener(mHelper);

        this.locateListener = locateListener;
        this.activityCommunicator = activityCommunicator;
        this.tabIndexListener = tabIndexListener;
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                ParallaxVideoViewHolder.this.activityCommunicator.supportStartPostponedEnterTransition();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });

        playStates = playStateArray;

        // The thumbnail gets this holder as its ParallaxImageListener, which supplies
        // requireValuesForTranslate.
        postVideoViewBinder = new ParallaxVideoViewBinder(itemView, playStates, locateListener, activityCommunicator, tabIndexListener);
        postVideoViewBinder.getThumbnail().setListener(this);
    }

    public ParallaxVideoViewBinder getPostVideoViewBinder() {
        return postVideoViewBinder;
    }

    @NonNull
    protected VideoView findVideoView(View itemView) {
        // Looks up post_video_player, not the fullscreen id; the cast requires the app's VideoView
        // widget there.
        return (VideoView) itemView.findViewById(R.id.post_video_player);
    }

    @Override
    public boolean isLoopAble() {
        return true;
    }

    @Override
    public boolean wantsToPlay() {
        return false;
    }

    public void forcePlay() {
        // The flag is set first, so onPlaybackPaused can prepare once more after this forced
        // start.
        forcePlay = true;
        preparePlayer(true);
    }

    public void playStart() {
        // Unlike start, this does nothing after a playback error until onVideoPrepared sets
        // playable again, and it leaves isFirstPlay as is.
        if(playable) videoView.start();
    }

    @Override
    public void preparePlayer(boolean playWhenReady) {
        if (videoView != null) {
            videoView.preparePlayer(playWhenReady);
        }
    }

    @Override
    public void start() {
        if (videoView != null) {
            videoView.start();
            isFirstPlay = false;
        }
    }

    @Override
    public void pause() {
        if (videoView != null) {
            videoView.pause();
            isFirstPlay = true;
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
        // bindData must have run first, since post is null until then.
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
        this.post = post;
        postVideoViewBinder.bindData(post, position);
    }

    @Override
    public void onAttachedToParent() {
        super.onAttachedToParent();
    }

    @Override
    public void onVideoPreparing() {
        super.onVideoPreparing();
        postVideoViewBinder.onVideoPreparing();
    }

    @Override
    public void onVideoPrepared(Cineer player) {
        super.onVideoPrepared(player);
        playable = true;
        // Pausing right after prepare keeps the video still even when it was prepared with
        // playWhenReady true, until playStart or start is called.
        videoView.pause();
        postVideoViewBinder.onVideoPrepared();
    }

    @Override
    public void onPlaybackStarted() {
        super.onPlaybackStarted();
        postVideoViewBinder.onPlaybackStarted();
    }

    @Override
    public void onPlaybackPaused() {
        super.onPlaybackPaused();
        postVideoViewBinder.onPlaybackPaused();
        if(forcePlay) {
            // Cleared only after the extra prepare, so one forcePlay gives at most one re-prepare
            // on pause.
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

    @Override
    public void onPlaybackCompleted() {
        super.onPlaybackCompleted();
        postVideoViewBinder.onPlaybackCompleted();
        // After the binder is told, forcePlay prepares the same video again with playWhenReady
        // true and arms the pause handler.
        forcePlay();
    }

    // Item height, item top on screen, parent height and parent top on screen for the parallax translation
    @Override
    public int[] requireValuesForTranslate() {

        // A detached item has no parent, so null is returned; otherwise the casts below require
        // the parent to be a RecyclerView.
        if(itemView.getParent() == null) return null;
        int[] viewLocation = new int[2];
        itemView.getLocationOnScreen(viewLocation);
        int[] parentLocation = new int[2];
        ((RecyclerView)itemView.getParent()).getLocationOnScreen(parentLocation);

        // Only the y coordinate, index 1 of each location, is used. For example, an item 600 px
        // tall with its top at y 900, in a list 1800 px tall with its top at y 200, yields {600,
        // 900, 1800, 200}.
        return new int[]{itemView.getMeasuredHeight(), viewLocation[1], ((RecyclerView)itemView.getParent()).getMeasuredHeight(), parentLocation[1]};
    }

    void animateImage() {
       // Package-private so ParallaxVideoRecyclerView can call it from its delayed scroll
       // runnable.
       postVideoViewBinder.getThumbnail().doTranslate();
    }
}
