/*
 * Shows a list of users in a recycler view, with the list's kind and target user taken from two
 * arguments that newInstance sets. onCreate passes those arguments to
 * AbstractUsersAdapter.newInstance, which builds the adapter. The title comes from that adapter,
 * and onDestroyView cancels any fetch the adapter has pending.
 */
package com.elmevik.anibearar.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elmevik.anibearar.adapters.user.AbstractUsersAdapter;
import com.elmevik.anibearar.ui.decorations.leftPaddingItemListDecoration;

public class UserListFragment extends AbstractRecyclerFragment {

    public static final String KEY_USER_LIST_TYPE = "USER_LIST_TYPE";
    public static final String KEY_TARGET_IDX = "TARGET_IDX";

    /**
     * Values for KEY_USER_LIST_TYPE, passed unchanged to AbstractUsersAdapter.newInstance.
     */
    public interface UserListType {
        int POST_LIKED = 0;
        int SUBSCRIBERS = 1;
        int SUBSCRIBEES = 2;
        int USER_LIST_REQUEST_CODE = 3;
    }

    public static UserListFragment newInstance(int type, String targetUserIdx) {
        UserListFragment fragment = new UserListFragment();
        Bundle arg = new Bundle();
        arg.putInt(KEY_USER_LIST_TYPE, type);
        arg.putString(KEY_TARGET_IDX, targetUserIdx);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arg = getArguments();
        // A missing type falls back to 0 (POST_LIKED) and a missing target falls back to an empty
        // string. getArguments() must not be null, so create this fragment through newInstance.
        adapter = AbstractUsersAdapter.newInstance(arg.getInt(KEY_USER_LIST_TYPE,0), arg.getString(KEY_TARGET_IDX,""), this, getContext(), this, locateListener);
    }

    @Override
    protected String getTitle() {
        // Needs onCreate to have run first, because the adapter is created there.
        return adapter.getTitle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        recyclerView.addItemDecoration(new leftPaddingItemListDecoration(getContext()));

        return view;
    }

    @Override
    public void onDestroyView() {

        if (this.adapter != null) {
            this.adapter.fetchDataCancel();
        }

        super.onDestroyView();
    }
}
