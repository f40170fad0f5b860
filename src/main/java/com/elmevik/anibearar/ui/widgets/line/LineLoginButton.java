package com.elmevik.anibearar.ui.widgets.line;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Button that starts a LINE login when clicked. The login runs through the delegate set with
 * {@link #setLoginDelegate(LineLoginDelegate)}, which must receive the hosting activity's results,
 * and its outcome goes to every listener added with {@link #addLoginListener(LineLoginListener)}.
 */
public class LineLoginButton extends AppCompatButton {

    private LineLoginDelegate loginDelegate;
    private final List<LineLoginListener> loginListeners = new ArrayList<>();

    public LineLoginButton(Context context) {
        super(context);
        init();
    }

    public LineLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineLoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A later setOnClickListener replaces this, and the button then no longer logs in.
        setOnClickListener(v -> startLogin());
    }

    public void setLoginDelegate(LineLoginDelegate loginDelegate) {
        this.loginDelegate = loginDelegate;
    }

    /**
     * Listeners are kept for the life of the button; adding one twice tells it twice.
     */
    public void addLoginListener(LineLoginListener listener) {
        loginListeners.add(listener);
    }

    private void startLogin() {
        // Without a delegate nobody would receive the result, so no login starts.
        Activity activity = findActivity(getContext());
        if (loginDelegate instanceof LineLoginDelegateImpl && activity != null) {
            ((LineLoginDelegateImpl) loginDelegate).startLogin(activity, this);
        }
    }

    void dispatchLoginResult(boolean success, LineLoginResult result) {
        for (LineLoginListener listener : new ArrayList<>(loginListeners)) {
            if (success) {
                listener.onLoginSuccess(result);
            } else {
                listener.onLoginFailure(result);
            }
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
