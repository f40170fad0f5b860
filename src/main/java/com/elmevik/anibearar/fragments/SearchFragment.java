/*
 * Drives a search screen made of a text field, a helper row that offers to run the search, and a
 * tabbed pager of result pages. Each edit updates the hint and helper rows. A search runs from the
 * keyboard's search action or a tap on the helper row, and only for non-empty text with no spaces.
 * Running one clears the tab badges, stores the query in ModelManager and the pager adapter, and
 * may switch tab by the query's first character. While resumed, result pages toggle each tab's
 * badge through SearchBadgeEvent on the EventBus, and page changes and the back key are forwarded
 * to a PageSwipeListener host when one is attached.
 */
package com.elmevik.anibearar.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.search.SearchSectionPagerAdapter;
import com.elmevik.anibearar.bus.SearchBadgeEvent;
import com.elmevik.anibearar.interfaces.PageContainerListener;
import com.elmevik.anibearar.interfaces.PageSwipeListener;
import com.elmevik.anibearar.managers.ModelManager;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.ui.widgets.edittext.AutoLoseFocusEditText;
import com.elmevik.anibearar.ui.widgets.edittext.SearchEditText;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchFragment extends Fragment implements View.OnClickListener, TextWatcher,AutoLoseFocusEditText.OnFocusChangeListener, TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener, PageContainerListener, View.OnKeyListener {

    private View searchResultContainer;
    private View searchHelperContainer;
    private TextView searchHelperTextView;

    private SearchEditText searchEditText;
    private TextView cancelText;

    private View hintContainer;
    private TextView hintText;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private PageSwipeListener pageSwipeListener;
    private SearchSectionPagerAdapter searchSectionPagerAdapter;
    /**
     * One data flag per tab, indexed by tab position. bindSearchBadge reads one entry per tab, so
     * the list must be at least as long as the tab count; it starts with three entries, all false.
     */
    private ArrayList<Boolean> searchBadge =
            new ArrayList<>(Arrays.asList(false, false, false));

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts other than PageSwipeActivity (PageDepthActivity, SecondDepthActivity) leave it
        // null; every use checks it.
        if (context instanceof PageSwipeListener) pageSwipeListener = (PageSwipeListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate so the same adapter outlives view recreation and is ready when
        // onCreateView builds tabs from its page count.
        searchSectionPagerAdapter = new SearchSectionPagerAdapter(getFragmentManager(), getContext());
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        // The root must be focusable in touch mode and focused to receive key events through the
        // listener set below, which is how onKey sees the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(this);

        initToolbar(rootView);

        searchResultContainer = rootView.findViewById(R.id.search_result_container);
        searchHelperContainer = rootView.findViewById(R.id.search_helper_container);
        searchHelperTextView = rootView.findViewById(R.id.search_helper_text);
        searchEditText = rootView.findViewById(R.id.search_edit_text);
        cancelText = rootView.findViewById(R.id.cancel_text);
        hintContainer = rootView.findViewById(R.id.hint_container);
        hintText = rootView.findViewById(R.id.hint_text);

        searchHelperContainer.setOnClickListener(this);

        searchEditText.addOnFocusChangeListener(this);
        searchEditText.addTextChangedListener(this);
        cancelText.setOnClickListener(this);

        // The search action is always consumed, even for empty or spaced text, so the keyboard
        // does nothing further; any other action returns false and keeps its default handling.
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (   (searchEditText.getText().toString().length() > 0) &&
                        (hasBlank(searchEditText.getText()) == false)) {
                    performSearch();
                }
                return true;
            }
            return false;
        });

        searchEditText.requestFocus();
        setUpTabLayout(rootView);

        viewPager = rootView.findViewById(R.id.search_view_pager);
        viewPager.setAdapter(searchSectionPagerAdapter);
        // Keeps up to three pages on each side of the current one alive, so their results and
        // badge events persist while the user switches tabs.
        viewPager.setOffscreenPageLimit(3);

        viewPager.addOnPageChangeListener(this);


        tabLayout.addOnTabSelectedListener(this);

        tabLayout.getTabAt(0).select();

        return rootView;
    }


    private void initToolbar(View rootView) {
        View statusBar = rootView.findViewById(R.id.status_bar);
    }

    /**
     * Tabs are added by hand, one per adapter page, each with the adapter's custom view bound to
     * its position. The tab row and the pager are kept in step only through onTabSelected and
     * onPageSelected.
     */
    private void setUpTabLayout(View rootView) {
        tabLayout = rootView.findViewById(R.id.tabs);

        for(int i=0; i<searchSectionPagerAdapter.getCount(); i++){
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setCustomView(searchSectionPagerAdapter.getCustomView());
            searchSectionPagerAdapter.bindCustomView(tab.getCustomView(), i);

            tabLayout.addTab(tab);
        }
    }


    private void performSearch() {
        clearSearchBadge();
        searchResultContainer.setVisibility(View.VISIBLE);

        if(searchEditText.getText().toString().startsWith("#")){
            tabLayout.getTabAt(0).select();
        }
        else if(searchEditText.getText().toString().startsWith("@")){
            tabLayout.getTabAt(2).select();
        }

        clearSearchTextFocus();
        ModelManager.getInstance().setSearchName(searchEditText.getText().toString());

        searchSectionPagerAdapter.setSearchName(searchEditText.getText().toString());
        searchSectionPagerAdapter.notifyDataSetChanged();

    }

    private void clearSearchBadge(){
        searchBadge = new ArrayList<>(Arrays.asList(false, false, false));
        bindSearchBadge();
    }

    private void clearSearchTextFocus() {
        searchEditText.clearFocus();
        // Needs an attached activity for the system service; the keyboard is hidden through the
        // edit text's window token.
        InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering here and unregistering in onPause means badge events arrive only while the
        // screen is resumed. The isRegistered check matters because EventBus throws when the same
        // subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Re-announces the current page to the host each time the screen resumes.
        notifyFragmentChanged();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered on the main thread because it changes view visibility. The event position indexes
     * searchBadge directly, so a position outside the list throws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void bindBadge(SearchBadgeEvent event) {
        searchBadge.set(event.getPosition(),event.getHasData());
        bindSearchBadge();
    }

    /**
     * Every tab's custom view must contain a search_badge view, or the lookup returns null and the
     * call fails.
     */
    private void bindSearchBadge() {
        for(int i=0; i<tabLayout.getTabCount(); i++){
            if (searchBadge.get(i)) {
                tabLayout.getTabAt(i).getCustomView().findViewById(R.id.search_badge).setVisibility(View.VISIBLE);
            } else {
                tabLayout.getTabAt(i).getCustomView().findViewById(R.id.search_badge).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        synchronized (v) {
            // anti-fast double click
            v.setEnabled(false);
            // Cancel closes the whole host activity, not just this fragment.
            if (v == cancelText) {
                getActivity().finish();

            } else if (v == searchHelperContainer) {
                if((searchEditText.getText().toString().length() > 0) &&
                        (hasBlank(searchEditText.getText()) == false)){
                    performSearch();
                }
            }
            // anti-fast double click
            new Handler().postDelayed(() -> v.setEnabled(true), 600);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Three display states. Empty text shows a blank hint and hides results and helper. Text
        // with a space shows the no-space hint and hides both. Any other text hides the hint and
        // shows the helper row.
        if (s.length() == 0) {
            hintContainer.setVisibility(View.VISIBLE);
            hintText.setText("");
            searchResultContainer.setVisibility(View.GONE);
            searchHelperContainer.setVisibility(View.GONE);
        } else {

            if(hasBlank(s) == true) {
                hintContainer.setVisibility(View.VISIBLE);
                hintText.setText(getString(R.string.home_search_nospace));
                searchResultContainer.setVisibility(View.GONE);
                searchHelperContainer.setVisibility(View.GONE);
            } else {
                hintText.setText("");
                hintContainer.setVisibility(View.GONE);
                searchHelperContainer.setVisibility(View.VISIBLE);
                // For the query "abc" the helper reads "abc " followed by the suffix string; the
                // bold span runs from 0 to 3, so only the query itself is bold.
                SpannableString ss = new SpannableString(searchEditText.getText().toString() + " " + getString(R.string.home_search_find_result));
                ss.setSpan(new StyleSpan(Typeface.BOLD), 0, searchEditText.getText().length(), 0);
                searchHelperTextView.setText(ss);

            }

        }
    }

    /**
     * Compares the length before and after removing spaces: "a b" is 3 long and 2 long after, so
     * it has a blank. Only the plain space character counts; tabs or newlines do not.
     */
    private boolean hasBlank(Editable s) {
        if(s.toString().length() == s.toString().replaceAll(" ","").length()){
            return false;
        } else {
            return true;
        }
    }


    /**
     * Focus hides the results. The hint reappears only if it holds text, which in afterTextChanged
     * happens only for the no-space message.
     */
    @Override
    public void onFocusGain(View v) {
        if (v == searchEditText) {
            searchResultContainer.setVisibility(View.GONE);
            if (hasHintText())
                hintContainer.setVisibility(View.VISIBLE);
        }
    }

    private boolean hasHintText() {
        return hintText.getText().length() > 0;
    }


    @Override
    public void onFocusLose(View v) {

        if (v == searchEditText){
            searchEditText.clearFocus();
            hintContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Selecting a tab moves the pager, and onPageSelected selects the tab back. The loop stops
     * because re-selecting the current tab reports a reselect, and moving the pager to its current
     * item fires no page event.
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

    @Override
    public void onPageSelected(int position) {
        // The host hears about the new page before the tab row is synced.
        if (pageSwipeListener != null) {
            pageSwipeListener.onSwipePageSelected(position);
        }

        tabLayout.getTabAt(position).select();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onSwipeBack() {
        if (pageSwipeListener != null) {
            pageSwipeListener.onSwipeBack();
        }

    }

    @Override
    public void notifyFragmentChanged() {
        if (pageSwipeListener != null) {
            pageSwipeListener.onSwipePageSelected(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onSwipeUserProfile() {
    }

    @Override
    public void onComment(Post post) {

        if (pageSwipeListener != null) {
            pageSwipeListener.onComment(post);
        }

    }

    @Override
    public void changeUserIdx(String userIdx) {

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the back key's ACTION_UP is consumed; its ACTION_DOWN and every other key return
        // false for default handling.
        if((event.getAction() == KeyEvent.ACTION_UP)){
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                onSwipeBack();
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener keeps a detached fragment from calling into the activity it has
        // left.
        pageSwipeListener = null;
    }


}
