/*
 * Base for fragments whose host activity shows a title and a right-hand header button and runs
 * finish transitions. onAttach stores the host as FragmentCommunicator when it implements that
 * interface, and requires it to implement LocateListener and LoginLocateListener. Later calls
 * forward through these references behind null checks, so they do nothing once a reference is
 * cleared. On each resume the title is sent to the host unless the host is a PageDepthActivity,
 * and the right button is reset to an empty label.
 */
package com.elmevik.anibearar.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.elmevik.anibearar.PageDepthActivity;
import com.elmevik.anibearar.interfaces.ActivityCommunicator;
import com.elmevik.anibearar.interfaces.FragmentCommunicator;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.interfaces.LoginLocateListener;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.ui.widgets.VideoView;
import com.elmevik.anibearar.utils.LoginHelper;

public abstract class AbstractActivityTitleSettingFragment extends Fragment implements ActivityCommunicator {

    /**
     * Optional: stays null when the host does not implement FragmentCommunicator, and then title,
     * button and finish calls do nothing.
     */
    protected FragmentCommunicator fragmentCommunicator;

    protected LocateListener locateListener;

    protected LoginLocateListener loginLocateListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentCommunicator)
            fragmentCommunicator = (FragmentCommunicator) context;
        // Unlike FragmentCommunicator, these two listeners are mandatory.
        if (context instanceof LocateListener) {
            locateListener = (LocateListener) context;
        } else {
            // Attachment fails outright, so every host activity must implement LocateListener.
            throw new RuntimeException(context.toString() + " must implement LocateListener");
        }
        if (context instanceof LoginLocateListener) {
            loginLocateListener = (LoginLocateListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement LoginLocateListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // PageDepthActivity hosts keep their own title; every other host gets getTitle() again on
        // each resume.
        if (!(getContext() instanceof PageDepthActivity))
            setFragmentTitle();
        // The label is empty, and login state is read when the button is clicked, not when the
        // handler is installed.
        setRightText("", v -> {
            if (getContext() != null) {
                if (AccountManager.getInstance().isLoggedIn(getContext())) {
                    if (locateListener != null) {
                        // Reached only for a logged-in user; locateListener may already be null
                        // after onDetach.
                        locateListener.locateToNotice(null);
                    }
                } else {
                    LoginHelper.show(getContext(), false);
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the host references so the guarded forwarding methods stop calling a detached
        // activity.
        fragmentCommunicator = null;
        locateListener = null;
    }

    @Override
    public void setScrollEnabled(boolean enabled) {

    }
    protected abstract String getTitle();
    @Override
    public void setFragmentTitle() {
        if (fragmentCommunicator != null) {
            fragmentCommunicator.setActivityTitle(getTitle());
        }

    }

    public void setRightText(String text, View.OnClickListener onClickListener) {
        if (this.fragmentCommunicator != null) {
            fragmentCommunicator.setRightText(text, onClickListener);
        }
    }

    @Override
    public void supportStartPostponedEnterTransition() {
        if (fragmentCommunicator != null) {
            fragmentCommunicator.supportStartPostponedEnterTransition();
        }
    }

    @Override
    public void finish(boolean afterTransition) {
        if (this.fragmentCommunicator != null) {
            // With true the host runs its exit transition before closing; with false it closes at
            // once.
            if (afterTransition) {
                fragmentCommunicator.supportFinishAfterTransition();
            } else {
                fragmentCommunicator.finish();
                // Zero for both resources asks the framework to play no animation for this close.
                fragmentCommunicator.overridePendingTransition(0, 0);
            }
        }
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        if (this.fragmentCommunicator != null) {
            fragmentCommunicator.overridePendingTransition(enterAnim, exitAnim);
        }
    }

    @Override
    public void videoControl(VideoView videoView, Object object) {
    }
}
