/*
 * Centered confirmation popup built from the view_common_popup layout. Every construction path
 * inflates the view, fills in the texts, wires the buttons to a single shared click handler, shows
 * the dialog and registers it with AccountManager, so creating an instance displays it
 * immediately. With an empty negative text only the confirm button shows; otherwise the yes and no
 * buttons show. The shared handler routes taps to the positive or negative listener and dismisses
 * the dialog according to the close flags. Most callers go through Builder, which refuses to show
 * the dialog off the main thread.
 */
package com.elmevik.anibearar.utils;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.managers.AccountManager;

public class CustomAlertDialog {
    private String title;
    private String message;
    private String positiveButtonText;
    private View.OnClickListener positiveOnClickListener;
    private String negativeButtonText;
    private View.OnClickListener negativeOnClickListener;
    /**
     * These flags decide whether a tap on the matching button dismisses the dialog after its
     * listener runs.
     */
    private boolean closeOnPositiveClick;
    private boolean closeOnNegativeClick;
    private AlertDialog alertDialog;
    /**
     * Set to true, this flag makes the dialog window non-focusable.
     */
    boolean isHideNavigationBar = false;
    TextView yesButton;
    TextView noButton;
    TextView confirmButton;


    /**
     * This constructor sets no listeners and leaves both close flags false, so taps on its buttons
     * call nothing and do not dismiss the dialog.
     */
    public CustomAlertDialog(Context context, String message, String negativeButtonText) {
        this.message = message;
        this.negativeButtonText = negativeButtonText;
        createAlertDialog(context);
    }

    private CustomAlertDialog(Context context, boolean isHideNavigationBar, String title, String message, String positiveButtonText, String negativeButtonText,
                              View.OnClickListener onPositiveClickListener, View.OnClickListener onNegativeClickListener, boolean closeOnPositiveClick, boolean closeOnNegativeClick) {

        this.isHideNavigationBar = isHideNavigationBar;
        this.title = title;
        this.message = message;

        this.positiveButtonText = positiveButtonText;
        this.positiveOnClickListener = onPositiveClickListener;

        this.negativeButtonText = negativeButtonText;
        this.negativeOnClickListener = onNegativeClickListener;

        this.closeOnPositiveClick = closeOnPositiveClick;
        this.closeOnNegativeClick = closeOnNegativeClick;

        createAlertDialog(context);
    }


    private void createAlertDialog(Context context) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.view_common_popup, null);

        TextView messageText = popupView.findViewById(R.id.message_text);
        messageText.setText(message);

        // Posting defers the check until after layout, when getLineCount reflects the measured
        // text. For example, a message of 6 lines switches the height to WRAP_CONTENT, while 4 or
        // fewer lines keep the height fixed by the layout.
        messageText.post(() -> {
            int lineCount = messageText.getLineCount();
            if (lineCount > 4) {
                ViewGroup.LayoutParams layoutParams = messageText.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                messageText.setLayoutParams(layoutParams);
            }
        });

        // A null or empty title or button text keeps the layout's (no title, the default labels).
        TextView titleText = popupView.findViewById(R.id.title_text);
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
            titleText.setVisibility(View.VISIBLE);
        }

        // The button references are kept in fields because the shared click handler tells the
        // buttons apart by identity.
        yesButton = popupView.findViewById(R.id.yes_text);
        noButton = popupView.findViewById(R.id.no_text);
        confirmButton = popupView.findViewById(R.id.confirm_text);
        // The confirm button shares the positive text, because it stands in for the yes button in
        // the single-button form.
        if (!TextUtils.isEmpty(positiveButtonText)) {
            yesButton.setText(positiveButtonText);
            confirmButton.setText(positiveButtonText);
        }
        if (!TextUtils.isEmpty(negativeButtonText)) {
            noButton.setText(negativeButtonText);
        }

        // An empty negative text selects the single confirm button; otherwise the yes and no pair
        // is shown. Only the visible buttons get the handler.
        if (TextUtils.isEmpty(negativeButtonText)) {
            yesButton.setVisibility(View.GONE);
            noButton.setVisibility(View.GONE);
            // onClickListener is a field initializer, so it has already been assigned when a
            // constructor calls this method.
            confirmButton.setOnClickListener(onClickListener);
        } else {
            confirmButton.setVisibility(View.GONE);
            yesButton.setOnClickListener(onClickListener);
            noButton.setOnClickListener(onClickListener);
        }

        // Not cancelable, so back presses and outside taps do not close the dialog; only the
        // button handler or outside code calling dismiss can.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.customCenterToastDialog).setView(popupView).setCancelable(false);
        alertDialog = dialogBuilder.create();
        if (alertDialog.getWindow() != null) {
            if (isHideNavigationBar) {
                // Non-focusable windows do not take focus from the activity beneath them.
                alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        }
        // The dialog is shown here, during construction, and then handed to the AccountManager
        // singleton.
        alertDialog.show();
        AccountManager.getInstance().setAlertDialog(alertDialog);
    }

    /**
     * Routes each tap by comparing the clicked view with the stored button references. The confirm
     * button behaves exactly like the yes button.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == yesButton) {
                if (positiveOnClickListener != null) {
                    positiveOnClickListener.onClick(v);
                }
                if (closeOnPositiveClick) {
                    alertDialog.dismiss();
                }
            } else if (v == noButton) {
                if (negativeOnClickListener != null) {
                    negativeOnClickListener.onClick(v);
                }
                if (closeOnNegativeClick) {
                    alertDialog.dismiss();
                }
            } else if(v == confirmButton){
                if (positiveOnClickListener != null) {
                    positiveOnClickListener.onClick(v);
                }
                if (closeOnPositiveClick) {
                    alertDialog.dismiss();
                }
            }
        }
    };

    public AlertDialog getAlertDialog() {
        return alertDialog;
    }


    /**
     * Calls show again on the dialog already shown during construction. Any exception is caught
     * and dropped, and the dialog is returned either way.
     */
    private AlertDialog show() {
        try {
            alertDialog.show();
        } catch (Exception ex) {

        }
        return alertDialog;
    }

    /**
     * Collects the dialog settings and creates the dialog only when show is called.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private View.OnClickListener positiveOnClickListener;
        /**
         * The default empty negative text gives the single confirm-button layout unless a negative
         * text is set.
         */
        private String negativeButtonText = "";
        private View.OnClickListener negativeOnClickListener;
        /**
         * Unlike the public constructor, the builder defaults both close flags to true, so either
         * button dismisses the dialog.
         */
        private boolean closeOnPositiveClick = true;
        private boolean closeOnNegativeClick = true;
        private boolean isHideNavigationBar = false;

        public Builder(Context context) {
            this.context = context;
        }

        public CustomAlertDialog.Builder setHideNavigationBar(boolean toggle) {
            isHideNavigationBar = toggle;
            return this;
        }

        /**
         * An id of 0 or below is ignored and keeps the previous value; the other resource-id
         * setters apply the same rule.
         */
        public CustomAlertDialog.Builder setTitle(int titleResId) {
            if (titleResId > 0) {
                title = context.getString(titleResId);
            }
            return this;
        }

        public CustomAlertDialog.Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public CustomAlertDialog.Builder setMessage(int messageResId) {
            if (messageResId > 0) {
                message = context.getString(messageResId);
            }
            return this;
        }

        public CustomAlertDialog.Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public CustomAlertDialog.Builder setPositiveButtonText(int positiveButtonTextResId) {
            if (positiveButtonTextResId > 0) {
                positiveButtonText = context.getString(positiveButtonTextResId);
            }
            return this;
        }

        public CustomAlertDialog.Builder setPositiveButtonText(String positiveButtonText) {
            this.positiveButtonText = positiveButtonText;
            return this;
        }

        public CustomAlertDialog.Builder setNegativeButtonText(int negativeButtonTextResId) {
            if (negativeButtonTextResId > 0) {
                negativeButtonText = context.getString(negativeButtonTextResId);
            }
            return this;
        }

        public CustomAlertDialog.Builder setNegativeButtonText(String negativeButtonText) {
            this.negativeButtonText = negativeButtonText;
            return this;
        }

        public CustomAlertDialog.Builder setPositiveOnClickListener(View.OnClickListener listener) {
            this.positiveOnClickListener = listener;
            return this;
        }

        public CustomAlertDialog.Builder setNegativeOnClickListener(View.OnClickListener listener) {
            this.negativeOnClickListener = listener;
            return this;
        }

        public CustomAlertDialog.Builder setCloseOnPositiveClick(boolean toggle) {
            this.closeOnPositiveClick = toggle;
            return this;
        }

        public CustomAlertDialog.Builder setCloseOnNegativeClick(boolean toggle) {
            this.closeOnNegativeClick = toggle;
            return this;
        }

        public void show() {
            // Off the main thread, show does nothing: no dialog is created and no error is raised.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                new CustomAlertDialog(
                        context,
                        isHideNavigationBar,
                        title,
                        message,
                        positiveButtonText,
                        negativeButtonText,
                        positiveOnClickListener,
                        negativeOnClickListener,
                        closeOnPositiveClick,
                        closeOnNegativeClick).show();
            }
        }
    }
}
