/*
 * Hosts a ViewPager whose pages come from a FullscreenPostListContainerAdapter built from this
 * fragment's arguments. Page selection, back and comment events are passed on to the host
 * activity, which must implement PageSwipeListener. Moving to page 0 syncs the current user idx
 * and marks the adapter visible. Moving to page 1 marks it hidden. The back key first steps back
 * one page and only leaves the screen from page 0.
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
import com.elmevik.anibearar.adapters.FullscreenPostListContainerAdapter;
import com.elmevik.anibearar.interfaces.PageContainerListener;
import com.elmevik.anibearar.interfaces.PageSwipeListener;
import com.elmevik.anibearar.models.Post;

public class FullscreenPostListContainerFragment extends Fragment implements PageContainerListener, View.OnKeyListener {

    private PageSwipeListener pageSwipeListener;

    private FullscreenPostListContainerAdapter adapter;

    public ViewPager viewPager;

    public static FullscreenPostListContainerFragment newInstance(Bundle args) {
        FullscreenPostListContainerFragment fragment = new FullscreenPostListContainerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public FullscreenPostListContainerFragment() {}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement PageSwipeListener throws ClassCastException here; the
        // later null checks only cover the time after onDetach.
        pageSwipeListener = (PageSwipeListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is built in onCreate, so it outlives view recreation, and this fragment is
        // passed in so the pages can call onSwipeBack, onSwipeUserProfile, notifyFragmentChanged
        // and onComment.
        adapter = new FullscreenPostListContainerAdapter(getFragmentManager(), this, getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_fullscreen_container, container, false);

        // The root must be focusable in touch mode and hold focus, or onKey never receives the
        // back key.
        v.setOnKeyListener(this);
        v.setFocusableInTouchMode(true);
        v.requestFocus();

        viewPager = v.findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (pageSwipeListener != null) {
                    pageSwipeListener.onSwipePageSelected(position);
                }
                // Page 0 re-sends the current post's user idx and lets playback resume through the
                // visibility hint; page 1 marks the list hidden; any other position changes
                // nothing.
                switch (position) {
                    case 0:
                        adapter.syncUserIdx();
                        adapter.setUserVisibleHint(true);
                        break;
                    case 1:
                        adapter.setUserVisibleHint(false);
                        break;
                    default:
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // onPageSelected does not fire for the starting page, so the initial page is reported
        // here.
        if (pageSwipeListener != null) {
            pageSwipeListener.onSwipePageSelected(viewPager.getCurrentItem());
        }

        // 유저 idx 전달
        new Handler().postDelayed(() -> {
            if (adapter != null)
                adapter.syncUserIdx();
        }, 240L);

        return v;
    }

    /**
     * Dropped silently when the adapter or its listener is not set yet.
     */
    public void setOnChangeUserIdx(String useridx) {
        if (adapter != null && adapter.getOnChangeUserIdxListener() != null) {
            adapter.getOnChangeUserIdxListener().changeUserIdx(useridx);
        }
    }

    @Override
    public void changeUserIdx(String userIdx) {

    }

    @Override
    public void onSwipeBack() {
        // From page 2 this animates to page 1; from page 0 the host handles it; with no view yet
        // nothing happens.
        if (viewPager != null) {
            if (viewPager.getCurrentItem() > 0) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
            } else {
                if (pageSwipeListener != null) {
                    pageSwipeListener.onSwipeBack();
                }
            }
        }
    }

    @Override
    public void onSwipeUserProfile() {
        // Only advances from page 0 to page 1; viewPager is not null-checked, so this needs
        // onCreateView to have run.
        if (viewPager.getCurrentItem() == 0) {
            viewPager.setCurrentItem ( viewPager.getCurrentItem () + 1, true );
        }
    }

    @Override
    public void notifyFragmentChanged() {
        // Re-reports the current page so the host can refresh whatever depends on it.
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
        // Cleared so the delayed sync and page callbacks stop reaching the activity after detach.
        pageSwipeListener = null;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key release counts, so one press steps back one page. The down event returns
        // false. On page 0 the press is left to the host's onBackPressed.
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK && viewPager.getCurrentItem() > 0) {
            onSwipeBack();
            return true;
        }
        return false;
    }
}
