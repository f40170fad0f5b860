/*
 * Binds a user tag shown on a post, with no subscribe button, so resultToggleSubscribe does
 * nothing. onUserClick skips resigned users, opens the author's channel when it is not the channel
 * being shown, and otherwise scrolls the list to the top.
 */
package com.elmevik.anibearar.viewbinders.user;

import android.view.View;

import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.interfaces.RecyclerViewScroller;
import com.elmevik.anibearar.managers.ModelManager;

import java.util.Objects;

public class UserPostTagViewBinder extends AbstractUserTagViewBinder {
    public UserPostTagViewBinder(View view, String channelUserIdx, LocateListener locateListener, RecyclerViewScroller recyclerViewScroller) {
        super(view, channelUserIdx, locateListener, recyclerViewScroller);
    }

    @Override
    void onUserClick() {
        // 탈퇴한 요원일 경우 채널 이동 안 함
        if(user.isResigned()) {
            return;
        }
        // Objects.equals tolerates a null channelUserIdx.
        if (!Objects.equals(channelUserIdx, user.getIdx())){ // 해당 게시글의 유저 == User.getIdx()
            // 채널이 다를 때만 locate한다.
            locateListener.locateToUserChannel(ModelManager.getInstance().getTabCount(), user.getIdx(), null); // 유저채널 인덱스
        } else {
            // The scroller is null when the binder comes from the short factory overload, so the
            // scroll is skipped there.
            if (recyclerViewScroller != null) {
                recyclerViewScroller.scrollToTop();
            }
        }
    }

    @Override
    void resultToggleSubscribe() {
    } // 구독버튼이 없으니까
}
