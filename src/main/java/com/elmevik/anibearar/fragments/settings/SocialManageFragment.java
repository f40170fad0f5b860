/*
 * Lists the social services named in a string-array resource and lets the user connect or
 * disconnect each one. Each row's state comes from whether connectedSocialServices contains the id
 * at the same index of the parallel id array. Facebook connects through the Facebook SDK: a login
 * result, or an existing unexpired token, leads to a Graph "me" request, and connectFacebook sends
 * that id and token to the server and then refetches the connected list. Other services are handed
 * to locateListener, and a return with request code 124 refetches the list. Disconnecting calls
 * the server, and error 449 routes to a password screen whose result comes back as request code
 * 4352. Both flows share one progressDialog through showProgress and dismissProgress.
 */
package com.elmevik.anibearar.fragments.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.bus.DialogEvent;
import com.elmevik.anibearar.dao.MeDAO;
import com.elmevik.anibearar.fragments.AbstractActivityTitleSettingFragment;
import com.elmevik.anibearar.interfaces.OnSingleClickListener;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.models.LoginInfo;
import com.elmevik.anibearar.models.responses.ResponseSocialServices;
import com.elmevik.anibearar.ui.decorations.leftPaddingItemListDecoration;
import com.elmevik.anibearar.ui.widgets.SimpleProgressDialog;
import com.elmevik.anibearar.utils.CustomAlertDialog;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.franmontiel.localechanger.LocaleChanger;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

/**
 * 계정관리 - SNS 계정 연결/해제 화면
 */
public class SocialManageFragment extends AbstractActivityTitleSettingFragment {

    /**
     * Intent extra key read from the result with request code 4352, to learn which service id was
     * disconnected.
     */
    private static final String KEY_SOCIAL = "SOCIAL";
    /**
     * Argument key for the ids of services that are already connected when the screen opens.
     */
    public final static String KEY_CONNECTED_SOCIAL_SERVICES = "CONNECTED_SOCIAL_SERVICES";

    /**
     * Created in registerCallbackManager. onActivityResult must feed results to it, or the
     * Facebook login callback never runs.
     */
    CallbackManager callbackManager;

    /**
     * One shared dialog. showProgress dismisses the previous one before replacing it, so
     * overlapping requests do not stack dialogs in this field.
     */
    private SimpleProgressDialog progressDialog;

    private SocialAdapter socialAdapter;
    private RecyclerView recyclerView;

    /**
     * Holds service ids, not display names, because rows test it with socialServiceIds entries. A
     * server refetch replaces the whole list, and a disconnect removes one id in place.
     */
    private ArrayList<String> connectedSocialServices;
    /**
     * Parallel to the adapter's socialServices display names, so index i in both arrays describes
     * the same row. Both resource arrays must keep the same order, and this one must be at least
     * as long.
     */
    private String[] socialServiceIds;

    /**
     * Stores the connected ids in the arguments so they survive re-creation. onCreate reads them
     * back, which is why getArguments is non-null there.
     */
    public static SocialManageFragment newInstance(ArrayList<String> connectedServices) {
        Bundle args = new Bundle();
        args.putStringArrayList(KEY_CONNECTED_SOCIAL_SERVICES, connectedServices);

        SocialManageFragment fragment = new SocialManageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered in onCreate, before any row can start a Facebook login, so the callback
        // exists when the SDK delivers the result.
        registerCallbackManager();
        connectedSocialServices = getArguments().getStringArrayList(KEY_CONNECTED_SOCIAL_SERVICES);
        socialServiceIds = getResources().getStringArray(R.array.social_service_ids);

        // Built here rather than in onCreateView, so the adapter survives view re-creation. Its
        // field initializer reads resources, which requires the fragment to be attached.
        socialAdapter = new SocialAdapter();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_social_manage, container, false);
        recyclerView = view.findViewById(R.id.social_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(socialAdapter);
        recyclerView.addItemDecoration(new leftPaddingItemListDecoration(getContext()));

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the reference so the destroyed view hierarchy is not held while the fragment
        // instance lives on.
        recyclerView = null;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.title_connect_sns);
    }


    /**
     * Wires up completion of a fresh Facebook login. Only onSuccess acts; it turns the login
     * result into a LoginInfo and passes it to connectFacebook.
     */
    private void registerCallbackManager() {
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Shown before the asynchronous Graph request. It is dismissed in
                        // connectFacebook's response and error listeners.
                        showProgress();
                        // The fields parameter asks for id, name and email, but only "id" is read
                        // from the returned JSON.
                        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), (object, response) -> {
                            try {
                                String id = object.getString("id");

                                // Combines the stored account email, two empty strings, the SDK's
                                // current token, the Facebook user id, the provider name
                                // "facebook" and false.
                                LoginInfo mLoginInfo = new LoginInfo(
                                        AccountManager.getInstance().getEmail(getContext()),
                                        "",
                                        "",
                                        AccessToken.getCurrentAccessToken().getToken(),
                                        id,
                                        "facebook",
                                        false);
                                connectFacebook(
                                        mLoginInfo
                                );

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        });

                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "id,name,email");
                        request.setParameters(parameters);

                        request.executeAsync();
                    }

                    // Nothing is shown before a login starts, so a cancel has no progress to
                    // dismiss.
                    @Override
                    public void onCancel() {
                    }

                    // Like onCancel, a login error leaves the screen unchanged.
                    @Override
                    public void onError(FacebookException exception) {
                    }
                });
    }

    /**
     * Sends the connect request. On success it refetches the connected list and shows a done
     * alert. On failure it dismisses progress and posts a dialog: one text for 447 and another for
     * any other code.
     */
    void connectFacebook(LoginInfo loginInfo) {
        AccountManager.getInstance().connectSocial(getContext(), loginInfo, new NetworkListener.RetroResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                new MeDAO(getContext()).getSocialServices(new NetworkListener.RetroGenericResopnseListener<ResponseSocialServices>() {
                    @Override
                    public void onResponse(ResponseSocialServices services) {
                        super.onResponse(services);
                        // Resets to an empty list first, so a null or empty server list leaves
                        // every row unconnected rather than keeping stale ids.
                        connectedSocialServices = new ArrayList<>();
                        if (services.getServices() != null && services.getServices().size() > 0) {
                            connectedSocialServices = services.getServices();
                        }
                        // Rebinds every row against the new list before the alert appears.
                        socialAdapter.notifyDataSetChanged();
                        dismissProgress();
                        // Joins connect_done and login_with_socialaccount, the latter formatted
                        // with "FACEBOOK".
                        new CustomAlertDialog.Builder(getContext())
                                .setMessage(getString(R.string.connect_done) + "\n\n" + getString(R.string.login_with_socialaccount, "facebook".toUpperCase()))
                                .setPositiveButtonText(getString(R.string.confirm))
                                .setCloseOnPositiveClick(true)
                                .show();
                    }
                }, new NetworkListener.RetroErrorListener() {
                    @Override
                    public void onErrorResponse(int errorCode) {
                        super.onErrorResponse(errorCode);
                        dismissProgress();
                    }
                });
            }
        }, new NetworkListener.RetroErrorListener() {
            @Override
            public void onErrorResponse(int errorCode) {
                super.onErrorResponse(errorCode);
                dismissProgress();

                // 447: 이미 다른 계정에 연결된 SNS 계정
                if (errorCode == 447) {
                    // Skips posting when the fragment is detached by the time the response
                    // arrives. The dialog's confirm action calls finish(false).
                    if (getContext() != null) {
                        // Posted as a DialogEvent on the default EventBus. Its text is resolved
                        // for LocaleChanger's current locale through LocaleHelper.
                        EventBus.getDefault().post(new DialogEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(),R.string.already_verified_socialaccount), LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(),R.string.confirm), v -> finish(false)));
                    }
                } else {
                    if (getContext() != null) {
                        EventBus.getDefault().post(new DialogEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(),R.string.connection_fail), LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(),R.string.confirm), v -> finish(false)));
                    }
                }
            }
        });
    }

    /**
     * Dismisses any current dialog first, so repeated calls leave only the newest one showing.
     */
    void showProgress() {
        dismissProgress();
        progressDialog = SimpleProgressDialog.show(getContext(), null);
    }

    /**
     * The field is not cleared, so a later call dismisses the same dialog again.
     */
    void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides progress once another screen, such as the Facebook login or the web connect
        // screen, covers this one.
        dismissProgress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the Facebook callbackManager first, so SDK login results
        // reach the registered callback whatever request code they carry.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // 비밀번호 확인을 거친 연결 해제 결과
        if (requestCode == 4352) {

            // Defaults to an empty string, so missing data still gives a non-null value for
            // toUpperCase in the dialogs below.
            String social = "";
            if (data != null)
                social = data.getStringExtra(KEY_SOCIAL);
            // Result 4353 removes the id locally instead of refetching. If the id is absent or
            // empty, the list is unchanged.
            if (resultCode == 4353) {

                // Copied into an effectively final local so the delayed lambda can capture it.
                String finalSocial = social;
                connectedSocialServices.remove(social);
                socialAdapter.notifyDataSetChanged();

                // Waits 500 ms before posting the dialog. getContext is checked inside the lambda
                // because the fragment may detach during the delay.
                new Handler().postDelayed(() -> {
                    if (getContext() != null) {
                        EventBus.getDefault().post(new DialogEvent(getString(R.string.disconnect_socialaccount_done, finalSocial.toUpperCase()), LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm), null));
                    }
                }, 500);

            } else if (resultCode != 4355) {
                // Any result other than 4353 and 4355 posts the failure dialog. Result 4355 shows
                // nothing.
                String finalSocial1 = social;
                new Handler().postDelayed(() -> {
                    if (getContext() != null) {
                        EventBus.getDefault().post(new DialogEvent(finalSocial1.toUpperCase() + " 해제 실패.", LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(),R.string.confirm), null));
                    }
                }, 500);
            }
        } else if (requestCode == 124) {
            // 웹 연결 화면에서 돌아오면 연결 목록을 새로 받아온다
            showProgress();
            // Both the success and error listeners end in activityResult, which dismisses the
            // progress shown just above.
            new MeDAO(getContext()).getSocialServices(new NetworkListener.RetroGenericResopnseListener<ResponseSocialServices>() {
                @Override
                public void onResponse(ResponseSocialServices services) {
                    super.onResponse(services);
                    // Same reset as in connectFacebook: a null or empty server list clears every
                    // row.
                    connectedSocialServices = new ArrayList<>();
                    if (services.getServices() != null && services.getServices().size() > 0) {
                        connectedSocialServices = services.getServices();
                    }
                    socialAdapter.notifyDataSetChanged();
                    // Called after the list update, so any alert appears over refreshed rows.
                    activityResult(requestCode, resultCode, data);
                }
            }, new NetworkListener.RetroErrorListener() {
                @Override
                public void onErrorResponse(int errorCode) {
                    super.onErrorResponse(errorCode);
                    // A failed refetch keeps the old list but still dismisses progress and can
                    // show the alert.
                    activityResult(requestCode, resultCode, data);
                }
            });
        }
    }

    /**
     * Shared tail of the request 124 refetch. It always dismisses progress, and only for result
     * 297 shows the connect-done alert with the "socialType" extra uppercased. In that case data
     * and the extra must be present.
     */
    private void activityResult(int requestCode, int resultCode, Intent data) {
        dismissProgress();
        if (requestCode == 124) {
            if (resultCode == 297) {
                String socialType = data.getStringExtra("socialType");

                new CustomAlertDialog.Builder(getContext())
                        .setMessage(getString(R.string.connect_done) + "\n\n" + getString(R.string.login_with_socialaccount, socialType.toUpperCase()))
                        .setPositiveButtonText(getString(R.string.confirm))
                        .setCloseOnPositiveClick(true)
                        .show();
            }
        }
    }

    /**
     * Row views. connectButton switches between connect and disconnect, and connectedButton is
     * visible only while the row's service is connected.
     */
    private class SocialViewHolder extends RecyclerView.ViewHolder {


        ImageView socialLogo;
        TextView titleText;
        Button connectButton;
        View connectedButton;

        /**
         * Constructor for a ViewHolder.
         *
         * @param itemView The View that you inflated in {@link
         *                 RecyclerView.Adapter#onCreateViewHolder(ViewGroup, int)}.
         */
        SocialViewHolder(@NonNull View itemView) {
            super(itemView);

            socialLogo = itemView.findViewById(R.id.social_logo_image);
            titleText = itemView.findViewById(R.id.social_text);
            connectButton = itemView.findViewById(R.id.social_connect_button);
            connectedButton = itemView.findViewById(R.id.connected_button);
        }
    }

    /**
     * Row count and titles come from social_services. Connection state comes from
     * connectedSocialServices, looked up through socialServiceIds at the same position.
     */
    private class SocialAdapter extends RecyclerView.Adapter<SocialViewHolder> {

        /**
         * Runs when the adapter is constructed in onCreate.
         */
        String[] socialServices = (getResources().getStringArray(R.array.social_services));

        @NonNull
        @Override
        public SocialViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_social, parent, false);
            return new SocialViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SocialViewHolder holder, int position) {
            // Position is captured once at bind time, and the listeners below reuse it to index
            // both arrays.
            int adapterPosition = holder.getAdapterPosition();
            holder.titleText.setText(socialServices[adapterPosition]);
            holder.socialLogo.setBackground(getDrawableLogoImage(adapterPosition));

            // Facebook is chosen by lowercased display name. For example, "Facebook" becomes
            // "facebook" and goes to SDK login, while any other title goes to locateToSocialWeb
            // with the row's id.
            final View.OnClickListener connectOnclickListener = v -> {
                if (socialServices[adapterPosition].toLowerCase().equals("facebook")) {
                    facebookSdkLogin();
                } else {

                    // Progress is shown before leaving the screen. onPause dismisses it, and the
                    // request 124 refetch shows it again.
                    showProgress();
                    locateListener.locateToSocialWeb(socialServiceIds[adapterPosition],
                            2,
                            false,
                            false,
                            null);
                }
            };

            // Asks for confirmation first, and only the positive button calls the server with the
            // row's id.
            final OnSingleClickListener disconnectOnClickListener = new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    new CustomAlertDialog.Builder(getContext())
                            .setMessage(getString(R.string.is_disconnect_socialaccount))
                            .setPositiveButtonText(getString(R.string.yes))
                            .setNegativeButtonText(getString(R.string.no))
                            .setCloseOnPositiveClick(true)
                            .setCloseOnNegativeClick(true)
                            .setPositiveOnClickListener(new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View v) {
                                    showProgress();

                                    AccountManager.getInstance().disconnectSocial(getContext(), socialServiceIds[adapterPosition], null, new NetworkListener.RetroResponseListener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            super.onResponse(response);
                                            // Facebook also logs out of the SDK. This clears the
                                            // current token, so the next facebookSdkLogin starts a
                                            // fresh login.
                                            if (socialServiceIds[adapterPosition].equals("facebook")) {
                                                LoginManager.getInstance().logOut();
                                            }
                                            dismissProgress();
                                            // The list is updated before the context check, so
                                            // state stays correct even if the view is gone.
                                            connectedSocialServices.remove(socialServiceIds[adapterPosition]);
                                            if (getContext() == null) {
                                                return;
                                            }

                                            // Updates this holder directly instead of notifying
                                            // the adapter: connect text, colors and background,
                                            // the connect listener, and a hidden connected mark.
                                            holder.connectButton.setText(getString(R.string.connect));
                                            holder.connectButton.setTextColor(getContext().getColor(R.color.point_color));
                                            holder.connectButton.setBackground(getContext().getDrawable(R.drawable.button_social_connect_background));
                                            holder.connectButton.setOnClickListener(connectOnclickListener);
                                            holder.connectedButton.setVisibility(View.GONE);

                                            if (getContext() != null) {
                                                EventBus.getDefault().post(new DialogEvent(getString(R.string.disconnect_socialaccount_done, socialServices[adapterPosition]), LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(),R.string.confirm), null));
                                            }
                                        }
                                    }, new NetworkListener.RetroErrorListener() {
                                        @Override
                                        public void onErrorResponse(int errorCode) {
                                            super.onErrorResponse(errorCode);
                                            // 449: 해제하려면 비밀번호 확인이 필요
                                            if (errorCode == 449) {
                                                locateListener.locateToSocialDisconnectPassword(socialServiceIds[adapterPosition],
                                                        null);
                                            }
                                            else{
                                                if (getContext() != null) {
                                                    EventBus.getDefault().post(new DialogEvent(socialServices[adapterPosition] + " 해제 실패.", LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(),R.string.confirm), null));
                                                }
                                            }
                                            // Progress is dismissed after every error, including
                                            // the 449 route.
                                            dismissProgress();
                                        }
                                    });
                                }
                            }).show();
                }
            };

            // Row state depends only on whether the list contains this row's id. Binding assumes
            // getContext is non-null.
            if (connectedSocialServices.contains(socialServiceIds[adapterPosition])) {
                holder.connectButton.setText(getString(R.string.disconnect));
                holder.connectButton.setTextColor(getContext().getColor(R.color.text_buttonColor));
                holder.connectButton.setBackground(getContext().getDrawable(R.drawable.button_social_disconnect_background));
                holder.connectButton.setOnClickListener(disconnectOnClickListener);
                holder.connectedButton.setVisibility(View.VISIBLE);
            } else {
                holder.connectButton.setText(getString(R.string.connect));
                holder.connectButton.setTextColor(getContext().getColor(R.color.point_color));
                holder.connectButton.setBackground(getContext().getDrawable(R.drawable.button_social_connect_background));
                holder.connectButton.setOnClickListener(connectOnclickListener);
                holder.connectedButton.setVisibility(View.GONE);
            }
        }

        /**
         * Starts an SDK login, logging out first, when there is no token or the token has expired.
         * Otherwise it reuses the valid token through getLoginInfo. The login result returns
         * through callbackManager, and the context is cast to Activity.
         */
        private void facebookSdkLogin() {
            if (AccessToken.getCurrentAccessToken() == null) {
                LoginManager.getInstance().logOut();
                LoginManager.getInstance().logInWithReadPermissions((Activity) getContext(), Arrays.asList("email"));
            } else {
                if (AccessToken.getCurrentAccessToken() != null){
                    if (AccessToken.getCurrentAccessToken().isExpired()){
                        LoginManager.getInstance().logOut();
                        LoginManager.getInstance().logInWithReadPermissions((Activity) getContext(), Arrays.asList("email"));
                    } else {
                        getLoginInfo();
                    }
                }
            }
        }

        /**
         * Same Graph lookup as the login callback, but with the existing token. Here a JSON
         * failure also dismisses progress.
         */
        public void getLoginInfo() {
            showProgress();
            GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), (object, response) -> {
                try {
                    String id = object.getString("id");

                    LoginInfo mInfo = new LoginInfo(
                            AccountManager.getInstance().getEmail(getContext()),
                            "",
                            "",
                            AccessToken.getCurrentAccessToken().getToken(),
                            id,
                            "facebook",
                            false);
                    connectFacebook(
                            mInfo
                    );
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissProgress();
                }
            });

            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,name,email");
            request.setParameters(parameters);
            request.executeAsync();
        }

        /**
         * Logos are chosen by position, not by id. Positions 0, 1 and 2 have their own drawables,
         * and any later position gets the Facebook icon, so the order must match social_services.
         */
        private Drawable getDrawableLogoImage(int position) {
            switch (position) {
                case 0:
                    return getContext().getDrawable(R.drawable.account_link_icon_googleplus);

                case 1:
                    return getContext().getDrawable(R.drawable.account_link_icon_facebook);
                case 2:
                    return getContext().getDrawable(R.drawable.account_link_icon_line);
                default:
                    return getContext().getDrawable(R.drawable.account_link_icon_facebook);
            }
        }

        @Override
        public int getItemCount() {
            // Count comes from the display-name array, and socialServiceIds is indexed with the
            // same positions.
            return socialServices.length;
        }
    }
}
