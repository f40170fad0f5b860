/*
 * Loads post and user profile images into ImageViews with Glide, and uploads a new profile image
 * to storage. Every load first checks that the context is a FragmentActivity that is not yet
 * destroyed; otherwise it does nothing. An upload decodes the picked image to a Bitmap, re-encodes
 * it with getStringImage and sends it through a Retrofit service. On success it marks the sender's
 * image as set, stores the self image update time in AccountManager and reloads the view through
 * loadUserImage or loadChannelUserImage. Profile URLs for the signed-in user get a "?t="
 * timestamp, so each load uses a distinct URL.
 */
package com.elmevik.anibearar.dao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.elmevik.anibearar.GlideApp;
import com.elmevik.anibearar.R;
import com.elmevik.anibearar.bus.ToastEvent;
import com.elmevik.anibearar.interfaces.retroservices.RetroGoogleStorageDAOService;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.managers.ModelManager;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.models.User;
import com.elmevik.anibearar.models.responses.ResponseArzoneCouponCode;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.utils.TimeHelper;
import com.elmevik.anibearar.utils.UrlHelper;
import com.elmevik.anibearar.utils.network.NetworkListener.RetroCallBack;
import com.elmevik.anibearar.utils.network.NetworkListener.RetroErrorListener;
import com.elmevik.anibearar.utils.network.NetworkListener.RetroResponseListener;
import com.elmevik.anibearar.utils.network.RetrofitSingle;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.franmontiel.localechanger.LocaleChanger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;

import org.greenrobot.eventbus.EventBus;

public class GoogleStorageDAO {
    interface Type {
        int POST = 1;
    }

    private final Context context;

    /**
     * Both bases are read once, when the class is first loaded, so later changes to UrlHelper's
     * values do not reach these constants.
     */
    private static final String URL_API_STORAGE_BASE = UrlHelper.getStorageUrl();

    private static final String URL_API_GOOGLE_BASE = UrlHelper.getGoogleUrl();
    /**
     * "%2F" is the percent-encoded slash, so folder and file name travel as one object-name path
     * segment, e.g. "post-img%2F42.jpg".
     */
    private static final String URL_POST_IMAGE = "post-img%2F";
    private static final String URL_USER_IMAGE = "user-img%2F";

    public GoogleStorageDAO(Context context) {
        this.context = context;
    }

    public void getPostImageUrl(Post post, final ImageView imageView) {
        if (post != null && imageView != null) {
            String uri = post.getThumbnails() != null ? post.getThumbnails().getJpg() : getFullUrl(URL_API_STORAGE_BASE + URL_POST_IMAGE + post.getIdx() + ".jpg");
            if (context instanceof FragmentActivity && isAvailableActivity((FragmentActivity) context)) {
                GlideApp.with(context)
                        .load(uri)
                        .apply(new RequestOptions().fitCenter())
                        .into(imageView);
            }
        }
    }

    /**
     * Unlike the Post overload there is no fallback URL: getThumbnails() is dereferenced directly,
     * so the response must carry thumbnails.
     */
    public void getPostImageUrl(ResponseArzoneCouponCode response, final ImageView imageView) {
        if (response != null && imageView != null) {
            String uri = response.getThumbnails().getJpg();
            if (context instanceof FragmentActivity && isAvailableActivity((FragmentActivity) context)) {
                GlideApp.with(context)
                        .load(uri)
                        .apply(new RequestOptions().fitCenter())
                        .into(imageView);
            }
        }
    }

    /**
     * A cached user supplies its profile URL; an unknown index gets a built URL with a "?t="
     * timestamp and "&alt=media". With isSetImage false nothing is loaded at all, so the URL work
     * has no effect.
     */
    public void loadUserImage(String userIdx, ImageView imageView, boolean isSetImage, boolean isCommentProfileImage) {
        User user = ModelManager.getInstance().getUser(userIdx);
        String uri;
        if (user != null) {
            uri = user.getProfileUrl();
        } else {
            uri = getFullUrl(URL_API_GOOGLE_BASE + URL_USER_IMAGE + userIdx + ".jpg?t=" + TimeHelper.getCurrentTimeInUTCGoogle() + "&alt=media");
        }
        if (context instanceof FragmentActivity) {
            if (isAvailableActivity((FragmentActivity) context)) {
                if (isSetImage) {
                    if (isCommentProfileImage) {
                        // For comment avatars a cached user's URL always gets a fresh timestamp;
                        // an uncached user keeps the built URL, which already carries one.
                        final String commentImageUri = user != null ? user.getProfileUrl() + "?t=" + TimeHelper.getCurrentTimeInUTCGoogle() : uri;

                        GlideApp.with(context)
                                .load(commentImageUri)
                                .placeholder(R.drawable.comment_profile_default)
                                .apply(new RequestOptions().circleCrop())
                                .error(R.drawable.comment_profile_default)
                                .into(imageView);
                    } else {
                        // For post avatars the timestamp is added only when the user is the
                        // signed-in account, so other users' cached URLs stay unchanged between
                        // loads.
                        final String postImageUri = user != null && userIdx.equals(AccountManager.getInstance().getUserIdx(context)) ?
                                user.getProfileUrl() + "?t=" + TimeHelper.getCurrentTimeInUTCGoogle() : uri;

                        GlideApp.with(context)
                                .load(postImageUri)
                                .placeholder(R.drawable.post_profile_default)
                                .apply(new RequestOptions().circleCrop())
                                .error(R.drawable.post_profile_default)
                                .into(imageView);
                    }
                }
            }
        }

    }

    /**
     * Before loading, this updates each user's lastImageUpdated. For the signed-in user it copies
     * the time AccountManager stored after the last upload. For another user whose image is not
     * marked uploaded it stamps the current time. An uncached user stops the method before any
     * load.
     */
    public void loadChannelUserImage(ImageView imageView, String useIdx, boolean isSetImage) {
        final User self = AccountManager.getInstance().getSelf();
        final User user = ModelManager.getInstance().getUser(useIdx);

        if (self != null && user != null) {
            if (self.getIdx().equals(user.getIdx())) {
                String selfLastUpdatedTime = AccountManager.getInstance().getSelfLastUpdatedTime(context);

                // equals is called on the stored time, so getSelfLastUpdatedTime must not return
                // null here.
                if (!selfLastUpdatedTime.equals(self.getLastImageUpdated())) {
                    self.setLastImageUpdated(selfLastUpdatedTime);
                }
            } else {
                if (!user.isImageUploaded()) {
                    user.setLastImageUpdated(TimeHelper.getCurrentTimeInUTCGoogle());
                }
            }
        }

        if (user == null) {
            return;
        }

        String uri = user.getProfileUrl();

        if (self != null && user != null) {
            if (self.getIdx().equals(user.getIdx())) {
                // Only the signed-in user's URL gets the timestamp, so a just-uploaded own avatar
                // is requested under a new URL.
                uri = user.getProfileUrl() + "?t=" + TimeHelper.getCurrentTimeInUTCGoogle();
            }
        }

        if (context instanceof FragmentActivity && isAvailableActivity((FragmentActivity) context)) {
            // isSetImage picks a circle-cropped avatar; otherwise the image is shown uncropped.
            // Both branches record the outcome through user.setImageSet.
            if (isSetImage) {
                // Glide.with(imageView) ties the request to the view's lifecycle rather than to
                // the context.
                GlideApp.with(imageView)
                        .load(uri)
                        .apply(new RequestOptions().
                                circleCrop()
                                .placeholder(R.drawable.comment_profile_default)
                        ).error(R.drawable.comment_profile_default)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                user.setImageSet(false);
                                // Returning false lets Glide continue its normal handling, here
                                // showing the error drawable.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                user.setImageSet(true);
                                // Returning false lets Glide place the loaded drawable into the
                                // view itself.
                                return false;
                            }
                        })
                        .into(imageView);
            } else {
                GlideApp.with(imageView)
                        .load(uri)
                        .apply(new RequestOptions().placeholder(R.drawable.comment_profile_default))
                        .error(R.drawable.comment_profile_default)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                user.setImageSet(false);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                user.setImageSet(true);
                                return false;
                            }
                        })
                        .into(imageView);
            }
        }
    }

    /**
     * Uploads via the Google-base Retrofit client. After the PUT succeeds it first calls
     * MeDAO.postImageDone. Only that call's success marks the sender as having an image and
     * reloads the view through loadUserImage.
     */
    public void postProfileImage(final String filePath, final Uri imagePath, final ImageView imageView, final User sender) {
        Bitmap bitmap = null;

        try {
            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), imagePath);
        } catch (IOException e) {
            e.printStackTrace();
            // If the picked image cannot be read, the method returns without uploading and without
            // telling the caller.
            return;
        }

        // The media type says multipart/form-data, but the body is just the raw JPEG bytes, not an
        // encoded multipart form.
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), getStringImage(bitmap));
        RetroGoogleStorageDAOService service = RetrofitSingle.getGoogleUrlRetrofit().create(RetroGoogleStorageDAOService.class);

        Call<Void> callBack = service.putProfileImage(filePath, requestBody);
        callBack.enqueue(new RetroCallBack<>(new RetroResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                final MeDAO meDAO = new MeDAO(context);

                RetroResponseListener<String> listener = new RetroResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        super.onResponse(response);
                        sender.setImageSet(true);

                        if ((imageView != null) && (context instanceof FragmentActivity)) {
                            if (isAvailableActivity((FragmentActivity) context)) {
                                // Saving the current time here is what loadChannelUserImage later
                                // copies into self's lastImageUpdated.
                                AccountManager.getInstance().setSelfLastUpdatedTime(context, TimeHelper
                                        .getCurrentTimeInUTCGoogle());

                                // A new DAO with the same context performs the reload; the outer
                                // instance holds no other state, so the two behave the same.
                                new GoogleStorageDAO(context).loadUserImage(sender.getIdx(), imageView, true, false);
                            }
                        }
                    }
                };

                meDAO.postImageDone(listener, new RetroErrorListener() {
                    @Override
                    public void onErrorResponse(int statusCode) {
                        super.onErrorResponse(statusCode);
                    }
                });

                if (imageView != null && imageView.getContext() != null) {
                    // The toast is posted once the upload succeeds, whatever postImageDone later
                    // returns; it needs only a view with a context.
                    EventBus.getDefault().post(new ToastEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.menu_profile_00006)));
                }
            }
        }, new RetroErrorListener()));
    }

    /**
     * Variant that sends explicit headers through the general Retrofit client and skips the MeDAO
     * step: upload success alone marks the image set and reloads via loadChannelUserImage.
     */
    public void postProfileImage(final String filePath, final Uri imagePath, final ImageView imageView, final User sender, final String exprTime) {
        Bitmap bitmap = null;

        try {
            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), imagePath);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        HashMap<String, String> header = new HashMap<>();
        header.put("Content-Type", "image/jpeg");
        // exprTime goes straight into max-age, which HTTP reads as seconds, e.g. "3600" gives
        // "public, max-age=3600".
        header.put("Cache-Control", "public, max-age=" + exprTime);

        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), getStringImage(bitmap));
        // Unlike the four-argument overload, this uses getUrlRetrofit, so filePath is resolved
        // against that client's base URL.
        RetroGoogleStorageDAOService service = RetrofitSingle.getUrlRetrofit().create(RetroGoogleStorageDAOService.class);

        Call<Void> callBack = service.putProfileImage(header, filePath, requestBody);
        callBack.enqueue(new RetroCallBack<>(new RetroResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);

                sender.setImageSet(true);

                if ((imageView != null) && (context instanceof FragmentActivity)) {
                    if (isAvailableActivity((FragmentActivity) context)) {
                        AccountManager.getInstance().setSelfLastUpdatedTime(context, TimeHelper
                                .getCurrentTimeInUTCGoogle());

                        new GoogleStorageDAO(context).loadChannelUserImage(imageView, sender.getIdx(), true);
                    }
                }

                if (imageView != null && imageView.getContext() != null) {
                    EventBus.getDefault().post(new ToastEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.menu_profile_00006)));
                }
            }
        }, new RetroErrorListener() {
            @Override
            public void onErrorResponse(int statusCode) {
                super.onErrorResponse(statusCode);
            }
        }));
    }

    /**
     * Returns JPEG bytes at quality 100, not a string; bitmap must be non-null, since compress is
     * called on it directly.
     */
    public byte[] getStringImage(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);

        return byteArrayOutputStream.toByteArray();
    }

    String getFullUrl(String url) {
        if (!url.toLowerCase().contains("https://")) {
            return "https://" + url;
        }
        return url;
    }

    /**
     * Glide refuses to start a load for a destroyed activity, so every load checks this first; an
     * activity that is finishing but not yet destroyed still passes.
     */
    private boolean isAvailableActivity(FragmentActivity fragmentActivity) {
        if (fragmentActivity.isDestroyed()) {
            return false;
        } else {
            return true;
        }
    }
}
