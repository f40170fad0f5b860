/*
 * Application subclass that prepares process-wide state when the app starts. onCreate stores the
 * application context in a static field and initializes the Kakao, Toro, Facebook and
 * LocaleChanger libraries. It also writes the system region to the default shared preferences and
 * passes the system language to AuthClientManager. A Chinese script locale is applied only when
 * the user has not saved a language. Configuration changes refresh the stored region and language.
 * One HttpProxyCacheServer per application instance is built on first request and reused after
 * that.
 */
package com.elmevik.anibearar;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import androidx.multidex.MultiDexApplication;

import com.valdavo.andauthclientproject.AuthClientManager;
import com.danikula.videocache.HttpProxyCacheServer;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.franmontiel.localechanger.LocaleChanger;
import com.kakao.auth.IApplicationConfig;
import com.kakao.auth.KakaoAdapter;
import com.kakao.auth.KakaoSDK;

import im.ene.lab.toro.Toro;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ValdavoApp extends MultiDexApplication {
    /**
     * Passed to LocaleChanger.initialize in onCreate as the locales the app can switch between.
     */
    private static final List<Locale> SUPPORTED_LOCALES = new ArrayList<>();

    /**
     * Set in onCreate from the installed package's debuggable flag, so it stays false until
     * onCreate runs.
     */
    public static boolean DEBUG = false;
    /**
     * Null until onCreate assigns it, and getAppContext returns whatever is stored here at call
     * time.
     */
    private static Context context;

    static {
        SUPPORTED_LOCALES.add(Locale.ENGLISH);
        SUPPORTED_LOCALES.add(Locale.KOREAN);
        SUPPORTED_LOCALES.add(Locale.JAPANESE);
        SUPPORTED_LOCALES.add(Locale.SIMPLIFIED_CHINESE);
        SUPPORTED_LOCALES.add(Locale.TRADITIONAL_CHINESE);
    }

    /**
     * Created lazily by getProxy and cached per application instance.
     */
    private HttpProxyCacheServer proxy;

    public static HttpProxyCacheServer getProxy(Context context) {
        ValdavoApp app = (ValdavoApp) context.getApplicationContext();
        // Builds the proxy on first use and reuses it after that. The context's application
        // context must be an ValdavoApp, or the cast throws ClassCastException.
        return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
    }

    private HttpProxyCacheServer newProxy() {
        return new HttpProxyCacheServer.Builder(this)
                .cacheDirectory(getExternalCacheDir())
                .build();
    }

    public void onCreate() {
        super.onCreate();
        DEBUG = isDebuggable(this);

        // Must come before KakaoSDK.init, because KakaoSDKAdapter hands Kakao the context through
        // getAppContext.
        context = getApplicationContext();
        // Read from the default locale before LocaleChanger.initialize runs, so the result
        // reflects the system setting.
        Locale locale = getLocale();
        KakaoSDK.init(new KakaoSDKAdapter());
        // Get region
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Overwritten on every start with the default locale's country code, for example "KR" for
        // a ko_KR device.
        sharedPreferences.edit().putString(getString(R.string.pref_key_system_region), Locale.getDefault().getCountry()).apply();

        LocaleChanger.initialize(getApplicationContext(), SUPPORTED_LOCALES);
        // Get selected language
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // An empty default means no language has been saved under this key.
        String selectedLanguage = prefs.getString(getString(R.string.pref_key_selected_language), "");
        // Applies only when getLocale found a Han script and no language is saved. For example, a
        // zh-Hant-TW device gets TRADITIONAL_CHINESE here, while English devices get null and are
        // left unchanged.
        if (locale != null && selectedLanguage.equals("")) {
            LocaleChanger.setLocale(locale);
        }

        //visibility and playback management
        Toro.init(this);
        Toro.setStrategy(Toro.Strategies.MOST_VISIBLE_TOP_DOWN);

        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        // Passes the two-letter language code, for example "en", together with the stored
        // application context.
        AuthClientManager.setLocales(ValdavoApp.context,
                Locale.getDefault().getLanguage());
    }

    /**
     * Reads FLAG_DEBUGGABLE from the app's own ApplicationInfo; if the package lookup fails, the
     * app is treated as not debuggable.
     */
    private boolean isDebuggable(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(context.getPackageName(), 0);
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private Locale getLocale() {
        // Locale.getScript returns an empty string when no script is set, so most locales fall
        // through to null.
        if (Locale.getDefault().getScript().equals("Hant")) {
            return Locale.TRADITIONAL_CHINESE;
        } else if (Locale.getDefault().getScript().equals("Hans")) {
            return Locale.SIMPLIFIED_CHINESE;
        }

        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Only the first locale in the new configuration's list updates the stored region and the
        // AuthClientManager language.
        if (newConfig.getLocales().get(0) != null) {
            sharedPreferences.edit().putString(getString(R.string.pref_key_system_region), newConfig.getLocales().get(0).getCountry()).apply();
            AuthClientManager.setLocales(ValdavoApp.context,
                    newConfig.getLocales().get(0).getLanguage());
        }
        // Runs on every configuration change, whether or not the locale branch above ran.
        LocaleChanger.onConfigurationChanged();
    }

    /**
     * Supplies Kakao with an application config whose context comes from the static field set in
     * onCreate.
     */
    private static class KakaoSDKAdapter extends KakaoAdapter {

        @Override
        public IApplicationConfig getApplicationConfig() {
            return new IApplicationConfig() {
                @Override
                public Context getApplicationContext() {
                    return getAppContext();
                }
            };
        }
    }

    /**
     * Returns null if called before onCreate has stored the context.
     */
    public static Context getAppContext() {
        return ValdavoApp.context;
    }
}
