/*
 * Shows a fixed list of language choices in a RecyclerView, built once from a string-array
 * resource. The constructor turns each array entry into a LanguageItem, and each row's
 * LanguageViewBinder receives that item along with the context and this adapter instance.
 */
package com.elmevik.anibearar.adapters.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.models.LanguageItem;
import com.elmevik.anibearar.viewbinders.settings.LanguageViewBinder;

import java.util.ArrayList;
import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {
    private List<LanguageItem> languageItems = new ArrayList<>();
    private Context context;

    public LanguageAdapter(Context context) {
        this.context = context;

        // The order of this array decides each item's index and, through getLanguageCode, its
        // language code, so reordering the entries changes which code each label maps to.
        String[] languageTextIds = context.getResources().getStringArray(R.array.language_item_text_ids);

        for (int i = 0; i < languageTextIds.length; i++) {
            LanguageItem languageItem = new LanguageItem(i, LanguageItem.getLanguageCode(i), languageTextIds[i]);
            languageItems.add(languageItem);
        }
    }

    @Override
    public LanguageAdapter.LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View userItemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_language_item, parent, false);
        return new LanguageViewHolder(userItemLayout);
    }

    @Override
    public void onBindViewHolder(LanguageAdapter.LanguageViewHolder holder, int position) {
        // The item is looked up by the holder's adapter position, while the position argument is
        // passed on to the binder unchanged.
        int index = holder.getAdapterPosition();
        holder.bindData(languageItems.get(index), position);
    }

    @Override
    public int getItemCount() {
        return languageItems.size();
    }

    /**
     * Non-static inner class so it can hand the adapter's context and the adapter instance itself
     * to the binder.
     */
    class LanguageViewHolder extends RecyclerView.ViewHolder {
        LanguageViewBinder languageViewBinder;

        LanguageViewHolder(View itemView) {
            super(itemView);

            languageViewBinder = new LanguageViewBinder(context, itemView, LanguageAdapter.this);
        }

        public void bindData(LanguageItem languageItem, int position) {
            languageViewBinder.bindData(languageItem, position);
        }
    }
}
