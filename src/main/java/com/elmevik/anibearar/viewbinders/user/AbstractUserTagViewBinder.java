/*
 * Binds a User to a small tag view made of a profile image and a nickname, and redraws it when the
 * bound User or, for the signed-in user's own row, the AccountManager reports a change. A tap on
 * the image or nickname opens that user's channel through locateListener. The subscribe flow runs
 * onSubscribeClick, then an optional unfollow confirmation dialog, then toggleSubscribe.
 * toggleSubscribe calls UserDAO and, on success, flips the User's follow state and calls the
 * subclass hook resultToggleSubscribe. Subclasses add their own buttons, call super.onClick first,
 * and supply onUserClick and resultToggleSubscribe.
 */
package com.elmevik.anibearar.viewbinders.user;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.bus.ToastEvent;
import com.elmevik.anibearar.dao.GoogleStorageDAO;
import com.elmevik.anibearar.dao.UserDAO;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.interfaces.OnSingleClickListener;
import com.elmevik.anibearar.interfaces.RecyclerViewScroller;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.managers.ModelManager;
import com.elmevik.anibearar.managers.SimpleProgressDialogManager;
import com.elmevik.anibearar.models.User;
import com.elmevik.anibearar.utils.BottomSheetDialogSingle;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.utils.LoginHelper;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.elmevik.anibearar.utils.observer.WeakReferenceObservable;
import com.elmevik.anibearar.utils.observer.WeakReferenceObserver;
import com.elmevik.anibearar.viewbinders.ViewBinder;
import com.franmontiel.localechanger.LocaleChanger;

import org.greenrobot.eventbus.EventBus;

public abstract class AbstractUserTagViewBinder implements ViewBinder<User>, View.OnClickListener, WeakReferenceObserver {
    /**
     * Owner idx of the channel being shown; UserPostTagViewBinder compares it with the bound
     * user's idx to choose between navigating and scrolling to top.
     */
    final String channelUserIdx;
    final LocateListener locateListener;
    final View container;


    ImageView userImage;
    private final TextView userNicknameText;
    /**
     * Currently bound user, kept so the next bindData can unregister this observer from it when
     * the row is recycled.
     */
    protected User user;
    Context context;
    /**
     * May be null, because the short factory overload passes null here.
     */
    protected final RecyclerViewScroller recyclerViewScroller;

    /**
     * The view must contain the container, image and nickname ids. Both clickable views send taps
     * to this.onClick, which subclasses override and chain with super.
     */
    public AbstractUserTagViewBinder(View view, String channelUserIdx, LocateListener locateListener, RecyclerViewScroller recyclerViewScroller) {
        this.recyclerViewScroller = recyclerViewScroller;
        this.channelUserIdx = channelUserIdx;
        this.locateListener = locateListener;
        this.context = view.getContext();
        this.container = view.findViewById(R.id.view_user_page_tag_container);
        this.userImage = view.findViewById(R.id.user_tag_image);
        this.userNicknameText = view.findViewById(R.id.user_tag_nickname_text);

        userImage.setOnClickListener(this);
        userNicknameText.setOnClickListener(this);
    }

    @Override
    public void bindData(User user, int position) {
        // Reset to the placeholder first so a recycled row never shows the previous user's image
        // while the new one loads.
        userImage.setImageDrawable(container.getContext().getDrawable(R.drawable.comment_profile_default));

        @SuppressLint("UseRequireInsteadOfGet")
        Context context = container.getContext();

        // Without this, the previous user's updates would still redraw a row that now shows
        // someone else.
        if (this.user != null){
            this.user.unregisterObserver(this);
        }

        this.user = user;
        user.registerObserver(this);

        // Only the row for the signed-in user listens to AccountManager. Unregistering in the else
        // branch stops a recycled row that once showed the self user from reloading its image on
        // account changes.
        if (user.isSelf(context)){
            AccountManager.getInstance().registerObserver(this);
        } else {
            AccountManager.getInstance().unregisterObserver(this);
        }

        bindUserImage();
        bindUserNickname();
    }

    private void bindUserImage() {
        GoogleStorageDAO googleCloudRepository = new GoogleStorageDAO(userImage.getContext());
        // Images are looked up by the user's idx.
        googleCloudRepository.loadUserImage(user.getIdx(), userImage, true, true); // id가 아니라 idx로..
    }

    private void bindUserNickname() {
        // Resigned users get a fixed notice string instead of their nickname.
        if (user.isResigned()){
            userNicknameText.setText(R.string.notify_unregisted_account);
        } else {
            userNicknameText.setText(user.getNickname());
        }
    }

    @Override
    public void onClick(View view) {
        synchronized (view) {
            // The tapped view stays disabled for 600 ms, so quick repeated taps are dropped.
            view.setEnabled(false);

            if (view == userImage
                    || view == userNicknameText) {
                // The tab count from ModelManager is passed along with the user's idx to open that
                // user's channel.
                locateListener.locateToUserChannel(ModelManager.getInstance().getTabCount(), user.getIdx(), null);
            }

            // new Handler() binds to the current thread's Looper; click callbacks run on the main
            // thread, so re-enabling happens there.
            new Handler().postDelayed(() -> view.setEnabled(true), 600);
        }
    }

    abstract void onUserClick();


    void onSubscribeClick() {
        // Guests get the login prompt and nothing else. For the self user nothing happens. A
        // followed user gets a confirmation dialog, and a user who is not followed is subscribed
        // at once.
        if (!AccountManager.getInstance().isLoggedIn(context)) {
            LoginHelper.show(context, false);
            return;
        }
                if (!user.isSelf(context)) {
                    if (user.isFollowing()) {
                        this.onUnfollowButtonClick();
                    } else {
                        toggleSubscribe();
                    }
                }
    }

    /* ---------------------------------------------------------------------------------------------
     * 유저
     * ---------------------------------------------------------------------------------------------
     */

    private void onUnfollowButtonClick() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") final View view = inflater.inflate(R.layout.view_unfollow_dialog, null);

        ImageView profileImage = view.findViewById(R.id.profile_image);
        TextView unfollowText = view.findViewById(R.id.unfollow_text);
        TextView yesButton = view.findViewById(R.id.yes_button);
        TextView noButton = view.findViewById(R.id.no_button);

        GoogleStorageDAO googleCloudRepository = new GoogleStorageDAO(userImage.getContext());
        googleCloudRepository.loadUserImage(user.getIdx(), profileImage, true, false); // id가 아니라 idx로..

        unfollowText.setText(context.getString(R.string.mypage_isunfollow, user.getNickname()));

        // Cancelable by back press or by touching outside, which closes it without changing
        // anything.
        Dialog customBottomSheetDialog = BottomSheetDialogSingle.getInstance(context, R.style.CustomBottomSheetDialog);
        customBottomSheetDialog.setContentView(view);
        customBottomSheetDialog.setCancelable(true);
        customBottomSheetDialog.setCanceledOnTouchOutside(true);
        customBottomSheetDialog.show();

        // One listener serves both buttons. Only "yes" calls toggleSubscribe, which unfollows here
        // because isFollowing is true, and either button dismisses the dialog.
        OnSingleClickListener onClickListener = new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (v == yesButton) {
                    toggleSubscribe();
                }
                customBottomSheetDialog.dismiss();
            }
        };

        yesButton.setOnClickListener(onClickListener);
        noButton.setOnClickListener(onClickListener);
    }

    /**
     * Called only after the server accepted the change and the User's follow flag was flipped.
     */
    abstract void resultToggleSubscribe();

    /**
     * 제출한 데이터의 isSubscribe 값의 반대 값을 주지만 확실히 하기 위해.
     */
    void toggleSubscribe() {
        // The progress dialog is dismissed in both the success and the error callback.
        SimpleProgressDialogManager.getInstance().show(context);

        // Requests the opposite of the current state, e.g. isFollowing false sends true, meaning
        // subscribe.
        new UserDAO(context).subscribe(user.getIdx(), !user.isFollowing(), new NetworkListener.RetroResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        super.onResponse(response);
                        SimpleProgressDialogManager.getInstance().dismiss();
                        // Local state changes only on success, so a failed request leaves the User
                        // and any button untouched.
                        user.toggleFollow(context);
                        resultToggleSubscribe();
                    }
                },
                new NetworkListener.RetroErrorListener() {
                    @Override
                    public void onErrorResponse(int errorCode) {
                        super.onErrorResponse(errorCode);

                        SimpleProgressDialogManager.getInstance().dismiss();

                        // Only a 404 produces a toast, the deleted-content notice; any other error
                        // just closes the progress dialog.
                        if (errorCode == 404) {
                            if (context != null) {
                                EventBus.getDefault().post(new ToastEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.notify_deleted_post)));
                            }
                        }
                    }
                });
    }

    /* ---------------------------------------------------------------------------------------------
     * 업데이트
     * ---------------------------------------------------------------------------------------------
     */

    @Override
    public void update(WeakReferenceObservable o, Integer key, Object data) {
        if (o instanceof User) {
            // A nickname change re-renders only the text.
            if (key.equals(User.ObservableKey.NICKNAME)) {
                bindUserNickname();
            }
        } else if (o instanceof AccountManager) {
            // Key 1 from AccountManager reloads the profile image.
            if (key.equals(1)) {
                bindUserImage();
            }
        }
    }
}
