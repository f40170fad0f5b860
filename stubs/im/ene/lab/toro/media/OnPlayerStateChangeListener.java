// Stand-in for Toro's media.OnPlayerStateChangeListener (im.ene.lab.toro).
package im.ene.lab.toro.media;

/**
 * Told by a player about each state change and each error. States: 1 idle, 2 preparing,
 * 3 buffering, 4 ready, 5 ended.
 */
public interface OnPlayerStateChangeListener {

    void onPlayerStateChanged(Cineer player, boolean playWhenReady, int playbackState);

    /**
     * @return true when the listener handled the error
     */
    boolean onPlayerError(Cineer player, PlaybackException error);
}
