package com.elmevik.anibearar.ui.widgets.edittext;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.interfaces.InputTextUsableListener;
import com.elmevik.anibearar.utils.AnimationHelper;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.elmevik.stringhelper.StringHelper;

import java.util.regex.Pattern;

import retrofit2.Call;

/**
 * <pre>
 * 정규표현식에 매칭되는지 검사하는 {@link LengthLimitEditText}
 *  - 설정 시 포커스를 잃었을 때 검사를 실행한다.
 *  - 정규식 매칭 실패 시 에러 메시지를 즉시 보여준다.
 *  - 정규식 매칭 성공 시
 *    - 네트워크 요청을 실행하여 문자열을 서버에서도 사용할 수 있는지 확인한다.
 *    - 성공 시
 *      - 성공 메시지를 보여준다.
 *      - 2초 후 성공 메시지를 페이드아웃한다.
 * </pre>
 */
public abstract class InputCheckEditText extends LengthLimitEditText
        implements AutoLoseFocusEditText.OnFocusChangeListener, View.OnTouchListener, TextWatcher {

    //전과 후 UI를 바꾸기 위해 nor(normal) sel(select) err(erro) 세개에 backgound를 변수로 선언
    private Drawable backgroundNor;
    private Drawable backgroundSel;
    private Drawable backgroundErr;

    //에러 텍스트 색상
    private int errorColor;
    //EditText 오른쪽 x 버튼 생성
    private Drawable clearDrawable;

    //로그인 화면용 UI 사용 여부
    private boolean isLoginUi;
    //정규표현식 주입을 위함
    protected Pattern pattern;
    //에러 메세지 텍스트 칸
    protected TextView errorTextView;
    //에러 메세지를 보여주기 위한 res의 id값, 기본 0 세팅 becouse of NPE {@code  getErrorTextView()}
    private int errorTextViewResId = 0;

    //Hint 텍스트 칸
    protected TextView hintTextView;
    //hint 텍스트 칸의 id값, 기본 0 세팅 becouse of NPE {@code getHintTextView()}
    private int hintTextViewResId = 0;
    //전두를 감싸고 있는 변경되는 background를 가지고 있는 container칸
    protected RelativeLayout container;
    //Background 변화를 가지고 있는 id에 대한 값, 기본 0 세팅 becouse of NPE {@code getContainer()}
    private int containerResId = 0;

    //포커스를 잃었을 때 에러 메세지 출력 유무, 기본값 false
    private boolean showErrorOnFocusLose = false;

    /**
     * Most recent server check call, or null before the first one.
     */
    private Call<Void> networkCheckRequest = null;
    /**
     * Kept as one instance so the same object that was posted can later be removed with
     * removeCallbacks.
     */
    private Runnable errorTextRunnable = () -> AnimationHelper.fadeOut(errorTextView, null);

    //서버 확인 결과 사용 가능한 입력인지 여부
    private Boolean isUsableInputText = false;
    /**
     * May be null. Only told through setNextButton after a successful server check.
     */
    private InputTextUsableListener inputTextUsableListener;

    /**
     * 인스턴스 생성자, 시스템에서 실행됨
     *
     * @param context
     */
    public InputCheckEditText(Context context) {
        super(context);
        init(null);
    }

    /**
     * 인스턴스 생성자, 시스템에서 실행됨
     *
     * @param context
     * @param attrs   XML의 bearar namespace 에 설정한 속성들
     */
    public InputCheckEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /**
     * 인스턴스 생성자, 시스템에서 실행됨
     *
     * @param context
     * @param attrs   XML의 bearar namespace 에 설정한 속성들
     * @param defStyle
     */
    public InputCheckEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public void setInputTextUsableListener(InputTextUsableListener inputTextUsableListener) {
        this.inputTextUsableListener = inputTextUsableListener;
    }


    /**
     * Runs inside the constructor. An override runs before its own class's field initializers and
     * must call super.init first.
     */
    protected void init(AttributeSet attrs) {
        clearDrawable = ContextCompat.getDrawable(getContext(), R.drawable.account_btn_close);
        // Hides the clear icon and removes it from the right drawable slot.
        setClearIconVisible(false);

        if (attrs != null) {
            // The raw indexes below must match positions in R.styleable.InputCheckEditText. If
            // that array changes, they read the wrong attributes.
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.InputCheckEditText, 0, 0);

            try {
                // If one read throws, it and the later fields keep their defaults, while earlier
                // fields keep what they read.
                showErrorOnFocusLose = a.getBoolean(4, false);
                errorTextViewResId = a.getResourceId(1, 0);
                hintTextViewResId = a.getResourceId(2, 0);
                containerResId = a.getResourceId(0, 0);
                isLoginUi = a.getBoolean(3, false);
            } catch (Exception ignore) {
            } finally {
                // Recycled in finally, so the TypedArray is released even when a read throws.
                a.recycle();
            }
        }

        if (isLoginUi) {
            backgroundNor = getContext().getDrawable(R.drawable.membership_login_txtbox_nor);
            backgroundSel = getContext().getDrawable(R.drawable.membership_login_txtbox_sel);
            backgroundErr = getContext().getDrawable(R.drawable.membership_login_txtbox_err);
            errorColor = getContext().getColor(R.color.login_error_text);
        } else {
            // Needs a resource id here. getResourceEntryName throws Resources.NotFoundException
            // for a view with no id, such as one built in code without attributes.
            if (getId() != View.NO_ID && getResources().getResourceEntryName(getId()).equals("signup_email_edit_text")) {
                backgroundNor = getContext().getDrawable(R.drawable.membership_login_txtbox_nor);
                backgroundSel = getContext().getDrawable(R.drawable.membership_login_txtbox_sel);
                backgroundErr = getContext().getDrawable(R.drawable.membership_login_txtbox_err);
                errorColor = getContext().getColor(R.color.login_error_text);
            } else {
                backgroundNor = getContext().getDrawable(R.drawable.membership_txtbox_nor);
                backgroundSel = getContext().getDrawable(R.drawable.membership_txtbox_sel);
                backgroundErr = getContext().getDrawable(R.drawable.membership_txtbox_err);
                errorColor = getContext().getColor(R.color.peach_error_text);
            }
        }

        // Added to the list instead of replacing the focus listener set up by
        // AutoLoseFocusEditText.
        addOnFocusChangeListener(this);

        // Replaces any touch listener. A later setOnTouchListener turns off the clear button.
        setOnTouchListener(this);

        // Input counts as usable only after a successful server check.
        isUsableInputText = false;
    }

    /**
     * 정규표현식을 추가한다.
     *
     * @param regex 현재 텍스트가 매칭되는지 검사할 정규표현식
     */
    public void setRegexCheck(String regex) {
        // Null removes the pattern, so isValid falls back to the length limit.
        if (regex == null) {
            pattern = null;
        } else {
            // Throws PatternSyntaxException for an invalid regex.
            pattern = Pattern.compile(regex);
        }
    }

    @Override
    public void onFocusGain(View v) {
        // Gaining focus drops any earlier server result, so the text must be checked again.
        isUsableInputText = false;
        //포거스 들어왔을 때 background변경
        if (getContainer() != null) {
            getContainer().setBackground(backgroundSel);
        }

        // The clear icon shows only while focused with text. onTextChanged keeps it current.
        setClearIconVisible(getText().length() > 0);

        if (getHintTextView() != null) {
            getHintTextView().setVisibility(View.GONE);
        }

        if (getErrorTextView() != null) {
            // getErrorTextView has already made the view fully opaque again after any fade-out.
            getErrorTextView().setText("");
        }
    }

    /**
     * 포커스를 잃었을 때 발생시킬 액션
     *  - 빈 문자일 때 힌트 보여주기
     *  - x 버튼 숨기기
     *  - 설정된 경우 에러메세지 보여주기
     * @param v
     */
    @Override
    public void onFocusLose(View v) {
        // getHintTextView hides the hint as a side effect, so it is shown again only when the text
        // is empty.
        if (getText().length() == 0 && getHintTextView() != null) {
            getHintTextView().setVisibility(View.VISIBLE);
        }

        setClearIconVisible(false);

        // Runs the pattern check and, if that passes, the server check.
        if (showErrorOnFocusLose) {
            showErrorMessage();
        }
    }

    /**
     * 포커스를 잃었을 때 에러 메세지를 보여줄지 설정
     *
     * @param showErrorOnFocusLose
     */
    public void setShowErrorOnFocusLose(boolean showErrorOnFocusLose) {
        this.showErrorOnFocusLose = showErrorOnFocusLose;
    }

    /**
     * 오른쪽 x버튼 누를 시 text 삭제
     *
     * @param view
     * @param event
     * @return x버튼 영역의 터치이면 true
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int x = (int) event.getX();

        // The hit area is right of width - right padding - icon width. For example, width 300,
        // padding 20 and icon 24 give x > 256.
        if (clearDrawable.isVisible() && x > getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth()) {

            // Text is cleared only on ACTION_UP. Every event in the icon area returns true, so
            // TextView never handles those touches.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setError(null);
                // setText(null) sets empty text. That calls onTextChanged, which hides the icon.
                setText(null);
            }

            return true;
        }

        return false;
    }

    private void setClearIconVisible(boolean visible) {
        // onTouch checks the drawable's own visible flag, so the flag must match what is drawn.
        clearDrawable.setVisible(visible, false);
        setCompoundDrawablesWithIntrinsicBounds(null, null, visible ? clearDrawable : null, null);
    }


    /**
     * 해당 에디트 박스 하단에 성공 메세지를 출력하고 2초 후 사라지게 하며, 배경 변경, 로딩중 표시를 없앤다
     */
    public void showSuccessText() {
        // The spinner is removed before the success text appears.
        hideLoadingIndicator();

        TextView errorTextView = getErrorTextView();
        if (errorTextView != null) {
            errorTextView.setTextColor(getResources().getColor(R.color.point_color));
            errorTextView.setText(getNetworkCheckSuccessText());
            // Fades out after 2000 ms. The failure handlers remove this callback so their message
            // stays.
            errorTextView.postDelayed(errorTextRunnable, 2000);
        }

        if (getContainer() != null) {
            getContainer().setBackground(backgroundNor);
        }
   }

    /**
     * Empty by default. Subclasses give the text shown after a successful check.
     */
    protected String getNetworkCheckSuccessText() {
        return "";
    }

    //return null 일 경우 networkcheck를 하지 않는다.
    protected Call<Void> sendNetworkCheckRequest() {
        return null;
    }


    /**
     * 사용자가 입력한 에디트 text에 대해 정규식을 통한 패턴확인 및 서버확인 후 에러 메세지 출력
     */
    public void showErrorMessage() {
        // This also fills the errorTextView field through getErrorTextView, and the branches below
        // use that field directly.
        hideLoadingIndicator();

        if (!isValid()) {
            if (networkCheckRequest != null) {
                networkCheckRequest.cancel();
            }
            // With no message or no error text view, nothing changes, not even the background.
            if (!StringHelper.isNullOrEmpty(wrongPatternMessage) && getErrorTextView() != null) {
                errorTextView.removeCallbacks(errorTextRunnable);
                if (getContainer() != null) {
                    getContainer().setBackground(backgroundErr);
                }

                errorTextView.setTextColor(errorColor);
                errorTextView.setText(wrongPatternMessage);
            }
        } else {
            if (errorTextView != null) {
                errorTextView.setText("");
            }

            // A null result skips the server check, and the box returns to its normal background.
            Call<Void> request = sendNetworkCheckRequest();

            if (request == null) {
                if (getContainer() != null) {
                    getContainer().setBackground(backgroundNor);
                }
            } else {
                doNetworkCheck(request);
            }
        }
    }

    protected String getNetworkCheckFailText() {
        return "";
    }

    private void doNetworkCheck(Call<Void> request) {
        // Only one check is tracked. The previous call is cancelled before the new one is stored.
        if (networkCheckRequest != null) {
            networkCheckRequest.cancel();
        }

        networkCheckRequest = request;

        // The spinner stays until a response listener or a later showErrorMessage hides it.
        if (networkCheckRequest != null)
            showLoadingIndicator();
    }

    /**
     * True only after a successful server response since the last focus gain.
     */
    public boolean isUsableInputText() {
        return isUsableInputText;
    }

    /**
     * 핸들러 레이아웃으로부터 에러 텍스트 뷰를 가져온다.
     *
     * @return null일 수 있음
     */
    public TextView getErrorTextView() {
        //에러 메시지를 보여주기 위한 res의 id값이 0일 경우
        if (errorTextViewResId == 0)
            //표시할 것이 없기 때문에 null
            return null;

        //에러 메시지를 보여주기 위한 text view가 만들어져 있지 않는 경우
        if (errorTextView == null) {
            //해당 id를 가지고 있는 view를 가져오기 (XML에서 작성한 textview)
            errorTextView = getRootView().findViewById(errorTextViewResId);
        }

        //에러 메시지 text view가 실존할 경우
        if (errorTextView != null) {
            //페이드아웃되었을 수 있으므로 다시 불투명하게
            errorTextView.setAlpha(1);
        }

        return errorTextView;
    }

    /**
     * 핸들러 레이아웃으로부터 힌트 텍스트 뷰를 가져온다.
     *
     * @return null일 수 있음
     */
    public TextView getHintTextView() {
        //힌트 텍스트 뷰 res의 id값이 0일 경우
        if (hintTextViewResId == 0)
        //표시할 것이 없기때문에 null
            return null;

        //가져올 hint textview(id가 같은)가 만들어져 있지 않는 경우
        if (hintTextView == null) {
            //해당 id를 가지고 있는 view를 가져온다(XML에서 작성한 textview)
            hintTextView = getRootView().findViewById(hintTextViewResId);
        }
        //hint textview가 존재할 경우
        if (hintTextView != null) {
            //visibility를 gone으로 수정
            hintTextView.setVisibility(View.GONE);
        }
        return hintTextView;
    }

    /**
     * 핸들러 레이아웃으로부터 감싸고 있는 컨테이너를 가져온다.
     *
     * @return null일 수 있음
     */
    public RelativeLayout getContainer() {
        //해당 연관 id값이 존재하지 않을 경우
        if (containerResId == 0)
        //컨테이너 존재 하지않음 null값
            return null;

        //컨테이너 객체가 만들어져 있지 않은 경우
        if (container == null) {
            //container연관 id를 가진 객체를 부모에서 가져옴 (RelativeLayout)
            container = ((ViewGroup)getParent()).findViewById(containerResId);
        }

        //컨테이너 객체 리턴
        return container;
    }


    /**
     * 에러 텍스트 뷰 왼쪽에 불러오는중의 회전하는 새로고침을 보여주는 함수
     */
    private void showLoadingIndicator() {
        TextView errorTextView = getErrorTextView();

        if (errorTextView != null) {
            Drawable drawable = getContext().getDrawable(R.drawable.refresh_animate);
            errorTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            // 0 to 10000 is the full Drawable level range. It runs once over the animator's
            // default duration.
            ObjectAnimator.ofInt(drawable, "level", 0, 10000).start();
        }
    }

    /**
     * 에러 텍스트 뷰에서 불러오는중의 새로고침 표시를 제거
     */
    private void hideLoadingIndicator() {
        TextView errorTextView = getErrorTextView();

        // Removes every compound drawable of the error text view, not only the spinner.
        if (errorTextView != null)
            errorTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    /**
     * 현재 내용이 유효한지 반환한다.
     *
     * @return 정규식이 있으면 매칭 여부, 없으면 길이 제한 내에 있는지 여부
     */
    public boolean isValid() {
        if (pattern != null) {
            // matches() needs the whole text to match, not a part of it.
            return pattern.matcher(getText()).matches();
        } else {
            // A maxLength of 0 or less means no limit. For example, with 10, ten characters pass
            // and eleven fail.
            return maxLength <= 0 || getText().length() <= maxLength;
        }
    }

    /**
     * 포커스 상태에서 텍스트가 있으면 x 버튼을 보여준다
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Overrides TextView's own onTextChanged, so it runs on every change without registering a
        // watcher. The focus guard also skips calls made during super construction, before
        // clearDrawable exists.
        if (isFocused()) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 네트워크 체크 리스너
     */
    protected class NetworkCheckResponseListener extends NetworkListener.RetroResponseListener<String> {
        @Override
        public void onResponse(String data) {
            super.onResponse(data);

            try {
                // Any response reaching this listener counts as usable. The data value is not
                // inspected.
                isUsableInputText = true;
                if (inputTextUsableListener != null) {
                    inputTextUsableListener.setNextButton();
                }

                // Exceptions from the listener or the message are swallowed, so the spinner below
                // is still hidden.
                showSuccessText();
            }
            catch (Exception err) {
            }

            hideLoadingIndicator();
        }
    }

    /**
     * 네트워크 체크 에러 핸들러
     */
    protected class NetworkCheckErrorResponseListener extends NetworkListener.RetroErrorListener {
        @Override
        public void onErrorResponse(int errorCode) {
            super.onErrorResponse(errorCode);

            // A failure never resets isUsableInputText. Only focus gain does.
            if (getContainer() != null) {
                getContainer().setBackground(backgroundErr);
            }

            try {
                // When getErrorTextView returns null, this throws and the catch skips the message,
                // leaving only the error background.
                getErrorTextView().setTextColor(errorColor);
                getErrorTextView().setText(getNetworkCheckFailText());
                // Stops a pending fade-out from an earlier success, so the failure message stays
                // visible.
                errorTextView.removeCallbacks(errorTextRunnable);
            }
            catch (Exception ignore) {
            }

            hideLoadingIndicator();
        }
    }

    /**
     * Same as NetworkCheckErrorResponseListener, except that super.onErrorResponse is never
     * called.
     */
    protected class NetworkCouponCheckErrorResponseListener extends NetworkListener.RetroErrorListener {
        @Override
        public void onErrorResponse(int errorCode) {
            if (getContainer() != null) {
                getContainer().setBackground(backgroundErr);
            }

            try {
                getErrorTextView().setTextColor(errorColor);
                getErrorTextView().setText(getNetworkCheckFailText());
                errorTextView.removeCallbacks(errorTextRunnable);
            }
            catch (Exception ignore) {
            }

            hideLoadingIndicator();
        }
    }
}
