/*
 * Base activity that gives each subclass screen shared services and implements the navigation and
 * dialog callbacks of LocateListener and LoginLocateListener. EventBus DialogEvent and ToastEvent
 * posts become custom dialogs and toasts, and onCreate builds five social login managers through
 * overridable factories, a single-thread executor and an AppAuth service, which onDestroy
 * releases. onActivityResult sends each result to the login managers, to chosen fragments, and to
 * an image flow: camera or picker, then a runtime permission if needed, then a square crop, then
 * the saved OnImageSelectListener. cropImageUri carries the pending image across the permission
 * round trip that onRequestPermissionsResult finishes. The locateTo methods hand a target activity
 * class, a method name string and parallel argument arrays to ActivityHelper, some with a request
 * code such as 222, which onActivityResult checks.
 */
package com.elmevik.anibearar;

import android.Manifest;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.elmevik.anibearar.bus.DialogEvent;
import com.elmevik.anibearar.bus.ToastEvent;
import com.elmevik.anibearar.fragments.CommunityFragment;
import com.elmevik.anibearar.fragments.MyVideoFragment;
import com.elmevik.anibearar.fragments.SortingTabsFragment;
import com.elmevik.anibearar.fragments.dialog.LoginDialogFragment;
import com.elmevik.anibearar.fragments.dialog.NoticeAlertDialogFragment;
import com.elmevik.anibearar.fragments.dialog.ProgressDialogFragment;
import com.elmevik.anibearar.fragments.postwrite.PostWriteFragment;
import com.elmevik.anibearar.fragments.search.SearchPostFragment;
import com.elmevik.anibearar.fragments.search.SearchTagFragment;
import com.elmevik.anibearar.fragments.settings.SocialManageFragment;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.interfaces.LoginLocateListener;
import com.elmevik.anibearar.interfaces.NoticeAlertDialogCallBackListener;
import com.elmevik.anibearar.interfaces.OnImageSelectListener;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.managers.FacebookLoginManager;
import com.elmevik.anibearar.managers.GoogleLoginManager;
import com.elmevik.anibearar.managers.KakaoLoginManager;
import com.elmevik.anibearar.managers.LineLoginManager;
import com.elmevik.anibearar.managers.ModelManager;
import com.elmevik.anibearar.managers.NaverLoginManager;
import com.elmevik.anibearar.models.HandleInfo;
import com.elmevik.anibearar.models.LoginInfo;
import com.elmevik.anibearar.models.NoticeInfo;
import com.elmevik.anibearar.models.responses.MetaType;
import com.elmevik.anibearar.ui.widgets.line.LineLoginDelegate;
import com.elmevik.anibearar.utils.ActivityHelper;
import com.elmevik.anibearar.utils.CustomAlertDialog;
import com.elmevik.anibearar.utils.CustomToastDialog;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.utils.NativeController;
import com.elmevik.anibearar.utils.PermissionHelper;
import com.franmontiel.localechanger.LocaleChanger;
import com.franmontiel.localechanger.utils.ActivityRecreationHelper;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.openid.appauth.AuthorizationService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses inherit every listener method here. To change behaviour they can override the
 * create...LoginManager factories or set the protected handleInfo and needOpenShop fields, and
 * addFragment needs a view with id container in their layout.
 */
public abstract class AbstractValdavoActivity extends AppCompatActivity implements LocateListener, LoginLocateListener  {

    /**
     * One fixed file name in the external cache directory. locateToImageTake gives the camera a
     * FileProvider Uri to it, and getCaptureImageOutputUri builds a file Uri to the same path for
     * cropping, so each capture overwrites the one before.
     */
    private static final String TAKE_IMAGE_FILENAME = "pickImageResult.jpeg";

    /**
     * Created in onCreate and disposed in onDestroy. It stays null if the AuthorizationService
     * constructor throws, so any caller has to check for null first.
     */
    public AuthorizationService authorizationService = null;
    /**
     * Single-thread executor, so submitted tasks run one at a time in submission order. After
     * onDestroy calls shutdownNow, new submissions are rejected.
     */
    public ExecutorService executor = null;

    /**
     * Enter type that locateToUnity receives when every permission under PERMISSION_REQUEST comes
     * back granted. It is protected, so a subclass can change it before asking; otherwise TAKE is
     * used.
     */
    protected ScreenRecordUnityPlayerActivity.Type needOpenShop = ScreenRecordUnityPlayerActivity.Type.TAKE;

    /**
     * Pending image Uri that outlives one callback. The take-picture result sets it, and so does
     * the picker when storage permission is missing; onRequestPermissionsResult reads it back to
     * start cropping after the grant. Nothing here resets it after use.
     */
    private Uri cropImageUri;

    /**
     * These five are null until onCreate runs the factories. onActivityResult calls each one
     * without a null check, so a result arriving before onCreate would fail.
     */
    private FacebookLoginManager facebookLoginManager;
    private LineLoginManager lineLoginManager;
    private GoogleLoginManager googleLoginManager;
    private KakaoLoginManager kakaoLoginManager;
    private NaverLoginManager naverLoginManager;

    /**
     * Target for the cropped image Uri. Each locateToImagePick or locateToImageTake call replaces
     * it, so a crop result reaches the latest requester, and nothing is called while it is still
     * null.
     */
    private OnImageSelectListener onImageSelectListener;
    /**
     * Pending link from a deep link or notification, starting empty. locateToHandleInfo and
     * locateToDeepLink read it and then clear it, so a stored link is acted on once.
     */
    protected HandleInfo handleInfo = new HandleInfo(null, null);

    /**
     * Created with the instance, before onCreate, so createLineLoginManager can pass it in.
     * Activity results go to this delegate directly rather than through lineLoginManager.
     */
    private final LineLoginDelegate lineLoginDelegate = LineLoginDelegate.Factory.create();

    /**
     * EventBus calls this on the main thread, which building a dialog needs. A must-show event is
     * displayed even while AccountManager reports a dialog open; any other event arriving then is
     * dropped, not queued.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showDialog(DialogEvent event) {
        if (event.isMustShow()) {
            showAlertDialog(event);
        } else {
            if (!AccountManager.getInstance().isShowingDialog()) {
                showAlertDialog(event);
            }
        }
    }

    /**
     * Builds a one-button dialog from the event's message, button text and click listener.
     */
    private void showAlertDialog(DialogEvent event) {
        new CustomAlertDialog.Builder(this)
                .setMessage(event.getMessage())
                .setPositiveButtonText(event.getButtonText()).setPositiveOnClickListener(event.getOnClickListener())
                .show();
    }


    /**
     * Unlike showDialog there is no override flag: a toast posted while AccountManager reports an
     * open dialog is discarded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showToast(ToastEvent toastEvent) {
        if (!AccountManager.getInstance().isShowingDialog()) {
            new CustomToastDialog.Builder(this)
                    .setContent(toastEvent.getContent())
                    .show();
        }
    }

    /**
     * Callback Override Method for Life Circle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering here lets events posted during creation reach the subscribers. onResume
        // checks isRegistered first, because EventBus throws if the same subscriber registers
        // twice.
        EventBus.getDefault().register(this);

        // The factories are protected so a subclass can return differently built managers. They
        // run after super.onCreate, and all five must exist before the first onActivityResult,
        // which uses each one directly.
        lineLoginManager = createLineLoginManager();
        kakaoLoginManager = createKakaoLoginManager();
        naverLoginManager = createNaverLoginManager();
        googleLoginManager = createGoogleLoginManager();
        facebookLoginManager = createFacebookLoginManager();

        // One worker thread; onDestroy shuts it down.
        executor = Executors.newSingleThreadExecutor();
        // Initialize AppAuth authorization service
        try {
            // Wrapped so a failing AppAuth constructor leaves the field null instead of ending
            // creation; onDestroy then skips dispose.
            authorizationService = new AuthorizationService(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Default factory used by onCreate; a subclass can override it. The Kakao, Naver and Google
     * factories use the same argument pattern, with both flags false.
     */
    protected FacebookLoginManager createFacebookLoginManager() {
        return new FacebookLoginManager(this, false, false, this);
    }

    /**
     * Returns null if called before onCreate has run the factories; the other four manager getters
     * behave the same way.
     */
    public FacebookLoginManager getFacebookLoginManager() {
        return facebookLoginManager;
    }

    /**
     * Also receives lineLoginDelegate, the same instance that getLineLoginDelegate returns and
     * onActivityResult feeds.
     */
    protected LineLoginManager createLineLoginManager() {
        return new LineLoginManager(this, false, false, this, lineLoginDelegate);
    }

    public LineLoginManager getLineLoginManager() {
        return lineLoginManager;
    }

    /**
     * Never null, since the field is final and set when the activity object is built.
     */
    public LineLoginDelegate getLineLoginDelegate() {
        return lineLoginDelegate;
    }

    protected GoogleLoginManager createGoogleLoginManager() {
        return new GoogleLoginManager(this, false, false, this);
    }

    public GoogleLoginManager getGoogleLoginManager() {
        return googleLoginManager;
    }

    protected KakaoLoginManager createKakaoLoginManager() {
        return new KakaoLoginManager(this, false, false, this);
    }

    public KakaoLoginManager getKakaoLoginManager() {
        return kakaoLoginManager;
    }

    protected NaverLoginManager createNaverLoginManager() {
        return new NaverLoginManager(this, false, false, this);
    }

    public NaverLoginManager getNaverLoginManager() {
        return naverLoginManager;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the ActivityRecreationHelper.onDestroy call in onDestroy, part of the
        // LocaleChanger setup together with attachBaseContext.
        ActivityRecreationHelper.onResume(this);

        // Registers again after onPause has unregistered. On the first resume, straight after
        // onCreate, the check prevents a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // While paused, DialogEvent and ToastEvent posts are not delivered to this activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Also closes whatever dialog AccountManager is tracking, so it does not stay up after the
        // screen leaves the foreground.
        AccountManager.getInstance().dismissDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityRecreationHelper.onDestroy(this);

        // Usually onPause has already unregistered; the check keeps this from unregistering twice.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (executor != null) {
            // shutdownNow interrupts a running task and drops queued ones instead of waiting for
            // them.
            executor.shutdownNow();
        }
        // Skipped when the constructor in onCreate threw and left the field null.
        if (authorizationService != null) {
            authorizationService.dispose();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context before any resource lookup, so this activity's strings and
        // layouts resolve in the locale LocaleChanger holds.
        super.attachBaseContext(LocaleChanger.configureBaseContext(base));
    }

    /**
     * Method for all of ActivityForResults
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each login manager and the Line delegate receives every result. This method does no
        // filtering by request code, so each also sees codes it did not start.
        kakaoLoginManager.onActivityResult(requestCode, resultCode, data);
        naverLoginManager.onActivityResult(requestCode, resultCode, data);
        lineLoginDelegate.onActivityResult(requestCode, resultCode, data);
        googleLoginManager.onActivityResult(requestCode, resultCode, data);
        facebookLoginManager.onActivityResult(requestCode, resultCode, data);

        // Only the fragment types below receive results. The search, community and social manage
        // fragments see every request code, and the tabs of SortingTabsFragment get them through its adapter.
        // PostWriteFragment sees only 223 and MyVideoFragment only 129. Any other fragment type
        // gets no results routed through this activity.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof SearchTagFragment) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
            if (fragment instanceof SearchPostFragment) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
            if (fragment instanceof SortingTabsFragment) {
                // Tabs come from the adapter's own fragment list rather than the fragment
                // manager's. getAdapter() is dereferenced directly, so it has to be non-null when
                // a result arrives.
                List<Fragment> tabFragments = ((SortingTabsFragment) fragment).getAdapter().getFragments();
                for (Fragment tabFragment : tabFragments) {
                    tabFragment.onActivityResult(requestCode, resultCode, data);
                }
            }
            if (fragment instanceof CommunityFragment) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
            if (fragment instanceof PostWriteFragment) {
                if (requestCode == PostWriteFragment.REQ_CODE_OVERLAY_PERMISSION) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
            if (fragment instanceof MyVideoFragment) {
                if (requestCode == MyVideoFragment.REQUEST_GALLERY_VIDEO) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
            if (fragment instanceof SocialManageFragment) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }

        // handle result for take picture button
        if (requestCode == 20 && resultCode == RESULT_OK) {
            // 20 is the request code locateToImageTake launches the camera with. The camera wrote
            // through a FileProvider Uri to the cache file, and the result intent is not read; a
            // plain file Uri to the same path is rebuilt here and kept in cropImageUri. If the
            // picture permission check fails, cropping does not start from this branch.
            cropImageUri = getCaptureImageOutputUri(this);
            if (PermissionHelper.checkAndRequestPicturePermission(this)) {
                startCropImageActivity(cropImageUri);
            }
        }

        // handle result of pick image chooser
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
            // Per the CropImage helper, this returns the capture Uri when the user chose a camera
            // in the chooser, otherwise the picked content's Uri.
            Uri imageUri = CropImage.getPickImageResultUri(this, data);

            // For API >= 23 we need to check specifically that we have permissions to read external storage.
            boolean requirePermissions = false;
            // When this is true, the Uri waits in cropImageUri and cropping resumes in
            // onRequestPermissionsResult under PICK_IMAGE_PERMISSIONS_REQUEST_CODE; otherwise it
            // starts at once below.
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                // request permissions and handle the result in onRequestPermissionsResult()
                requirePermissions = true;
                cropImageUri = imageUri;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
            }

            if (!requirePermissions) {
                startCropImageActivity(imageUri);
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

            // The crop result is read before the result code is tested. On RESULT_OK its Uri goes
            // to the saved listener. Any result code other than OK and the library's error code,
            // such as a cancel, does nothing.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                if (onImageSelectListener != null) {
                    onImageSelectListener.onImageSelect(resultUri);
                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                // The library error is not shown; the user sees a generic image message with a
                // confirm button.
                new CustomAlertDialog.Builder(this)
                        .setMessage(getString(R.string.available_selected_pickture))
                        .setPositiveButtonText(R.string.confirm)
                        .show();
            }
        }

        // result of the post report screen
        if (requestCode == 222 && resultCode == 103) {
            // 222 is the request code locateToPostReport starts the report screen with. Result
            // code 103 shows the done toast, and 104 carries an errorCode extra read below.
            new CustomToastDialog.Builder(this)
                    .setContent(getString(R.string.home_timeline_report_done))
                    .show();
        } else if (requestCode == 222 && resultCode == 104) {
            // A missing extra reads as 0. Like any value other than 404 and 429, it falls through
            // the switch and shows nothing.
            int errorCode = data.getIntExtra("errorCode", 0);
            switch (errorCode) {
                case 404:
                    new CustomToastDialog.Builder(this)
                            .setContent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.notify_deleted_post))
                            .show();
                    break;
                case 429:
                    new CustomToastDialog.Builder(this)
                            .setContent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.home_timeline_reported))
                            .show();
                    break;
            }
        }
    }

    /**
     * Returns the file uri in the external cache dir where a captured picture is stored,
     * or null if there is no external cache dir.
     */
    public static Uri getCaptureImageOutputUri(Context context) {
        Uri outputFileUri = null;
        File getImage = context.getExternalCacheDir();
        if (getImage != null) {
            outputFileUri = Uri.fromFile(new File(getImage.getPath(), TAKE_IMAGE_FILENAME));
        }
        return outputFileUri;
    }

    /**
     * Method for onRequestPermission
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Request codes not matched below get only the super call.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE: {
                // Only the first result is checked, because the pick flow asks for the single
                // READ_EXTERNAL_STORAGE permission. A null cropImageUri or an empty result array,
                // which Android sends when the request is interrupted, is handled as a denial and
                // shows the toast.
                if (cropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCropImageActivity(cropImageUri);
                } else {
                    Toast.makeText(this, getString(R.string.permission_needed), Toast.LENGTH_LONG).show();
                }
                break;
            }
            case PermissionHelper.PERMISSION_CAMERA_REQUEST: {
                // An empty array (interrupted request) is ignored. When all are granted the method
                // returns without opening the camera, so the user has to start the capture again.
                if (grantResults.length > 0) {
                    boolean allGranted = true;
                    for (int grantResult : grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            allGranted = false;
                            break;
                        }
                    }
                    if (allGranted) {
                        return;
                    }
                    // havePermission ends true when every refused permission can still be asked
                    // for again. In that case no dialog appears, and a later request can prompt
                    // the user normally.
                    boolean havePermission = true;
                    for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                        // After a denial with "don't ask again",
                        // shouldShowRequestPermissionRationale returns false. The loop stops at
                        // the first refused permission the system will no longer prompt for, and
                        // the dialog then sends the user to Settings, the only place left to grant it.
                        havePermission = grantResults[i] == PackageManager.PERMISSION_GRANTED
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                        if (!havePermission) {
                            break;
                        }
                    }
                    if (!havePermission) // Permission have to do by setting.
                    {
                        // Example: permissions [CAMERA, RECORD_AUDIO] with results [granted,
                        // denied], where the rationale check for RECORD_AUDIO is false. Index 0
                        // passes, index 1 sets havePermission false, the loop stops, and this
                        // dialog offers the Settings screen.
                        new CustomAlertDialog.Builder(this)
                                .setTitle(R.string.exception_permission_camera_title)
                                .setMessage(R.string.exception_permission_record_text_android_always)
                                .setPositiveButtonText(R.string.exception_permission_btn_android_always_gotoset)
                                .setNegativeButtonText(R.string.menu_profile_00004)
                                .setPositiveOnClickListener(view -> PermissionHelper.goToSettings(this))
                                .setNegativeOnClickListener(view -> {
                                })
                                .show();
                    }
                }
                break;
            }
            case PermissionHelper.PERMISSION_REQUEST: {
                // An empty array means the request was interrupted; then neither Unity nor the
                // fragments hear about it.
                if (grantResults.length > 0) {
                    boolean allGranted = true;
                    for (int grantResult : grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            allGranted = false;
                            break;
                        }
                    }
                    if (allGranted) {
                        // Full grant goes straight to Unity with needOpenShop as the enter type.
                        // The return skips the CommunityFragment forwarding below, so those
                        // fragments see only results where something was refused.
                        locateToUnity(false, needOpenShop, null);
                        return;
                    } else {
                        // Same scan as the camera case for a permission refused with no rationale;
                        // this dialog uses the record title instead of the camera title.
                        boolean havePermission = true;
                        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                            havePermission = grantResults[i] == PackageManager.PERMISSION_GRANTED
                                    || ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                            if (!havePermission) {
                                break;
                            }
                        }
                        if (!havePermission) // Permission have to do by setting.
                        {
                            new CustomAlertDialog.Builder(this)
                                    .setTitle(R.string.exception_permission_record_title)
                                    .setMessage(R.string.exception_permission_record_text_android_always)
                                    .setPositiveButtonText(R.string.exception_permission_btn_android_always_gotoset)
                                    .setNegativeButtonText(R.string.menu_profile_00004)
                                    .setPositiveOnClickListener(view -> PermissionHelper.goToSettings(this))
                                    .setNegativeOnClickListener(view -> {
                                    })
                                    .show();
                        }
                    }

                    // Reached after any refusal, whether or not the Settings dialog was shown, so
                    // a CommunityFragment can handle the denial itself.
                    List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
                    for (Fragment fragment : fragmentList) {
                        if (fragment instanceof CommunityFragment) {
                            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                        }
                    }
                }
                break;
            }
            case PermissionHelper.PERMISSION_CAMERA_PIC_REQUEST: {
                if (grantResults.length > 0) {
                    // Same all-granted test as the cases above.
                    boolean allGranted = true;
                    for (int grantResult : grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            allGranted = false;
                            break;
                        }
                    }
                    if (allGranted) {
                        // A full grant opens the image picker chooser, the same call
                        // locateToImagePick makes when permission is already held. Its result
                        // returns under PICK_IMAGE_CHOOSER_REQUEST_CODE.
                        CropImage.startPickImageActivity(this);
                    } else {
                        // A partial refusal only leads to the Settings dialog, and only when some
                        // refused permission can no longer be asked for.
                        boolean havePermission = true;
                        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                            havePermission = grantResults[i] == PackageManager.PERMISSION_GRANTED
                                    || ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                            if (!havePermission) {
                                break;
                            }
                        }
                        if (!havePermission) // Permission have to do by setting.
                        {
                            new CustomAlertDialog.Builder(this)
                                    .setTitle(R.string.exception_permission_camera_title)
                                    .setMessage(R.string.exception_permission_record_text_android_always)
                                    .setPositiveButtonText(R.string.exception_permission_btn_android_always_gotoset)
                                    .setNegativeButtonText(R.string.menu_profile_00004)
                                    .setPositiveOnClickListener(view -> PermissionHelper.goToSettings(this))
                                    .setNegativeOnClickListener(view -> {
                                    })
                                    .show();
                        }
                    }
                }
            }
        }
    }

    private void startCropImageActivity(Uri uri) {
        // The crop is fixed to a 1:1 square, and the requested output is maxSize on each side; for
        // example, a resource value of 1000 asks for 1000 by 1000. The JPEG result returns through
        // onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        int maxSize = getResources().getInteger(R.integer.user_image_maximum_size_in_px);

        CropImage.activity(uri)
                .setGuidelines(CropImageView.Guidelines.OFF)
                .setAspectRatio(1, 1)
                .setFixAspectRatio(true)
                .setCropMenuCropButtonTitle(getCropButtonTitleInSelectedLanguage())
                .setBorderLineColor(ContextCompat.getColor(this, android.R.color.white))
                .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
                .setRequestedSize(maxSize, maxSize)
                .start(this);
    }

    private String getCropButtonTitleInSelectedLanguage() {
        // The system locale, turned into the stored string form, is the fallback when no language
        // was ever chosen. The chosen or fallback string is then turned back into a Locale, and
        // the crop label is looked up in it.
        String currentLanguage = LocaleHelper.convertLanguageCodeToLanguageString(Locale.getDefault());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String selectedLanguageInPreference = preferences.getString(getResources().getString(R.string.pref_key_selected_language), currentLanguage);
        Locale languageCode = LocaleHelper.convertLanguageStringToLanguageCode(selectedLanguageInPreference);
        return LocaleHelper.getLocaleStringResource(languageCode, R.string.crop_image_menu_crop);
    }

    @Override
    public void showLoginDialog(Boolean isSocialLogin, Boolean isSocialSignUp, View detailView) {
        // Uses the framework android.app FragmentManager, not the support one. dismissLoginDialog
        // searches that same manager under the same loginDialog tag; a dialog shown any other way
        // would not be found.
        FragmentManager fm = getFragmentManager();
        LoginDialogFragment loginDialogFragment = LoginDialogFragment.newInstance(isSocialLogin, isSocialSignUp);
        loginDialogFragment.showDialog(fm, "loginDialog");
    }

    @Override
    public void dismissLoginDialog() {
        // Does nothing when no login dialog is attached under that tag.
        LoginDialogFragment dialogFragment = (LoginDialogFragment) getFragmentManager().findFragmentByTag("loginDialog");
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
    }

    @Override
    public void showNoticeDialog(NoticeInfo noticeInfo, NoticeAlertDialogCallBackListener noticeDialogSelectListener) {
        // The notice dialog lives in the support FragmentManager, unlike the login and progress
        // dialogs. A null noticeInfo shows nothing and leaves any notice already on screen as it
        // is.
        androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();

        // 표시중인 공지사항 다이얼로그를 가져옵니다
        final NoticeAlertDialogFragment currentNoticeDialog = (NoticeAlertDialogFragment) getSupportFragmentManager().findFragmentByTag("noticeDialog");

        // 표시할 공지사항이 있다면...
        if (noticeInfo != null) {
            // 표시할 다이얼로그를 생성합니다
            NoticeAlertDialogFragment noticeAlertDialogFragment = NoticeAlertDialogFragment.newInstance();
            // The tag passed here has to match the one dismissNoticeDialog looks up.
            noticeAlertDialogFragment.showDialog(fm, "noticeDialog", noticeInfo, noticeDialogSelectListener);
        }
    }

    @Override
    public void dismissNoticeDialog() {
        // Does nothing when no notice is showing.
        NoticeAlertDialogFragment dialogFragment = (NoticeAlertDialogFragment) getSupportFragmentManager().findFragmentByTag("noticeDialog");
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
    }

    @Override
    public void showProgressDialog() {
        FragmentManager fm = getFragmentManager();
        // Each call adds a new progress fragment under the tag progress. Calling this twice before
        // dismissDialog adds two, and one dismissDialog call closes only the one returned for that
        // tag.
        ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();
        progressDialogFragment.show(fm, "progress");
    }

    @Override
    public void dismissDialog() {
        // Closes only the progress dialog; login and notice dialogs have their own dismiss
        // methods.
        ProgressDialogFragment dialogFragment = (ProgressDialogFragment) getFragmentManager().findFragmentByTag("progress");
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
    }

    @Override
    public void locateToNotificationDetail(String notificationItem, View detailView) {
        // The six-argument overload passes request code 0 on top of mode 1.
        startActivityWithLocateData(SecondDepthActivity.class, new Class[]{String.class}, new Object[]{notificationItem}, "locateToNotificationDetail", detailView, 1);
    }

    @Override
    public void locateToFullscreenPost(String itemIdx, Boolean isChannelUserItem, View detailView) {
        // Request code 789 is passed on. onActivityResult has no branch of its own for it, so only
        // the forwarded fragments and login managers see that result.
        startActivityWithLocateData(FullscreenVideoActivity.class, new Class[]{String.class, Boolean.class}, new Object[]{itemIdx, isChannelUserItem}, "locateToFullscreenPostList", detailView, 1, 789);
    }

    @Override
    public void locateToFullscreenDeepLink(String deepLinkCode, View detailView) {
        // locateToDeepLink calls this with the value stored in handleInfo and a null view.
        startActivityWithLocateData(FullscreenDeepLinkActivity.class, new Class[]{String.class}, new Object[]{deepLinkCode}, "locateToFullscreenDeeplink", detailView, 1, 456);
    }

    @Override
    public void locateToFullscreenPostList(Integer tabCount, Integer sortID, String itemIdx, Boolean isChannelUserItem, View detailView) {
        // Four values, in the same order as the four types.
        startActivityWithLocateData(PageSwipeActivity.class, new Class[]{Integer.class, Integer.class, String.class, Boolean.class}, new Object[]{tabCount, sortID, itemIdx, isChannelUserItem}, "locateToFullscreenPostList", detailView, 1, 12312);
    }

    @Override
    public void locateToNotice(View detailView) {
        startActivityWithLocateData(SecondDepthActivity.class, new Class[]{}, new Object[]{}, "locateToNotice", detailView, 1);
    }

    /**
     * Types and values are parallel arrays of equal length: position i of one describes position i
     * of the other, so adding an argument means adding it to both in the same place.
     */
    @Override
    public void locateToUserList(Integer idx, String mode, View detailView) {
        startActivityWithLocateData(SecondDepthActivity.class, new Class[]{Integer.class, String.class}, new Object[]{idx, mode}, "locateToUserList", detailView, 1, 3);
    }

    @Override
    public void locateToUserChannel(Integer index, String Idx, View detailView) {
        // locateToHandleInfo calls this for user links, with index 0 and the link value.
        startActivityWithLocateData(PageSwipeActivity.class, new Class[]{Integer.class, String.class}, new Object[]{index, Idx}, "locateToUserChannel", detailView, 1, 12312);
    }

    @Override
    public void locateToWeb(Integer webIndex, View detailView) {
        // The web routes below (web, terms, notice, notice detail, FAQ) all open
        // SecondDepthActivity with no request code; they differ only in method name and arguments.
        startActivityWithLocateData(SecondDepthActivity.class, new Class[]{Integer.class}, new Object[]{webIndex}, "locateToWeb", detailView, 1);
    }

    @Override
    public void locateToWebTerms(String WebUrl, Boolean isTerm, View detailView) {
        startActivityWithLocateData(SecondDepthActivity.class, new Class[]{String.class, Boolean.class}, new Object[]{WebUrl, isTerm}, "locateToWebTerms", detailView, 1);
    }

    @Override
    public void locateToWebNotice(View detailView) {
        startActivityWithLocateData(SecondDepthActivity.class, new Class[]{}, new Object[]{}, "locateToWebNotice", detailView, 1);
    }

    @Override
    public void locateToWebDetailNotice(String title, String content, String createdAt, View detailView) {
        startActivityWithLocateData(SecondDepthActivity.class, new Class[]{String.class, String.class, String.class}, new Object[]{title, content, createdAt}, "locateToWebDetailNotice", detailView, 1);
    }

    @Override
    public void locateToWebFaq(View detailView) {
        startActivityWithLocateData(SecondDepthActivity.class, new Class[]{}, new Object[]{}, "locateToWebFaq", detailView, 1);
    }

    @Override
    public void locateToSocialWeb(String nodeType, Integer mode, Boolean isCallback, Boolean isMobile, View detailView) {
        // The one web-related route with a request code, 124; it passes four values.
        startActivityWithLocateData(SecondDepthActivity.class, new Class[]{String.class, Integer.class, Boolean.class, Boolean.class}, new Object[]{nodeType, mode, isCallback, isMobile}, "locateToSocialWeb", detailView, 1, 124);
    }

    @Override
    public void locateToFavoriteListPosts(Integer tabCount, Integer sortID, View detailView) {
        startActivityWithLocateData(PageSwipeActivity.class, new Class[]{Integer.class, Integer.class}, new Object[]{tabCount, sortID}, "locateToFavoriteListPosts", detailView, 1);
    }

    @Override
    public void locateToUploadedListPosts(Integer tabCount, Integer sortID, Integer itemType, String Idx, String hashtag, String dateTime, String mode, String userIdx, View detailView) {
        // Eight values, in the positions of the eight types. locateToHandleInfo fills this route
        // with a tab count from ModelManager, sortID 0 and itemType 4.
        startActivityWithLocateData(PageSwipeActivity.class, new Class[]{Integer.class, Integer.class, Integer.class, String.class, String.class, String.class, String.class, String.class}, new Object[]{tabCount, sortID, itemType, Idx, hashtag, dateTime, mode, userIdx}, "locateToUploadedListPosts", detailView, 1, 300);
    }

    @Override
    public void locateToAccountInfo(View detailView) {
        startActivityWithLocateData(SecondDepthActivity.class, new Class[]{}, new Object[]{}, "locateToAccountInfo", detailView, 1);
    }

    @Override
    public void locateToImagePick(OnImageSelectListener onImageSelectListener, View detailView) {
        // The listener is saved before the permission check, so it is in place whatever path leads
        // to the crop result. If permission is missing, the picker opens from
        // onRequestPermissionsResult instead.
        this.onImageSelectListener = onImageSelectListener;
        if (PermissionHelper.checkAndRequestPicPermission(this)) {
            CropImage.startPickImageActivity(this);
        }
    }

    @Override
    public void locateToImageTake(OnImageSelectListener onImageSelectListener, View detailView) {
        // Same early listener save as locateToImagePick.
        this.onImageSelectListener = onImageSelectListener;
        if (PermissionHelper.checkAndRequestPicturePermission(this)) {
            final PackageManager packageManager = getPackageManager();
            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Lists every activity that can handle an image capture intent.
            List<ResolveInfo> listCam = packageManager.queryIntentActivities(intent, 0);

            // build a capture intent for every camera app
            List<Intent> allIntents = new ArrayList<>();
            // The authority must match a FileProvider declared for this app, or getUriForFile
            // throws IllegalArgumentException. The camera writes into the shared cache file
            // through this content Uri.
            Uri outputFileUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".my.package.name.provider", new File(getExternalCacheDir().getPath(), TAKE_IMAGE_FILENAME));
            for (ResolveInfo res : listCam) {
                Intent intentCam = new Intent(intent);
                // Each intent is made explicit for one camera app. EXTRA_OUTPUT makes the camera
                // save the full photo to the cache file instead of returning only a thumbnail.
                intentCam.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                intentCam.setPackage(res.activityInfo.packageName);
                if (outputFileUri != null) {
                    intentCam.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                }
                allIntents.add(intentCam);
            }

            // With no camera app available, the generic image message is shown and nothing is
            // launched.
            if (allIntents.isEmpty()) {
                new CustomAlertDialog.Builder(this)
                        .setMessage(getString(R.string.available_selected_pickture))
                        .setPositiveButtonText(R.string.confirm)
                        .show();
                return;
            }

            // start the first camera app directly
            Intent chooserIntent = allIntents.get(0);

            // Although a list is built, only the first camera app found is launched, with request
            // code 20, which onActivityResult turns into a crop.
            startActivityForResult(chooserIntent, 20);
        }
    }

    @Override
    public void locateToNicknameChange(View detailView) {
        startActivityWithLocateData(SecondDepthActivity.class, new Class[]{}, new Object[]{}, "locateToNicknameChange", detailView, 1);
    }

    @Override
    public void locateToNicknameSetting(Boolean isFromLogin, Boolean isCallback, String nickname, View detailView) {
        // Request code 101, with three values in type order.
        startActivityWithLocateData(PageSwipeActivity.class, new Class[]{Boolean.class, Boolean.class, String.class}, new Object[]{isFromLogin, isCallback, nickname}, "locateToNicknameSetting", detailView, 1, 101);
    }

    @Override
    public void locateToPasswordConfirm(View detailView) {
        startActivityWithLocateData(SecondDepthActivity.class, new Class[]{}, new Object[]{}, "locateToPasswordConfirm", detailView, 1);
    }

    @Override
    public void locateToPasswordChange(String pagename, View detailView) {
        // Request code 1212, with the page name as the single argument.
        startActivityWithLocateData(SecondDepthActivity.class, new Class[]{String.class}, new Object[]{pagename}, "locateToPasswordChange", detailView, 1, 1212);
    }

    @Override
    public void locateToFavoritePosts(View detailView) {
        startActivityWithLocateData(SecondDepthActivity.class, new Class[]{}, new Object[]{}, "locateToFavoritePosts", detailView, 1);
    }

    @Override
    public void locateToHome(Boolean isUploadVideo, View detailView) {
        // CLEAR_TOP finishes the activities above an existing MainActivity in the task and brings
        // it forward; if there is none, a new one starts.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void locateToLogin(View detailView) {
        // Login opens LoginActivity, not SecondDepthActivity, with request code 213.
        startActivityWithLocateData(LoginActivity.class, new Class[]{}, new Object[]{}, "locateToLogin", detailView, 1, 213);
    }

    @Override
    public void locateToSignup(LoginInfo loginInfo, Boolean isRequest, Boolean isCallback, View detailView) {
        // The signup flow routes here and below (signup, agree terms, email verify, complete
        // signup) carry a LoginInfo or flags but no request code.
        startActivityWithLocateData(SecondDepthActivity.class, new Class[]{LoginInfo.class, Boolean.class, Boolean.class}, new Object[]{loginInfo, isRequest, isCallback}, "locateToSignup", detailView, 1);
    }

    @Override
    public void locateToResign(View detailView) {
        startActivityWithLocateData(SecondDepthActivity.class, new Class[]{}, new Object[]{}, "locateToResign", detailView, 1);
    }

    @Override
    public void locateToSocialResign(View detailView) {
        startActivityWithLocateData(SecondDepthActivity.class, new Class[]{}, new Object[]{}, "locateToSocialResign", detailView, 1);
    }

    @Override
    public void locateToPasswordFind(View detailView) {
        startActivityWithLocateData(SecondDepthActivity.class, new Class[]{}, new Object[]{}, "locateToPasswordFind", detailView, 1);
    }

    @Override
    public void locateToQuestion(View detailView) {
        startActivityWithLocateData(SecondDepthActivity.class, new Class[]{}, new Object[]{}, "locateToQuestion", detailView, 1);
    }

    @Override
    public void locateToQuestionWrite(String category, View detailView) {
        startActivityWithLocateData(SecondDepthActivity.class, new Class[]{String.class}, new Object[]{category}, "locateToQuestionWrite", detailView, 1);
    }

    @Override
    public void locateToTermsPolicies(View detailView) {
        startActivityWithLocateData(SecondDepthActivity.class, new Class[]{}, new Object[]{}, "locateToTermsPolicies", detailView, 1);
    }

    @Override
    public void locateToPostReport(String videoIdx, View detailView) {
        // Request code 222 is the one onActivityResult checks to show the report toasts.
        startActivityWithLocateData(SecondDepthActivity.class, new Class[]{String.class}, new Object[]{videoIdx}, "locateToPostReport", detailView, 1, 222);
    }

    @Override
    public void locateToPostEdit(String videoIdx, View detailView) {
        startActivityWithLocateData(SecondDepthActivity.class, new Class[]{String.class}, new Object[]{videoIdx}, "locateToPostEdit", detailView, 1);
    }

    @Override
    public void locateToPostNew(Long videoId, String userKey, String stringVideo, String url, String animeVersionStr, Integer selectedVideoType, View detailView) {
        startActivityWithLocateData(SecondDepthActivity.class, new Class[]{Long.class, String.class, String.class, String.class, String.class, Integer.class}, new Object[]{videoId, userKey, stringVideo, url, animeVersionStr, selectedVideoType}, "locateToPostNew", detailView, 1);
    }

    @Override
    public void locateToPostReeditable(Boolean isEdit, View detailView) {
        // Request code 18, with a single Boolean argument.
        startActivityWithLocateData(SecondDepthActivity.class, new Class[]{Boolean.class}, new Object[]{isEdit}, "locateToPostReeditable", detailView, 1, 18);
    }

    @Override
    public void locateToAgreeTerms(LoginInfo loginInfo, Boolean isSocial, View detailView) {
        startActivityWithLocateData(SecondDepthActivity.class, new Class[]{LoginInfo.class, Boolean.class}, new Object[]{loginInfo, isSocial}, "locateToAgreeTerms", detailView, 1);
    }

    @Override
    public void locateToEmailVerify(LoginInfo loginInfo, Boolean isSocial, Boolean isCallback, View detailView) {
        startActivityWithLocateData(SecondDepthActivity.class, new Class[]{LoginInfo.class, Boolean.class, Boolean.class}, new Object[]{loginInfo, isSocial, isCallback}, "locateToEmailVerify", detailView, 1);
    }

    @Override
    public void locateToCompleteSignup(Boolean isSocial, Boolean isSocialSignUp, String email, View detailView) {
        startActivityWithLocateData(SecondDepthActivity.class, new Class[]{Boolean.class, Boolean.class, String.class}, new Object[]{isSocial, isSocialSignUp, email}, "locateToCompleteSignup", detailView, 1);
    }

    @Override
    public void locateToSocialManage(ArrayList<String> socialList, View detailView) {
        // The type entry is the raw ArrayList class, matching the declared parameter type, not the
        // element type.
        startActivityWithLocateData(SecondDepthActivity.class, new Class[]{ArrayList.class}, new Object[]{socialList}, "locateToSocialManage", detailView, 1);
    }

    @Override
    public void locateToSocialDisconnectPassword(String disconnectVendor, View detailView) {
        startActivityWithLocateData(SecondDepthActivity.class, new Class[]{String.class}, new Object[]{disconnectVendor}, "locateToSocialDisconnectPassword", detailView, 1, 0x1100);
    }

    @Override
    public void locateToPostHashtag(String hashTag, String postId, View detailView) {
        // Shares request code 300 with locateToUploadedListPosts.
        startActivityWithLocateData(PageSwipeActivity.class, new Class[]{String.class, String.class}, new Object[]{hashTag, postId}, "locateToPostHashtag", detailView, 1, 300);
    }

    @Override
    public void locateToPostMetaData(MetaType metaType, String id, String title, View detailView) {
        // Request code 400, with the meta type first, then the id and title strings.
        startActivityWithLocateData(PageSwipeActivity.class, new Class[]{MetaType.class, String.class, String.class}, new Object[]{metaType, id, title}, "locateToPostMetaData", detailView, 1, 400);
    }

    @Override
    public void locateToAccountManage(View detailView) {
        // Request code 326; locateToUserImageChange below uses 327.
        startActivityWithLocateData(SecondDepthActivity.class, new Class[]{}, new Object[]{}, "locateToAccountManage", detailView, 1, 326);
    }

    @Override
    public void locateToLanguage(View detailView) {
        startActivityWithLocateData(SecondDepthActivity.class, new Class[]{}, new Object[]{}, "locateToLanguage", detailView, 1);
    }

    @Override
    public void locateToSearch(Integer tabCount, View detailView) {
        // Single Integer argument, no request code.
        startActivityWithLocateData(PageSwipeActivity.class, new Class[]{Integer.class}, new Object[]{tabCount}, "locateToSearch", detailView, 1);
    }

    @Override
    public void locateToUserBlock(View detailView) {
        startActivityWithLocateData(SecondDepthActivity.class, new Class[]{}, new Object[]{}, "locateToUserBlock", detailView, 1);
    }

    @Override
    public void locateToPreferences(View detailView) {
        startActivityWithLocateData(SecondDepthActivity.class, new Class[]{}, new Object[]{}, "locateToPreferences", detailView, 1);
    }

    @Override
    public void locateToAutoPlay(View detailView) {
        startActivityWithLocateData(SecondDepthActivity.class, new Class[]{}, new Object[]{}, "locateToAutoPlay", detailView, 1);
    }

    @Override
    public void locateToUnity(Boolean openShop, ScreenRecordUnityPlayerActivity.Type enterType, View detailView) {
        NativeController nativeController = new NativeController();
        // A new NativeController is built on each call. The PERMISSION_REQUEST grant path also
        // reaches this method, with openShop false and needOpenShop as the type.
        nativeController.startUnity(this, openShop, enterType);
    }

    @Override
    public void locateToMyVideo(View detailView) {
        // SelectVideoActivity with request code 100, the same code locateToMyVideoList uses.
        startActivityWithLocateData(SelectVideoActivity.class, new Class[]{}, new Object[]{}, "locateToMyVideo", detailView, 1, 100);
    }

    @Override
    public void locateToMyVideoList(Integer tabCount, View detailView) {
        startActivityWithLocateData(SelectVideoActivity.class, new Class[]{Integer.class}, new Object[]{tabCount}, "locateToMyVideoList", detailView, 1, 100);
    }

    @Override
    public void locateToMyPage() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Same CLEAR_TOP return to MainActivity as locateToHome, plus a tab extra set to MyPage.
        intent.putExtra("tab", "MyPage");
        startActivity(intent);
    }

    @Override
    public void locateToUserImageChange(String imageUrl, String userId, View detailView) {
        // Request code 327, with the image URL and user id in that order.
        startActivityWithLocateData(SecondDepthActivity.class, new Class[]{String.class, String.class}, new Object[]{imageUrl, userId}, "locateToUserImageChange", detailView, 1, 327);
    }

    @Override
    public void locateToDeepLink() {
        // The stored value is read and handed on before clear runs. If called with no pending
        // value, whatever getValue returns at that moment is passed.
        locateToFullscreenDeepLink(handleInfo.getValue(), null);
        handleInfo.clear();
    }

    @Override
    public void locateToHandleInfo() {
        // Dispatch by link string: post, comment and user need a value and do nothing without one,
        // mypage needs none, and any other string does nothing. In every case the info is cleared
        // afterwards.
        if (handleInfo.hasLink()) {
            //이동해야할 링크가 있음
            if (handleInfo.getLink().equals("post")) {
                if (handleInfo.hasValue()) {
                    // Arguments as passed: tab count, sortID 0, itemType 4, empty Idx, the
                    // signed-in user index in the fifth slot, the link value in the sixth, then
                    // two empty strings and a null view.
                    locateToUploadedListPosts(ModelManager.getInstance().getTabCount(), 0, 4, "", AccountManager.getInstance().getUserIdx(this), handleInfo.getValue(), "", "", null);
                }
            } else if (handleInfo.getLink().equals("comment")) {
                if (handleInfo.hasValue()) {
                    // A comment link opens the post named by its value, with the channel flag
                    // true.
                    locateToFullscreenPost(handleInfo.getValue(), true, null);
                }
            } else if (handleInfo.getLink().equals("user")) {
                if (handleInfo.hasValue()) {
                    locateToUserChannel(0, handleInfo.getValue(), null);
                }
            } else if (handleInfo.getLink().equals("mypage")) {
                // mypage reuses the CLEAR_TOP return to MainActivity on its MyPage tab.
                locateToMyPage();
            }
        }

        //읽었으면 초기화 시킨다.
        handleInfo.clear();
    }

    /**
     * Starts the given activity and passes the locate method name and its arguments to it.
     */
    private void startActivityWithLocateData(Class<?> activityClass, Class<?>[] parameterTypes, Object[] parameters, String methodName, View detailView, int mode) {
        // Routes with no result to wait for pass request code 0.
        startActivityWithLocateData(activityClass, parameterTypes, parameters, methodName, detailView, mode, 0);
    }

    private void startActivityWithLocateData(Class<?> activityClass, Class<?>[] parameterTypes, Object[] parameters, String methodName, View detailView, int mode, int requestCode) {
        // All locate routes that launch through the helper end here. ActivityHelper receives this
        // activity as the launcher, along with the method name, the type and value arrays, the
        // source view, the mode and the request code.
        ActivityHelper.startActivityWithLocateData(this, activityClass, parameterTypes, parameters, methodName, detailView, mode, requestCode);
    }


    protected void addFragment(Fragment fragment) {
        // replace swaps whatever is in R.id.container, and addToBackStack lets Back restore the
        // previous fragment. commit runs asynchronously and throws if called after the activity's
        // state has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
    }

    protected void addFragmentWithAnim(Fragment fragment) {
        // The four animations are, in order, enter, exit, pop enter and pop exit, so going forward
        // slides in from the right and Back slides the other way.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(
                        R.anim.anim_slide_in_right,
                        R.anim.anim_slide_out_left,
                        R.anim.anim_slide_in_left,
                        R.anim.anim_slide_out_right)
                .replace(R.id.container, fragment).addToBackStack(null).commit();
    }

    @Override
    public void locateToCouponCodeInputPage(View detailView) {
        // Coupon entry opens SecondDepthActivity with no arguments and no request code.
        startActivityWithLocateData(SecondDepthActivity.class, new Class[]{}, new Object[]{}, "locateToCouponCodeInputPage", detailView, 1);
    }

    @Override
    public void locateToCouponCodeInputResultPage(String couponCodeInfo, View detailView) {
        // The result page gets the coupon info string as its only argument, also with no request
        // code.
        startActivityWithLocateData(SecondDepthActivity.class, new Class[]{String.class}, new Object[]{couponCodeInfo}, "locateToCouponCodeInputResultPage", detailView, 1);
    }
}
