// Stand-in for Toro's ext.BasePlayerViewHolder (im.ene.lab.toro): a RecyclerView row that holds a video
// player, which Toro starts and pauses as the list scrolls.
package im.ene.lab.toro.ext;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

import im.ene.lab.toro.media.Cineer;
import im.ene.lab.toro.media.OnPlayerStateChangeListener;
import im.ene.lab.toro.media.PlaybackException;

/**
 * Subclasses drive their own player through the abstract methods. mHelper is the listener to give
 * that player: it turns its state changes into the onVideoPreparing, onVideoPrepared,
 * onPlaybackStarted, onPlaybackPaused, onPlaybackCompleted and onPlaybackError callbacks.
 */
public abstract class BasePlayerViewHolder extends RecyclerView.ViewHolder {
    private static final int STATE_PREPARING = 2;
    private static final int STATE_READY = 4;
    private static final int STATE_ENDED = 5;

    protected final OnPlayerStateChangeListener mHelper;

    public BasePlayerViewHolder(View itemView) {
        super(itemView);
        mHelper = new OnPlayerStateChangeListener() {
            private int lastState = 0;
            private boolean lastPlayWhenReady = false;
            private boolean preparedReported = false;

            @Override
            public void onPlayerStateChanged(Cineer player, boolean playWhenReady, int playbackState) {
                // A repeated report of the same state is not forwarded again.
                if (playbackState == lastState && playWhenReady == lastPlayWhenReady) {
                    return;
                }
                int previousState = lastState;
                lastState = playbackState;
                lastPlayWhenReady = playWhenReady;
                switch (playbackState) {
                    case STATE_PREPARING:
                        onVideoPreparing();
                        break;
                    case STATE_READY:
                        if (!preparedReported || previousState == STATE_PREPARING) {
                            preparedReported = true;
                            onVideoPrepared(player);
                        }
                        if (playWhenReady) {
                            onPlaybackStarted();
                        } else {
                            onPlaybackPaused();
                        }
                        break;
                    case STATE_ENDED:
                        onPlaybackCompleted();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public boolean onPlayerError(Cineer player, PlaybackException error) {
                lastState = 0;
                return onPlaybackError(player, error);
            }
        };
    }

    public abstract void preparePlayer(boolean playWhenReady);

    public abstract void start();

    public abstract void pause();

    public abstract void stop();

    public abstract void releasePlayer();

    public abstract long getDuration();

    public abstract long getCurrentPosition();

    public abstract void seekTo(long position);

    public abstract boolean isPlaying();

    /**
     * @return true when this row should play once it is the most visible one
     */
    public abstract boolean wantsToPlay();

    public abstract boolean isLoopAble();

    public abstract void bind(RecyclerView.Adapter adapter, Object item);

    public abstract String getMediaId();

    public abstract View getPlayerView();

    /**
     * The row is back in its list. Nothing to do here: a registered list looks for the row to play
     * whenever rows are attached or laid out.
     */
    public void onAttachedToParent() {
    }

    /**
     * The row leaves its list: a playing player is paused.
     */
    public void onDetachedFromParent() {
        if (isPlaying()) {
            pause();
        }
    }

    public void onVideoPreparing() {
    }

    public void onVideoPrepared(Cineer player) {
    }

    public void onPlaybackStarted() {
    }

    public void onPlaybackPaused() {
    }

    public void onPlaybackCompleted() {
    }

    /**
     * @return true when the error was handled; the base handles none
     */
    public boolean onPlaybackError(Cineer player, PlaybackException error) {
        return false;
    }

    /**
     * The fraction (0 to 1) of the player view's area that lies inside the visible part of its
     * RecyclerView. 0 when the row is not in a RecyclerView or the view has no size.
     */
    public float visibleAreaOffset() {
        View playerView = getPlayerView();
        ViewParent parent = itemView.getParent();
        if (playerView == null || !(parent instanceof RecyclerView)) {
            return 0f;
        }
        RecyclerView recyclerView = (RecyclerView) parent;
        int width = playerView.getWidth();
        int height = playerView.getHeight();
        if (width <= 0 || height <= 0) {
            return 0f;
        }
        // The player view's bounds in the RecyclerView's coordinates, including the row's current
        // translation, clipped to the RecyclerView's padded area.
        Rect bounds = new Rect(0, 0, width, height);
        View view = playerView;
        while (view != recyclerView) {
            bounds.offset(view.getLeft() + Math.round(view.getTranslationX()) - view.getScrollX(),
                    view.getTop() + Math.round(view.getTranslationY()) - view.getScrollY());
            ViewParent next = view.getParent();
            if (!(next instanceof View)) {
                return 0f;
            }
            view = (View) next;
        }
        Rect visible = new Rect(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(),
                recyclerView.getWidth() - recyclerView.getPaddingRight(),
                recyclerView.getHeight() - recyclerView.getPaddingBottom());
        if (!visible.intersect(bounds)) {
            return 0f;
        }
        return (float) (visible.width() * visible.height()) / (float) (width * height);
    }
}
