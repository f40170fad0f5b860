/*
 * Shows one pending upload row: a thumbnail loaded from the local file, plus an uploading,
 * encoding or failed look chosen from the upload state code. The retry and delete buttons each ask
 * for confirmation in a CustomAlertDialog. Retry marks the state as uploading and restarts through
 * the video or Vimeo DAO, depending on Utils.enableEncodingService. Delete cancels the upload
 * through the same choice of DAO and removes the notification from ModelManager. After each change
 * the NotifyDataSetChangeListener is told, so the list redraws.
 */
package com.elmevik.anibearar.viewbinders;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.interfaces.NotifyDataSetChangeListener;
import com.elmevik.anibearar.managers.ModelManager;
import com.elmevik.anibearar.models.LocalPost;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.models.UploadNotification;
import com.elmevik.anibearar.utils.CustomAlertDialog;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.utils.Utils;
import com.bumptech.glide.Glide;
import com.franmontiel.localechanger.LocaleChanger;

import java.io.File;

public class UploadNoticeViewBinder implements ViewBinder<UploadNotification>, View.OnClickListener {

    private Context context;
    private ImageView thumbnail;
    private ImageView deleteButton;
    private ImageView retryButton;
    private NotifyDataSetChangeListener notifyDataSetChangeListener;
    private Group uploadingGroup;
    private Group failedGroup;
    private TextView uploadStatusTextView;
    private Post post;
    private UploadNotification uploadNotification;
    private ImageView uploadBackgroundImage;

    public UploadNoticeViewBinder(View rootView, NotifyDataSetChangeListener notifyDataSetChangeListener) {
        context = rootView.getContext();
        uploadingGroup = rootView.findViewById(R.id.uploading_group);
        failedGroup = rootView.findViewById(R.id.failed_group);
        uploadBackgroundImage = rootView.findViewById(R.id.upload_background_image);
        thumbnail = rootView.findViewById(R.id.thumbnail);
        uploadStatusTextView = rootView.findViewById(R.id.upload_status_text);
        retryButton = rootView.findViewById(R.id.retry_image);
        deleteButton = rootView.findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);

        this.notifyDataSetChangeListener = notifyDataSetChangeListener;
    }

    @Override
    public void bindData(UploadNotification data, int index) {
        uploadNotification = data;
        post = uploadNotification.getPost();

        // The post is cast to LocalPost, and Glide loads the thumbnail from its local file path.
        Glide.with(context).load(new File(((LocalPost) post).getThumbnailPath())).into(thumbnail);

        // 100: uploading, 200: failed, 500: encoding
        switch (data.getUploadState()) {
            // 500 and 100 share the uploading layout and differ only in status text; 200 switches
            // to the failed group. Any other code leaves the row as it was last bound.
            case 500:
                uploadBackgroundImage.setBackgroundColor(context.getColor(R.color.uploading_post_color));
                uploadStatusTextView.setText(context.getString(R.string.notify_encoding));
                uploadingGroup.setVisibility(View.VISIBLE);
                failedGroup.setVisibility(View.GONE);
                break;

            case 100:
                uploadBackgroundImage.setBackgroundColor(context.getColor(R.color.uploading_post_color));
                uploadStatusTextView.setText(context.getString(R.string.notification_post_upload_content));
                uploadingGroup.setVisibility(View.VISIBLE);
                failedGroup.setVisibility(View.GONE);
                break;

            // The failed state does not change the status text, unlike the two uploading states.
            case 200:
                uploadBackgroundImage.setBackgroundColor(context.getColor(R.color.failed_post_color));
                uploadingGroup.setVisibility(View.GONE);
                failedGroup.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        synchronized (view) {
            // Disabled until the 600 ms post at the end, so a quick second tap does not open a
            // second dialog.
            view.setEnabled(false);
            if (view == retryButton){
                new CustomAlertDialog.Builder(context)
                        .setMessage(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.notify_upload_isretry))
                        .setPositiveButtonText(context.getString(R.string.yes))
                        .setNegativeButtonText(context.getString(R.string.no))
                        .setPositiveOnClickListener(view1 ->{
                            // The state is set to 100 and the list notified before retry is
                            // called, so the row redraws as uploading right away.
                            uploadNotification.setUploadState(100);
                            notifyDataSetChangeListener.notifyDataSetChange();
                            // enableEncodingService chooses the video DAO when true and the Vimeo
                            // DAO otherwise, here and in the delete path.
                            if (Utils.enableEncodingService() == true)
                                uploadNotification.getVideoDAO().retry();
                            else
                                uploadNotification.getVimeoDAO().retry();
                        })
                        .show();
                
            }else if (view == deleteButton){
                new CustomAlertDialog.Builder(context)
                        .setMessage(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.home_timeline_isdelete))
                        .setPositiveButtonText(context.getString(R.string.yes))
                        .setNegativeButtonText(context.getString(R.string.no))
                        .setPositiveOnClickListener(view1 -> {
                            if (Utils.enableEncodingService() == true)
                                ModelManager.getInstance().getUploadNotification(uploadNotification.getRowIdx()).getVideoDAO().cancelUpload();
                            else
                                ModelManager.getInstance().getUploadNotification(uploadNotification.getRowIdx()).getVimeoDAO().cancelUpload();

                            // Removal follows the cancel; this handler does not notify the list
                            // itself.
                            ModelManager.getInstance().removeUploadNotification(uploadNotification);
                        })
                        .show();
            }
            // Runs as soon as the dialog opens, before any answer is given; only the retry handler
            // notifies again after the user confirms.
            notifyDataSetChangeListener.notifyDataSetChange();
            // Re-enables the tapped button after 600 ms on the UI thread.
            new Handler().postDelayed(() -> view.setEnabled(true), 600L);
        }
    }
    
}
