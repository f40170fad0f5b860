/*
 * Shows a bottom sheet of actions for a post, with one of two layouts chosen by whether the post
 * belongs to the current user. Builder gathers that flag and five action listeners, and show
 * builds the dialog. The constructor inflates view_post_menu_moreview, and setViewsByType hides
 * the unused container and attaches one shared clickListener to each visible row, after which the
 * sheet is shown. A tap is routed by view identity to the matching caller listener and then closes
 * the sheet; the close row only closes it.
 */
package com.elmevik.anibearar.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elmevik.anibearar.R;

public class PostMoreViewBottomSheetDialog {
    private Dialog customBottomSheetDialog;
    private Context context;
    private boolean isSelfData;
    private View.OnClickListener reportClickListener;
    private View.OnClickListener shareClickListener;
    private View.OnClickListener deleteClickListener;
    private View.OnClickListener modifyClickListener;
    private View.OnClickListener blockClickListener;

    private TextView blockImage;
    private TextView reportImage;
    private TextView shareImage;
    private TextView deleteImage;
    private TextView modifyImage;
    private TextView closeText;

    /**
     * Private; Builder.show is the only caller, and constructing the object displays the dialog
     * immediately.
     */
    private PostMoreViewBottomSheetDialog(Context context, boolean isSelfData, View.OnClickListener reportClickListener, View.OnClickListener shareClickListener, View.OnClickListener deleteClickListener,
                                          View.OnClickListener modifyClickListener, View.OnClickListener blockClickListener) {
        this.context = context;
        this.isSelfData = isSelfData;
        this.reportClickListener = reportClickListener;
        this.shareClickListener = shareClickListener;
        this.deleteClickListener = deleteClickListener;
        this.modifyClickListener = modifyClickListener;
        this.blockClickListener = blockClickListener;
        createBottomSheetDialog();
    }

    /**
     * Uses the CustomBottomSheetDialog style, unlike the picture menu's MainDialogTheme. Both
     * cancel-on-back and cancel-on-outside-touch are enabled.
     */
    private void createBottomSheetDialog() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.view_post_menu_moreview, null);
        setViewsByType(layout);
        customBottomSheetDialog = BottomSheetDialogSingle.getInstance(context, R.style.CustomBottomSheetDialog);
        customBottomSheetDialog.setContentView(layout);
        customBottomSheetDialog.setCancelable(true);
        customBottomSheetDialog.setCanceledOnTouchOutside(true);
        customBottomSheetDialog.show();
    }

    /**
     * Exactly one of the two containers stays visible. When isSelfData is true, the delete, modify
     * and share_item2 rows are wired and other_moreview_container is hidden. Otherwise report,
     * block and share_item are wired and self_moreview_container is hidden, and the fields for the
     * hidden rows stay null.
     */
    private void setViewsByType(View view) {
        if (isSelfData) {
            view.findViewById(R.id.other_moreview_container).setVisibility(View.GONE);
            deleteImage = view.findViewById(R.id.delete_item);
            deleteImage.setOnClickListener(clickListener);

            modifyImage = view.findViewById(R.id.modify_item);
            modifyImage.setOnClickListener(clickListener);

            // shareImage points at share_item2 here and share_item in the other branch, so one
            // share listener serves both layouts.
            shareImage = view.findViewById(R.id.share_item2);
            shareImage.setOnClickListener(clickListener);
        }else {
            view.findViewById(R.id.self_moreview_container).setVisibility(View.GONE);
            reportImage = view.findViewById(R.id.report_post);
            reportImage.setOnClickListener(clickListener);

            blockImage = view.findViewById(R.id.block_item);
            blockImage.setOnClickListener(clickListener);

            shareImage = view.findViewById(R.id.share_item);
            shareImage.setOnClickListener(clickListener);
        }

        // The close row is wired in both layouts and matches no branch of clickListener, so it
        // only dismisses.
        closeText = view.findViewById(R.id.close_button);
        closeText.setOnClickListener(clickListener);
    }

    /**
     * Checks run in a fixed order; null fields left from the hidden container never equal a tapped
     * view, so they are passed over. The matched caller listener is called without a null check,
     * so Builder must set one for each row visible in the chosen layout.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (reportImage == v){
                reportClickListener.onClick(v);
            }else if (shareImage == v){
                shareClickListener.onClick(v);
            }else if (deleteImage == v){
                deleteClickListener.onClick(v);
            }else if (modifyImage == v){
                modifyClickListener.onClick(v);
            }else if (blockImage == v){
                blockClickListener.onClick(v);
            }

            customBottomSheetDialog.dismiss();
        }
    };

    /**
     * isSelfData defaults to false, so without setIsSelfData(true) the report, block and share
     * layout is shown.
     */
    public static class Builder {
        private Context context;
        private boolean isSelfData;
        private View.OnClickListener reportClickListener;
        private View.OnClickListener shareClickListener;
        private View.OnClickListener deleteClickListener;
        private View.OnClickListener modifyClickListener;
        private View.OnClickListener blockClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setIsSelfData(boolean isSelfData) {
            this.isSelfData = isSelfData;
            return this;
        }

        public Builder setReportClickListener(View.OnClickListener reportClickListener) {
            this.reportClickListener = reportClickListener;
            return this;
        }
        public Builder setShareClickListener(View.OnClickListener shareClickListener) {
            this.shareClickListener = shareClickListener;
            return this;
        }
        public Builder setDeleteClickListener(View.OnClickListener deleteClickListener) {
            this.deleteClickListener = deleteClickListener;
            return this;
        }
        public Builder setModifyClickListener(View.OnClickListener modifyClickListener) {
            this.modifyClickListener = modifyClickListener;
            return this;
        }
        public Builder setBlockClickListener(View.OnClickListener blockClickListener) {
            this.blockClickListener = blockClickListener;
            return this;
        }

        /**
         * Passes the listeners in the constructor's order: report, share, delete, modify, block.
         * The new dialog is not returned.
         */
        public void show() {
            new PostMoreViewBottomSheetDialog(context, isSelfData, reportClickListener,shareClickListener,deleteClickListener,modifyClickListener,blockClickListener);
        }
    }
}
