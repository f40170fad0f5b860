/*
 * A clickable span whose click does nothing and whose draw hook leaves the paint untouched, so no
 * link styling is applied.
 */
package com.elmevik.anibearar.ui.widgets.edittext;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ExpandClickableSpan extends ClickableSpan {
    @Override
    public void onClick(View widget) {

    }

    @Override
    public void updateDrawState(TextPaint ds) {
    }
}
