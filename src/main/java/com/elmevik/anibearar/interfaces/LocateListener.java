/*
 * Declares a navigation contract in which each locateTo method asks the implementer to move to one
 * destination, and most of them take the triggering View as their last argument. Destinations
 * receive their data as parameters, such as a LoginInfo for signup steps, post or user index
 * strings, or Integer codes for search and channel types. The remaining members show or dismiss
 * progress, notice and login dialogs instead of navigating. Many parameters are boxed Boolean,
 * Integer or Long, so unlike primitives they can be null, and an implementation that unboxes them
 * must allow for that.
 */
package com.elmevik.anibearar.interfaces;

import android.view.View;

import com.elmevik.anibearar.ScreenRecordUnityPlayerActivity;
import com.elmevik.anibearar.models.LoginInfo;
import com.elmevik.anibearar.models.NoticeInfo;
import com.elmevik.anibearar.models.responses.MetaType;

import java.util.ArrayList;

public interface LocateListener {
	
	/**
	 * showProgressDialog and dismissDialog form a pair; the notice and login dialogs each have
	 * their own dismiss call.
	 */
	void showProgressDialog();
	void dismissDialog();
	
	void dismissNoticeDialog();
	void dismissLoginDialog();

	void locateToLogin(View view);


	/**
	 * The two provider flags are separate Booleans, so both, one or neither may be set by a
	 * caller.
	 */
	void locateToSignup(LoginInfo loginInfo, Boolean isFacebook, Boolean isGoogle, View view);


	void locateToEmailVerify(LoginInfo loginInfo, Boolean isSocial, Boolean isFacebook, View view);


	void locateToAgreeTerms(LoginInfo loginInfo, Boolean isSocial, View view);


	void locateToCompleteSignup(Boolean isSocial, Boolean isFacebook, String nickname, View view);

	void locateToHome(Boolean backStackCleared, View view);

	void locateToNicknameChange(View view);


    void locateToLanguage(View view);

    void locateToPreferences(View view);

    void locateToCouponCodeInputPage(View view);

    void locateToCouponCodeInputResultPage(String couponCode, View view);

    void locateToAutoPlay(View view);

    void locateToWebDetailNotice(String title, String content, String date, View view);

    void locateToWebNotice(View view);

    void locateToPostReport(String postIdx, View view);

	void locateToFullscreenPost(String initObjectIdx, Boolean myVideo,
								View view);

	void locateToFullscreenDeepLink(String initObjectIdx, View view);

    /**
     * Unlike most destinations here, this one and locateToMyPage take no View and no data.
     */
    void locateToDeepLink();

    void locateToMyPage();

    void locateToMyVideo(View view);

    void locateToSocialManage(ArrayList<String> socialTypes, View view);

    void locateToPasswordChange(String birthday, View view);

	void locateToNotice(View view);

	void locateToPasswordFind(View view);

	void locateToPasswordConfirm(View view);

    void locateToSocialResign(View view);

    void locateToSocialWeb(String param, Integer action, Boolean isFacebook, Boolean isGoogle, View view);

    void locateToAccountInfo(View view);

    void locateToAccountManage(View view);

    void locateToResign(View view);

    /**
     * The result comes back later through the given OnImageSelectListener as a Uri, not as a
     * return value.
     */
    void locateToImagePick(OnImageSelectListener onImageSelectListener, View view);

    void locateToImageTake(OnImageSelectListener onImageSelectListener, View view);

    void locateToSocialDisconnectPassword(String type, View view);

    void locateToHandleInfo();

    void locateToWebFaq(View view);

    void locateToWebTerms(String url, final Boolean agreeButton, View view);

    void locateToTermsPolicies(View view);

    /**
     * Three Integer and Boolean flags sit around one String, so swapping them still compiles and
     * only fails at run time.
     */
    void locateToFullscreenPostList(final Integer searchType, final Integer channelType, String initObjectIdx, final Boolean myChannel, View view);

    void locateToMyVideoList(Integer postId, View view);

    void locateToFavoritePosts(View view);

    void locateToFavoriteListPosts(Integer searchType, Integer channelType, View view);

    void locateToPostReeditable(Boolean editable, View view);

    /**
     * Mixes a Long, four Strings and an Integer; the Strings are adjacent, so argument order must
     * be kept exactly.
     */
    void locateToPostNew(Long objectSize, String postB64, String bitmap, String pnt, String vrf, Integer format, View view);

    void showLoginDialog(Boolean login, Boolean signup, View view);

    /**
     * The callback later receives the notice id and a reject flag when the dialog is answered.
     */
    void showNoticeDialog(NoticeInfo noticeInfo, NoticeAlertDialogCallBackListener noticeAlertDialogCallBackListener);

    void locateToNotificationDetail(String idx, View view);

    void locateToUnity(Boolean flag, ScreenRecordUnityPlayerActivity.Type type, View view);

    void locateToSearch(final Integer type, View view);

    void locateToQuestion(View view);

    void locateToQuestionWrite(String link, View view);

    void locateToUserChannel(final Integer type, final String userIdx, View view);

    void locateToUserImageChange(String birth, String imageUrl, View view);

    void locateToWeb(Integer type, View view);

    void locateToPostEdit(String object, View view);

    /**
     * Takes eight values before the View, six of them Strings in a row, so passing them in the
     * wrong order compiles without complaint.
     */
    void locateToUploadedListPosts(Integer searchType, Integer limit, Integer position,
                                   String path, String userIdx, String email, String hash,
                                   String searchWord, View view);

    void locateToPostHashtag(String action, String hashtagType, View view);

    void locateToUserBlock(View view);

    /**
     * The MetaType selects the metadata kind, while action and mainTag are passed through as plain
     * strings.
     */
    void locateToPostMetaData(MetaType metaType, String action, String mainTag, View view);

    void locateToUserList(Integer type, String userIdx, View view);

}
