package com.elmevik.anibearar.ui.widgets.alpha;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.elmevik.anibearar.utils.UIHelper;

/**
 * 상태에 따라 투명도가 변하는 버튼.
 */
public class AlphaChangeButton extends DisabledAlphaButton {

    /**
     * 프로그래밍으로 버튼을 생성 시
     *
     * @param context
     */
    public AlphaChangeButton(Context context) {
        // Created from code, with no XML attributes.
        super(context);
    }

    /**
     * XML에 버튼을 배치 시 자동으로 호출되는 생성자
     *
     * @param context
     * @param attrs   XML에 설정한 속성들
     */
    public AlphaChangeButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AlphaChangeButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        // Runs after super so the view's pressed flag is set first. The disabled-state alpha still
        // comes from DisabledAlphaButton.
        UIHelper.changeViewAlphaPressed(this, pressed);
    }
}
