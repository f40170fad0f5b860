package com.elmevik.anibearar.ui.widgets.alpha;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.elmevik.anibearar.utils.UIHelper;

/**
 * 사용할 수 없는 상태 일 때 투명도를 조절하는 버튼
 */

public class DisabledAlphaButton extends AppCompatButton {
    /**
     * 프로그래밍으로 버튼을 생성 시
     *
     * @param context
     */
    public DisabledAlphaButton(Context context) {
        super(context);
    }

    /**
     * XML에 버튼을 배치 시 자동으로 호출되는 생성자
     *
     * @param context
     * @param attrs   XML에 설정한 속성들
     */
    public DisabledAlphaButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DisabledAlphaButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The alpha only changes through this method, after super has stored the enabled flag. A
     * direct setAlpha is overwritten on the next setEnabled call.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        UIHelper.changeViewAlphaEnabled(this, enabled);
    }
}
