package com.elmevik.anibearar.utils.network;

import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.utils.UrlHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public abstract class NetworkHelper {


    public static final String HTTP = "http://";
    public static final String HTTPS = "https://";
    public static final String URL_QUERYSTRING_START = "?";
    public static final String URL_QUERYSTRING_AND = "&";
    public static final String URL_QUERYSTRING_EQUAL = "=";
    public static final String API = "api";
    public static final String LANDING_POST = "landing/posts";

    public static final String UTF8 = "UTF-8";

    /**
     * URLEncoder does form encoding, where a space becomes '+' and a literal '+' becomes %2B, so
     * the replace only touches spaces: "a b+c" gives "a%20b%2Bc". UTF-8 is a charset every Java
     * platform must support, so the fallback to the raw value is not expected to run.
     */
    private static String encodeQueryValue(String value) {
        try {
            // A space goes as "%20", which every server reads as a space in a query.
            return URLEncoder.encode(value, UTF8).replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public static String getFullUrlForApiWithQuery(String subUrl, Map<String, Object> params) {
        StringBuilder builder = new StringBuilder(UrlHelper.getUrl() + "/" + API + "/" + subUrl);

        // Forces a slash before the query: subUrl "posts" with page=2 yields
        // <host>/api/posts/?page=2, and null or empty params give just <host>/api/posts/.
        if (!builder.toString().endsWith("/")) {
            builder.append("/");
        }

        if (params != null && params.size() > 0) {
            builder.append(URL_QUERYSTRING_START);

            for (String k : params.keySet()) {

                // Keys are inserted as they are and values are URL-encoded; a null value becomes the text "null".
                String param = String.format("%s=%s&", k, encodeQueryValue(String.valueOf(params.get(k))));
                builder.append(param);
            }

            // Every entry ends in '&', so when params were added this trims exactly one character.
            // Entry order follows the map's iteration order.
            if (builder.toString().endsWith(URL_QUERYSTRING_AND)) {
                builder = new StringBuilder(builder.substring(0, builder.length() - 1));
            }
        }

        return builder.toString();
    }

    public static String getFullUrlForApiWithQueryWithoutApi(String subUrl, Map<String, Object> params) {
        // Unlike the api variant, no slash is added before the query: "landing/posts" with a=1
        // gives <host>/landing/posts?a=1.
        StringBuilder builder = new StringBuilder(UrlHelper.getUrl() + "/" + subUrl);

        if (params != null && params.size() > 0) {
            builder.append(URL_QUERYSTRING_START);

            for (String k : params.keySet()) {

                String param = String.format("%s=%s&", k, encodeQueryValue(String.valueOf(params.get(k))));
                builder.append(param);
            }

            if (builder.toString().endsWith(URL_QUERYSTRING_AND)) {
                builder = new StringBuilder(builder.substring(0, builder.length() - 1));
            }
        }

        return builder.toString();
    }



    public static String requestURLPath(String path) {
        return HTTPS + (UrlHelper.getUrl() + "/" + API + "/" + path);
    }

    public static String getLandingPageUrl(Post boardPost) {
        // The post's idx is appended directly, so a slash precedes it only if getLandingUrl ends
        // with one.
        return HTTPS + (UrlHelper.getLandingUrl() + boardPost.getIdx());
    }

    public static String getFullUrlForAccount(String subUrl, Map<String, Object> params) {
        StringBuilder builder = new StringBuilder(UrlHelper.getAccountUrl() + "/" + subUrl);

        if (!builder.toString().endsWith("/")) {
            builder.append("/");
        }

        if (params != null && params.size() > 0) {
            builder.append(URL_QUERYSTRING_START);

            for (String k : params.keySet()) {

                String param = String.format("%s=%s&", k, encodeQueryValue(String.valueOf(params.get(k))));
                builder.append(param);
            }

            if (builder.toString().endsWith(URL_QUERYSTRING_AND)) {
                builder = new StringBuilder(builder.substring(0, builder.length() - 1));
            }
        }

        return builder.toString();
    }
}
