/*
 * A settings row with a label, a switch and a help button, inflated from a layout and labelled
 * from XML. Tapping the row toggles the switch and locks the row for 600 ms, while the help button
 * gets its own listener through setHelpButtonOnClickListener. The checked state lives only in the
 * switch, starts checked, and is read and written through isChecked and setChecked.
 */
package com.elmevik.anibearar.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.elmevik.anibearar.R;

public class HelpSwitch extends RelativeLayout implements View.OnClickListener {

    private Button settingText;
    private SwitchCompat settingSwitch;
    private View helpButton;

    public HelpSwitch(final Context context) {
        super(context);
        initView(null);
    }

    public HelpSwitch(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public HelpSwitch(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    public HelpSwitch(final Context context,
                          final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(attrs);
    }

    private void initView(final AttributeSet attrs) {
        final View view = inflate(getContext(), R.layout.help_switch, null);
        addView(view);
        settingText = view.findViewById(R.id.setting_text);
        settingSwitch = view.findViewById(R.id.setting_switch);
        // Every instance starts checked; callers that need another initial state must call
        // setChecked after construction.
        settingSwitch.setChecked(true);
        helpButton = view.findViewById(R.id.help_switch_button);

        if (attrs != null) {
            final TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs,
                    R.styleable.HelpSwitch, 0, 0);
            try {
                // Only index 1 of the styleable is read, as the label; any exception is swallowed
                // and leaves the label from the layout.
                final String title = ta.getString(1);
                settingText.setText(title);
            } catch (final Exception e) {
            } finally {
                ta.recycle();
            }
        }

        view.setOnClickListener(this);
    }

    public boolean isChecked() {
        return settingSwitch.isChecked();
    }

    public void setChecked(final boolean checked) {
        settingSwitch.setChecked(checked);
    }

    public void setHelpButtonOnClickListener(final OnClickListener onClickListener) {
        helpButton.setOnClickListener(onClickListener);
    }

    @Override
    public void onClick(final View v) {
        synchronized (v) {
            v.setEnabled(false);
            settingSwitch.toggle();
            // The row stays disabled for 600 ms, so further taps in that window do not toggle the
            // switch again.
            new Handler().postDelayed(() -> v.setEnabled(true), 600);
        }
    }
}
