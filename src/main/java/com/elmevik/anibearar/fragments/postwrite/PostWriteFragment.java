/*
 * Base screen for writing or editing a post. The two factories pick the subclass, edit or new, and
 * store its inputs in the arguments. onCreateView inflates the subclass layout, wires the
 * character counter to the content editor and binds the post through a binder the subclass
 * supplies. Tapping upload disables the buttons, checks the overlay permission on Oreo or later
 * (requesting it and resuming in onActivityResult if missing), then onPostWriteDone checks the
 * network. It calls the subclass's doActualPostWrite, or posts a dialog whose confirm re-enables
 * the buttons.
 */
package com.elmevik.anibearar.fragments.postwrite;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.SecondDepthActivity;
import com.elmevik.anibearar.bus.DialogEvent;
import com.elmevik.anibearar.fragments.AbstractActivityTitleSettingFragment;
import com.elmevik.anibearar.interfaces.OnPostWriteDoneListener;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.utils.Utils;
import com.elmevik.anibearar.viewbinders.postwrite.PostWriteViewBinder;
import com.franmontiel.localechanger.LocaleChanger;

import org.greenrobot.eventbus.EventBus;

public abstract class PostWriteFragment extends AbstractActivityTitleSettingFragment implements OnPostWriteDoneListener, TextWatcher, View.OnFocusChangeListener {

    /**
     * Request code the overlay-permission result must carry for onActivityResult to check the
     * permission again and resume the upload.
     */
    public static final int REQ_CODE_OVERLAY_PERMISSION = 223;

    /**
     * Builds the edit variant: a PostEditWriteFragment whose only argument is the existing post's
     * index under POST_IDX.
     */
    public static PostWriteFragment newInstance(String postIdx) {

        Bundle args = new Bundle();

        PostWriteFragment fragment = new PostEditWriteFragment();
        args.putString("POST_IDX", postIdx);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the new-post variant, a PostNewWriteFragment, storing the row index, media paths,
     * original post index and previous page in its arguments. previousPage is unboxed by putInt,
     * so passing null throws a NullPointerException.
     */
    public static PostWriteFragment newInstance(long originalRowIdx, String videoPath, String videoMetadataPath, String capturePath, String originalPostIdx, Integer previousPage) {
        Bundle args = new Bundle();
        PostWriteFragment fragment = new PostNewWriteFragment();
        args.putLong("ROW_IDX", originalRowIdx);
        args.putString("VIDEO_PATH", videoPath);
        args.putString("VIDEO_METADATA_PATH", videoMetadataPath);
        args.putString("THUMBNAIL_PATH", capturePath);
        args.putString("ORIGINAL_POST_IDX", originalPostIdx);
        args.putInt("KEY_PREVIOUS_PAGE", previousPage);
        fragment.setArguments(args);
        return fragment;
    }

    // Post 객체
    protected Post post;

    // Post Write EditText
    protected EditText contentEditText;

    /**
     * Created by the subclass in onCreateView and cleared in onDestroyView, so it is null whenever
     * no view exists.
     */
    protected PostWriteViewBinder postWriteViewBinder;

    /**
     * Label under the editor showing the content length as "count/100", with the count coloured.
     */
    private TextView byteCountText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resize mode makes the layout resize around the on-screen keyboard instead of being
        // overlapped by it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Start with the back and upload buttons usable; the upload click disables them until the
        // attempt ends.
        setLeftRightButtonEnabled(true);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.take_post_write);
    }

    // 우측 '업로드' 버튼 클릭 이벤트
    @Override
    public void setRightText(String text, View.OnClickListener clickListener) {
        // The passed text and listener are ignored: the label is always the upload string and the
        // click always runs the upload flow. Disabling both the host buttons and the clicked view
        // first means further taps do nothing while the attempt is pending.
        super.setRightText(getString(R.string.mypage_upload), v -> {

            // 업로드 중 버튼 비활성화
            setLeftRightButtonEnabled(false);
            v.setEnabled(false);

            // 오레오 이상이면 오버레이 권한 여부 먼저 체크
            if (Utils.hasOreo()) {
                // Without the permission the buttons stay disabled while the user is sent to grant
                // it; onActivityResult picks the flow up again.
                if(Settings.canDrawOverlays(getContext())) {
                    // 업로드 시작
                    onPostWriteDone();
                } else {
                    Utils.requestOverlayPermission(getActivity());
                }
            }
            // 오레오 미만이면 바로 시작
            else {
                onPostWriteDone();
            }
        });
    }

    /**
     * Toggles the host's upload and back buttons together; does nothing when the fragment is
     * hosted outside SecondDepthActivity.
     */
    protected void setLeftRightButtonEnabled(boolean enabled) {
        if(getContext() instanceof SecondDepthActivity) {
            ((SecondDepthActivity)getContext()).setRightButtonEnabled(enabled);
            ((SecondDepthActivity)getContext()).setBackButtonEnabled(enabled);
        }

    }

    /**
     * Layout the subclass supplies for onCreateView; it must contain the content editor and the
     * byte_count_text view.
     */
    abstract int getResourceId();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the overlay request on Oreo or later is handled. A grant resumes the upload through
        // onPostWriteDone, and a refusal re-enables the buttons so the user can tap upload again.
        if(requestCode == REQ_CODE_OVERLAY_PERMISSION && Utils.hasOreo()) {
            // 권한 화면에서 돌아온 뒤 잠시 후 오버레이 권한을 다시 확인합니다.
            new Handler().postDelayed(() -> {
                if (Settings.canDrawOverlays(getContext())) {
                    onPostWriteDone();
                } else {
                    setLeftRightButtonEnabled(true);
                }
            }, 500);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The listeners are attached before the binder runs, so any later change to the editor's
        // text refreshes the counter.
        View view = inflater.inflate(getResourceId(), container, false);
        contentEditText = view.findViewById(R.id.post_write_content_edit_text);
        byteCountText = view.findViewById(R.id.byte_count_text);
        // Initial label before any text is counted.
        byteCountText.setText(getUnderLineColorText("0/100", "/", getContext().getColor(R.color.bottom_sheet_blue_color)));
        contentEditText.setOnFocusChangeListener(this);
        contentEditText.addTextChangedListener(this);
        postWriteViewBinder = createViewBinder(view);
        // Binds whatever post holds at this point, as item position 0.
        postWriteViewBinder.bindData(post, 0);

        return view;
    }

    protected abstract PostWriteViewBinder createViewBinder(View view);

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the binder together with the view; the next onCreateView creates a new one.
        postWriteViewBinder = null;
    }

    /**
     * Colours the part of text before the first occurrence of setColorText. For "12/100" and "/",
     * the span covers indices 0 to 2, so only "12" is coloured. setColorText must occur in text,
     * because an index of -1 is not a valid span end.
     */
    public SpannableString getUnderLineColorText(String text, String setColorText, int color) {

        SpannableString spannableString = new SpannableString(text);

        int startIndex = text.indexOf(setColorText);

        spannableString.setSpan(new ForegroundColorSpan(color), 0, startIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }


    @Override
    public void onPostWriteDone() {

        // The upload only proceeds with a network connection. Otherwise the posted dialog's
        // confirm action re-enables the buttons, so a failed tap leaves the screen usable.
        if(Utils.isConnectedToNetwork(getContext())) {
            doActualPostWrite();
        } else {
            EventBus.getDefault().post(new DialogEvent(
                    LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.exception_00001),
                    LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm),
                    view -> {
                        setLeftRightButtonEnabled(true);
                    }
            ));
        }
    }

    /**
     * Subclass hook that performs the create or edit upload once the permission and network checks
     * have passed.
     */
    abstract void doActualPostWrite();

    @Override
    public void onFocusChange(View view, boolean b) {
        // Refreshes the counter when the editor gains focus; losing focus leaves the label as it
        // is.
        if(view == contentEditText && b) {
            byteCountText.setText(getUnderLineColorText(contentEditText.getText().toString().length() + "/100", "/", getContext().getColor(R.color.bottom_sheet_blue_color)));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Counts the UTF-16 chars of the whole text after every edit; for example, typing a fifth
        // character shows "5/100" with "5" coloured.
        byteCountText.setText(getUnderLineColorText(editable.toString().length() + "/100", "/", getContext().getColor(R.color.bottom_sheet_blue_color)));
    }
}
