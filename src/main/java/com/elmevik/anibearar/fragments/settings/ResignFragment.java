/*
 * Shows the resign screen: it inflates the resign layout under the title from R.string.unregister
 * and hands the inflated view to a ResignViewBinder. The binder is created in onCreateView and
 * dropped in onDestroyView, so it lives only as long as the view.
 */
package com.elmevik.anibearar.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.fragments.AbstractActivityTitleSettingFragment;
import com.elmevik.anibearar.viewbinders.settings.ResignViewBinder;

public class ResignFragment extends AbstractActivityTitleSettingFragment {

    private ResignViewBinder resignViewBinder;

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_resign, container, false);
        resignViewBinder = new ResignViewBinder(view);
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the binder together with the view; a new one is made if the view is created
        // again.
        resignViewBinder = null;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.unregister);
    }
}
