package com.elmevik.anibearar.ui.widgets.edittext;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Patterns;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.dao.AuthenticationDAO;

import retrofit2.Call;

/**
 * E-mail input. Text that is not an e-mail address gets the re_insert_email message; a well-formed
 * address is then checked on the server (email-check). The messages after the server check are
 * empty here; EmailEditText gives its own.
 */
public class LoginEmailEditText extends InputCheckEditText {

    /**
     * @see InputCheckEditText#InputCheckEditText(Context)
     *
     * @param context
     */
    public LoginEmailEditText(Context context) {
        super(context);
    }

    /**
     * @see InputCheckEditText#InputCheckEditText(Context, AttributeSet)
     *
     * @param context
     * @param attrs
     */
    public LoginEmailEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginEmailEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(AttributeSet attrs) {
        // Runs inside the superclass constructor. Super first, so drawables and listeners exist
        // before the pattern is set.
        super.init(attrs);

        // The platform's e-mail address pattern, the same one QuestionFragment checks with.
        setRegexCheck(Patterns.EMAIL_ADDRESS.pattern());
        setWrongPatternMessage(getContext().getString(R.string.re_insert_email));
    }

    @Override
    protected Call<Void> sendNetworkCheckRequest() {
        AuthenticationDAO dao = new AuthenticationDAO(getContext());
        // Checks the current text. Results go to the shared listeners in InputCheckEditText.
        return dao.checkEmail(getText().toString(), new NetworkCheckResponseListener(), new NetworkCheckErrorResponseListener());
    }
}
