/*
 * Declares calls a screen host accepts: titles, a right-side text with its own click handler,
 * hiding back, and finish or transition requests.
 */
package com.elmevik.anibearar.interfaces;

import android.view.View;

public interface FragmentCommunicator {

    void setActivityTitle(String title);

    void setRightText(String word, final View.OnClickListener onClick);

    void hideBackButton();

    void finish();

    void finishAfterTransition();

    void overridePendingTransition(int enter, int exit);

    void supportFinishAfterTransition();

    void supportStartPostponedEnterTransition();
}
