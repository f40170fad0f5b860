/*
 * Shows one of several server web pages in a WebView, with one nested subclass per page.
 * newInstance maps a Type value to a subclass, and onCreateView loads getUrl() followed by
 * getQueryString(). Each subclass supplies the URL and the title and may override the query
 * string. Inside this class, the names WebFaqFragment and WebNoticeFragment refer to the nested
 * classes, not to the top-level list fragments of the same name in this package.
 */
package com.elmevik.anibearar.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.utils.UrlHelper;
import com.franmontiel.localechanger.LocaleChanger;

public abstract class WebFragment extends AbstractActivityTitleSettingFragment {

    /**
     * Values that newInstance accepts; any other value throws a RuntimeException.
     */
    public interface Type {
        int TERMS = 1;
        int PRIVACY = 2;
        int COPYRIGHT = 3;
        int NOTICE = 4;
        int FAQ = 5;
        int MAKE_GUIDE = 6;
    }

    public static WebFragment newInstance(int type) {

        switch (type) {
            case Type.TERMS:
                return new WebTermsFragment();
            case Type.PRIVACY:
                return new WebPrivacyFragment();
            case Type.COPYRIGHT:
                return new WebCopyrightFragment();
            case Type.NOTICE:
                return new WebNoticeFragment();
            case Type.FAQ:
                return new WebFaqFragment();
            case Type.MAKE_GUIDE:
                return new WebMakeGuideFragment();
            default:
                throw new RuntimeException("use one of WebFragment.SignupType values");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_web, container, false);

        WebView webView = (WebView)view.findViewById(R.id.webview);
        webView.loadUrl(getUrl()+ getQueryString());

        return view;
    }

    protected abstract String getUrl();

    /**
     * Appended after getUrl(). Subclasses whose URL already carries a query override this with an
     * empty string, so no second '?' is added.
     */
    public String getQueryString() {
        return "?app=1";
    }

    public static class WebTermsFragment extends WebFragment {

        @Override
        protected String getUrl() {
            // The lang parameter comes from the current LocaleChanger locale, converted by
            // LocaleHelper, so the page follows the app's selected language. The whole URL is then
            // passed through UrlHelper.toServer.
            return UrlHelper.toServer("https://vendor.example/termsofservice?app=1&lang="+ LocaleHelper.toServerConvertLanguageCodeToLanguageString(LocaleChanger.getLocale()));
        }

        @Override
        public String getQueryString() {
            // Empty because the URL above already contains app=1.
            return "";
        }

        @Override
        protected String getTitle() {
            return getString(R.string.menu_policy_00001);
        }
    }

    public static class WebPrivacyFragment extends WebFragment {

        @Override
        protected String getUrl() {
            return UrlHelper.toServer("https://vendor.example/privacy?app=1&lang="+ LocaleHelper.toServerConvertLanguageCodeToLanguageString(LocaleChanger.getLocale()));
        }

        @Override
        public String getQueryString() {
            return "";
        }

        @Override
        protected String getTitle() {
            return getString(R.string.privacy_policy_required);
        }
    }

    public static class WebCopyrightFragment extends WebFragment {

        @Override
        protected String getUrl() {
            return UrlHelper.toServer("https://vendor.example/copyright?app=1&lang="+ LocaleHelper.toServerConvertLanguageCodeToLanguageString(LocaleChanger.getLocale()));
        }

        @Override
        public String getQueryString() {
            return "";
        }

        @Override
        protected String getTitle() {
            return getString(R.string.menu_policy_00003);
        }
    }

    public static class WebNoticeFragment extends WebFragment {

        @Override
        protected String getUrl() {
            // Uses the default query string, so the loaded URL ends in "/notice/?app=1".
            return "https://"+ UrlHelper.getUrl()+ "/notice/";
        }

        @Override
        protected String getTitle() {
            return getString(R.string.menu_login_00005);
        }
    }

    /**
     * The FAQ page class that newInstance(Type.FAQ) returns; it resolves here ahead of the
     * top-level WebFaqFragment.
     */
    public static class WebFaqFragment extends WebFragment {

        @Override
        protected String getUrl() {
            return "https://"+ UrlHelper.getUrl()+ "/faq/";
        }

        @Override
        protected String getTitle() {
            return getString(R.string.menu_login_00009);
        }
    }

    public static class WebMakeGuideFragment extends WebFragment {

        @Override
        protected String getUrl() {
            return "https://"+ UrlHelper.getUrl()+ "/guide/";
        }

        @Override
        protected String getTitle() {
            return getString(R.string.title_make_guide);
        }
    }

}
