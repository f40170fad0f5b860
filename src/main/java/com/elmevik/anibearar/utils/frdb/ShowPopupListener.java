/*
 * Callbacks handed to each popup displayer that PopupDisplayManager creates.
 */
package com.elmevik.anibearar.utils.frdb;

import com.elmevik.anibearar.utils.frdb.popup.Popup;

public interface ShowPopupListener {
    void onPopupLoaded();
    void onPopupShow(Popup popup);
    void onAllPopupShowed();
}
