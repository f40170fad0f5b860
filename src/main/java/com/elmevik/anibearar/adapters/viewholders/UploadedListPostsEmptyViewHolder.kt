/*
 * Shows an empty-list placeholder. About 300 ms after the holder is created, it posts a
 * DialogEvent on the default EventBus with a localized empty-timeline message and a confirm label.
 */
package com.elmevik.anibearar.adapters.viewholders

import android.app.Activity
import android.os.Handler
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.elmevik.anibearar.R
import com.elmevik.anibearar.bus.DialogEvent
import com.elmevik.anibearar.utils.LocaleHelper
import com.franmontiel.localechanger.LocaleChanger
import org.greenrobot.eventbus.EventBus

class UploadedListPostsEmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    init {

        // Handler() is tied to the creating thread's looper, so the post runs there. Each new
        // holder posts its own dialog event.
        Handler().postDelayed({
            EventBus.getDefault()
                .post(DialogEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.home_timeline_follow_empty1),
                    LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm),
                    View.OnClickListener { view ->
                        val activity = view.context
                        // The click finishes the view's context with a result code only when that
                        // context is an Activity; otherwise it does nothing.
                        if(activity is Activity){
                            activity.setResult(301)
                            activity.finish()
                        }
                    }))
        },300)
    }

}
