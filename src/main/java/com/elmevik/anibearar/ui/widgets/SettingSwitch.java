/*
 * A settings row whose switch mirrors a boolean kept by PreferenceSettingManager under a key read
 * from XML. On construction the switch is loaded from the stored value; each tap toggles it,
 * writes the new value back under the same key, and locks the row for 600 ms. updateSwitchChecked
 * can be called again to reload the switch after the stored value changed elsewhere.
 */
package com.elmevik.anibearar.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.managers.PreferenceSettingManager;
import com.elmevik.stringhelper.StringHelper;

public class SettingSwitch extends FrameLayout implements View.OnClickListener {

    private Button settingText;
    private SwitchCompat settingSwitch;
    private String prefKey;

    public SettingSwitch(final Context context) {
        super(context);
        initView(null);
    }

    private void initView(final AttributeSet attrs) {
        final View view = inflate(getContext(), R.layout.settings_switch, null);
        addView(view);
        settingText = view.findViewById(R.id.setting_text);
        settingSwitch = view.findViewById(R.id.setting_switch);

        if (attrs != null) {
            final TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs,
                    R.styleable.SettingSwitch, 0, 0);
            try {
                // Index 0 is the preference key and index 1 the title; when the key is missing,
                // the thrown exception skips the title and is swallowed, leaving prefKey null or
                // empty.
                prefKey = ta.getString(0);
                if (StringHelper.isNullOrEmpty(prefKey)) {
                    throw new Exception("pref_key must be set");
                }

                final String title = ta.getString(1);
                settingText.setText(title);
            } catch (final Exception e) {
            } finally {
                ta.recycle();
            }
        }

        // This runs even without attributes, so the one-argument constructor loads the value with
        // a null prefKey.
        updateSwitchChecked();

        view.setOnClickListener(this);
    }

    public void updateSwitchChecked() {
        final PreferenceSettingManager preferenceSettingManager = PreferenceSettingManager.getInstance(getContext());
        // The switch takes the stored value for prefKey; what comes back for an unknown or null
        // key is decided by PreferenceSettingManager.
        settingSwitch.setChecked(preferenceSettingManager.getValueByKey(prefKey));
    }

    public SettingSwitch(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public SettingSwitch(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    public SettingSwitch(final Context context,
                          final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(attrs);
    }

    @Override
    public void onClick(final View v) {
        synchronized (v) {
            v.setEnabled(false);
            // The switch is toggled first and isChecked() is then stored, so the stored value
            // matches what the switch shows after the tap.
            settingSwitch.toggle();
            final PreferenceSettingManager preferenceSettingManager = PreferenceSettingManager.getInstance(getContext());
            preferenceSettingManager.updateValueByKey(getContext(), prefKey, settingSwitch.isChecked());
            final Handler handler = new Handler();
            handler.postDelayed(() -> v.setEnabled(true), 600);
        }
    }
}
