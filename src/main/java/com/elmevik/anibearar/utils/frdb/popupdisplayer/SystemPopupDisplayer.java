package com.elmevik.anibearar.utils.frdb.popupdisplayer;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.utils.CustomAlertDialog;
import com.elmevik.anibearar.utils.Utils;
import com.elmevik.anibearar.utils.frdb.ShowPopupListener;
import com.elmevik.anibearar.utils.frdb.popup.SystemPopup;

/**
 * Shows system popups as dialogs. Only popups whose androidVersion pattern matches the version 150
 * passed in below are kept.
 */
public class SystemPopupDisplayer extends PopupDisplayer<SystemPopup> {

    public SystemPopupDisplayer(Context context, ShowPopupListener showPopupListener) {
        super(context, showPopupListener);
    }

    @Override
    protected Class<SystemPopup> getClassOfPopup() {
        return SystemPopup.class;
    }

    @Override
    protected void checkConditionsAndAddPopup(SystemPopup populate) {
        // Accepted patterns: "x" never shows and "*" shows for any version. ">=n" and "<=n"
        // compare n with 150. Anything else is read as a ";"-separated list of exact versions.
        String signPattern = populate.androidVersion;

        if (signPattern.equalsIgnoreCase("x")) {
            return;
        } else if (signPattern.equalsIgnoreCase("*")) {
            // no version limitation, always show
            super.checkConditionsAndAddPopup(populate);
        }

        // "*" reaches here after being added and stops because it is one character long. Any other
        // pattern of two characters or fewer is ignored.
        if (signPattern.length() <= 2) {
            return;
        }

        String sign = signPattern.substring(0, 2);

        if (sign.equalsIgnoreCase(">=")) {
            // Example: ">=100" is kept because 150 >= 100, and "<=200" below is kept because 150
            // <= 200.
            addPopupIfVersionIsLTE(populate, signPattern, 150);
        } else if (sign.equalsIgnoreCase("<=")) {
            addPopupIfVersionIsGTE(populate, signPattern, 150);
        } else {
            // Example: "150;151" is kept, while "149;151" is not.
            addPopupIfVersionIsIncluded(populate, signPattern, 150);
        }
    }

    @Override
    protected void showPopup(int showIdx, SystemPopup popup) {
        String detailBtnText = context.getResources().getString(R.string.detail_text);
        String okBtnText = context.getResources().getString(R.string.confirm);

        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context)
                .setMessage(popup.content);

        // With a detail button, the positive button opens the detail through the listener and
        // leaves the dialog open. OK becomes the negative button.
        if (popup.detailButtonEnabled) {
            builder.setPositiveButtonText(detailBtnText)
                    .setNegativeButtonText(okBtnText)
                    .setPositiveOnClickListener(view -> {
                        //if show details click
                        //jump to detail popup
                        showPopupListener.onPopupShow(popup);
                    })
                    .setNegativeOnClickListener(new SystemPopupOkClickListener(popup.okButtonType))
                    .setCloseOnPositiveClick(false)
                    .setCloseOnNegativeClick(isCloseOnOkButtonClick(popup));
        } else {
            builder.setPositiveButtonText(okBtnText)
                    .setPositiveOnClickListener(new SystemPopupOkClickListener(popup.okButtonType))
                    .setCloseOnPositiveClick(isCloseOnOkButtonClick(popup));
        }

        builder.show();
    }

    @Override
    protected String getPopupReference() {
        return "systemPopup";
    }

    private boolean isCloseOnOkButtonClick(SystemPopup popup) {
        // Only the NEXT type closes the dialog on OK; STORE and STOP leave it open.
        return popup.okButtonType == OkButtonType.NEXT;
    }

    /**
     * add popup if version lte target
     *
     * @param systemPopup   this popup
     * @param signPattern   '>=x', 'x' is target version
     * @param targetVersion current version
     */
    private void addPopupIfVersionIsLTE(SystemPopup systemPopup, String signPattern, int targetVersion) {
        int number = parseTargetVersionFromSignPattern(signPattern);
        if (targetVersion >= number) {
            super.checkConditionsAndAddPopup(systemPopup);
        }
    }

    /**
     * get the version number from signPattern
     * eg. ">=1000", return 1000
     *
     * @param signPattern version pattern starting with a two-character sign
     * @return version number following the sign
     */
    private int parseTargetVersionFromSignPattern(String signPattern) {
        String number = signPattern.substring(2);
        // Throws NumberFormatException when the text after the sign is not an integer, e.g.
        // ">=abc".
        return Integer.valueOf(number);
    }

    /**
     * add popup if version gte target
     *
     * @param systemPopup   this popup
     * @param signPattern   '<=x', 'x' is target version
     * @param targetVersion current version
     */
    private void addPopupIfVersionIsGTE(SystemPopup systemPopup, String signPattern, int targetVersion) {
        int number = parseTargetVersionFromSignPattern(signPattern);
        if (targetVersion <= number) {
            super.checkConditionsAndAddPopup(systemPopup);
        }
    }

    /**
     * add popup if version contains strArray.
     * example, signPattern is '1000;1003', will add popup if version is 1000 or 1003
     *
     * @param systemPopup   this popup
     * @param signPattern   '1000;1003'
     * @param targetVersion target version
     */
    private void addPopupIfVersionIsIncluded(SystemPopup systemPopup, String signPattern, int targetVersion) {
        String[] versions = signPattern.split(";");
        for (String v : versions) {
            if (v.equals(String.valueOf(targetVersion))) {
                super.checkConditionsAndAddPopup(systemPopup);
            }
        }
    }

    /**
     * ok button type
     * 1: show next popup
     * 2: direct to Play Store
     * 3: stop
     */
    private interface OkButtonType {
        int NEXT = 1;
        int STORE = 2;
        int STOP = 3;
    }

    private class SystemPopupOkClickListener implements View.OnClickListener {

        private int okButtonType;

        private SystemPopupOkClickListener(int okButtonType) {
            this.okButtonType = okButtonType;
        }

        @Override
        public void onClick(View view) {
            synchronized (view) {
                // The button stays disabled for 600 ms so that quick repeated taps don't run the
                // action twice.
                view.setEnabled(false);

                switch (okButtonType) {
                    case OkButtonType.NEXT:
                        showNextPopup();
                        break;
                    case OkButtonType.STORE:
                        Utils.sendToPlayStore(context);
                        break;
                    case OkButtonType.STOP:
                        // STOP only does the temporary disable.
                        break;
                }

                new Handler().postDelayed(() -> view.setEnabled(true), 600);
            }
        }
    }
}
