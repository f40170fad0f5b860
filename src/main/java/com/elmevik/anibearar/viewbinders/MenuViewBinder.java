/*
 * Binds one menu row, taking its icon and label from a MenuItem, and sends a tap on the row to the
 * destination that matches the item's Type code. Most destinations go through the LocateListener
 * passed in at construction. The guide entry starts IntroActivity directly, and the account and
 * question entries first check login and show the login prompt otherwise. bindData must run before
 * any click, because onClick reads the stored item.
 */
package com.elmevik.anibearar.viewbinders;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevik.anibearar.IntroActivity;
import com.elmevik.anibearar.R;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.models.MenuItem;
import com.elmevik.anibearar.utils.LoginHelper;

public class MenuViewBinder implements ViewBinder<MenuItem>, View.OnClickListener {

    private View rootView;
    private ImageView imageView;
    private TextView textView;
    private LocateListener locateListener;
    private MenuItem menuItem;
    private Context context;

    public MenuViewBinder(View rootView, LocateListener locateListener) {
        this.context = rootView.getContext();
        this.rootView = rootView;
        this.imageView = rootView.findViewById(R.id.menu_image);
        this.textView = rootView.findViewById(R.id.menu_text);

        this.locateListener = locateListener;

        // The whole row is the click target, so a tap anywhere on it reaches onClick.
        this.rootView.setOnClickListener(this);
    }

    @Override
    public void bindData(MenuItem data, int index) {
        // Kept for onClick; a recycled row is rebound here, so a click acts on the item bound most
        // recently.
        this.menuItem = data;

        imageView.setImageResource(data.getImageResourceId());
        textView.setText(this.menuItem.getText());
    }

    @Override
    public void onClick(View view) {
        synchronized (view) {
            // The row is disabled first so a quick second tap is ignored, and the Handler post at
            // the end turns it back on 600 ms later.
            view.setEnabled(false);
            // A type code that matches no case only gets the short disable and nothing else.
            switch (this.menuItem.getType()) {
                case Type.ACCOUNT:
                    if (AccountManager.getInstance().isLoggedIn(context)) {
                        this.locateListener.locateToAccountManage(null);
                    } else {
                        LoginHelper.show(context, false);
                    }
                    break;

                case Type.PREFERENCES:
                    this.locateListener.locateToPreferences(null);
                    break;

                case Type.GUIDE: {
                    Intent i = new Intent(context, IntroActivity.class);
                    context.startActivity(i);
                    break;
                }

                case Type.NOTICE:
                    this.locateListener.locateToWebNotice(null);
                    break;

                case Type.FAQ:
                    this.locateListener.locateToWebFaq(null);
                    break;

                case Type.QUESTION:
                    if (AccountManager.getInstance().isLoggedIn(context)) {
                        this.locateListener.locateToQuestion(null);
                    } else {
                        LoginHelper.show(context, false);
                    }
                    break;
                case Type.POLICY:
                    this.locateListener.locateToTermsPolicies(null);
                    break;
                case Type.COUPONCODE:
                    this.locateListener.locateToCouponCodeInputPage(null);
                    break;
            }

            // new Handler() uses the looper of the calling thread, which is the UI thread that
            // delivered the click, so re-enabling runs there after 600 ms.
            new Handler().postDelayed(() -> view.setEnabled(true), 600L);
        }
    }

    /**
     * The codes are not in declaration order (NOTICE is 2, GUIDE is 3). Only equality with
     * MenuItem.getType() matters.
     */
    public interface Type {
        int ACCOUNT = 0;
        int PREFERENCES = 1;
        int GUIDE = 3;
        int NOTICE = 2;
        int FAQ = 5;
        int QUESTION = 4;
        int COUPONCODE = 7;
        int POLICY = 6;
    }
}
