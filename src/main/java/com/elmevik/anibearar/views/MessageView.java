/*
 * Abstract FrameLayout base for comment views. Subclasses inflate their own layout and supply its
 * content views through the abstract setters and getters. The sender label is handled here by
 * looking up sender_text_view in whatever layout the subclass inflated.
 */
package com.elmevik.anibearar.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmevik.anibearar.R;

public abstract class MessageView extends FrameLayout {
    private TextView senderTextView;
    public abstract void setMessage(String message, int color);
    public abstract void setTimestamp(String timestamp, int visibility);
    public abstract void setBackground(int color);
    public abstract LinearLayout getChildContainer();
    public abstract ImageView getUserImage();
    public abstract View getCommentWriter();
    public abstract View getDelete();
    public abstract View getContentLayout();
    public abstract View getUserImageButton();
    @Override
    public abstract void setElevation(float elevation);

    /**
     * The lookup happens on the first call, so the subclass must already have inflated a layout
     * that contains sender_text_view.
     */
    public void setSender(String sender, int visibility) {
        if(senderTextView==null)
            senderTextView = findViewById(R.id.sender_text_view);
        senderTextView.setVisibility(visibility);
        senderTextView.setText(sender);

    }

    // If the sender Text is too long then this method is called
    public void ellipsizeText(TextView senderTextView, String sender) {
        // A name over 18 characters becomes its first 15 characters plus three dots, 18 in all; a
        // 20-character name loses its last 5. Shorter names leave the given view's text untouched.
        int LENGTH=18;
        if(sender.length()>LENGTH){
            StringBuilder sb = new StringBuilder();
            sb.append(sender, 0, LENGTH - 3).append("...");
            senderTextView.setText(sb.toString());
        }
    }


    public MessageView(Context context) {
        super(context);
    }

    public MessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
