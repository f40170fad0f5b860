/*
 * Image view whose alpha follows its pressed state: each pressed change is recorded by the
 * platform first, then handed to UIHelper.changeViewAlphaPressed. The constructors only pass their
 * arguments on.
 */
package com.elmevik.anibearar.ui.widgets.alpha;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.elmevik.anibearar.utils.UIHelper;

/**
 * Image view whose alpha follows its pressed state, like AlphaChangeImagebutton.
 */
public class AlphaChangeImageView extends AppCompatImageView {

    public AlphaChangeImageView(Context context) {
        super(context);
    }

    public AlphaChangeImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AlphaChangeImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        // Runs after super.setPressed, so the view already holds the new state, and it runs on
        // release too, with pressed false.
        UIHelper.changeViewAlphaPressed(this, pressed);
    }
}
