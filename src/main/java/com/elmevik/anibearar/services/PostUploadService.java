/*
 * Runs post uploads as a started service. Each start command carrying a local post row index loads
 * that post from the local database, registers an UploadNotification for it with ModelManager, and
 * uploads it through VideoDAO or VimeoDAO, chosen by Utils.enableEncodingService. A counter of
 * uploads in progress keeps the service alive until every upload has reported success or failure.
 * Progress, success and failure appear as custom toasts, and state values are written onto the
 * registered notification. A start command without a valid row index only broadcasts
 * POST_UPLOAD_ACTION.
 */
package com.elmevik.anibearar.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.dao.VideoDAO;
import com.elmevik.anibearar.dao.VimeoDAO;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.managers.ModelManager;
import com.elmevik.anibearar.models.LocalPost;
import com.elmevik.anibearar.models.UploadNotification;
import com.elmevik.anibearar.ui.widgets.CustomToast;
import com.elmevik.anibearar.utils.Dlog;
import com.elmevik.anibearar.utils.Utils;
import com.elmevik.anibearar.utils.database.LocalDbConnector;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.elmevik.stringhelper.StringHelper;

public class PostUploadService extends Service {

    /**
     * Zero makes the state update after a VideoDAO upload run on a later pass of the main looper
     * rather than inline.
     */
    private final int POST_UPLOAD_DELAY_TIME = 0;
    public static final String POST_UPLOAD_ACTION = "com.elmevik.valdavo.services.PostUploadService";
    public static final String KEY_LOCAL_POST_ROW_IDX = "POST_ROW_IDX";
    public static final String KEY_POST_IDX = "POST_IDX";
    /**
     * Incremented for each accepted start command and decremented in onUploadFinished: two starts
     * give 2, the first finish leaves 1 with the service running, and the second reaches 0 and
     * stops it.
     */
    private int activeUploadCount = 0;

    public PostUploadService() {}
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // A missing extra defaults to 0, which is treated like an invalid row and takes the else
        // branch.
        long localPostRowIdx = intent.getLongExtra(KEY_LOCAL_POST_ROW_IDX, 0);
        if(localPostRowIdx > 0) {
            VimeoDAO vimeoDAO = new VimeoDAO(this);
            VideoDAO videoDAO = new VideoDAO(this);

            LocalPost uploadPost = LocalDbConnector.getLocalPost(getApplicationContext(), localPostRowIdx);

            UploadNotification uploadNotification = new UploadNotification(localPostRowIdx, uploadPost, vimeoDAO, videoDAO, 100);
            // Registered before uploading so that later callbacks can find it again by row index.
            ModelManager.getInstance().putUploadNotification(uploadNotification);
            // Counted before the upload begins, so a start command without a row index arriving
            // meanwhile does not stop the service.
            activeUploadCount++;

            Handler handler = new Handler();
            // The worker thread only posts back to the handler created on the calling thread, so
            // startUpload itself runs on that thread's looper after onStartCommand has returned.
            new Thread(() -> {
                handler.post(() -> {
                    startUpload(uploadNotification, vimeoDAO, videoDAO);
                });
            }).start();
        }
        else {
            sendBroadcast(new Intent(POST_UPLOAD_ACTION));
            // Stops only when no upload is counted, so a start command without a row index cannot
            // cut off running uploads.
            if (activeUploadCount <= 0) {
                stopSelf();
            }
        }
        // With START_NOT_STICKY the service is not recreated after its process is killed, so
        // uploads in progress are not resumed by this class.
        return START_NOT_STICKY;
    }

    private void startUpload(UploadNotification uploadNotification, VimeoDAO vimeoDAO, VideoDAO videoDAO) {
        Handler handler = new Handler();
        // The progress toast is posted, so it shows after the upload request below has been
        // started.
        handler.post(() -> {
            new CustomToast.Builder(this)
                    .setIconResId(R.drawable.popup_noti_icon_upload_ing)
                    .setDuration(3000)
                    .setCancelOnButtonClick(true)
                    .setProgressOn(true)
                    .setText(uploadNotification.getPost().getContent())
                    .setState(StringHelper.getStringByLocale(this, R.string.notify_upload_ing)).build().show();
        });

        if(Utils.enableEncodingService()) {
            videoDAO.startUploadPost((LocalPost) uploadNotification.getPost(), new NetworkListener.RetroResponseListener<String>() {
                @Override
                public void onResponse(String response) {
                    super.onResponse(response);

                    Dlog.i("Upload Video Success : " + response);
                    if (AccountManager.getInstance().isNeedUploadCompletePopup()) {
                        // The thumbnail is saved and the success toast shown only when
                        // AccountManager reports that a completion popup is needed.
                        AccountManager.getInstance().saveGsonUploadedPostThumbnails(PostUploadService.this, ((LocalPost) uploadNotification.getPost()).getThumbnailPath());
                        new CustomToast.Builder(PostUploadService.this)
                                .setIconResId(R.drawable.popup_noti_icon_encoding_complete)
                                .setDuration(3000)
                                .setCancelOnButtonClick(true)
                                .setProgressOn(false)
                                .setTextColor(getColor(R.color.point_color))
                                .setText(uploadNotification.getPost().getContent())
                                .setState(StringHelper.getStringByLocale(PostUploadService.this, R.string.notify_post_success)).build().show();
                    }

                    /* 글 리로드 이벤트 발생 */
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Dlog.d("Upload Status: 300");
                            // Looked up again by row index instead of using the captured object,
                            // so nothing is updated if the entry is no longer registered.
                            UploadNotification m_uploadNotification = ModelManager.getInstance().getUploadNotification(uploadNotification.getRowIdx());
                            if(m_uploadNotification != null){
                                m_uploadNotification.setUploadState(300);
                            }
                        }
                    }, POST_UPLOAD_DELAY_TIME);

                    // Runs before the delayed state update, which still runs on the handler
                    // afterwards even if this call stops the service.
                    onUploadFinished();
                }
            }, new NetworkListener.RetroErrorListener() {
                @Override
                public void onErrorResponse(int errorCode) {
                    super.onErrorResponse(errorCode);

                    Dlog.e("Upload Video Error : " + errorCode);
                    // A failure sets state 200, shows a retry toast and then broadcasts
                    // POST_UPLOAD_ACTION; neither success path sends this broadcast.
                    onUploadFailed(uploadNotification);
                    sendBroadcast(new Intent(POST_UPLOAD_ACTION));
                    onUploadFinished();
                }
            });
        }
        else {
            vimeoDAO.startUploadPost((LocalPost) uploadNotification.getPost(), new NetworkListener.RetroResponseListener<String>() {
                @Override
                public void onResponse(String response) {
                    super.onResponse(response);

                    Dlog.i("Upload Vimeo Success : " + response);

                    /**
                     * Set state 300 on the upload notification registered for this row.
                     */
                    if(ModelManager.getInstance().getUploadNotification(uploadNotification.getRowIdx()) != null){
                        // Unlike the VideoDAO path, state 300 is set at once here, before the
                        // toast and onUploadFinished.
                        ModelManager.getInstance().getUploadNotification(uploadNotification.getRowIdx()).setUploadState(300);
                    }

                    if (AccountManager.getInstance().isNeedUploadCompletePopup()) {
                        AccountManager.getInstance().saveGsonUploadedPostThumbnails(PostUploadService.this, ((LocalPost) uploadNotification.getPost()).getThumbnailPath());
                        new CustomToast.Builder(PostUploadService.this)
                                .setIconResId(R.drawable.popup_noti_icon_encoding_complete)
                                .setDuration(3000)
                                .setCancelOnButtonClick(true)
                                .setProgressOn(false)
                                .setTextColor(getColor(R.color.point_color))
                                .setText(uploadNotification.getPost().getContent())
                                .setState(StringHelper.getStringByLocale(PostUploadService.this, R.string.notify_post_success)).build().show();
                    }
                    onUploadFinished();
                }
            }, new NetworkListener.RetroErrorListener() {
                @Override
                public void onErrorResponse(int errorCode) {
                    super.onErrorResponse(errorCode);
                    Dlog.e("Upload Vimeo Error : " + errorCode);
                    onUploadFailed(uploadNotification);
                    sendBroadcast(new Intent(POST_UPLOAD_ACTION));
                    onUploadFinished();
                }
            });
        }
    }

    private void onUploadFailed(UploadNotification uploadNotification) {
        // 200 is written to the object the callbacks captured, not to one looked up in
        // ModelManager.
        uploadNotification.setUploadState(200);
        new CustomToast.Builder(this)
                .setIconResId(R.drawable.popup_noti_icon_encoding_fail)
                .setDuration(3000)
                .setButtonClickListener(v -> {
                    // enableEncodingService picks the DAO that ran the upload, as in startUpload.
                    if (Utils.enableEncodingService())
                        uploadNotification.getVideoDAO().retry();
                    else
                        uploadNotification.getVimeoDAO().retry();
                })
                .setCancelOnButtonClick(true)
                .setProgressOn(true)
                .setTextColor(getColor(R.color.upload_faill_color))
                .setText(uploadNotification.getPost().getContent())
                .setState(StringHelper.getStringByLocale(this, R.string.notify_upload_canceled)).build().show();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through start commands.
        return null;
    }

    /**
     * The service stops only when the last running upload has ended.
     */
    private void onUploadFinished() {
        // Each upload must reach this exactly once, from its success or its error callback, or the
        // counter never reaches 0 and the service is not stopped.
        activeUploadCount--;
        if (activeUploadCount <= 0) {
            stopSelf();
        }
    }
}
