package com.elmevik.anibearar.fragments.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.elmevik.anibearar.ui.widgets.SimpleProgressDialog;

/**
 * Spinning progress shown while a request runs. The activities show it under the tag "progress"
 * and dismiss it themselves; the user cannot cancel it.
 */
public class ProgressDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SimpleProgressDialog dialog = new SimpleProgressDialog(getActivity());
        dialog.addContentView(new ProgressBar(getActivity()), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        setCancelable(false);
        return dialog;
    }
}
