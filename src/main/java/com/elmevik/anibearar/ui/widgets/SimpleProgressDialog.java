/*
 * A dialog with no layout of its own that shows either a spinning ProgressBar or a DonutProgress
 * ring. The static show overloads fill in defaults (indeterminate, not cancelable, no cancel
 * listener), then build and display the dialog, returning null if any step throws. For the ring,
 * setProgress records the new value and runs a small AsyncTask whose onPostExecute applies it on
 * the main thread.
 */
package com.elmevik.anibearar.ui.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;

import com.elmevik.anibearar.R;
import com.github.lzyzsd.circleprogress.DonutProgress;

public class SimpleProgressDialog extends Dialog {

    /**
     * Holds either a ProgressBar or a DonutProgress; setProgress acts only on the second.
     */
    private View progressBar;

    /**
     * The last value sent to the ring; it starts at 0, so calling setProgress with 0 before any
     * other value does nothing.
     */
    private int progress = 0;
    private class UpdateAsyncTask extends AsyncTask<Integer, Void, Integer> {
        @Override
        protected Integer doInBackground(final Integer... params) {
            // The background step only hands the value back; the task exists so that onPostExecute
            // runs on the main thread.
            return params[0];
        }

        /**
         * The callback applies the progress field, set just before execute, rather than its
         * argument; the two are equal unless setProgress ran again before this callback.
         */
        @Override
        protected void onPostExecute(final Integer progress) {
            ((DonutProgress) progressBar).setProgress(SimpleProgressDialog.this.progress);
        }
    }

    public SimpleProgressDialog(final Context context) {
        super(context, R.style.SimpleProgressDialog);
    }

    public static SimpleProgressDialog show(final Context context,
                                            final CharSequence title) {
        return show(context, title, true);
    }

    public static SimpleProgressDialog show(final Context context,
                                            final CharSequence title, final boolean indeterminate) {
        return show(context, title, indeterminate, false, null);
    }

    public static SimpleProgressDialog show(final Context context,
                                            final CharSequence title, final boolean indeterminate, final boolean cancelable, final DialogInterface.OnCancelListener cancelListener) {
        try {
            final SimpleProgressDialog dialog = new SimpleProgressDialog(context);
            dialog.setTitle(title);
            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(cancelListener);
            if (indeterminate) {
                dialog.progressBar = new ProgressBar(context);
            } else {
                final DonutProgress progressBar = new DonutProgress(context);
                progressBar.setFinishedStrokeColor(ContextCompat.getColor(context, R.color.colorAccent));
                progressBar.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                dialog.progressBar = progressBar;
            }
            // The chosen bar is added as the dialog's content at wrap-content size, so the
            // SimpleProgressDialog style decides where it appears.
            dialog.addContentView(dialog.progressBar, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            dialog.show();
            return dialog;
        } catch (final Exception e) {
            // Callers get null when creating or showing the dialog throws, and must check for it
            // before use.
            return null;
        }
    }

    public static SimpleProgressDialog show(final Context context,
                                            final CharSequence title, final boolean indeterminate, final boolean cancelable) {
        return show(context, title, indeterminate, cancelable, null);
    }

    public void setProgress (final Activity activity, final int progress) {

        // Repeated values are skipped. The update runs only when the view is a
        // DonutProgress, and it is applied on the main thread.
        if (progressBar instanceof DonutProgress && progress != this.progress) {
            this.progress = progress;

            new UpdateAsyncTask().execute(progress);
        }
    }



}
