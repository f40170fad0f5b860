/*
 * Holds a list row view that needs no binding or state.
 */
package com.elmevik.anibearar.adapters.viewholders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class EmptyBlockUserViewHolder(view: View) : RecyclerView.ViewHolder(view)
