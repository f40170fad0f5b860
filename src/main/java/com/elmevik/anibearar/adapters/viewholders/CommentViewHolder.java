/*
 * Shows one CommentMessage in a MessageView. The holder's item view is that MessageView. bindData
 * takes one of two paths: a deleted or withdrawn comment gets a localized placeholder with no
 * sender or timestamp, while a normal comment fills text, nickname, date and avatar. The avatar is
 * loaded through GoogleStorageDAO when the message has a photo and is the default drawable
 * otherwise. setMessage and setBackground let the adapter change the view after binding.
 */
package com.elmevik.anibearar.adapters.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.dao.GoogleStorageDAO;
import com.elmevik.anibearar.interfaces.CommentViewListener;
import com.elmevik.anibearar.models.CommentMessage;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.views.MessageView;
import com.elmevik.stringhelper.StringHelper;
import com.franmontiel.localechanger.LocaleChanger;

public class CommentViewHolder extends RecyclerView.ViewHolder{
    private CommentViewListener commentViewListener;
    private MessageView messageView;
    private Context context;
    private Post post;

    public CommentViewHolder(Context context, CommentViewListener commentViewListener, View v) {
        super(v);
        this.context = context;
        this.commentViewListener = commentViewListener;
        // The item view must be a MessageView, or this cast throws ClassCastException.
        messageView = (MessageView) v;
    }

    public void bindData(Post post, LayoutInflater inflater, CommentMessage chatMessage) {
        this.post = post;

        // If a message is both deleted and withdrawn, the deleted text wins because it is checked
        // first. The early return skips all normal-comment binding.
        if (chatMessage.isDeleted() || chatMessage.isWithdraw()) {
            String msg = "";
            if (chatMessage.isDeleted()) {
                msg = LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.comment_is_deleted);
            } else if (chatMessage.isWithdraw()) {
                msg = LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.notify_unregisted_account);
            }

            messageView.setMessage(msg, R.color.text_subColor);
            messageView.setSender("", View.GONE);
            messageView.setTimestamp("", View.GONE);
            messageView.getUserImage().setImageResource(R.drawable.comment_profile_default);
            return;
        }

        // Each field is written only when its value is non-empty. Otherwise the view keeps
        // whatever it showed from its previous binding.
        if (!StringHelper.isNullOrEmpty(chatMessage.getComment())) {
            messageView.setMessage(chatMessage.getComment(), R.color.text_mainColor);
        }

        if (!StringHelper.isNullOrEmpty(chatMessage.getNickname())) {
            messageView.setSender(chatMessage.getNickname(), View.VISIBLE);
        }

        // getRegDate is called twice with the same context: once to test the value and once to
        // display it.
        if (!StringHelper.isNullOrEmpty(chatMessage.getRegDate(this.context))) {
            messageView.setTimestamp(chatMessage.getRegDate(this.context), View.VISIBLE);
        }

        // With a photo, the avatar is loaded by user id into the message's image view. Otherwise
        // the default profile drawable is set.
        if (chatMessage.isPhoto()){
            new GoogleStorageDAO(context).loadUserImage(chatMessage.getUserId(), messageView.getUserImage(), true, false);
        } else {
            messageView.getUserImage().setImageResource(R.drawable.comment_profile_default);
        }
    }

    public MessageView getMessageView() {
        return messageView;
    }

    public void setMessage(String msg){
        messageView.setMessage(msg, R.color.text_mainColor);
    }

    public void setBackground(int position){
        int backgroundColor;
        int color;

        // The background color and the color passed to setBackground are both the same light card
        // background, whatever the position.
        backgroundColor = ContextCompat.getColor(context, R.color.cardview_light_background);
        color = ContextCompat.getColor(context, R.color.cardview_light_background);

        messageView.setBackgroundColor(backgroundColor);
        messageView.setBackground(color);
    }
}
