/*
 * Base for the channel list tabs. It keeps the base recycler setup and lets a caller re-sort the
 * list through reload, leaving the adapter to subclasses.
 */
package com.elmevik.anibearar.fragments.channel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elmevik.anibearar.adapters.channel.ChannelAbstractAdapter;
import com.elmevik.anibearar.fragments.AbstractRecyclerFragment;

public class ChannelAbstractFragment extends AbstractRecyclerFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Forwards the sort order only when the adapter is a ChannelAbstractAdapter; in any other
     * case, including a null adapter, nothing happens.
     */
    public void reload(String targetOrder) {
        if (this.adapter instanceof ChannelAbstractAdapter) {
            ((ChannelAbstractAdapter)this.adapter).reload(targetOrder);
        }
    }

    @Override
    protected String getTitle() {
        return "";
    }
}
