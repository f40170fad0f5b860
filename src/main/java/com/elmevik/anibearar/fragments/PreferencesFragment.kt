/*
 * Hosts the preferences screen: it binds a PreferencesViewModel shared at activity scope to the
 * layout and turns the model's click events into navigation through locateListener. Both click
 * observers share one debounce timestamp, so any click within 600 ms of the previous click on
 * either item is ignored.
 */
package com.elmevik.anibearar.fragments

import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.elmevik.anibearar.R
import com.elmevik.anibearar.databinding.FragmentPreferencesBinding
import com.elmevik.anibearar.viewmodels.PreferencesViewModel

class PreferencesFragment: AbstractActivityTitleSettingFragment() {

    /**
     * Set in onCreate and read in onCreateView, so the fragment must go through onCreate before
     * its view is inflated.
     */
    private lateinit var model: PreferencesViewModel

    /**
     * Uptime in milliseconds of the latest click seen, whether or not it was acted on. It starts
     * at 0, so a first click passes once uptime exceeds 600 ms.
     */
    private var lastClickTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The model comes from the activity's ViewModel store, so it is shared with anything else
        // using that activity's store. Without an activity this throws.
        activity?.let {
            model = ViewModelProviders.of(it).get(PreferencesViewModel::class.java)
        } ?: kotlin.run {
            throw Exception("Invalid Activity")
        }

        model.onClickedAutoPlay.observe(this, Observer {
            val currentClickTime = SystemClock.uptimeMillis()
            val elapsedTime = currentClickTime - lastClickTime
            lastClickTime = currentClickTime
            // Example: clicks at 1000 and 1500 give 500 ≤ 600, so the second is dropped but still
            // stored. A third click at 2200 gives 700 and navigates.
            if(elapsedTime <= MIN_CLICK_INTERVAL) return@Observer

            locateListener.locateToAutoPlay(null)
        })

        model.onClickedLanguage.observe(this, Observer {
            val currentClickTime = SystemClock.uptimeMillis()
            val elapsedTime = currentClickTime - lastClickTime
            lastClickTime = currentClickTime
            if(elapsedTime <= MIN_CLICK_INTERVAL) return@Observer
            
            // Uses the same shared timestamp as the auto-play observer.
            locateListener.locateToLanguage(null)
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding: FragmentPreferencesBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_preferences, container, false)

        // Gives the layout its view model so its click bindings reach the LiveData observed in
        // onCreate.
        binding.viewModel = model
        return binding.root
    }

    override fun getTitle() = getString(R.string.menu_configuration)

    override fun setScrollEnabled(flag: Boolean) {

    }

    companion object {
        const val MIN_CLICK_INTERVAL: Long = 600
    }
}
