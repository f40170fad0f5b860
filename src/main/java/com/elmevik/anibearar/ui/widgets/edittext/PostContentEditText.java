package com.elmevik.anibearar.ui.widgets.edittext;

import android.content.Context;
import android.util.AttributeSet;

import com.elmevik.anibearar.R;

/**
 * Post body input whose length limit comes from a resource, not from callers.
 */
public class PostContentEditText extends PreDefinedLengthLimitEditText {

    /**
     * @see AutoLoseFocusEditText#AutoLoseFocusEditText(Context)
     * @param context
     */
    public PostContentEditText(Context context) {
        super(context);
    }

    /**
     * @see AutoLoseFocusEditText#AutoLoseFocusEditText(Context, AttributeSet)
     * @param context
     * @param attrs
     */
    public PostContentEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @see AutoLoseFocusEditText#AutoLoseFocusEditText(Context, AttributeSet, int)
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public PostContentEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    int getPredefinedMaxLength() {
        // Read from the post_content_max_length integer resource each time, so it follows the
        // current configuration.
        return getContext().getResources().getInteger(R.integer.post_content_max_length);
    }
}
