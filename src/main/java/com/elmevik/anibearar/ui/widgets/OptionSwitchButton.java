/*
 * A button whose label follows its selected state: it shows the on text from XML when selected and
 * the off text otherwise. Every setSelected call re-applies the label, so callers change the text
 * only through selection.
 */
package com.elmevik.anibearar.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.elmevik.anibearar.R;

public class OptionSwitchButton extends AppCompatButton {

    private String onText;
    private String offText;

    public OptionSwitchButton(final Context context) {
        super(context);
        parseAttributeSet(null);
    }

    public OptionSwitchButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        parseAttributeSet(attrs);
    }

    public OptionSwitchButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributeSet(attrs);
    }

    private void parseAttributeSet(final AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.OptionSwitchButton, 0, 0);
            try {
                // Index 1 is the on text and index 0 the off text; if an attribute is missing, the
                // button shows no text in that state.
                onText = ta.getString(1);
                offText = ta.getString(0);

                updateText();
            } catch (final Exception e) {
                // ignore
            } finally {
                ta.recycle();
            }
        }
    }

    @Override
    public void setSelected(final boolean selected) {
        super.setSelected(selected);
        // The label is rewritten on every call, even when the selected state did not change.
        updateText();
    }

    private void updateText() {
        if (isSelected()) {
            setText(onText);
        } else {
            setText(offText);
        }
    }
}
