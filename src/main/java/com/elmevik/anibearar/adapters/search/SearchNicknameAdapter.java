/*
 * Lists users whose nickname matches the search term. fetchData runs a "nickname" search through
 * PostDAO and parses users. When a response holds at least one model, it posts SearchBadgeEvent(2,
 * true). Once every page is loaded and no user was found, getItemCount and getItemViewType
 * collapse the list to one EMPTY row. Binding that row posts SearchBadgeEvent(2, false) and shows
 * a message. Each bound user registers this adapter, so a user that reports delete or block is
 * removed from the list.
 */
package com.elmevik.anibearar.adapters.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.viewholders.SearchEmptyViewHolder;
import com.elmevik.anibearar.adapters.viewholders.UserViewHolder;
import com.elmevik.anibearar.bus.SearchBadgeEvent;
import com.elmevik.anibearar.dao.PostDAO;
import com.elmevik.anibearar.dao.parsers.JsonNicknameParser;
import com.elmevik.anibearar.interfaces.ActivityCommunicator;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.interfaces.OnRefreshDoneListener;
import com.elmevik.anibearar.models.User;
import com.elmevik.anibearar.utils.TimeHelper;
import com.elmevik.anibearar.utils.observer.WeakReferenceObservable;
import com.elmevik.anibearar.utils.observer.WeakReferenceObserver;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class SearchNicknameAdapter extends SearchAbstractAdapter implements WeakReferenceObserver {
    /**
     * Only the latest search call is kept, so fetchDataCancel aborts just that one.
     */
    private Call networkRequest;
    private LocateListener locateListener;
    private ActivityCommunicator activityCommunicator;

    private static final int EMPTY_ITEM_COUNT = 1;

    @Override
    public void update(WeakReferenceObservable observable, Integer bKey, Object arg) {

        if (observable instanceof User) {

            User userSearch = (User) observable;

        // Both delete and block remove only the reporting user, not the whole list.
        if(User.ObservableKey.DELETE.equals(bKey) || User.ObservableKey.BLOCK.equals(bKey))
            removeItem(userSearch);

        }
    }

    public SearchNicknameAdapter(String searchName, Context context, OnRefreshDoneListener onRefreshDoneListener,
                                 LocateListener locateListener, ActivityCommunicator activityCommunicator) {
        super( context, onRefreshDoneListener, searchName);
        this.searchName = searchName;

        this.locateListener = locateListener;
        this.activityCommunicator = activityCommunicator;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // EMPTY (3) builds the placeholder and 0 builds a user row. Any other type is left to the
        // base class.
        if(viewType == Type.EMPTY) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.view_search_list_empty, parent, false);

            // The 2 is the same index this adapter sends in SearchBadgeEvent, and it equals
            // SearchSectionPagerAdapter.Type.NICKNAME.
            return new SearchEmptyViewHolder(itemView, 2);
        } else if(viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_user_list_tag, parent, false);
            return new UserViewHolder(2, activityCommunicator, locateListener,itemView);
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


            // Rows before the items are subtracted. A negative result is a non-item row and is not
            // bound as a user.
            int correctPosition = holder.getAdapterPosition() - getAdditionalICountPriorToItems();

            if (holder instanceof UserViewHolder && correctPosition >= 0) {
                User user = (User)getCurrentDataStore().getItems().get(correctPosition);
                user.registerObserver(this);

                ((UserViewHolder)holder).bindData(user, position);
            }

            if (holder instanceof SearchEmptyViewHolder) {
                // Posted each time the empty row binds, turning this tab's badge off.
                EventBus.getDefault().post(new SearchBadgeEvent(2, false));

                //검색결과가 없습니다.
                if(searchName.startsWith("#")){
                    String noResult = context.getString(R.string.home_search_noresult);
                    ((SearchEmptyViewHolder) holder).bindData(noResult);
                }

                else {
                    String tagSearch = context.getString(R.string.home_search_tag_empty1);
                    ((SearchEmptyViewHolder) holder).bindData(tagSearch);
                }


            }

        }

    @Override
    public int getItemCount() {
        if (isSearchEmpty())
            return EMPTY_ITEM_COUNT;
        else
            return super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if(isSearchEmpty()){
            return Type.EMPTY;
        } else {
            return super.getItemViewType(position);
        }
    }

    private boolean isSearchEmpty() {
        // Empty only after the last page has loaded with zero items. While the first page is still
        // loading, the base count is used instead, so the placeholder does not appear early.
        if (getCurrentDataStore().isAllLoaded() && getCurrentDataStore().getItems().size()  == 0)
            return true;

        else
            return false;
    }

    @Override
    protected void fetchData() {
        networkRequest = new PostDAO(context).search("nickname", searchName, getCurrentDataStore().getPageCount(), TimeHelper.getCurrentTimeInUTCGoogle(),
          new RListResponseListener(new JsonNicknameParser()){
              @Override
              public void onResponse(String response) {
                  super.onResponse(response);

                  // getJsonModelCount is read after super.onResponse has parsed the page. The
                  // badge turns on only if that page held at least one user.
                  if (getJsonModelCount() > 0){
                      EventBus.getDefault().post(new SearchBadgeEvent(2, true));
                  }
              }
          },
        new RetroErrorResponseListener());
    }

    @Override
    public void fetchDataCancel() {
        if (null!= networkRequest)
            networkRequest.cancel();
    }

    /**
     * EMPTY must stay distinct from 0, the user row type, and from any value ViewType defines.
     */
    interface Type extends ViewType {
        int EMPTY = 3;
    }
}
