/*
 * Declares one request, without arguments, to scroll a list to top.
 */
package com.elmevik.anibearar.interfaces;

public interface RecyclerViewScroller {
    void scrollToTop();
}
