package com.elmevik.anibearar.ui.widgets.edittext;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Search keyword input. Focus handling and keyboard hiding are those of
 * {@link AutoLoseFocusEditText}; the screen handles the search key itself through
 * setOnEditorActionListener.
 */
public class SearchEditText extends AutoLoseFocusEditText {

    /**
     * @see AutoLoseFocusEditText#AutoLoseFocusEditText(Context)
     *
     * @param context
     */
    public SearchEditText(Context context) {
        super(context);
    }

    /**
     * @see AutoLoseFocusEditText#AutoLoseFocusEditText(Context, AttributeSet)
     *
     * @param context
     * @param attrs
     */
    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @see AutoLoseFocusEditText#AutoLoseFocusEditText(Context, AttributeSet, int)
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public SearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
