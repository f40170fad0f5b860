/*
 * Shows the registration-complete screen and then moves the user on along one of three paths
 * chosen from the arguments. All the work starts in onCreate. It logs a registration event on
 * first creation, then does one of three things: sends the auth token to Unity and finishes,
 * refreshes the account from the server for a deep link, or opens the next screen after a delay.
 * Delayed work runs on a main-looper handler, which onDestroy clears.
 */
package com.elmevik.anibearar.fragments.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.SecondDepthActivity;
import com.elmevik.anibearar.dao.DatabaseReferenceDAO;
import com.elmevik.anibearar.fragments.AbstractActivityTitleSettingFragment;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.managers.ModelManager;
import com.elmevik.anibearar.models.responses.ResponseChannel;
import com.elmevik.anibearar.utils.Utils;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.unity3d.player.UnityPlayer;

import java.util.Objects;

public class CompleteSignupFragment extends AbstractActivityTitleSettingFragment {
    private static String KEY_IS_FROM_UNITY = "KEY_IS_FROM_UNITY";
    private static String KEY_IS_DEEP_LINK = "KEY_IS_DEEP_LINK";
    private static String KEY_RESPONSE = "KEY_RESPONSE";
    private boolean isFromUnity = false;
    private boolean isDeepLink = false;
    private String response = "";
    private DatabaseReferenceDAO databaseReferenceDAO;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static Fragment newInstance(boolean isFromUnity, boolean isDeepLink, String response) {
        Fragment fragment = new CompleteSignupFragment();

        Bundle args = new Bundle();
        args.putBoolean(KEY_IS_FROM_UNITY, isFromUnity);
        args.putBoolean(KEY_IS_DEEP_LINK, isDeepLink);
        args.putString(KEY_RESPONSE, response);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.isFromUnity = getArguments().getBoolean(KEY_IS_FROM_UNITY);
        this.isDeepLink = getArguments().getBoolean(KEY_IS_DEEP_LINK);
        this.response = getArguments().getString(KEY_RESPONSE);
        // The reward ribbon is extracted from the signup response up front, so the deep-link
        // callback can pass it to the reward processing later.
        String rewardRiboon = Utils.getRewardRibbon(response);
        databaseReferenceDAO = new DatabaseReferenceDAO(getContext());
        this.fragmentCommunicator.hideBackButton();
        // savedInstanceState is null only on first creation, so a configuration change does not
        // log the registration a second time.
        if(savedInstanceState == null) {
            postFacebookEvent();
        }
        if(this.isFromUnity) {
            // After 2000 ms the auth token goes to the Unity object NativeBridge through its
            // UnityLoginCallback method, and the fragment finishes.
            handler.postDelayed(() -> {
                UnityPlayer.UnitySendMessage("NativeBridge", "UnityLoginCallback", AccountManager.getInstance().getAuthorizationToken(getContext()));
                finish(false);
            }, 2000);
        } else if(this.isDeepLink) {
            ((SecondDepthActivity)Objects.requireNonNull(getActivity())).setIsDeepLinkBackPressed(true);
            AccountManager.getInstance().getSelfModelFromServer(Objects.requireNonNull(getContext()), new NetworkListener.RetroGenericResopnseListener<ResponseChannel>() {
                @Override
                public void onResponse(ResponseChannel model) {
                    super.onResponse(model);
                    // Upload notifications are copied from the account only when the model manager
                    // holds a non-null, empty list; a null or non-empty list is left as is.
                    if(ModelManager.getInstance().getUploadNotifications() != null && ModelManager.getInstance().getUploadNotifications().size() == 0) {
                        ModelManager.getInstance().putUploadNotifications(AccountManager.getInstance().getUploadNotifications());
                    }

                    AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
                    logger.logEvent("Login");

                    Utils.notiEventProcessforReward(rewardRiboon, getContext(), true, true);
                }
            }, new NetworkListener.RetroErrorListener() {
                @Override
                public void onErrorResponse(int errorCode) {
                    super.onErrorResponse(errorCode);
                    // A 401 clears the stored login data, and any error then closes the host when
                    // it is a SecondDepthActivity.
                    if(errorCode == 401) {
                        AccountManager.getInstance().clearLoginData(FacebookSdk.getApplicationContext());
                    }
                    if(getContext() instanceof SecondDepthActivity) {
                        ((SecondDepthActivity)getContext()).finish();
                    }
                }
            });
        } else {
            // When the flow is neither from Unity nor a deep link, the next screen starts through
            // Utils.startSns after 2000 ms.
            handler.postDelayed(() -> Utils.startSns(getContext()), 2000);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_complete_signup, container, false);
    }

    @Override
    public void onDestroy() {
        // Removing every pending callback keeps the delayed Unity and startSns work from running
        // once the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void postFacebookEvent() {
        Bundle params = new Bundle();
        // The social type comes from the login info stored by AccountManager and is sent as the
        // socialType parameter of the Registration event; the user is then flagged as newly
        // registered.
        String socialType = AccountManager.getInstance().getLoginInfoHolder(getContext()).getLoginInfo().getType();
        params.putString("socialType", socialType);
        AppEventsLogger logger = AppEventsLogger.newLogger(getContext());
        logger.logEvent("Registration", params);
        AccountManager.getInstance().setFirstRegisteredUser(true);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.registration_complete);
    }
}
