/*
 * Hosts the three search tabs: tag, post and nickname. Their fragments are created once in that
 * order, and getCount is always 3. A new term given to setSearchName is not applied at once. The
 * next getItemPosition call forwards it to every SearchAbstractFragment and then clears the
 * pending flag, so each term is delivered a single time. Tab titles come from the Type positions.
 */
package com.elmevik.anibearar.adapters.search;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.fragments.search.SearchAbstractFragment;
import com.elmevik.anibearar.fragments.search.SearchNicknameFragment;
import com.elmevik.anibearar.fragments.search.SearchPostFragment;
import com.elmevik.anibearar.fragments.search.SearchTagFragment;

import java.util.ArrayList;
import java.util.List;

public class SearchSectionPagerAdapter extends FragmentPagerAdapter {
    private static final int MAX_SIZE = 3;
    private List<Fragment> fragments;
    private String searchName = "";
    /**
     * Set by setSearchName and cleared in getItemPosition. It marks a term not yet passed to the
     * fragments.
     */
    private boolean needReload = false;
    private Context context;

    @Override
    public int getItemPosition(Object object) {
        // pushes a pending search term to every search fragment once
        if (needReload) {
            // Only the first getItemPosition call after setSearchName forwards the term. Later
            // calls see needReload already false.
            for (int i = 0; i < fragments.size(); i++) {
                if (fragments.get(i) instanceof SearchAbstractFragment)

                    ((SearchAbstractFragment) fragments.get(i)).setSearchName(searchName);
            }
        }

        needReload = false;
        // The position comes from FragmentPagerAdapter itself. Only the forwarding above is added
        // here.
        return super.getItemPosition(object);
    }

    public SearchSectionPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;

        fragments = new ArrayList<>();

        setFragments();
    }

    /**
     * The order must match Type: TAG at 0, POST at 1 and NICKNAME at 2, since getItem and
     * getPageTitle both index by position.
     */
    private void setFragments() {
        fragments.add(new SearchTagFragment());
        fragments.add(new SearchPostFragment());
        fragments.add(new SearchNicknameFragment());
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * The term reaches the fragments only when getItemPosition next runs, which ViewPager does
     * after notifyDataSetChanged.
     */
    public void setSearchName(String searchName) {
        this.searchName = searchName;
        needReload = true;
    }

    @Override
    public int getCount() {
        return MAX_SIZE;
    }

    public void bindCustomView(View headerView, int index) {
        // Expects the header view to be inflated from getCustomView's layout, which holds the
        // search_tab text view.
        TextView headerTitle = (TextView)headerView.findViewById(R.id.search_tab);
        headerTitle.setText(getPageTitle(index));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position){
            case Type.TAG:
                return context.getString(R.string.home_search_result_tag);
            case Type.POST:
                return context.getString(R.string.home_search_result_post);
            case Type.NICKNAME:
                return context.getString(R.string.home_search_result_nickname);
        }
        // Any position outside 0 to 2 gets an empty title.
        return "";
    }

    public int getCustomView() {
        return R.layout.search_tab_main;
    }

    public interface Type {
        int TAG = 0;
        int POST = 1;
        int NICKNAME = 2;
    }

}
