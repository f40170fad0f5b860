/*
 * Nickname field built on InputCheckEditText. Its init hook sets the length limit, the nickname
 * pattern and the pattern-failure message. Its network hook asks AuthenticationDAO to check the
 * typed nickname. The base class sends that request only once the pattern matches, and the
 * listeners passed with it report back through the success and fail texts given here.
 */
package com.elmevik.anibearar.ui.widgets.edittext;

import android.content.Context;
import android.util.AttributeSet;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.dao.AuthenticationDAO;

import retrofit2.Call;

/**
 * 닉네임 입력 에디트 박스
 */
public class NicknameEditText extends InputCheckEditText {

    /**
     * Whole-string match of lower-case ASCII letters, digits and Hangul, 1 to 30 characters long;
     * for example "bear01" matches, but "Bear01" fails on the capital B.
     */
    public static final String NICKNAME_REGEX = "^[a-z0-9\\p{script=Hangul}]{1,30}$";

    /**
     * @see InputCheckEditText#InputCheckEditText(Context)
     *
     * @param context
     */
    public NicknameEditText(Context context) {
        super(context);
    }

    /**
     * @see InputCheckEditText#InputCheckEditText(Context, AttributeSet)
     *
     * @param context
     * @param attrs
     */
    public NicknameEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @see InputCheckEditText#InputCheckEditText(Context, AttributeSet, int)
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public NicknameEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Called from the base constructors, after super.init has read the XML attributes.
     */
    @Override
    protected void init(AttributeSet attrs) {
        super.init(attrs);

        setMaxLength(getContext().getResources().getInteger(R.integer.nickname_max_length));
        setRegexCheck(NICKNAME_REGEX);
        setWrongPatternMessage(getContext().getString(R.string.username_condition));
    }

    @Override
    protected Call<Void> sendNetworkCheckRequest() {
        AuthenticationDAO dao = new AuthenticationDAO(getContext());
        return dao.checkNickname(getText().toString(), new NetworkCheckResponseListener(), new NetworkCheckErrorResponseListener());
    }

    @Override
    public void showSuccessText() {
        super.showSuccessText();
    }

    @Override
    protected String getNetworkCheckSuccessText() {
        return getResources().getString(R.string.verified);
    }

    @Override
    protected String getNetworkCheckFailText() {
        return getResources().getString(R.string.nickname_taken);
    }
}
