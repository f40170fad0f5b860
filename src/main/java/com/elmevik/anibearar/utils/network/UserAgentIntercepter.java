package com.elmevik.anibearar.utils.network;

import android.os.Build;

import com.elmevik.anibearar.utils.Utils;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the app's own User-Agent on every call: <build>/<version> (Android; <release>; <model>;),
 * the same text the Unity side gets.
 */
public class UserAgentIntercepter implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .header("User-Agent", getUserAgent())
                .build();
        return chain.proceed(request);
    }

    private static String getUserAgent() {
        return String.format(Locale.US, "%s/%s (Android; %s; %s;)", Utils.getBuildName(), Utils.getAppVersionName(), Build.VERSION.RELEASE, Build.MODEL);
    }
}
