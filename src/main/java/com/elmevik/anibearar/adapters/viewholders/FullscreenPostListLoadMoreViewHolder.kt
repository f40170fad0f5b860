/*
 * An empty view holder for the list's load-more row.
 */
package com.elmevik.anibearar.adapters.viewholders

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class FullscreenPostListLoadMoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


}
