/*
 * Loads the subscriber list for targetIdx page by page through UserDAO, and titles the list with
 * the subscriber string resource.
 */
package com.elmevik.anibearar.adapters.user;

import android.content.Context;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.dao.UserDAO;
import com.elmevik.anibearar.interfaces.ActivityCommunicator;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.interfaces.OnRefreshDoneListener;
import com.elmevik.anibearar.utils.TimeHelper;
import retrofit2.Call;

public class SubscribersAdapter extends AbstractUsersAdapter {
    private Call networkRequest;

    SubscribersAdapter(String targetIdx, ActivityCommunicator activityCommunicator, Context context, OnRefreshDoneListener onRefreshDoneListener, LocateListener locateListener) {
        super(targetIdx, activityCommunicator, context, onRefreshDoneListener, locateListener);
    }

    @Override
    protected void fetchData() {
        // Each request sends the current page count and the current UTC time from TimeHelper; the
        // Call is kept so that fetchDataCancel can cancel it.
        networkRequest = (new UserDAO(context)).getSubscribers(targetIdx, getCurrentDataStore().getPageCount(), TimeHelper.getCurrentTimeInUTCGoogle(), new RetroUserListResponseListener<>(), new RetroErrorResponseListener());
    }

    @Override
    public void fetchDataCancel() {
        // The field is null before the first fetch, when there is nothing to cancel.
        if (networkRequest != null) {
            networkRequest.cancel();
        }
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.title_user_list_subscriber);
    }
}
