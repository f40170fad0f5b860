package com.elmevik.anibearar.ui.widgets.edittext;

import android.content.Context;
import android.util.AttributeSet;

import com.elmevik.anibearar.R;

/**
 * {@link LengthLimitEditText} whose limit comes from the subclass, not from callers. The limit is
 * read once at construction from {@link #getPredefinedMaxLength()}; input past it is cut off and a
 * message is shown.
 */
public abstract class PreDefinedLengthLimitEditText extends LengthLimitEditText {

    /**
     * @see AutoLoseFocusEditText#AutoLoseFocusEditText(Context)
     *
     * @param context
     */
    public PreDefinedLengthLimitEditText(Context context) {
        super(context);
        init();
    }

    /**
     * @see AutoLoseFocusEditText#AutoLoseFocusEditText(Context, AttributeSet)
     *
     * @param context
     * @param attrs
     */
    public PreDefinedLengthLimitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * @see AutoLoseFocusEditText#AutoLoseFocusEditText(Context, AttributeSet, int)
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public PreDefinedLengthLimitEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs at the end of each constructor, after the subclass's resources can be read through
     * getContext(). setMaxLength replaces any input filters set from XML.
     */
    private void init() {
        setMaxLength(getPredefinedMaxLength());
        setWrongPatternMessage(getContext().getString(R.string.length_limit_exceeded));
    }

    /**
     * The maximum number of characters. 0 or less means no limit.
     */
    abstract int getPredefinedMaxLength();
}
