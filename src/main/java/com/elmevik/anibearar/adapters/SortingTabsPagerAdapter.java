/*
 * Backs a tab pager with two parallel lists, fragments and their titles, that addFragment fills
 * together so that index i in one matches index i in the other. The pager reads its pages and page
 * count from the fragment list and each tab label from the title list. bindCustomView copies that
 * label into the text view of a tab inflated from the layout that getCustomView returns.
 */
package com.elmevik.anibearar.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.elmevik.anibearar.R;

import java.util.ArrayList;
import java.util.List;

public class SortingTabsPagerAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> fragmentList = new ArrayList<>();
    private List<String> fragmentTitleList = new ArrayList<>();

    public SortingTabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    /**
     * Appends to both lists in one step so their positions stay aligned, since getPageTitle
     * indexes the title list by page position.
     */
    public void addFragment(Fragment fragment, String title) {
        this.fragmentList.add(fragment);
        fragmentTitleList.add(title);
    }

    public ArrayList<Fragment> getFragments() {
        // The cast succeeds because the field is created as an ArrayList, and the caller receives
        // the live list, not a copy.
        return (ArrayList<Fragment>) fragmentList;
    }

    // Set the title of each tab
    @Override
    public CharSequence getPageTitle(int position) {
        return fragmentTitleList.get(position);
    }

    public List<String> getFragmentTitleList() {
        return fragmentTitleList;
    }

    public void bindCustomView(View view, int position) {
        TextView tv = (TextView) view.findViewById(R.id.text);
        tv.setText(getPageTitle(position));
    }


    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }


    public int getCustomView() {
        return R.layout.sorting_tab_main;
    }


}
