/*
 * Holds a user row in a RecyclerView, choosing its ViewBinder through UserTagViewBinderFactory
 * from the view type and forwarding each bindData call to it. It also asks the
 * ActivityCommunicator to start a postponed enter transition whenever the row's view is attached
 * to a window.
 */
package com.elmevik.anibearar.adapters.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.interfaces.ActivityCommunicator;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.models.User;
import com.elmevik.anibearar.viewbinders.ViewBinder;
import com.elmevik.anibearar.viewbinders.user.UserTagViewBinderFactory;

public class UserViewHolder extends RecyclerView.ViewHolder {

    private ViewBinder<User> userViewBinder;

    public UserViewHolder(int viewType, ActivityCommunicator activityCommunicator, LocateListener locateListener, View v) {
        super(v);
        // Fires on every attach, including reattachment after scrolling, so
        // supportStartPostponedEnterTransition can be called many times per holder.
        v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                activityCommunicator.supportStartPostponedEnterTransition();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                //currently not supported
            }
        });
        // The binder is chosen once here; a holder created for one viewType keeps that binder for
        // every later bindData.
        userViewBinder = UserTagViewBinderFactory.createUserTagViewBinder(viewType, v, locateListener, null);
    }


    public void bindData(User data, int position) {
        userViewBinder.bindData(data, position);
    }
}
