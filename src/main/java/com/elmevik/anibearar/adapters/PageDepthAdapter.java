/*
 * Drives a drill-down pager in which each page is a PageDepthFragment built from a stack of
 * bundles. setNextItem pushes a bundle and setPrevItem pops one, and each records the direction.
 * The pager is always told there are 1024 pages, and positions past the stack get an empty bundle.
 * When the shown page changes, setPrimaryItem pauses Glide loads for the previous fragment and
 * resumes them for the new one. Moving forward, the new page gets the bundle for its position;
 * moving back, it resets the activity title and refreshes the channel.
 */
package com.elmevik.anibearar.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.elmevik.anibearar.fragments.PageDepthFragment;
import com.elmevik.anibearar.interfaces.FragmentCommunicator;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class PageDepthAdapter extends FragmentStatePagerAdapterEx {

    /**
     * Fixed page count reported to the pager; the real depth is bundles.size().
     */
    private static final int ITEM_MAX = 1024;
    private int mLastPosition = -1;
    /**
     * Fragment that was last made primary; its Glide requests are paused when another page becomes
     * primary.
     */
    private Fragment mLastFragment;
    private Context context;
    private ArrayList<Bundle> bundles;
    private boolean isNext = false;
    private FragmentCommunicator fragmentCommunicator;

    public PageDepthAdapter(FragmentManager fm, Context context, Bundle bundle) {
        super(fm);
        this.context = context;
        // The context must implement FragmentCommunicator, or this cast throws.
        fragmentCommunicator = (FragmentCommunicator) context;
        bundles = new ArrayList<>();
        if (bundle != null)
            bundles.add(bundle);
    }

    private Bundle getBundle(int position) {
        // With two bundles, positions 0 and 1 get them and position 2 gets a new empty Bundle.
        if (position > -1 && position < bundles.size()) {
            return bundles.get(position);
        }
        return new Bundle();
    }

    @Override
    public Fragment getItem(int position) {
        return PageDepthFragment.newInstance(context, getBundle(position), position);
    }

    public void setNextItem(Bundle bundle) {
        // The direction flag only takes effect at the next setPrimaryItem call for a different
        // position.
        isNext = true;
        bundles.add(bundle);
    }

    public void setPrevItem() {
        isNext = false;
        // Popping an empty stack is ignored.
        if (bundles.size() > 0)
            bundles.remove(bundles.size() - 1);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        int lastPosition = mLastPosition;
        // Selecting the same position again does nothing, so the page is not updated twice.
        if (position != lastPosition) {
            if (lastPosition >= 0) {
                Fragment lastFragment = mLastFragment;
                if (null != lastFragment) {
                    Glide.with(lastFragment).pauseRequests();
                }
            }

            Fragment fragment = (Fragment) object;
            mLastPosition = position;
            mLastFragment = fragment;
            // A fragment that is not yet added is recorded but neither updated nor resumed.
            if (fragment.isAdded()) {
                //update fragment data.
                updateItem(isNext, position, object);
                Glide.with(fragment).resumeRequests();
            }

        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.destroyItem(container, position, object);
    }

    private void updateItem(boolean isNext, int position, Object object) {

        if (isNext) {
            // Moving forward, the new page receives the bundle at its position in the stack.
            Bundle bundle = getBundle(position);
            if (object instanceof PageDepthFragment) {
                PageDepthFragment fragment = (PageDepthFragment) object;
                fragment.setBundle(bundle);
            }
        } else {
            // 해당 포지션 fragment 객체를 가져와서 reload 데이터 한다.

            if (object instanceof PageDepthFragment) {
                PageDepthFragment fragment = (PageDepthFragment) object;
                // The activity title is taken from the fragment before it reloads its channel.
                fragmentCommunicator.setActivityTitle(fragment.getTitle());
                fragment.refreshUserChannel();
            }
        }

    }

    @Override
    public int getCount() {
        return ITEM_MAX;
    }
}
