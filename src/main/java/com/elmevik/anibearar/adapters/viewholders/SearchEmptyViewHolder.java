/*
 * Shows a no-result message for a search list. On construction it posts a SearchBadgeEvent with
 * the search type and false on the default EventBus. The message text is set separately through
 * bindData.
 */
package com.elmevik.anibearar.adapters.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.bus.SearchBadgeEvent;

import org.greenrobot.eventbus.EventBus;

public class SearchEmptyViewHolder extends RecyclerView.ViewHolder {

    TextView textView;

    public SearchEmptyViewHolder(@NonNull View rootView, @SearchType int type) {
        super(rootView);

        textView = (TextView) rootView.findViewById(R.id.noresult_text);

        EventBus.getDefault().post(new SearchBadgeEvent(type, false));
    }

    public void bindData(String string) {
        textView.setText(string);
    }

    /**
     * Under lint checks, IntDef limits annotated int arguments to 0, 1 or 2.
     */
    @IntDef({SearchType.TAG, SearchType.POST, SearchType.NICKNAME,})
    public @interface SearchType {
        int TAG = 0;
        int POST = 1;
        int NICKNAME = 2;
    }
}
