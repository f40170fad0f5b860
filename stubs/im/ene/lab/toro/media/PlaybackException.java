// Stand-in for Toro's media.PlaybackException (im.ene.lab.toro): the error a player reports.
package im.ene.lab.toro.media;

/**
 * A playback failure, carrying a message and optionally its cause.
 */
public class PlaybackException extends Exception {

    public PlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
