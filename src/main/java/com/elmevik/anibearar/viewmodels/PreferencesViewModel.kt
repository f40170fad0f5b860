/*
 * Turns taps on the auto-play and language entries into one-shot SingleLiveEvent calls for whoever
 * observes onClickedAutoPlay and onClickedLanguage.
 */
package com.elmevik.anibearar.viewmodels

import androidx.lifecycle.ViewModel
import com.elmevik.anibearar.SingleLiveEvent

class PreferencesViewModel : ViewModel()
{
    var onClickedAutoPlay : SingleLiveEvent<Boolean> = SingleLiveEvent<Boolean>()
    var onClickedLanguage : SingleLiveEvent<Boolean> = SingleLiveEvent<Boolean>()

    fun locateToAutoPlay()
    {
        this.onClickedAutoPlay.call()
    }

    fun locateToLanguage()
    {
        this.onClickedLanguage.call()
    }
}
