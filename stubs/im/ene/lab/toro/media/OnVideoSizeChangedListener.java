// Stand-in for Toro's media.OnVideoSizeChangedListener (im.ene.lab.toro).
package im.ene.lab.toro.media;

/**
 * Told the size of the video once the player knows it.
 */
public interface OnVideoSizeChangedListener {

    void onVideoSizeChanged(Cineer player, int width, int height);
}
