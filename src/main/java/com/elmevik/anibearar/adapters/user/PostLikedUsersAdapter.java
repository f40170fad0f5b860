/*
 * Lists users who liked one post, fetched page by page through PostDAO and parsed with
 * JsonUserParser. When the data store is empty, the adapter reports a single row of view type 100
 * and inflates an empty-state layout for it. If a request fails, the error view's click handler
 * sets the hosting activity's result to NEED_REFRESH, calls delete on the Post that ModelManager
 * holds for postIdx when one exists, and closes the activity.
 */
package com.elmevik.anibearar.adapters.user;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.PageDepthActivity;
import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.viewholders.PostLikedUsersEmptyViewHolder;
import com.elmevik.anibearar.dao.PostDAO;
import com.elmevik.anibearar.dao.parsers.JsonUserParser;
import com.elmevik.anibearar.fragments.MainKeyWordSortingFragment;
import com.elmevik.anibearar.interfaces.ActivityCommunicator;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.interfaces.OnRefreshDoneListener;
import com.elmevik.anibearar.managers.ModelManager;
import com.elmevik.anibearar.models.Post;

import retrofit2.Call;

public class PostLikedUsersAdapter extends AbstractUsersAdapter {
    private Call networkRequest;
    String postIdx;

    PostLikedUsersAdapter(String targetIdx, ActivityCommunicator activityCommunicator, Context context, OnRefreshDoneListener onRefreshDoneListener, LocateListener locateListener) {
        super(targetIdx, activityCommunicator, context, onRefreshDoneListener, locateListener);
        // Holds the same value as targetIdx; the error handler below reads it.
        postIdx = targetIdx;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == LikedUserType.EMPTY) {
            View userItemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_postlikedusers_empty, parent, false);

            return new PostLikedUsersEmptyViewHolder(userItemLayout);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public int getItemCount() {
        if (isEmpty()) {
            // A single row, so the empty-state view appears even when there are no users.
            return 1;
        } else {
            return super.getItemCount();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isEmpty()) {
            return LikedUserType.EMPTY;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    protected void fetchData() {
        // The current page count selects which page to request; the Call is kept so that
        // fetchDataCancel can cancel it.
        networkRequest = (new PostDAO(context)).getPostLikedUsers(targetIdx, getCurrentDataStore().getPageCount(),
                new RListResponseListener(new JsonUserParser()), new RetroErrorResponseListener(postIdx) {
                    @Override
                    protected View.OnClickListener getOnClickListener() {
                        return view -> {
                            // Only an Activity host can receive a result and be closed; with any
                            // other context the click does nothing.
                            if (context instanceof Activity) {
                                ((Activity) context).setResult(MainKeyWordSortingFragment.NEED_REFRESH);

                                if (postIdx != null) {
                                    Post deletedPost = ModelManager.getInstance().getPost(postIdx);

                                    if (deletedPost != null) {
                                        deletedPost.delete(context);
                                    }
                                }

                                // A PageDepthActivity is closed through its own closeActivity;
                                // other activities use finish.
                                if (context instanceof PageDepthActivity) {
                                    ((PageDepthActivity) context).closeActivity();
                                } else {
                                    ((Activity) context).finish();
                                }
                            }
                        };
                    }
                });
    }

    @Override
    public void fetchDataCancel() {
        // No request exists before the first fetch, hence the null check.
        if (networkRequest != null) {
            networkRequest.cancel();
        }
    }

    @Override
    public String getTitle() {
        // Appends the cached post's like count in parentheses, so a count of 5 gives the
        // like_title string followed by "(5)".
        return context.getString(R.string.like_title) + "(" + ModelManager.getInstance().getPost(postIdx).getLikeCount() + ")";
    }

    protected interface LikedUserType {
        /**
         * Distinct from view type 1, which the base adapter builds, so onCreateViewHolder can
         * route the empty row to its own layout.
         */
        int EMPTY = 100;
    }
}
