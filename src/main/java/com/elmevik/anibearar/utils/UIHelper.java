/*
 * Static helpers for common UI tasks. They change visibility and show toasts from any thread, set
 * view alpha from dimension resources, and show popup menus, list dialogs and snackbars. They also
 * build notifications and set system-bar flags on a window. The thread-aware helpers check whether
 * they run on the main looper and either act directly or post the work to it. The three status-bar
 * methods chain: setStatusTransparent calls setStatusTransparentWithNavigationHidden, which calls
 * setFullscreenMode, and each later step clears flags the earlier one set.
 */
package com.elmevik.anibearar.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.ArrayRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.ui.widgets.CustomToast;
import com.google.android.material.snackbar.Snackbar;

public class UIHelper {
    private UIHelper() {
        // Static Only
    }

    /**
     * Off the main thread the change is queued through view.post, so it is not yet applied when
     * this returns.
     */
    public static void setVisibilityUIThread(View view, int visibility) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            view.setVisibility(visibility);
        } else {
            view.post(() -> view.setVisibility(visibility));
        }
    }

    /**
     * resolveRefs true follows resource references, so outValue holds the final float read from
     * alpha_pressed or alpha_normal.
     */
    public static void changeViewAlphaPressed(View view, boolean isPressed) {
        TypedValue outValue = new TypedValue();
        if (isPressed) {
            view.getContext().getResources().getValue(R.dimen.alpha_pressed, outValue, true);
        } else {
            view.getContext().getResources().getValue(R.dimen.alpha_normal, outValue, true);
        }

        view.setAlpha(outValue.getFloat());
    }

    public static void changeViewAlphaEnabled(View view, boolean isEnabled) {
        TypedValue outValue = new TypedValue();
        if (isEnabled) {
            view.getContext().getResources().getValue(R.dimen.alpha_normal, outValue, true);
        } else {
            view.getContext().getResources().getValue(R.dimen.alpha_disabled, outValue, true);
        }

        view.setAlpha(outValue.getFloat());
    }

    public static void showPopupMenu(View view, int menuResId, PopupMenu.OnMenuItemClickListener onMenuItemClickListener ) {
        PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
        popupMenu.setOnMenuItemClickListener(onMenuItemClickListener);
        popupMenu.inflate(menuResId);
        popupMenu.show();
    }

    /**
     * A title resource id of 0 or less skips setTitle, so 0 means no title.
     */
    public static void showSelectDialog(Context context, @StringRes int title, @ArrayRes int items, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialog);
        (title > 0 ? builder.setTitle(title) : builder).setItems(items, onClickListener).create().show();
    }

    /**
     * Same as the resource version, with null as the no-title value.
     */
    public static void showSelectDialog(Context context, String title, String[] items, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialog);
        (title !=  null ? builder.setTitle(title) : builder).setItems(items, onClickListener).create().show();
    }

    /**
     * Does nothing for a null view. The text view found by snackbar_text is allowed five lines so
     * long messages wrap instead of being cut.
     */
    public static void showSnackbar(View view, String message){
        if(view != null){
            Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT);
            TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setMaxLines(5);
            snackbar.show();
        }
    }

    /**
     * Off the main thread, a Handler on the main looper runs doShowToast later, so this can be
     * called from background threads.
     */
    public static void showToast(final Context context, final String message){
        if (Looper.getMainLooper() == Looper.myLooper()) {
            doShowToast(context, message);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> doShowToast(context, message) );
        }
    }

    /**
     * Shows a CustomToast for 2000 ms with no progress indicator and no cancel on button click.
     */
    private static void doShowToast(Context context, String message){
        CustomToast toast = new CustomToast
                .Builder(context)
                .setText(message)
                .setDuration(2000)
                .setProgressOn(false)
                .setCancelOnButtonClick(false)
                .build();
        toast.show();
    }

    /**
     * After the chain, LAYOUT_STABLE, LAYOUT_FULLSCREEN and IMMERSIVE_STICKY remain, so content
     * lays out behind the status bar while both bars are visible.
     */
    public static void setStatusTransparent(Window window) {
        setStatusTransparentWithNavigationHidden(window);
        int uiVisibility = window.getDecorView().getSystemUiVisibility();
        // 네비게이션 바를 다시 표시
        uiVisibility &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        uiVisibility &= ~View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        window.getDecorView().setSystemUiVisibility(uiVisibility);
    }

    /**
     * Keeps navigation hidden with layout beneath it, but clears FULLSCREEN so the status bar
     * shows over the content.
     */
    public static void setStatusTransparentWithNavigationHidden(Window window) {
        setFullscreenMode(window);
        int uiVisibility = window.getDecorView().getSystemUiVisibility();
        uiVisibility &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
        window.getDecorView().setSystemUiVisibility(uiVisibility);
    }

    /**
     * Replaces the decor view's flags outright rather than ORing into the current value, so system
     * UI flags set earlier are dropped.
     */
    public static void setFullscreenMode(Window window){
        int uiOption = 0;
        uiOption |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        uiOption |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        uiOption |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        window.getDecorView().setSystemUiVisibility(uiOption);
    }

    /**
     * Returns the builder unbuilt so callers can add more. BigTextStyle repeats content so the
     * expanded notification shows all of it.
     */
    public static NotificationCompat.Builder createNotificationBuilderWithValdavoDefaults(Context context, String title, String content) {
        return new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                .setContentText(content)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(content))
                .setSmallIcon(R.mipmap.ic_launcher);
    }

    /**
     * Unknown has no case in setStatusbarHidden, so it leaves both uiOptions and flags at 0.
     */
    public enum States {Unknown, Visible, VisibleOverContent, TranslucentOverContent, Hidden}

    /***
     * @param isTranslucentStatusAllowed when true, FLAG_TRANSLUCENT_STATUS is added to the window flags.
     */
    public static void setStatusbarHidden(final Activity activity, final States state, final Boolean isTranslucentStatusAllowed) {
        int uiOptions = 0;
        int flags = 0;

        switch (state) {
            case Visible:
                uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
                flags = WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
                break;

            case VisibleOverContent:
                uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                flags = WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                break;

            case TranslucentOverContent:
                uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                break;

            case Hidden:
                uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
                flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                break;
        }

        // isTranslucentStatusAllowed is unboxed here, so it must not be null. When true,
        // FLAG_TRANSLUCENT_STATUS is added for any state.
        if (isTranslucentStatusAllowed) {
            flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }

        final int flagsTemp = flags;
        final int uiOptionsTemp = uiOptions;

        activity.runOnUiThread(() -> {
            // A mask of -1 covers every bit, so window flags not in flagsTemp are cleared as well,
            // not just the ones listed.
            activity.getWindow().setFlags(flagsTemp, -1);
            activity.getWindow().getDecorView().setSystemUiVisibility(uiOptionsTemp);
        });
    }
}
