/*
 * Binds a post's action row: like and favorite toggles with the like count, plus a more button
 * that opens a bottom sheet for report, block, share, delete and edit. bindData stores the post,
 * registers this binder as its observer and asks the server whether the post is already reported;
 * update redraws the like or favorite state when the post announces a change. All three buttons
 * share one click listener that disables the tapped button for 600 ms and sends like and favorite
 * taps through a login check. Server calls go through PostDAO and UserBlockDAO, and results are
 * shown through EventBus events and dialogs.
 */
package com.elmevik.anibearar.viewbinders.post;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elmevik.anibearar.ValdavoApp;
import com.elmevik.anibearar.R;
import com.elmevik.anibearar.bus.DialogEvent;
import com.elmevik.anibearar.bus.ToastEvent;
import com.elmevik.anibearar.dao.PostDAO;
import com.elmevik.anibearar.dao.UserBlockDAO;
import com.elmevik.anibearar.interfaces.ActivityCommunicator;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.models.responses.ResponseDetailPost;
import com.elmevik.anibearar.ui.widgets.SimpleProgressDialog;
import com.elmevik.anibearar.utils.CustomAlertDialog;
import com.elmevik.anibearar.utils.CustomToastDialog;
import com.elmevik.anibearar.utils.CustomViewDialog;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.utils.LoginHelper;
import com.elmevik.anibearar.utils.PostMoreViewBottomSheetDialog;
import com.elmevik.anibearar.utils.network.NetworkHelper;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.elmevik.anibearar.utils.observer.WeakReferenceObservable;
import com.elmevik.anibearar.utils.observer.WeakReferenceObserver;
import com.elmevik.anibearar.viewbinders.ViewBinder;
import com.elmevik.stringhelper.StringHelper;
import com.franmontiel.localechanger.LocaleChanger;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class PostMenuViewBinder implements ViewBinder<Post>, WeakReferenceObserver {
    protected final ActivityCommunicator activityCommunicator;
    protected final LocateListener locateListener;
    private final ImageButton likeButton;
    private final TextView likeCountText;

    private final ImageButton favoriteButton;


    private final ImageButton menuMoreViewButton;
    /**
     * The post currently bound; handlers and callbacks read it when they run, so callbacks that
     * must act on the tapped post copy it into a local first, as deletePost and the block action
     * do.
     */
    protected Post post;
    protected final View rootView;

    protected Context context;

    /**
     * Only one progress dialog is tracked; showing a new one dismisses the previous one.
     */
    private SimpleProgressDialog progressDialog;
    /**
     * Decides what the report menu entry does: true shows a toast instead of opening the report
     * screen.
     */
    private boolean isReported;




    /**
     * Context comes from the root view and serves dialogs, DAOs and resources. One listener
     * instance handles the like, favorite and more buttons, telling them apart by view identity.
     */
    public PostMenuViewBinder(View rootView, LocateListener locateListener, ActivityCommunicator activityCommunicator) {
        this.isReported = false;
        this.locateListener = locateListener;
        this.activityCommunicator = activityCommunicator;
        this.context = rootView.getContext();
        this.rootView = rootView;

        likeButton = rootView.findViewById(R.id.post_like_button);
        likeCountText = rootView.findViewById(R.id.post_like_count_text);

        favoriteButton = rootView.findViewById(R.id.post_favorite_button);


        menuMoreViewButton = rootView.findViewById(R.id.post_menu_button);

        PostOnClickListener onClickListener = new PostOnClickListener();

        likeButton.setOnClickListener(onClickListener);
        favoriteButton.setOnClickListener(onClickListener);

        menuMoreViewButton.setOnClickListener(onClickListener);
    }

    @Override
    public void bindData(Post data, int position) {
        // Cleared before the report query so a value from the previous post never carries over.
        this.post = data;
        this.isReported = false;

        data.registerObserver(this);


        // Each bind asks the server about the report state: success clears the flag and error 429
        // sets it. The reply is asynchronous, so until it arrives the flag stays cleared, and a
        // reply for a previously bound post is ignored.
        new PostDAO(context).postReported(data.getIdx(), new NetworkListener.RetroResponseListener<String>() {
            @Override
            public void onResponse(String responseObj) {
                super.onResponse(responseObj);
                if (post == data) {
                    isReported = false;
                }
            }
        }, new NetworkListener.RetroErrorListener() {
            @Override
            public void onErrorResponse(int errorCode) {
                super.onErrorResponse(errorCode);
                if(errorCode == 429 && post == data){
                    isReported = true;
                }
            }
        });

        // Drawn from the model straight away, independent of the report query.
        bindLikeData();



        bindFavoriteData();
    }

    private void bindLikeData() {
        // The selected state mirrors whether the current user likes the post.
        likeButton.setSelected(post.isMyLike());
        likeCountText.setText(StringHelper.numberToString(post.getLikeCount()));


    }

    private void bindFavoriteData() {
        favoriteButton.setSelected(post.isMyFavorite());

    }

    @Override
    public void update(WeakReferenceObservable observable, Integer key, Object data) {
        if (observable instanceof Post) {
            if (Post.ObservableKey.LIKE.equals(key)) {
                bindLikeData();
            }
            if (Post.ObservableKey.FAVORITE.equals(key)) {
                bindFavoriteData();
            }

        }
    }

    /**
     * Only the positive button leads to deletePost.
     */
    private void confirmPostDelete() {
        new CustomAlertDialog.Builder(context)
                .setMessage(R.string.home_timeline_isdelete)
                .setPositiveButtonText(R.string.yes)
                .setNegativeButtonText(R.string.no)
                .setPositiveOnClickListener(v -> deletePost())
                .show();
    }

    private void deletePost() {
        // Captured so the success callback deletes the post that was on screen when deletion was
        // confirmed, even if the view has been rebound meanwhile.
        final Post target = post;

        new PostDAO(context).deletePost(
                target.getIdx(),
                new NetworkListener.RetroResponseListener<String>() {
                    @Override
                    public void onResponse(String responseObj) {
                        super.onResponse(responseObj);
                        if (target != null) {
                            // On success the local model is deleted and a localized toast is
                            // posted; the string is resolved for the locale from LocaleChanger
                            // rather than through the context.
                            target.delete(context);
                        }
                        if (context != null) {
                            EventBus.getDefault().post(new ToastEvent(LocaleHelper.getLocaleStringResource(
                                    LocaleChanger.getLocale(), R.string.home_timeline_deleted)
                            ));
                        }
                    }
                },
                new NetworkListener.RetroErrorListener() {
                    @Override
                    public void onErrorResponse(int errorCode) {
                        // Failures get only the base listener's handling; the post is left as is.
                        super.onErrorResponse(errorCode);


                    }
                });
    }

    private void onLikeClick(View view) {
        // The local state flips before the request, and the request carries the new value: a post
        // that was not liked becomes liked and true is sent. No success listener is given; errors
        // go to the base handler together with the post.
        post.toggleLike();


        new PostDAO(view.getContext()).likePost(post.getIdx(), post.isMyLike(), null, new NetworkListener.RetroErrorListener() {
            @Override
            public void onErrorResponse(int errorCode) {
                super.onErrorResponse(context, errorCode, post);
            }
        });
    }

    private void onFavoriteClick() {
        togglePostFavorite();
    }



    /**
     * Same pattern as a like: toggle locally, then send the new favorite state. The success
     * listener adds nothing beyond the base behaviour.
     */
    private void togglePostFavorite() {
        post.toggleFavorite();
        new PostDAO(context).favoritePost(post.getIdx(), post.isMyFavorite(), new NetworkListener.RetroResponseListener() {
            @Override
            public void onResponse(Object responseObj) {
                super.onResponse(responseObj);

            }
        }, new NetworkListener.RetroErrorListener() {
            @Override
            public void onErrorResponse(int errorCode) {
                super.onErrorResponse(context, errorCode, post);
            }
        });
    }

    private void onMenuMoreViewButtonClick() {
        // The sheet is told whether the author is the signed-in user. Share first loads the post's
        // details so its visibility can be checked, delete asks for confirmation, and edit opens
        // the edit screen directly.
        new PostMoreViewBottomSheetDialog.Builder(context)
                .setIsSelfData(post.getUser().isSelf(context))
                .setReportClickListener(
                        view -> {
                            // isReported comes from the query started in bindData, so until a 429
                            // reply arrives the report screen opens.
                            if(isReported){
                                new CustomToastDialog.Builder(context).setContent(context.getString(R.string.home_timeline_reported)).show();
                            }else{
                                this.locateListener.locateToPostReport(post.getIdx(), null);
                            }
                        }
                )
                .setBlockClickListener(v -> {
                    // Fixes the target at tap time, since the confirm button may be pressed after
                    // a rebind.
                    final Post blockTarget = post;
                    new CustomViewDialog.Builder(context)
                            .setUserIdx(post.getUser().getIdx())
                            .setMessage(String.format(context.getString(R.string.notify_block_user), post.getUser().getNickname()))
                            .setImageResource(R.drawable.comment_profile_default)
                            .setPositiveOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // The progress dialog covers the block request and is closed
                                    // in both callbacks.
                                    showProgressDialog();
                                    UserBlockDAO dao = new UserBlockDAO(context);

                                    dao.performBlock(blockTarget.getUser().getIdx(), new NetworkListener.RetroResponseListener<String>() {
                                        @Override
                                        public void onResponse(String responseObj) {
                                            super.onResponse(responseObj);
                                            // Both the author and the post are marked blocked
                                            // locally once the server accepts.
                                            blockTarget.getUser().block(context);
                                            blockTarget.block(context);
                                            if (context != null) {
                                                dismissProgressDialog();
                                            }
                                        }
                                    }, new NetworkListener.RetroErrorListener() {
                                        @Override
                                        public void onErrorResponse(int errorCode) {
                                            super.onErrorResponse(errorCode);
                                            dismissProgressDialog();
                                            // Codes 411, 421, 422 and 426 are passed with null
                                            // listeners to the base handler; 470 and 471 then get
                                            // their own localized dialogs.
                                            Map<Integer, View.OnClickListener> accessDeniedMap = new HashMap<>();
                                            accessDeniedMap.put(411, null);
                                            accessDeniedMap.put(421, null);
                                            accessDeniedMap.put(422, null);
                                            accessDeniedMap.put(426, null);
                                            super.onErrorResponse(context, errorCode, accessDeniedMap);


                                            if (errorCode == 470) {
                                                if (context != null) {
                                                    EventBus.getDefault().post(new DialogEvent(
                                                            LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.notify_block_nomore),
                                                            LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm),
                                                            null
                                                    ));
                                                }
                                            } else if (errorCode == 471) {
                                                if (context != null) {
                                                    EventBus.getDefault().post(new DialogEvent(
                                                            LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.notify_blocked_account),
                                                            LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm),
                                                            null
                                                    ));
                                                }
                                            }
                                        }
                                    });

                                }
                            }).setNegativeOnClickListener(v1 -> {
                            }).show();
                })
                .setShareClickListener(v -> new PostDAO(context).getDetailPost(post.getIdx(), new RetroPostResponseListener(), new NetworkListener.RetroErrorListener() {
                    @Override
                    public void onErrorResponse(int errorCode) {
                        // Errors from the detail request go to the base handler with the post.
                        super.onErrorResponse(context, errorCode, post);

                    }
                }))
                .setDeleteClickListener(view -> confirmPostDelete())
                .setModifyClickListener(view -> locateListener.locateToPostEdit(post.getIdx(), null))
                .show();
    }

    /**
     * Builds the share message around the post's landing page URL, offering both plain text and
     * HTML. The two empty strings fill the remaining placeholders of the format strings, and a
     * chooser lets the user pick the target app.
     */
    private void sharePost() {

        String landingUrl = NetworkHelper.getLandingPageUrl(post);

        String shareSubject = context.getString(R.string.sharer_title);
        String shareHtmlText = context.getString(R.string.sharer_html_content_with_landingurl, landingUrl, "","");
        String shareText = context.getString(R.string.sharer_content_with_landingurl, landingUrl, "","");

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        sendIntent.putExtra(Intent.EXTRA_HTML_TEXT, shareHtmlText);
        this.context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.home_timeline_share)));
    }


    final void showProgressDialog() {
        // Dismissing first keeps an earlier dialog from being left open when a new one replaces
        // the reference.
        dismissProgressDialog();
        progressDialog = SimpleProgressDialog.show(context, null);
    }

    final void dismissProgressDialog() {
        // Null until the first show.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private class PostOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Disabling the tapped view right away and re-enabling it 600 ms later through a
            // Handler drops repeated taps in that window.
            synchronized (v) {
                v.setEnabled(false);
                if (post == null) return;
                // Like and favorite need a signed-in user. Without one, LoginHelper.show is
                // called, the button is re-enabled after the same delay and nothing is sent. The
                // more button skips this check.
                if (!AccountManager.getInstance().isLoggedIn(context) && v == likeButton | v == favoriteButton) {
                    if (!AccountManager.getInstance().isLoggedIn(context)) {
                        LoginHelper.show(context, false);
                        new Handler().postDelayed(
                                () -> v.setEnabled(true)
                                , 600);
                        return;
                    }
                }
                if (v == likeButton) {
                    onLikeClick(v);
                } else if (v == favoriteButton) {
                    onFavoriteClick();
                } else if (v == menuMoreViewButton) {
                    onMenuMoreViewButtonClick();
                }

                // Re-enabled after every handled tap, whichever button it was.
                new Handler().postDelayed(
                        () -> v.setEnabled(true)
                        , 600);

            }
        }
    }

    private class RetroPostResponseListener extends NetworkListener.RetroGenericResopnseListener<ResponseDetailPost> {
        /**
         * Initialized when the listener is created at the share tap, so the dialog below deletes
         * the post that was tapped.
         */
        private final Post target = post;

        @Override
        public void onResponse(ResponseDetailPost responseObj) {
            super.onResponse(responseObj);
            // A public post is shared; otherwise a dialog says the post is hidden, and confirming
            // it deletes the local copy through the application context.
            if (responseObj.getPost().isPostPublic()) {
                sharePost();
            } else {
                if (context != null) {
                    EventBus.getDefault().post(new DialogEvent(
                            LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.notify_hidden_post),
                            LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm),
                            (View.OnClickListener) view -> {
                                target.delete(ValdavoApp.getAppContext());
                            }));
                }
            }
        }
    }
}
