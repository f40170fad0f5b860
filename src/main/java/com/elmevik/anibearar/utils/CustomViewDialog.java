/*
 * Builds and shows a non-cancelable confirmation dialog with a message, an icon or a user's
 * picture, and positive and negative text buttons. Builder gathers the settings and, only on the
 * main thread, constructs the dialog, whose constructor inflates and configures the view, then
 * calls show(). Both buttons route through onClick, which runs the matching listener, dismisses
 * the dialog and briefly disables the tapped view. With disappear set, the buttons are hidden and
 * show() closes the dialog on its own.
 */
package com.elmevik.anibearar.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.dao.GoogleStorageDAO;
import com.elmevik.stringhelper.StringHelper;

public class CustomViewDialog implements View.OnClickListener {
    private ImageView userImage;
    private ImageView imageView;
    private TextView messageTextView;
    private TextView positiveTextView;
    private TextView negativeTextView;
    private AlertDialog alertDialog;
    private View.OnClickListener positiveOnClickListener;
    private View.OnClickListener negativeOnClickListener;
    /**
     * When true the dialog has no buttons, so it closes only through the timed dismissal scheduled
     * in show().
     */
    private Boolean disappear = false;

    private Context context;
    private String userIdx;
    private int imageResourceId;
    private String message;
    private String positiveButtonText;
    private String negativeButtonText;


    private CustomViewDialog(Context context, String userIdx, int imageResourceId, String message, String positiveButtonText, String negativeButtonText, View.OnClickListener positiveOnClickListener, View.OnClickListener negativeOnClickListener, boolean disappear) {
        this.context = context;
        this.userIdx = userIdx;
        this.imageResourceId = imageResourceId;
        this.message = message;
        this.positiveButtonText = positiveButtonText;
        this.positiveOnClickListener = positiveOnClickListener;
        this.negativeButtonText = negativeButtonText;
        this.negativeOnClickListener = negativeOnClickListener;
        this.disappear = disappear;
        createAlertDialog(context);
    }


    /**
     * Only prepares the dialog; nothing appears until show() is called, which Builder.show does
     * right after construction.
     */
    private void createAlertDialog(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_delete, null);

        userImage = view.findViewById(R.id.user_image);
        positiveTextView = view.findViewById(R.id.delete_text);
        positiveTextView.setOnClickListener(this);
        // A null or empty label leaves the text from the layout; Builder defaults the negative
        // label to an empty string, so that button keeps its layout text unless a label is set.
        if (!StringHelper.isNullOrEmpty(positiveButtonText)) {
            positiveTextView.setText(positiveButtonText);
        }

        negativeTextView = view.findViewById(R.id.cancel_text);
        negativeTextView.setOnClickListener(this);
        if (!StringHelper.isNullOrEmpty(negativeButtonText)) {
            negativeTextView.setText(negativeButtonText);
        }

        imageView = view.findViewById(R.id.delete_icon);
        imageView.setImageResource(imageResourceId);

        // A non-empty userIdx switches from the icon to the user picture view: imageResourceId is
        // placed in it first, then GoogleStorageDAO is asked to load the user's image into that
        // same view.
        if (!StringHelper.isNullOrEmpty(userIdx)) {
            userImage.setImageResource(imageResourceId);
            userImage.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            GoogleStorageDAO storageDAO = new GoogleStorageDAO(userImage.getContext());
            storageDAO.loadUserImage(userIdx, userImage, true, false);
        } else {
            userImage.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }

        messageTextView = view.findViewById(R.id.message_text);
        messageTextView.setText(message);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.customCenterToastDialog);
        alertDialog = builder.setView(view).setCancelable(false).create();

        // disappear true의 경우 버튼을 숨기고 메시지를 상단 중앙에 배치
        if (disappear) {
            positiveTextView.setVisibility(View.GONE);
            negativeTextView.setVisibility(View.GONE);
            // The new params copy the message view's current width and height, so only the margins
            // and rules change.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(messageTextView.getLayoutParams());
            layoutParams.setMargins(0, 565, 0, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            messageTextView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Any exception from showing or scheduling is swallowed, so a failed show leaves no dialog and
     * no error for the caller; Builder.show does not use the returned dialog.
     */
    private AlertDialog show() {
        try {
            alertDialog.show();
            // disappear true일때 1초 후 AlertDialog dismiss
            if (disappear) {
                new Handler().postDelayed(() -> {
                    alertDialog.dismiss();
                }, 1000);
            }
        } catch (Exception ignored) {
        }
        return alertDialog;
    }

    @Override
    public void onClick(View v) {
        // The tapped view is disabled before its listener runs so repeated taps do nothing until
        // it is re-enabled 600 ms later; the dialog is dismissed after the listener in either
        // branch, even when no listener was set.
        synchronized (v) {
            v.setEnabled(false);
            if (v == positiveTextView) {
                if (positiveOnClickListener != null) {
                    positiveOnClickListener.onClick(v);
                }
            } else if (v == negativeTextView) {
                if (negativeOnClickListener != null) {
                    negativeOnClickListener.onClick(v);
                }
            }
            alertDialog.dismiss();
            new Handler().postDelayed(() -> {
                v.setEnabled(true);
            }, 600);
        }
    }

    public static class Builder {
        private String userIdx;
        private int imageResourceId;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText = "";
        private boolean disappear = false;

        private Context context;
        private View.OnClickListener positiveOnClickListener;
        private View.OnClickListener negativeOnClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Resource ids of 0 or below are ignored, keeping any message set earlier; the button-text
         * setters that take an id follow the same rule.
         */
        public Builder setMessage(int resId) {
            if (resId > 0) {
                this.message = context.getString(resId);
            }
            return this;
        }

        /**
         * Left unset, the id stays 0 and that value is still passed to both image views.
         */
        public Builder setImageResource(int resId) {
            this.imageResourceId = resId;
            return this;
        }

        /**
         * Unlike the id overload, this stores the value as given, so a later null replaces an
         * earlier message.
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setUserIdx(String userIdx) {
            this.userIdx = userIdx;
            return this;
        }

        public Builder setPositiveButtonText(int resId) {
            if (resId > 0) {
                this.positiveButtonText = context.getString(resId);
            }
            return this;
        }

        public Builder setPositiveButtonText(String positiveButtonText) {
            this.positiveButtonText = positiveButtonText;
            return this;
        }

        public Builder setNegativeButtonText(int resId) {
            if (resId > 0) {
                this.negativeButtonText = context.getString(resId);
            }
            return this;
        }

        public Builder setNegativeButtonText(String negativeButtonText) {
            this.negativeButtonText = negativeButtonText;
            return this;
        }

        public Builder setPositiveOnClickListener(View.OnClickListener listener) {
            this.positiveOnClickListener = listener;
            return this;
        }

        public Builder setNegativeOnClickListener(View.OnClickListener listener) {
            this.negativeOnClickListener = listener;
            return this;
        }

        public Builder setDisappear(boolean disappear) {
            this.disappear = disappear;
            return this;
        }

        /**
         * Off the main thread this returns without building anything, so the caller gets no dialog
         * and no sign that it was skipped.
         */
        public void show() {
            if (Looper.getMainLooper() != Looper.myLooper()) {
                return;
            }
            new CustomViewDialog(context, userIdx, imageResourceId, message, positiveButtonText, negativeButtonText, positiveOnClickListener, negativeOnClickListener, disappear).show();
        }
    }
}
