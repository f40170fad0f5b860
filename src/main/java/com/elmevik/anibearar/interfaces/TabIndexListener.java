package com.elmevik.anibearar.interfaces;

/**
 * tabIndex 값을 반환하는 메소드를 가지고 있는 interface
 */

public interface TabIndexListener {
    /**
     * Returns the tab index as an int; this contract enforces no range.
     */
    int getTabIndex();
}
