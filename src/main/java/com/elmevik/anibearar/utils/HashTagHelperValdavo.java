package com.elmevik.anibearar.utils;

import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Colours every hashtag of a TextView and, with a listener, makes each one clickable. A hashtag is
 * '#' followed by letters or digits (any script) or one of the additional characters. The colours
 * follow the text as it is edited.
 */
public class HashTagHelperValdavo {

    private final int hashTagWordColor;
    private final OnHashTagClickListener onHashTagClickListener;
    private final List<Character> additionalHashTagChars;
    private TextView textView;

    public interface OnHashTagClickListener {
        /**
         * Receives the tag without its leading '#'.
         */
        void onHashTagClicked(String hashTag);
    }

    public static final class Creator {

        private Creator() {
        }

        public static HashTagHelperValdavo create(int color, OnHashTagClickListener listener, char... additionalHashTagChars) {
            return new HashTagHelperValdavo(color, listener, additionalHashTagChars);
        }
    }

    private HashTagHelperValdavo(int color, OnHashTagClickListener listener, char... additionalHashTagChars) {
        this.hashTagWordColor = color;
        this.onHashTagClickListener = listener;
        this.additionalHashTagChars = new ArrayList<>();
        if (additionalHashTagChars != null) {
            for (char c : additionalHashTagChars) {
                this.additionalHashTagChars.add(c);
            }
        }
    }

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            if (text.length() > 0) {
                setColorsToAllHashTags(text);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Takes over the text view: its text becomes spannable, the current hashtags are coloured and
     * later edits are followed.
     */
    public void handle(TextView textView) {
        if (this.textView == null) {
            this.textView = textView;
            this.textView.addTextChangedListener(textWatcher);
            this.textView.setText(this.textView.getText(), TextView.BufferType.SPANNABLE);

            if (onHashTagClickListener != null) {
                // Clicks on the spans reach ClickableSpan.onClick only through a movement method.
                this.textView.setMovementMethod(LinkMovementMethod.getInstance());
                this.textView.setHighlightColor(Color.TRANSPARENT);
            }

            setColorsToAllHashTags(this.textView.getText());
        } else {
            throw new RuntimeException("TextView is not null. You need to create a unique HashTagHelper for every TextView");
        }
    }

    private void setColorsToAllHashTags(CharSequence text) {
        if (!(text instanceof Spannable)) {
            return;
        }
        Spannable spannable = (Spannable) text;

        // Old spans are removed first, so a tag that was edited away loses its colour.
        for (CharacterStyle span : spannable.getSpans(0, text.length(), CharacterStyle.class)) {
            if (span instanceof HashTagSpan) {
                spannable.removeSpan(span);
            }
        }

        int index = 0;
        while (index < text.length() - 1) {
            if (text.charAt(index) == '#') {
                int end = findHashTagEnd(text, index + 1);
                if (end > index + 1) {
                    spannable.setSpan(new HashTagSpan(hashTagWordColor), index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                index = end;
            } else {
                index++;
            }
        }
    }

    /**
     * Index just after the last hashtag character that starts at start.
     */
    private int findHashTagEnd(CharSequence text, int start) {
        int end = start;
        while (end < text.length() && isHashTagChar(text.charAt(end))) {
            end++;
        }
        return end;
    }

    private boolean isHashTagChar(char c) {
        return Character.isLetterOrDigit(c) || additionalHashTagChars.contains(c);
    }

    /**
     * Every hashtag in the text, in order and without '#'. Empty when handle has not been called.
     */
    public List<String> getAllHashTags() {
        List<String> hashTags = new ArrayList<>();
        if (textView == null) {
            return hashTags;
        }
        CharSequence text = textView.getText();
        int index = 0;
        while (index < text.length() - 1) {
            if (text.charAt(index) == '#') {
                int end = findHashTagEnd(text, index + 1);
                if (end > index + 1) {
                    hashTags.add(text.subSequence(index + 1, end).toString());
                }
                index = end;
            } else {
                index++;
            }
        }
        return hashTags;
    }

    /**
     * Coloured hashtag that reports a click with its text (without '#') to the listener.
     */
    private class HashTagSpan extends ClickableSpan {
        private final int color;

        HashTagSpan(int color) {
            this.color = color;
        }

        @Override
        public void onClick(@NonNull View widget) {
            if (onHashTagClickListener == null) {
                return;
            }
            CharSequence text = ((TextView) widget).getText();
            Spannable spannable = (Spannable) text;
            int start = spannable.getSpanStart(this);
            int end = spannable.getSpanEnd(this);
            onHashTagClickListener.onHashTagClicked(text.subSequence(start + 1, end).toString());
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(color);
        }
    }
}
