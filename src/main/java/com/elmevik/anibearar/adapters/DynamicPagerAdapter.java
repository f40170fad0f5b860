/*
 * Pages fragments from a list that the caller edits with add and remove, each of which tells the
 * pager to refresh. Only weak references are kept, so getItem returns null for a fragment that has
 * been garbage collected. Because getItemPosition returns POSITION_NONE, every existing page is
 * recreated after a change, keeping the pages aligned with the list.
 */
package com.elmevik.anibearar.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DynamicPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<WeakReference<Fragment>> registeredFragments = new ArrayList<>();

    public DynamicPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return registeredFragments.get(position).get();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return registeredFragments.size();
    }

    public void add(Fragment fragment) {
        registeredFragments.add(new WeakReference<>(fragment));
        notifyDataSetChanged();
    }

    public void add(int index, Fragment fragment) {
        registeredFragments.add(index, new WeakReference<>(fragment));
        notifyDataSetChanged();
    }

    public void remove(int index) {
        registeredFragments.remove(index);
        notifyDataSetChanged();
    }
}
