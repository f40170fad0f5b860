/*
 * Base for settings screens that show the signed-in user. onCreateView inflates the subclass
 * layout and asks the subclass for a binder. It then looks up the user in ModelManager by the
 * index AccountManager holds and binds it as position 0.
 */
package com.elmevik.anibearar.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elmevik.anibearar.fragments.AbstractActivityTitleSettingFragment;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.managers.ModelManager;
import com.elmevik.anibearar.models.User;
import com.elmevik.anibearar.viewbinders.ViewBinder;

public abstract class AbstractSelfBindingFragment extends AbstractActivityTitleSettingFragment {

    /**
     * User fetched in onCreateView; package-visible so subclasses can bind it again later.
     */
    User self;

    ViewBinder<User> viewBinder;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(getLayoutResource(), container, false);
        viewBinder = createViewBinder(view);
        // The lookup runs on every view creation, so a recreated view picks up the model's current
        // entry.
        self = ModelManager.getInstance().getUser(AccountManager.getInstance().getUserIdx(getContext()));
        viewBinder.bindData(self, 0);
        return view;
    }

    // ViewBinder 를 생성합니다.
    abstract ViewBinder<User> createViewBinder(View view);

    // Layout 리소스를 반환합니다.
    abstract int getLayoutResource();
}
