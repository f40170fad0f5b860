/*
 * Gate screen that asks for the permissions PermissionHelper checks and moves on to IntroActivity
 * once they are granted. The request button calls checkAndRequestUnityPermission. If that returns
 * true, IntroActivity starts and this activity finishes. Otherwise the system result arrives in
 * onRequestPermissionsResult, which proceeds when every permission was granted. If any denied
 * permission no longer allows a rationale, it offers a dialog leading to the app settings.
 */
package com.elmevik.anibearar;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.databinding.DataBindingUtil;

import com.elmevik.anibearar.databinding.ActivityPermissionRequestBinding;
import com.elmevik.anibearar.interfaces.FragmentCommunicator;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.utils.CustomAlertDialog;
import com.elmevik.anibearar.utils.PermissionHelper;

public class PermissionRequestActivity extends AbstractValdavoActivity implements LocateListener, FragmentCommunicator, View.OnClickListener {

    ActivityPermissionRequestBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        supportPostponeEnterTransition();

        binding = DataBindingUtil.setContentView(this, R.layout.activity_permission_request);
        binding.requestButton.setOnClickListener(this);

        setCustomActionBar();
    }

    private void setCustomActionBar() {
        Toolbar toolbar = binding.barContainer.toolbar;
        setSupportActionBar(toolbar);

        toolbar.setElevation(0);

        // The toolbar is given a minimum height of 200 pixels and no content insets.
        toolbar.setMinimumHeight(200);
        toolbar.setContentInsetsAbsolute(0,0);
    }

    @Override
    public void onClick(View v) {
        synchronized (v) {
            // The button is disabled while the click is handled and re-enabled 600 ms later, which
            // absorbs rapid repeated taps.
            v.setEnabled(false);

            if (v == binding.requestButton && PermissionHelper.checkAndRequestUnityPermission(this, null)) {
                startActivity(new Intent(this, IntroActivity.class));
                finish();
            }

            new Handler().postDelayed(() -> v.setEnabled(true), 600);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch(requestCode) {
            case PermissionHelper.PERMISSION_REQUEST : {
                // An empty result, such as a cancelled request, leaves the screen unchanged.
                if(grantResults.length > 0) {
                    boolean permissionAllGranted = true;
                    for(int grant :
                            grantResults) {
                        if(grant != PackageManager.PERMISSION_GRANTED) {
                            permissionAllGranted = false;
                            break;
                        }
                    }

                    if(permissionAllGranted) {
                        startActivity(new Intent(this, IntroActivity.class));
                        finish();
                    } else {
                        boolean showExplainDialog = true;
                        // Walks only the length the two arrays share.
                        // shouldShowRequestPermissionRationale returns false once the user has
                        // chosen not to be asked again. If every denied permission still allows a
                        // rationale, no dialog appears and the button can simply be pressed again.
                        for(int i = 0;
                                i < permissions.length && i < grantResults.length; i++) {
                            if(grantResults[i] != PackageManager.PERMISSION_GRANTED
                                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                                showExplainDialog = false;
                                break;
                            }
                        }

                        // permanently denied: offer to open the app settings
                        if(!showExplainDialog) {
                            new CustomAlertDialog.Builder(this)
                                    .setTitle(R.string.exception_permission_record_title)
                                    .setMessage(R.string.exception_permission_record_text_android_always)
                                    .setPositiveButtonText(R.string.exception_permission_btn_android_always_gotoset)
                                    .setNegativeButtonText(R.string.menu_profile_00004)
                                    .setPositiveOnClickListener(v -> PermissionHelper.goToSettings(this))
                                    .setNegativeOnClickListener(v -> {})
                                    .show();
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * The FragmentCommunicator toolbar callbacks are left empty because this screen does not
     * change its title, back button or right text.
     */
    @Override
    public void hideBackButton() {

    }

    @Override
    public void setActivityTitle(String title) {

    }

    @Override
    public void setRightText(String text, View.OnClickListener listener) {

    }
}
