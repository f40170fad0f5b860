/*
 * Shows a video list through MyVideoListAdapter, opening at the position passed to newInstance.
 * newInstance puts the position into the arguments, onCreate reads it back and creates the
 * adapter, and onViewCreated scrolls the inherited recycler there. Unless the display-cutout flag
 * is set, onCreate hides the status bar, and onResume hides the action bar when the host is a
 * SelectVideoActivity.
 */
package com.elmevik.anibearar.fragments

import android.os.Bundle
import android.view.View
import com.elmevik.anibearar.SelectVideoActivity
import com.elmevik.anibearar.adapters.post.MyVideoListAdapter
import com.elmevik.anibearar.interfaces.ActivityCommunicator
import com.elmevik.anibearar.interfaces.OnRefreshDoneListener
import com.elmevik.anibearar.utils.UIHelper

/**
 * Video Selection page
 *
 * A simple [Fragment] subclass.
 */
class MyVideoListFragment : AbstractFullPostRecyclerFragment(){
    companion object {
        const val SCROLL_POSITION = "SCROLL_POSITION"
        /**
         * Held in the companion, so all instances share it, and it is not saved in the arguments.
         */
        private var isDisplayCutout = false

        @JvmStatic
        fun newInstance(position: Int, isDisplayCutout: Boolean): MyVideoListFragment {
            // Overwrites the shared flag for every instance, not only the one being returned.
            this.isDisplayCutout = isDisplayCutout
            return MyVideoListFragment().apply {
                arguments = Bundle().apply {
                    putInt(SCROLL_POSITION, position)
                }
            }
        }
    }

    /**
     * Stays 0 when the arguments are missing or lack the key, so the list then opens at the top.
     */
    private var scrollPosition = 0

    override fun getTitle() = ""

    /**
     * Left empty; the start position is applied only once, in onViewCreated.
     */
    override fun moveToScroll(scrollPosition: Int) { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            scrollPosition = it.getInt(SCROLL_POSITION)
        }

        // Both casts succeed only if the superclass implements these interfaces; otherwise they
        // throw ClassCastException here.
        adapter = MyVideoListAdapter(context,
            this as OnRefreshDoneListener,
            locateListener,
            this as ActivityCommunicator)

        if (!isDisplayCutout) {
            // Hide the status bar
            UIHelper.setStatusbarHidden(activity, UIHelper.States.Hidden, false)
        }
    }

    override fun setScrollEnabled(flag: Boolean) {
        // no need to implement.
    }

    override fun playChanged(mid: Int) {
        // no need to implement.
    }

    override fun scrollChanged(scrollY: Int) {
        // no need to implement.
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // For example, newInstance(5, false) opens the list with item 5 scrolled into view.
        recyclerView.scrollToPosition(scrollPosition)
    }

    override fun onResume() {
        super.onResume()
        // The is-check guards the cast, since the host may be another activity or null, and it
        // hides the action bar on every resume.
        if (!isDisplayCutout && context is SelectVideoActivity) {
            (context as SelectVideoActivity).hideActionBar()
        }
    }
}
