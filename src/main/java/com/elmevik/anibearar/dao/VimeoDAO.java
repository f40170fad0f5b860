/*
 * Uploads a local video post to Vimeo as a chain of asynchronous Retrofit steps, each started from
 * the previous step's callback. A ticket request returns a secure upload link, and the video file
 * is posted to it as multipart data. The returned id is stored on the post, a thumbnail upload is
 * started, and the video status is polled every five seconds until both upload and transcode are
 * complete. The video's file list is then searched for the entry with quality "hls", whose link is
 * set on the post before PostDAO publishes it with the caller's listeners. Shared fields hold the
 * post, the caller's listeners, the in-flight call and two step indices, so getNetworkRequest and
 * getCallback can rebuild any step for a retry or a restored upload.
 */
package com.elmevik.anibearar.dao;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Size;
import android.widget.TextView;

import com.elmevik.anibearar.ValdavoApp;
import com.elmevik.anibearar.interfaces.RetroBaseApiService;
import com.elmevik.anibearar.interfaces.retroservices.RetroPostDAOService;
import com.elmevik.anibearar.interfaces.retroservices.RetroVimeoDAOService;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.managers.ModelManager;
import com.elmevik.anibearar.models.LocalPost;
import com.elmevik.anibearar.models.UploadNotification;
import com.elmevik.anibearar.models.responses.ResponsePostImageInfo;
import com.elmevik.anibearar.models.responses.ResponseVimeoStatus;
import com.elmevik.anibearar.models.responses.ResponseVimeoVideoInfos;
import com.elmevik.anibearar.models.responses.VimeoVideoInfo;
import com.elmevik.anibearar.utils.HashtagHelperCreator;
import com.elmevik.anibearar.utils.JsonParserHelper;
import com.elmevik.anibearar.utils.UrlHelper;
import com.elmevik.anibearar.utils.Utils;
import com.elmevik.anibearar.utils.network.NetworkHelper;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.elmevik.anibearar.utils.network.RetrofitSingle;
import com.elmevik.stringhelper.StringHelper;
import com.google.common.base.Charsets;
import com.google.common.io.Files;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Steps are numbered 0 to 3: upload ticket, status poll, video file list, post publish.
 * getNetworkRequest and getCallback use the same numbering and return null for any other index.
 */
public class VimeoDAO extends AbstractDAO {

    /**
     * Joined with "/" and URL_GENERATE_UPLOAD_TICKET in both generateUploadTicket and
     * getNetworkRequest case 0.
     */
    private static final String URL_API_BASE = UrlHelper.toServer("api.vimeo.com");
    /**
     * The query asks only for the upload_link_secure field, the one value the ticket callbacks
     * read.
     */
    private static final String URL_GENERATE_UPLOAD_TICKET = "me/videos/?fields=upload_link_secure";
    private static final String URL_CHECK_UPLOAD_QUOTA = "me/?fields=upload_quota,space,free";
    private static final String URL_POST_POST = "v1/upload";
    /**
     * Sent as the redirect_url parameter of each ticket request.
     */
    private static final String URL_VIMEO_UPLOAD_DONE = "https://" + NetworkHelper.getFullUrlForApiWithQuery("vimeo/uploaddone", null);

    /**
     * Upload link taken from the ticket response. uploadVideo posts the file to it, so it must be
     * set and non-empty before that step runs.
     */
    private String vimeoUploadUrl;

    /**
     * Base URL of the separate Retrofit instance built for each thumbnail upload.
     */
    private static final String baseUrl = UrlHelper.getStorageUrl();

    /**
     * The post being uploaded. It receives the video id and the HLS link along the way, and steps
     * 1 to 3 read it, so it must be set before they run.
     */
    private LocalPost post = null;
    /**
     * These are the caller's listeners. Step 3 reports to them directly, and internal failures
     * reach errorResponseListener as code 500 through ErrorResponseListener.
     */
    private NetworkListener.RetroResponseListener<String> responseListener = null;
    private NetworkListener.RetroErrorListener errorResponseListener = null;
    /**
     * The call most recently enqueued or rebuilt for the current step. cancelUpload acts on this
     * call, so every step and every re-poll stores its call here.
     */
    private Call networkRequest;
    /**
     * The last callback built for a step. retry does not enqueue it and builds its own instead.
     */
    private Callback callback;
    // callback and networkRequest index indicate which step the upload is currently at
    private int callbackIndex = 0;
    private int networkRequestIndex = 0;

    public VimeoDAO(Context context) {
        super(context);

    }

    /**
     * Restores the DAO to a saved step by setting the post, listeners and indices and rebuilding
     * the matching call and callback. Nothing is enqueued here. Steps 1 to 3 need a post that
     * already carries its video id, because getNetworkRequest reads it.
     */
    public void setUpRequest(LocalPost post, NetworkListener.RetroResponseListener<String> responseListener, NetworkListener.RetroErrorListener errorResponseListener,
                             int callbackIndex, int networkRequestIndex) {
        this.post = post;
        this.responseListener = responseListener;
        this.errorResponseListener = errorResponseListener;
        this.callbackIndex = callbackIndex;
        this.networkRequestIndex = networkRequestIndex;
        this.networkRequest = getNetworkRequest(networkRequestIndex);
        this.callback = getCallback(callbackIndex);
    }

    public void setNetworkRequest(Call networkRequest) {
        this.networkRequest = networkRequest;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void cancelUpload() {
        // Only the request held in networkRequest is cancelled. A re-poll already posted stops
        // because its call is the one held here; the thumbnail upload is not held.
        if (this.networkRequest != null) {
            this.networkRequest.cancel();
        }
    }

    /**
     * A Retrofit Call can run only once, so a call is built fresh from networkRequestIndex, cloned
     * and enqueued with a new callback from callbackIndex. It replaces networkRequest so that
     * cancelUpload can still reach it.
     */
    public void retry() {
        this.networkRequest = getNetworkRequest(this.networkRequestIndex).clone();
        this.networkRequest.enqueue(getCallback(this.callbackIndex));
    }

    /**
     * Entry point for a new upload. It stores the post and listeners and starts at the ticket
     * step, leaving the indices as they are.
     */
    public void startUploadPost(LocalPost post, NetworkListener.RetroResponseListener<String> responseListener, NetworkListener.RetroErrorListener errorResponseListener) {
        this.post = post;
        this.responseListener = responseListener;
        this.errorResponseListener = errorResponseListener;
        generateUploadTicket();
    }

    /**
     * Step 0. The response's upload_link_secure becomes vimeoUploadUrl and uploadVideo follows.
     * Unparseable JSON or an empty link is reported as error 500, while transport errors go
     * straight to the caller's error listener with their own code.
     */
    private void generateUploadTicket() {
        NetworkListener.RetroResponseListener responseListener = new NetworkListener.RetroResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                JSONObject json = null;
                try {
                    json = new JSONObject(response);

                    vimeoUploadUrl = JsonParserHelper.optString(json, "upload_link_secure");

                    if (vimeoUploadUrl.length() == 0) {
                        throw new Exception("something wrong");
                    }
                    uploadVideo();

                } catch (Exception e) {
                    new ErrorResponseListener().onErrorResponse(500);
                }


            }
        };

        HashMap<String, Object> header = getAuthHeader(2);
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "POST");
        params.put("redirect_url", URL_VIMEO_UPLOAD_DONE);
        Call networkRequest = RetrofitSingle.getVimeoUrlRetrofit().create(RetroVimeoDAOService.class).generateUploadTicket(header, getFullUrl(URL_API_BASE + "/" + URL_GENERATE_UPLOAD_TICKET), params);
        callback = new NetworkListener.RetroCallBackWithCancel<String>(responseListener, errorResponseListener);
        networkRequest.enqueue(callback);
        // Stored after enqueueing so that cancelUpload can stop the ticket request.
        this.networkRequest = networkRequest;

    }

    /**
     * Posts the file at post.getVideoUrl() to the ticket link as part "file_data" with type
     * video/mp4. On success, vimeo_id is trimmed and stored on the post, the thumbnail upload is
     * started without waiting for it, and the first status poll is enqueued. Any failure,
     * including an HTTP error on the upload itself, is reported as error 500.
     */
    private void uploadVideo() {
        NetworkListener.RetroResponseListener responseListener = new NetworkListener.RetroResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {
                    JSONObject json = new JSONObject(response);
                    String videoId = JsonParserHelper.optString(json, "vimeo_id");

                    if (videoId.length() == 0) {
                        throw new Exception("something wrong");
                    }

                    // Drops the first eight characters of vimeo_id, so a 12-character id keeps its
                    // last four. A shorter id throws here, and the catch below reports error 500.
                    String videoIdRemoved = videoId.substring(8);
                    post.setVideoId(videoIdRemoved);
                    // The thumbnail upload runs on its own, and its outcome never reaches the
                    // caller's listeners.
                    uploadThumbnail();

                    HashMap<String, Object> header = getAuthHeader(2);
                    Call<ResponseVimeoStatus> networkRequest;
                    // Poll callback. An upload status of "error" restarts from a new ticket, and
                    // "complete" for both upload and transcode moves on to the file list. Any
                    // other status marks the notification with state 500 and re-polls after 5000
                    // ms by cloning the same call and re-enqueueing this callback.
                    Callback<ResponseVimeoStatus> callback = new Callback<ResponseVimeoStatus>() {
                        @Override
                        public void onResponse(Call<ResponseVimeoStatus> call2, Response<ResponseVimeoStatus> response2) {
                            if (response2.isSuccessful()) {
                                if (response2.body().getUpload().getStatus().equals("error")) {
                                    generateUploadTicket();
                                } else {
                                    if (response2.body().getTranscode().getStatus().equals("complete") && response2.body().getUpload().getStatus().equals("complete")) {
                                        // Reuses the header built above and the stored video id,
                                        // and keeps the call in networkRequest so it can be
                                        // cancelled.
                                        VimeoDAO.this.networkRequest = RetrofitSingle.getVimeoUrlRetrofit().create(RetroVimeoDAOService.class).getVimeoVideoUrl(header, post.getVideoId());
                                        VimeoDAO.this.networkRequest.enqueue(getCallback(2));
                                    } else {
                                        // The state is written once; later polls find it already
                                        // at 500 and leave it.
                                        UploadNotification checkNoti = ModelManager.getInstance().getUploadNotification(post.getRowIdx());
                                        if (checkNoti != null && checkNoti.getUploadState() != 500) {
                                            checkNoti.setUploadState(500);
                                        }
                                        // new Handler() binds to the current thread's Looper.
                                        // Retrofit on Android delivers callbacks on the main
                                        // thread, so the delayed re-poll also runs there.
                                        new Handler().postDelayed(() -> {
                                            // Ends the polling chain once the last poll call has
                                            // been cancelled.
                                            if (call2.isCanceled()) {
                                                return;
                                            }
                                            // An executed Call cannot be enqueued again, so each
                                            // poll uses a clone. Storing the clone keeps
                                            // cancelUpload pointed at the live request.
                                            Call<ResponseVimeoStatus> networkRequest3 = call2.clone();
                                            VimeoDAO.this.networkRequest = networkRequest3;
                                            networkRequest3.enqueue(this);
                                        }, 5000);
                                    }
                                }
                            } else {
                                new ErrorResponseListener().onErrorResponse(500);
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseVimeoStatus> call, Throwable t) {
                            new ErrorResponseListener().onErrorResponse(500);
                        }
                    };
                    // The first poll uses the trimmed id directly, and the post holds the same
                    // value for later steps.
                    networkRequest = RetrofitSingle.getVimeoUrlRetrofit().create(RetroVimeoDAOService.class).getVideoStatus(header, videoIdRemoved);
                    networkRequest.enqueue(callback);
                    VimeoDAO.this.networkRequest = networkRequest;
                    // Indices move to 1 so that a rebuilt or retried request resumes at the status
                    // poll instead of uploading again.
                    VimeoDAO.this.callback = getCallback(1);
                    VimeoDAO.this.callbackIndex = 1;
                    VimeoDAO.this.networkRequestIndex = 1;
                    // Persists the upload notifications after the step change.
                    AccountManager.getInstance().saveGsonUploadNotifications(ValdavoApp.getAppContext());
                } catch (Exception e) {
                    new ErrorResponseListener().onErrorResponse(500);
                }
            }
        };


        Call networkRequest;
        HashMap<String, Object> header = getAuthHeader(2);

        // RequestBody.create with a File streams that file from disk when the request is sent.
        File file = new File(post.getVideoUrl());
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("video/mp4"), file);

        MultipartBody.Part body =
                MultipartBody.Part.createFormData("file_data", file.getName(), requestFile);


        networkRequest = RetrofitSingle.getVimeoUrlRetrofit().create(RetroVimeoDAOService.class).uploadVideo(getFullUrl(vimeoUploadUrl), header, body);
        // Whatever code the upload fails with, the caller receives 500.
        NetworkListener.RetroCallBackWithCancel<String> callBack = new NetworkListener.RetroCallBackWithCancel<String>(responseListener, new NetworkListener.RetroErrorListener() {
            @Override
            public void onErrorResponse(int errorCode) {
                super.onErrorResponse(errorCode);
                new ErrorResponseListener().onErrorResponse(500);
            }
        });

        networkRequest.enqueue(callBack);
        this.networkRequest = networkRequest;
    }


    /**
     * Asks PostDAO for an upload URL for the video id, then sends the thumbnail with
     * putProfileImage through a Retrofit built on baseUrl. The thumbnail file is decoded to a
     * Bitmap and re-encoded as JPEG first. A failed URL request, decode or send is only logged or
     * dropped, so the video upload continues regardless.
     */
    private void uploadThumbnail() {


        //upload standard image
        PostDAO postDAO = new PostDAO(context);

        postDAO.getImageUploadUrl(post.getVideoId(), new NetworkListener.RetroGenericResopnseListener<ResponsePostImageInfo>() {
            @Override
            public void onResponse(ResponsePostImageInfo response) {
                super.onResponse(response);

                String uploadUrl = response.getUploadUrl();


                OkHttpClient client = new OkHttpClient.Builder()
                        .build();


                Retrofit.Builder retrofitbuilder = new Retrofit.Builder().baseUrl(baseUrl)
                        .addConverterFactory(GsonConverterFactory.create())
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .client(client);


                Retrofit retrofit = retrofitbuilder.build();
                RetroBaseApiService retroService = retrofit.create(RetroBaseApiService.class);

                Call networkRequest;
                File file = new File(post.getThumbnailPath());
                try {
                    // Any exception from decoding or building the request is caught below and only
                    // printed.
                    Bitmap real_bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.fromFile(file));

                    networkRequest = retroService.putProfileImage(uploadUrl, RequestBody.create(MediaType.parse("multipart/form-data"), getStringImage(real_bitmap)));
                    networkRequest.enqueue(new Callback<Void>() {
                        // count lives in this single callback object, which every clone
                        // re-enqueues as this. It therefore caps the whole chain at one send plus
                        // three retries, four attempts in all, after which failures are dropped
                        // silently.
                        int count = 0;


                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            if (!response.isSuccessful()) {
                                if (count < 3) {
                                    call.clone().enqueue(this);
                                    count++;
                                }

                            }
                        }


                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            if (count < 3) {
                                call.clone().enqueue(this);
                                count++;
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }, new NetworkListener.RetroErrorListener() {
            @Override
            public void onErrorResponse(int errorCode) {
                super.onErrorResponse(errorCode);

            }
        });


    }


    /**
     * Compresses the bitmap as JPEG at quality 100 and returns the raw bytes.
     */
    public byte[] getStringImage(Bitmap bmp) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        byte[] imageBytes = baos.toByteArray();

        return imageBytes;

    }

    @Override
    protected String getApiBase() {
        return null;
    }

    /**
     * Inserts a slash after the first match of cloud.vimeo.com/upload and stores the result as the
     * upload link. replaceFirst treats the pattern as a regex, so each dot matches any character.
     * With no match, url is stored unchanged.
     */
    public void setEndSlashInBaseUrl(String url) {
        this.vimeoUploadUrl = url.replaceFirst("cloud.vimeo.com/upload", "cloud.vimeo.com/upload/");
    }

    public String getVimeoUploadUrl() {
        return this.vimeoUploadUrl;
    }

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

    /**
     * Builds the call for a step without enqueueing it. Indices 1 and 2 use the post's stored
     * video id, 3 builds the publish request, and any other index returns null.
     */
    public Call getNetworkRequest(int index) {
        HashMap<String, Object> params = new HashMap<>();
        switch (index) {
            case 0:
                // Same ticket request as generateUploadTicket.
                HashMap<String, Object> header = getAuthHeader(2);
                params.put("type", "POST");
                params.put("redirect_url", URL_VIMEO_UPLOAD_DONE);
                return RetrofitSingle.getVimeoUrlRetrofit().create(RetroVimeoDAOService.class).generateUploadTicket(header, getFullUrl(URL_API_BASE + "/" + URL_GENERATE_UPLOAD_TICKET), params);

            case 1:
                header = getAuthHeader(2);
                return RetrofitSingle.getVimeoUrlRetrofit().create(RetroVimeoDAOService.class).getVideoStatus(header, post.getVideoId());
            case 2:
                header = getAuthHeader(2);
                return RetrofitSingle.getVimeoUrlRetrofit().create(RetroVimeoDAOService.class).getVimeoVideoUrl(header, post.getVideoId());
            case 3:
                PostDAO postDAO = new PostDAO(ValdavoApp.getAppContext());
                // A TextView holding the post text is passed to the hashtag helper to collect the
                // tags.
                TextView tv = new TextView(context);
                tv.setText(post.getContent());

                List<String> tags = HashtagHelperCreator.createHashTagHelper(tv, null).getAllHashTags();
                // Removing a singleton collection drops every empty string, not only the first.
                tags.removeAll(Collections.singleton(""));

                Size displaySize = Utils.getDisplaySize();

                header = getAuthHeader(1);
                params.put("vimeoId", post.getVideoId());
                // Screen size as width x height; a 1080 by 1920 display gives "1080x1920".
                params.put("video_size", displaySize.getWidth() + "x" + displaySize.getHeight());
                params.put("doc", post.getContent());
                params.put("privacy", Utils.getToggleValue(post.isPostPublic()));
                params.put("thumbnail", 1);

                // Each tag gets an indexed key, so tags a and b become tags[0]=a and tags[1]=b.
                if (tags.size() > 0) {
                    for (int i = 0; i < tags.size(); i++) {
                        params.put("tags[" + i + "]", tags.get(i));
                    }
                }
                // Metadata is sent only when both the path and the file's UTF-8 text are
                // non-empty. An IOException is printed, and the request is built without metadata.
                try {
                    String videoMetadataPath = post.getVideoMetadataPath();
                    if (!StringHelper.isNullOrEmpty(videoMetadataPath)) {
                        File metadataFile = new File(videoMetadataPath);
                        String videoMetadata = Files.asCharSource(metadataFile, Charsets.UTF_8).read();
                        if (!StringHelper.isNullOrEmpty(videoMetadata)) {
                            params.put("metadata", videoMetadata);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Unlike steps 0 to 2, the publish request goes through getUrlRetrofit and
                // RetroPostDAOService.
                return RetrofitSingle.getUrlRetrofit().create(RetroPostDAOService.class).postPost(header, getFullUrl(postDAO.getApiUrlWithoutApi(URL_POST_POST, null)), params);

            default:
                return null;

        }
    }

    /**
     * Builds a fresh callback for a step. Cases 0 and 1 repeat the ticket and poll logic of
     * generateUploadTicket and uploadVideo, so a retried or restored step continues the same
     * chain.
     */
    public Callback getCallback(int index) {
        Callback callback;
        switch (index) {
            case 0:
                NetworkListener.RetroResponseListener ticketListener = new NetworkListener.RetroResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        super.onResponse(response);
                        JSONObject json = null;
                        try {
                            json = new JSONObject(response);

                            vimeoUploadUrl = JsonParserHelper.optString(json, "upload_link_secure");

                            if (vimeoUploadUrl.length() == 0) {
                                throw new Exception("something wrong");
                            }
                            uploadVideo();

                        } catch (Exception e) {
                            new ErrorResponseListener().onErrorResponse(500);
                        }
                    }
                };

                callback = new NetworkListener.RetroCallBackWithCancel<String>(ticketListener, errorResponseListener);
                return callback;
            case 1:

                callback = new Callback<ResponseVimeoStatus>() {
                    @Override
                    public void onResponse(Call<ResponseVimeoStatus> call, Response<ResponseVimeoStatus> response) {
                        if (response.isSuccessful()) {
                            if (response.body().getUpload().getStatus().equals("error")) {
                                // This mirrors the inline poll callback in uploadVideo(), which
                                // also reports a non-successful response as error 500.
                                generateUploadTicket();
                            } else {
                                if (response.body().getTranscode().getStatus().equals("complete") && response.body().getUpload().getStatus().equals("complete")) {
                                    // The step 2 call is rebuilt through getNetworkRequest and
                                    // stored in networkRequest before it is enqueued.
                                    networkRequest = VimeoDAO.this.getNetworkRequest(2);
                                    networkRequest.enqueue(getCallback(2));
                                } else {
                                    UploadNotification checkNoti = ModelManager.getInstance().
                                            getUploadNotification(post.getRowIdx());
                                    if(checkNoti!=null && checkNoti.getUploadState() != 500){
                                        ModelManager.getInstance().
                                                getUploadNotification(post.getRowIdx()).setUploadState(500);
                                    }
                                    new Handler().postDelayed(() -> {
                                        if (call.isCanceled()) {
                                            return;
                                        }
                                        Call<ResponseVimeoStatus> networkRequest3 = call.clone();
                                        VimeoDAO.this.networkRequest = networkRequest3;
                                        networkRequest3.enqueue(this);
                                    }, 5000);
                                }
                            }


                        } else {
                            new ErrorResponseListener().onErrorResponse(500);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseVimeoStatus> call, Throwable t) {
                        new ErrorResponseListener().onErrorResponse(500);
                    }
                };

                return callback;
            case 2:
                callback = new Callback<ResponseVimeoVideoInfos>() {
                    @Override
                    public void onResponse(Call<ResponseVimeoVideoInfos> call, Response<ResponseVimeoVideoInfos> response) {
                        if (response.isSuccessful()) {
                            // Each file with quality "hls" sets the post's M3U8 link and starts
                            // PostDAO.postPost with the caller's listeners, and the returned call
                            // becomes networkRequest. If no file matches, nothing further happens
                            // and no listener is called.
                            for (VimeoVideoInfo videoFile : response.body().getFiles()) {
                                if (videoFile.getQuality().equals("hls")) {
                                    post.setM3u8Url(videoFile.getLink_secure());

                                    networkRequest = new PostDAO(context).postPost(post, responseListener, errorResponseListener);
                                    // Indices move to 3 and the notifications are saved, so a
                                    // retry re-sends only the publish request.
                                    callbackIndex = 3;
                                    networkRequestIndex = 3;
                                    VimeoDAO.this.callback = getCallback(callbackIndex);
                                    AccountManager.getInstance().saveGsonUploadNotifications(ValdavoApp.getAppContext());

                                }
                            }


                        } else {
                            new ErrorResponseListener().onErrorResponse(500);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseVimeoVideoInfos> call, Throwable t) {
                        new ErrorResponseListener().onErrorResponse(500);
                    }
                };

                return callback;
            case 3:
                // Step 3 reports straight to the caller's listeners, with their codes unchanged.
                callback = new NetworkListener.RetroCallBack<String>(responseListener, errorResponseListener);
                return callback;
            default:
                return null;
        }
    }

    /**
     * Forwards an error code to the caller's error listener when one is set. With a null listener,
     * only the base class handler runs.
     */
    private class ErrorResponseListener extends NetworkListener.RetroErrorListener {
        @Override
        public void onErrorResponse(int errorCode) {
            super.onErrorResponse(errorCode);
            if (errorResponseListener != null) {
                errorResponseListener.onErrorResponse(errorCode);

            }
        }

    }

}
