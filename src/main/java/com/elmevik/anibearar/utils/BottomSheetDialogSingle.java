package com.elmevik.anibearar.utils;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Hands out bottom sheet dialogs so that only one is open at a time: getting a new one dismisses
 * the one handed out before if it is still showing.
 */
public class BottomSheetDialogSingle {

    private static BottomSheetDialog dialog;

    private BottomSheetDialogSingle() {
        // Static Only
    }

    public static BottomSheetDialog getInstance(Context context, int themeResId) {
        return getInstance(context, themeResId, false);
    }

    /**
     * With expanded, the sheet opens fully expanded and skips the collapsed state, so tall content
     * is shown whole.
     */
    public static BottomSheetDialog getInstance(Context context, int themeResId, boolean expanded) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context, themeResId);
        if (expanded) {
            BottomSheetBehavior<FrameLayout> behavior = bottomSheetDialog.getBehavior();
            behavior.setSkipCollapsed(true);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        dialog = bottomSheetDialog;
        return bottomSheetDialog;
    }
}
