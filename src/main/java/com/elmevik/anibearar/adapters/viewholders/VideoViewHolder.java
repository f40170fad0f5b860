/*
 * Plays a post's video inside a RecyclerView row by plugging a VideoView into the Toro player
 * framework through BasePlayerViewHolder. Player commands such as prepare, start, pause, seek and
 * release go straight to the VideoView, while playback lifecycle callbacks are passed to a
 * PostVideoViewBinder that updates the row's UI. The VideoView's state changes are routed to the
 * base class's mHelper. Playback loops: each completion re-prepares the player with
 * play-when-ready, unless an error has marked the clip unplayable.
 */
package com.elmevik.anibearar.adapters.viewholders;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.utils.VideoPlayStateArray;
import com.elmevik.anibearar.interfaces.ActivityCommunicator;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.ui.widgets.VideoView;
import com.elmevik.anibearar.viewbinders.post.PostVideoViewBinder;

import im.ene.lab.toro.ext.BasePlayerViewHolder;
import im.ene.lab.toro.media.Cineer;
import im.ene.lab.toro.media.PlaybackException;

import java.util.Objects;

public class VideoViewHolder extends BasePlayerViewHolder {

    protected final VideoView videoView;

    private PostVideoViewBinder postVideoViewBinder;

    private boolean forcePlay = false;

    /**
     * Cleared by onPlaybackError and set again by onVideoPrepared; onPlaybackCompleted restarts
     * playback only while it is true.
     */
    private boolean playable = true;

    /**
     * Lets start() reach the VideoView only once until pause() sets the flag back to true.
     */
    private boolean isFirstPlay = true;

    private VideoPlayStateArray playStates;

    protected final LocateListener locateListener;

    /**
     * Set by bindData; getMediaId reads it, so calling getMediaId before the first bindData throws
     * NullPointerException.
     */
    private Post post;

    private final ActivityCommunicator activityCommunicator;

    public VideoViewHolder(View v, VideoPlayStateArray states, LocateListener listener, ActivityCommunicator activityCommunicator) {
        super(v);
        // findVideoView runs during construction, before any subclass fields are set, so an
        // override may rely only on the layout passed in.
        videoView = findVideoView(v);
        // Fails at construction when the layout has no R.id.post_video_view view. Subclasses
        // overriding findVideoView must return a VideoView, or the holder cannot be built.
        Objects.requireNonNull(videoView, "A valid VideoView is required.");
        // Routes the VideoView's player state changes to mHelper, a field of BasePlayerViewHolder.
        videoView.setOnPlayerStateChangeListener(mHelper);
        locateListener = listener;
        this.activityCommunicator = activityCommunicator;

        // Called on every attach, so the postponed enter transition can be started more than once
        // per holder.
        v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                VideoViewHolder.this.activityCommunicator.supportStartPostponedEnterTransition();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                //currently not support
            }
        });

        playStates = states;
        // The binder gets the same play-state array and listener as the holder.
        postVideoViewBinder = new PostVideoViewBinder(v, states, listener, activityCommunicator);
    }

    public PostVideoViewBinder getPostVideoViewBinder() {
        return postVideoViewBinder;
    }

    protected VideoView findVideoView(View layout) {
        return layout.findViewById(R.id.post_video_view);
    }

    /**
     * Prepares with playWhenReady true; onPlaybackCompleted calls this to replay the clip.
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
        // Repeated start() calls are ignored until a pause, so e.g. start, start, pause, start
        // reaches the VideoView twice.
        if (videoView != null && isFirstPlay) {
            videoView.start();
            isFirstPlay = false;
        }
    }

    @Override
    public void pause() {
        if (videoView != null) {
            videoView.pause();
            // Re-arms start() so playback can resume after this pause.
            isFirstPlay = true;
        }
    }

    @Override
    public void stop() {
        if (videoView != null) {
            videoView.stop();
        }
    }

    @Override
    public void releasePlayer() {
        if (videoView != null) {
            videoView.releasePlayer();
        }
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
    public void seekTo(long position) {
        if (videoView != null) {
            videoView.seekTo(position);
        }
    }

    @Override
    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    @Override public boolean wantsToPlay() {
        return false;
    }

    /**
     * True, matching the replay that onPlaybackCompleted performs.
     */
    @Override public boolean isLoopAble() {
        return true;
    }

    @Override public void bind(RecyclerView.Adapter adapter, Object item) {
    }

    @Override public String getMediaId() {
        // Media id is the post's idx as a string, e.g. idx 42 gives "42".
        return "" + post.getIdx();
    }

    @Override public View getPlayerView() {
        return videoView;
    }

    public void bindData(Post data, int position) {
        // Stored before binding so getMediaId reflects the post now shown.
        post = data;
        postVideoViewBinder.bindData(data, position);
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
    public void onVideoPrepared(@NonNull Cineer cineer) {
        super.onVideoPrepared(cineer);
        playable = true;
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
    }

    @Override
    public boolean onPlaybackError(@NonNull Cineer cineer, PlaybackException e) {
        // Marked unplayable before delegating, so the completion callback that may follow does not
        // restart a failing clip.
        playable = false;
        return super.onPlaybackError(cineer, e);
    }

    @Override
    public void onPlaybackCompleted() {
        super.onPlaybackCompleted();
        postVideoViewBinder.onPlaybackCompleted();
        // After a clean run the clip is re-prepared to loop; after an error it stays stopped until
        // a later successful prepare sets playable again.
        if (playable) {
            forcePlay();
        }
    }
}
