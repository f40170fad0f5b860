/*
 * Comment view for a top-level comment. It inflates the comment_item_parent layout into itself and
 * caches its subviews once. It exposes them through the MessageView contract, so callers can fill
 * in the text, timestamp and colors and add reply views to the child container. Each setter looks
 * up its view again only if the cached field is null.
 */
package com.elmevik.anibearar.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.utils.HashtagHelperCreator;

public class ItemParentView extends MessageView {
    private View bubble;
    private TextView messageTextView;
    private TextView timestampTextView;
    private View delete;
    private LinearLayout childContainer;
    private View writer;
    private ImageView userProfileImage;

    private View contentLayout;

    private View userImageButton;


    /**
     * color is a color resource id resolved through the context, whereas setBackground takes an
     * already resolved color value. The hashtag helper is created on every call, after the text
     * and color are in place.
     */
    public void setMessage(String message, int color) {
        if(messageTextView==null)
            messageTextView = findViewById(R.id.message_text_view);
        messageTextView.setText(message);
        messageTextView.setTextColor(messageTextView.getContext().getColor(color));

        HashtagHelperCreator.createHashTagHelper(messageTextView, null);
    }

    /**
     * visibility takes a View visibility constant such as View.GONE, so a caller can hide the
     * timestamp and still set its text.
     */
    public void setTimestamp(String timestamp, int visibility) {
        if(timestampTextView==null)
            timestampTextView = findViewById(R.id.timestamp_text_view);
        timestampTextView.setText(timestamp);
        timestampTextView.setVisibility(visibility);
    }

    /**
     * The color value is applied to the bubble view, not to this frame.
     */
    public void setBackground(int color) {
        if(bubble==null)
            bubble = findViewById(R.id.bubble);
        bubble.setBackgroundColor(color);
    }

    public ItemParentView(Context context) {
        super(context);
        initializeView(context);
    }

    // Parent items ignore elevation changes
    @Override
    public void setElevation(float elevation) {
    }

    public ItemParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeView(context);
    }


    /**
     * Both constructors run this, so the cached fields are set before any setter or getter is
     * used. An id missing from the layout leaves its field null.
     */
    private void initializeView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this as root and attachment on, inflate returns this view itself. The params below
        // therefore become this view's own and are replaced if a parent adds it with other params.
        View view = inflater.inflate(R.layout.comment_item_parent, this);

        // Default layout parameters
        FrameLayout.LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);

        bubble = findViewById(R.id.bubble);
        writer=findViewById(R.id.comment_writer);
        delete= findViewById(R.id.comment_btn_delete);
        messageTextView = findViewById(R.id.message_text_view);
        timestampTextView = findViewById(R.id.timestamp_text_view);
        childContainer = findViewById(R.id.child_container);
        userProfileImage = findViewById(R.id.comment_profile_default);
        contentLayout = findViewById(R.id.content_layout);
        userImageButton = findViewById(R.id.user_image_button);
    }

    /**
     * The getters return the views cached in initializeView and never look them up again.
     */
    @Override
    public LinearLayout getChildContainer() {
        return childContainer;
    }

    @Override
    public ImageView getUserImage() {
        return userProfileImage;
    }

    @Override
    public View getCommentWriter() {
        return writer;
    }

    @Override
    public View getDelete() {
        return delete;
    }

    @Override
    public View getContentLayout() {
        return contentLayout;
    }

    @Override
    public View getUserImageButton() {
        return userImageButton;
    }
}
