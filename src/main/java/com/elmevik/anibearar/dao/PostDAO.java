/*
 * Wraps the app's post endpoints as asynchronous Retrofit calls: feeds, search, detail, likes,
 * favorites, view counts, reports, edits, deletes, tags, comments, metadata and image-upload info.
 * Every method follows one path. It builds an Authorization header map and, where needed, a
 * parameter map. It turns a path template into a full URL through the AbstractDAO helpers. It then
 * creates a RetroPostDAOService from the shared RetrofitSingle instance and enqueues the call with
 * a callback that forwards to the caller's success and error listeners. Results arrive only
 * through those listeners. A returned Call is already running.
 */
package com.elmevik.anibearar.dao;

import android.content.Context;
import android.widget.TextView;

import com.elmevik.anibearar.interfaces.retroservices.RetroPostDAOService;
import com.elmevik.anibearar.models.LocalPost;
import com.elmevik.anibearar.models.responses.ResponseComments;
import com.elmevik.anibearar.models.responses.ResponseDetailPost;
import com.elmevik.anibearar.models.responses.ResponseMetaData;
import com.elmevik.anibearar.models.responses.ResponseNewPosts;
import com.elmevik.anibearar.models.responses.ResponsePostImageInfo;
import com.elmevik.anibearar.models.responses.ResponseTags;
import com.elmevik.anibearar.utils.HashtagHelperCreator;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.utils.Utils;
import com.elmevik.anibearar.utils.network.NetworkListener.RetroCallBack;
import com.elmevik.anibearar.utils.network.NetworkListener.RetroErrorListener;
import com.elmevik.anibearar.utils.network.NetworkListener.RetroGenericCallBack;
import com.elmevik.anibearar.utils.network.NetworkListener.RetroGenericResopnseListener;
import com.elmevik.anibearar.utils.network.NetworkListener.RetroResponseListener;
import com.elmevik.anibearar.utils.network.RetrofitSingle;
import com.elmevik.stringhelper.StringHelper;
import com.franmontiel.localechanger.LocaleChanger;
import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;

public class PostDAO extends AbstractDAO {

    /**
     * Path templates, where %1$s is the slot for the ID passed with the template. In the methods
     * below, templates beginning with posts/v1 or /posts/v1 name the posts segment themselves and
     * are resolved with getApiUrlWithoutApiNoBase. Templates beginning with v1 go through
     * getApiUrlWithoutApi. The bare ones (tags, %1$s/favorites) go through getApiUrl.
     */
    private static final String URL_GET_POSTS = "v1";
    private static final String URL_GET_BRAND_POSTS = "v1/brand/%1$s/posts";
    private static final String URL_GET_ARZONE_POSTS = "v1/arzone/%1$s/posts";
    private static final String URL_GET_MOTION_POSTS = "v1/motion/%1$s/posts";
    private static final String URL_GET_POST = "posts/v1/%1$s";
    private static final String URL_GET_POST_LIKED_USERS = "%1$s/likes";
    private static final String URL_GET_POST_V1_LIKED_USERS = "posts/v1/%1$s/likes";
    private static final String URL_GET_POST_SEARCH = "search2";
    private static final String URL_GET_V1_POST_SEARCH = "posts/v1/search";
    private static final String URL_POST_POST = "v1/upload";
    private static final String URL_POST_POST_LIKE = "%1$s/likes";
    private static final String URL_POST_POST_V1_LIKE = "posts/v1/%1$s/likes";
    private static final String URL_POST_POST_FAVORITE = "%1$s/favorites";
    private static final String URL_POST_POST_VIEW_COUNT = "%1$s/counts";
    private static final String URL_POST_POST_V1_VIEW_COUNT = "/posts/v1/%1$s/counts";
    private static final String URL_POST_POST_REPORT = "%1$s/reports";
    private static final String URL_POST_POST_V1_REPORT = "posts/v1/%1$s/reports";
    private static final String URL_POST_POST_REPORTED = "%1$s/reported";
    private static final String URL_POST_POST_V1_REPORTED = "posts/v1/%1$s/reported";
    private static final String URL_PUT_POST = "%1$s/edit";
    private static final String URL_PUT_POST_V1 = "posts/v1/%1$s/edit";
    private static final String URL_DELETE_POST = "%1$s";
    private static final String URL_DELETE_POST_V1 = "/posts/v1/%1$s";
    private static final String URL_REQUEST_TAGS = "tags";
    private static final String URL_GET_COMMENTS = "v1/comments";
    private static final String URL_DELETE_COMMENT = "v1/comments/%1$s";
    private static final String URL_GET_IMAGE_UPLOAD_URL = "v1/image/%1$s";
    private static final String URL_GET_META_DATA = "v1/%1$s/metadata";

    public PostDAO(Context context) {
        super(context);
    }

    /**
     * Supplies "posts" as this DAO's base segment through the AbstractDAO hook.
     */
    @Override
    protected String getApiBase() {
        return "posts";
    }

    /**
     * Searches posts by keyword, filter and sort key t, one page at a time, and delivers the raw
     * JsonObject reply through RetroCallBack rather than a typed model.
     */
    public Call<JsonObject> search(String filter, String keyword, Integer page, String t, RetroResponseListener successListener, RetroErrorListener errorListener) {
        HashMap<String, Object> mAuthHeaders = new HashMap<>();
        // Token 1 is preferred. If it is empty, token 4 is used instead. If both are empty, the
        // request goes out with no Authorization header. The feed, metadata and comment-list
        // methods repeat this fallback.
        if (!getAuthToken(1).equals(""))
            mAuthHeaders.put("Authorization", "Bearer " + getAuthToken(1));
        else if (!getAuthToken(4).equals(""))
            mAuthHeaders.put("Authorization", "Bearer " + getAuthToken(4));

        HashMap<String, Object> params = new HashMap<>();
        params.put("keyword", keyword);
        params.put("page", page);
        params.put("t", t);
        params.put("filter", filter);

        Retrofit retro = RetrofitSingle.getUrlRetrofit();
        RetroPostDAOService retroService = retro.create(RetroPostDAOService.class);
        // Unlike the other methods, the query parameters are handed to the URL builder together
        // with the template, and the service receives only the headers and the finished URL.
        Call<JsonObject> call = retroService.search(mAuthHeaders, getFullUrl(getApiUrlWithoutApiNoBase(URL_GET_V1_POST_SEARCH, params)));

        RetroCallBack<JsonObject> callBack = new RetroCallBack<>(successListener, errorListener);
        call.enqueue(callBack);
        // The call is enqueued before it is returned, and Retrofit allows one execution per Call.
        // The caller must therefore not enqueue or execute it again; the handle is for cancel or
        // status checks.
        return call;
    }

    /**
     * Fetches one post by ID from posts/v1/{postID}. The header is always built from token 1, with
     * no emptiness check and no fallback to token 4.
     */
    public Call<ResponseDetailPost> getDetailPost(String postID, final RetroGenericResopnseListener<ResponseDetailPost> successListener, RetroErrorListener errorListener) {
        HashMap<String, Object> mAuthHeaders = new HashMap<>();
        mAuthHeaders.put("Authorization", "Bearer " + getAuthToken(1));

        Retrofit retro = RetrofitSingle.getUrlRetrofit();
        RetroPostDAOService retroService = retro.create(RetroPostDAOService.class);
        Call<ResponseDetailPost> call = retroService.getDetailPost(mAuthHeaders, getFullUrl(getApiUrlWithoutApiNoBase(URL_GET_POST, null, postID)));

        RetroGenericCallBack<ResponseDetailPost> callBack = new RetroGenericCallBack<>(successListener, errorListener);
        call.enqueue(callBack);
        return call;
    }

    /**
     * Requests metadata for a target ID in the language of the current app locale. The result is
     * typed as ResponseMetaData.
     */
    public Call<ResponseMetaData> getMetadata(String target, final RetroGenericResopnseListener<ResponseMetaData> successListener, RetroErrorListener errorListener) {
        HashMap<String, Object> mAuthHeaders = new HashMap<>();
        if (!getAuthToken(1).equals(""))
            mAuthHeaders.put("Authorization", "Bearer " + getAuthToken(1));
        else if (!getAuthToken(4).equals(""))
            mAuthHeaders.put("Authorization", "Bearer " + getAuthToken(4));

        HashMap<String, Object> params = new HashMap<>();
        // LocaleChanger's current locale decides lang, so a language switch made through it
        // changes the metadata language from the next call on. LocaleHelper converts that locale
        // to the string sent.
        String lang = LocaleHelper.toServerConvertLanguageCodeToLanguageString(LocaleChanger.getLocale());
        params.put("lang", lang);

        Retrofit retro = RetrofitSingle.getUrlRetrofit();
        RetroPostDAOService retroService = retro.create(RetroPostDAOService.class);
        Call<ResponseMetaData> call = retroService.getMetadata(mAuthHeaders, getFullUrl(getApiUrlWithoutApi(URL_GET_META_DATA, null, target)), params);

        RetroGenericCallBack<ResponseMetaData> callBack = new RetroGenericCallBack<>(successListener, errorListener);
        call.enqueue(callBack);
        return call;
    }

    /**
     * Loads one page of the main feed from the plain v1 template, with t and filter passed through
     * unchanged.
     */
    public Call<ResponseNewPosts> getPosts(String filter, String tag, Integer page, String t, String target, final RetroGenericResopnseListener<ResponseNewPosts> successListener, RetroErrorListener errorListener) {
        HashMap<String, Object> mAuthHeaders = new HashMap<>();
        if (!getAuthToken(1).equals(""))
            mAuthHeaders.put("Authorization", "Bearer " + getAuthToken(1));
        else if (!getAuthToken(4).equals(""))
            mAuthHeaders.put("Authorization", "Bearer " + getAuthToken(4));

        HashMap<String, Object> params = new HashMap<>();
        params.put("filter", filter);
        params.put("page", page);
        params.put("t", t);
        // The page size is fixed at ten here. The brand, arzone and motion feeds take it from the
        // caller instead.
        params.put("count", 10);
        // id is added only for the hot filter with a non-null target, and filter must not be null
        // because equals is called on it. Example: filter "hot" with target "42" sends id=42,
        // while filter "new" with the same target sends no id.
        if (filter.equals("hot") && target != null) {
            params.put("id", target);
        }
        // A null or empty tag leaves the key out entirely, so the feed is not narrowed by tag.
        if (!StringHelper.isNullOrEmpty(tag)) {
            params.put("tag", tag);
        }

        Retrofit retro = RetrofitSingle.getUrlRetrofit();
        RetroPostDAOService retroService = retro.create(RetroPostDAOService.class);
        // Query parameters travel as a separate map next to the URL, unlike search, which folds
        // them into the URL builder.
        Call<ResponseNewPosts> call = retroService.getPosts(mAuthHeaders, getFullUrl(getApiUrlWithoutApi(URL_GET_POSTS, null)), params);

        RetroGenericCallBack<ResponseNewPosts> callBack = new RetroGenericCallBack<>(successListener, errorListener);
        call.enqueue(callBack);
        return call;
    }

    /**
     * Loads one page of a brand's posts. The caller chooses the page size through count, and
     * sortKey is sent under the key t.
     */
    public Call<ResponseNewPosts> getBrandPosts(String brandID, String sortKey, Integer page, Integer count, final RetroGenericResopnseListener<ResponseNewPosts> successListener, RetroErrorListener errorListener) {
        HashMap<String, Object> mAuthHeaders = new HashMap<>();
        if (!getAuthToken(1).equals(""))
            mAuthHeaders.put("Authorization", "Bearer " + getAuthToken(1));
        else if (!getAuthToken(4).equals(""))
            mAuthHeaders.put("Authorization", "Bearer " + getAuthToken(4));

        HashMap<String, Object> params = new HashMap<>();
        params.put("t", sortKey);
        params.put("page", page);
        params.put("count", count);

        Retrofit retro = RetrofitSingle.getUrlRetrofit();
        RetroPostDAOService retroService = retro.create(RetroPostDAOService.class);
        Call<ResponseNewPosts> call = retroService.getBrandPosts(mAuthHeaders, getFullUrl(getApiUrlWithoutApi(URL_GET_BRAND_POSTS, null, brandID)), params);

        RetroGenericCallBack<ResponseNewPosts> callBack = new RetroGenericCallBack<>(successListener, errorListener);
        call.enqueue(callBack);
        return call;
    }

    /**
     * Same request shape as getBrandPosts, with arZoneId filling the arzone template. It goes
     * through the service's getBrandPosts method, so only the URL differs between the two.
     */
    public Call<ResponseNewPosts> getArZonePosts(String arZoneId, String sortKey, Integer page, Integer count, final RetroGenericResopnseListener<ResponseNewPosts> successListener, RetroErrorListener errorListener) {
        HashMap<String, Object> mAuthHeaders = new HashMap<>();
        if (!getAuthToken(1).equals(""))
            mAuthHeaders.put("Authorization", "Bearer " + getAuthToken(1));
        else if (!getAuthToken(4).equals(""))
            mAuthHeaders.put("Authorization", "Bearer " + getAuthToken(4));

        HashMap<String, Object> params = new HashMap<>();
        params.put("t", sortKey);
        params.put("page", page);
        params.put("count", count);

        Retrofit retro = RetrofitSingle.getUrlRetrofit();
        RetroPostDAOService retroService = retro.create(RetroPostDAOService.class);
        Call<ResponseNewPosts> call = retroService.getBrandPosts(mAuthHeaders, getFullUrl(getApiUrlWithoutApi(URL_GET_ARZONE_POSTS, null, arZoneId)), params);

        RetroGenericCallBack<ResponseNewPosts> callBack = new RetroGenericCallBack<>(successListener, errorListener);
        call.enqueue(callBack);
        return call;
    }

    /**
     * Loads one page of motion posts, with arZoneId filling the %1$s slot of the motion template.
     * It uses the same t, page and count keys as the brand feed.
     */
    public Call<ResponseNewPosts> getMotionPosts(String arZoneId, String sortKey, Integer page, Integer count, final RetroGenericResopnseListener<ResponseNewPosts> successListener, RetroErrorListener errorListener) {
        HashMap<String, Object> mAuthHeaders = new HashMap<>();
        if (!getAuthToken(1).equals(""))
            mAuthHeaders.put("Authorization", "Bearer " + getAuthToken(1));
        else if (!getAuthToken(4).equals(""))
            mAuthHeaders.put("Authorization", "Bearer " + getAuthToken(4));

        HashMap<String, Object> params = new HashMap<>();
        params.put("t", sortKey);
        params.put("page", page);
        params.put("count", count);

        Retrofit retro = RetrofitSingle.getUrlRetrofit();
        RetroPostDAOService retroService = retro.create(RetroPostDAOService.class);
        Call<ResponseNewPosts> call = retroService.getMotionPosts(mAuthHeaders, getFullUrl(getApiUrlWithoutApi(URL_GET_MOTION_POSTS, null, arZoneId)), params);

        RetroGenericCallBack<ResponseNewPosts> callBack = new RetroGenericCallBack<>(successListener, errorListener);
        call.enqueue(callBack);
        return call;
    }

    /**
     * Lists the users who liked a post, paged by page, and hands back raw JSON. The header map
     * comes from getAuthHeader(1) instead of being built inline.
     */
    public Call<JsonObject> getPostLikedUsers(String postID, int page, RetroResponseListener successListener, RetroErrorListener errorListener) {
        HashMap<String, Object> mAuthHeaders = getAuthHeader(1);

        HashMap<String, Object> params = new HashMap<>();
        params.put("page", page);

        Retrofit retro = RetrofitSingle.getUrlRetrofit();
        RetroPostDAOService retroService = retro.create(RetroPostDAOService.class);
        Call<JsonObject> call = retroService.getPostLikedUsers(mAuthHeaders, getFullUrl(getApiUrlWithoutApiNoBase(URL_GET_POST_V1_LIKED_USERS, null, postID)), params);

        RetroCallBack<JsonObject> callBack = new RetroCallBack<>(successListener, errorListener);
        call.enqueue(callBack);
        return call;
    }

    /**
     * Asks for upload information for fileName, delivered as ResponsePostImageInfo. The already
     * enqueued call is returned as a raw Call.
     */
    public Call getImageUploadUrl(String fileName, final RetroGenericResopnseListener<ResponsePostImageInfo> successListener, RetroErrorListener errorListener) {
        HashMap<String, Object> mAuthHeaders = getAuthHeader(1);

        Retrofit retro = RetrofitSingle.getUrlRetrofit();
        RetroPostDAOService retroService = retro.create(RetroPostDAOService.class);
        Call<ResponsePostImageInfo> call = retroService.getImageUploadUrl(mAuthHeaders, getFullUrl(getApiUrlWithoutApi(URL_GET_IMAGE_UPLOAD_URL, null, fileName)));

        RetroGenericCallBack<ResponsePostImageInfo> callBack = new RetroGenericCallBack<>(successListener, errorListener);
        call.enqueue(callBack);
        return call;
    }

    /**
     * Publishes a new post. Hashtags parsed from the content become indexed tag parameters, and an
     * optional metadata file is attached as text. The full map is then sent to v1/upload.
     */
    public Call postPost(LocalPost localPost, RetroResponseListener successListener, RetroErrorListener errorListener) {
        // A throwaway TextView lets the hashtag helper extract tags from the post text
        TextView helper = new TextView(context);
        helper.setText(localPost.getContent());
        List<String> items = HashtagHelperCreator.createHashTagHelper(helper, null).getAllHashTags();
        // Empty strings are removed before indexing so the indices stay contiguous. For example,
        // two real hashtags plus one empty entry yield exactly tags[0] and tags[1].
        items.removeAll(Collections.singleton(""));

        HashMap<String, Object> mAuthHeaders = getAuthHeader(1);

        HashMap<String, Object> params = new HashMap<>();
        params.put("vimeoId", localPost.getVideoId());
        params.put("doc", localPost.getContent());
        // privacy comes from isPostPublic through Utils.getToggleValue, the same conversion
        // likePost and favoritePost apply to their flags.
        params.put("privacy", Utils.getToggleValue(localPost.isPostPublic()));
        params.put("polling", 1);
        params.put("videoUrl", localPost.getM3u8Url());
        params.put("service", Utils.getServiceParam());
        params.put("thumbnail", Utils.getThumbnailParam());
        // Each hashtag gets its own tags[i] key in list order. With no hashtags, no tag key is
        // sent at all.
        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                params.put("tags["+i+"]",  items.get(i));
            }
        }

        // Metadata is optional: a null or empty path, an empty file, or a read failure each leave
        // the metadata key out. An IOException is only printed, so the post is still uploaded
        // without it. The file is read on the calling thread before the request is enqueued.
        try {
            String metadataPath = localPost.getVideoMetadataPath();
            if (!StringHelper.isNullOrEmpty(metadataPath)) {
                // Guava reads the whole file as UTF-8 into one String, which is held in memory and
                // sent as a single parameter value.
                String content = Files.asCharSource(new File(metadataPath), Charsets.UTF_8).read();
                if (!StringHelper.isNullOrEmpty(content)) {
                    params.put("metadata",  content);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        Retrofit retro = RetrofitSingle.getUrlRetrofit();
        RetroPostDAOService retroService = retro.create(RetroPostDAOService.class);
        // The response body type is Void, so success carries no post data back. The listener
        // learns only whether the upload request succeeded or failed.
        Call<Void> call = retroService.postPost(mAuthHeaders, getFullUrl(getApiUrlWithoutApi(URL_POST_POST, null)), params);

        RetroCallBack<Void> callBack = new RetroCallBack<>(successListener, errorListener);
        call.enqueue(callBack);
        return call;
    }

    /**
     * Sets or clears the current user's like on a post, with the boolean converted by
     * Utils.getToggleValue. The header always uses token 1, and nothing is returned, so the caller
     * cannot cancel the request.
     */
    public void likePost(String postID, boolean like, RetroResponseListener successListener, RetroErrorListener errorListener) {
        HashMap<String, Object> mAuthHeaders = new HashMap<>();
        mAuthHeaders.put("Authorization", "Bearer " + getAuthToken(1));

        HashMap<String, Object> params = new HashMap<>();
        params.put("like", Utils.getToggleValue(like));

        Retrofit retro = RetrofitSingle.getUrlRetrofit();
        RetroPostDAOService retroService = retro.create(RetroPostDAOService.class);
        Call<Void> call = retroService.likePost(mAuthHeaders, getFullUrl(getApiUrlWithoutApiNoBase(URL_POST_POST_V1_LIKE, null, postID)), params);

        RetroCallBack<Void> callBack = new RetroCallBack<>(successListener, errorListener);
        call.enqueue(callBack);
    }

    /**
     * Sets or clears a favorite flag the same way likePost handles likes. It uses the bare
     * %1$s/favorites template through getApiUrl instead of a posts/v1 template.
     */
    public void favoritePost(String postID, boolean favorite, RetroResponseListener successListener, RetroErrorListener errorListener) {
        HashMap<String, Object> mAuthHeaders = getAuthHeader(1);

        HashMap<String, Object> params = new HashMap<>();
        params.put("favorite", Utils.getToggleValue(favorite));

        Retrofit retro = RetrofitSingle.getUrlRetrofit();
        RetroPostDAOService retroService = retro.create(RetroPostDAOService.class);
        Call<Void> call = retroService.favoritePost(mAuthHeaders, getFullUrl(getApiUrl(URL_POST_POST_FAVORITE, null, postID)), params);

        RetroCallBack<Void> callBack = new RetroCallBack<>(successListener, errorListener);
        call.enqueue(callBack);
    }

    /**
     * Records a view of a post with no parameters. This template and the delete template are the
     * only ones that begin with a slash.
     */
    public void increaseViewCount(String postID, RetroResponseListener successListener, RetroErrorListener errorListener) {
        HashMap<String, Object> mAuthHeaders = getAuthHeader(1);

        Retrofit retro = RetrofitSingle.getUrlRetrofit();
        RetroPostDAOService retroService = retro.create(RetroPostDAOService.class);
        Call<Void> call = retroService.increaseViewCount(mAuthHeaders, getFullUrl(getApiUrlWithoutApiNoBase(URL_POST_POST_V1_VIEW_COUNT, null, postID)));

        RetroCallBack<Void> callBack = new RetroCallBack<>(successListener, errorListener);
        call.enqueue(callBack);
    }

    /**
     * Reports a post, sending the caller's text under the key reason. Success or failure reaches
     * only the listeners.
     */
    public void postReport(String postID, String message, RetroResponseListener successListener, RetroErrorListener errorListener) {
        HashMap<String, Object> mAuthHeaders = getAuthHeader(1);

        HashMap<String, Object> params = new HashMap<>();
        params.put("reason", message);

        Retrofit retro = RetrofitSingle.getUrlRetrofit();
        RetroPostDAOService retroService = retro.create(RetroPostDAOService.class);
        Call<Void> call = retroService.postReport(mAuthHeaders, getFullUrl(getApiUrlWithoutApiNoBase(URL_POST_POST_V1_REPORT, null, postID)), params);

        RetroCallBack<Void> callBack = new RetroCallBack<>(successListener, errorListener);
        call.enqueue(callBack);

    }

    /**
     * Calls the posts/v1/{postID}/reported endpoint with no parameters. Whatever that endpoint
     * reports is seen only through the listener outcome, since the body type is Void.
     */
    public void postReported(String postID, RetroResponseListener successListener, RetroErrorListener errorListener) {
        HashMap<String, Object> mAuthHeaders = getAuthHeader(1);

        Retrofit retro = RetrofitSingle.getUrlRetrofit();
        RetroPostDAOService retroService = retro.create(RetroPostDAOService.class);
        Call<Void> call = retroService.postReported(mAuthHeaders, getFullUrl(getApiUrlWithoutApiNoBase(URL_POST_POST_V1_REPORTED, null, postID)));

        RetroCallBack<Void> callBack = new RetroCallBack<>(successListener, errorListener);
        call.enqueue(callBack);

    }

    /**
     * Replaces a post's text and visibility. Tags are rebuilt from the new doc exactly as postPost
     * does, including the throwaway TextView, so this also needs a context that can create views.
     */
    public void editPost(String postID, String doc, boolean postPublic, RetroResponseListener successListener, RetroErrorListener errorListener) {
        TextView helper = new TextView(context);
        helper.setText(doc);
        List<String> items = HashtagHelperCreator.createHashTagHelper(helper, null).getAllHashTags();
        items.removeAll(Collections.singleton(""));

        HashMap<String, Object> mAuthHeaders = getAuthHeader(1);

        HashMap<String, Object> params = new HashMap<>();
        params.put("doc", doc);
        params.put("privacy", Utils.getToggleValue(postPublic));
        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                params.put("tags["+i+"]",  items.get(i));
            }
        }

        Retrofit retro = RetrofitSingle.getUrlRetrofit();
        RetroPostDAOService retroService = retro.create(RetroPostDAOService.class);
        // Only hashtags present in the new doc are sent as tags[i] keys, and privacy is converted
        // the same way as on upload.
        Call<Void> call = retroService.editPost(mAuthHeaders, getFullUrl(getApiUrlWithoutApiNoBase(URL_PUT_POST_V1, null, postID)), params);

        RetroCallBack<Void> callBack = new RetroCallBack<>(successListener, errorListener);
        call.enqueue(callBack);
    }

    /**
     * Deletes a post by ID through the slash-prefixed posts/v1 template. The result reaches the
     * caller only through the listeners.
     */
    public void deletePost(String postID, RetroResponseListener successListener, RetroErrorListener errorListener) {
        HashMap<String, Object> mAuthHeaders = getAuthHeader(1);

        Retrofit retro = RetrofitSingle.getUrlRetrofit();
        RetroPostDAOService retroService = retro.create(RetroPostDAOService.class);
        Call<Void> call = retroService.deletePost(mAuthHeaders, getFullUrl(getApiUrlWithoutApiNoBase(URL_DELETE_POST_V1, null, postID)));

        RetroCallBack<Void> callBack = new RetroCallBack<>(successListener, errorListener);
        call.enqueue(callBack);
    }

    /**
     * Fetches the tag list from the bare tags template via getApiUrl. The header always uses token
     * 1, with no fallback.
     */
    public Call getTags(final RetroGenericResopnseListener<ResponseTags> successListener, RetroErrorListener errorListener) {
        HashMap<String, Object> mAuthHeaders = new HashMap<>();
        mAuthHeaders.put("Authorization", "Bearer " + getAuthToken(1));
        Retrofit retro = RetrofitSingle.getUrlRetrofit();
        RetroPostDAOService retroService = retro.create(RetroPostDAOService.class);
        Call<ResponseTags> call = retroService.getTags(mAuthHeaders, getFullUrl(getApiUrl(URL_REQUEST_TAGS, null)));
        RetroGenericCallBack<ResponseTags> callBack = new RetroGenericCallBack<>(successListener, errorListener);
        call.enqueue(callBack);
        return call;
    }

    /**
     * Loads a page of comments. The post ID is sent as the postId parameter to v1/comments rather
     * than placed in the path.
     */
    public Call<ResponseComments> getComments(int pageNumber, int count, String postID, final RetroGenericResopnseListener<ResponseComments> successListener, RetroErrorListener errorListener) {
        HashMap<String, Object> mAuthHeaders = new HashMap<>();
        if (!getAuthToken(1).equals(""))
            mAuthHeaders.put("Authorization", "Bearer " + getAuthToken(1));
        else if (!getAuthToken(4).equals(""))
            mAuthHeaders.put("Authorization", "Bearer " + getAuthToken(4));

        HashMap<String, Object> params = new HashMap<>();
        params.put("page", pageNumber);
        params.put("count", count);
        params.put("postId", postID);

        Retrofit retro = RetrofitSingle.getUrlRetrofit();
        RetroPostDAOService retroService = retro.create(RetroPostDAOService.class);
        Call<ResponseComments> call = retroService.getComments(mAuthHeaders, getFullUrl(getApiUrlWithoutApi(URL_GET_COMMENTS, null)), params);

        RetroGenericCallBack<ResponseComments> callBack = new RetroGenericCallBack<>(successListener, errorListener);
        call.enqueue(callBack);
        return call;
    }

    /**
     * Adds a comment to v1/comments, the same template getComments reads from. Only token 1 is
     * checked; when it is empty, no Authorization header is sent and token 4 is never tried.
     */
    public void addComment(String postID, String replyID, String content, RetroResponseListener successListener, RetroErrorListener errorListener) {
        HashMap<String, Object> mAuthHeaders = new HashMap<>();
        if (!getAuthToken(1).equals(""))
            mAuthHeaders.put("Authorization", "Bearer " + getAuthToken(1));

        HashMap<String, Object> params = new HashMap<>();
        params.put("postId", postID);
        // A null or empty replyID leaves parentId out, so the comment is posted at the top level.
        // A non-empty one sends it as a reply.
        if (!StringHelper.isNullOrEmpty(replyID))
            params.put("parentId", replyID);
        params.put("comment", content);

        Retrofit retro = RetrofitSingle.getUrlRetrofit();
        RetroPostDAOService retroService = retro.create(RetroPostDAOService.class);
        Call<Void> call = retroService.addComment(mAuthHeaders, getFullUrl(getApiUrlWithoutApi(URL_GET_COMMENTS, null)), params);

        RetroCallBack<Void> callBack = new RetroCallBack<>(successListener, errorListener);
        call.enqueue(callBack);
    }

    /**
     * Deletes a comment through v1/comments/{commentID}, following the same token-1-only header
     * rule as addComment.
     */
    public void delComment(String commentID, RetroResponseListener successListener, RetroErrorListener errorListener) {
        HashMap<String, Object> mAuthHeaders = new HashMap<>();
        if (!getAuthToken(1).equals(""))
            mAuthHeaders.put("Authorization", "Bearer " + getAuthToken(1));

        Retrofit retro = RetrofitSingle.getUrlRetrofit();
        RetroPostDAOService retroService = retro.create(RetroPostDAOService.class);
        Call<Void> call = retroService.delComment(mAuthHeaders, getFullUrl(getApiUrlWithoutApi(URL_DELETE_COMMENT, null, commentID)));

        RetroCallBack<Void> callBack = new RetroCallBack<>(successListener, errorListener);
        call.enqueue(callBack);
    }
}
