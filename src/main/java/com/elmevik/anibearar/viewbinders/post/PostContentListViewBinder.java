/*
 * Renders a post's body text collapsed to a fixed number of lines, with a tappable expand label
 * appended, and restores the full text when the label is tapped. setPostContentText puts the text
 * in the view and then calls makeTextViewResizable. That method keeps the full text in the view's
 * tag and waits for the next layout pass, because line counts are only known once the text has
 * been laid out. After expansion no label is added, so the text stays expanded until it is bound
 * again.
 */
package com.elmevik.anibearar.viewbinders.post;

import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.ui.widgets.edittext.ExpandClickableSpan;

public class PostContentListViewBinder extends AbstractPostContentViewBinder {

    private TextView postContentTextView;
    /**
     * Lines kept visible while collapsed, used by every call from setPostContentText.
     */
    private int maxLine = 2;

    public PostContentListViewBinder(View itemView, LocateListener locateListener) {
        super(itemView, locateListener);
        postContentTextView = itemView.findViewById(R.id.post_content_text);
    }

    @Override
    protected TextView getPostContentTextView() {
        // Falls back to a lookup in the inherited container view when the field is unset.
        if(postContentTextView != null) {
            return postContentTextView;
        }
        return container.findViewById(R.id.post_content_text);
    }

    @Override
    protected void setPostContentText(String findText) {
        postContentTextView.setText(findText);
        makeTextViewResizable(context, postContentTextView, maxLine, context.getString(R.string.home_timeline_more), true);

    }

    private void makeTextViewResizable(final Context context, final TextView tv, final int maxLine, final String expandText, final boolean viewMore) {
        // Only the collapsing pass stores the text in the tag; the expanding pass (maxLine -1)
        // leaves it, so the full text saved earlier survives.
        if (maxLine > -1) {
            tv.setTag(tv.getText());
        }
        tv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                String text;
                // Removed at once so the truncation runs on one layout only; setText below
                // triggers another layout, which would otherwise re-enter this listener and
                // truncate again.
                tv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int lineEndIndex;
                if (tv.getLineCount() > maxLine) {
                    if (maxLine == 0) {
                        lineEndIndex = tv.getLayout().getLineEnd(0);
                        text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " + expandText;
                    } else if (maxLine > 0 && tv.getLineCount() >= maxLine) {
                        // Take maxLine 2, a 4-character label and a second line ending at index
                        // 80. Here remains is the length of the third line: if it exceeds 2, the
                        // text is cut to 80 - 4 - 2 = 74 characters so a space and the label fit,
                        // otherwise all 80 are kept. getLineEnd(maxLine) is valid because the line
                        // count exceeds maxLine.
                        lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                        long remains = tv.getLayout().getLineEnd(maxLine) - tv.getLayout().getLineEnd(maxLine - 1);
                        if (remains > expandText.length() - 2) {
                            text = tv.getText().subSequence(0, Math.max(0, lineEndIndex  - expandText.length() - 2)) + " " + expandText;
                        } else {
                            text = tv.getText().subSequence(0, lineEndIndex) + " " + expandText;
                        }
                    } else {
                        // Reached with maxLine -1: the whole text is kept and only a space and the
                        // empty label are appended.
                        lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                        text = tv.getText().subSequence(0, lineEndIndex) + " " + expandText;
                    }
                    tv.setText(text);
                    if (maxLine > -1) {
                        Spannable spannable = (Spannable) tv.getText();
                        // The clickable range covers exactly the label at the end of the new text.
                        int expandStart = spannable.length() - expandText.length();
                        int expandEnd = spannable.length();
                        spannable.setSpan(new ExpandClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                // Tapping puts the tagged full text back; a collapsed view then
                                // re-runs with maxLine -1, which adds no label or span, so the
                                // text stays expanded.
                                tv.setLayoutParams(tv.getLayoutParams());
                                tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                                tv.invalidate();
                                if (viewMore) {
                                    makeTextViewResizable(context, tv, -1, "", false);
                                } else {
                                    makeTextViewResizable(context, tv, maxLine, context.getString(R.string.home_timeline_more), true);
                                }
                            }
                        }, expandStart, expandEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.search_tag_text_on)), expandStart, expandEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // Needed for the ClickableSpan to receive taps.
                        tv.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                }
            }
        });
    }

}
