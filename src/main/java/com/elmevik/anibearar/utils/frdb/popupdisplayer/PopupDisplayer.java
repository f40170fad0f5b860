/*
 * Loads time-limited popups from a language-specific Firebase Realtime Database node and shows
 * them one at a time. The constructor either starts a single read or, when offline, shows a toast
 * and reports onAllPopupShowed. The read filters each child through checkConditionsAndAddPopup,
 * sorts the survivors by idx descending and signals onPopupLoaded. Callers then step with
 * showNextPopup until it runs past the end. Subclasses supply the node name, model class, extra
 * filtering and display.
 */
package com.elmevik.anibearar.utils.frdb.popupdisplayer;

import android.content.Context;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.utils.UIHelper;
import com.elmevik.anibearar.utils.Utils;
import com.elmevik.anibearar.utils.frdb.FrdbUtils;
import com.elmevik.anibearar.utils.frdb.ShowPopupListener;
import com.elmevik.anibearar.utils.frdb.popup.Popup;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public abstract class PopupDisplayer<T extends Popup> {

    protected List<T> popups = new ArrayList<>();

    protected ShowPopupListener showPopupListener;

    protected Context context;

    protected FirebaseDatabase firebaseDatabase;

    protected DatabaseReference popupRef;

    // index of the next popup to show
    protected int lastDisplayedIndex = 0;

    protected boolean popupsLoaded = false;

    public PopupDisplayer(Context context, ShowPopupListener showPopupListener) {
        firebaseDatabase = FirebaseDatabase.getInstance();
        // getPopupReference runs here, before any subclass constructor body, so overrides must
        // return a value without relying on subclass fields.
        popupRef = firebaseDatabase.getReference(FrdbUtils.getReferenceService() + getPopupReference()).child(FrdbUtils.getLanguage());
        this.context = context;
        this.showPopupListener = showPopupListener;

        // initialize popup
        if (Utils.isConnectedToNetwork(context)) {
            init();
        } else {
            // when no network the error message displayed is 'no network connection'
            UIHelper.showToast(context, context.getString(R.string.no_network));

            showPopupListener.onAllPopupShowed();
        }
    }

    protected abstract Class<T> getClassOfPopup();

    /**
     * get where we collect popup, e.g. pathOfPopup
     *
     * @return reference path of remote database
     */
    protected abstract String getPopupReference();

    /**
     * Keeps a popup only if now lies inside its window, both ends inclusive: startTime 100 and
     * endTime 200 accept any now from 100 through 200.
     */
    protected void checkConditionsAndAddPopup(T populate) {
        long nowTime = Calendar.getInstance().getTimeInMillis();
        if (populate.startTime <= nowTime && populate.endTime >= nowTime) {
            popups.add(populate);
        }
    }

    private void init() {
        // Reads once with no live updates: children ordered by endTime from now upward, at most
        // the 50 with the largest endTime, so already-ended popups are not fetched.
        popupRef.orderByChild("endTime").limitToLast(50).startAt(Calendar.getInstance().getTimeInMillis()).addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    T popup = data.getValue(getClassOfPopup());

                    checkConditionsAndAddPopup(popup);
                }

                // sort by idx, descending
                Collections.sort(popups, (o1, o2) -> {
                    if (o1.idx < o2.idx) {
                        return 1;
                    }
                    if (o1.idx == o2.idx) {
                        return 0;
                    }
                    return -1;
                });

                onPopupLoaded();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed read still counts as loaded, so the listener hears onPopupLoaded with
                // an empty list.
                onPopupLoaded();
            }
        });
    }

    private void onPopupLoaded() {
        popupsLoaded = true;
        showPopupListener.onPopupLoaded();
    }

    public boolean isPopupsLoaded() {
        return popupsLoaded;
    }

    public void showNextPopup() {
        // Post-increment, so the first call shows index 0. Past the end, and before loading
        // finishes, each call reports onAllPopupShowed.
        showPopup(lastDisplayedIndex++);
    }

    /**
     * to show idx popup
     *
     * @param showIdx index of the popup to show
     */
    private void showPopup(int showIdx) {
        if (showIdx < popups.size()) {
            showPopup(showIdx, popups.get(showIdx));
        } else {
            showPopupListener.onAllPopupShowed();
        }
    }

    protected abstract void showPopup(int showIdx, T popup);
}
