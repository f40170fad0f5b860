package com.elmevik.anibearar.ui.widgets.edittext;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.utils.UIHelper;

/**
 * <pre>
 * 글자 수를 제한하는 {@link AutoLoseFocusEditText}
 *  - 기본 값은 무제한이다.
 *  - 지정된 길이 초과 시 즉시 초과된 부분을 삭제한다.
 * </pre>
 */
public class LengthLimitEditText extends AutoLoseFocusEditText {

    //길이제한(EditText에서 공통적으로 사용하는 것)
    protected int maxLength;
    //에러 메시지
    protected String wrongPatternMessage;

    /**
     * 코드로 생성 시
     *
     * @param context
     */
    public LengthLimitEditText(Context context) {
        super(context);
    }

    /**
     * XML에서 선언 시
     *
     * @param context
     * @param attrs
     */
    public LengthLimitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LengthLimitEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getMaxLength() {
        return maxLength;
    }

    /**
     * maxLength is also what isValid uses when no pattern is set.
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;

        // Replaces all existing input filters with this single length filter.
        setFilters(new InputFilter[]{new LengthFilter(maxLength)});
    }

    /**
     * 글자 수를 제한하는 필터
     */
    private class LengthFilter extends InputFilter.LengthFilter {

        /**
         * @param max 입력 가능한 최대 문자열 길이. 0 이하면 무제한.
         */
        LengthFilter(int max) {
            super(max);
        }

        /**
         * 입력 직전에 처리되는 필터 함수.
         * 길이를 초과하면 에러 메시지를 보여준다.
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // InputFilter.LengthFilter with a max of 0 would reject all input, so this check comes
            // first.
            if (getMax() <= 0)
            //글자 수 제한이 없는 경우 무관심으로 null
                return null;

            // Null means the input fits. Otherwise it is the part that fits. For example, with max
            // 10 and 8 characters present, pasting 5 keeps 2.
            CharSequence keep = super.filter(source, start, end, dest, dstart, dend);

            // Any trimmed input shows the message, inline if there is an error text view,
            // otherwise as a toast.
            if (keep != null) {
                if (getErrorTextView() != null) {
                    // Length errors always use colorRed, not the error color chosen in
                    // InputCheckEditText.
                    getErrorTextView().setTextColor(getResources().getColor(R.color.colorRed));
                    getErrorTextView().setText(wrongPatternMessage);
                } else {
                    UIHelper.showToast(getContext(), wrongPatternMessage);
                }
            }

            return keep;
        }
    }

    /**
     * <pre>
     * 에러 메시지 텍스트 뷰를 가져온다.
     * id를 필요로 하는 작업은 말단 계층에서 구현하도록 한다 (XML에 중복되는 string 종속 안되게)
     *  - {@link InputCheckEditText} 등 errorTextView를 직접 사용하는 곳에서 오버라이딩하여 사용한다.
     *  - 없으면 길이 초과 시 토스트로 메시지를 보여준다.
     * </pre>
     *
     * @return 에러 메시지 텍스트 뷰 (없으면 {@code null})
     */
    public TextView getErrorTextView() {
        return null;
    }

    /**
     * 정규식 유효성 체크 실패 시 표시할 메시지
     *
     * @param wrongPatternMessage
     */
    public void setWrongPatternMessage(String wrongPatternMessage) {
        // InputCheckEditText also shows this message for pattern mismatches.
        this.wrongPatternMessage = wrongPatternMessage;
    }
}
