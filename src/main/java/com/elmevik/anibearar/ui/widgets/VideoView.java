package com.elmevik.anibearar.ui.widgets;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewTreeObserver;

import com.yayandroid.parallaxrecyclerview.ParallaxImageView;

import im.ene.lab.toro.media.Cineer;
import im.ene.lab.toro.media.OnPlayerStateChangeListener;
import im.ene.lab.toro.media.OnVideoSizeChangedListener;
import im.ene.lab.toro.media.PlaybackException;

import java.io.IOException;

/**
 * Video player view: a TextureView that plays one media Uri through a MediaPlayer. It is the player
 * the Toro view holders drive, and it reports to them in Toro's states: 1 idle, 2 preparing,
 * 4 ready (playing when playWhenReady is true, paused otherwise) and 5 ended.
 *
 * setMedia only remembers the Uri. The player is made on preparePlayer, or on start when there is
 * none yet, and the picture is drawn as soon as the texture is available, so a video can be
 * prepared before its view is on screen.
 */
public class VideoView extends TextureView implements Cineer, TextureView.SurfaceTextureListener {

    // Toro's playback states, as sent to OnPlayerStateChangeListener.
    private static final int STATE_IDLE = 1;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_READY = 4;
    private static final int STATE_ENDED = 5;

    // The player's own states.
    private static final int PLAYER_ERROR = -1;
    private static final int PLAYER_IDLE = 0;
    private static final int PLAYER_PREPARING = 1;
    private static final int PLAYER_PREPARED = 2;
    private static final int PLAYER_PLAYING = 3;
    private static final int PLAYER_PAUSED = 4;
    private static final int PLAYER_COMPLETED = 5;

    private Uri uri;
    private MediaPlayer mediaPlayer;
    private Surface surface;

    private int currentState = PLAYER_IDLE;
    /**
     * Whether playback should run once the player is prepared.
     */
    private boolean playWhenReady = false;
    private long seekWhenPrepared = 0;
    private float volume = 1f;

    private int videoWidth = 0;
    private int videoHeight = 0;
    /**
     * The size set with setSize; 0 x 0 leaves the size to the layout.
     */
    private int fixedWidth = 0;
    private int fixedHeight = 0;
    private boolean aspectRatioEnabled = true;

    private OnPlayerStateChangeListener onPlayerStateChangeListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private ParallaxImageView.ParallaxImageListener parallaxListener;

    private final ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = this::translateForParallax;

    public VideoView(Context context) {
        super(context);
        init();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setSurfaceTextureListener(this);
    }

    public void setOnPlayerStateChangeListener(OnPlayerStateChangeListener listener) {
        this.onPlayerStateChangeListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        this.onVideoSizeChangedListener = listener;
    }

    /**
     * The row that supplies its position for the parallax shift; see {@link #translateForParallax()}.
     */
    public void setListener(ParallaxImageView.ParallaxImageListener listener) {
        this.parallaxListener = listener;
    }

    /**
     * Sets the video to play. A different Uri releases the current player; the new one is made
     * on the next preparePlayer or start.
     */
    public void setMedia(Uri uri) {
        if (mediaPlayer != null && uri != null && uri.equals(this.uri)) {
            return;
        }
        releasePlayer();
        this.uri = uri;
        seekWhenPrepared = 0;
        videoWidth = 0;
        videoHeight = 0;
        requestLayout();
    }

    /**
     * Prepares the player for the current Uri. When it is already prepared, playWhenReady true
     * starts it.
     */
    public void preparePlayer(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (mediaPlayer == null || currentState == PLAYER_ERROR || currentState == PLAYER_IDLE) {
            openPlayer();
        } else if (isInPlaybackState() && playWhenReady) {
            start();
        }
    }

    public void start() {
        playWhenReady = true;
        if (isInPlaybackState()) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
            currentState = PLAYER_PLAYING;
            notifyState(STATE_READY);
        } else if (mediaPlayer == null || currentState == PLAYER_ERROR) {
            // Starts once the new player is prepared.
            openPlayer();
        }
    }

    /**
     * Pauses playback. While the player is still preparing, it stays paused once prepared.
     */
    public void pause() {
        playWhenReady = false;
        if (isInPlaybackState() && currentState != PLAYER_PAUSED) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            currentState = PLAYER_PAUSED;
            notifyState(STATE_READY);
        }
    }

    /**
     * Stops playback and releases the player. The Uri is kept, so it can be prepared again.
     */
    public void stop() {
        playWhenReady = false;
        if (mediaPlayer != null) {
            if (isInPlaybackState()) {
                mediaPlayer.stop();
            }
            release();
            notifyState(STATE_IDLE);
        }
    }

    public void releasePlayer() {
        playWhenReady = false;
        if (mediaPlayer != null) {
            release();
            notifyState(STATE_IDLE);
        }
    }

    /**
     * @return the length in ms, or -1 before the player is prepared
     */
    public long getDuration() {
        return isInPlaybackState() ? mediaPlayer.getDuration() : -1L;
    }

    /**
     * @return the position in ms, 0 before the player is prepared
     */
    public long getCurrentPosition() {
        return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0L;
    }

    /**
     * Before the player is prepared the position is kept and applied once it is.
     */
    public void seekTo(long position) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo((int) position);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = position;
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    /**
     * 0 is silent, 1 full volume. Kept for players made later.
     */
    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null && currentState != PLAYER_ERROR) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public float getVolume() {
        return volume;
    }

    /**
     * Gives the view a fixed size in pixels, which may be larger than its parent (the parent
     * crops it). 0 x 0 returns the size to the layout.
     */
    public void setSize(int width, int height) {
        fixedWidth = width;
        fixedHeight = height;
        requestLayout();
    }

    /**
     * When enabled (the default) and no fixed size is set, the view shrinks to the video's aspect
     * ratio inside the space the layout gives it.
     */
    public void enableAspectRatio(boolean enabled) {
        aspectRatioEnabled = enabled;
        requestLayout();
    }

    private boolean isInPlaybackState() {
        return mediaPlayer != null
                && currentState != PLAYER_ERROR
                && currentState != PLAYER_IDLE
                && currentState != PLAYER_PREPARING;
    }

    private void openPlayer() {
        if (uri == null) {
            return;
        }
        release();

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(onPreparedListener);
        mediaPlayer.setOnVideoSizeChangedListener(onMediaSizeChangedListener);
        mediaPlayer.setOnCompletionListener(onCompletionListener);
        mediaPlayer.setOnErrorListener(onErrorListener);
        try {
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                    .build());
            mediaPlayer.setDataSource(getContext(), uri);
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.setVolume(volume, volume);
            mediaPlayer.prepareAsync();
            currentState = PLAYER_PREPARING;
            notifyState(STATE_PREPARING);
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            onError(e);
        }
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        currentState = PLAYER_IDLE;
    }

    private void notifyState(int playbackState) {
        if (onPlayerStateChangeListener != null) {
            onPlayerStateChangeListener.onPlayerStateChanged(this, playWhenReady, playbackState);
        }
    }

    private void onError(Exception cause) {
        currentState = PLAYER_ERROR;
        playWhenReady = false;
        if (onPlayerStateChangeListener != null) {
            onPlayerStateChangeListener.onPlayerError(this, new PlaybackException("Cannot play " + uri, cause));
        }
    }

    /**
     * A prepared player is first reported as ready and paused, then started if it should play.
     * Listeners may pause or start it while the first report is delivered; their call wins.
     */
    private final MediaPlayer.OnPreparedListener onPreparedListener = mp -> {
        currentState = PLAYER_PREPARED;
        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();
        if (seekWhenPrepared != 0) {
            mp.seekTo((int) seekWhenPrepared);
            seekWhenPrepared = 0;
        }
        boolean startWhenPrepared = playWhenReady;
        playWhenReady = false;
        notifyState(STATE_READY);
        if (startWhenPrepared && currentState == PLAYER_PREPARED) {
            start();
        }
    };

    private final MediaPlayer.OnVideoSizeChangedListener onMediaSizeChangedListener = (mp, width, height) -> {
        videoWidth = width;
        videoHeight = height;
        if (width != 0 && height != 0) {
            requestLayout();
            if (onVideoSizeChangedListener != null) {
                onVideoSizeChangedListener.onVideoSizeChanged(this, width, height);
            }
        }
    };

    private final MediaPlayer.OnCompletionListener onCompletionListener = mp -> {
        currentState = PLAYER_COMPLETED;
        playWhenReady = false;
        notifyState(STATE_ENDED);
    };

    private final MediaPlayer.OnErrorListener onErrorListener = (mp, what, extra) -> {
        onError(new IOException("MediaPlayer error " + what + ", " + extra));
        return true;
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fixedWidth > 0 && fixedHeight > 0) {
            setMeasuredDimension(fixedWidth, fixedHeight);
            return;
        }

        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (aspectRatioEnabled && videoWidth > 0 && videoHeight > 0) {
            // Fits the video's ratio inside the given space: the side that is too long shrinks.
            if ((long) videoWidth * height > (long) width * videoHeight) {
                height = (int) ((long) width * videoHeight / videoWidth);
            } else if ((long) videoWidth * height < (long) width * videoHeight) {
                width = (int) ((long) height * videoWidth / videoHeight);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(onScrollChangedListener);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        translateForParallax();
    }

    /**
     * When the view is taller than its row, it is moved through the extra height as the row
     * travels up the list: its top edge at the row's top while the row enters at the bottom, and
     * its bottom edge at the row's bottom when the row leaves at the top. The listener gives
     * {row height, row top on screen, list height, list top on screen}.
     */
    private void translateForParallax() {
        if (parallaxListener == null || getHeight() == 0) {
            return;
        }
        int[] values = parallaxListener.requireValuesForTranslate();
        if (values == null) {
            return;
        }
        int itemHeight = values[0];
        int itemTop = values[1];
        int parentHeight = values[2];
        int parentTop = values[3];

        float extraHeight = getHeight() - itemHeight;
        if (extraHeight <= 0) {
            setTranslationY(0);
            return;
        }
        float travel = parentHeight + itemHeight;
        float progress = travel <= 0 ? 0.5f : (parentHeight - (itemTop - parentTop)) / travel;
        progress = Math.max(0f, Math.min(1f, progress));
        // The layout may already have placed the view lower or higher in its row.
        setTranslationY(-extraHeight * progress - getTop());
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null && currentState != PLAYER_ERROR) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The picture has nowhere to go; the player is released and prepared again when needed.
        if (mediaPlayer != null) {
            playWhenReady = false;
            release();
            notifyState(STATE_IDLE);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
