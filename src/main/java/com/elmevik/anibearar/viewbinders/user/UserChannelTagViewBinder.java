/*
 * Binds the user tag at the top of a channel, with a subscribe button that stays visible for every
 * user. Type 1 with the follow state is shown for others and type 2 for the signed-in user; a
 * successful toggle flips the selected state.
 */
package com.elmevik.anibearar.viewbinders.user;

import android.os.Handler;
import android.view.View;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.interfaces.RecyclerViewScroller;
import com.elmevik.anibearar.models.User;
import com.elmevik.anibearar.ui.widgets.UserSubscribeButton;

public class UserChannelTagViewBinder extends AbstractUserTagViewBinder {
    private final UserSubscribeButton subscribeButton;
    public UserChannelTagViewBinder(View view, String channelUserIdx, LocateListener locateListener, RecyclerViewScroller recyclerViewScroller) {
        super(view, channelUserIdx, locateListener, recyclerViewScroller);
        subscribeButton = view.findViewById(R.id.user_tag_subscribe_button);
        subscribeButton.setOnClickListener(this);
    }

    @Override
    public void bindData(User user, int position) {
        super.bindData(user, position);
        if (user.isSelf(context)) {
             // The self row keeps the button in type 2, and its selected state is not set here.
             subscribeButton.setType(2);
        } else {
            subscribeButton.setType(1);
            subscribeButton.setSelected(user.isFollowing());
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        synchronized (view) {
            view.setEnabled(false);

            if (view == subscribeButton) {
                // On the self row this only shows the login prompt for guests; otherwise
                // onSubscribeClick does nothing for self.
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
            // Same flip as the list binder, relying on the selected state set from isFollowing in
            // bindData.
            subscribeButton.setSelected(!subscribeButton.isSelected());
        }
    }

    @Override
    void onUserClick() {

    }
}
