// Stand-in for LocaleChanger's ActivityRecreationHelper (com.franmontiel.localechanger.utils): recreates an
// activity that comes back to the foreground after the chosen locale changed.
package com.franmontiel.localechanger.utils;

import android.app.Activity;

import com.franmontiel.localechanger.LocaleChanger;

import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Remembers the locale each activity was first resumed with. A later resume under another locale
 * recreates the activity, so its resources are loaded again for the new locale.
 */
public class ActivityRecreationHelper {
    private static final Map<Activity, Locale> activityLocales = new WeakHashMap<>();

    private ActivityRecreationHelper() {
    }

    public static void onResume(Activity activity) {
        Locale current = LocaleChanger.getLocale();
        if (!activityLocales.containsKey(activity)) {
            activityLocales.put(activity, current);
        } else if (current != null && !current.equals(activityLocales.get(activity))) {
            activityLocales.remove(activity);
            activity.recreate();
        }
    }

    public static void onDestroy(Activity activity) {
        activityLocales.remove(activity);
    }
}
