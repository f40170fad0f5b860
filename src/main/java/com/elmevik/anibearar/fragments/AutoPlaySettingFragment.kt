/*
 * Shows a list of auto-play choices, one per entry of a string array, and builds the entry whose
 * index equals AccountManager's network type with a true flag. onCreate must run first: it takes
 * the view model shared with the activity and listens to its showToast event. onCreateView then
 * binds the layout to that model, and onActivityCreated fills model.items and attaches an adapter
 * built on the same model. Each showToast change replaces any toast this page is showing, and
 * pausing cancels it.
 */
package com.elmevik.anibearar.fragments

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.elmevik.anibearar.ValdavoApp
import com.elmevik.anibearar.R
import com.elmevik.anibearar.adapters.AutoPlaySettingAdapter
import com.elmevik.anibearar.databinding.FragmentAutoPlaySettingBinding
import com.elmevik.anibearar.managers.AccountManager
import com.elmevik.anibearar.models.AutoPlaySettingItem
import com.elmevik.anibearar.viewmodels.AutoPlaySettingViewModel

/**
 * Video auto play setting
 */

class AutoPlaySettingFragment : AbstractActivityTitleSettingFragment() {

    override fun getTitle() = getString((R.string.menu_video_auto_play))

    private lateinit var adapter: AutoPlaySettingAdapter
    private lateinit var model: AutoPlaySettingViewModel
    private lateinit var binding: FragmentAutoPlaySettingBinding

    /**
     * Does nothing, so scroll-enable calls have no effect on this page.
     */
    override fun setScrollEnabled(flag: Boolean) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set only inside the let chain, so it stays false when the fragment has no activity, and
        // onCreate then throws.
        var isActivityAndViewModelOK = false
        //
        // Get activity and ViewModel...
        //
        activity?.let { ac ->
            ViewModelProviders.of(ac).get(AutoPlaySettingViewModel::class.java).let { vm ->
                model = vm
                // ViewModelProviders.of(ac) scopes the model to the activity, so other users of
                // that activity share the same instance.
                isActivityAndViewModelOK = true
                // Listening for data from the ViewModel
                vm.showToast.observe(this, object: Observer<Boolean> {
                    // Runs on every change of showToast, whatever the value, including false or
                    // null, and only while this fragment is at least started.
                    override fun onChanged(t: Boolean?) {
                        showToast()
                    }
                })
            }
        }

        if (!isActivityAndViewModelOK) {
            // Stops here because model is lateinit and onCreateView would otherwise fail on its
            // first read.
            throw Exception("Invalid Activity")
        }
    }

    /**
     * Last toast shown, kept so that a new toast or onPause can cancel it.
     */
    private var toast: Toast? = null

    override fun onPause() {
        super.onPause()
        toast?.cancel()
    }

    fun showToast() {
        // Inflated with a null parent, so the root layout params of the toast layout are ignored.
        val text = layoutInflater.inflate(R.layout.toast_auto_play_setting, null)

        toast?.cancel()

        // This local var shadows the field, which is updated on the next line; the application
        // context is used, and the toast sits 100 px above the bottom edge.
        var toast = Toast(ValdavoApp.getAppContext()).apply {
            setGravity(Gravity.BOTTOM, 0, 100)
            duration = Toast.LENGTH_SHORT
            view = text
            show()
        }
        this.toast = toast
    }

    /**
     * Relies on onCreate having set model, which the layout reads through binding.viewModel.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // The binding object instance with access to the views
        // in the fragment_auto_play_setting layout
        binding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_auto_play_setting,
            container, false)

        // Give the binding access to the AutoPlaySettingViewModel
        binding.viewModel = model

        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Both binding and model are set by now, since onActivityCreated follows onCreateView.
        setUpAdapter()
    }

    private fun setUpAdapter() {
        // Throws NullPointerException when the fragment has no context; the array's size decides
        // how many choices appear.
        var textIds = context?.resources?.getStringArray(R.array.item_auto_play_text_ids)!!

        var list = mutableListOf<AutoPlaySettingItem>()

        // The index is also the setting value: with three entries and getNetWorkType() returning
        // 1, only item 1 gets the third argument true, and the others use the constructor default.
        for (i in 0 until textIds.count()) {
            if(i == AccountManager.getInstance().getNetWorkType())
                list.add(AutoPlaySettingItem(i, textIds[i], true))
            else
                list.add(AutoPlaySettingItem(i, textIds[i]))
        }

        // Setup view model and adapter
        model.items.set(list)
        // The adapter reads the list through the same model whose items were just set.
        adapter = AutoPlaySettingAdapter(model)

        var recycler: RecyclerView = binding.recyclerView
        recycler.adapter = adapter
    }
}
