/*
 * Runs the home timeline's sort pager inside MainActivity, using the activity's tab row and a
 * child-fragment pager. Its pages are chosen in onCreate from the UrlHelper time status. Tab taps,
 * tab selection and page swipes all funnel through selectTab and onTabSelected, which keep the two
 * widgets in step and record the chosen index in selectedTab and ModelManager. That recorded index
 * routes home-tab reselect and scroll-to-top calls to the current page. The pager's scroll state
 * is passed on as flags through SpeedyLinearLayoutManager.
 */
package com.elmevik.anibearar.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.elmevik.anibearar.ValdavoApp;
import com.elmevik.anibearar.MainActivity;
import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.SortingTabsPagerAdapter;
import com.elmevik.anibearar.interfaces.OnHomeTabListener;
import com.elmevik.anibearar.interfaces.TimeLinePagerCommunicator;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.managers.ModelManager;
import com.elmevik.anibearar.ui.layoutmanagers.SpeedyLinearLayoutManager;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.utils.UrlHelper;
import com.franmontiel.localechanger.LocaleChanger;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class SortingTabsFragment extends AbstractActivityTitleSettingFragment implements TabLayout.OnTabSelectedListener, OnHomeTabListener, ViewPager.OnPageChangeListener, TimeLinePagerCommunicator {

    /**
     * Fallback tab used by selectTab when the requested page is empty.
     */
    private static int LATEST_TAB = 0;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private SortingTabsPagerAdapter adapter;
    /**
     * Field initializers run at construction, so selectedTab starts at the last index stored
     * through registerSeleted.
     */
    private int selectedTab = ModelManager.getInstance().getSortTabCount();
    private boolean isPreviousLoggedIn =
            AccountManager.getInstance().isLoggedIn(ValdavoApp.getAppContext());

    public static SortingTabsFragment newInstance() {
        return new SortingTabsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pages are nested fragments, so the adapter uses the child fragment manager.
        adapter = new SortingTabsPagerAdapter(getChildFragmentManager());

        setUpAddFragment();

    }

    @Override
    public void onResume() {
        super.onResume();


    }

    public SortingTabsPagerAdapter getAdapter() {
        return adapter;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sorting_main_tabs, container, false);

        // tabLayout is only assigned when the host is MainActivity, and it is dereferenced a few
        // lines below, so this fragment requires a MainActivity host.
        if(getActivity() instanceof MainActivity){
            tabLayout = ((MainActivity)getActivity()).getSortingTabLayout();
        }

        adapter.notifyDataSetChanged();
        viewPager = rootView.findViewById(R.id.sorting_viewpager);

        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(this);
        tabLayout.addOnTabSelectedListener(this);

        if (getContext() instanceof MainActivity) {
            ((MainActivity) getContext()).setMainContentMarginTop(0);
            ((MainActivity) getContext()).setActionbarMode(3L);
        }

        // Walks the fragments of the same manager and sets the bottom margin of each
        // CommunityFragment to 0.
        List<Fragment> fragments = getFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fr : fragments) {
                if (fr instanceof CommunityFragment) {
                    int bottomMargin = 0;
                    ((CommunityFragment) fr).setFragmentBottomMargin(bottomMargin);
                }
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The tab row belongs to the activity and outlives this view, so setUpTabLayout clears it
        // with removeAllTabs before rebuilding one tab per adapter page.
        setUpTabLayout();

    }

    /**
     * Runs in onCreate, before the view exists. ARZONE and VALDAVO give one untitled page and
     * FULLOPEN gives two titled pages. Any other status, or a host other than MainActivity, leaves
     * the adapter empty, so no tabs are built.
     */
    private void setUpAddFragment() {
        if (getContext() instanceof MainActivity) {
            String url =UrlHelper.getTimeStatus(getContext());

            switch (url) {
                case "ARZONE":
                    adapter.addFragment(MainKeyWordSortingFragment.newInstance("arzonelatest"), "");
                    break;
                case "VALDAVO":
                    adapter.addFragment(MainKeyWordSortingFragment.newInstance("latest"), "");
                    break;
                case "FULLOPEN":
                    adapter.addFragment(MainKeyWordSortingFragment.newInstance("latest"), LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.home_timeline_ValdaVo));
                    adapter.addFragment(MainKeyWordSortingFragment.newInstance("arzonelatest"), LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.home_timeline_ARZone));
                    break;
                default:
                    break;
            }

        }


    }


    private void setUpTabLayout() {

        setPagerChanged(true);

        tabLayout.removeAllTabs();
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(ValdavoApp.getAppContext(), android.R.color.transparent));
        for (int i = 0; i < adapter.getCount(); i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setCustomView(adapter.getCustomView());
            TextView view = tab.getCustomView().findViewById(R.id.text);

            // Tag(position) 달아주기 : CustomView를 제거해가면서, TextView 가져와서 활용하기 위함
            view.setTag(i);

            // ACTION_DOWN dims the label to half opacity and is consumed so the later events of
            // the gesture arrive. CANCEL restores it, and UP restores it and selects the tab
            // stored in the tag. Because every event is consumed here, taps on the label select
            // through selectTab.
            view.setOnTouchListener((v, event) -> {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        v.setAlpha(0.5f);
                        return true;
                    }

                    case MotionEvent.ACTION_CANCEL: {
                        v.setAlpha(1f);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        v.setAlpha(1f);

                        // 포지션 값 가져와서 index 손쉽게 바꾸기
                        if (view.getTag() instanceof Integer) {
                            int currentTabPosition = (int)view.getTag();
                            selectTab(currentTabPosition);
                        }
                        break;
                    }
                }
                return true;
            });

            adapter.bindCustomView(tab.getCustomView(), i);
            tabLayout.addTab(tab);
        }
    }

    /**
     * A null page falls back to LATEST_TAB. For example, if the page at position 1 is null, tab 0
     * is selected. Selection is posted to the tab row, so it runs after the current touch or
     * layout pass finishes.
     */
    public void selectTab(int position) {
        TabLayout.Tab tab;

        if (adapter.getFragments().get(position) == null || position >= tabLayout.getTabCount()) {
            // 빈 탭을 조회해서 선택하는 경우 가장 최신 탭을 보여주도록 한다
            tab = tabLayout.getTabAt(LATEST_TAB);
        } else {
            tab = tabLayout.getTabAt(position);
        }
        if (tab != null) {
            tabLayout.post(tab::select);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The assignment inside the call updates selectedTab and the stored ModelManager value
        // together.
        registerSeleted(selectedTab = tab.getPosition());
        tabLayout.getTabAt(tab.getPosition()).select();
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // A reselect also records the index, keeping ModelManager in step even when the tab did
        // not change.
        registerSeleted(selectedTab = tab.getPosition());
    }



    private void registerSeleted(int selectedIndex) {

        ModelManager.getInstance().setSortTabCount(selectedIndex);
    }

	@Override
    protected String getTitle() {
        return "";
    }

    @Override
    public void onDestroyView() {
        if (tabLayout != null) {
            // The activity's tab row outlives this view, so the listener must be removed here.
            // Otherwise the old fragment would keep getting selections, and the next onCreateView
            // would add a second listener.
            tabLayout.removeOnTabSelectedListener(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
		locateListener = null;
    }

    @Override
    public void onHomeTabReselect() {

        // Forwards to the page at selectedTab only when that page implements OnHomeTabListener;
        // other pages ignore the reselect.
        if(adapter.getItem(selectedTab) != null && adapter.getItem(selectedTab) instanceof OnHomeTabListener)
            ((OnHomeTabListener)adapter.getItem(selectedTab)).onHomeTabReselect();

    }

    @Override
    public void onHomeTabScrollTop() {
        if(adapter.getItem(selectedTab) != null && adapter.getItem(selectedTab) instanceof OnHomeTabListener)
        ((OnHomeTabListener)adapter.getItem(selectedTab)).onHomeTabScrollTop();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // A swipe selects the matching tab. onTabSelected then calls setCurrentItem with the page
        // that is already current, which fires no further page event.
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The flags are true only when the pager is idle. While it is dragging or settling,
        // scrolling is switched off.
        if(state == ViewPager.SCROLL_STATE_IDLE) {
            setPagerChanged(true);
            setScrollEnabled(true);
        } else {
            setScrollEnabled(false);
        }
    }

    public int getTabIndex() {
            return selectedTab;
    }

    @Override
    public void setScrollEnabled(boolean enabled) {
        // Each call builds a new SpeedyLinearLayoutManager for the current context and passes the
        // flag to it.
        new SpeedyLinearLayoutManager(getContext()).setScrollEnabled(enabled);
    }

    @Override
    public void setPagerChanged(boolean pagerChagned) {
        new SpeedyLinearLayoutManager(getContext()).setPagerChanged(pagerChagned);
    }

}
