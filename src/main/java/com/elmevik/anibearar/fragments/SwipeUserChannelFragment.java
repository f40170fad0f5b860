/*
 * Shows one user's channel: a header with avatar, nickname and a follow-or-edit button, above tabs
 * that mirror the pages of a ChannelSectionPagerAdapter in a ViewPager. The user index comes from
 * the fragment arguments, falling back to the logged-in user, and a cached User from ModelManager
 * fills the header until the network answers. Each resume registers with EventBus, reloads the
 * channel through UserDAO and lets the response listener replace the user and rebind the header.
 * Follow changes are applied locally before the request, avatar edits go through AccountManager
 * and GoogleStorageDAO, and ChannelCountEvent posts fill the tab badges.
 */
package com.elmevik.anibearar.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.elmevik.anibearar.fragments.channel.ChannelAbstractFragment;
import com.elmevik.anibearar.fragments.channel.ChannelFollowerFragment;
import com.elmevik.anibearar.fragments.channel.ChannelFollowingFragment;
import com.elmevik.anibearar.fragments.channel.ChannelUploadFragment;
import com.elmevik.anibearar.interfaces.OnChangeUserIdxListener;
import com.elmevik.anibearar.interfaces.OnImageSelectListener;
import com.elmevik.anibearar.interfaces.OnSingleClickListener;
import com.elmevik.anibearar.interfaces.OnUserChannelTabListener;
import com.elmevik.anibearar.interfaces.PageContainerListener;
import com.elmevik.anibearar.interfaces.PageSwipeListener;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.managers.ModelManager;
import com.elmevik.anibearar.models.Notification;
import com.elmevik.anibearar.models.User;
import com.elmevik.anibearar.models.responses.ResponseChannel;
import com.elmevik.anibearar.models.responses.ResponseUser;
import com.elmevik.anibearar.ui.widgets.SimpleProgressDialog;
import com.elmevik.anibearar.ui.widgets.UserSubscribeButton;
import com.elmevik.anibearar.ui.widgets.line.LineLoginDelegate;
import com.elmevik.anibearar.utils.BottomSheetDialogSingle;
import com.elmevik.anibearar.utils.CustomViewDialog;
import com.elmevik.anibearar.utils.Dlog;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.utils.LoginHelper;
import com.elmevik.anibearar.utils.PictureMoreViewBottomSheetDialog;
import com.elmevik.anibearar.utils.TimeHelper;
import com.elmevik.anibearar.utils.UrlHelper;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.elmevik.anibearar.utils.observer.WeakReferenceObservable;
import com.elmevik.anibearar.utils.observer.WeakReferenceObserver;
import com.franmontiel.localechanger.LocaleChanger;
import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

/**
 * Acts as its own listener for clicks, keys, tab and page selection, image picking and User
 * changes, so the wiring in onCreate and onCreateView points back to this one instance.
 */
@SuppressWarnings("FieldCanBeLocal")
public class SwipeUserChannelFragment extends AbstractActivityTitleSettingFragment
        implements View.OnClickListener, OnImageSelectListener, TabLayout.OnTabSelectedListener
        , ViewPager.OnPageChangeListener
        , OnUserChannelTabListener, OnChangeUserIdxListener
        , View.OnKeyListener, WeakReferenceObserver {
    /**
     * Argument key for the channel owner's index; when it is absent, onCreate uses the logged-in
     * user's index.
     */
    public static final String KEY_TARGET_USER_IDX = "userIdx";
    private ChannelSectionPagerAdapter channelSectionPagerAdapter;
    /**
     * Index whose channel is shown; refreshUserChannel and the pager adapter both key on it, and
     * changeUserIdx swaps it in place.
     */
    private String userIdx;
    private Bundle bundle;
    private View backButton;
    private View moreButton;
    private TextView toolbarTitle;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private UserSubscribeButton subscribeButton;

    ImageView userImage;
    private TextView userNicknameText;
    /**
     * Channel owner; starts as the cached model, is replaced on every channel response, and may be
     * null until then, so the bind calls are reached only behind null checks on it.
     */
    User user;

    /**
     * Pending channel request, cancelled before each new one so only the latest response rebinds
     * the header.
     */
    private Call channelRequest;

    private PageContainerListener pageContainerListener;
    private PageSwipeListener pageSwipeListener;

    /**
     * The bundle becomes both the field and the arguments so onCreate can read it back; the
     * container listener is kept only in a field, so it exists only on instances built here.
     */
    public static SwipeUserChannelFragment newInstance(Bundle bundle, PageContainerListener pageContainerListener) {
        SwipeUserChannelFragment f = new SwipeUserChannelFragment();

        f.bundle = bundle;
        f.setArguments(bundle);
        f.pageContainerListener = pageContainerListener;

        return f;
    }

    /**
     * Runs before onCreate, so the swipe listener is already set when onCreate reports page 0.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PageSwipeListener) {
            pageSwipeListener = (PageSwipeListener) context;
        }
    }

    public void setUserIdx(String userIdx) {
        this.userIdx = userIdx;
    }

    /**
     * Without arguments nothing is set up, including the adapter that onCreateView hands to the
     * pager. With them, the user is registered as an observer only if the cache already holds it;
     * update then reacts to its follower changes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = getArguments();

        if(bundle != null){
            userIdx = bundle.getString(KEY_TARGET_USER_IDX, AccountManager.getInstance().getUserIdx(getContext()));
            user = ModelManager.getInstance().getUser(userIdx);
            if(user != null){
                user.registerObserver(this);
            }
            channelSectionPagerAdapter = new ChannelSectionPagerAdapter(userIdx, getChildFragmentManager());
            // Tells the hosting swipe container that the first page is selected.
            if (pageSwipeListener != null)
                pageSwipeListener.onSwipePageSelected(0);

        }else{
            Dlog.d("bundle is null");
        }
    }

    /**
     * Inflated once and reused, so a later onCreateView returns the same views with their
     * listeners still attached.
     */
    private View view;

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.mypage_mypage);
    }

    /**
     * On the first call the layout is inflated and wired; later calls only rebind the tab views,
     * since the tabs and listeners already exist.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.swipe_fragment_channel, container, false);
            // Focus is taken so this view's key listener receives the back key in onKey.
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener(this);

            userImage = view.findViewById(R.id.user_tag_image);
            userNicknameText = view.findViewById(R.id.user_nickname_text);
            subscribeButton = view.findViewById(R.id.user_tag_subscribe_button);

            setUpTabLayout(view);

            viewPager = view.findViewById(R.id.view_pager);
            viewPager.setAdapter(channelSectionPagerAdapter);
            // Keeps up to three pages on each side of the current one alive instead of destroying
            // them on swipe.
            viewPager.setOffscreenPageLimit(3);

            // Pager and tabs listen to each other: a tab pick moves the pager in onTabSelected and
            // a swipe selects the tab in onPageSelected.
            viewPager.addOnPageChangeListener(this);
            tabLayout.addOnTabSelectedListener(this);

            userImage.setOnClickListener(this);
            userNicknameText.setOnClickListener(this);
            subscribeButton.setOnClickListener(this);

            // Stays disabled until refreshUserChannel gets a response or an error back, both of
            // which enable it.
            subscribeButton.setEnabled(false);
            initToolbar(view);
        } else {
            updateTabTitle();
        }

        // Top margin is 75 dp converted to pixels; at a display density of 2.0 that is 150.
        if (getContext() instanceof MainActivity) {
            ((MainActivity) getContext()).setMainContentMarginTop((int) (75 * getContext().getResources().getDisplayMetrics().density));
        }

        // Every CommunityFragment in the same fragment manager gets a bottom margin of 160.
        List<Fragment> fragments = getFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof CommunityFragment) {
                    ((CommunityFragment) fragment).setFragmentBottomMargin(160);
                }
            }
        }

        return view;
    }


    /**
     * Rebinds each existing tab's custom view to its adapter position without recreating the tabs.
     */
    private void updateTabTitle() {
        if (tabLayout != null && (channelSectionPagerAdapter != null
                || tabLayout.getTabCount() == channelSectionPagerAdapter.getCount())) {
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                View customView = tabLayout.getTabAt(i).getCustomView();
                channelSectionPagerAdapter.bindCustomView(customView, i);
            }
        }
    }

    /**
     * Rebuilds all tabs from scratch, one per adapter page, each with a new custom view bound to
     * its position, so tab i always pairs with adapter page i, which bindCountText relies on.
     */
    private void setUpTabLayout(View view) {
        tabLayout = view.findViewById(R.id.tabs);

        tabLayout.removeAllTabs();
        for (int i = 0; i < channelSectionPagerAdapter.getCount(); i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setCustomView(channelSectionPagerAdapter.getCustomView());
            channelSectionPagerAdapter.bindCustomView(tab.getCustomView(), i);
            tabLayout.addTab(tab);
        }
    }

    /**
     * Loads the avatar by user index through GoogleStorageDAO; does nothing when the user, the
     * image view or its context is missing.
     */
    void bindUserImage() {
        if(user != null){
            if(userImage != null){
                if(userImage.getContext() != null){
                    GoogleStorageDAO googleStorageDAO = new GoogleStorageDAO(userImage.getContext());
                    googleStorageDAO.loadChannelUserImage(userImage, user.getIdx(), true);
                }
            }
        }
    }


    /**
     * Toolbar title and header show the same text; a resigned account shows a fixed notice instead
     * of its nickname. Needs a non-null user and the views from onCreateView.
     */
    private void bindUserNickname() {
        if (user.isResigned()) {
            toolbarTitle.setText(R.string.notify_unregisted_account);
            userNicknameText.setText(R.string.notify_unregisted_account);
        } else {
            toolbarTitle.setText(user.getNickname());
            userNicknameText.setText(user.getNickname());
        }

    }

    /**
     * The own channel gets type 2, whose click opens the picture menu in onClick; anyone else gets
     * type 1 with the selected state mirroring isFollowing. A null context falls into the second
     * branch.
     */
    private void bindSubscribeButton() {
        if (getContext() != null && user.isSelf(getContext())) {
            subscribeButton.setType(2);
        } else {
            subscribeButton.setType(1);
            subscribeButton.setSelected(user.isFollowing());
        }
    }

    /**
     * Same sequence as onResume without the tab rebuild, for reloading the page outside the
     * lifecycle.
     */
    public void refresh() {
        subscribeButton.setEnabled(false);
        // EventBus throws when a subscriber is registered twice, and both refresh and onResume
        // register, so the exception is caught and only printed.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        refreshUserChannel();
        // Binds the cached user at once; the channel response rebinds with the server data later.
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
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        refreshUserChannel();
        if (user != null) {
            bindUserImage();
            bindUserNickname();
            bindSubscribeButton();
        }

        // Tabs are rebuilt on each resume, so their views are created again from the adapter's
        // current state.
        if(view != null)
            setUpTabLayout(view);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Unregisters from EventBus and from the current user's observers; failures are only
        // printed.
        try {
            EventBus.getDefault().unregister(this);
            if(user != null){
                user.unregisterObserver(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The clicked view is disabled and re-enabled 600 ms later, which blocks double taps. A
     * nickname tap does nothing beyond that.
     */
    @Override
    public void onClick(final View v) {
        synchronized (v) {
            v.setEnabled(false);
            if (v == userImage) {
                if (user != null) {
                    locateListener.locateToUserImageChange(userIdx, user.getNickname(), null);
                }
            } else if (v == userNicknameText) {

            } else if (v == subscribeButton) {

                if (getContext() == null) {
                    return;
                }

                // Logged-out users are sent to login; the button is re-enabled here because this
                // branch returns before the common re-enable at the end.
                if (!AccountManager.getInstance().isLoggedIn(getContext())) {
                    LoginHelper.show(getContext(), false);
                    new Handler().postDelayed(() -> v.setEnabled(true), 600);
                    return;
                }

                // For another user, an unfollow asks for confirmation first while a follow happens
                // at once; on the own channel the button opens the picture menu.
                if (!user.isSelf(getContext())) {
                    if (user.isFollowing()) {
                        onUnfollowButtonClick();
                    } else {
                        toggleSubscribe();
                    }
                } else {
                    onMenuPictureChangeButtonClick();
                }
                // Rebinds immediately, so a follow shows at once; an unfollow only changes state
                // when the dialog's yes button runs toggleSubscribe.
                bindSubscribeButton();
            } else if (v == moreButton) {
                if (pageSwipeListener != null)
                    pageSwipeListener.onClickToolbarMenu(v.getId());
            } else if (v == backButton) {
                // Back prefers the container listener passed to newInstance and falls back to the
                // hosting PageSwipeActivity.
                if (pageContainerListener != null) {
                    pageContainerListener.onSwipeBack();

                } else if (getActivity() != null && getActivity() instanceof PageSwipeActivity) {
                    ((PageSwipeActivity) getActivity()).onSwipeBack();
                }
            }

            new Handler().postDelayed(() -> v.setEnabled(true), 600);
        }
    }

    /**
     * The local follow state flips first, and the request sends the state read after the flip. On
     * a failure the local state is flipped back.
     */
    void toggleSubscribe() {
        if (getContext() != null) {
            // The user at call time is captured because a channel response may replace the user
            // field before the error arrives; the revert always hits the object that was flipped
            // and rebinds only if it is still the one shown.
            final User target = user;
            user.toggleFollow(getContext());
            UserDAO userDAO = new UserDAO(getContext());
            userDAO.subscribe(user.getIdx(), user.isFollowing(), new NetworkListener.RetroResponseListener<String>() {
                @Override
                public void onResponse(String response) {
                    super.onResponse(response);
                }
            }, new NetworkListener.RetroErrorListener() {
                @Override
                public void onErrorResponse(int statusCode) {
                    super.onErrorResponse(statusCode);
                    // The application context lets the revert run even when the fragment no longer
                    // has a context.
                    target.toggleFollow(ValdavoApp.getAppContext());
                    if (target == user) {
                        bindSubscribeButton();
                    }
                }
            });
        }
    }

    /**
     * Confirmation sheet with the user's picture and nickname; yes turns the follow off and
     * rebinds, and either button closes the sheet.
     */
    private void onUnfollowButtonClick() {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View sheetView = mInflater.inflate(R.layout.view_unfollow_dialog, null);

        ImageView profileImage = sheetView.findViewById(R.id.profile_image);
        TextView unfollowText = sheetView.findViewById(R.id.unfollow_text);
        TextView yesButton = sheetView.findViewById(R.id.yes_button);
        TextView noButton = sheetView.findViewById(R.id.no_button);

        GoogleStorageDAO googleStorageDAO = new GoogleStorageDAO(userImage.getContext());
        googleStorageDAO.loadUserImage(user.getIdx(), profileImage, true, false);

        unfollowText.setText(getContext().getString(R.string.mypage_isunfollow, user.getNickname()));

        final Dialog customBottomSheetDialog = BottomSheetDialogSingle.getInstance(getContext(), R.style.CustomBottomSheetDialog);
        customBottomSheetDialog.setContentView(sheetView);
        customBottomSheetDialog.setCancelable(true);
        customBottomSheetDialog.show();

        final OnSingleClickListener listener = new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (v == yesButton) {
                    toggleSubscribe();
                    bindSubscribeButton();
                }
                customBottomSheetDialog.dismiss();
            }
        };

        yesButton.setOnClickListener(listener);
        noButton.setOnClickListener(listener);
    }

    /**
     * Menu for the own avatar: delete asks for confirmation first, while select and take open the
     * picker or camera flow with this fragment passed as the image listener.
     */
    private void onMenuPictureChangeButtonClick() {
        PictureMoreViewBottomSheetDialog.Builder builder = new PictureMoreViewBottomSheetDialog.Builder(getContext());
        builder.setDeleteClickListener(v -> {
                    new CustomViewDialog.Builder(getContext())
                            .setMessage(R.string.menu_profile_00007)
                            .setImageResource(R.drawable.popup_icon_delete)
                            .setPositiveOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The progress dialog covers the deletion and is dismissed on
                                    // every path, including when no user is logged in.
                                    final SimpleProgressDialog dialog = SimpleProgressDialog.show(getContext(), null);
                                    if (AccountManager.getInstance().getUserIdx(getContext()) == null) {
                                        dialog.dismiss();
                                        return;
                                    }

                                    AccountManager.getInstance().startDeleteUserProfile(getContext(), result -> {
                                        // A String result means success: the local user is marked
                                        // as having no picture, the default avatar is shown, and a
                                        // toast is posted.
                                        if (result instanceof String) {
                                            user.setImageSet(false);
                                            userImage.setImageDrawable(userImage.getContext().getDrawable(R.drawable.comment_profile_default));
                                            if (getContext() != null) {
                                                EventBus.getDefault().post(new ToastEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.menu_profile_00010)));
                                            }

                                            bindUserImage();

                                            dialog.dismiss();
                                        } else{
                                            // Integer results go to the generic error listener; a
                                            // VolleyError with status 401 posts a dialog whose
                                            // confirm logs out.
                                            if(result instanceof Integer) {
                                                NetworkListener.ErrorResponseListener listener = new NetworkListener.ErrorResponseListener();
                                                listener.onErrorResponse((Integer) result);
                                            } else if(result instanceof VolleyError) {
                                                VolleyError error = (VolleyError) result;
                                                if(error.networkResponse != null && error.networkResponse.statusCode == 401 && getActivity() != null) {
                                                    EventBus.getDefault().post(new DialogEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.expire_token),
                                                            LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm),
                                                            c -> AccountManager.getInstance().logout(getContext())));
                                                }
                                            }
                                            dialog.dismiss();
                                        }
                                    });
                                }
                            })
                            .setNegativeOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                }
        ).setSelectClickListener(v -> locateListener.locateToImagePick(this, null))
                .setTakeClickListener(v -> locateListener.locateToImageTake(this, null)).show();
    }

    /**
     * Uploads a picked image in two steps: AccountManager supplies an upload URL inside a
     * UserInfo, then GoogleStorageDAO posts the image there and updates the avatar view. The self
     * model gets the new URL before the upload starts.
     */
    @Override
    public void onImageSelect(Uri uri) {
        final SimpleProgressDialog dialog = SimpleProgressDialog.show(getContext(), null);

        if (AccountManager.getInstance().getUserIdx(getContext()) == null) {
            dialog.dismiss();
            return;
        }

        AccountManager.getInstance().startRequestUserProfileUploadURL(getContext(), result -> {
            if (result instanceof UserInfo) {
                if (AccountManager.getInstance().getSelf() != null) {
                    AccountManager.getInstance().getSelf().setImageUrl(((UserInfo)result).getUrl());
                }

                GoogleStorageDAO googleStorageDAO = new GoogleStorageDAO(getContext());
                googleStorageDAO.postProfileImage(((UserInfo) result).getUrl(), uri, userImage, user,
                        AccountManager.getInstance().getMaxAge(getContext(), UrlHelper.getFirebaseMaxAge()));
                dialog.dismiss();
            } else {
                // Only a 401 VolleyError gets a logout dialog; every other failure just closes the
                // progress dialog.
                if (result instanceof VolleyError) {
                    VolleyError error = (VolleyError) result;
                    if(error.networkResponse != null && error.networkResponse.statusCode == 401 && getActivity() != null) {
                        EventBus.getDefault().post(new DialogEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.expire_token),
                                LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm),
                                c -> AccountManager.getInstance().logout(getContext())));
                    }
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Moves the pager to the chosen tab. Selecting the tab that is already selected calls
     * onTabReselected instead, so the echo from onPageSelected stops there.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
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

    /**
     * Keeps the tab strip in step with swipes; the null check skips positions without a tab.
     */
    @Override
    public void onPageSelected(int position) {
        if (tabLayout.getTabAt(position) != null)
            tabLayout.getTabAt(position).select();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Re-fetches the header data and asks the selected page's list adapter to reload when that
     * page is a ChannelAbstractFragment with an adapter.
     */
    @Override
    public void onUserChannelReselect() {
        refreshUserChannel();

        Fragment current = channelSectionPagerAdapter.getItem(tabLayout.getSelectedTabPosition());
        if (current instanceof ChannelAbstractFragment) {
            ChannelAbstractFragment channelAbstractFragment = (ChannelAbstractFragment) current;
            if (channelAbstractFragment.adapter != null) {
                channelAbstractFragment.adapter.refresh();
            }
        }

    }

    /**
     * Only the release of the back key is consumed and routed to onSwipeBack; the press and every
     * other key pass through.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                onSwipeBack();
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike the toolbar back button, this uses only the activity's swipe listener.
     */
    public void onSwipeBack() {
        if (pageSwipeListener != null)
            pageSwipeListener.onSwipeBack();
    }

    /**
     * EventBus delivers count updates on the main thread while this fragment is registered, from
     * resume or refresh until stop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void bindUser(ChannelCountEvent event) {
        bindCountText(event.getUser());
    }

    /**
     * Writes each count into the tab whose page has the matching fragment type, with tab i paired
     * with adapter page i. The own channel also fills the favorite count of a LikePostFragment
     * tab; other channels leave that tab's count untouched.
     */
    public void bindCountText(User user){
        if(user.isSelf(getContext())) {
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                Fragment fragment = channelSectionPagerAdapter.getItem(i);
                if (fragment instanceof ChannelUploadFragment) {
                    ((TextView) tabLayout.getTabAt(i).getCustomView().findViewById(R.id.count)).setText(TimeHelper.withSuffix(user.getPostCount()));
                } else if (fragment instanceof ChannelFollowingFragment) {
                    ((TextView) tabLayout.getTabAt(i).getCustomView().findViewById(R.id.count)).setText(TimeHelper.withSuffix(user.getFollowingCount()));
                } else if (fragment instanceof ChannelFollowerFragment) {
                    ((TextView) tabLayout.getTabAt(i).getCustomView().findViewById(R.id.count)).setText(TimeHelper.withSuffix(user.getFollowerCount()));
                } else if (fragment instanceof LikePostFragment) {
                    ((TextView) tabLayout.getTabAt(i).getCustomView().findViewById(R.id.count)).setText(TimeHelper.withSuffix(user.getFavoriteCount()));
                }
            }
        } else {
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                Fragment fragment = channelSectionPagerAdapter.getItem(i);
                if (fragment instanceof ChannelUploadFragment) {
                    ((TextView) tabLayout.getTabAt(i).getCustomView().findViewById(R.id.count)).setText(TimeHelper.withSuffix(user.getPostCount()));
                } else if (fragment instanceof ChannelFollowingFragment) {
                    ((TextView) tabLayout.getTabAt(i).getCustomView().findViewById(R.id.count)).setText(TimeHelper.withSuffix(user.getFollowingCount()));
                } else if (fragment instanceof ChannelFollowerFragment) {
                    ((TextView) tabLayout.getTabAt(i).getCustomView().findViewById(R.id.count)).setText(TimeHelper.withSuffix(user.getFollowerCount()));
                }
            }
        }
    }

    /**
     * Receives the activity results forwarded by onActivityResult.
     */
    private final LineLoginDelegate lineLoginDelegate = LineLoginDelegate.Factory.create();

    /**
     * Cancels the previous request and starts a new one; success and error both enable the
     * subscribe button again.
     */
    public void refreshUserChannel() {
        cancelRequest();
        UserDAO userDAO = new UserDAO(getContext());
        channelRequest = userDAO.getUserChannel(userIdx, new ChannelResponseListener(){
            @Override
            public void onResponse(ResponseChannel response) {
                super.onResponse(response);
                subscribeButton.setEnabled(true);
            }
        }, new NetworkListener.RetroErrorListener() {
            @Override
            public void onErrorResponse(int statusCode) {
                super.onErrorResponse(statusCode);

                // Maps status codes to the click handlers the base listener attaches to its error
                // dialog; 421, 422 and 426 share one handler.
                HashMap<Integer, View.OnClickListener> result = new HashMap<>();
                result.put(411, view -> {
                    // For the own channel the user is sent to login and the page finishes; for
                    // another user the cached notification and user are deleted and the hosting
                    // activity is closed or swiped back.
                    if (userIdx.equals(AccountManager.getInstance().getUserIdx(getContext()))) {
                        locateListener.locateToLogin(null);
                        finish(false);
                    } else {
                        Notification notification = ModelManager.getInstance().getNotification(userIdx);
                        if (notification != null) {
                            notification.delete(ValdavoApp.getAppContext());
                        }
                        if (user != null) {
                            user.delete(ValdavoApp.getAppContext());
                        }

                        if (getContext() instanceof PageDepthActivity) {
                            ((PageDepthActivity) getContext()).closeActivity();
                        }
                        if (getContext() instanceof PageSwipeActivity) {
                            ((PageSwipeActivity) getContext()).onSwipeBack();
                        }
                    }
                });
                result.put(421, getOnClickListener());
                result.put(422, getOnClickListener());
                result.put(426, getOnClickListener());
                super.onErrorResponse(getContext(), statusCode, result);


                subscribeButton.setEnabled(true);

                // A 401 also posts the expired-token dialog whose confirm logs out.
                if(statusCode == 401) {
                    eventDialog(getContext());
                }
            }

            private void eventDialog(Context context) {
                if(context != null) {
                    EventBus.getDefault().post(new DialogEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.expire_token),
                            LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm),
                            c -> AccountManager.getInstance().logout(getContext())));
                }
            }


            // Deletes the cached user, sets result code 123123 on the hosting activity and
            // finishes; does nothing once the fragment has no context.
            private View.OnClickListener getOnClickListener() {
                return view -> {
                    if (getContext() != null) {
                        if (user != null) {
                            user.delete(getContext());
                        }
                        ((Activity) getContext()).setResult(123123);
                        finish(false);
                    }
                };
            }
        });
    }

    /**
     * Does nothing before the first request has been made.
     */
    private void cancelRequest() {
        if (channelRequest != null) {
            channelRequest.cancel();
        }
    }

    /**
     * @description 백버튼, 제목, 유저 메뉴버튼
     */
    private void initToolbar(View view) {
        if (view != null) {
            backButton = view.findViewById(R.id.btn_back);
            if (backButton != null)
                backButton.setOnClickListener(this);

            // The more button is hidden and gets no click listener here.
            moreButton = view.findViewById(R.id.btn_more);
            if (moreButton != null) {
                moreButton.setVisibility(View.INVISIBLE);
            }
            toolbarTitle = (TextView) view.findViewById(R.id.title);
        }
    }

    /**
     * Ignored until a user index is set. Shows the default avatar, reloads the channel data and
     * adapter pages for the new index and rebuilds the tabs; the user field keeps the old user
     * until the new channel response arrives.
     */
    @Override
    public void changeUserIdx(String userIdx) {
        if(this.userIdx != null) {
            if(userImage != null && getContext() != null)
                userImage.setImageDrawable(getContext().getDrawable(R.drawable.comment_profile_default));
            this.userIdx = userIdx;
            refreshUserChannel();
            channelSectionPagerAdapter.reload(userIdx);
            if(view != null)
                setUpTabLayout(view);
        }
    }

    /**
     * Clears the swipe listener, so onSwipeBack and the menu click do nothing after detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        pageSwipeListener = null;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        lineLoginDelegate.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only follower changes on a User rebind the subscribe button; other keys and observables are
     * ignored.
     */
    @Override
    public void update(WeakReferenceObservable observable, Integer key, Object param) {
        if(observable instanceof User){
            if(key != null) {
                if(key.equals(User.ObservableKey.FOLLOWER)) {
                    bindSubscribeButton();
                }
            }
        }
    }

    /**
     * Shared success handler: builds a User from the channel response, replaces the user field
     * with it and rebinds the whole header.
     */
    private class ChannelResponseListener extends NetworkListener.RetroGenericResopnseListener<ResponseChannel> {

        @Override
        public void onResponse(ResponseChannel response) {
            super.onResponse(response);

            ResponseUser channel = response.getChannel();
            user = User.Builder
                    .getBuilder(channel.getUser_idx())
                    .setFollowing(channel.isFollowing())
                    .setFollowerCount(channel.getSubscriber_count())
                    .setFollowingCount(channel.getSubscribee_count())
                    .setPostCount(channel.getPost_count())
                    .setNickname(channel.getNickname())
                    .setProfileUrl(channel.getProfileUrl())
                    .setImageSet(channel.isPhoto())
                    .setEmail(channel.getEmail())
                    .build();

            bindUserImage();
            bindUserNickname();
            bindSubscribeButton();

            subscribeButton.setEnabled(true);
        }
    }
}
