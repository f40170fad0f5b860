/*
 * Shows one resign button. A tap disables it for 600 ms and opens a yes/no dialog. Yes shows
 * progress and calls MeDAO.socialResign; success dismisses progress and logs out through
 * AccountManager, while an error only dismisses progress. Both dialog paths share one
 * progressDialog field through showProgress and dismissProgress.
 */
package com.elmevik.anibearar.fragments.settings;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.dao.MeDAO;
import com.elmevik.anibearar.fragments.AbstractActivityTitleSettingFragment;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.ui.widgets.SimpleProgressDialog;
import com.elmevik.anibearar.utils.CustomAlertDialog;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.franmontiel.localechanger.LocaleChanger;

public class SocialResignFragment extends AbstractActivityTitleSettingFragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_social_resign, container, false);
        // Assigned to the field declared below, and this fragment is its click listener.
        resignButton = view.findViewById(R.id.resign_button);
        resignButton.setOnClickListener(this);
        return view;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.unregister);
    }

    private Button resignButton;

    @Override
    public void onClick(View v) {
        synchronized (v) {
            // Disabling the button and re-enabling it 600 ms later stops a quick double tap from
            // opening two dialogs. The re-enable is scheduled right after show, not when the
            // dialog closes.
            v.setEnabled(false);
            new CustomAlertDialog.Builder(getContext())
                    .setMessage(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.notify_unregister_confirm))
                    .setPositiveButtonText(getContext().getString(R.string.yes))
                    .setNegativeButtonText(getContext().getString(R.string.no))
                    .setPositiveOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showProgress();
                            new MeDAO(getContext()).socialResign(new NetworkListener.RetroResponseListener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    super.onResponse(response);
                                    dismissProgress();
                                    // Logout happens only after the server confirms the resign.
                                    AccountManager.getInstance().logout(getContext());
                                }
                            }, new NetworkListener.RetroErrorListener() {
                                @Override
                                public void onErrorResponse(int errorCode) {
                                    super.onErrorResponse(errorCode);
                                    // An error leaves the user on this screen with no message.
                                    dismissProgress();
                                }
                            });
                        }
                    }).show();
            new Handler().postDelayed(() -> v.setEnabled(true), 600);
        }
    }

    private SimpleProgressDialog progressDialog;

    /**
     * Dismisses any current dialog first, so only the newest one stays showing.
     */
    void showProgress() {
        dismissProgress();
        progressDialog = SimpleProgressDialog.show(getContext(), null);
    }

    /**
     * The field is not cleared, so a second call dismisses the same dialog again.
     */
    void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
