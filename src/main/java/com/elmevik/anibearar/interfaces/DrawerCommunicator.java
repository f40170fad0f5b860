/*
 * Declares a single request, without arguments, to close a drawer.
 */
package com.elmevik.anibearar.interfaces;

public interface DrawerCommunicator {
    void closeDrawer();
}
