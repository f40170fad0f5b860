/*
 * Shows a bottom sheet with a comment author's picture and nickname plus two actions, user info
 * and report. Callers go through Builder, whose show() constructs the dialog; the constructor
 * inflates the layout, fills it from the CommentMessage and displays it right away. A tap on
 * either action tags the tapped view with the user id or the comment id, passes it to the caller's
 * matching listener, then dismisses the sheet.
 */
package com.elmevik.anibearar.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.dao.GoogleStorageDAO;
import com.elmevik.anibearar.models.CommentMessage;
import com.elmevik.stringhelper.StringHelper;
import com.franmontiel.localechanger.LocaleChanger;

public class UserInfoBottomSheetDialog {

    private ImageView userImage;
    private TextView nicknameText;

    private TextView reportText;
    private TextView userInfoButton;

    private Dialog customBottomSheetDialog;

    private View.OnClickListener infoClickListener;
    private View.OnClickListener reportClickListener;

    private CommentMessage commentMessage;

    private Context context;

    /**
     * Private so that Builder is the only entry point; constructing an instance has the side
     * effect of showing the sheet.
     */
    private UserInfoBottomSheetDialog(Context context, CommentMessage commentMessage, View.OnClickListener infoClickListener, View.OnClickListener reportClickListener) {
        this.context = context;

        this.commentMessage = commentMessage;

        this.infoClickListener = infoClickListener;
        this.reportClickListener = reportClickListener;

        createBottomSheetDialog();
    }

    private void createBottomSheetDialog() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_user_info_bottom_sheet, null);
        setViews(view);

        // The dialog comes from BottomSheetDialogSingle.getInstance instead of being created here;
        // the settings below let back or an outside touch close it.
        customBottomSheetDialog = BottomSheetDialogSingle.getInstance(context, R.style.CustomBottomSheetDialog);
        customBottomSheetDialog.setContentView(view);
        customBottomSheetDialog.setCancelable(true);
        customBottomSheetDialog.setCanceledOnTouchOutside(true);

        customBottomSheetDialog.show();
    }

    private void setViews(View view) {
        userImage = (ImageView) view.findViewById(R.id.user_image);
        nicknameText = (TextView) view.findViewById(R.id.user_nickname);

        reportText = (TextView) view.findViewById(R.id.report_text);
        // Labels are resolved for the locale returned by LocaleChanger.
        reportText.setText(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.home_timeline_report));

        userInfoButton = (TextView) view.findViewById(R.id.user_info_button);
        userInfoButton.setText(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.popup_user_information));

        // clickListener is a field initializer, so it is already assigned when the constructor
        // calls setViews.
        reportText.setOnClickListener(clickListener);
        userInfoButton.setOnClickListener(clickListener);

        // The avatar is loaded only when the message has a photo; otherwise the layout's default
        // image stays.
        if (commentMessage.isPhoto()) {
            GoogleStorageDAO googleStorageDAO = new GoogleStorageDAO(context);
            googleStorageDAO.loadUserImage(commentMessage.getUserId(), userImage, true, false);
        }

        // A null or empty nickname leaves the layout's default text in place.
        if (!StringHelper.isNullOrEmpty(commentMessage.getNickname())) {
            nicknameText.setText(commentMessage.getNickname());
        }
    }

    /**
     * The tag carries the id to the caller's listener, which reads it back with
     * getTag(R.id.userId) or getTag(R.id.commentId). The sheet closes after either action.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == userInfoButton) {
                v.setTag(R.id.userId, commentMessage.getUserId());

                infoClickListener.onClick(v);
            } else if (v == reportText) {
                v.setTag(R.id.commentId, commentMessage.getCommentId());

                reportClickListener.onClick(v);
            }

            customBottomSheetDialog.dismiss();
        }
    };

    /**
     * Collects the arguments. setCommentMessage must be called before show because setViews reads
     * the message immediately, and the listener for whichever action gets tapped must be set.
     */
    public static class Builder {

        private Context context;

        private CommentMessage commentMessage;

        private View.OnClickListener infoClickListener;
        private View.OnClickListener reportClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCommentMessage(CommentMessage commentMessage) {
            this.commentMessage = commentMessage;

            return this;
        }

        public Builder setInfoClickListener(View.OnClickListener clickListener) {
            this.infoClickListener = clickListener;

            return this;
        }

        public Builder setReportClickListener(View.OnClickListener clickListener) {
            this.reportClickListener = clickListener;

            return this;
        }

        /**
         * Returns nothing; the new instance stays reachable only through the click listener
         * attached to its views.
         */
        public void show() {
            new UserInfoBottomSheetDialog(context, commentMessage, infoClickListener, reportClickListener);
        }
    }

}
