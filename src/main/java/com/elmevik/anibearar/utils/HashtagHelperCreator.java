/*
 * Creates a hashtag helper bound to a text view and splits text into its hashtag words.
 */
package com.elmevik.anibearar.utils;

import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elmevik.anibearar.R;

public class HashtagHelperCreator {

    public static HashTagHelperValdavo createHashTagHelper(TextView textView, HashTagHelperValdavo.OnHashTagClickListener listener) {
        HashTagHelperValdavo helper = HashTagHelperValdavo.Creator.create(ContextCompat.getColor(textView.getContext(), R.color.search_tag_text_on), listener, '_');
        helper.handle(textView);
        return helper;
    }


    /**
     * Words containing # are joined without spaces and split on #, so "hi #cat #dog" gives ["",
     * "cat", "dog"]; the leading empty entry comes from the first #.
     */
    public static String[] getHashTagStrings(String s) {
        String[] words = s.split("\\s");
        StringBuilder builder = new StringBuilder();
        for (String word : words) {
            if (word.contains("#")) {
                builder.append(word);
            }
        }
        return builder.toString().split("#");
    }
}
