/*
 * Binds a user row in a channel's user list, adding a subscribe button that is hidden on the
 * signed-in user's own row. Button taps go through the base onSubscribeClick flow, and a
 * successful toggle flips the button's selected state.
 */
package com.elmevik.anibearar.viewbinders.user;

import android.os.Handler;
import android.view.View;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.interfaces.RecyclerViewScroller;
import com.elmevik.anibearar.models.User;
import com.elmevik.anibearar.ui.widgets.UserSubscribeButton;
import com.elmevik.anibearar.utils.observer.WeakReferenceObserver;

public class UserChannelListViewBinder extends AbstractUserTagViewBinder implements WeakReferenceObserver {
    private final UserSubscribeButton subscribeButton;

    public UserChannelListViewBinder(View view, String channelUserIdx, LocateListener locateListener, RecyclerViewScroller recyclerViewScroller) {
        super(view, channelUserIdx, locateListener, recyclerViewScroller);
        subscribeButton = view.findViewById(R.id.user_tag_subscribe_button);
        subscribeButton.setOnClickListener(this);
    }

    @Override
    public void bindData(User user, int position) {
        super.bindData(user, position);
        // VISIBLE must be set again in the else branch, because a recycled row may have been
        // hidden for the self user.
        if (user.isSelf(context)) {
            subscribeButton.setVisibility(View.GONE);
        } else {
            subscribeButton.setVisibility(View.VISIBLE);
            subscribeButton.setType(1);
            subscribeButton.setSelected(user.isFollowing());
        }
    }

    @Override
    public void onClick(View view) {
        // The base handles image and nickname taps; this adds the subscribe button and its own 600
        // ms disable.
        super.onClick(view);
        synchronized (view) {
            view.setEnabled(false);
            if (view == subscribeButton) {
                onSubscribeClick();
            }
            new Handler().postDelayed(() -> view.setEnabled(true), 600);
        }
    }

    @Override
    void toggleSubscribe() {
        super.toggleSubscribe();
    }

    @Override
    void resultToggleSubscribe() {
        if (!user.isSelf(context)) {
            // Flips the current selection rather than reading user.isFollowing, so it relies on
            // bindData having set it from isFollowing.
            subscribeButton.setSelected(!subscribeButton.isSelected());
        }
    }

    @Override
    void onUserClick() {

    }
}
