/*
 * Shows one activity notification row: a profile thumbnail, a relative time and a message chosen
 * by the push type. Taps are sent to the matching screen through a LocateListener. If ModelManager
 * already has the sender, the thumbnail loads at once. Otherwise the sender's channel is fetched
 * first, and ChannelResponseListener builds the user and then loads the image. bindData stores the
 * notification that onClick and the listener read later, so it must run first.
 */
package com.elmevik.anibearar.viewbinders;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.dao.GoogleStorageDAO;
import com.elmevik.anibearar.dao.UserDAO;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.managers.ModelManager;
import com.elmevik.anibearar.models.Notification;
import com.elmevik.anibearar.models.User;
import com.elmevik.anibearar.models.responses.ResponseChannel;
import com.elmevik.anibearar.models.responses.ResponseUser;
import com.elmevik.anibearar.utils.TimeHelper;
import com.elmevik.anibearar.utils.network.NetworkListener;

public class NoticeViewBinder implements ViewBinder<Notification>, View.OnClickListener {

    /**
     * These push-type strings are compared with getPushType(). COMMENT and COMMENT_ME share one
     * message and one tap action.
     */
    private static final String LIKE = "like";
    private static final String COMMENT = "comment";
    private static final String SUBSCRIBE = "subscribe";
    private static final String COMMENT_ME = "comment_me";
    private static final String COMMENT_REPLY = "comment_reply";
    private static final String FOLLOW_NEW = "follow_new";
    private Context context;
    private View container;
    private ImageView thumbnail;
    private TextView dateText;
    private Notification notification;
    private TextView noticeText;
    private LocateListener locateListener;

    public NoticeViewBinder(View rootView, LocateListener locateListener) {
        context = rootView.getContext();

        this.locateListener = locateListener;

        thumbnail = rootView.findViewById(R.id.notice_image);
        dateText = rootView.findViewById(R.id.notice_date_text);
        noticeText = rootView.findViewById(R.id.notice_text);
        // The thumbnail and the container share this onClick, which tells them apart by identity.
        thumbnail.setOnClickListener(this);

        container = rootView.findViewById(R.id.view_notice_container);
        container.setOnClickListener(this);
    }

    @Override
    public void bindData(Notification data, int index) {
        notification = data;

        // The default avatar is set first so a reused row does not keep the previous sender's
        // picture while the real one loads.
        thumbnail.setImageDrawable(context.getDrawable(R.drawable.comment_profile_default));
        dateText.setText(TimeHelper.convertToTimeString(context, data.getRegisteredTime()));

        // A push type that matches no constant leaves noticeText as it was from the previous bind.
        switch (data.getPushType()) {
            case LIKE:
                noticeText.setText(context.getString(R.string.notify_user_like, data.getUserNickName()));
                break;

            case SUBSCRIBE:
                noticeText.setText(context.getString(R.string.notify_user_follow, data.getUserNickName()));
                break;

            case FOLLOW_NEW:
                noticeText.setText(context.getString(R.string.USER_POST_FOLLOW_NEW, data.getUserNickName()));
                break;

            case COMMENT_REPLY:
                noticeText.setText(context.getString(R.string.USER_POST_COMMENT_REPLY, data.getUserNickName()));
                break;

            case COMMENT_ME:
            case COMMENT:
                noticeText.setText(context.getString(R.string.USER_POST_COMMENT_ME, data.getUserNickName()));
                break;
        }

        // 프로필 사진
        if (ModelManager.getInstance().getUser(data.getUserIdx()) == null) {
            // A null from getUser sends the channel request instead; the image is loaded only when
            // ChannelResponseListener gets the response.
            UserDAO userDAO = new UserDAO(context);
            userDAO.getUserChannel(data.getUserIdx(), new ChannelResponseListener(), null);
        } else {
            new GoogleStorageDAO(thumbnail.getContext()).loadUserImage(data.getUserIdx(), thumbnail, true, false);
        }
    }

    @Override
    public void onClick(View view) {
        synchronized (view) {
            view.setEnabled(false);
            if (view == thumbnail) {
                // A thumbnail tap opens the sender's channel whatever the push type, passing
                // ModelManager's current tab count.
                locateListener.locateToUserChannel(ModelManager.getInstance().getTabCount(), notification.getUserIdx(), null);
            } else if (view == container) {
                if (notification.getPushType().equals(LIKE)) {
                    // A like opens the current account's uploaded-posts list at the liked post;
                    // the literal 0, 4 and empty strings are passed as they stand.
                    locateListener.locateToUploadedListPosts(ModelManager.getInstance().getTabCount(), 0, 4, "", AccountManager.getInstance().getUserIdx(context), notification.getPostIdx(), "", "", null);
                } else if (notification.getPushType().equals(SUBSCRIBE)) {
                    locateListener.locateToUserChannel(ModelManager.getInstance().getTabCount(), notification.getUserIdx(), null);
                } else if (notification.getPushType().equals(FOLLOW_NEW)) {
                    // FOLLOW_NEW opens the post fullscreen with the flag false, while all three
                    // comment types pass true.
                    locateListener.locateToFullscreenPost(notification.getPostIdx(), false, null);
                } else if (notification.getPushType().equals(COMMENT_ME) || notification.getPushType().equals(COMMENT)) {
                    locateListener.locateToFullscreenPost(notification.getPostIdx(), true, null);
                } else if (notification.getPushType().equals(COMMENT_REPLY)) {
                    locateListener.locateToFullscreenPost(notification.getPostIdx(), true, null);
                }
            }
            // Same 600 ms re-enable as in the other row binders, posted to the UI thread.
            new Handler().postDelayed(() -> view.setEnabled(true), 600L);
        }
    }

    /**
     * Handles the getUserChannel response. It reads the notification field when the response
     * arrives, not when the request was sent, so it loads the image for whichever notification the
     * row holds at that moment.
     */
    private class ChannelResponseListener extends NetworkListener.RetroGenericResopnseListener<ResponseChannel> {

        @Override
        public void onResponse(ResponseChannel response) {
            // The base handling runs before the channel data is read.
            super.onResponse(response);
            ResponseUser responseUser = response.getChannel();
            // Copies each channel field into a User built for the returned user index; the result
            // of build() is not kept here.
            User.Builder.getBuilder(responseUser.getUser_idx())
                    .setFollowing(responseUser.isFollowing())
                    .setFollowerCount(responseUser.getSubscriber_count())
                    .setFollowingCount(responseUser.getSubscribee_count())
                    .setPostCount(responseUser.getPost_count())
                    .setNickname(responseUser.getNickname())
                    .setProfileUrl(responseUser.getProfileUrl())
                    .setImageSet(responseUser.isPhoto())
                    .setEmail(responseUser.getEmail())
                    .build();

            new GoogleStorageDAO(thumbnail.getContext()).loadUserImage(notification.getUserIdx(), thumbnail, true, false);
        }
    }
}
