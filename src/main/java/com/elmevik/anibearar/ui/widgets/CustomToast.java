/*
 * Shows a transient banner built from a custom layout holding text, a status line, an icon, an
 * action button and a progress bar, each shown or hidden by the values passed in. Builder collects
 * these values, resolves the text from a string resource when no text was given, and constructs
 * the toast, whose constructor inflates the layout and applies each part once. show() adds the
 * layout to the window manager as an overlay and schedules cancel() after the duration; where
 * Utils.isNougat25() holds, it shows a plain Toast with only the state string instead. cancel()
 * removes both the timer and the view, and may run early, for example from the action button.
 */
package com.elmevik.anibearar.ui.widgets;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.utils.Utils;
import com.elmevik.stringhelper.StringHelper;

public class CustomToast {

    private Context context;
    private String text;
    private String state;
    private int iconResId;
    private int buttonImageResId;
    private View.OnClickListener onButtonClickListener;
    private boolean progressOn;
    private int duration;
    private boolean cancelOnButtonClick;
    private int textColor;
    private View layout;
    /**
     * One Runnable instance is kept so that the object passed to postDelayed is the same one that
     * cancel() removes.
     */
    private Runnable cancelRunnable = this::cancel;

    public CustomToast(final Context context, final String text, final String state, final int iconResId, final int buttonImageResId, final View.OnClickListener onButtonClickListener, final boolean progressOn, final int duration, final boolean cancelOnButtonClick, final int textColor) {
        this.context = context;
        this.text = text;
        this.state = state;
        this.iconResId = iconResId;
        this.buttonImageResId = buttonImageResId;
        this.onButtonClickListener = onButtonClickListener;
        this.progressOn = progressOn;
        this.cancelOnButtonClick = cancelOnButtonClick;
        this.duration = duration;
        this.textColor = textColor;

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = inflater.inflate(R.layout.custom_toast, null);

        // setTextColor and setContent act on the same TextView but on different properties, so
        // their order does not change the result.
        setTextColor(layout);
        setContent(layout);
        setState(layout);
        setIcon(layout);
        setButtonImage(layout);
        setProgressOn(layout);

        // The listener returns true, consuming the event, for every action except ACTION_OUTSIDE,
        // which it passes on by returning false.
        layout.setOnTouchListener((v, event) -> {
            return !(event.getAction() == MotionEvent.ACTION_OUTSIDE);
        });
    }

    public void show() {

        if (Utils.isNougat25()) {
            // This branch shows only the state string, not the text, icon or button, and schedules
            // no cancel, so duration has no effect here.
            Toast.makeText(context, state, Toast.LENGTH_SHORT).show();

        } else {
            final WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

            final WindowManager.LayoutParams layoutParams = getToastLayoutParams();
            windowManager.addView(layout, layoutParams);

            // Removal runs after duration milliseconds, which is 500 by default from Builder. The
            // timer is posted on the layout so that cancel() can remove it.
            layout.postDelayed(cancelRunnable, duration);
        }
    }

    private WindowManager.LayoutParams getToastLayoutParams() {

        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.format = PixelFormat.TRANSLUCENT;

        // Full width and content height, anchored at the bottom centre; getAbsoluteGravity with
        // layout direction 0 only rewrites relative START/END flags, which are not used here, so
        // the gravity stays BOTTOM|CENTER_HORIZONTAL.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = androidx.core.view.GravityCompat.getAbsoluteGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0);
        // NOT_FOCUSABLE leaves key input with the window underneath, and NOT_TOUCH_MODAL lets
        // touches outside the banner reach the windows behind it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        // From Oreo on, overlay windows must use TYPE_APPLICATION_OVERLAY; earlier releases use
        // TYPE_TOAST.
        if (Utils.hasOreo()) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        params.windowAnimations = android.R.style.Animation_Toast;

        return params;
    }

    public void cancel() {
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        try {
            // Remove the views to ensure their callbacks do not continue firing
            layout.removeCallbacks(cancelRunnable);
            // Any exception from removeView, such as a view that was never added or was already
            // removed, is swallowed, so a second cancel (by timer after a button tap, for example)
            // has no further effect.
            windowManager.removeView(layout);
        } catch (final Exception e) {
        }
    }

    private void setContent(final View layout) {
        final TextView contentText = layout.findViewById(R.id.text);

        // A null or empty text leaves whatever the layout defines in the text view; unlike the
        // state line, it is not hidden.
        if (!StringHelper.isNullOrEmpty(text)) {
            contentText.setText(text);
        }
    }

    private void setState(final View layout) {
        final TextView stateText = layout.findViewById(R.id.upload_status_text);

        if (!StringHelper.isNullOrEmpty(state)) {
            stateText.setText(state);
        } else {
            stateText.setVisibility(View.GONE);
        }
    }

    private void setTextColor(final View layout) {
        // A color of 0 means no color was given, so a fully transparent color cannot be chosen
        // this way.
        if (!StringHelper.isNullOrEmpty(text) && textColor != 0) {
            final TextView contentText = layout.findViewById(R.id.text);
            contentText.setTextColor(textColor);
        }
    }

    private void setIcon(final View layout) {
        final ImageView iconImage = layout.findViewById(R.id.icon);

        // A resource id of 0 means no icon, and the view is set to GONE so it takes no space.
        if (iconResId != 0) {
            iconImage.setImageDrawable(context.getDrawable(iconResId));
        } else {
            iconImage.setVisibility(View.GONE);
        }
    }

    private void setButtonImage(final View layout) {
        final ImageView buttonImage = layout.findViewById(R.id.button);

        if (buttonImageResId != 0) {
            buttonImage.setImageDrawable(context.getDrawable(buttonImageResId));
            // The caller's listener runs before the optional cancel, so it still sees the banner
            // attached.
            buttonImage.setOnClickListener(v -> {
                if (onButtonClickListener != null) {
                    onButtonClickListener.onClick(v);
                }

                if (cancelOnButtonClick) {
                    cancel();
                }
            });
        } else {
            buttonImage.setVisibility(View.GONE);
        }
    }

    private void setProgressOn(final View layout) {
        final ProgressBar progressBar = layout.findViewById(R.id.progressbar);

        if (progressOn) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Collects the toast's options through chainable setters that each return this; nothing is
     * inflated or applied until build().
     */
    public static class Builder {

        private Context context;
        private String text;
        private String state;
        private int textResId;
        private int textColor = 0;
        private int iconResId;
        private int buttonImageResId = 0;
        private View.OnClickListener onButtonClickListener;
        private boolean progressOn;
        /**
         * The default display time of 500 ms, which show() uses to delay the cancel.
         */
        private int duration = 500;
        private boolean cancelOnButtonClick;

        public Builder(final Context context) {
            this.context = context;
        }

        public Builder setText(final String text) {
            this.text = text;

            return this;
        }

        public Builder setState(final String state) {
            this.state = state;

            return this;
        }

        public Builder setTextColor(final int textColor) {
            this.textColor = textColor;

            return this;
        }

        public Builder setTextResId(final int textResId) {
            this.textResId = textResId;

            return this;
        }

        public Builder setIconResId(final int iconResId) {
            this.iconResId = iconResId;

            return this;
        }

        public Builder setButtonImageResId(final int buttonImageResId) {
            this.buttonImageResId = buttonImageResId;

            return this;
        }

        public Builder setButtonClickListener(final View.OnClickListener listener) {
            onButtonClickListener = listener;

            return this;
        }

        public Builder setProgressOn(final boolean progressOn) {
            this.progressOn = progressOn;

            return this;
        }

        public Builder setDuration(final int duration) {
            this.duration = duration;

            return this;
        }

        public Builder setCancelOnButtonClick(final boolean cancelOnButtonClick) {
            this.cancelOnButtonClick = cancelOnButtonClick;

            return this;
        }

        public CustomToast build() {
            // A null context is rejected here, before the constructor would use it to inflate the
            // layout.
            if (context == null) {
                throw new RuntimeException("Context must be set");
            }

            // An explicit text wins: the resource is resolved only when text is null or empty and
            // textResId is nonzero.
            if (StringHelper.isNullOrEmpty(text) && textResId != 0) {
                text = context.getString(textResId);
            }

            return new CustomToast(context, text, state, iconResId, buttonImageResId, onButtonClickListener, progressOn, duration, cancelOnButtonClick, textColor);
        }
    }
}
