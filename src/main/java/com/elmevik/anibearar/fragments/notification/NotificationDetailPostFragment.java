/*
 * Shows one post, identified by an index passed in the fragment arguments, on the shared post
 * recycler screen. newInstance stores the index, onCreate hands it to a
 * NotificationDetailPostAdapter, and the adapter also supplies the screen title.
 */
package com.elmevik.anibearar.fragments.notification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.elmevik.anibearar.adapters.notification.NotificationDetailPostAdapter;
import com.elmevik.anibearar.fragments.AbstractPostRecyclerFragment;
import com.elmevik.anibearar.ui.decorations.PostCommentPreviewDecoration;

public class NotificationDetailPostFragment extends AbstractPostRecyclerFragment {
    public static final String KEY_POST_IDX  = "POST_IDX";

    @Override
    protected String getTitle() {
        return adapter.getTitle();
    }

    public static NotificationDetailPostFragment newInstance(String postIdx) {
        NotificationDetailPostFragment instance = new NotificationDetailPostFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_POST_IDX, postIdx);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing argument becomes an empty index rather than null.
        String postIdx = getArguments().getString(KEY_POST_IDX, "");
        adapter = new NotificationDetailPostAdapter(postIdx, this, getContext(), this, locateListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // recyclerView exists only after the superclass has built the view, so the decoration is
        // added after that call.
        recyclerView.addItemDecoration(new PostCommentPreviewDecoration());
        return v;
    }

    @Override
    public void onDestroyView() {
        if (adapter != null) {
            // Stops the adapter's pending fetch before the view is torn down.
            adapter.fetchDataCancel();
        }
        super.onDestroyView();
    }
}
