/*
 * Backs a two-page pager with a fullscreen post list on page 0 and a user channel on page 1. Both
 * fragments are created once in the constructor from the same bundle and listener. The list
 * fragment also receives the channel fragment, which getOnChangeUserIdxListener exposes as the
 * user-id change listener. getItem returns these same instances rather than new ones, and
 * syncUserIdx and setUserVisibleHint forward to the list fragment.
 */
package com.elmevik.anibearar.adapters;

import android.os.Bundle;

import androidx.annotation.IntDef;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.elmevik.anibearar.fragments.FullscreenPostListFragment;
import com.elmevik.anibearar.fragments.SwipeUserChannelFragment;
import com.elmevik.anibearar.interfaces.OnChangeUserIdxListener;
import com.elmevik.anibearar.interfaces.PageContainerListener;

import java.lang.annotation.Retention;

import static java.lang.annotation.RetentionPolicy.SOURCE;

public class FullscreenPostListContainerAdapter extends FragmentStatePagerAdapter {

    /**
     * This annotation is kept only in source, so lint can check that page ints are one of the two
     * constants where it is applied.
     */
    @Retention(SOURCE)
    @IntDef({PostListPage.FULL_SCREEN, PostListPage.USER_CHANNEL})
    public @interface PostListPage {
        int FULL_SCREEN = 0;
        int USER_CHANNEL = 1;
    }

    private Bundle bundle;
    private PageContainerListener pageContainerListener;
    private FullscreenPostListFragment fullscreenPostListFragment; // page #1
    private SwipeUserChannelFragment swipeUserChannelFragment; // page #2

    public FullscreenPostListContainerAdapter(FragmentManager fgm, PageContainerListener pageContainerListener, Bundle bundle) {
        super(fgm);
        this.bundle = bundle;
        this.pageContainerListener = pageContainerListener;
        swipeUserChannelFragment = SwipeUserChannelFragment.newInstance(bundle, pageContainerListener);
        // The channel fragment is built first because the list fragment takes it as an argument.
        fullscreenPostListFragment = FullscreenPostListFragment.newInstance(bundle, pageContainerListener, swipeUserChannelFragment);
    }

    public OnChangeUserIdxListener getOnChangeUserIdxListener() {
        return swipeUserChannelFragment;
    }

    public void syncUserIdx() {
        if (fullscreenPostListFragment != null) {
            fullscreenPostListFragment.syncUserIdx();
        }
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The constructor always sets the list fragment and nothing reassigns it, so it is not
        // null here.
        fullscreenPostListFragment.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public Fragment getItem(int i) {
        switch(i) {
            // full screen
            case PostListPage.FULL_SCREEN:
                return fullscreenPostListFragment;
            // user channel
            case PostListPage.USER_CHANNEL:
                return swipeUserChannelFragment;
            default:
                // getCount is 2, so the pager only asks for positions 0 and 1.
                return null;
        }
    }

    @Override
    public int getCount() {
        return 2;
    }
}
