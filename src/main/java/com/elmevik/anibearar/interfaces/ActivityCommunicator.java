/*
 * Declares operations callable on an object that also exposes its Activity, covering video
 * control, scroll toggling, finishing, titles and transition timing.
 */
package com.elmevik.anibearar.interfaces;

import android.app.Activity;

import com.elmevik.anibearar.ui.widgets.VideoView;

public interface ActivityCommunicator {

    void videoControl(VideoView videoView, Object source);

    void setScrollEnabled(boolean isEnabled);

    void finish(boolean isSwipeFinish);

    void setFragmentTitle();

    void overridePendingTransition(int enter, int exit);

    void supportStartPostponedEnterTransition();

    Activity getActivity();

}
