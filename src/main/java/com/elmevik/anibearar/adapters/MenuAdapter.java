/*
 * Lists menu entries built from two parallel resource arrays, one of drawable ids and one of
 * strings, which the constructor reads once. Each row gets its own MenuViewBinder holding the
 * shared LocateListener. Binding hands the row's MenuItem and position to that binder.
 */
package com.elmevik.anibearar.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.models.MenuItem;
import com.elmevik.anibearar.viewbinders.MenuViewBinder;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuItemViewHolder> {
    private List<MenuItem> menuItems;
    private LocateListener locateListener;

    public MenuAdapter(Context context, LocateListener locateListener){
        this.menuItems = new ArrayList<>();
        this.locateListener = locateListener;

        TypedArray menuItemImageIds = context.getResources().obtainTypedArray(R.array.menu_item_image_ids);
        String[] menuItemTextIds = context.getResources().getStringArray(R.array.menu_item_text_ids);
        // The image array's length drives the loop, so the text array needs at least as many
        // entries or indexing it throws; each item's first argument is its index.
        for (int i = 0; i < menuItemImageIds.length(); i++) {
            // getResourceId returns 0 when an entry is not a resource.
            menuItems.add(new MenuItem(i,menuItemImageIds.getResourceId(i, 0), menuItemTextIds[i]));
        }
        // The TypedArray is recycled once the ids are copied out and is not used after this.
        menuItemImageIds.recycle();
    }

    @NonNull
    @Override
    public MenuItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_menu_item, parent, false);
        return new MenuItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MenuItemViewHolder holder, int position) {
        // The item index comes from the holder's adapter position, while the binder receives the
        // position passed to this method.
        int adapterPosition = holder.getAdapterPosition();
        holder.bindData(menuItems.get(adapterPosition),position);
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }


    class MenuItemViewHolder extends RecyclerView.ViewHolder{
        MenuViewBinder menuViewBinder;
        MenuItemViewHolder(@NonNull View itemView) {
            super(itemView);
            menuViewBinder = new MenuViewBinder(itemView,locateListener);
        }

        public void bindData(MenuItem item, int position){
            menuViewBinder.bindData(item, position);
        }
    }
}
