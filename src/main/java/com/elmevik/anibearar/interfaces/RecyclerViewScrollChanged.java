/*
 * Declares three int callbacks: a vertical scroll value, a play position and a scroll target.
 */
package com.elmevik.anibearar.interfaces;

public interface RecyclerViewScrollChanged {
    void scrollChanged(int vertical);

    void playChanged(int possition);

    void moveToScroll(int possition);
}
