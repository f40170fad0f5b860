// Stand-in for Toro's media.Cineer (im.ene.lab.toro): the player type that Toro's callbacks pass along.
package im.ene.lab.toro.media;

/**
 * A media player as Toro's listeners see it. The app only passes it on, so it declares nothing.
 */
public interface Cineer {
}
