/*
 * Binds the account settings section for the signed-in user. bindData loads the profile image and
 * nickname. From the stored LoginInfo it picks a login description and either an email logo or a
 * social-service logo. It also shows the password-change row only when the secured has-password
 * flag is set, and a missing flag counts as true. onClick sends taps on the nickname or password
 * row through an access-code request to AuthClientManager pages, asks for confirmation before
 * logout, and hands resign, block-list and image-change navigation to AccountManager or the
 * LocateListener. Each tap disables the tapped view for 600 ms.
 */
package com.elmevik.anibearar.viewbinders.settings;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavo.andauthclientproject.AuthClientManager;
import com.elmevik.anibearar.AbstractValdavoActivity;
import com.elmevik.anibearar.R;
import com.elmevik.anibearar.dao.GoogleStorageDAO;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.managers.SecuredPreferenceManager;
import com.elmevik.anibearar.models.LoginInfo;
import com.elmevik.anibearar.models.User;
import com.elmevik.anibearar.ui.widgets.SimpleProgressDialog;
import com.elmevik.anibearar.utils.CustomAlertDialog;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.viewbinders.ViewBinder;
import com.elmevik.stringhelper.StringHelper;
import com.franmontiel.localechanger.LocaleChanger;

import java.util.ArrayList;

public class AccountManageViewBinder implements ViewBinder<User>, View.OnClickListener {
    private final ImageView userImageView;
    private final TextView socialDescTextView;
    private final ImageView emailLogoImageView;
    private final ImageView socialLogoImageView;

    private Context context;
    private final LocateListener locateListener;
    private ArrayList<String> connectedSocialServices = new ArrayList<>();
    private final TextView toBlockTextView;
    private final TextView toLogoutTextView;
    private final TextView toResignTextView;
    private final TextView userNicknameTextView;
    private final TextView toNicknameChangeTextView;
    private final TextView toPasswordChangeTextView;
    private final View changePasswordContainer;

    /**
     * Registers this binder as the click listener for six views. The layout must contain every id,
     * or a null view fails at setOnClickListener.
     */
    public AccountManageViewBinder(View itemView, LocateListener locateListener) {
        this.locateListener = locateListener;
        context = itemView.getContext();

        userImageView = (ImageView) itemView.findViewById(R.id.user_image);
        socialDescTextView = (TextView) itemView.findViewById(R.id.social_desc_text);
        emailLogoImageView = itemView.findViewById(R.id.email_logo_image);
        socialLogoImageView = itemView.findViewById(R.id.social_logo_image);
        toBlockTextView = itemView.findViewById((R.id.to_block_text));
        toLogoutTextView = itemView.findViewById((R.id.to_logout_text));
        toResignTextView = itemView.findViewById((R.id.to_resign_text));
        userNicknameTextView = itemView.findViewById(R.id.user_nickname);
        toNicknameChangeTextView = itemView.findViewById(R.id.to_change_nickname_text);
        toPasswordChangeTextView = itemView.findViewById(R.id.to_change_password_text);
        changePasswordContainer = itemView.findViewById(R.id.change_password_container);

        toNicknameChangeTextView.setOnClickListener(this);
        toPasswordChangeTextView.setOnClickListener(this);
        userImageView.setOnClickListener(this);
        toBlockTextView.setOnClickListener(this);
        toLogoutTextView.setOnClickListener(this);
        toResignTextView.setOnClickListener(this);
    }


    @Override
    public void bindData(User user, int position) {
        // The image is loaded by the bound User's index. The image-change tap uses
        // AccountManager's stored user index instead.
        GoogleStorageDAO googleStorageDAO = new GoogleStorageDAO(userImageView.getContext());
        googleStorageDAO.loadUserImage(user.getIdx(), userImageView, true, true);

        LoginInfo loginInfo = AccountManager.getInstance().getLoginInfoHolder(context).getLoginInfo();
        // When no LoginInfo is stored, the description text and both logos keep whatever state
        // they already had.
        if (loginInfo != null) {
            // Starts empty, so a case that finds no description writes an empty text rather than
            // leaving old text.
            java.lang.String socialDescription = "";
            java.lang.String accountSocialType = loginInfo.getSocialType();
            // An empty social type is handled as an email login. If the email is also empty, the
            // description stays empty and the email logo's visibility is left unchanged.
            if (StringHelper.isNullOrEmpty(accountSocialType)) {
                socialLogoImageView.setVisibility(View.GONE);
                if (!StringHelper.isNullOrEmpty(loginInfo.getEmail())) {
                    socialDescription = loginInfo.getEmail();
                    emailLogoImageView.setVisibility(View.VISIBLE);
                    socialLogoImageView.setVisibility(View.GONE);
                }
            } else {
                // The social type is used as a string resource name, so "google" looks up a string
                // named google. getIdentifier returns 0 when there is none, and then the
                // description stays empty while a logo is still chosen below.
                int resId = context.getResources().getIdentifier(accountSocialType, "string", context.getPackageName());

                if (resId > 0) {
                    // The template comes from the LocaleChanger locale, but the service name is
                    // read from the context's own resources.
                    socialDescription = String.format(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.account_login_type), context.getResources().getString(resId));
                }
                emailLogoImageView.setVisibility(View.GONE);
                socialLogoImageView.setVisibility(View.VISIBLE);
                // Matching is exact and case-sensitive; for example, "Google" would fall to the
                // final else branch.
                if (accountSocialType.equals("google")) {
                    socialLogoImageView.setImageResource(R.drawable.profile_logo_google);
                } else if (accountSocialType.equals("facebook")) {
                    socialLogoImageView.setImageResource(R.drawable.profile_logo_fb);
                } else if (accountSocialType.equals("line")) {
                    socialLogoImageView.setImageResource(R.drawable.profile_logo_line);
                } else if (accountSocialType.equals("kakao")) {
                    socialLogoImageView.setImageResource(R.drawable.profile_logo_kakao);
                } else if (accountSocialType.equals("naver")) {
                    socialLogoImageView.setImageResource(R.drawable.profile_logo_naver);
                } else if (accountSocialType.equals("instagram")) {
                    socialLogoImageView.setImageResource(R.drawable.profile_logo_instagram);
                }else if(accountSocialType.equals("twitter")){
                    socialLogoImageView.setImageResource(R.drawable.profile_logo_twitter);
                }else if(accountSocialType.equals("apple")){
                    socialLogoImageView.setImageResource(R.drawable.profile_logo_apple);
                } else {
                    // An unrecognised type falls back to the same email display used when there is
                    // no social type.
                    socialLogoImageView.setVisibility(View.GONE);
                    if (!StringHelper.isNullOrEmpty(loginInfo.getEmail())) {
                        socialDescription = loginInfo.getEmail();
                        emailLogoImageView.setVisibility(View.VISIBLE);
                        socialLogoImageView.setVisibility(View.GONE);
                    }
                }
            }
            socialDescTextView.setText(socialDescription);
        }

        userNicknameTextView.setText(user.getNickname());

        // Defaults to true, so when the flag was never stored the password-change row is shown.
        boolean hasPassword = SecuredPreferenceManager.getPreferences(context).getBoolean(context.getResources().getString(R.string.secure_pref_key_has_password), true);

        changePasswordContainer.setVisibility(hasPassword ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        synchronized (v) {
            v.setEnabled(false);
            // Read again at tap time instead of reusing the value seen in bindData.
            boolean hasPassword = SecuredPreferenceManager.getPreferences(context).getBoolean(context.getResources().getString(R.string.secure_pref_key_has_password), true);

            if (v == toNicknameChangeTextView) {
                SimpleProgressDialog progress = SimpleProgressDialog.show(context, null);
                // The progress dialog stays up until the access-code callback runs. An empty code
                // opens no page, and the dialog is dismissed in both cases.
                AccountManager.getInstance().startGetAccessCode(context, getAccessCode -> {
                    if (!getAccessCode.equals("")) {
                        // Requires the context to be an AbstractValdavoActivity, otherwise the
                        // cast throws ClassCastException.
                        AuthClientManager.callNicknameChangePage(context, ((AbstractValdavoActivity) context).authorizationService, "com.valdavo.andauthclientproject.HANDLE_USERINFO_RESPONSE", "com.elmevik.authentication://userinfo", getAccessCode, R.color.main_bg);
                    }
                    progress.dismiss();
                });
            } else if (v == toPasswordChangeTextView) {
                // Without a password the tap does nothing, though the view is still disabled for
                // 600 ms.
                if (hasPassword) {
                    SimpleProgressDialog progress = SimpleProgressDialog.show(context, null);
                    AccountManager.getInstance().startGetAccessCode(context, getAccessCode -> {
                        if (!getAccessCode.equals("")) {
                            // Needs the same AbstractValdavoActivity context as the nickname
                            // branch, but passes no action or redirect strings.
                            AuthClientManager.callPasswordChangePage(context, ((AbstractValdavoActivity) context).authorizationService, getAccessCode, R.color.main_bg);
                            progress.dismiss();
                        } else {
                            progress.dismiss();
                        }
                    });
                }
            } else if (v == toLogoutTextView) {
                (new CustomAlertDialog.Builder(context)).setMessage(R.string.signout).setPositiveButtonText(R.string.yes).setNegativeButtonText(R.string.no)
                        .setPositiveOnClickListener((l) -> {
                            // Logout runs only from the positive button; both buttons close the
                            // dialog.
                            AccountManager.getInstance().logout(context);
                        }).setCloseOnPositiveClick(true).setCloseOnNegativeClick(true).show();
            } else if (v == toResignTextView) {
                AccountManager.getInstance().locateToResign(context);
            } else if (v == toBlockTextView) {
                locateListener.locateToUserBlock(null);
            } else if (v == userImageView) {
                // Uses AccountManager's stored user index, not the index of the User passed to
                // bindData.
                locateListener.locateToUserImageChange(AccountManager.getInstance().getUserIdx(context), null, null);
            }
            // Re-enables the tapped view after 600 ms, whichever branch ran.
            new Handler().postDelayed(() -> v.setEnabled(true), 600);
        }
    }
}
