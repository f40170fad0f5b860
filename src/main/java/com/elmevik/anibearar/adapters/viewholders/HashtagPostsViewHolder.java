/*
 * Shows a one-button alert dialog as soon as the holder is constructed, so every new holder shows
 * it again; the holder binds no data.
 */
package com.elmevik.anibearar.adapters.viewholders;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.PageDepthActivity;
import com.elmevik.anibearar.R;
import com.elmevik.anibearar.utils.CustomAlertDialog;

public class HashtagPostsViewHolder extends RecyclerView.ViewHolder {

    Context context;

    public HashtagPostsViewHolder(@NonNull View itemView) {
        super(itemView);

        context = itemView.getContext();

        new CustomAlertDialog.Builder(context)
                .setMessage(R.string.home_timeline_follow_empty1)
                .setPositiveOnClickListener(v -> {
                    // The check guards both casts; outside a PageDepthActivity the button sets no
                    // result and closes nothing.
                    if (context instanceof PageDepthActivity) {
                        ((Activity) context).setResult(301);
                        ((PageDepthActivity) context).closeActivity();
                    }
                })
                .show();

    }
}
