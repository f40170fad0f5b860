/*
 * Renders one nested comment row by inflating a child-comment layout into itself and exposing its
 * subviews through the MessageView getters and setters. Both constructors call initializeView,
 * which caches the subviews in fields. The setters look a view up again if its field is still
 * null. Elevation requests are swallowed, so the row keeps its default elevation.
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

public class ItemChildView extends MessageView {

    /**
     * Filled once by initializeView from the child layout; a field stays null if the layout has no
     * view with that ID.
     */
    private View contentLayout, userImageButton, bubble, writer, delete;
    private LinearLayout childContainer;
    private ImageView userProfileImage;
    private TextView messageTextView, timestampTextView;

    public ItemChildView(Context context) {
        super(context);
        initializeView(context);
    }

    public ItemChildView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initializeView(context);
    }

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
    public View getContentLayout() {
        return contentLayout;
    }

    @Override
    public View getUserImageButton() {
        return userImageButton;
    }

    @Override
    public void setElevation(float e) {
        // elevation is ignored for child items
    }

    private void initializeView(Context context) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the layout to this view and makes inflate return this
        // view, so the params set next apply to ItemChildView itself: full parent width, height
        // fitted to content.
        View view = inflater.inflate(R.layout.comment_item_child, this);
        view.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        bubble = findViewById(R.id.bubble);
        writer = findViewById(R.id.comment_writer);
        delete = findViewById(R.id.comment_btn_delete);
        messageTextView = findViewById(R.id.message_text_view);
        timestampTextView = findViewById(R.id.timestamp_text_view);
        childContainer = findViewById(R.id.child_container);
        userProfileImage = findViewById(R.id.comment_profile_default);
        contentLayout = findViewById(R.id.content_layout);
        userImageButton = findViewById(R.id.user_image_button);
    }

    @Override
    public void setMessage(String message, int textColor) {
        if (messageTextView == null) {
            messageTextView = findViewById(R.id.message_text_view);
        }
        messageTextView.setText(message);
        // textColor is a color resource ID resolved through the TextView's context, not an ARGB
        // value; an unknown ID makes getColor throw Resources.NotFoundException.
        messageTextView.setTextColor(messageTextView.getContext().getColor(textColor));
        HashtagHelperCreator.createHashTagHelper(messageTextView, null);
    }

    @Override
    public void setTimestamp(String timestamp, int visibility) {
        if (timestampTextView == null) {
            timestampTextView = findViewById(R.id.timestamp_text_view);
        }
        timestampTextView.setText(timestamp);
        // Expects a View visibility constant such as View.VISIBLE or View.GONE.
        timestampTextView.setVisibility(visibility);
    }

    @Override
    public void setBackground(int color) {
        if(bubble == null) {
            bubble = findViewById(R.id.bubble);
        }
        // Unlike setMessage, color here is a raw ARGB value applied directly, not a resource ID.
        bubble.setBackgroundColor(color);
    }

    @Override
    public View getDelete() {
        return delete;
    }
}
