/*
 * Binder for writing a new post. On top of the shared PostWriteViewBinder behaviour, it resumes
 * the activity's postponed enter transition each time the write view is attached to a window, so
 * the transition starts only once the view is in place. Detaching does nothing.
 */
package com.elmevik.anibearar.viewbinders.postwrite;

import android.view.View;

import com.elmevik.anibearar.interfaces.ActivityCommunicator;
import com.elmevik.anibearar.interfaces.LocateListener;

public class PostNewWriteViewBinder extends PostWriteViewBinder {

    public PostNewWriteViewBinder(
            final View postWriteView,
            final LocateListener locateListener,
            final ActivityCommunicator activityCommunicator) {
        super(postWriteView, locateListener);
        postWriteView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                activityCommunicator.supportStartPostponedEnterTransition();
            }

            @Override
            public void onViewDetachedFromWindow(View view) {

            }
        });
    }
}
