/*
 * Drives a video post upload as a chain of asynchronous stages. It requests an upload address and
 * video id, PUTs the video file there, polls the encode status every five seconds until it reads
 * DONE, then creates the post. Each stage's success callback starts the next, and callbackIndex
 * and networkRequestIndex record the stage reached so retry can rebuild and resend it. The post,
 * the caller's listeners, the video id, the upload address, the latest call and the cancelled flag
 * are shared fields, so startUploadPost or setUpRequest must run before any stage or retry.
 */
package com.elmevik.anibearar.dao;

import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

import com.elmevik.anibearar.ValdavoApp;
import com.elmevik.anibearar.interfaces.retroservices.RetroPostDAOService;
import com.elmevik.anibearar.interfaces.retroservices.RetroVideoDAOService;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.managers.ModelManager;
import com.elmevik.anibearar.models.LocalPost;
import com.elmevik.anibearar.models.UploadNotification;
import com.elmevik.anibearar.models.responses.ResponseVideoEncodeStatus;
import com.elmevik.anibearar.models.responses.ResponseVideoUploadUrl;
import com.elmevik.anibearar.utils.Dlog;
import com.elmevik.anibearar.utils.HashtagHelperCreator;
import com.elmevik.anibearar.utils.UrlHelper;
import com.elmevik.anibearar.utils.Utils;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.elmevik.anibearar.utils.network.RetrofitSingle;
import com.elmevik.stringhelper.StringHelper;
import com.google.common.base.Charsets;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoDAO extends AbstractDAO {

    /**
     * Stage numbers used by getNetworkRequest, getCallback and the two index fields. Saved index
     * values can be fed back through setUpRequest and the setters.
     */
    private static final int STATE_UPLOAD_URL = 0;
    private static final int STATE_ENCODE_CHECK = 1;
    private static final int STATE_UPLOAD_POST = 2;

    private static final String URL_POST_POST = "v1/upload";
    /**
     * Stage whose handler retry attaches. It starts at STATE_UPLOAD_URL and moves forward only
     * when the PUT or the encode check succeeds.
     */
    private int callbackIndex = STATE_UPLOAD_URL;
    /**
     * Stage whose request retry rebuilds. It stays at STATE_UPLOAD_URL during the file PUT, so a
     * retry after a failed PUT asks for a new upload address and video id and then runs the PUT
     * again.
     */
    private int networkRequestIndex = STATE_UPLOAD_URL;

    private Callback callback;
    /**
     * Latest call sent or prebuilt, replaced at each stage and each poll; cancelUpload cancels
     * whatever it holds at that moment.
     */
    private Call networkRequest;

    private NetworkListener.RetroResponseListener<String> responseListener;
    private NetworkListener.RetroErrorListener errorResponseListener;
    private LocalPost post;
    private String videoId;
    private String videoUploadUrl;
    /**
     * Set by cancelUpload and cleared by startUploadPost and retry. It is checked before the PUT,
     * before the first status request, before each poll and before any error is reported.
     */
    private boolean cancelled;

    public VideoDAO(Context context) {
        super(context);
    }

    @Override
    protected String getApiBase() {
        return null;
    }

    /**
     * Builds the request for a stage without sending it; an index outside the three stages yields
     * null. The encode check reads the video id from post, which the upload-address callback sets.
     */
    private Call getNetworkRequest(int index) {
        Dlog.i(" getNetworkRequest: index:" + index);
        switch (index) {
            case STATE_UPLOAD_URL:
                return RetrofitSingle.getUrlRetrofit().create(RetroVideoDAOService.class).getVideoUploadUrl(getAuthHeader(1), Utils.getServiceParam());
            case STATE_ENCODE_CHECK:
                return RetrofitSingle.getUrlRetrofit().create(RetroVideoDAOService.class).getVideoEncodeStatus(getAuthHeader(1), post.getVideoId(), Utils.getServiceParam());
            case STATE_UPLOAD_POST:
                // The post stage assembles its form fields here. Retry and setUpRequest use this
                // request, while the normal path at DONE posts through PostDAO.postPost instead.
                PostDAO postDAO = new PostDAO(ValdavoApp.getAppContext());
                // The TextView only holds the post content so the hashtag helper can pull tags
                // from it; it is not attached to any layout here.
                TextView pTextView = new TextView(context);

                pTextView.setText(post.getContent());
                List<String> tags = HashtagHelperCreator.createHashTagHelper(pTextView, null).getAllHashTags();
                // removeAll with a singleton drops every empty tag, not just the first one.
                tags.removeAll(Collections.singleton(""));

                HashMap<String, Object> params = new HashMap<>();
                if (tags.size() > 0) {
                    // Tags become indexed form fields: tags a and b give tags[0]=a and tags[1]=b.
                    // With no tags, no tag field is sent.
                    for (int i = 0; i < tags.size(); i++) {
                        params.put("tags[" + i + "]", tags.get(i));
                    }
                }

                HashMap<String, Object> headers = getAuthHeader(1);

                params.put("doc", post.getContent());
                params.put("vimeoId", post.getVideoId());
                params.put("service", Utils.getServiceParam());
                params.put("thumbnail", Utils.getThumbnailParam());
                params.put("privacy", Utils.getToggleValue(post.isPostPublic()));
                // Metadata is optional. A null or empty path, or an empty file, leaves the field
                // out; a read failure prints its trace and the post is still built without it.
                try {
                    String metadataPath = post.getVideoMetadataPath();
                    if (!StringHelper.isNullOrEmpty(metadataPath)) {
                        File metadataFile = new File(metadataPath);
                        String content = Files.asCharSource(metadataFile, Charsets.UTF_8).read(); //create string from metadata file
                        if (!StringHelper.isNullOrEmpty(content)) {
                            params.put("metadata", content);
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The path is built with PostDAO's getApiUrlWithoutApi, because getApiBase here
                // returns null.
                return RetrofitSingle.getUrlRetrofit().create(RetroPostDAOService.class).postPost(headers, getFullUrl(postDAO.getApiUrlWithoutApi(URL_POST_POST, null)), params);
        }
        return null;
    }

    /**
     * Returns the response handler for a stage, or null for an unknown index. On each success path
     * the next stage starts; a network failure, an unsuccessful status or an empty body is
     * reported through ErrorResponseListener, always with code 500.
     */
    private Callback getCallback(int index) {
        Dlog.i(" getCallback: index:" + index);
        switch (index) {
            case STATE_UPLOAD_URL:
                return new Callback<ResponseVideoUploadUrl>() {
                    @Override
                    public void onResponse(Call<ResponseVideoUploadUrl> call, Response<ResponseVideoUploadUrl> response) {
                        if (response.isSuccessful()) {
                            Dlog.i(" upload url success");
                            // A successful response without a body gives neither id nor address,
                            // so it is reported the same way as a failure.
                            if (response.body() != null) {
                                videoId = response.body().getVideoId();
                                videoUploadUrl = response.body().getUrl();
                                // Stored on post so the encode-check request built by
                                // getNetworkRequest and later retries can read the video id.
                                post.setVideoId(videoId);
                                Dlog.i(" videoId: " + videoId);
                                Dlog.i(" videoUploadUrl: " + videoUploadUrl);
                                // The PUT starts straight from this callback. The stage indexes
                                // are left at STATE_UPLOAD_URL until the PUT succeeds.
                                putVideoFile();
                            } else {
                                Dlog.e(" fail upload url");
                                new ErrorResponseListener().onErrorResponse(500);
                            }
                        } else {
                            Dlog.e(" fail upload url");
                            new ErrorResponseListener().onErrorResponse(500);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseVideoUploadUrl> call, Throwable t) {
                        Dlog.e(" fail upload url : " + t.getMessage());
                        new ErrorResponseListener().onErrorResponse(500);
                    }
                };

            case STATE_ENCODE_CHECK:
                return new Callback<ResponseVideoEncodeStatus>() {
                    @Override
                    public void onResponse(Call<ResponseVideoEncodeStatus> call, Response<ResponseVideoEncodeStatus> response) {
                        if (response.isSuccessful()) {
                            ResponseVideoEncodeStatus responseVideoEncodeStatus = response.body();
                            if (responseVideoEncodeStatus != null) {
                                Dlog.i(" encode status: " + responseVideoEncodeStatus.getStatus() + " percent: " + responseVideoEncodeStatus.getPercentage());
                                // DONE moves on to posting; ERROR or a negative percentage ends
                                // with an error; any other status keeps polling. Unlike the inline
                                // handler in putVideoFile, this one does not delete temp files,
                                // and it is the handler retry attaches for the encode stage.
                                if (responseVideoEncodeStatus.getStatus().equals("DONE")) {
                                    post.setM3u8Url(getM3u8Url(post.getVideoId()));
                                    // networkRequest now holds the post call, so cancelUpload can
                                    // still stop it.
                                    networkRequest = new PostDAO(context).postPost(post, responseListener, errorResponseListener);
                                    callbackIndex = STATE_UPLOAD_POST;
                                    networkRequestIndex = STATE_UPLOAD_POST;
                                    callback = getCallback(callbackIndex); //next callback
                                    AccountManager.getInstance().saveGsonUploadNotifications(ValdavoApp.getAppContext());
                                } else if (responseVideoEncodeStatus.getStatus().equals("ERROR") || responseVideoEncodeStatus.getPercentage() < 0) {
                                    new ErrorResponseListener().onErrorResponse(500);
                                } else {
                                    // While encoding is in progress, this post's notification is
                                    // put into upload state 500; the check skips rewriting it on
                                    // later polls.
                                    UploadNotification uploadNotification = ModelManager.getInstance().getUploadNotification(post.getRowIdx());
                                    if (uploadNotification != null && uploadNotification.getUploadState() != 500) {
                                        ModelManager.getInstance().getUploadNotification(post.getRowIdx()).setUploadState(500);
                                    }
                                    // still encoding: poll again after a delay
                                    new Handler().postDelayed(() -> {
                                        // Each poll runs 5000 ms after the last response, on the
                                        // looper of the thread that ran this callback. It clones
                                        // the finished call, because a Retrofit call can be
                                        // executed only once, and enqueues this same handler
                                        // again. A cancel during the wait stops the loop.
                                        if (cancelled) return;
                                        Call<ResponseVideoEncodeStatus> cloned = call.clone();
                                        networkRequest = cloned;
                                        cloned.enqueue(this);
                                    }, 5000);
                                }
                            } else {
                                Dlog.e(" fail encode check");
                                new ErrorResponseListener().onErrorResponse(500);
                            }
                        } else {
                            Dlog.e(" fail encode check");
                            new ErrorResponseListener().onErrorResponse(500);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseVideoEncodeStatus> call, Throwable t) {
                        Dlog.e(" fail encode check");
                        new ErrorResponseListener().onErrorResponse(500);
                    }
                };

            case STATE_UPLOAD_POST:
                // The final stage hands the post response straight to the caller's listeners.
                return new NetworkListener.RetroCallBack<>(responseListener, errorResponseListener);
        }
        return null;
    }

    /**
     * First stage: requests an upload address and video id. Its callback stores both and starts
     * putVideoFile.
     */
    private void getUploadUrl() {
        Call call = getNetworkRequest(STATE_UPLOAD_URL);
        if (call != null) {
            Callback callback = getCallback(STATE_UPLOAD_URL);
            if (callback != null) {
                call.enqueue(callback);
            }
        }
    }

    /**
     * Uploads the video bytes to the address from the first stage, then starts encode polling from
     * its own inline callbacks rather than through getCallback.
     */
    private void putVideoFile() {
        if (cancelled) return;
        //upload video to server
        RequestBody videoFile = getRequestBody(new File(post.getVideoUrl()));
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "video/mp4");
        headers.put("x-goog-meta-app", "valdavo");
        headers.put("x-goog-meta-service", UrlHelper.getUrlType());
        headers.put("x-goog-meta-user_id", AccountManager.getInstance().getUserIdx(context));
        Call<Void> call = RetrofitSingle.getUrlRetrofit().create(RetroVideoDAOService.class).putVideoFile(headers, videoUploadUrl, videoFile);
        networkRequest = call;
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    Dlog.i(" put video file success");

                    // The indexes move to the encode check before the first status request, so a
                    // retry from here sends a new status request instead of uploading again.
                    callbackIndex = STATE_ENCODE_CHECK;
                    networkRequestIndex = STATE_ENCODE_CHECK;
                    callback = getCallback(callbackIndex); //next callback
                    AccountManager.getInstance().saveGsonUploadNotifications(ValdavoApp.getAppContext());
                    // Built with the videoId field rather than through getNetworkRequest, which
                    // reads post.getVideoId(); after the first stage both hold the same id.
                    HashMap<String, Object> headers = getAuthHeader(1);
                    Call<ResponseVideoEncodeStatus> statusCall = RetrofitSingle.getUrlRetrofit().create(RetroVideoDAOService.class).getVideoEncodeStatus(headers, videoId, Utils.getServiceParam());
                    // A cancel that arrived during the PUT stops the chain here, before the first
                    // status request is sent.
                    if (cancelled) return;
                    networkRequest = statusCall;
                    statusCall.enqueue(new Callback<ResponseVideoEncodeStatus>() {
                        @Override
                        public void onResponse(Call<ResponseVideoEncodeStatus> call, Response<ResponseVideoEncodeStatus> response) {
                            if (response.isSuccessful()) {
                                ResponseVideoEncodeStatus responseVideoEncodeStatus = response.body();
                                if (responseVideoEncodeStatus != null) {
                                    Dlog.i(" encode status: " + responseVideoEncodeStatus.getStatus() + " percent: " + responseVideoEncodeStatus.getPercentage());
                                    if (responseVideoEncodeStatus.getStatus().equals("DONE")) {
                                        post.setM3u8Url(getM3u8Url(videoId));
                                        networkRequest = new PostDAO(context).postPost(post, responseListener, errorResponseListener);
                                        // The video, metadata and thumbnail temp files are removed
                                        // as soon as the post call is made, before its result
                                        // arrives.
                                        deletePostTempFiles(post);
                                        callbackIndex = STATE_UPLOAD_POST;
                                        networkRequestIndex = STATE_UPLOAD_POST;
                                        callback = getCallback(callbackIndex); //next callback
                                        AccountManager.getInstance().saveGsonUploadNotifications(ValdavoApp.getAppContext());
                                    } else if (responseVideoEncodeStatus.getStatus().equals("ERROR") || responseVideoEncodeStatus.getPercentage() < 0) {
                                        new ErrorResponseListener().onErrorResponse(500);
                                    } else {
                                        UploadNotification uploadNotification = ModelManager.getInstance().getUploadNotification(post.getRowIdx());
                                        if (uploadNotification != null && uploadNotification.getUploadState() != 500) {
                                            ModelManager.getInstance().getUploadNotification(post.getRowIdx()).setUploadState(500);
                                        }
                                        // still encoding: poll again after a delay
                                        new Handler().postDelayed(() -> {
                                            // Same polling rule as in getCallback: wait 5000 ms,
                                            // skip if cancelled, then re-enqueue a clone with this
                                            // handler.
                                            if (cancelled) return;
                                            Call<ResponseVideoEncodeStatus> cloned = call.clone();
                                            networkRequest = cloned;
                                            cloned.enqueue(this);
                                        }, 5000);
                                    }
                                } else {
                                    Dlog.e(" fail encode check");
                                    new ErrorResponseListener().onErrorResponse(500);
                                }
                            } else {
                                Dlog.e(" fail encode check");
                                new ErrorResponseListener().onErrorResponse(500);
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseVideoEncodeStatus> call, Throwable t) {
                            Dlog.e(" fail encode check");
                            new ErrorResponseListener().onErrorResponse(500);
                        }
                    });
                } else {
                    Dlog.e(" fail put video file");
                    new ErrorResponseListener().onErrorResponse(500);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Dlog.e(" fail put video file : " + t.getMessage());
                new ErrorResponseListener().onErrorResponse(500);
            }
        });
    }

    /**
     * Reports a stage failure unless the upload was cancelled, so the failure Retrofit delivers
     * for a cancelled call never reaches the caller. It runs the base handling first, then
     * forwards the code to the caller's listener if one was given.
     */
    private class ErrorResponseListener extends NetworkListener.RetroErrorListener {
        @Override
        public void onErrorResponse(int errorCode) {
            if (cancelled) return;
            super.onErrorResponse(errorCode);
            if (errorResponseListener != null) {
                errorResponseListener.onErrorResponse(errorCode);
            }
        }
    }

    //clean up temp files in post
    private void deletePostTempFiles(LocalPost post) {
        // Each of the three paths goes through deleteTempFile, which passes over any path that
        // does not look like a temp file.
        if (post != null) {
            deleteTempFile(post.getVideoUrl());
            deleteTempFile(post.getVideoMetadataPath());
            deleteTempFile(post.getThumbnailPath());
        } else {
            Dlog.e(" delete post is null");
        }
    }

    private void deleteTempFile(String filePath) {
        // Only non-empty paths containing "temp" are deleted: /cache/temp_1.mp4 is removed,
        // /DCIM/clip.mp4 is kept. Missing files are skipped, and a failed delete is simply not
        // logged.
        if (!StringHelper.isNullOrEmpty(filePath) && filePath.contains("temp")) {
            File file = new File(filePath);
            if (file.exists()) {
                if (file.delete()) {
                    Dlog.i(" file deleted " + filePath);
                }
            }
        }
    }

    private RequestBody getRequestBody(File videoFile) {
        // If Utils.readFile throws, the stack trace is printed and null is returned instead of a
        // body.
        MediaType MEDIA_TYPE = MediaType.parse("video/mp4");
        RequestBody fbody;
        try {
            fbody = RequestBody.create(MEDIA_TYPE, Utils.readFile(videoFile));
        } catch (IOException e) {
            e.printStackTrace();
            fbody = null;
        }
        return fbody;
    }

    private String getM3u8Url(String videoId) {
        // The playlist address is derived from the video id in a fixed storage location and passed
        // through UrlHelper.toServer before being stored on the post.
        return UrlHelper.toServer(String.format("https://storage.googleapis.com/video-encoding-bucket/%s/master.m3u8", videoId));
    }

    /**
     * Starts a fresh upload from the first stage. It replaces the post and listeners and clears
     * any earlier cancel; the two stage indexes are not reset here.
     */
    public void startUploadPost(LocalPost post, NetworkListener.RetroResponseListener<String> responseListener, NetworkListener.RetroErrorListener errorResponseListener) {
        this.post = post;
        this.responseListener = responseListener;
        this.errorResponseListener = errorResponseListener;
        cancelled = false;
        getUploadUrl();
    }

    /**
     * Resends the stage in networkRequestIndex with the handler for callbackIndex, using a clone
     * of a freshly built request, and clears cancelled. For example, after a failed encode check
     * both indexes are 1, so a new status request for post's video id is sent and polling resumes.
     * post and the listeners must already be set.
     */
    public void retry() {
        Call call = getNetworkRequest(networkRequestIndex);
        Call cloned = call.clone();
        Callback callback = getCallback(callbackIndex);
        cancelled = false;
        networkRequest = cloned;
        cloned.enqueue(callback);
    }

    /**
     * Cancels the call held in networkRequest, which tracks the current stage's call, and stops
     * further stages and encode polling.
     */
    public void cancelUpload() {
        cancelled = true;
        if (networkRequest != null) {
            networkRequest.cancel();
        }
    }

    /**
     * Prepares a saved upload so retry can resume it. It stores the post and listeners and
     * prebuilds networkRequest and callback for the given stages; the index fields themselves keep
     * their values and are set through the setters.
     */
    public void setUpRequest(LocalPost post, NetworkListener.RetroResponseListener<String> responseListener, NetworkListener.RetroErrorListener errorResponseListener, int callbackIndex, int networkRequestIndex) {
        this.post = post;
        this.responseListener = responseListener;
        this.errorResponseListener = errorResponseListener;
        this.networkRequest = getNetworkRequest(networkRequestIndex);
        this.callback = getCallback(callbackIndex);
    }

    public String getVideoUplaodUrl() {
        return videoUploadUrl;
    }

    /**
     * Read together with getNetworkRequestIndex so an upload's stage can be saved and later
     * restored through setUpRequest and the setters.
     */
    public int getCallbackIndex() {
        return callbackIndex;
    }

    public void setCallbackIndex(int callbackIndex) {
        this.callbackIndex = callbackIndex;
    }

    public int getNetworkRequestIndex() {
        return networkRequestIndex;
    }

    public void setNetworkRequestIndex(int networkRequestIndex) {
        this.networkRequestIndex = networkRequestIndex;
    }
}
