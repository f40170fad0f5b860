/*
 * Builds a pager with exactly two pages, a fullscreen post page and a user channel page. Both
 * fragments are created once, in the constructor, from the same argument Bundle and the same page
 * container listener. The fullscreen fragment is also handed the channel fragment, and
 * getOnChangeUserIdxListener exposes the channel fragment as the user-index change listener.
 * syncUserIdx and setBackgroundMusic forward to the fullscreen fragment.
 */
package com.elmevik.anibearar.adapters;

import android.os.Bundle;

import androidx.annotation.IntDef;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.elmevik.anibearar.fragments.SwipeUserChannelFragment;
import com.elmevik.anibearar.fragments.UploadedFullscreenPostFragment;
import com.elmevik.anibearar.interfaces.OnChangeUserIdxListener;
import com.elmevik.anibearar.interfaces.PageContainerListener;

public class UploadedPostListContainerAdapter extends FragmentStatePagerAdapterEx {
    private SwipeUserChannelFragment swipeUserChannelFragment;
    private UploadedFullscreenPostFragment uploadedFullscreenPostFragment;

    public OnChangeUserIdxListener getOnChangeUserIdxListener() {
        return swipeUserChannelFragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    public UploadedPostListContainerAdapter(FragmentManager fm, PageContainerListener pageContainerListener, Bundle intent) {
        super(fm);
        // Missing keys fall back to 0 for the view type and the scroll position, and to empty
        // strings for the text values read below.
        @UploadPostListPage int viewType = intent.getInt("viewType", 0);
        final int scrollPosition = intent.getInt("scrollPosition", 0);

        String userIdx = intent.getString("userIdx", "");
        String titleText = intent.getString("title", "");

        String postIdx = intent.getString("postIdx", "");
        String metaIdx = intent.getString("metaIdx", "");
        String searchWord = intent.getString("searchName", "");

        swipeUserChannelFragment = SwipeUserChannelFragment.newInstance(intent, pageContainerListener);
        // The channel fragment must exist before this line, because the fullscreen fragment
        // receives it as its last argument.
        uploadedFullscreenPostFragment = UploadedFullscreenPostFragment.newInstance(scrollPosition, viewType, titleText, userIdx, postIdx, metaIdx, searchWord, pageContainerListener, swipeUserChannelFragment);
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 returns the fullscreen post and position 1 the channel, matching the
        // constants below and the fixed count of 2; any other position yields null.
        switch (position) {
            case UploadPostListPage.FULL_SCREEN:
                return uploadedFullscreenPostFragment;
            case UploadPostListPage.USER_CHANNEL:
                return swipeUserChannelFragment;
            default:
                return null;
        }
    }


    public void syncUserIdx() {
        if (uploadedFullscreenPostFragment != null)
            uploadedFullscreenPostFragment.syncUserIdx();
    }

    public void setBackgroundMusic(boolean background) {
        uploadedFullscreenPostFragment.setBackgroundMusic(background);
    }

    /**
     * Names the two page positions that getItem switches on.
     */
    @IntDef(flag = true, value = {UploadPostListPage.FULL_SCREEN, UploadPostListPage.USER_CHANNEL})
    public @interface UploadPostListPage {
        int FULL_SCREEN = 0;
        int USER_CHANNEL = 1;
    }
}
