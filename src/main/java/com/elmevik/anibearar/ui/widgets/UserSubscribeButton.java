/*
 * A button that serves three roles (follow, change photo, manage account) and picks its text and
 * selected state from the role set by setType. Its width is pinned to the widest of four localized
 * labels, measured with its own paint, so it does not resize when its text changes. Each setType
 * or setSelected call posts a re-measure and refreshes the text, and a press dims the button to
 * half opacity until release.
 */
package com.elmevik.anibearar.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.franmontiel.localechanger.LocaleChanger;

public class UserSubscribeButton extends AppCompatButton implements View.OnTouchListener {

    public interface UserSubscribeButtonType {
        /**
         * SUBSCRIBE is also the initial type, so setType(SUBSCRIBE) on a new button skips the
         * switch and only recalculates the width and text.
         */
        int SUBSCRIBE = 1;
        int CHANGE_PHOTO = 2;
        int ACCOUNT_MANAGE = 3;
    }

    private int buttonType = UserSubscribeButtonType.SUBSCRIBE;
    private int buttonLength = 0;

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setAlpha(0.5f);
                break;
            case MotionEvent.ACTION_UP:
            // A cancelled press also restores full opacity, so the button does not stay dimmed.
            case MotionEvent.ACTION_CANCEL:
                v.setAlpha(1);
        }
        // Returning false lets normal click handling still run after the alpha change.
        return false;
    }

    public UserSubscribeButton(final Context context) {
        super(context);

        setOnTouchListener(this);
    }

    public UserSubscribeButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        setOnTouchListener(this);
    }

    public UserSubscribeButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOnTouchListener(this);
    }

    public void setType(final int type) {
        // The type is stored before the helpers run, because setSelected, which the photo and
        // manage helpers call, reads buttonType.
        if (buttonType != type) {
            buttonType = type;
            switch (type) {
                case UserSubscribeButtonType.SUBSCRIBE:
                    setSubscribeType();
                    break;
                case UserSubscribeButtonType.CHANGE_PHOTO:
                    setChangePhotoType();
                    break;
                case UserSubscribeButtonType.ACCOUNT_MANAGE:
                    setAccountManageType();
                    break;
                default:
                    // An unknown type throws, but by then buttonType already holds that value.
                    throw new RuntimeException("type should be one of UserSubScribeButtonType");
            }
        }

        calculateMaxWidth();
        setButtonText();
    }

    private void calculateMaxWidth() {
        // Measuring is posted so that it runs later on the view's message queue; it measures the
        // four candidate labels, not the current text.
        post(() -> {
            float max = 0f;
            for (final String text : new String[] {
                    LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.follow_button),
                    LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.mypage_following),
                    LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.menu_login_00011),
                    LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.menu_profile_change)}) {
                final float len = getPaint().measureText(text);
                if (max < len) {
                    max = len;
                }
            }

            // Example: a widest label of 120 px, 16 px padding on each side and 8 px drawable
            // padding give a width of 160 px.
            buttonLength = (int) max + getPaddingLeft() + getPaddingRight() + getCompoundDrawablePadding();
            setButtonWidth();
        });
    }


    /**
     * Setting width, minimum and maximum to one value pins the button to exactly that width.
     */
    private void setButtonWidth() {
        setWidth(buttonLength);
        setMinWidth(buttonLength);
        setMaxWidth(buttonLength);
    }

    private void setSubscribeType() {
        setCompoundDrawables(null, null, null, null);
    }

    private void setChangePhotoType() {
        setSelected(true);
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    private void setAccountManageType() {
        setSelected(true);
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    @Override
    public void setSelected(final boolean selected) {
        // For the photo and manage types the button is always selected, and a request for false
        // becomes true.
        if (buttonType == UserSubscribeButtonType.SUBSCRIBE) {
            super.setSelected(selected);
        } else {
            super.setSelected(true);
        }
        calculateMaxWidth();
        setButtonText();
    }

    private void setButtonText() {
        if (buttonType == UserSubscribeButtonType.SUBSCRIBE) {
            // The follow type resolves its text through the view's own resources, while the other
            // two types go through LocaleHelper with the LocaleChanger locale.
            setText(isSelected() ? R.string.mypage_following : R.string.follow_button);
        } else if (buttonType == UserSubscribeButtonType.CHANGE_PHOTO) {
            setText(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.menu_profile_change));
        } else if (buttonType == UserSubscribeButtonType.ACCOUNT_MANAGE) {
            setText(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.manage));
        }
    }

}
