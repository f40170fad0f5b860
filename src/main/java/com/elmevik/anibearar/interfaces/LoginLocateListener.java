/*
 * Declares the navigation and dialog calls a login flow uses; several signatures match
 * LocateListener, but it is a separate type, so one implementer may need both.
 */
package com.elmevik.anibearar.interfaces;

import android.view.View;

import com.elmevik.anibearar.models.LoginInfo;

public interface LoginLocateListener {

    void showProgressDialog();
	void dismissDialog();

    void locateToSignup(LoginInfo loginInfo, Boolean isSocial, Boolean viaFacebook, View view);

    /**
     * Unlike the LocateListener version, the Boolean here is named isSignup rather than isSocial.
     */
    void locateToAgreeTerms(LoginInfo loginInfo, Boolean isSignup, View view);

    void locateToEmailVerify(LoginInfo loginInfo, Boolean isSocial, Boolean isFacebook, View view);


    void locateToSocialWeb(String param, Integer action, Boolean isFacebook, Boolean isGoogle, View view);

    void locateToNicknameSetting(Boolean isSocial, Boolean isLogin, String birthday, View view);

    void locateToPasswordFind(View view);

    void locateToWebTerms(String url, Boolean modal, View view);

    void showLoginDialog(Boolean login, Boolean signup, View view);

}
