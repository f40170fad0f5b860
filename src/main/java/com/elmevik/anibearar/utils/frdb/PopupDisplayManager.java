/*
 * Holds optional system and banner popup displayers and forwards the loaded check and show-next
 * requests to them.
 */
package com.elmevik.anibearar.utils.frdb;

import android.content.Context;

import com.elmevik.anibearar.utils.frdb.popupdisplayer.BannerPopupDisplayer;
import com.elmevik.anibearar.utils.frdb.popupdisplayer.SystemPopupDisplayer;

public class PopupDisplayManager {
    private BannerPopupDisplayer bannerPopupDisplayer;
    private SystemPopupDisplayer systemPopupDisplayer;

    /**
     * A null listener leaves that displayer unset, so the matching methods below can be called
     * only when that listener was supplied.
     */
    public PopupDisplayManager(Context context, ShowPopupListener listenerSystem, ShowPopupListener listenerBanner) {
        if(listenerSystem != null)
            systemPopupDisplayer = new SystemPopupDisplayer(context, listenerSystem);
        if(listenerBanner != null)
            bannerPopupDisplayer = new BannerPopupDisplayer(context, listenerBanner);
    }

    public boolean isBannerPopupsLoaded() {
        return bannerPopupDisplayer.isPopupsLoaded();
    }

    public void showNextSystemPopup() {
        systemPopupDisplayer.showNextPopup();
    }

    public void showNextBannerPopup() {
        bannerPopupDisplayer.showNextPopup();
    }
}
