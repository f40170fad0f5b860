/*
 * Supplies the tabs of a channel screen: a list of fragments built from the user index, plus a tab
 * header showing each tab's title and a count taken from the cached User. The logged-in user's own
 * channel gets four tabs (uploads, likes, following, followers); any other index, or an empty one,
 * gets three. reload either rebuilds the list when the own-or-other layout changes or passes the
 * new index to the existing fragments. getItemPosition lets the pager drop fragments that are
 * missing from the list after a rebuild.
 */
package com.elmevik.anibearar.adapters.channel;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.elmevik.anibearar.ValdavoApp;
import com.elmevik.anibearar.R;
import com.elmevik.anibearar.fragments.LikePostFragment;
import com.elmevik.anibearar.fragments.channel.ChannelAbstractFragment;
import com.elmevik.anibearar.fragments.channel.ChannelFollowerFragment;
import com.elmevik.anibearar.fragments.channel.ChannelFollowingFragment;
import com.elmevik.anibearar.fragments.channel.ChannelUploadFragment;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.managers.ModelManager;
import com.elmevik.anibearar.models.User;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.utils.TimeHelper;
import com.franmontiel.localechanger.LocaleChanger;

import java.util.ArrayList;

public class ChannelSectionPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Positions for the position-based lookups. In the own-channel list the like fragment sits at
     * index 1, so bindCustomView looks titles and counts up by fragment class instead.
     */
    public interface Type {
        int POST = 0;
        int FOLLOWING = 1;
        int FOLLOWER = 2;
        int LIKE = 3;
    }

    /**
     * Tab fragments in display order; setFragments replaces the list as a whole, and its size
     * tells reload which layout is showing.
     */
    private ArrayList<Fragment> fragments;
    private String userIdx;

    public ChannelSectionPagerAdapter(String userIdx, FragmentManager fm) {
        super(fm);
        this.userIdx = userIdx;
        setFragments(userIdx);
    }

    /**
     * An empty index never counts as the own channel, so it gets the three-tab list without asking
     * AccountManager.
     */
    private void setFragments(String userIdx) {
        fragments = new ArrayList<>();
        if (!userIdx.equals("")) {
            if (userIdx.equals(AccountManager.getInstance().getUserIdx(ValdavoApp.getAppContext()))) {
                fragments.add(ChannelUploadFragment.newInstance(userIdx));
                fragments.add(LikePostFragment.newInstance(userIdx));
                fragments.add(ChannelFollowingFragment.newInstance(userIdx));
                fragments.add(ChannelFollowerFragment.newInstance(userIdx));
            } else {
                fragments.add(ChannelUploadFragment.newInstance(userIdx));
                fragments.add(ChannelFollowingFragment.newInstance(userIdx));
                fragments.add(ChannelFollowerFragment.newInstance(userIdx));
            }
        } else {
            fragments.add(ChannelUploadFragment.newInstance(userIdx));
            fragments.add(ChannelFollowingFragment.newInstance(userIdx));
            fragments.add(ChannelFollowerFragment.newInstance(userIdx));
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Layout the tab strip inflates for each tab header; bindCustomView fills its title and count
     * views.
     */
    public int getCustomView() {
        return R.layout.channel_tab_main;
    }

    /**
     * Takes the title and the count from the fragment at this position rather than from the
     * position number, so the labels match the tab in both tab orders.
     */
    public void bindCustomView(View view, int position) {
        ((TextView) view.findViewById(R.id.title)).setText(getPageTitle(fragments.get(position)));
        ((TextView) view.findViewById(R.id.count)).setText(getCount(fragments.get(position)));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // FOLLOWER and default share a branch, so any position outside the four constants gets the
        // follower title.
        switch (position) {
            case Type.POST:
                return LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.home_search_result_post);
            case Type.FOLLOWING:
                return LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.mypage_following);
            case Type.FOLLOWER:
            default:
                return LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.mypage_follower);
            case Type.LIKE:
                return LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.like_title);
        }
    }

    /**
     * Matches by fragment class; a fragment of any other class gets the follower title.
     */
    private CharSequence getPageTitle(Fragment fragment) {
        if (fragment instanceof ChannelUploadFragment) {
            return LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.home_search_result_post);
        } else if (fragment instanceof ChannelFollowingFragment) {
            return LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.mypage_following);
        } else if (fragment instanceof ChannelFollowerFragment) {
            return LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.mypage_follower);
        } else if (fragment instanceof LikePostFragment) {
            return LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.like_title);
        }
        return LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.mypage_follower);
    }

    /**
     * Counts are formatted through TimeHelper.withSuffix; when ModelManager has no user for this
     * index, null is returned.
     */
    private String getCount(int position) {
        User user = ModelManager.getInstance().getUser(userIdx);
        if (user != null) {
            switch (position) {
                case Type.POST:
                    return TimeHelper.withSuffix(user.getPostCount());
                case Type.FOLLOWING:
                    return TimeHelper.withSuffix(user.getFollowingCount());
                case Type.FOLLOWER:
                    return TimeHelper.withSuffix(user.getFollowerCount());
                case Type.LIKE:
                    return TimeHelper.withSuffix(user.getFavoriteCount());
                default:
                    return TimeHelper.withSuffix(0L);
            }
        }
        return null;
    }

    /**
     * Same lookup as the position-based version, but keyed on fragment class; an unknown fragment
     * with a cached user shows a count of 0.
     */
    private String getCount(Fragment fragment) {
        User user = ModelManager.getInstance().getUser(userIdx);
        if (user != null) {
            if (fragment instanceof ChannelUploadFragment) {
                return TimeHelper.withSuffix(user.getPostCount());
            } else if (fragment instanceof ChannelFollowingFragment) {
                return TimeHelper.withSuffix(user.getFollowingCount());
            } else if (fragment instanceof ChannelFollowerFragment) {
                return TimeHelper.withSuffix(user.getFollowerCount());
            } else if (fragment instanceof LikePostFragment) {
                return TimeHelper.withSuffix(user.getFavoriteCount());
            }
            return TimeHelper.withSuffix(0L);
        }
        return null;
    }

    /**
     * Size of the three-tab layout; a longer list is the own-channel layout with the like tab.
     */
    private static final int MAX_SIZE = 3;
    private boolean reload = false;

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for a fragment missing from the rebuilt list makes the pager
        // remove it after notifyDataSetChanged, while fragments still in the list keep their
        // index.
        int index = fragments.indexOf(object);
        return index >= 0 ? index : POSITION_NONE;
    }

    /**
     * The fragment list is rebuilt when switching between one's own and another channel, so the
     * Like tab is added or removed. Otherwise the existing fragments are reloaded with the index.
     */
    public void reload(String userIdx) {
        this.userIdx = userIdx;
        // Same own-channel test as setFragments: the index is non-empty and equal to the logged-in
        // user's index.
        boolean own = !userIdx.equals("")
                && userIdx.equals(AccountManager.getInstance().getUserIdx(ValdavoApp.getAppContext()));
        // Compares the wanted layout with the current one. Example: a user viewing another channel
        // (3 fragments) reloads with their own index, so own is true and size > 3 is false, and
        // the list is rebuilt with 4 fragments. Reloading with another user's index from the 3-tab
        // layout keeps the fragments.
        if (own != (fragments.size() > MAX_SIZE)) {
            setFragments(userIdx);
            notifyDataSetChanged();
            return;
        }
        // With the same layout, each channel fragment reloads for the new index, and the like
        // fragment runs its reselect handling instead.
        for (Fragment fragment : fragments) {
            if (fragment instanceof ChannelAbstractFragment) {
                ((ChannelAbstractFragment) fragment).reload(userIdx);
            }
            if (fragment instanceof LikePostFragment) {
                ((LikePostFragment) fragment).onLikeTabReselect();
            }
        }
        // The pager is notified in both branches; here getItemPosition keeps every fragment at its
        // current index.
        notifyDataSetChanged();
    }
}
