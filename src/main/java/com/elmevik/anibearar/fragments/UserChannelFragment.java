/*
 * Shows one user's channel: a header with the profile image, nickname and follow button, and a tab
 * strip paired with a ViewPager whose pages come from ChannelSectionPagerAdapter. The target user
 * index comes from the arguments, or from the signed-in account when that argument is empty. The
 * cached User from ModelManager is bound first. refreshUserChannel then fetches the channel, and
 * ChannelResponseListener replaces the user field and rebinds the header. The follow button is
 * disabled on inflation, on refresh and on resume, and a channel response or error enables it
 * again; follow taps change the local User before the server call. Count events arriving over
 * EventBus, and picked profile images, update the tab badges and the header image.
 */
package com.elmevik.anibearar.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.valdavo.andauthclientproject.models.UserInfo;
import com.elmevik.anibearar.ValdavoApp;
import com.elmevik.anibearar.MainActivity;
import com.elmevik.anibearar.PageDepthActivity;
import com.elmevik.anibearar.PageSwipeActivity;
import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.channel.ChannelSectionPagerAdapter;
import com.elmevik.anibearar.bus.ChannelCountEvent;
import com.elmevik.anibearar.bus.DialogEvent;
import com.elmevik.anibearar.bus.ToastEvent;
import com.elmevik.anibearar.dao.GoogleStorageDAO;
import com.elmevik.anibearar.dao.UserDAO;
import com.elmevik.anibearar.fragments.channel.ChannelFollowerFragment;
import com.elmevik.anibearar.fragments.channel.ChannelFollowingFragment;
import com.elmevik.anibearar.fragments.channel.ChannelUploadFragment;
import com.elmevik.anibearar.interfaces.OnImageSelectListener;
import com.elmevik.anibearar.interfaces.OnSingleClickListener;
import com.elmevik.anibearar.interfaces.OnUserChannelTabListener;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.managers.ModelManager;
import com.elmevik.anibearar.models.Notification;
import com.elmevik.anibearar.models.User;
import com.elmevik.anibearar.models.responses.ResponseChannel;
import com.elmevik.anibearar.models.responses.ResponseUser;
import com.elmevik.anibearar.ui.widgets.SimpleProgressDialog;
import com.elmevik.anibearar.ui.widgets.UserSubscribeButton;
import com.elmevik.anibearar.utils.BottomSheetDialogSingle;
import com.elmevik.anibearar.utils.CustomViewDialog;
import com.elmevik.anibearar.utils.Dlog;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.utils.PictureMoreViewBottomSheetDialog;
import com.elmevik.anibearar.utils.TimeHelper;
import com.elmevik.anibearar.utils.UrlHelper;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.elmevik.stringhelper.StringHelper;
import com.franmontiel.localechanger.LocaleChanger;
import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

/**
 * The fragment is its own listener for clicks, tab selection, page changes, picked images and
 * channel-tab reselection. onTabSelected and onPageSelected keep the tab strip and the pager on
 * the same index.
 */
public class UserChannelFragment extends AbstractActivityTitleSettingFragment implements View.OnClickListener, OnImageSelectListener, TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener, OnUserChannelTabListener {

    public static final int IMAGE_CAPTURE = 20;
    /**
     * Argument key read in onCreateView; a null or empty value there makes the fragment show the
     * signed-in user's channel.
     */
    public static final java.lang.String KEY_TARGET_USER_IDX = "TARGET_USER_IDX";
    /**
     * The channel fetch in flight; it is cancelled before every new fetch and in onDestroy.
     */
    private Call channelRequest;
    /**
     * Set from the arguments in onCreateView, or by setUserIdx and reload; onCreateView overwrites
     * it whenever the fragment has arguments.
     */
    private java.lang.String userIdx;
    private ViewPager viewPager;
    private UserSubscribeButton subscribeButton;
    private TextView userNicknameText;
    /**
     * Begins as the ModelManager cached copy, which may be null, and is replaced by a new instance
     * on every channel response. bindUserNickname, bindSubscribeButton and bindUserImage
     * dereference it, so refresh and onResume check it for null before calling them.
     */
    User user;
    ImageView userImage;
    private ChannelSectionPagerAdapter channelSectionPagerAdapter;
    private TabLayout tabLayout;
    /**
     * Root view kept across onCreateView calls; once it is non-null, later calls reuse it and only
     * rebind the tab titles.
     */
    private View view;

    /**
     * Stores idx as an argument; passing null or an empty string makes onCreateView fall back to
     * the signed-in user's index.
     */
    public static UserChannelFragment newInstance(java.lang.String idx) {
        UserChannelFragment fieldClickFragment = new UserChannelFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TARGET_USER_IDX, idx);
        fieldClickFragment.setArguments(args);
        return fieldClickFragment;
    }

    /**
     * onCreateView replaces this value whenever the fragment has arguments, so it only persists
     * for an instance created without them.
     */
    public void setUserIdx(java.lang.String userIdx) {
        this.userIdx = userIdx;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * No-op unless the host is a PageSwipeActivity. It runs on every onCreateView, so swiping
     * stays disabled after the view is recreated.
     */
    private void disableSwipeAction() {
        if (getActivity() != null && getActivity() instanceof PageSwipeActivity) {
            ((PageSwipeActivity) getActivity()).disableSwipeAction();
        }
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    @Override
    protected java.lang.String getTitle() {
        // The nickname is returned only when the parent is the current PageDepthFragment, the user
        // is loaded and it is not the signed-in account. For example, another user's channel in
        // the active depth page shows that nickname, while one's own channel shows the my-page
        // string.
        if (getParentFragment() instanceof PageDepthFragment && ((PageDepthFragment) getParentFragment()).isCurrentFragment()) {
            if (user == null || AccountManager.getInstance().getSelf().getIdx().equals(userIdx)) {
                return getString(R.string.mypage_mypage);
            }
            return user.getNickname();
        }
        return getString(R.string.mypage_mypage);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Arguments win over any earlier setUserIdx value; an empty argument resolves to the
            // signed-in account.
            if (StringHelper.isNullOrEmpty(bundle.getString(KEY_TARGET_USER_IDX))) {
                userIdx = AccountManager.getInstance().getUserIdx(getContext());
            } else {
                userIdx = bundle.getString(KEY_TARGET_USER_IDX);
            }
        }
        // May be null when ModelManager has nothing cached; the header then stays unbound until
        // the channel response arrives.
        user = ModelManager.getInstance().getUser(userIdx);
        // The adapter is built only on first inflation, together with the tabs created from it,
        // so the pager and the field always share the same adapter.
        if (view == null) {
            channelSectionPagerAdapter = new ChannelSectionPagerAdapter(userIdx, getChildFragmentManager());
        }
        disableSwipeAction();
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_channel, container, false);
            userImage = view.findViewById(R.id.user_tag_image);
            userNicknameText = view.findViewById(R.id.user_tag_nickname_text);
            subscribeButton = view.findViewById(R.id.user_tag_subscribe_button);

            // Tabs are built before the pager gets its adapter. Tabs are added by hand, not linked
            // to the pager, so tab i matches page i only because both are driven by the same
            // adapter count.
            setUpTabLayout(view);

            viewPager = view.findViewById(R.id.view_pager);

            viewPager.setAdapter(channelSectionPagerAdapter);
            // Keeps three pages on each side of the current one alive, so moving between nearby
            // tabs does not recreate their fragments.
            viewPager.setOffscreenPageLimit(3);
            // Both listeners are added once, on first inflation, so a reused view does not stack
            // duplicate listeners.
            viewPager.addOnPageChangeListener(UserChannelFragment.this);
            tabLayout.addOnTabSelectedListener(UserChannelFragment.this);


            userImage.setOnClickListener(this);
            userNicknameText.setOnClickListener(this);
            subscribeButton.setOnClickListener(this);

            // Stays disabled until refreshUserChannel's response or error enables it, so the
            // follow state cannot be toggled before the channel is loaded.
            subscribeButton.setEnabled(false);
        } else {
            // On a reused view only the tab custom views are rebound; the tabs, pager and
            // listeners already exist.
            updateTabTitle();
        }
        if (getContext() instanceof MainActivity && getContext() != null) {
            ((MainActivity) getContext()).setMainContentMarginTop((int) (75 * getContext().getResources().getDisplayMetrics().density));
            ((MainActivity) getContext()).setActionbarMode(3L);
        }

        // Sibling CommunityFragments in the same fragment manager get a bottom margin of 160 while
        // this channel is shown.
        if (getFragmentManager() != null) {
            List<Fragment> fragmentList = getFragmentManager().getFragments();
            if (fragmentList != null) {
                for (Fragment fragment : fragmentList) {
                    if (fragment instanceof CommunityFragment) {
                        ((CommunityFragment) fragment).setFragmentBottomMargin(160);
                    }
                }
            }
        }
        return view;
    }

    /**
     * Passes each tab's existing custom view back to the adapter with its index, so the labels
     * follow the adapter's current data without recreating tabs.
     */
    private void  updateTabTitle() {
        if (tabLayout != null && (channelSectionPagerAdapter != null || tabLayout.getTabCount() == channelSectionPagerAdapter.getCount())) {
            for (int i = 0; i < tabLayout.getTabCount(); ++i) {
                View customView = tabLayout.getTabAt(i).getCustomView();
                channelSectionPagerAdapter.bindCustomView(customView, i);
            }
        }
    }

    /**
     * Creates one tab per adapter page by inflating the adapter's tab layout and binding it to
     * index i. It must run after the adapter exists, which onCreateView ensures.
     */
    private void setUpTabLayout(View view) {
        tabLayout = view.findViewById(R.id.tabs);
        for (int i = 0; i < channelSectionPagerAdapter.getCount(); i++) {
            View customView = getLayoutInflater().inflate(channelSectionPagerAdapter.getCustomView(), null);
            channelSectionPagerAdapter.bindCustomView(customView, i);
            tabLayout.addTab(tabLayout.newTab().setCustomView(customView));
        }
    }

    /**
     * Skipped until the view has been inflated; the caller must already hold a non-null user,
     * since its index selects the image to load.
     */
    final void bindUserImage() {
        if (userImage != null) {
            if (userImage.getContext() != null)
                new GoogleStorageDAO(userImage.getContext()).loadUserImage(user.getIdx(), userImage, true, true);
        }
    }

    private void bindUserNickname() {
        // Resigned accounts show a fixed notice instead of their nickname.
        if (user.isResigned()) {
            userNicknameText.setText(R.string.notify_unregisted_account);
        } else {
            userNicknameText.setText(user.getNickname());
        }
    }

    private void bindSubscribeButton() {
        // Returns early when the fragment is detached, because isSelf needs a Context.
        if (getContext() == null) {
            return;
        }
        if (user.isSelf(getContext())) {
            // The signed-in user's own channel gets type 3, and its selected state is left
            // untouched.
            subscribeButton.setType(3);
        } else {
            // Other users get type 1, with the selected state mirroring the current local follow
            // flag.
            subscribeButton.setType(1);
            subscribeButton.setSelected(user.isFollowing());
        }
    }

    /**
     * Same steps as onResume, but without reloading the adapter pages or rebinding the tab titles.
     */
    public void refresh() {
        subscribeButton.setEnabled(false);
        try {
            // EventBus throws when the same subscriber registers twice; catching it lets both
            // refresh and onResume register without tracking whether they already did.
            EventBus.getDefault().register(UserChannelFragment.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        refreshUserChannel();
        if (user != null) {
            bindUserImage();
            bindUserNickname();
            bindSubscribeButton();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        subscribeButton.setEnabled(false);
        try {
            EventBus.getDefault().register(UserChannelFragment.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        refreshUserChannel();
        // Every resume reloads the pages for the current userIdx, in addition to refetching the
        // channel header.
        channelSectionPagerAdapter.reload(userIdx);
        if (user != null) {
            bindUserImage();
            bindUserNickname();
            bindSubscribeButton();
            // Tab titles are rebound only when a user is available, together with the header.
            updateTabTitle();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Count events posted while the fragment is stopped are not received; the next
            // onResume or refresh registers again.
            EventBus.getDefault().unregister(UserChannelFragment.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // The channel callbacks touch this fragment's views and fields, so the pending request is
        // cancelled before the fragment goes away.
        cancelRequest();
        super.onDestroy();
    }

    @Override
    public void onClick(View clickView) {
        synchronized (clickView) {
            // The tapped view is disabled and re-enabled 600 ms later by the posted Runnable,
            // which drops quick repeat taps on any of the three views, including the nickname.
            clickView.setEnabled(false);
            if (clickView == userImage) {
                if (user != null) {
                    // locateListener is the navigation callback inherited from the base fragment;
                    // it is skipped while no user is loaded.
                    locateListener.locateToUserImageChange(user.getIdx(), user.getNickname(), null);
                }
            } else if (clickView == userNicknameText) {
                // Nickname taps have no action.
            } else if (clickView == subscribeButton) {
                // Another user already followed gets a confirmation sheet first; another user not
                // yet followed is followed at once; one's own channel opens account management
                // instead.
                if (!user.isSelf(getContext())) {
                    if (user.isFollowing()) {
                        onUnfollowButtonClick();
                    } else {
                        toggleSubscribe();
                    }
                } else {
                    locateListener.locateToAccountManage(null);
                }
                // Rebinds right after the branch. After a direct toggle it shows the new local
                // state at once; after the sheet opens it shows the unchanged state until the user
                // answers.
                bindSubscribeButton();
            }
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (clickView != null) {
                        clickView.setEnabled(true);
                    }
                }
            }, 600);
        }
    }

    /**
     * The local follow state is flipped first. The server call then receives the already-flipped
     * value. On error the local state is flipped back.
     */
    void toggleSubscribe() {
        // Captures the instance being flipped, because a channel response may replace the user
        // field before the server answers. For example, if following goes from false to true and
        // the request then fails, target returns to false, and the button is rebound only if that
        // same instance is still shown.
        final User target = user;
        user.toggleFollow(getContext());
        new UserDAO(getContext()).subscribe(
                user.getIdx(), user.isFollowing(),
                new NetworkListener.RetroResponseListener<java.lang.String>() {
                    @Override
                    public void onResponse(java.lang.String response) {
                        super.onResponse(response);
                    }
                },
                new NetworkListener.RetroErrorListener() {
                    @Override
                    public void onErrorResponse(int statusCode) {
                        super.onErrorResponse(statusCode);
                        // Uses the application context because the fragment may be detached by the
                        // time the error arrives.
                        target.toggleFollow(ValdavoApp.getAppContext());
                        if (target == user) {
                            bindSubscribeButton();
                        }
                    }
                });
    }

    /**
     * Builds a bottom sheet with the profile image and a confirmation line that names the user.
     * Only the yes button unfollows, both buttons dismiss it, and cancelling with back or an
     * outside tap leaves the follow state unchanged.
     */
    private void onUnfollowButtonClick() {
        LayoutInflater inflate = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflate.inflate(R.layout.view_unfollow_dialog, null);
        ImageView profileImage = popupView.findViewById(R.id.profile_image);
        TextView unfollowText = popupView.findViewById(R.id.unfollow_text);
        TextView yesButton = popupView.findViewById(R.id.yes_button);
        TextView noButton = popupView.findViewById(R.id.no_button);

        // The image is loaded with userImage's context into the sheet's own ImageView, not the
        // header.
        new GoogleStorageDAO(userImage.getContext()).loadUserImage(user.getIdx(), profileImage, true, true);

        unfollowText.setText(getContext().getString(R.string.mypage_isunfollow, user.getNickname()));

        final Dialog customBottomSheetDialog = BottomSheetDialogSingle.getInstance(getContext(), R.style.CustomBottomSheetDialog);

        customBottomSheetDialog.setContentView(popupView);
        customBottomSheetDialog.setCancelable(true);
        customBottomSheetDialog.show();

        // A single listener serves both buttons and tells them apart by comparing the view.
        final OnSingleClickListener singleClickListener = new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (view == yesButton) {
                    // While the user is followed, toggling turns following from true to false and
                    // sends that value to the server.
                    toggleSubscribe();
                    bindSubscribeButton();
                }

                customBottomSheetDialog.dismiss();
            }
        };

        yesButton.setOnClickListener(singleClickListener);
        noButton.setOnClickListener(singleClickListener);
    }

    private void onMenuPictureChangeButtonClick() {
        new PictureMoreViewBottomSheetDialog.Builder(getContext())
                .setDeleteClickListener(view -> new CustomViewDialog.Builder(getContext())
                        .setMessage(R.string.menu_profile_00007)
                        .setImageResource(R.drawable.popup_icon_delete)
                        .setPositiveOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                SimpleProgressDialog progressDialog = SimpleProgressDialog.show(getContext(), null);

                                if (AccountManager.getInstance().getUserIdx(getContext()) == null) {
                                    progressDialog.dismiss();
                                    return;
                                }

                                AccountManager.getInstance().startDeleteUserProfile(getContext(),
                                        result -> {
                                            if (result instanceof String) {

                                                user.setImageSet(false);
                                                userImage.setImageDrawable(userImage.getContext().getDrawable(R.drawable.comment_profile_default));

                                                if (getContext() != null) {
                                                    EventBus.getDefault().post(new ToastEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.menu_profile_00010)));
                                                }
                                                bindUserImage();
                                                progressDialog.dismiss();
                                            } else {
                                                Dlog.d(result.toString());

                                                if (result instanceof Integer) {
                                                    new NetworkListener.ErrorResponseListener().onErrorResponse((Integer) result);
                                                } else if (result instanceof VolleyError && ((VolleyError) result).networkResponse != null
                                                        && ((VolleyError) result).networkResponse.statusCode == 401 && getContext() != null) {
                                                    EventBus.getDefault().post(new DialogEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.expire_token), LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm), view1 -> {
                                                        AccountManager.getInstance().logout(getContext());
                                                    }));
                                                }
                                                progressDialog.dismiss();
                                            }
                                        });
                            }
                        })
                        .setNegativeOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        })
                        .show()
                )
                .setSelectClickListener(view -> locateListener.locateToImagePick(UserChannelFragment.this, null))
                .setTakeClickListener(view -> locateListener.locateToImageTake(UserChannelFragment.this, null))
                .setIsImageSet(user.isImageSet())
                .show();
    }

    @Override
    public void onImageSelect(Uri uri) {
        // The progress dialog is shown first, so every exit path below must dismiss it.
        SimpleProgressDialog progressDialog = SimpleProgressDialog.show(getContext(), null);

        // Without a signed-in account there is nothing to upload to, so the dialog closes and no
        // request is sent.
        if (AccountManager.getInstance().getUserIdx(getContext()) == null) {
            progressDialog.dismiss();
            return;
        }

        AccountManager.getInstance().startRequestUserProfileUploadURL(getContext(),
                result -> {
                    // A UserInfo result carries the upload URL. It is stored on the signed-in user
                    // first, and then the picked uri is posted there, with userImage and user
                    // passed along.
                    if (result instanceof UserInfo) {

                        if (AccountManager.getInstance().getSelf() != null) {
                            AccountManager.getInstance().getSelf().setImageUrl(((UserInfo) result).getUrl());
                        }

                        new GoogleStorageDAO(getContext()).postProfileImage(((UserInfo) result).getUrl(), uri, userImage,
                                user, AccountManager.getInstance().getMaxAge(getContext(), UrlHelper.getFirebaseMaxAge()));

                        // Dismissed as soon as postProfileImage returns.
                        progressDialog.dismiss();
                    } else {
                        Dlog.d(result.toString());
                        // Only a 401 with an attached activity posts the expired-token dialog,
                        // whose confirm button logs out; other failures are only logged.
                        if (result instanceof VolleyError && ((VolleyError) result).networkResponse != null
                                && ((VolleyError) result).networkResponse.statusCode == 401 && getActivity() != null) {
                            EventBus.getDefault().post(new DialogEvent(
                                    LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.expire_token),
                                    LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm),
                                    view -> {
                                        AccountManager.getInstance().logout(getContext());
                                    }));
                        }

                        progressDialog.dismiss();
                    }
                });
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The two callbacks drive each other, and the loop ends because selecting the tab or page
        // that is already selected reports no new selection.
        tabLayout.getTabAt(tab.getPosition()).select();
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab strip on the page the user swiped to.
        tabLayout.getTabAt(position).select();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onUserChannelReselect() {
        // Refetches the header, then refreshes the list of the currently selected page if that
        // page is an AbstractRecyclerFragment with an adapter.
        this.refreshUserChannel();
        Fragment fragment = channelSectionPagerAdapter.getItem(tabLayout.getSelectedTabPosition());
        if (fragment instanceof AbstractRecyclerFragment &&
                ((AbstractRecyclerFragment) fragment).adapter != null) {
            ((AbstractRecyclerFragment) fragment).adapter.refresh();
        }
    }

    /**
     * Runs on the main thread, and only while the fragment is registered, that is, from refresh or
     * onResume until onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void bindUser(ChannelCountEvent channelCountEvent) {
        bindCountText(channelCountEvent.getUser());
    }

    /**
     * Picks the count for each tab from its page's fragment type: uploads get the post count,
     * following gets the following count, followers gets the follower count, and LikePostFragment
     * gets the favorite count. Tabs whose page matches none of these keep their text.
     */
    public void bindCountText(User user) {
        for (int i = 0; i < tabLayout.getTabCount(); ++i) {
            Fragment fragment = channelSectionPagerAdapter.getItem(i);
            if (fragment instanceof ChannelUploadFragment) {
                TextView countText = tabLayout.getTabAt(i).getCustomView().findViewById(R.id.count);
                countText.setText(TimeHelper.withSuffix(user.getPostCount()));
            } else if (fragment instanceof ChannelFollowingFragment) {
                TextView countText = tabLayout.getTabAt(i).getCustomView().findViewById(R.id.count);
                countText.setText(TimeHelper.withSuffix(user.getFollowingCount()));
            } else if (fragment instanceof ChannelFollowerFragment) {
                TextView countText = tabLayout.getTabAt(i).getCustomView().findViewById(R.id.count);
                countText.setText(TimeHelper.withSuffix(user.getFollowerCount()));
            } else if (fragment instanceof LikePostFragment) {
                TextView countText = tabLayout.getTabAt(i).getCustomView().findViewById(R.id.count);
                countText.setText(TimeHelper.withSuffix(user.getFavoriteCount()));
            }
        }
    }

    /**
     * Writes into the tab at index 3 whatever page sits there, so the strip must hold at least
     * four tabs.
     */
    public void bindCountText(int count) {
        TextView countText = tabLayout.getTabAt(3).getCustomView().findViewById(R.id.count);
        countText.setText(TimeHelper.withSuffix(count));
    }

    public void refreshUserChannel() {
        // Does nothing when signed out, so the follow button keeps whatever enabled state it had.
        if (!AccountManager.getInstance().isLoggedIn(getContext())) {
            return;
        }
        // The previous fetch is cancelled first, so only the latest request for userIdx is left to
        // deliver a response.
        cancelRequest();
        channelRequest = new UserDAO(getContext()).getUserChannel(
                userIdx,
                new ChannelResponseListener() {
                    @Override
                    public void onResponse(ResponseChannel response) {
                        super.onResponse(response);
                        subscribeButton.setEnabled(true);
                    }
                },
                new NetworkListener.RetroErrorListener() {
                    @Override
                    public void onErrorResponse(int statusCode) {
                        super.onErrorResponse(statusCode);
                        // Maps specific status codes to click handlers and passes them, with the
                        // context, to the base error handler.
                        HashMap<Integer, View.OnClickListener> listenerMap = new HashMap<>();
                        listenerMap.put(411, view -> {
                            // For code 411 on one's own channel, the app goes to login and this
                            // screen finishes. For another user's channel, the cached notification
                            // and user for that index are deleted and a PageDepthActivity host is
                            // closed.
                            if (userIdx.equals(AccountManager.getInstance().getUserIdx(getContext()))) {
                                locateListener.locateToLogin(null);
                                finish(false);
                            } else {
                                Notification notification = ModelManager.getInstance().getNotification(userIdx);
                                if (notification != null) {
                                    notification.delete(ValdavoApp.getAppContext());
                                }
                                if (user != null)
                                    user.delete(ValdavoApp.getAppContext());
                                if (getContext() instanceof PageDepthActivity) {
                                    ((PageDepthActivity) getContext()).closeActivity();
                                }
                            }
                        });
                        // Codes 421, 422 and 426 share one handler that deletes the cached user,
                        // sets result code 123123 on the host activity and finishes.
                        listenerMap.put(421, getOnClickListener());
                        listenerMap.put(422, getOnClickListener());
                        listenerMap.put(426, getOnClickListener());
                        super.onErrorResponse(getContext(), statusCode, listenerMap);

                        // The follow button is enabled again even after an error.
                        subscribeButton.setEnabled(true);

                        // A 401 additionally posts the expired-token dialog; its confirm button
                        // logs out using the context captured when the error arrived.
                        if (statusCode == 401) {
                            eventDialog(getContext());
                        }
                    }

                    private void eventDialog(Context context) {
                        if (context != null) {
                            EventBus.getDefault().post(new DialogEvent(
                                    LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.expire_token),
                                    LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm),
                                    view -> {
                                        AccountManager.getInstance().logout(context);
                                    }));
                        }
                    }

                    private View.OnClickListener getOnClickListener() {
                        return view -> {
                            // Checked because the handler can run after the fragment is detached;
                            // getContext returns the host activity, which makes the cast valid.
                            if (getContext() != null) {
                                if (user != null) {
                                    user.delete(getContext());
                                }
                                ((Activity) getContext()).setResult(123123);
                                finish(false);
                            }
                        };
                    }
                }
        );
    }

    private void cancelRequest() {
        if (channelRequest != null) {
            channelRequest.cancel();
        }
    }

    /**
     * Switches the fragment to another user without recreating it. The header still shows the old
     * user until the new response arrives, and a later onCreateView with arguments resets userIdx
     * to the argument value.
     */
    public void reload(java.lang.String idx) {
        userIdx = idx;
        refreshUserChannel();
        channelSectionPagerAdapter.reload(userIdx);
    }

    /**
     * Builds a fresh User from the response: subscriber_count becomes the follower count,
     * subscribee_count the following count, and the photo flag becomes imageSet. Replacing the
     * field means a pending toggleSubscribe error no longer rebinds the button for its old
     * instance.
     */
    private class ChannelResponseListener extends NetworkListener.RetroGenericResopnseListener<ResponseChannel> {

        @Override
        public void onResponse(ResponseChannel response) {
            super.onResponse(response);
            ResponseUser user = response.getChannel();
            UserChannelFragment.this.user = User.Builder.getBuilder(user.getUser_idx())
                    .setFollowing(user.isFollowing())
                    .setFollowerCount(user.getSubscriber_count())
                    .setFollowingCount(user.getSubscribee_count())
                    .setPostCount(user.getPost_count())
                    .setNickname(user.getNickname())
                    .setProfileUrl(user.getProfileUrl())
                    .setImageSet(user.isPhoto())
                    .setEmail(user.getEmail())
                    .build();

            bindUserImage();
            bindUserNickname();
            bindSubscribeButton();

            // Enables the follow button once the header reflects the server's follow state.
            subscribeButton.setEnabled(true);
        }
    }
}
