/*
 * Watches the title and content fields of a question form with a single TextWatcher registered on
 * both; the three callback bodies are empty, so typing triggers nothing here.
 */
package com.elmevik.anibearar.viewbinders.settings;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.elmevik.anibearar.R;

public class QuestionWriteViewBinder implements TextWatcher {

    private final Context context;
    private final EditText titleEditText;
    private final EditText contentEditText;

    /**
     * The same instance is registered on both fields, so a callback can tell the source field only
     * from the Editable it receives.
     */
    public QuestionWriteViewBinder(View container) {

        this.context = container.getContext();

        titleEditText = container.findViewById(R.id.question_title_edit_text);
        contentEditText = container.findViewById(R.id.question_content_edit_text);

        titleEditText.addTextChangedListener(this);
        contentEditText.addTextChangedListener(this);
    }

    /**
     * True only when each field holds at least one character; whitespace counts, so a title of " "
     * passes.
     */
    private boolean isTitleContentTextNotNull(){
        return titleEditText.getText().length() > 0 && contentEditText.getText().length() > 0;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
