package com.elmevik.anibearar.utils.network;

import com.elmevik.anibearar.utils.UrlHelper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitSingle
{
    /**
     * Each slot stays null until its getter first runs.
     */
    private static Retrofit urlRetrofit, storageUrlRetrofit, googleUrlRetrofit, vimeoUrlRetrofit
            , landingUrlRetrofit, webUrlRetrofit;

    /**
     * Computed once at class load, so unlike the other backends this base URL is never re-read.
     */
    private static final String URL_API_BASE = UrlHelper.toServer("api.vimeo.com");

    /**
     * get main url, up to date baseURL
     */
    public static Retrofit getUrlRetrofit()
    {

        boolean updateRetrofit = (urlRetrofit == null || !urlRetrofit.baseUrl().toString()
                .equals(getFullBand(UrlHelper.getUrl()) + "/"));

        if (updateRetrofit)
        {
            // Converter factories are consulted in the order they are added, so Gson is offered
            // each type before Scalars.
            urlRetrofit = new Retrofit.Builder()
                    .baseUrl(getFullBand(UrlHelper.getUrl()))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .client(getOkHttpClient())
                    .build();

        }
        return urlRetrofit;
    }

    /**
     * get web url, up to date baseURL
     */
    public static Retrofit getWebUrl()
    {

        // Same rebuild test as getUrlRetrofit, against UrlHelper.getWebUrl.
        boolean updateRetrofit = (webUrlRetrofit == null || !webUrlRetrofit.baseUrl().toString()
                .equals(getFullBand(UrlHelper.getWebUrl()) + "/"));

        if (updateRetrofit)
        {
            webUrlRetrofit = new Retrofit.Builder()
                    .baseUrl(getFullBand(UrlHelper.getWebUrl()))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .client(getOkHttpClient())
                    .build();

        }
        return webUrlRetrofit;
    }

    public static Retrofit getGoogleUrlRetrofit()
    {

        // Same rebuild test, against UrlHelper.getGoogleUrl.
        boolean updateRetrofit = (googleUrlRetrofit == null || !googleUrlRetrofit.baseUrl().toString()
                .equals(getFullBand(UrlHelper.getGoogleUrl()) + "/"));

        if (updateRetrofit)
        {
            googleUrlRetrofit = new Retrofit.Builder()
                    .baseUrl(getFullBand(UrlHelper.getGoogleUrl()))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .client(getOkHttpClient())
                    .build();

        }
        return googleUrlRetrofit;
    }

    public static Retrofit getLandingUrl()
    {

        // Same rebuild test, against UrlHelper.getLandingUrl.
        boolean updateRetrofit = (landingUrlRetrofit == null || !landingUrlRetrofit.baseUrl().toString()
                .equals(getFullBand(UrlHelper.getLandingUrl()) + "/"));

        if (updateRetrofit)
        {
            landingUrlRetrofit = new Retrofit.Builder()
                    .baseUrl(getFullBand(UrlHelper.getLandingUrl()))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .client(getOkHttpClient())
                    .build();

        }
        return landingUrlRetrofit;
    }

    public static Retrofit getVimeoUrlRetrofit()
    {
        // Because URL_API_BASE is fixed, this rebuilds only on first use.
        boolean updateRetrofit = (vimeoUrlRetrofit == null || !vimeoUrlRetrofit.baseUrl().toString()
                .equals(getFullBand(URL_API_BASE) + "/"));

        if (updateRetrofit)
        {
            vimeoUrlRetrofit = new Retrofit.Builder()
                    .baseUrl(getFullBand(URL_API_BASE))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .client(getOkHttpClient())
                    .build();
        }
        return vimeoUrlRetrofit;
    }

    /**
     * A new client is made for each Retrofit build, so the instances share no connection pool;
     * timeouts are 1 minute to connect, 30 s to read and 15 s to write, over HTTP/1.1 only.
     */
    private static OkHttpClient getOkHttpClient()
    {
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(new UserAgentIntercepter())
                .protocols(Arrays.asList(Protocol.HTTP_1_1))
                .build();

        return httpClient;
    }

    private static String getFullBand(String urlString)
    {
        String url = urlString.startsWith(NetworkRequestSender.HttpProtocol.HTTPS) ?
                urlString :
                NetworkRequestSender.HttpProtocol.HTTPS + urlString;

        return url;
    }

    /**
     * The URL is used as given, without getFullBand, and replaces urlRetrofit; the next
     * getUrlRetrofit call rebuilds if this base differs from UrlHelper's.
     */
    public static Retrofit getSimpleUrl(String url)
    {
        urlRetrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(getOkHttpClient())
                .build();
        return urlRetrofit;
    }

}
