/*
 * Lets the user write an inquiry with a title and a body and posts it, with an email taken from
 * the fragment arguments, through MeDAO. Text changes in either field refresh a colored length
 * counter for the body and enable the host's right-hand button only while both fields hold text;
 * that button runs onQuestionSubmitClick. Submitting shows a progress dialog. On success it posts
 * a toast event and closes the screen two seconds later; on failure it shows a dialog whose second
 * button submits again. isCanClick is cleared on a tap, reset to true on any reply or pause, and
 * recomputed from the fields after each edit.
 */
package com.elmevik.anibearar.fragments.settings;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.SecondDepthActivity;
import com.elmevik.anibearar.bus.ToastEvent;
import com.elmevik.anibearar.dao.MeDAO;
import com.elmevik.anibearar.fragments.AbstractActivityTitleSettingFragment;
import com.elmevik.anibearar.ui.widgets.SimpleProgressDialog;
import com.elmevik.anibearar.utils.CustomViewDialog;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.elmevik.stringhelper.StringHelper;
import com.franmontiel.localechanger.LocaleChanger;

import org.greenrobot.eventbus.EventBus;

public class QuestionWriteFragment extends AbstractActivityTitleSettingFragment implements TextWatcher, View.OnFocusChangeListener {

    private EditText titleEditText;
    private EditText contentEditText;
    boolean isCanClick = true;
    private TextView byteCountText;
    /**
     * Kept so that a later showProgress call or either reply can dismiss the same dialog.
     */
    SimpleProgressDialog progressDialog;
    /**
     * Read back from the arguments in onCreate, so it also comes back when the system re-creates
     * the fragment through the no-argument constructor.
     */
    private String email;

    /**
     * Used by the system when it re-creates the screen; the email comes back from the arguments.
     */
    public QuestionWriteFragment() {
    }

    /**
     * The email goes into the arguments rather than straight into the field. onCreate reads the
     * arguments without a null check, so every instance needs arguments holding "email".
     */
    public QuestionWriteFragment(String email) {
        Bundle args = new Bundle();
        args.putString("email", email);// 이메일 문의용 시...
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        email = getArguments().getString("email");
        // ADJUST_RESIZE shrinks the window when the soft keyboard opens, so the fields and counter
        // stay above it. It applies to the whole host activity window, not just this fragment.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question_write, container, false);
        titleEditText = view.findViewById(R.id.question_title_edit_text);
        contentEditText = view.findViewById(R.id.question_content_edit_text);
        byteCountText = view.findViewById(R.id.byte_count_text);
        // Starts the counter at zero, with the part before the slash drawn in the blue color; for
        // "0/500" only "0" is colored.
        byteCountText.setText(getUnderLineColorText("0/500", "/", getContext().getColor(R.color.bottom_sheet_blue_color)));
        // Focus is watched only on the body field; the title field has the text watcher alone.
        contentEditText.setOnFocusChangeListener(this);
        contentEditText.addTextChangedListener(this);
        titleEditText.addTextChangedListener(this);
        // The button starts disabled; afterTextChanged enables it once both fields hold text.
        setRightButtonEnabled(false);
        return view;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.menu_inquiry_00004);
    }


    @Override
    public void setRightText(String text, View.OnClickListener onClickListener) {
        View.OnClickListener temp = view -> {
            isCanClick = false;
            onQuestionSubmitClick();
        };
        super.setRightText(getString(R.string.menu_inquiry_00007), temp);
    }

    /**
     * Acts only when the fragment is attached to a SecondDepthActivity. In any other host, or when
     * getContext() is null, the call does nothing.
     */
    protected void setRightButtonEnabled(boolean isEnabled) {
        Context context = getContext();
        if (context instanceof SecondDepthActivity) {
            ((SecondDepthActivity) context).setRightButtonEnabled(isEnabled);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isCanClick = true;
    }

    public void setIsClickable(boolean isCanClick) {
        this.isCanClick = isCanClick;
    }

    /**
     * Reads both fields at the moment of the call, so a retry from the error dialog sends whatever
     * the fields hold then.
     */
    private void onQuestionSubmitClick() {

        String title = titleEditText.getText().toString();
        String content = contentEditText.getText().toString();

        //로딩 다이얼로그 시작
        showProgress();

        //이메일 정보는 받고 있으며, 타이틀과 content를 받아서 보내준다.
        MeDAO meDAO = new MeDAO(getContext());
        // Each callback resets isCanClick and dismisses the progress dialog before checking for a
        // context, so both are settled even if the fragment has detached.
        meDAO.postQuestion(this.email, title, content, new NetworkListener.RetroResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                isCanClick = true;
                dismissProgress();
                if (getContext() != null) {
                    // The toast text is looked up for the locale that LocaleChanger reports, and
                    // it is posted only while the fragment still has a context.
                    EventBus.getDefault().post(new ToastEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.menu_inquiry_00008)));
                }
                //오케이시 모달창 감춤.
                new Handler().postDelayed(() -> {
                    // Runs two seconds after the success reply, whether or not the fragment is
                    // still attached.
                    finish(false);
                }, 2000);
            }
        }, new NetworkListener.RetroErrorListener() {
            @Override
            public void onErrorResponse(int errorCode) {
                super.onErrorResponse(errorCode);
                isCanClick = true;
                dismissProgress();
                // The answer can arrive after the fragment is detached; then there is no screen
                // to ask on.
                if (getContext() == null) {
                    return;
                }
                // The positive button's listener is empty. The negative one calls
                // onQuestionSubmitClick again, which shows a new progress dialog and resends.
                new CustomViewDialog.Builder(getContext())
                        .setMessage(getContext().getString(R.string.menu_inquiry_00009))
                        .setImageResource(R.drawable.popup_icon_warning)
                        .setPositiveButtonText(R.string.yes)
                        .setNegativeButtonText(R.string.menu_inquiry_00010)
                        .setPositiveOnClickListener(view -> {

                        })
                        .setNegativeOnClickListener(view -> {
                            //재시도 처리
                            onQuestionSubmitClick();
                        })
                        .show();
            }
        });

    }

    /**
     * True only when StringHelper.isNullOrEmpty reports neither field as empty; for example, a
     * title "Hi" with an empty body gives false.
     */
    private boolean isTitleContentTextNotNull() {
        return !StringHelper.isNullOrEmpty(titleEditText.getText().toString()) &&
                !StringHelper.isNullOrEmpty(contentEditText.getText().toString());
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Both fields have this watcher; the counter always shows the content's length.
        byteCountText.setText(getUnderLineColorText(contentEditText.length() + "/500", "/", getContext().getColor(R.color.bottom_sheet_blue_color)));
        // Both calls use the same check, so the flag and the button state agree after every edit.
        setIsClickable(isTitleContentTextNotNull());
        setRightButtonEnabled(isTitleContentTextNotNull());
    }


    void showProgress() {
        // Dismissing first keeps a single progress dialog on screen, for example when a retry from
        // the error dialog calls showProgress again.
        dismissProgress();
        progressDialog = SimpleProgressDialog.show(getContext(), null);
    }

    void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Colors the characters from index 0 up to, but not including, the first occurrence of key.
     * For "37/500" with "/", indexOf gives 2, so "37" is colored. The text must contain key,
     * because indexOf's result is passed straight to setSpan as the end.
     */
    public SpannableString getUnderLineColorText(String text, String key ,int color){
        SpannableString spannableString = new SpannableString(text);

        int end =text.indexOf(key);

        spannableString.setSpan(new ForegroundColorSpan(color), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Rewrites the counter when the body field gains focus, in the same format that
        // afterTextChanged uses.
        if(view == contentEditText && hasFocus){
            int textCount = contentEditText.getText().toString().length();
            byteCountText.setText(getUnderLineColorText(textCount + "/500", "/", getContext().getColor(R.color.bottom_sheet_blue_color)));
        }

    }
}
