/*
 * Chooses the user tag binder subclass for a view type, passing the channel idx, locate listener
 * and optional scroller to it.
 */
package com.elmevik.anibearar.viewbinders.user;

import android.view.View;

import com.elmevik.anibearar.interfaces.ActivityCommunicator;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.interfaces.RecyclerViewScroller;

public class UserTagViewBinderFactory {

    /**
     * DEFAULT maps to UserPostTagViewBinder, CHANNEL_USER to UserChannelTagViewBinder, and
     * CHANNEL_USER_LIST to UserChannelListViewBinder.
     */
    public interface ViewType {
        int DEFAULT = 0;
        int CHANNEL_USER = 1;
        int CHANNEL_USER_LIST = 2;
    }

    public static AbstractUserTagViewBinder createUserTagViewBinder(int viewType, View view, LocateListener locateListener, ActivityCommunicator activityCommunicator) {
        // Supplies an empty channelUserIdx and a null scroller, so binders built this way never
        // scroll to top.
        return createUserTagViewBinder(viewType, view, locateListener, "", null, activityCommunicator);
    }

    public static AbstractUserTagViewBinder createUserTagViewBinder(int viewType, View view, LocateListener locateListener, String channelUserIdx, RecyclerViewScroller recyclerViewScroller, ActivityCommunicator activityCommunicator) {
        switch (viewType) {
            case ViewType.CHANNEL_USER : {
                return new UserChannelTagViewBinder(view, channelUserIdx, locateListener, recyclerViewScroller);
            }

            case ViewType.CHANNEL_USER_LIST : {
                return new UserChannelListViewBinder(view, channelUserIdx, locateListener, recyclerViewScroller);
            }

            case ViewType.DEFAULT:
                return new UserPostTagViewBinder(view, channelUserIdx, locateListener, recyclerViewScroller);
        }

        // Any other viewType, e.g. 3, throws instead of returning null.
        throw new RuntimeException("this should not happen");
    }
}
