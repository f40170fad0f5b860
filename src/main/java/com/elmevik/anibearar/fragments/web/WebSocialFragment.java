/*
 * Shows a social provider's sign-in page in a WebView and turns the page's JavaScript callbacks
 * into either an account login or the linking of that social account to the signed-in account.
 * newInstance packs the provider, the action and two flags into the arguments, onCreate reads them
 * back, and onCreateView loads the provider's login page and registers a bridge object, chosen by
 * the action, under the name "Android". The page calls socialSuccess or socialFail on that bridge.
 * The login variant sends a login request and then fetches the user's own profile before routing
 * on. The connect variant sends a link request and reports the outcome to the activity. Any
 * request still stored when the view is destroyed is cancelled.
 */
package com.elmevik.anibearar.fragments.web;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.bus.DialogEvent;
import com.elmevik.anibearar.dao.DatabaseReferenceDAO;
import com.elmevik.anibearar.fragments.WebFragment;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.models.LoginInfo;
import com.elmevik.anibearar.models.responses.ResponseChannel;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.utils.LoginHelper;
import com.elmevik.anibearar.utils.UrlHelper;
import com.elmevik.anibearar.utils.Utils;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.facebook.appevents.AppEventsLogger;
import com.franmontiel.localechanger.LocaleChanger;
import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class WebSocialFragment extends WebFragment {
    public static final String KEY_SOCIAL = "SOCIAL";
    public static final String KEY_ACTION = "ACTION";
    public static final String KEY_IS_FROM_UNITY = "KEY_IS_FROM_UNITY";
    public static final String KEY_IS_DEEPLINK = "KEY_IS_DEEPLINK";

    public static final int REQUEST_CODE = 124;
    /**
     * Result code this fragment sets on the activity after a successful connect, or after a
     * returning user logs in with neither the Unity nor the deep-link flag.
     */
    public static final int SUCCESS_RESULT_CODE = 297;

    /**
     * Filled with the lower-cased provider id, so "google" gives "/social/google/login".
     */
    private static final String PATH = "/social/%s/login";

    private String social;
    private int action;
    private boolean isFromUnity;
    private boolean isDeepLink;

    private DatabaseReferenceDAO databaseReferenceDAO;

    /**
     * The provider id is lower-cased here so the equals("google") check and the URL path see one
     * form, and a null social throws at this point. action must be Action.LOGIN or Action.CONNECT,
     * or createWebSocialInterface throws when the view is built.
     */
    public static WebSocialFragment newInstance(String social, int action,boolean isFromUnity, boolean isDeepLink) {
        Bundle args = new Bundle();
        args.putString(KEY_SOCIAL, social.toLowerCase());
        args.putInt(KEY_ACTION, action);
        args.putBoolean(KEY_IS_FROM_UNITY, isFromUnity);
        args.putBoolean(KEY_IS_DEEPLINK, isDeepLink);

        WebSocialFragment fragment = new WebSocialFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        databaseReferenceDAO = new DatabaseReferenceDAO(getContext());

        // Arguments must have been set through newInstance, since getArguments() is dereferenced
        // directly.
        social = getArguments().getString(KEY_SOCIAL);
        action = getArguments().getInt(KEY_ACTION);
        isFromUnity = getArguments().getBoolean(KEY_IS_FROM_UNITY);
        isDeepLink = getArguments().getBoolean(KEY_IS_DEEPLINK);
        // Raises the shared static login flag every time this fragment is created.
        LoginHelper.isWebLogin = true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social_web, container, false);

        WebView webView = view.findViewById(R.id.webview);

        // For Google only, the "; wv" token that marks an Android WebView user agent is removed,
        // so the page sees an ordinary browser agent string.
        if (social.equals("google")) {
            String userAgent = webView.getSettings().getUserAgentString().replace("; wv", "");
            webView.getSettings().setUserAgentString(userAgent);
        }

        webView.loadUrl(getUrl());
        // Page scripts reach the bridge as window.Android, and the class behind it depends on the
        // action argument.
        webView.addJavascriptInterface(createWebSocialInterface(), "Android");
        return view;
    }

    @Override
    protected String getTitle() {
        // The two resource arrays are parallel: the id at index i is matched case-insensitively
        // and the display name at the same index is used, e.g. a match at i = 1 yields
        // social_services[1] followed by a space and the login string. With no match the title is
        // empty.
        String[] social_service_ids = getResources().getStringArray(R.array.social_service_ids);
        String[] social_services = getResources().getStringArray(R.array.social_services);
        for (int i = 0; i < social_service_ids.length; i++) {
            if (social_service_ids[i].equalsIgnoreCase(social)) {
                String serivceName = social_services[i];
                return serivceName + " " + getString(R.string.login);
            }
        }

        return "";
    }

    @Override
    protected String getUrl() {
        // Joins the https scheme, the host from UrlHelper and the formatted provider path.
        return "https://" + UrlHelper.getWebUrl() + String.format(PATH, social);
    }

    private WebSocialInterface createWebSocialInterface() {
        WebSocialInterface webSocialInterface;
        // Any action other than LOGIN or CONNECT throws a RuntimeException, which surfaces during
        // onCreateView.
        switch (action) {
            case Action.LOGIN:
                webSocialInterface = new WebSocialLoginInterface();
                break;

            case Action.CONNECT:
                webSocialInterface = new WebSocialConnectInterface();
                break;

            default:
                throw new RuntimeException("wrong action code");
        }

        return webSocialInterface;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each request field stays null until its bridge sends a request, so only requests that
        // were actually started are cancelled.
        cancelLoginRequest();
        cancelConnectRequest();
    }

    private void cancelLoginRequest() {
        if (loginRequest != null) {
            loginRequest.cancel();
        }
    }

    private void cancelConnectRequest() {
        if (connectRequest != null) {
            connectRequest.cancel();
        }
    }

    /**
     * Each field holds the latest request started by a bridge, and a second socialSuccess call
     * from the page replaces the stored call.
     */
    Call<JsonObject> loginRequest;
    Call<Void> connectRequest;

    private abstract class WebSocialInterface {

        @JavascriptInterface
        public void socialSuccess(String email, String socialType) {
            // Only the email and social type from the page are filled in; the other string fields
            // are empty and the final flag is false.
            onSocialSuccess(new LoginInfo("","","",email,"",socialType,false));
        }

        abstract void onSocialSuccess(LoginInfo loginInfo);

        @JavascriptInterface
        public void socialFail() {
            onSocialFail();
        }

        abstract void onSocialFail();
    }

    private class WebSocialLoginInterface extends WebSocialInterface {

        @Override
        void onSocialSuccess(LoginInfo loginInfo) {
            // Login path: the raw login response is parsed for the new-user flag and the reward
            // ribbon, then the self model is fetched, and routing happens only after that second
            // response.
            loginRequest = AccountManager.getInstance().login(getContext(), loginInfo, new NetworkListener.RetroResponseListener<String>() {
                @Override
                public void onResponse(String response) {
                    super.onResponse(response);
                    boolean isNewUser = Utils.getIsNewUser(response);
                    String riboon = Utils.getRewardRibbon(response);
                    Utils.getArZoneCode(response);


                    AccountManager.getInstance().getSelfModelFromServer(getContext(), new NetworkListener.RetroGenericResopnseListener<ResponseChannel>() {
                        @Override
                        public void onResponse(ResponseChannel response) {
                            super.onResponse(response);

                            // If the fragment has lost its context by the time the profile
                            // arrives, no routing happens at all.
                            if (getContext() != null) {
                                // New users go to nickname setting. With a deep link, the "Login"
                                // app event is logged and the ribbon and both flags are passed on;
                                // otherwise the deep-link flag is false and the ribbon is null.
                                if (isNewUser)
                                {
                                    if (isDeepLink)
                                    {
                                        AppEventsLogger.newLogger(getActivity()).logEvent("Login");
                                        loginLocateListener.locateToNicknameSetting(isFromUnity, isDeepLink, riboon, null);
                                        finish(false);
                                    }
                                    else {
                                        loginLocateListener.locateToNicknameSetting(isFromUnity, false, null, null);
                                        finish(false);
                                    }

                                } else {
                                    // A returning user coming from Unity gets the authorization
                                    // token sent to the "NativeBridge" object's UnityLoginCallback
                                    // method before the fragment finishes.
                                    if (isFromUnity)
                                    {
                                        UnityPlayer.UnitySendMessage("NativeBridge", "UnityLoginCallback", AccountManager.getInstance().getAuthorizationToken(getContext()));
                                        finish(false);
                                    }
                                    else {
                                        // With a deep link, the event and the reward processing
                                        // run only while an activity is attached, and the fragment
                                        // is not finished on this branch.
                                        if (isDeepLink)
                                        {
                                            if(getActivity() != null)
                                            {

                                                AppEventsLogger.newLogger(getActivity()).logEvent("Login");
                                                Utils.notiEventProcessforReward(riboon, getContext(), true, false);
                                            }
                                        }
                                        else
                                        {
                                            // Plain returning login: the success code is set on
                                            // the activity before the next screen is started.
                                            Intent intent = new Intent();
                                            getActivity().setResult(SUCCESS_RESULT_CODE, intent);

                                            Utils.startSns(getContext());
                                        }
                                    }
                                }
                            }
                        }
                    }, new NetworkListener.RetroErrorListener());
                }
            }, new NetworkListener.RetroErrorListener() {
                @Override
                public void onErrorResponse(int errorCode) {
                    // With a deep link, only a dialog is shown: 503 gets the inspection notice and
                    // every other code the generic exception text. The base handler is not called
                    // and the fragment stays open.
                    if(isDeepLink) {
                        if(errorCode == 500) {
                            EventBus.getDefault().post(new DialogEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.exception_00001), LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm), null));
                        } else if(errorCode == 503){
                            EventBus.getDefault().post(new DialogEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.notify_status_inspect), LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm), null));
                        } else {
                            EventBus.getDefault().post(new DialogEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.exception_00001), LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm), null));
                        }
                    }
                    else {
                        super.onErrorResponse(errorCode);

                        // Without a deep link, 404 leads to terms agreement, 500 shows the
                        // exception dialog, and any other code leads to email verification. After
                        // whichever branch runs, finish(true) is also called.
                        if (errorCode == 404) {
                            locateListener.locateToAgreeTerms(loginInfo, isFromUnity, null);
                            finish(false);
                        } else {
                            if (errorCode == 500)
                            {
                                EventBus.getDefault().post(new DialogEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.exception_00001), LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm), null));
                                finish(false);
                            }
                            else {
                                locateListener.locateToEmailVerify(loginInfo, isFromUnity,false, null);
                                finish(false);
                            }
                        }

                        finish(true);
                    }
                }
            });
        }

        @Override
        void onSocialFail() {
            finish(true);
        }
    }

    private class WebSocialConnectInterface extends WebSocialInterface {

        @Override
        void onSocialSuccess(LoginInfo loginInfo) {
            // The email from the page is replaced with the signed-in account's email, so the link
            // request names the current account.
            loginInfo.setEmail(AccountManager.getInstance().getEmail(getContext()));

            connectRequest = AccountManager.getInstance().connectSocial(getContext(), loginInfo, new NetworkListener.RetroResponseListener<String>() {
                        @Override
                        public void onResponse(String response) {
                            super.onResponse(response);

                            Intent intent = new Intent();
                            // The provider type goes back in the result intent so the activity
                            // knows which account was linked.
                            intent.putExtra("socialType", loginInfo.getSocialType());
                            getActivity().setResult(SUCCESS_RESULT_CODE, intent);

                            finish(true);
                        }
                    },
                    new NetworkListener.RetroErrorListener() {
                        @Override
                        public void onErrorResponse(int errorCode) {
                            super.onErrorResponse(errorCode);

                            // 447 gets the already-verified message and any other code the
                            // connection-failure message. The fragment finishes only when the
                            // dialog's confirm button is tapped, and if there is no context, no
                            // dialog is posted and nothing finishes.
                            if(errorCode == 447) {
                                if (getContext() != null) {
                                    EventBus.getDefault().post(new DialogEvent(
                                            getString(R.string.already_verified_socialaccount),
                                            getString(R.string.confirm),
                                            (v) -> {
                                                finish(true);
                                            }));
                                }
                            }
                            else {
                                if (getContext() != null) {
                                    EventBus.getDefault().post(new DialogEvent(
                                            getString(R.string.connection_fail),
                                            getString(R.string.confirm),
                                            (v) -> {
                                                finish(true);
                                            }));
                                }
                            }
                        }
                    });
        }

        @Override
        void onSocialFail() {
            finish(true);
        }
    }

    /**
     * Values for the action argument of newInstance.
     */
    public interface Action {
        int LOGIN = 1;
        int CONNECT = 2;
    }
}
