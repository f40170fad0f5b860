/*
 * Shows a user's profile image and, when that profile belongs to the signed-in user, a button that
 * opens a picture menu. bindData compares the signed-in user with the userIdx given at
 * construction to pick the image source and whether the button shows. The menu offers delete,
 * which confirms and then asks AccountManager to remove the image, or pick and take, which go
 * through LocateListener. Pick and take results come back to onImageSelect, which requests an
 * upload URL and hands the image to GoogleStorageDAO. The self field, set in bindData, is read by
 * both the menu and the upload path.
 */
package com.elmevik.anibearar.viewbinders.settings;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.valdavo.andauthclientproject.models.UserInfo;
import com.elmevik.anibearar.R;
import com.elmevik.anibearar.bus.DialogEvent;
import com.elmevik.anibearar.bus.ToastEvent;
import com.elmevik.anibearar.dao.GoogleStorageDAO;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.interfaces.OnImageSelectListener;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.managers.ModelManager;
import com.elmevik.anibearar.models.User;
import com.elmevik.anibearar.ui.widgets.SimpleProgressDialog;
import com.elmevik.anibearar.ui.widgets.UserSubscribeButton;
import com.elmevik.anibearar.utils.CustomViewDialog;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.utils.PictureMoreViewBottomSheetDialog;
import com.elmevik.anibearar.utils.UrlHelper;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.elmevik.anibearar.viewbinders.ViewBinder;
import com.franmontiel.localechanger.LocaleChanger;

import org.greenrobot.eventbus.EventBus;

public class UserImageChangeViewBinder implements ViewBinder<User>, View.OnClickListener, OnImageSelectListener {


    /**
     * Its click opens the picture menu; it is shown as type 2 only on the signed-in user's own
     * profile.
     */
    private final UserSubscribeButton subscribeButton;
    private final LocateListener locateListener;
    Context context;

    final ImageView userImageView;

    /**
     * The user passed to bindData, possibly null; the menu reads its isImageSet, so a click needs
     * a non-null value.
     */
    User self;
    /**
     * Looked up once in the constructor by userIdx and not refreshed on bind; null when the model
     * has no such user.
     */
    private User user;
    private String userIdx;


    public UserImageChangeViewBinder(View rootView, LocateListener locateListener, String userIdx) {
        this.userIdx = userIdx;
        context = rootView.getContext();
        this.locateListener = locateListener;
        // May be null; bindData then falls back to the default picture.
        this.user = ModelManager.getInstance().getUser(userIdx);
        userImageView = rootView.findViewById(R.id.user_image);
        subscribeButton = rootView.findViewById(R.id.user_tag_subscribe_button);
        subscribeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == subscribeButton) {
            onMenuPictureChangeButtonClick();
        }
    }

    @Override
    public void bindData(User self, int itemPosition) {
        this.self = self;

        if (self != null) {
            // userIdx must be non-null because equals is called on it; a match means the viewed
            // profile is the signed-in user's.
            if (userIdx.equals(self.getIdx())) {
                setUserInfo(self, true);
            } else {
                if (user != null) {
                    setUserInfo(user, false);
                }else{
                    // With no model for the viewed user, the default picture shows and the button
                    // is hidden.
                    userImageView.setImageDrawable(context.getDrawable(R.drawable.comment_profile_default));
                    subscribeButton.setVisibility(View.GONE);
                }
            }
        } else {
            // With no signed-in user, the viewed user's image is shown without the button.
            if (user != null) {
                setUserInfo(user, false);
            }else{
                userImageView.setImageDrawable(context.getDrawable(R.drawable.comment_profile_default));
                subscribeButton.setVisibility(View.GONE);
            }
        }
    }

    private void setUserInfo(User user, boolean me){
        if (me) {
            new GoogleStorageDAO(userImageView.getContext()).loadChannelUserImage(userImageView, user.getIdx(), true);
        } else {
            new GoogleStorageDAO(userImageView.getContext()).loadChannelUserImage(userImageView, user.getIdx(), true);
        }

        // Only the own-profile case shows the button, set to type 2; other profiles hide it.
        if (me) {
            subscribeButton.setVisibility(View.VISIBLE);
            subscribeButton.setType(2);
        } else {
            subscribeButton.setVisibility(View.GONE);
        }
    }

    private void onMenuPictureChangeButtonClick() {


        // The bottom sheet is told whether self has an image, and each of its three actions is
        // wired below.
        new PictureMoreViewBottomSheetDialog.Builder(context)
                .setDeleteClickListener(v -> {
                    // Delete only acts when self has an image set; otherwise the tap does nothing.
                    if (this.self.isImageSet()) {
                        new CustomViewDialog.Builder(context)
                                .setMessage(R.string.menu_profile_00007)
                                .setImageResource(R.drawable.popup_icon_delete)
                                .setPositiveOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The progress dialog is shown before the id check so that
                                        // a missing user id can dismiss it and stop early.
                                        SimpleProgressDialog progressDialog = SimpleProgressDialog.show(context, null);

                                        if (AccountManager.getInstance().getUserIdx(context) == null) {
                                            progressDialog.dismiss();

                                            return;
                                        }

                                        // The callback result's type decides the outcome: a String
                                        // means success, an Integer is an error code, and a
                                        // VolleyError with status 401 brings up a dialog whose
                                        // confirm action logs out.
                                        AccountManager.getInstance().startDeleteUserProfile(context, object -> {
                                            if (object instanceof String) {
                                                // Clearing the flag keeps the next menu opening
                                                // consistent with the default image now shown.
                                                self.setImageSet(false);
                                                userImageView.setImageDrawable(context.getDrawable(R.drawable.comment_profile_default));
                                                EventBus.getDefault().post(new ToastEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.menu_profile_00010)));
                                                progressDialog.dismiss();
                                            } else {
                                                if (object instanceof Integer) {
                                                    // Integer results go to the shared error listener
                                                    // for handling by code.
                                                    new NetworkListener.ErrorResponseListener().onErrorResponse((Integer) object);
                                                } else if (object instanceof VolleyError &&
                                                        ((VolleyError) object).networkResponse != null &&
                                                        ((VolleyError) object).networkResponse.statusCode == 401) {
                                                    if (context != null) {
                                                        // 팝업 띄우기
                                                        EventBus.getDefault().post(new DialogEvent(
                                                                LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.expire_token),
                                                                LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm),
                                                                view -> AccountManager.getInstance().logout(context)));
                                                    }
                                                }
                                                // Every non-String result dismisses the progress
                                                // dialog, including types that match neither error
                                                // branch.
                                                progressDialog.dismiss();
                                            }
                                        });

                                    }
                                })
                                .setNegativeOnClickListener(new View.OnClickListener() {
                                    // Cancel performs no action.
                                    @Override
                                    public void onClick(View v) {
                                    }
                                })
                                .show();
                    }
                })
                .setSelectClickListener(v -> {
                    // Passing this as the listener sends the chosen image back to onImageSelect;
                    // take below does the same.
                    locateListener.locateToImagePick(this, null);
                })
                .setTakeClickListener(v -> {
                    locateListener.locateToImageTake(this, null);
                })
                .setIsImageSet(this.self.isImageSet())
                .show();
    }

    /**
     * Receives the chosen or captured image's Uri and starts the upload flow.
     */
    @Override
    public void onImageSelect(Uri uri) {

        SimpleProgressDialog progressDialog = SimpleProgressDialog.show(context, null);

        // Without a stored user id no request is made and the dialog closes at once.
        if (AccountManager.getInstance().getUserIdx(context) == null) {
            progressDialog.dismiss();
            return;
        }

        // A UserInfo result carries the upload URL; any other type follows the same error branches
        // as delete.
        AccountManager.getInstance().startRequestUserProfileUploadURL(context, object -> {
            if (object instanceof UserInfo) {
                if(AccountManager.getInstance().getSelf() != null){
                    // The cached signed-in user gets the new URL before the upload starts, when
                    // one exists.
                    AccountManager.getInstance().getSelf().setImageUrl(((UserInfo)object).getUrl());
                }

                // The cache max age comes from AccountManager, using UrlHelper's Firebase value as
                // its default; the DAO also receives the image view and self.
                new GoogleStorageDAO(context).postProfileImage(((UserInfo)object).getUrl(), uri, userImageView, self, AccountManager.getInstance().getMaxAge(context, UrlHelper.getFirebaseMaxAge()));

                // The dialog closes once the upload has been handed to the DAO, not when the
                // upload finishes.
                progressDialog.dismiss();
            } else {
                if (object instanceof Integer) {
                    new NetworkListener.ErrorResponseListener().onErrorResponse((Integer) object);
                } else if (object instanceof VolleyError &&
                        ((VolleyError) object).networkResponse != null &&
                        ((VolleyError) object).networkResponse.statusCode == 401) {
                    if (context != null) {
                        // 팝업 띄우기
                        EventBus.getDefault().post(new DialogEvent(
                                LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.expire_token),
                                LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm),
                                view -> AccountManager.getInstance().logout(context)));
                    }
                }
                // Every failure branch ends by dismissing the progress dialog.
                progressDialog.dismiss();
            }
        });
    }
}
