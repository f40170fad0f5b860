/*
 * Binds one row of the language list. bindData shows the item's text and marks its image selected
 * when the item's code equals the current LocaleChanger locale. A tap makes the row's code the app
 * locale and saves the item's language string in the default shared preferences. It then retitles
 * the activity in the new language and asks the adapter to rebind every row, so the selection mark
 * moves to the tapped row.
 */
package com.elmevik.anibearar.viewbinders.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.settings.LanguageAdapter;
import com.elmevik.anibearar.interfaces.FragmentCommunicator;
import com.elmevik.anibearar.models.LanguageItem;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.viewbinders.ViewBinder;
import com.franmontiel.localechanger.LocaleChanger;

public class LanguageViewBinder implements ViewBinder<LanguageItem>,View.OnClickListener {
    private LanguageItem languageItem;
    private FragmentCommunicator fragmentCommunicator;

    private Context context;
    private LanguageAdapter languageAdapter;

    private TextView textView;
    private ImageView imageView;
    private RelativeLayout relativeLayout;

    public LanguageViewBinder(Context context, View itemLayout, LanguageAdapter languageAdapter) {
        this.context = context;
        this.languageAdapter = languageAdapter;

        // The context must implement FragmentCommunicator; otherwise the constructor throws
        // ClassCastException.
        fragmentCommunicator = (FragmentCommunicator)context;

        textView = (TextView)itemLayout.findViewById(R.id.language_item_text);
        imageView = (ImageView)itemLayout.findViewById(R.id.language_item_image);
        relativeLayout = (RelativeLayout)itemLayout.findViewById(R.id.language_item_layout);
        relativeLayout.setOnClickListener(this);
    }

    @Override
    public void bindData(LanguageItem item, int position) {
        this.languageItem = item;

        // Selection is set both ways because rows are reused and may still carry a previous row's
        // state.
        if(item.getCode().equals(LocaleChanger.getLocale())){
            imageView.setSelected(true);
        }else {
            imageView.setSelected(false);
        }

        textView.setText(this.languageItem.getText());
    }

    @Override
    public void onClick(View v) {
        synchronized (v){
            // 자원이 사용된 이후 차단
            v.setEnabled(false);
            LocaleChanger.setLocale(languageItem.getCode());
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            // Stores the item's language string, not its code, under the selected-language key.
            pref.edit().putString(context.getString(R.string.pref_key_selected_language), languageItem.getLanguageString()).apply();
            // The title is looked up with the tapped item's code directly, so it appears in the
            // new language.
            fragmentCommunicator.setActivityTitle(LocaleHelper.getLocaleStringResource(languageItem.getCode(), R.string.menu_login_00004));
            // Rebinding every row lets the old row clear its mark and the new row set it.
            languageAdapter.notifyDataSetChanged();

            // 자원이 사용된 이후 딜레이(600ms) 후 자원 사용 가능 상태로 다시 변경
            new Handler().postDelayed(() -> v.setEnabled(true), 600);
        }
    }
}
