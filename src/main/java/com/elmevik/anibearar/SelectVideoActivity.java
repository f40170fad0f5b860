package com.elmevik.anibearar;

import android.view.View;

import com.elmevik.anibearar.fragments.MyVideoFragment;
import com.elmevik.anibearar.fragments.MyVideoListFragment;
import com.elmevik.anibearar.interfaces.ActionBarCommunicator;
import com.elmevik.anibearar.utils.DisplayCutoutHelper;

import java.util.HashMap;

/**
 * Hosts the saved videos for the locateToMyVideo and locateToMyVideoList keys: the video library
 * (MyVideoFragment) and the full-screen list starting at a position (MyVideoListFragment). It is
 * SecondDepthActivity with its layout and back handling; the keys are declared here because
 * SecondDepthActivity looks the started-from method up among this class's own declared methods.
 */
public class SelectVideoActivity extends SecondDepthActivity implements ActionBarCommunicator {

    /**
     * The library's action bar handlers ("select", "cancel", "delete"), given by MyVideoAdapter.
     */
    private HashMap<String, View.OnClickListener> onClickListenerHashMap = new HashMap<>();

    @Override
    public void locateToMyVideo(View view) {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            super.locateToMyVideo(view);
        else
            addFragment(new MyVideoFragment());
    }

    @Override
    public void locateToMyVideoList(Integer position, View view) {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            super.locateToMyVideoList(position, view);
        else
            // Without a display cutout the list hides the status bar and this action bar.
            addFragment(MyVideoListFragment.newInstance(position, DisplayCutoutHelper.getCheckCutoutBoolean()));
    }

    @Override
    public void setOnClickListenerHashMap(HashMap<String, View.OnClickListener> onClickListenerHashMap) {
        this.onClickListenerHashMap = onClickListenerHashMap;
    }

    /**
     * Mode 1 (a single video selected) offers "select" on the right of the action bar, as in
     * MainActivity; any other mode clears it.
     */
    public void setActionbarMode(Long mode) {
        if (mode == 1L) {
            setRightText(getString(R.string.select), onClickListenerHashMap.get("select"));
        } else {
            setRightText("", null);
        }
    }
}
