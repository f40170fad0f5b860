/*
 * Edit text that forwards focus changes and the keyboard Done action to any number of registered
 * listeners, and drops focus by itself. init, run from each constructor, installs one
 * editor-action listener and one focus listener, which walk the two listener lists in the order
 * they were added. On Done, the key-done listeners run first, then focus is cleared, which fires
 * the focus-lose listeners, and then the soft keyboard is hidden. Releasing the back key before
 * the IME also clears focus.
 */
package com.elmevik.anibearar.ui.widgets.edittext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.elmevik.anibearar.interfaces.OnKeyDoneListener;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * 자동으로 키보드를 닫는 {@link android.widget.EditText}
 *  - done에 반응하여 자동으로 키보드를 닫는다.
 *  - 뒤로 가기 키를 누르면 포커스를 해제한다.
 * </pre>
 */
public class AutoLoseFocusEditText extends AppCompatEditText {

    /**
     * OnFocusChangeListener here is the nested interface below, not View.OnFocusChangeListener; a
     * listener added twice is called twice.
     */
    protected List<OnFocusChangeListener> onFocusChangeListeners = new ArrayList<>();
    protected List<OnKeyDoneListener> onKeyDoneListeners = new ArrayList<>();

    /**
     * 코드로 생성 시
     *
     * @param context
     */
    public AutoLoseFocusEditText(Context context) {
        super(context);
        init();
    }

    /**
     * XML에서 선언 시
     *
     * @param context
     * @param attrs
     */
    public AutoLoseFocusEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoLoseFocusEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        this.setOnEditorActionListener(new AutoClearOnDoneListener());
        // A later setOnFocusChangeListener call replaces this forwarder, and then listeners added
        // through addOnFocusChangeListener stop being called.
        this.setOnFocusChangeListener(new AutoHideKeyboardOnFocusLoseListener());
    }

    /**
     * <pre>
     * 포커스 변경 리스너 추가
     *  - {@link #setOnFocusChangeListener(View.OnFocusChangeListener)} 와 달리 마지막 리스너를 덮어씌우지 않습니다.
     * </pre>
     *
     * @param listener
     */
    public void addOnFocusChangeListener(final OnFocusChangeListener listener) {
        onFocusChangeListeners.add(listener);
    }

    /**
     * 키보드 Done 클릭 시 동작 정의를 추가
     *
     * @param listener
     */
    public void addOnKeyDoneListener(OnKeyDoneListener listener) {
        onKeyDoneListeners.add(listener);
    }

    public class AutoClearOnDoneListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                for (OnKeyDoneListener listener : onKeyDoneListeners)
                    listener.onKeyDone(v);

                // Clearing focus fires the focus forwarder, so focus-lose listeners run after
                // every key-done listener.
                v.clearFocus();

                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }

            // The action is never reported as handled, so the text view's default handling still
            // runs.
            return false;
        }
    }

    /**
     * 포커스 변경을 등록된 리스너들에게 전달하는 리스너
     */
    public class AutoHideKeyboardOnFocusLoseListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                for (OnFocusChangeListener listener : onFocusChangeListeners)
                    listener.onFocusLose(AutoLoseFocusEditText.this);
            } else {
                for (OnFocusChangeListener listener : onFocusChangeListeners)
                    listener.onFocusGain(AutoLoseFocusEditText.this);
            }
        }
    }

    /**
     * 포커스 가짐/잃음 이벤트
     */
    public interface OnFocusChangeListener {

        public void onFocusGain(View v);

        public void onFocusLose(View v);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Acting only on the release clears focus once per back press; the event still goes on to
        // super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            clearFocus();
        }

        return super.onKeyPreIme(keyCode, event);
    }
}
