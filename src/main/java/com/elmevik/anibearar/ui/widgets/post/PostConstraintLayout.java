/*
 * Layout for a post that implements TransitionListener; before a transition it looks up its video
 * view and stops it, so playback ends before the screen changes.
 */
package com.elmevik.anibearar.ui.widgets.post;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.interfaces.TransitionListener;
import com.elmevik.anibearar.ui.widgets.VideoView;

public class PostConstraintLayout extends ConstraintLayout implements TransitionListener {
    public PostConstraintLayout(Context context) {
        super(context);
    }

    public PostConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PostConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void prepareForTransition() {
        // The lookup runs on every call and is not cached. It searches this layout and its
        // descendants, so a child with the video_view id must be present when a transition starts.
        VideoView mVideoView = this.findViewById(R.id.video_view);
        mVideoView.stop();
    }
}
