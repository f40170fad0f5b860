/*
 * Declares two home tab callbacks: reselection and scrolling to top.
 */
package com.elmevik.anibearar.interfaces;

public interface OnHomeTabListener {
    void onHomeTabReselect();
    void onHomeTabScrollTop();
}
