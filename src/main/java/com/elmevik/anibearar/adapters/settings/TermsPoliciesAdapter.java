/*
 * Lists the terms and policies entries in a RecyclerView from a string-array resource, one
 * TermsPoliciesItem per entry with its array index as id. Each row gets a TermsPoliciesViewBinder
 * built with the LocateListener passed to the constructor, so the binder, not this adapter, holds
 * that listener for the row.
 */
package com.elmevik.anibearar.adapters.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.models.TermsPoliciesItem;
import com.elmevik.anibearar.viewbinders.settings.TermsPoliciesViewBinder;

import java.util.ArrayList;
import java.util.List;

public class TermsPoliciesAdapter extends RecyclerView.Adapter<TermsPoliciesAdapter.TermsPoliciesViewHolder> {
    private List<TermsPoliciesItem> termsPoliciesItems = new ArrayList<>();
    /**
     * Kept only to pass into each view holder's binder when the holder is created.
     */
    private LocateListener locateListener;

    public TermsPoliciesAdapter(Context context, LocateListener locateListener) {
        this.locateListener = locateListener;

        // The context is used only here to read resources; this adapter never changes the item
        // list after construction.
        String[] termsPoliciesTextIds = context.getResources().getStringArray(R.array.terms_policies_item_text_ids);

        for (int i = 0; i < termsPoliciesTextIds.length; i++) {
            TermsPoliciesItem termsPoliciesItem = new TermsPoliciesItem(i, termsPoliciesTextIds[i]);
            termsPoliciesItems.add(termsPoliciesItem);
        }
    }

    @Override
    public TermsPoliciesAdapter.TermsPoliciesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View userItemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_terms_policies_item, parent, false);
        return new TermsPoliciesViewHolder(userItemLayout);
    }

    @Override
    public void onBindViewHolder(TermsPoliciesAdapter.TermsPoliciesViewHolder holder, int position) {
        int index = holder.getAdapterPosition();
        // The item is looked up by the holder's adapter position; the raw position is forwarded to
        // the binder.
        holder.bindData(termsPoliciesItems.get(index), position);
    }

    @Override
    public int getItemCount() {
        return termsPoliciesItems.size();
    }

    class TermsPoliciesViewHolder extends RecyclerView.ViewHolder {
        TermsPoliciesViewBinder termsPoliciesViewBinder;

        TermsPoliciesViewHolder(View itemView) {
            super(itemView);

            termsPoliciesViewBinder = new TermsPoliciesViewBinder(itemView, locateListener);
        }

        public void bindData(TermsPoliciesItem termsPoliciesItem, int position) {
            termsPoliciesViewBinder.bindData(termsPoliciesItem, position);
        }
    }
}
