/*
 * Base adapter for lists of full-screen post pages. Loading rows come from the parent adapter, and
 * every other view type gets a FullScreenPostViewHolder sharing one playStates array. On each bind
 * the adapter registers itself on the Post, so delete, lock and block notifications come back
 * through update and change the list. refresh blanks cached profile image fields for posts by
 * other accounts, then hands off to the parent refresh.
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
import com.elmevik.anibearar.adapters.viewholders.FullScreenPostViewHolder;
import com.elmevik.anibearar.adapters.viewholders.VideoViewHolder;
import com.elmevik.anibearar.interfaces.ActivityCommunicator;
import com.elmevik.anibearar.interfaces.FullscreenPostListener;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.interfaces.OnRefreshDoneListener;
import com.elmevik.anibearar.interfaces.PageContainerListener;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.models.AbstractIdxModel;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.utils.observer.WeakReferenceObservable;
import com.elmevik.anibearar.utils.observer.WeakReferenceObserver;

import java.util.List;

public abstract class AbstractFullPostsAdapter extends AbstractLoadMoreAdapter<AbstractIdxModel> implements WeakReferenceObserver {

    protected final LocateListener locateListener;
    protected final ActivityCommunicator activityCommunicator;
    protected final PageContainerListener pageContainerListener;
    protected final FullscreenPostListener fullscreenPostListener;
    /**
     * One play-state array shared by every full-screen holder created here.
     */
    protected VideoPlayStateArray playStates = new VideoPlayStateArray();

    AbstractFullPostsAdapter(Context context, OnRefreshDoneListener refreshDoneListener,
                             LocateListener locateListener, ActivityCommunicator activityCommunicator, PageContainerListener pageContainerListener,
                             FullscreenPostListener fullscreenPostListener) {
        super(context, refreshDoneListener);
        this.locateListener = locateListener;
        this.activityCommunicator = activityCommunicator;
        this.pageContainerListener = pageContainerListener;
        this.fullscreenPostListener = fullscreenPostListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 1: 로딩 뷰는 상위 어댑터가 생성
        if (viewType == 1) {
            return super.onCreateViewHolder(parent, viewType);
        } else {
            // Holder creation goes through a package-private hook, which same-package subclasses
            // can override to supply a different holder for the same layout.
            return getFullScreenPostViewHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.view_fullscreen_post_video, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Parent binding runs first, for example for loading rows.
        super.onBindViewHolder(holder, position);

        if (holder instanceof FullScreenPostViewHolder) {
            int adjPosition = holder.getAdapterPosition() - getAdditionalICountPriorToItems();
            if (adjPosition >= 0) {
                // Assumes every stored item is a Post, although the store is typed as
                // AbstractIdxModel.
                Post post = (Post) getCurrentDataStore().getItems().get(adjPosition);
                // Registration happens on every bind, so a post scrolled back into view is
                // registered again.
                post.registerObserver(this);
                ((FullScreenPostViewHolder) holder).bindData(post, position);
            }
        }
    }

    RecyclerView.ViewHolder getFullScreenPostViewHolder(View itemView) {
        return new FullScreenPostViewHolder(itemView, playStates, locateListener, activityCommunicator, pageContainerListener, fullscreenPostListener);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        // Only video holders are told when their view is attached.
        if (holder instanceof VideoViewHolder) {
            ((VideoViewHolder) holder).onAttachedToParent();
        }
    }

    @Override
    public void update(WeakReferenceObservable o, Integer observableKey, Object errorCode) {
        if (o instanceof Post) {
            // DELETE and LOCK both remove just that post. errorCode is not consulted.
            if (Post.ObservableKey.DELETE.equals(observableKey)) {
                removeItem((Post) o);
            }
            if (Post.ObservableKey.LOCK.equals(observableKey)) {
                removeItem((Post) o);
            }
            // BLOCK drops every loaded item and redraws the whole list, not only the blocked post.
            if (Post.ObservableKey.BLOCK.equals(observableKey)) {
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
            // Each post's author idx is compared with the signed-in account's idx. Only other
            // accounts' image URL and last-update stamp are set to "". Every item is assumed to be
            // a Post with a non-null user.
            if(!((Post) getCurrentDataStore().getItems().get(i)).getUser().getIdx().equals(AccountManager.getInstance().getUserIdx(context))) {
                ((Post) getCurrentDataStore().getItems().get(i)).getUser().setImageUrl("");
                ((Post) getCurrentDataStore().getItems().get(i)).getUser().setLastImageUpdated("");
            }
        }
        // The parent refresh runs only after the blanking loop.
        super.refresh();
    }
}
