/*
 * Starts the guest web-login flow from an activity. A show call checks the context, makes sure the
 * activity holds an AuthorizationService, and hands off to startProcess. startProcess shows a
 * progress dialog and checks the stored guest credentials on the given executor. startGetGuestCode
 * then asks the server for a guest code and passes it, with a response action, to
 * LoginProcess.getProcess. A 401 triggers a guest token refresh that re-runs startGetGuestCode;
 * other errors post a DialogEvent whose confirm button logs out.
 */
package com.elmevik.anibearar.utils;

import android.content.Context;
import android.view.View;

import com.android.volley.VolleyError;
import com.valdavo.andauthclientproject.AuthClientManager;
import com.valdavo.andauthclientproject.GuestLoginProcess;
import com.valdavo.andauthclientproject.LoginProcess;
import com.valdavo.andauthclientproject.interfaces.LoginProcessListener;
import com.valdavo.andauthclientproject.models.OAuth2Token;
import com.elmevik.anibearar.AbstractValdavoActivity;
import com.elmevik.anibearar.R;
import com.elmevik.anibearar.ScreenRecordUnityPlayerActivity;
import com.elmevik.anibearar.bus.DialogEvent;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.ui.widgets.SimpleProgressDialog;
import com.franmontiel.localechanger.LocaleChanger;

import java.util.concurrent.ExecutorService;

import net.openid.appauth.AuthorizationService;

import org.greenrobot.eventbus.EventBus;

public class LoginHelper {
    public static String rewardRibbon;
    public static boolean isWebLogin = false;
    public static boolean isMyPage = false;
    public static boolean isNotView = false;


    /**
     * Private so the class is used only through its static methods.
     */
    private LoginHelper() {
    }

    /**
     * Contexts that are not an AbstractValdavoActivity are ignored here and no dialog is shown.
     * The activity's own authorizationService and executor are used, and isFromCustom is always
     * false.
     */
    public static void show(Context context, boolean isFromUnity) {
        if (context == null) {
            Dlog.e("context is null");
            return;
        }

        if (context instanceof AbstractValdavoActivity) {
            AbstractValdavoActivity a = (AbstractValdavoActivity) context;
            show(context, isFromUnity, false, a.authorizationService, a.executor);
        }

    }

    /**
     * A non-null authorizationService argument is used in preference to the activity's own one.
     * The activity field is still filled first, so later calls through the two-argument overload
     * find one. Any exception while creating the service or starting the process is printed and
     * turned into the web-browser notice dialog. A context that is neither activity type gets that
     * dialog straight away.
     */
    public static void show(Context context, boolean isFromUnity, boolean isFromCustom, AuthorizationService authorizationService, ExecutorService executor) {
        if (context == null) {
            Dlog.e("context is null");
            return;
        }

        if (context instanceof AbstractValdavoActivity) {
            try {
                AbstractValdavoActivity a = ((AbstractValdavoActivity) context);
                if (a.authorizationService == null) {
                    a.authorizationService = new AuthorizationService(context);

                }

                if (a.authorizationService != null) {
                    startProcess(context, isFromUnity, isFromCustom, authorizationService != null ? authorizationService : a.authorizationService, executor);
                } else {
                    notiForNotWebBrowserPorocess(context);
                }

            } catch (Exception e) {
                e.printStackTrace();
                notiForNotWebBrowserPorocess(context);
            }
        } else if (context instanceof ScreenRecordUnityPlayerActivity) {
            try {
                ScreenRecordUnityPlayerActivity a = ((ScreenRecordUnityPlayerActivity) context);
                if (a.authorizationService == null) {
                    a.authorizationService = new AuthorizationService(context);

                }

                if (a.authorizationService != null) {
                    startProcess(context, isFromUnity, isFromCustom, authorizationService != null ? authorizationService : a.authorizationService, executor);
                } else {
                    notiForNotWebBrowserPorocess(context);
                }

            } catch (Exception e) {
                e.printStackTrace();
                notiForNotWebBrowserPorocess(context);
            }
        } else {
            notiForNotWebBrowserPorocess(context);
        }

    }

    /**
     * Shows a localized notice that the web browser could not be loaded. Pressing confirm replaces
     * the activity's AuthorizationService with a new one, so a later show call can try again. It
     * does not restart the login itself, and a failure to build the service is only printed.
     */
    private static void notiForNotWebBrowserPorocess(Context context) {

        new CustomAlertDialog.Builder(context)
                .setMessage(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.notify_status_not_load_web_browser))
                .setPositiveButtonText(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm))
                .setPositiveOnClickListener(v -> {
                    try {
                        if (context instanceof AbstractValdavoActivity) {
                            ((AbstractValdavoActivity) context).authorizationService = new AuthorizationService(context);
                        } else if (context instanceof ScreenRecordUnityPlayerActivity) {
                            ((ScreenRecordUnityPlayerActivity) context).authorizationService = new AuthorizationService(context);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                })
                .show();
    }

    private static void startProcess(Context context, boolean isFromUnity, boolean isFromCustom, AuthorizationService authorizationService, ExecutorService executor) {

        // The dialog is shown on the calling thread before the background work starts; the
        // credential check and each listener path below dismiss it.
        SimpleProgressDialog simpleProgressDialog = SimpleProgressDialog.show(context, null);

        executor.execute(() -> {
            // All three stored guest values are needed for the guest-code request. If any is null,
            // the flow ends silently with only the progress dialog dismissed.
            if (AuthClientManager.getGuestAccessToken(context) == null
                    || AuthClientManager.getAuthUserId(context) == null
                    || AuthClientManager.getRandomPassword(context) == null) {
                simpleProgressDialog.dismiss();
                return;
            }

            startGetGuestCode(context, simpleProgressDialog, isFromUnity, isFromCustom, authorizationService, executor);
        });

    }

    /**
     * Requests a guest code with the stored guest access token, user id and random password. It is
     * called again from the 401 branches after a successful refresh, reusing the same dialog,
     * flags, service and executor.
     */
    private static void startGetGuestCode(Context context, SimpleProgressDialog simpleProgressDialog, boolean isFromUnity, boolean isFromCustom, AuthorizationService authorizationService, ExecutorService executor) {
        GuestLoginProcess.getGuestCode(
                context,
                AuthClientManager.getGuestAccessToken(context),
                AuthClientManager.getAuthUserId(context),
                AuthClientManager.getRandomPassword(context),
                new LoginProcessListener<OAuth2Token, VolleyError>() {
                    @Override
                    public void onResponse(OAuth2Token o) {
                        String responseAction;
                        Dlog.d("get guestCode : " + o.getGuestCode() + ",\n" + "get expiresIn : " + o.getExpiresIn() + "\n");
                        // Unity takes precedence over custom. With isFromUnity and isFromCustom
                        // both true the action is HANDLE_UNITY_LOGIN_RESPONSE; with both false it
                        // is the plain HANDLE_LOGIN_RESPONSE.
                        if (isFromUnity) {
                            responseAction = "com.valdavo.andauthclientproject.HANDLE_UNITY_LOGIN_RESPONSE";
                        } else if (isFromCustom) {
                            responseAction = "com.valdavo.andauthclientproject.HANDLE_CUSTOM_LOGIN_RESPONSE";
                        } else {
                            responseAction = "com.valdavo.andauthclientproject.HANDLE_LOGIN_RESPONSE";
                        }
                        Dlog.d("Log:Login Flag : " + responseAction);
                        try {

                            // Hands the guest code, a background colour resource and the chosen
                            // response action to LoginProcess. Any exception here is treated like
                            // a missing browser and shows the notice dialog.
                            LoginProcess.getProcess(
                                    context,
                                    o.getGuestCode(),
                                    R.color.main_bg,
                                    responseAction,
                                    authorizationService
                            );

                        } catch (Exception e) {
                            e.printStackTrace();
                            Dlog.d("Log:Login Error : " + e.getMessage());
                            LoginHelper.notiForNotWebBrowserPorocess(context);
                        }
                        // Runs whether getProcess succeeded or threw.
                        simpleProgressDialog.dismiss();
                    }

                    @Override
                    public void onNetworkResponse(int statusCode) {
                        simpleProgressDialog.dismiss();
                        Dlog.d(String.valueOf(statusCode));
                        // A 200 status does nothing here, and codes other than 401 are only
                        // logged.
                        if (statusCode == 200) {
                        } else if (statusCode == 401) {
                            // A 401 refreshes the guest token under the "Guest" label. The
                            // guest-code request is repeated only when the callback reports true,
                            // so a failed refresh ends the flow.
                            AccountManager.getInstance().startGetRefreshToken(context, AuthClientManager.getGuestRefreshToken(context), b -> {
                                if (b) LoginHelper.startGetGuestCode(context, simpleProgressDialog, isFromUnity, isFromCustom,
                                        authorizationService, executor);
                            }, "Guest");
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        simpleProgressDialog.dismiss();
                        // Errors without a server response (e.g. timeouts) carry no status code
                        int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : -1;
                        Dlog.d("error : " + error + ",\n" + "status code : " + statusCode);
                        // A statusCode of -1 from a missing response falls through to the error
                        // dialog, the same as any non-401 code.
                        if (statusCode == 401) {
                            AccountManager.getInstance().startGetRefreshToken(context, AuthClientManager.getGuestRefreshToken(context), b -> {
                                if (b) LoginHelper.startGetGuestCode(context, simpleProgressDialog, isFromUnity, isFromCustom,
                                        authorizationService, executor);
                            }, "Guest");
                        } else {
                            // Posts the dialog through EventBus instead of showing it directly,
                            // leaving its display to whichever subscriber handles DialogEvent; its
                            // confirm button logs the account out.
                            EventBus.getDefault().post(new DialogEvent(
                                    LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.unknown_error), LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AccountManager.getInstance().logout(context);
                                        }
                                    }

                            ));
                        }
                    }
                }
        );
    }

}
