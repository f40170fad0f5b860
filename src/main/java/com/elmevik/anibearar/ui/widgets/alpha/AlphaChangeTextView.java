/*
 * A text view that hands each change of its pressed state to UIHelper.changeViewAlphaPressed once
 * the normal pressed handling has run.
 */
package com.elmevik.anibearar.ui.widgets.alpha;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.elmevik.anibearar.utils.UIHelper;

public class AlphaChangeTextView extends AppCompatTextView {

    public AlphaChangeTextView(Context context) {
        super(context);
    }

    public AlphaChangeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AlphaChangeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        // Called after super.setPressed, so the view's own pressed state is already updated when
        // the helper sees it.
        UIHelper.changeViewAlphaPressed(this, pressed);
    }
}
