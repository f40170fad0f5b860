package com.elmevik.anibearar.adapters;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Base of the pagers whose pages are fragments kept as saved state when off screen. Subclasses
 * give getItem and getCount.
 */
public abstract class FragmentStatePagerAdapterEx extends FragmentStatePagerAdapter {

    public FragmentStatePagerAdapterEx(FragmentManager fm) {
        super(fm);
    }
}
