/*
 * Static helpers for launching activities. A caller's target class, parameter types, data array,
 * origin method name and layout id are packed into Intent extras under the shared key constants.
 * The launch then goes one of two ways: a shared-element scene transition when a view is given, or
 * otherwise the swipe-back builder with parallax and shadow. Either way the launch goes through
 * startActivityForResult with the caller's request code.
 */
package com.elmevik.anibearar.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import com.elmevik.anibearar.ui.swipeback.SwipeBackActivityHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class ActivityHelper {

    /**
     * The next four keys are the extra names written by createActivityIntent; the started activity
     * reads its inputs back under these names.
     */
    public static final String KEY_STARTED_FROM_METHOD = "STARTED_FROM_METHOD";
    public static final String KEY_EXTRA_DATA_ARRAY = "EXTRA_DATA_ARRAY";
    public static final String KEY_EXTRA_PARAMETER_ARRAY = "EXTRA_PARAMETER_ARRAY";
    public static final String KEY_LAYOUT = "LAYOUT";

    /**
     * Theme ids as plain int constants; LIGHT is 1 and DARK is 2.
     */
    public interface Theme {
        int LIGHT = 1;
        int DARK = 2;
    }

    /**
     * Builds the intent with createActivityIntent and starts it for a result. A null sharedElement
     * picks the swipe-back path instead of a scene transition.
     */
    public static void startActivityWithLocateData(Activity activity,
                                                   Class<?> nextActivity,
                                                   Class<?>[] nextParameters,
                                                   Object[] objData,
                                                   String startedFromMethod,
                                                   View sharedElement,
                                                   int layout,
                                                   int requestCode) {
        Intent nextActivityIntent = createActivityIntent(activity, nextActivity, nextParameters, objData, startedFromMethod, layout);
        // With a shared element, the options bundle from createSharedTransitionOptions animates
        // that view into the next activity.
        if (sharedElement != null) {
            activity.startActivityForResult(nextActivityIntent, requestCode, createSharedTransitionOptions(activity, sharedElement).toBundle());
        } else {
            // The swipe-back builder wraps the intent and still starts it through
            // startActivityForResult, so the caller's requestCode reaches onActivityResult on both
            // paths.
            SwipeBackActivityHelper.activityBuilder(activity)
                    .intent(nextActivityIntent)
                    .needParallax(true)
                    .needBackgroundShadow(true)
                    .fitSystemWindow(true)
                    .startActivityBy(intent -> activity.startActivityForResult(intent, requestCode));
        }
    }

    /**
     * Writes all four extras unconditionally, so null data or parameter arrays are stored as null
     * extras. The Class array is stored as a Serializable array.
     */
    public static Intent createActivityIntent(Context context,
                                              Class<?> nextActivity,
                                              Class<?>[] nextParameters,
                                              Object[] objData,
                                              String startedFromMethod,
                                              int layout) {
        Intent startIntent = new Intent(context, nextActivity);

        startIntent.putExtra(KEY_STARTED_FROM_METHOD, startedFromMethod);
        // The Object array is stored as a Serializable extra, so its elements must be serializable
        // for the intent to be delivered.
        startIntent.putExtra(KEY_EXTRA_DATA_ARRAY, objData);
        startIntent.putExtra(KEY_EXTRA_PARAMETER_ARRAY, nextParameters);
        startIntent.putExtra(KEY_LAYOUT, layout);

        return startIntent;
    }

    //Use when start new activity
    public static ActivityOptionsCompat createSharedTransitionOptions(Activity startFromActivity,
                                                                      View sharedElement) {
        // Pairs the view with its own transition name, so the view must have a transitionName set.
        // The list holds a single pair, which is converted to the array the varargs call needs.
        List<Pair<View, String>> sharedElements = new ArrayList<>();
        sharedElements.add(Pair.create(sharedElement, sharedElement.getTransitionName()));
        ActivityOptionsCompat options = ActivityOptionsCompat
                .makeSceneTransitionAnimation(startFromActivity, sharedElements.toArray(new Pair[sharedElements.size()]));
        return options;
    }


}
