/*
 * Support inquiry screen. The email field is prefilled with the account address. The keyboard's
 * done action checks it against the platform email pattern and either stores it and enables the
 * inquiry button or shows an error. Tapping the button passes the stored address on to
 * locateToQuestionWrite and then calls finish. The support address in the info text is styled as a
 * link.
 */
package com.elmevik.anibearar.fragments.settings;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.fragments.AbstractActivityTitleSettingFragment;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.ui.widgets.edittext.EmailEditText;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.franmontiel.localechanger.LocaleChanger;
import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class QuestionFragment extends AbstractActivityTitleSettingFragment implements View.OnClickListener {

    /**
     * Last address that passed validation; null until then and reset to null when validation
     * fails.
     */
    private String validEmailText;
    private TextView errorTextView;
    private EditText emailEditText;
    private Button questionButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question, container, false);
        // requireNonNull fails fast if the fragment is not attached to an activity.
        final InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
        questionButton = view.findViewById(R.id.question_button);
        questionButton.setOnClickListener(this);

        TextView infoTextView = view.findViewById(R.id.info_text_view);
        // The link styling runs only when the layout contains the info text view.
        if(infoTextView != null)
        LinkBuilder.on(infoTextView)
                .addLinks(getLinks())
                .build();

        // The button stays disabled until a done action validates the email, even when the
        // prefilled address is already valid.
        questionButton.setEnabled(false);
        errorTextView = view.findViewById(R.id.signup_email_edit_error_text);

        emailEditText = view.findViewById(R.id.signup_email_edit_text);
        emailEditText.setText(AccountManager.getInstance().getEmail(getContext()));

        emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Clearing focus and hiding the keyboard happen for every editor action, before
                // the action type is checked.
                emailEditText.clearFocus();
                imm.showSoftInput(emailEditText, 0);
                imm.hideSoftInputFromWindow(emailEditText.getWindowToken(), 0);
                // Other editor actions only hide the keyboard without validating.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    Is_Valid_Email(emailEditText);
                }
                return true;
            }

            // On failure, sets the field container's error background and the error message; on
            // success, stores the text and enables the button. The stored value is not updated by
            // later edits, so text typed after the last done action is not what gets passed on.
            public void Is_Valid_Email(EditText enter_email) {
                if (enter_email.getText().toString() == null) {
                    ((EmailEditText) enter_email).getContainer().setBackground(Objects.requireNonNull(getContext()).getDrawable(R.drawable.new_membership_login_txtbox_err));
                    errorTextView.setText(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.inquiry_invalidate_email));
                    validEmailText = null;
                } else if (!isEmailValid(enter_email.getText().toString())) {
                    ((EmailEditText) enter_email).getContainer().setBackground(Objects.requireNonNull(getContext()).getDrawable(R.drawable.new_membership_login_txtbox_err));
                    errorTextView.setText(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.inquiry_invalidate_email));
                    validEmailText = null;
                    questionButton.setEnabled(false);
                } else {
                    validEmailText = enter_email.getText().toString();
                    questionButton.setEnabled(true);
                }
            }

            // Patterns.EMAIL_ADDRESS needs a local part, an @ and a domain with at least one
            // dot-separated label, so a domain without a dot is rejected.
            boolean isEmailValid(CharSequence email) {
                return Patterns.EMAIL_ADDRESS.matcher(email).matches();
            }
        });

        emailEditText.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                // Any layout change of the focused field clears the error message, while the error
                // background set by validation stays.
                if (view.isFocused()) {
                    errorTextView.setText(null);
                }
            }
        });

        return view;
    }

    /**
     * Builds the single link for the support address in the info text, coloured with point_color.
     */
    private List<Link> getLinks() {
        List<Link> links = new ArrayList<>();
        Link link = new Link("support@contact.example");
        link.setTextColor(ContextCompat.getColor(getContext(), R.color.point_color));
        links.add(link);
        return links;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.menu_login_00008);
    }

    @Override
    public void onClick(View view) {
        // Disabling the view first makes further taps do nothing; it is re-enabled after 600 ms,
        // and finish(false) is called right after scheduling, without waiting for the delay.
        synchronized (view) {
            view.setEnabled(false);
            // Passes the last validated address, not the field's current text.
            locateListener.locateToQuestionWrite(validEmailText, null);

            new Handler().postDelayed(() -> view.setEnabled(true), 600);
            finish(false);
        }
    }
}
