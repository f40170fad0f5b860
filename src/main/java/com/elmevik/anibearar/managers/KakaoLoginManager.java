/*
 * Signs the user in with KakaoTalk and exchanges the resulting Kakao access token for a session on
 * the app's own account server. The constructor installs a single SessionCallback on the current
 * Kakao Session, tryLogin opens that session, and the host Activity has to forward its results to
 * onActivityResult so the SDK can finish and fire the callback. When the session opens, the token
 * goes to AccountManager.login. On success the user's own model is fetched, then control moves to
 * nickname setup, a Unity message, a reward flow or the SNS screen. On failure, server error codes
 * are mapped to follow-up screens or dialogs. The isFromUnity and isDeepLink flags, fixed at
 * construction, choose among these routes.
 */
package com.elmevik.anibearar.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.bus.DialogEvent;
import com.elmevik.anibearar.interfaces.LoginLocateListener;
import com.elmevik.anibearar.models.LoginInfo;
import com.elmevik.anibearar.models.responses.ResponseChannel;
import com.elmevik.anibearar.utils.ArzoneSocialLoginDialog;
import com.elmevik.anibearar.utils.Dlog;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.utils.LoginHelper;
import com.elmevik.anibearar.utils.Utils;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.facebook.appevents.AppEventsLogger;
import com.franmontiel.localechanger.LocaleChanger;
import com.kakao.auth.AuthType;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.util.exception.KakaoException;
import com.unity3d.player.UnityPlayer;

import org.greenrobot.eventbus.EventBus;

public class KakaoLoginManager {

	private Context context;

	private LoginLocateListener loginLocateListener;

	private boolean isFromUnity;
	private boolean isDeepLink;

	/**
	 * Set in onSessionOpened and read by loginFailListener, so the email-verify and agree-terms
	 * screens receive the same login data that was sent to the server.
	 */
	private LoginInfo loginInfo;

	public KakaoLoginManager( Context context, boolean isFromUnity, boolean isDeepLink, LoginLocateListener loginLocateListener ) {
		this.context = context;
		this.isFromUnity = isFromUnity;
		this.isDeepLink = isDeepLink;
		this.loginLocateListener = loginLocateListener;

		addCallback();
	}

	/**
	 * Clearing first leaves this instance's callback as the only one, so a later manager's flags
	 * and context replace an earlier one's instead of both reacting to the same session. With no
	 * current session, nothing is registered.
	 */
	private void addCallback() {

		if( Session.getCurrentSession() != null ) {
			Session.getCurrentSession().clearCallbacks();
			Session.getCurrentSession().addCallback( new SessionCallback() );
		}
	}

	/**
	 * An open session is closed first so that open always runs a fresh KakaoTalk authorization and
	 * ends in onSessionOpened with a new token. The context given to the constructor must be an
	 * Activity because of the cast.
	 */
	public void tryLogin() {

		if( Session.getCurrentSession().isOpened() ) {
			Session.getCurrentSession().close();
		}

		Session.getCurrentSession().open( AuthType.KAKAO_TALK, (Activity)context );
	}

	public void logout() {
		Session.getCurrentSession().close();
	}

	private class SessionCallback implements ISessionCallback {

		@Override
		public void onSessionOpened() {
			String socialAccessToken = Session.getCurrentSession().getTokenInfo().getAccessToken();

			// Only the social token and the provider name "kakao" are filled; the other positional
			// fields are left blank or false.
			loginInfo = new LoginInfo( "", "", "", socialAccessToken, "", "kakao", false );

			AccountManager.getInstance().login( context, loginInfo, loginSuccessListener, loginFailListener );
		}

		@Override
		public void onSessionOpenFailed( KakaoException exception ) {

			// In the deep-link flow a failed Kakao login shows the social login dialog again,
			// built with the current post page status.
			if( isDeepLink ) {
				new ArzoneSocialLoginDialog.Builder( context, Utils.getArzonePostPageStatus( context ) ).show();
			}
			Dlog.e( exception.getMessage() );
		}
	}

	/**
	 * Parses the new-user flag and the referrer from the raw login response, then defers all
	 * routing until the user's own model has been fetched. The route depends on the flags parsed
	 * here, not on the fetched channel.
	 */
	private NetworkListener.RetroResponseListener<String> loginSuccessListener = new NetworkListener.RetroResponseListener<String>() {
		@Override
		public void onResponse( String response ) {
			super.onResponse( response );
			boolean isNewUser = Utils.getIsNewUser( response );
			String referrer = Utils.getRewardRibbon( response );
			Utils.getArZoneCode( response );

			// Final copy captured by the nested listener below.
			final boolean _isNewUser = isNewUser;

			AccountManager.getInstance().getSelfModelFromServer( context, new NetworkListener.RetroGenericResopnseListener<ResponseChannel>() {
				@Override
				public void onResponse( ResponseChannel response ) {
					super.onResponse( response );

					// New users always go to nickname setup; only the deep-link variant passes the
					// referrer and marks LoginHelper.isWebLogin. Example: new user with isDeepLink
					// true gives locateToNicknameSetting(isFromUnity, true, referrer, null).
					if( _isNewUser ) {
						if( isDeepLink ) {
							AppEventsLogger.newLogger( context ).logEvent( "Login" );
							LoginHelper.isWebLogin = true;
							loginLocateListener.locateToNicknameSetting( isFromUnity, isDeepLink, referrer, null );
						} else {
							loginLocateListener.locateToNicknameSetting( isFromUnity, false, null, null );
						}
					} else {
						if( isFromUnity ) {
							// Hands the app's authorization token to Unity by calling method
							// UnityLoginCallback on the GameObject NativeBridge.
							UnityPlayer.UnitySendMessage( "NativeBridge", "UnityLoginCallback", AccountManager.getInstance().getAuthorizationToken( context ) );
						} else {
							if( isDeepLink ) {
								if( context != null ) {
									AppEventsLogger.newLogger( context ).logEvent( "Login" );
									// Existing deep-link users skip the SNS screen and go into the
									// reward process with the referrer parsed from the login
									// response.
									Utils.notiEventProcessforReward( referrer, context, false, false );
								}
							} else {
								Utils.startSns( context );
							}
						}
					}
				}
			}, new NetworkListener.RetroErrorListener() {
				// A failed self-model fetch after a successful login shows the deep-link dialog
				// again before the base error handling.
				@Override
				public void onErrorResponse( int errorCode ) {

					if( isDeepLink ) {
						new ArzoneSocialLoginDialog.Builder( context, Utils.getArzonePostPageStatus( context ) ).show();
					}
					super.onErrorResponse( errorCode );
				}
			} );
		}
	};

	/**
	 * The deep-link dialog appears for every error code before the switch. Codes 450, 403, 404 and
	 * 429 each get a follow-up; any other code only gets the base handling and the log line.
	 */
	private NetworkListener.RetroErrorListener loginFailListener = new NetworkListener.RetroErrorListener() {
		@Override
		public void onErrorResponse( int errorCode ) {
			if( isDeepLink ) {
				new ArzoneSocialLoginDialog.Builder( context, Utils.getArzonePostPageStatus( context ) ).show();
			}
			super.onErrorResponse( errorCode );
			Dlog.e( "errorCode = " + errorCode );

			switch( errorCode ) {
				case 450:
					// Email verification is still required
					loginLocateListener.locateToEmailVerify( loginInfo, isFromUnity, false, null );
					break;
				case 403:

					if( context != null ) {
						// The dialog is requested through EventBus instead of being shown here;
						// its message and button text are resolved in LocaleChanger's current
						// locale.
						EventBus.getDefault().post(
								new DialogEvent( LocaleHelper.getLocaleStringResource( LocaleChanger.getLocale(), R.string.incorrect_pwd ),
										LocaleHelper.getLocaleStringResource( LocaleChanger.getLocale(), R.string.confirm ), null ) );
					}
					break;
				case 404:
					loginLocateListener.locateToAgreeTerms( loginInfo, isFromUnity, null );
					break;
				case 429:
					if( context != null ) {
						EventBus.getDefault().post(
								new DialogEvent( LocaleHelper.getLocaleStringResource( LocaleChanger.getLocale(), R.string.password_wrong_repeat ),
										LocaleHelper.getLocaleStringResource( LocaleChanger.getLocale(), R.string.confirm ), null ) );
					}
					break;
			}
		}
	};

	/**
	 * Must be called from the host Activity's onActivityResult; the Kakao session only completes,
	 * and SessionCallback only fires, once the result reaches handleActivityResult.
	 */
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {
		Session.getCurrentSession().handleActivityResult( requestCode, resultCode, data );
	}
}
