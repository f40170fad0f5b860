/*
 * Serves as the base adapter for a user's channel screens: it loads the channel owner's profile
 * and reacts when listed users or posts are deleted or blocked. The constructor stores the user
 * index and calls refresh at once, and reload swaps the index and calls refresh again. fetchData
 * requests the channel through UserDAO. A successful reply becomes a User, is stored as the self
 * account when it belongs to the signed-in user, and is posted on the EventBus as a
 * ChannelCountEvent. Error codes are mapped to click handlers that leave the screen, and as a
 * WeakReferenceObserver the adapter drops items whose observables report a delete or block.
 */
package com.elmevik.anibearar.adapters.channel;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.elmevik.anibearar.ValdavoApp;
import com.elmevik.anibearar.PageDepthActivity;
import com.elmevik.anibearar.PageSwipeActivity;
import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.AbstractLoadMoreAdapter;
import com.elmevik.anibearar.bus.ChannelCountEvent;
import com.elmevik.anibearar.bus.DialogEvent;
import com.elmevik.anibearar.dao.UserDAO;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.interfaces.OnRefreshDoneListener;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.managers.ModelManager;
import com.elmevik.anibearar.models.Notification;
import com.elmevik.anibearar.models.AbstractIdxModel;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.models.User;
import com.elmevik.anibearar.models.responses.ResponseChannel;
import com.elmevik.anibearar.models.responses.ResponseUser;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.elmevik.anibearar.utils.observer.WeakReferenceObservable;
import com.elmevik.anibearar.utils.observer.WeakReferenceObserver;
import com.franmontiel.localechanger.LocaleChanger;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class ChannelAbstractAdapter extends AbstractLoadMoreAdapter<AbstractIdxModel> implements WeakReferenceObserver {
    protected String userIdx;
    protected LocateListener locateListener;
    private Call request;
    /**
     * Holds the channel owner from the latest successful reply; it stays null until one arrives,
     * which the error handlers check before deleting it.
     */
    private User user;

    protected ChannelAbstractAdapter(String userIdx, Context applicationContext, OnRefreshDoneListener onRefreshDoneListener, LocateListener locateListener) {
        super(applicationContext, onRefreshDoneListener);
        this.locateListener = locateListener;
        this.userIdx = userIdx;
        refresh();
    }

    @Override
    public void update(WeakReferenceObservable observable, Integer observableType, Object data) {
        // A user reporting either DELETE or BLOCK is removed from the list.
        if (observable instanceof User) {
            if (User.ObservableKey.DELETE.equals(observableType) || User.ObservableKey.BLOCK.equals(observableType)) {
                removeItem((User) observable);
            }
        }

        if (observable instanceof Post) {
            if (Post.ObservableKey.DELETE.equals(observableType)) {
                removeItem((Post) observable);
                // Once no items and no leading rows remain, the list is marked as all loaded.
                if (getCurrentDataStore().getItems().size() + getAdditionalICountPriorToItems() == 0)
                    allLoaded();
            }

            // Blocking a post clears the whole list rather than removing one item, then redraws
            // and runs the same all-loaded check.
            if (Post.ObservableKey.BLOCK.equals(observableType)) {
                getCurrentDataStore().clearItems();
                this.notifyDataSetChanged();
                if (getCurrentDataStore().getItems().size() + getAdditionalICountPriorToItems() == 0)
                    allLoaded();
            }
        }
    }

    private class ChannelResponseListener extends NetworkListener.RetroGenericResopnseListener<ResponseChannel> {
        @Override
        public void onResponse(ResponseChannel responseChannel) {
            super.onResponse(responseChannel);
            ResponseUser responseUser = responseChannel.getChannel();
            user = User.Builder.getBuilder(responseUser.getUser_idx())
                    .setFollowing(responseUser.isFollowing())
                    .setFollowerCount(responseUser.getSubscriber_count())
                    .setFollowingCount(responseUser.getSubscribee_count())
                    .setPostCount(responseUser.getPost_count())
                    .setNickname(responseUser.getNickname())
                    .setProfileUrl(responseUser.getProfileUrl())
                    .setImageSet(responseUser.isPhoto())
                    .setEmail(responseUser.getEmail())
                    .build();

            // Only when the channel belongs to the signed-in account are the account manager's
            // self user and the model cache updated; a null context skips this step.
            if (context != null && user.isSelf(context)) {
                AccountManager.getInstance().setSelf(user);
                ModelManager.getInstance().putUser(user);
            }

            // Posted on every successful reply, whether or not the channel is the viewer's own.
            EventBus.getDefault().post(new ChannelCountEvent(user));
        }
    }

    @Override
    protected void fetchData() {
        request = new UserDAO(context).getUserChannel(userIdx, new ChannelResponseListener(), new NetworkListener.RetroErrorListener() {
            @Override
            public void onErrorResponse(int response_code) {
                super.onErrorResponse(response_code);
                Map<Integer, View.OnClickListener> callbackMap = new HashMap<>();
                // For code 411 on the viewer's own channel, this opens login and finishes the
                // activity; on another user's channel it deletes that user's cached notification
                // and user model, then closes the screen through whichever close method the host
                // activity type offers.
                View.OnClickListener backButtonListener = (View.OnClickListener) view ->{
                    if (userIdx.equals(AccountManager.getInstance().getUserIdx(context))) {
                        locateListener.locateToLogin(null);
                        if(context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    } else {
                        Notification notification = ModelManager.getInstance().getNotification(userIdx);
                        if (notification != null) {
                            notification.delete(ValdavoApp.getAppContext());
                        }
                        if(user != null) {
                            user.delete(ValdavoApp.getAppContext());
                        }
                        if(context instanceof PageDepthActivity) {
                            ((PageDepthActivity) context).closeActivity();
                        }
                        if(context instanceof PageSwipeActivity) {
                            ((PageSwipeActivity)context).onSwipeBack();
                        }
                    }
                };
                // Pairs response codes with the click handlers passed to the base error handling;
                // 421, 422 and 426 share a single handler.
                callbackMap.put(411, backButtonListener);
                View.OnClickListener removeItemListener = getOnClickListener();
                callbackMap.put(421, removeItemListener);
                callbackMap.put(422, removeItemListener);
                callbackMap.put(426, removeItemListener);
                super.onErrorResponse(context, response_code, callbackMap);

                // 401: the session token has expired
                if(response_code == 401){
                    eventDialog(context);
                }
            }

            private void eventDialog(Context context) {
                if(context == null)
                    return;

                // Both strings are looked up for the current LocaleChanger locale, and confirming
                // the dialog logs the account out.
                EventBus.getDefault().post(new DialogEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.expire_token), LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(),R.string.confirm), view -> {
                    AccountManager.getInstance().logout(context);
                }));
            }


            private View.OnClickListener getOnClickListener() {
                // Deletes the loaded user if there is one and sets result code 123123, then closes
                // through closeActivity for a PageDepthActivity and finish otherwise; nothing
                // happens without a context.
                View.OnClickListener removeItemListener = (View.OnClickListener) view -> {
                    if(context != null) {
                        if(user != null)
                            user.delete(context);
                        ((Activity) context).setResult(123123);
                        if (context instanceof PageDepthActivity) {
                            ((PageDepthActivity) context).closeActivity();
                        } else {
                            ((Activity) context).finish();
                        }
                    }
                };
                return removeItemListener;
            }
        });
    }

    @Override
    public void fetchDataCancel() {
        // Cancels only the channel request; ChannelFollowerAdapter calls this and then cancels its
        // own subscriber request.
        if (request != null)
            request.cancel();
    }

    /**
     * Points the adapter at another user and calls refresh again, as the constructor does.
     */
    public void reload(String userIdx) {
        this.userIdx = userIdx;
        refresh();
    }
}
