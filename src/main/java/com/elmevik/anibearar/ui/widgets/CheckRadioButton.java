/*
 * A row widget that inflates a layout with a title and a content text, fills both from XML
 * attributes, and acts as one option in a radio-style group made of its siblings. A tap on the
 * inflated child toggles this row's selected state, calls the registered listener, and locks the
 * child for 600 ms. Selecting a row through setSelected walks the parent's children and deselects
 * every other CheckRadioButton, so only one row is selected when all rows share one direct parent.
 */
package com.elmevik.anibearar.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmevik.anibearar.R;

public class CheckRadioButton extends RelativeLayout implements View.OnClickListener {

    private TextView titleTextView;
    private TextView contentTextView;
    private OnClickListener onClickListener;

    public CheckRadioButton(final Context context) {
        super(context);
        initView(null);
    }

    public CheckRadioButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public CheckRadioButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    public CheckRadioButton(
            final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(attrs);
    }

    private void initView(final AttributeSet attrs) {
        // The layout is inflated with a null root and then added, so this view holds one extra
        // child, and taps land on that child rather than on this view.
        final View view = inflate(getContext(), R.layout.check_radio_button, null);
        addView(view);
        titleTextView = view.findViewById(R.id.check_radio_button_title_text);
        contentTextView = view.findViewById(R.id.check_radio_button_content_text);

        if (attrs != null) {
            final TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs,
                    R.styleable.CheckRadioButton, 0, 0);
            try {
                // Index 1 of the styleable is read as the title and index 0 as the content,
                // following the attribute order of R.styleable.CheckRadioButton.
                final String title = ta.getString(1);
                titleTextView.setText(title);

                final String content = ta.getString(0);
                contentTextView.setText(content);
            } catch (final Exception e) {
            } finally {
                // recycle runs in finally, so the TypedArray is returned even when setText throws;
                // any exception is swallowed and leaves the texts as the layout defines them.
                ta.recycle();
            }
        }

        view.setOnClickListener(this);
    }

    /**
     * Only one listener is kept: a second call replaces the first, and passing null removes it.
     */
    public void addOnClickListener(final OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onClick(final View v) {
        synchronized (v) {
            v.setEnabled(false);
            // The toggle applies to this row, and the listener receives the inflated child passed
            // in as v.
            setSelected(!isSelected());
            if (onClickListener != null) {
                onClickListener.onClick(v);
            }

            // The child is re-enabled 600 ms later, so taps inside that window are ignored; new
            // Handler() posts to the looper of the calling thread, which is the main thread for
            // click callbacks.
            new Handler().postDelayed(() -> v.setEnabled(true), 600);
        }
    }

    @Override
    public void setSelected(final boolean selected) {
        super.setSelected(selected);

        // Siblings are cleared only on true, so the calls do not recurse: each sibling receives
        // setSelected(false) and skips this loop. Example: with rows A, B and C, selecting B calls
        // A.setSelected(false) and C.setSelected(false).
        if (selected) {
            final ViewGroup parent = (ViewGroup) getParent();
            if (parent == null) {
                return;
            }
            for (int index = 0; index < parent.getChildCount(); ++index) {
                final View child = parent.getChildAt(index);
                if (child instanceof CheckRadioButton &&
                        child != this) {
                    child.setSelected(false);
                }
            }
        }
    }
}
