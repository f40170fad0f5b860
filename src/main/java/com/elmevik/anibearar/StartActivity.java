package com.elmevik.anibearar;

import android.os.Bundle;

import com.elmevik.anibearar.dao.DatabaseReferenceDAO;
import com.elmevik.anibearar.managers.AccountManager;

/**
 * Launcher and splash screen. Notification taps also land here, with the "link" and "value"
 * extras that MainActivity later reads.
 */
public class StartActivity extends AbstractValdavoActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        if (!AccountManager.getInstance().isLoggedIn(this) && !AccountManager.getInstance().isGuestLoggedIn(this)) {
            // Without a member or a guest token nothing can be browsed. logout signs in a new
            // anonymous guest and then runs the same gate with no launch intent.
            AccountManager.getInstance().logout(this);
        } else {
            // The update and maintenance gate. This activity is the LocateListener that shows the
            // maintenance notice, and the DialogEvents it posts are shown by the base class. On a
            // first launch the gate opens PermissionRequestActivity and finishes this activity;
            // otherwise Utils.startSns opens the home screen in a new task with this intent's
            // extras.
            new DatabaseReferenceDAO(this).getVersionEvent(getIntent());
        }
    }
}
