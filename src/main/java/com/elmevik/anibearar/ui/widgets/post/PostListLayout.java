/*
 * RelativeLayout version of the post container for list rows. It carries the same transition hook
 * as the ConstraintLayout version: when a transition is about to start, it stops the VideoView
 * found inside it.
 */
package com.elmevik.anibearar.ui.widgets.post;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.interfaces.TransitionListener;
import com.elmevik.anibearar.ui.widgets.VideoView;

public class PostListLayout extends RelativeLayout implements TransitionListener {
    public PostListLayout(Context context) {
        super(context);
    }

    public PostListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PostListLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PostListLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void prepareForTransition() {
        // The VideoView is found again on each call, so a recycled or re-inflated row still
        // reaches its current child. The layout must contain a view with the video_view id.
        VideoView mVideoView = this.findViewById(R.id.video_view);
        mVideoView.stop();
    }
}
