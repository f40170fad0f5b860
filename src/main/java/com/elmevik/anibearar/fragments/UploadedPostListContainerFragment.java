/*
 * Hosts a swipeable ViewPager whose pages come from an UploadedPostListContainerAdapter built from
 * this fragment's arguments. Page 0 holds the post list and page 1 is reached by a forward swipe:
 * landing on page 0 syncs the user idx and turns background music on, and landing on page 1 turns
 * it off. The back key and onSwipeBack step back one page and hand control to the host only from
 * page 0. The host activity receives page changes and comments when it implements
 * PageSwipeListener.
 */
package com.elmevik.anibearar.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.UploadedPostListContainerAdapter;
import com.elmevik.anibearar.interfaces.PageContainerListener;
import com.elmevik.anibearar.interfaces.PageSwipeListener;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.ui.viewpager.SwipeControllViewPager;

public class UploadedPostListContainerFragment extends Fragment implements View.OnKeyListener, PageContainerListener {

    private UploadedPostListContainerAdapter adapter;
    public SwipeControllViewPager viewPager;
    private PageSwipeListener pageSwipeListener;

    public static UploadedPostListContainerFragment newInstance(Bundle args) {
        UploadedPostListContainerFragment fragment = new UploadedPostListContainerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PageSwipeListener) {
            pageSwipeListener = (PageSwipeListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The adapter gets the child fragment manager, this fragment as its page-container
        // listener, and the unchanged arguments.
        adapter = new UploadedPostListContainerAdapter(getChildFragmentManager(), this, args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_fullscreen_container, container, false);
        // The root view takes focus so that its key listener receives the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(this);

        viewPager = rootView.findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(onPageChangeListener);

        // Tells the host the first page before any swipe happens.
        pageSwipeListener.onSwipePageSelected(viewPager.getCurrentItem());

        // Syncs the user idx once, 1000 ms after the view is created, without waiting for a page
        // change.
        new Handler().postDelayed(() -> {
            if (adapter != null) adapter.syncUserIdx();
        }, 1000);

        return rootView;
    }

    public void setOnChangeUserIdx(String useridx) {
        // Only runs when the adapter has a user-idx listener; the pages are then told to refresh.
        if (adapter != null && adapter.getOnChangeUserIdxListener() != null) {
            adapter.getOnChangeUserIdxListener().changeUserIdx(useridx);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onSwipeBack() {
        if (viewPager != null) {
            // From any page past 0 this moves back one page with animation; page 0 leaves the back
            // action to the host.
            if (viewPager.getCurrentItem() > 0) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
            } else {
                if (pageSwipeListener != null) pageSwipeListener.onSwipeBack();
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Handles only the key release, so each press acts once, and returns true so the back key
        // goes no further.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                onSwipeBack();
                return true;
            }
        }
        return false;
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (pageSwipeListener != null) pageSwipeListener.onSwipePageSelected(position);
            // Page 0 resyncs the user idx and resumes the music, page 1 pauses it, and other pages
            // change nothing.
            switch (position) {
                case 0:
                    adapter.syncUserIdx();
                    adapter.setBackgroundMusic(true);

                    break;
                case 1:
                    adapter.setBackgroundMusic(false);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onSwipeUserProfile() {
        // Moves forward only from page 0 to page 1.
        if (viewPager.getCurrentItem() == 0) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
        }
    }

    @Override
    public void changeUserIdx(String useridx) {
        // The idx is ignored; every call opens swiping in all directions, and swiping is blocked
        // instead if that throws.
        try {
            viewPager.setAllowedSwipeDirection(SwipeControllViewPager.SwipeDirection.all);
        } catch (Exception e) {
            viewPager.setAllowedSwipeDirection(SwipeControllViewPager.SwipeDirection.none);
        }
    }

    @Override
    public void notifyFragmentChanged() {
        // Reports the current page to the host again after the pages change.
        if (pageSwipeListener != null) {
            pageSwipeListener.onSwipePageSelected(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onComment(Post post) {
        if (pageSwipeListener != null) {
            pageSwipeListener.onComment(post);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        pageSwipeListener = null;
    }
}
