package com.elmevik.anibearar.ui.widgets.edittext;

import android.content.Context;
import android.util.AttributeSet;

import com.elmevik.anibearar.R;

/**
 * Password input. It is checked only against its pattern, never on the server. The text shown on
 * success is chosen by the screen through {@link #setNetworkSuccessText(String)}.
 */
public class PasswordEditText extends InputCheckEditText {

    /**
     * 8 to 20 characters with at least one letter and one digit. Spaces fail.
     */
    public static final String PASSWORD_REGEX = "^(?=.*[A-Za-z])(?=.*[0-9])\\S{8,20}$";

    /**
     * Text shown by showSuccessText. Empty until a screen sets it.
     */
    private String networkSuccessText = "";

    /**
     * @see InputCheckEditText#InputCheckEditText(Context)
     *
     * @param context
     */
    public PasswordEditText(Context context) {
        super(context);
    }

    /**
     * @see InputCheckEditText#InputCheckEditText(Context, AttributeSet)
     *
     * @param context
     * @param attrs
     */
    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @see InputCheckEditText#InputCheckEditText(Context, AttributeSet, int)
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(AttributeSet attrs) {
        super.init(attrs);

        setRegexCheck(PASSWORD_REGEX);
        setWrongPatternMessage(getContext().getString(R.string.pwd_condition));
    }

    /**
     * Sets the text showSuccessText shows, for example available_password or pwd_confirmed.
     *
     * @param networkSuccessText
     */
    public void setNetworkSuccessText(String networkSuccessText) {
        this.networkSuccessText = networkSuccessText;
    }

    @Override
    protected String getNetworkCheckSuccessText() {
        return networkSuccessText;
    }
}
