/*
 * Shows the blocked-account list inside the recycler setup inherited from
 * AbstractRecyclerFragment, supplying a UserBlockAdapter and a left-padding item decoration.
 */
package com.elmevik.anibearar.fragments

import android.os.Bundle
import android.view.View
import com.elmevik.anibearar.R
import com.elmevik.anibearar.adapters.UserBlockAdapter
import com.elmevik.anibearar.interfaces.OnRefreshDoneListener
import com.elmevik.anibearar.ui.decorations.leftPaddingItemListDecoration

class UserBlockFragment : AbstractRecyclerFragment() {

    override fun getTitle() = getString(R.string.menu_block_account)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needs an attached context. The cast throws if this fragment is not an
        // OnRefreshDoneListener.
        adapter = UserBlockAdapter(context!!, (this as OnRefreshDoneListener), fragmentCommunicator)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs each time a view is created, after the superclass step, so every new view gets the
        // decoration once.
        recyclerView.addItemDecoration(leftPaddingItemListDecoration(context!!))
    }

    override fun setScrollEnabled(flag: Boolean) {
    }
}
