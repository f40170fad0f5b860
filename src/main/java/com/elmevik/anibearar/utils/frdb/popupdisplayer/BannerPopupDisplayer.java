/*
 * Decides whether each banner popup may be shown and hands shown ones to the listener. A popup is
 * held back while the current time is earlier than a timestamp stored in default shared
 * preferences under that popup's key. Once that time has passed, the entry is removed and the base
 * date-window check decides.
 */
package com.elmevik.anibearar.utils.frdb.popupdisplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elmevik.anibearar.utils.frdb.FrdbUtils;
import com.elmevik.anibearar.utils.frdb.ShowPopupListener;
import com.elmevik.anibearar.utils.frdb.popup.BannerPopup;

import java.util.Calendar;

public class BannerPopupDisplayer extends PopupDisplayer<BannerPopup> {

    public BannerPopupDisplayer(Context context, ShowPopupListener showPopupListener) {
        super(context, showPopupListener);
    }

    @Override
    protected Class<BannerPopup> getClassOfPopup() {
        return BannerPopup.class;
    }

    @Override
    protected void checkConditionsAndAddPopup(BannerPopup popup) {
        String pref = FrdbUtils.getBannerPreferenceKey(popup);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Default 0 means no stored time, so a popup with no entry always passes this gate.
        // Example: stored 5000 and now 4000 returns early; now 6000 goes on.
        long showTime = preferences.getLong(pref, 0);

        long nowTime = Calendar.getInstance().getTimeInMillis();
        if (nowTime < showTime) {
            return;
        }

        // clear old preference
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(pref).apply();
        super.checkConditionsAndAddPopup(popup);
    }

    @Override
    protected void showPopup(int showIdx, BannerPopup popup) {
        showPopupListener.onPopupShow(popup);
    }

    @Override
    protected String getPopupReference() {
        return "bannerPopup";
    }

}
