/*
 * Displays a centered, non-cancelable message dialog with an optional image that closes itself
 * after a delay. Callers fill a Builder with text, image resource, delay and listener, then call
 * show(). show() constructs a CustomToastDialog whose constructor does all the work at once: it
 * inflates the layout, builds and shows the AlertDialog, and hands it to the AccountManager
 * singleton. It also posts the timed dismissal, which then notifies the listener with
 * onDismiss(true).
 */
package com.elmevik.anibearar.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.interfaces.CustomToastListener;
import com.elmevik.anibearar.managers.AccountManager;

public class CustomToastDialog {

    private ImageView imageView;
    private TextView textView;
    private AlertDialog alertDialog;
    /**
     * -1 is the sentinel for no image; any other value is loaded as the image view's background
     * drawable.
     */
    private int imageResId = -1;
    private CustomToastListener customToastListener = null;
    private long delayMillis;

    private Context context;
    private String content;

    private CustomToastDialog(Context context, int imageResId, String content, long delayMillis, CustomToastListener customToastListener) {
        this.context = context;
        this.content = content;
        this.imageResId = imageResId;
        this.delayMillis = delayMillis;
        this.customToastListener = customToastListener;
        createToastDialogAndShow();
    }


    /**
     * Runs once from the constructor, so every instance is on screen as soon as it exists; the
     * instance keeps the dialog reference that the delayed dismissal uses.
     */
    private void createToastDialogAndShow() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_toast_message_dialog, null);

        textView = view.findViewById(R.id.content);
        textView.setText(content);

        // The image view is made visible only here, so with the default -1 it keeps whatever
        // visibility the layout gives it.
        if (imageResId != -1) {
            imageView = view.findViewById(R.id.image);
            imageView.setVisibility(View.VISIBLE);
            imageView.setBackground(context.getDrawable(imageResId));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.customCenterToastDialog);
        alertDialog = builder.setView(view)
                .setCancelable(false)
                .create();

        AccountManager.getInstance().setAlertDialog(alertDialog);
        alertDialog.show();

        // The dismissal is posted on the text view's handler, so it runs delayMillis after show
        // (3000 ms by default); the listener is called only after dismiss.
        textView.postDelayed(() -> {
            if (context != null) {
                alertDialog.dismiss();
                if (customToastListener != null) customToastListener.onDismiss(true);
            }
        }, delayMillis);
    }

    public static class Builder {

        private static final long DEFAULT_DELAY_TIME = 3000;

        private int imageResId = -1;
        private Context context;
        private String content;
        private long delayMillis = DEFAULT_DELAY_TIME;
        private CustomToastListener customToastListener = null;


        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setImageResId(int imageResId) {
            this.imageResId = imageResId;
            return this;
        }

        public Builder setDelayMillis(long delayMillis) {
            this.delayMillis = delayMillis;
            return this;
        }

        public Builder setListener(CustomToastListener customToastListener) {
            this.customToastListener = customToastListener;
            return this;
        }

        public void show() {
            new CustomToastDialog(context, imageResId, content, delayMillis, customToastListener);
        }
    }
}
