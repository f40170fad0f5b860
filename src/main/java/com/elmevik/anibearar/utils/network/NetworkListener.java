/*
 * Groups callback types for Volley and Retrofit requests; the listener classes have no-op or
 * default methods that callers subclass. The Retrofit callbacks turn a completed call into a
 * response-listener call with the body or an error-listener call with the HTTP code. They report a
 * transport failure as code 500. The error listeners map selected codes to a DialogEvent posted on
 * the default EventBus, with title and button text resolved for the locale from LocaleChanger.
 * Codes they do not list are ignored.
 */
package com.elmevik.anibearar.utils.network;

import android.content.Context;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elmevik.anibearar.ValdavoApp;
import com.elmevik.anibearar.R;
import com.elmevik.anibearar.bus.DialogEvent;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.franmontiel.localechanger.LocaleChanger;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;

public class NetworkListener {

    private static final String TAG = "elmevik:NetworkListener";

    public static class ErrorResponseListener {

        public void onErrorResponse(int errorCode) {
            // do nothing
        }

        /**
         * Posts a dialog for 411 unregistered, 426 banned, 421 private and 422 blocked. The
         * confirm click listener is dialogEvents.get(code), or null when the map has no entry for
         * that code. context is only tested for null and is otherwise unused; a null context posts
         * nothing. For those four codes with a non-null context, dialogEvents must not be null.
         * Any other code, such as 404, does nothing.
         */
        public void onErrorResponse(Context context, int errorCode, HashMap<Integer, View.OnClickListener> dialogEvents) {
            switch (errorCode) {
                // unregistered account
                case 411:  {
                    if (context != null) {
                        EventBus.getDefault().post(new DialogEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.notify_unregisted_account),
                                LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm),
                                dialogEvents.get(411)));
                    }
                    break;
                }
                // banned account
                case 426: {
                    if (context != null) {
                        EventBus.getDefault().post(new DialogEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.menu_ban_user),
                               LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm),
                                dialogEvents.get(426)));
                    }
                    break;
                }
                // private account
                case 421:
                    if (context != null) {
                        EventBus.getDefault().post(new DialogEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.menu_private_user),
                                LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm),
                                dialogEvents.get(421)));
                    }
                    break;
                // user is blocked
                case 422:
                    if (context != null) {
                        EventBus.getDefault().post(new DialogEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.notify_blocked_account),
                                LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm),
                                dialogEvents.get(422)));
                    }
                    break;
            }
        }
    }

    /**
     * Receives the deserialized body as its own type from RetroGenericCallBack; the default
     * ignores it.
     */
    public static class RetroGenericResopnseListener<T> {

        public void onResponse(T data) {
            // do nothing
        }
    }

    /**
     * Volley success listener that ignores the response string unless overridden.
     */
    public static class ResponseListener implements Response.Listener<String> {

        @Override
        public void onResponse(String response) {
            // do nothing
        }
    }

    /**
     * The type parameter is named String, so within this class String means that parameter, not
     * java.lang.String. The callbacks below bind it to java.lang.String.
     */
    public static class RetroResponseListener<String> {
        public void onResponse(String data) {
            // do nothing
        }
    }

    /**
     * Volley error listener that ignores the error unless overridden.
     */
    public static class VolleyErrorResponseListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            // do nothing
        }
    }

    /**
     * Adapts a Retrofit call to a text response listener and a code-based error listener; a null
     * listener is skipped.
     */
    public static class RetroCallBack<T> implements Callback<T> {

        RetroResponseListener<String> retroResponseListener;
        RetroErrorListener retroErrorListener;

        public RetroCallBack(RetroResponseListener<String> retroResponseListener, RetroErrorListener retroErrorListener) {
            this.retroResponseListener = retroResponseListener;
            this.retroErrorListener = retroErrorListener;
        }

        @Override
        public void onResponse(Call<T> call, retrofit2.Response<T> response) {
            if (response.isSuccessful()) {
                if (retroResponseListener != null) {
                    // Passes the body's toString, or an empty string when the body is null, as for
                    // a 204 reply.
                    retroResponseListener.onResponse(response.body() == null ? "" : response.body().toString());
                }
            } else {
                if (retroErrorListener != null) {
                    // A non-2xx reply passes its status code. Example: 404, which the default
                    // RetroErrorListener ignores, while 503 shows the status notice.
                    retroErrorListener.onErrorResponse(response.code());
                }
            }
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            // A cancelled call stays silent. Any other failure, such as a lost connection, is
            // reported as 500, which by default shows the generic error dialog.
            if (!call.isCanceled()) {
                if (retroErrorListener != null) {
                    retroErrorListener.onErrorResponse(500);
                }
            }
        }
    }

    /**
     * Matches RetroCallBack except in onFailure.
     */
    public static class RetroCallBackWithCancel<T> implements Callback<T> {

        RetroResponseListener<String> retroResponseListener;
        RetroErrorListener retroErrorListener;

        public RetroCallBackWithCancel(RetroResponseListener<String> retroResponseListener, RetroErrorListener retroErrorListener) {
            this.retroResponseListener = retroResponseListener;
            this.retroErrorListener = retroErrorListener;
        }

        @Override
        public void onResponse(Call<T> call, retrofit2.Response<T> response) {
            if (response.isSuccessful()) {
                if (retroResponseListener != null) {
                    retroResponseListener.onResponse(response.body() == null ? "" : response.body().toString());
                }
            } else {
                if (retroErrorListener != null) {
                    retroErrorListener.onErrorResponse(response.code());
                }
            }
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            // Reports 500 on every failure, including a cancelled call, so cancelling also reaches
            // the error listener.
            if (retroErrorListener != null) {
                retroErrorListener.onErrorResponse(500);
            }

            if (!call.isCanceled()) {
            }
        }
    }

    /**
     * Like RetroCallBack, but hands the typed body, which may be null, to a
     * RetroGenericResopnseListener.
     */
    public static class RetroGenericCallBack<T> implements Callback<T> {

        RetroGenericResopnseListener<T> retroGenericResopnseListener;
        RetroErrorListener retroErrorListener;

        public RetroGenericCallBack(RetroGenericResopnseListener<T> retroGenericResopnseListener, RetroErrorListener retroErrorListener) {
            this.retroGenericResopnseListener = retroGenericResopnseListener;
            this.retroErrorListener = retroErrorListener;
        }

        @Override
        public void onResponse(Call<T> call, retrofit2.Response<T> response) {
            if (response.isSuccessful()) {
                if (retroGenericResopnseListener != null) {
                    retroGenericResopnseListener.onResponse(response.body());
                    // The return sits inside the listener check. A successful reply with no
                    // response listener therefore falls through, and the error listener receives
                    // the success code, such as 200, which the default ignores.
                    return;
                }
            }
            if (retroErrorListener != null) {
                retroErrorListener.onErrorResponse(response.code());
            }
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            if (!call.isCanceled()) {
                if (retroErrorListener != null) {
                    retroErrorListener.onErrorResponse(500);
                }
            }
        }
    }

    /**
     * Default error handler. The one-argument form shows dialogs only for 500 and 503, with no
     * click action; the overloads add account and post cases.
     */
    public static class RetroErrorListener {

        public void onErrorResponse(int errorCode) {
            switch (errorCode) {
                case 500:
                    // The callbacks above also send 500 for a failed call, so this one dialog
                    // covers server errors and transport failures.
                    EventBus.getDefault().post(new DialogEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.exception_00001),
                            LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm),
                            null));
                    break;
                case 503:
                    EventBus.getDefault().post(new DialogEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.notify_status_inspect),
                            LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm),
                            null));
                    break;
            }
        }


        /// global handle for common network events such as blocked/non-login/etc

        public void onErrorResponse(Context context, int errorCode, Map<Integer, View.OnClickListener> dialogEvents) {
            // Uses the same code-to-dialog mapping and null rules as ErrorResponseListener's
            // three-argument method, but accepts any Map.
            switch (errorCode) {
                case 411:  {
                    if (context != null) {
                        EventBus.getDefault().post(new DialogEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.notify_unregisted_account),
                                LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm),
                                dialogEvents.get(411)));
                    }
                    break;
                }
                // banned account
                case 426: {
                    if (context != null) {
                        EventBus.getDefault().post(new DialogEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.menu_ban_user),
                                LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm),
                                dialogEvents.get(426)));
                    }
                    break;
                }
                // private account
                case 421:
                    if (context != null) {
                        EventBus.getDefault().post(new DialogEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.menu_private_user),
                                LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm),
                                dialogEvents.get(421)));
                    }
                    break;
                // user is blocked
                case 422:
                    if (context != null) {
                        EventBus.getDefault().post(new DialogEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.notify_blocked_account),
                                LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm),
                                dialogEvents.get(422)));
                    }
                    break;
            }
        }

        /**
         * Chosen by overload when a Post is passed, so here 421 means a hidden post, not a private
         * account. 410 deletes the post on confirm, while 421, 403, 423 and 424 block it. Other
         * codes do nothing, and a null context posts nothing.
         */
        public void onErrorResponse(Context context, int errorCode, Post post) {
            switch (errorCode) {
                case 410:
                    if (context != null) {
                        showDialogByPostDelete(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.notify_delete_post), post);
                    }
                    break;
                case 421:
                    if (context != null) {
                        showDialog(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.notify_hidden_post), post);
                    }
                    break;
                case 423:
                    if (context != null) {
                        showDialog(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.notify_block_post), post);
                    }
                    break;
                case 424:
                    if (context != null) {
                        showDialog(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.notify_unregister_post), post);
                    }
                    break;
                case 403:
                    if (context != null) {
                        showDialog(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.notify_hidden_post), post);
                    }
                    break;
            }
        }

        /**
         * The confirm click blocks the captured post.
         */
        private void showDialog(String title, Post post) {
            EventBus.getDefault().post(new DialogEvent(title,
                    LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm),
                    v -> blockPost(post)));
        }

        /**
         * Confirm deletes the post through the application context, not the context passed to
         * onErrorResponse.
         */
        private void showDialogByPostDelete(String title, Post post) {
            EventBus.getDefault().post(new DialogEvent(title,
                    LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm),
                    v -> post.delete(ValdavoApp.getAppContext())));
        }

        /**
         * Package-private; blocks through the application context from ValdavoApp rather than a
         * caller's context.
         */
        void blockPost(Post post) {
            post.block(ValdavoApp.getAppContext());
        }

    }

    /**
     * Receives progress updates as an int.
     */
    public interface OnProgressListener {
        void onProgress(int progress);
    }
}
