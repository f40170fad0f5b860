/*
 * Email field on top of LoginEmailEditText that supplies only its two network-check texts: the
 * available text on success and the email-taken text on failure.
 */
package com.elmevik.anibearar.ui.widgets.edittext;

import android.content.Context;
import android.util.AttributeSet;

import com.elmevik.anibearar.R;

public class EmailEditText extends LoginEmailEditText {
    /**
     * 코드로 생성 시
     *
     * @param context
     */
    public EmailEditText(Context context) {
        super(context);
    }

    /**
     * XML에서 선언 시
     *
     * @param context
     * @param attrs
     */
    public EmailEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmailEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected String getNetworkCheckSuccessText() {
        // Both texts are read from resources on each call rather than cached.
        return getResources().getString(R.string.available);
    }

    @Override
    protected String getNetworkCheckFailText() {
        return getResources().getString(R.string.email_taken);
    }
}
