/*
 * Base adapter for scrolling post lists built from PostViewHolder rows. Loading rows come from the
 * parent adapter, and other view types inflate view_post_list through an overridable hook, sharing
 * one playStates array. Binding casts each stored item to Post and registers the adapter as its
 * observer, so update can remove deleted or locked posts or clear the list on block. refresh
 * blanks cached profile image fields of other accounts' posts, then calls the parent refresh.
 */
package com.elmevik.anibearar.adapters.post;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.AbstractLoadMoreAdapter;
import com.elmevik.anibearar.adapters.utils.VideoPlayStateArray;
import com.elmevik.anibearar.adapters.viewholders.PostViewHolder;
import com.elmevik.anibearar.adapters.viewholders.VideoViewHolder;
import com.elmevik.anibearar.interfaces.ActivityCommunicator;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.interfaces.OnRefreshDoneListener;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.models.AbstractIdxModel;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.utils.observer.WeakReferenceObservable;
import com.elmevik.anibearar.utils.observer.WeakReferenceObserver;

import java.util.List;

public abstract class AbstractPostsAdapter extends AbstractLoadMoreAdapter<AbstractIdxModel> implements WeakReferenceObserver {

    protected final LocateListener locateListener;
    protected final ActivityCommunicator activityCommunicator;
    /**
     * Play state shared by every PostViewHolder this adapter creates.
     */
    protected VideoPlayStateArray playStates = new VideoPlayStateArray();

    AbstractPostsAdapter(Context context, OnRefreshDoneListener refreshDoneListener,
                         LocateListener locateListener, ActivityCommunicator activityCommunicator) {
        super(context, refreshDoneListener);
        this.locateListener = locateListener;
        this.activityCommunicator = activityCommunicator;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 1: 로딩 뷰는 상위 어댑터가 생성
        if (viewType == 1) {
            return super.onCreateViewHolder(parent, viewType);
        } else {
            // Same-package subclasses can override getPostViewHolder to supply a different holder
            // for this layout.
            return getPostViewHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.view_post_list, parent, false));
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Parent binding first, for loading rows.
        super.onBindViewHolder(holder, position);

        // POST ViewHolder
        if (holder instanceof PostViewHolder) {
            // The position is shifted by the rows before the items. A negative result, such as
            // NO_POSITION or a leading row, is not bound.
            int adjPosition = holder.getAdapterPosition() - getAdditionalICountPriorToItems();
            if (adjPosition >= 0) {
                // Cast assumes each stored item is a Post.
                Post post = (Post) getCurrentDataStore().getItems().get(adjPosition);
                // The adapter observes each bound post so that later DELETE, LOCK or BLOCK events
                // reach update.
                post.registerObserver(this);

                ((PostViewHolder) holder).bindData(post, position);
            }
        }
    }

    RecyclerView.ViewHolder getPostViewHolder(View itemView) {
        return new PostViewHolder(activityCommunicator, locateListener, itemView, playStates);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        // Attach events are forwarded only to video-capable holders.
        if (holder instanceof VideoViewHolder) {
            ((VideoViewHolder) holder).onAttachedToParent();
        }
    }



    @Override
    public void update(WeakReferenceObservable o, Integer observableKey, Object errorCode) {
        if (o instanceof Post) {
            // DELETE and LOCK have the same effect: only that post is removed.
            if (Post.ObservableKey.DELETE.equals(observableKey)) {
                removeItem((Post) o);
            }
            if (Post.ObservableKey.LOCK.equals(observableKey)) {
                removeItem((Post) o);
            }
            if (Post.ObservableKey.BLOCK.equals(observableKey)) {
                // BLOCK empties the whole store and redraws everything, because any loaded post
                // may belong to the blocked user.
                getCurrentDataStore().clearItems();
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void refresh() {
        // 내 게시물이 아닌 항목의 프로필 이미지 정보를 비운 뒤 새로고침
        List<AbstractIdxModel> postList = getCurrentDataStore().getItems();
        for(int i=0; i<postList.size(); i++) {
            // For posts whose author idx differs from the signed-in account's, the image URL and
            // last-update stamp become "". The user's own posts keep theirs. This assumes every
            // item has a user.
            if(!((Post) getCurrentDataStore().getItems().get(i)).getUser().getIdx().equals(AccountManager.getInstance().getUserIdx(context))) {
                ((Post) getCurrentDataStore().getItems().get(i)).getUser().setImageUrl("");
                ((Post) getCurrentDataStore().getItems().get(i)).getUser().setLastImageUpdated("");
            }
        }
        // The parent refresh runs after the loop has finished.
        super.refresh();
    }
}
