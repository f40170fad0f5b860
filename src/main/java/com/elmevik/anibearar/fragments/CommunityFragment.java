/*
 * Home screen that hosts a bottom tab bar and swaps the content fragment shown in its container.
 * The tabs are built from MainPagerAdapter, and the last content tab is kept in ModelManager's tab
 * count so the screen reopens on it. onTabSelected routes each tab: positions 2 and 3 launch the
 * Unity screen after a permission check; position 4 while logged out shows the login prompt and
 * jumps back; any other tab becomes selectedTab and its fragment is attached through addFragment,
 * tagged with its index. preTabPosition is set in onTabUnselected, and the login,
 * permission-denial and permission-callback paths use it to return to the earlier tab.
 */
package com.elmevik.anibearar.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elmevik.anibearar.MainActivity;
import com.elmevik.anibearar.MainSecondActivity;
import com.elmevik.anibearar.R;
import com.elmevik.anibearar.ScreenRecordUnityPlayerActivity;
import com.elmevik.anibearar.adapters.MainPagerAdapter;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.interfaces.OnHomeTabListener;
import com.elmevik.anibearar.interfaces.OnLikeTabListener;
import com.elmevik.anibearar.interfaces.OnUserChannelTabListener;
import com.elmevik.anibearar.interfaces.TimeLinePagerCommunicator;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.managers.ModelManager;
import com.elmevik.anibearar.ui.layoutmanagers.SpeedyLinearLayoutManager;
import com.elmevik.anibearar.ui.widgets.line.LineLoginDelegate;
import com.elmevik.anibearar.utils.LoginHelper;
import com.elmevik.anibearar.utils.PermissionHelper;
import com.elmevik.anibearar.utils.TabAnimationHelper;
import com.google.android.material.tabs.TabLayout;

/**
 * ホーム画面
 */
public class CommunityFragment extends Fragment implements TabLayout.OnTabSelectedListener, TimeLinePagerCommunicator {
    /**
     * Argument key written by newInstance.
     */
    private static final String KEY_HOME_TAB_IDX = "HOME_TAB_IDX";


    private LocateListener locateListener;

    private TabLayout tabLayout;

    private MainPagerAdapter mainPagerAdapter;

    private Animation scale;

    /**
     * Index of the tab most recently unselected, meaning the tab that was active before the
     * current one; -1 until any tab has been left.
     */
    private int preTabPosition = -1;

    private View view;

    /**
     * Content tab whose fragment is in the container. Positions 2 and 3 are never stored here,
     * because they only launch another screen.
     */
    private int selectedTab = 0;

    private View container;
    /**
     * Receives activity results in onActivityResult, for LINE login.
     */
    private final LineLoginDelegate lineLoginDelegate = LineLoginDelegate.Factory.create();

    public CommunityFragment() {
        // Required empty public constructor
    }

    public static CommunityFragment newInstance(int idx) {
        CommunityFragment fragment = new CommunityFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_HOME_TAB_IDX, idx);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LocateListener) locateListener = (LocateListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The starting tab comes from ModelManager's stored tab count and is written straight
        // back, so that store and selectedTab agree before any tab is selected.
        int idx = ModelManager.getInstance().getTabCount();
        selectedTab = idx;
        registTabIndex(idx);

        // The adapter exists only when a context and a fragment manager are available.
        // setUpTabLayout uses it without a null check, so onCreateView relies on it having been
        // created here.
        if (getContext() != null && getFragmentManager() != null) {
            mainPagerAdapter = new MainPagerAdapter(getContext(), getFragmentManager());
        }
        scale = AnimationUtils.loadAnimation(getContext(), R.anim.anim_scale_tab_button);
    }

    private void registTabIndex(int idx) {
        ModelManager.getInstance().setTabCount(idx);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_community, container, false);

        setUpTabLayout(view);

        // Makes sure the stored tab is the selected one. Selecting it fires onTabSelected, which
        // attaches its fragment.
        if (tabLayout.getTabAt(selectedTab) != null && !tabLayout.getTabAt(selectedTab).isSelected()) {
            selectTab(selectedTab);
        }
        // Kept for setFragmentBottomMargin.
        this.container = view.findViewById(R.id.container);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        locateListener = null;
    }

    @Override
    public void onDestroyView() {
        view = null;
        super.onDestroyView();
    }

    /**
     * タブを設定
     *
     * @param layout ホームページのタブビュー
     */
    private void setUpTabLayout(View layout) {
        // One tab is added per adapter page, and each custom view is bound to its index. The
        // transparent indicator colour hides the selection underline, and only the tab at
        // selectedTab is added as selected.
        tabLayout = layout.findViewById(R.id.tabs);
        tabLayout.setElevation(0);
        tabLayout.addOnTabSelectedListener(this);
        if (getContext() != null)
            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        for (int i = 0; i < mainPagerAdapter.getCount(); i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setCustomView(mainPagerAdapter.getCustomView());
            if (tab.getCustomView() != null) mainPagerAdapter.bindCustomView(tab.getCustomView(), i);
            tabLayout.addTab(tab, i == selectedTab);
        }
    }

    /**
     * タブを選択したとき
     *
     * @param tab ホーム、アニぺ、イベント、ショップ、マイページ
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Set on every selection before the routing below.
        setPagerChanged(true);
        int position = tab.getPosition();

        Boolean isLoggedIn = AccountManager.getInstance().isLoggedIn(getContext());

        // When logged out, the login prompt is shown and the tab bar jumps back to the tab being
        // left, or to the first tab when no tab has been left yet.
        if (!isLoggedIn && position == 4) {
            // While LoginHelper.isMyPage is true, the selection animation below is skipped.
            LoginHelper.isMyPage = true;
            LoginHelper.show(getContext(), false);
            selectTab(preTabPosition >= 0 ? preTabPosition : 0);
            return;
        }


        if (tab.getCustomView() != null && !LoginHelper.isMyPage) {

            TabAnimationHelper.setTabAnimation(tab);
        }


        // Tab 2 first clears the quick guide on whichever host activity is showing and records the
        // click, but only when locateListener is set. The Unity take screen opens only if
        // checkAndRequestUnityPermission returns true, and the callback given to it reselects
        // preTabPosition.
        if (position == 2) {
            if (locateListener != null) {

                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).clearQuickGuide();
                }
                if (getContext() instanceof MainSecondActivity) {
                    ((MainSecondActivity) getContext()).clearQuickGuide();
                }
                AccountManager.getInstance().clickQuickGuide(getContext());
            }
            if (PermissionHelper.checkAndRequestUnityPermission(getActivity(), s -> selectTab(preTabPosition)))
                locateListener.locateToUnity(false, ScreenRecordUnityPlayerActivity.Type.TAKE, null);

        } else if (position == 3) {
            // Tab 3 follows the same permission flow as tab 2 but opens the shop screen, without
            // the quick-guide step.
            if (PermissionHelper.checkAndRequestUnityPermission(getActivity(), s -> selectTab(preTabPosition)))
                locateListener.locateToUnity(false, ScreenRecordUnityPlayerActivity.Type.SHOP, null);
        } else {
            // Content tabs are remembered in both the field and ModelManager before their fragment
            // is shown.
            selectedTab = position;
            registTabIndex(selectedTab);
            addFragment(selectedTab);
        }


    }

    /**
     * Fragments are keyed by their tab index as the tag. If none is found, a new one comes from
     * the adapter, replaces the container's content and is added to a back stack entry named by
     * the index. If one is found, it is reused and no back stack entry is added, because isAdded
     * is true in that branch. commitAllowingStateLoss also commits after the state has been saved,
     * in which case the change can be lost when the state is restored.
     */
    private void addFragment(int position) {

        Fragment newFragment;
        FragmentManager fragmentManager = getFragmentManager();
        Boolean isAdded = false;
        Fragment tempFragment = fragmentManager.findFragmentByTag(String.valueOf(position));
        if (tempFragment == null) {
            newFragment = mainPagerAdapter.getItem(position);

            FragmentTransaction transaction = fragmentManager
                    .beginTransaction()
                    .remove(newFragment)
                    .replace(R.id.container, newFragment, String.valueOf(position));
            if (!isAdded) {
                transaction.addToBackStack(String.valueOf(position));
            }
            transaction.commitAllowingStateLoss();

        } else {

            newFragment = tempFragment;
            isAdded = true;

            FragmentTransaction transaction = fragmentManager
                    .beginTransaction()
                    .remove(newFragment)
                    .replace(R.id.container, newFragment, String.valueOf(position));
            if (!isAdded) {
                transaction.addToBackStack(String.valueOf(position));
            }
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Selecting fires onTabUnselected for the old tab and onTabSelected for the new one; if the
     * tab is already selected, onTabReselected fires instead.
     */
    public void selectTab(int position) {
        tabLayout.getTabAt(position).select();
    }

    /**
     * Posted to the current thread's Looper, so the margin is applied on a later pass. container
     * must already be set by onCreateView.
     */
    public void setFragmentBottomMargin(int bottom) {
        new Handler().post(() -> {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) container.getLayoutParams();
            layoutParams.bottomMargin = bottom;
            container.setLayoutParams(layoutParams);
        });
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // This is where preTabPosition is set; the login revert and the permission-denial path
        // return to this tab.
        preTabPosition = tab.getPosition();

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

        // The child fragment is found by its index tag, and the first listener interface it
        // implements decides the reselect action, for example scrolling the home list back to the
        // top.
        Fragment fragment = getFragmentByTab(tab);
        if (fragment instanceof OnHomeTabListener) {
            ((OnHomeTabListener) fragment).onHomeTabScrollTop();
        } else if (fragment instanceof OnLikeTabListener) {
            ((OnLikeTabListener) fragment).onLikeTabReselect();
        } else if (fragment instanceof OnUserChannelTabListener) {
            ((OnUserChannelTabListener) fragment).onUserChannelReselect();
        }


        if (tab.getCustomView() != null) {
            TabAnimationHelper.setTabAnimation(tab);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs 240 ms after resuming. locateListener is checked when the runnable runs, so nothing
        // happens if the fragment has been detached in the meantime.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (locateListener != null) {
                    locateListener.locateToHandleInfo();
                }
            }
        }, 240);
    }

    private Fragment getFragmentByTab(TabLayout.Tab tab) {
        int position = tab.getPosition();
        return getFragmentManager().findFragmentByTag(String.valueOf(position));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A single denied permission returns to the previous tab. An empty result array changes
        // nothing.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                selectTab(preTabPosition);
                return;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //Line用
        lineLoginDelegate.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void setPagerChanged(boolean isPagerChanged) {
        // Called with true at the start of every tab selection. A new SpeedyLinearLayoutManager is
        // created for each call.
        new SpeedyLinearLayoutManager(getContext()).setPagerChanged(isPagerChanged);
    }
}
