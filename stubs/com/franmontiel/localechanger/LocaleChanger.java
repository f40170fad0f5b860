// Stand-in for LocaleChanger (com.franmontiel:LocaleChanger): keeps the app's chosen locale, persists it,
// and hands out contexts configured with it.
package com.franmontiel.localechanger;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds one locale chosen from the supported list. The choice is stored in its own
 * SharedPreferences file, so it survives restarts, and it is also made the JVM default locale.
 */
public class LocaleChanger {
    private static final String PREFS_NAME = "LocaleChanger";
    private static final String KEY_LOCALE = "locale";

    private static SharedPreferences preferences;
    private static List<Locale> supportedLocales = new ArrayList<>();
    private static Locale currentLocale;

    private LocaleChanger() {
    }

    /**
     * Restores the saved locale. Without one, the system locale is matched against the supported
     * list: same language and country first, then same language, else the first supported locale.
     */
    public static void initialize(Context context, List<Locale> locales) {
        supportedLocales = new ArrayList<>(locales);
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String saved = preferences.getString(KEY_LOCALE, null);
        Locale locale = saved != null ? Locale.forLanguageTag(saved) : matchSystemLocale(Locale.getDefault());
        currentLocale = locale;
        Locale.setDefault(locale);
    }

    private static Locale matchSystemLocale(Locale system) {
        for (Locale locale : supportedLocales) {
            if (locale.getLanguage().equals(system.getLanguage()) && locale.getCountry().equals(system.getCountry())) {
                return locale;
            }
        }
        for (Locale locale : supportedLocales) {
            if (locale.getLanguage().equals(system.getLanguage())) {
                return locale;
            }
        }
        return supportedLocales.get(0);
    }

    public static void setLocale(Locale locale) {
        currentLocale = locale;
        preferences.edit().putString(KEY_LOCALE, locale.toLanguageTag()).apply();
        Locale.setDefault(locale);
    }

    public static Locale getLocale() {
        return currentLocale;
    }

    /**
     * A system configuration change resets the default locale, so the chosen one is applied again.
     */
    public static void onConfigurationChanged() {
        if (currentLocale != null) {
            Locale.setDefault(currentLocale);
        }
    }

    /**
     * Returns a context whose configuration carries the chosen locale. Before initialize the base
     * context is returned unchanged.
     */
    public static Context configureBaseContext(Context base) {
        if (currentLocale == null) {
            return base;
        }
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(currentLocale);
        return base.createConfigurationContext(configuration);
    }
}
