/*
 * Shows a bottom-sheet menu for a picture, with delete, select and take rows plus a cancel row.
 * Callers set it up through Builder and call show, which builds the dialog and displays it at
 * once. The constructor stores the listeners and calls createBottomSheetDialog. That method
 * inflates the layout, wires each row to one shared clickListener through setViews, and shows the
 * sheet. clickListener matches the tapped view by identity, forwards the tap to the caller's
 * listener, then dismisses the sheet, so any tap closes it, cancel included.
 */
package com.elmevik.anibearar.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elmevik.anibearar.R;

public class PictureMoreViewBottomSheetDialog {
    private Dialog customBottomSheetDialog;
    private Context context;

    private View.OnClickListener deleteClickListener;
    private View.OnClickListener selectClickListener;
    private View.OnClickListener takeClickListener;
    private boolean isImageSet;
    private TextView deleteImage;
    private TextView deleteText;
    private TextView selectImage;
    private TextView takeImage;
    private TextView cancelText;

    /**
     * Private, so instances come only from Builder.show; constructing one shows the dialog as a
     * side effect.
     */
    private PictureMoreViewBottomSheetDialog(Context context, boolean isImageSet, View.OnClickListener deleteClickListener,
                                             View.OnClickListener selectClickListener, View.OnClickListener takeClickListener ) {
        this.context = context;
        this.deleteClickListener = deleteClickListener;
        this.selectClickListener = selectClickListener;
        this.takeClickListener = takeClickListener;
        this.isImageSet = isImageSet;
        createBottomSheetDialog();
    }

    /**
     * Rows are bound on the inflated layout before it becomes the dialog's content. Inflating with
     * a null parent means the root's XML layout params are not applied.
     */
    private void createBottomSheetDialog() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.view_picture_menu_moreview, null);
        setViews(layout);
        customBottomSheetDialog = BottomSheetDialogSingle.getInstance(context, R.style.MainDialogTheme);
        customBottomSheetDialog.setContentView(layout);
        customBottomSheetDialog.setCanceledOnTouchOutside(true);
        customBottomSheetDialog.setCancelable(true);
        customBottomSheetDialog.show();
    }

    /**
     * deleteImage and deleteText are both bound to the delete_item view, and isImageSet sets its
     * state. True gives a clickable row in bottom_sheet_red_color. False marks it selected, calls
     * setClickable(false) and uses bottom_sheet_red2_color.
     */
    private void setViews(View view) {
        deleteImage = view.findViewById(R.id.delete_item);
        deleteText = view.findViewById(R.id.delete_item);
        deleteImage.setOnClickListener(clickListener);
        deleteImage.setSelected(!isImageSet);
        if (isImageSet) {
            deleteText.setClickable(true);
            deleteText.setTextColor(context.getColor(R.color.bottom_sheet_red_color));
        } else {
            deleteText.setClickable(false);
            deleteText.setTextColor(context.getColor(R.color.bottom_sheet_red2_color));
        }

        selectImage = view.findViewById(R.id.select_item);
        selectImage.setOnClickListener(clickListener);
        takeImage = view.findViewById(R.id.take_item);
        takeImage.setOnClickListener(clickListener);

        cancelText = view.findViewById(R.id.cancel_button);
        cancelText.setOnClickListener(clickListener);
    }

    /**
     * Compares by reference against the fields filled in setViews, and the cancel row matches no
     * branch, so it only dismisses. Each caller listener is invoked without a null check, so
     * Builder needs one set for every row that can be tapped.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (deleteImage == v){
                deleteClickListener.onClick(v);
            }else if (selectImage == v){
                selectClickListener.onClick(v);
            }else if (takeImage == v){
                takeClickListener.onClick(v);
            }
            // Runs after the forwarded listener returns, so the sheet closes whichever row was
            // tapped.
            customBottomSheetDialog.dismiss();
        }
    };

    /**
     * Gathers settings and creates the dialog in show. isImageSet defaults to true, so the delete
     * row starts enabled unless setIsImageSet(false) is called.
     */
    public static class Builder {
        private Context context;
        private View.OnClickListener deleteClickListener;
        private View.OnClickListener selectClickListener;
        private View.OnClickListener takeClickListener;
        private boolean isImageSet = true;

        public Builder(Context context) {
            this.context = context;
        }
        public Builder setDeleteClickListener(View.OnClickListener deleteClickListener) {
            this.deleteClickListener = deleteClickListener;
            return this;
        }
        public Builder setSelectClickListener(View.OnClickListener selectClickListener) {
            this.selectClickListener = selectClickListener;
            return this;
        }
        public Builder setTakeClickListener(View.OnClickListener takeClickListener) {
            this.takeClickListener = takeClickListener;
            return this;
        }
        public Builder setIsImageSet(boolean isImageSet) {
            this.isImageSet = isImageSet;
            return this;
        }


        /**
         * The new instance is not kept or returned; the dialog is already on screen when this
         * returns.
         */
        public void show() {
            new PictureMoreViewBottomSheetDialog(context, isImageSet, deleteClickListener,selectClickListener, takeClickListener);
        }
    }
}
