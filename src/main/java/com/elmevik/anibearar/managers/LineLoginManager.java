/*
 * Signs the user in with LINE and exchanges the LINE access token for a session on the app's own
 * account server. tryLogin looks up a LineLoginButton inside the given view, attaches the delegate
 * and a result listener, then clicks the button in code to start the LINE flow. A successful LINE
 * result is sent to AccountManager.login. The login success and failure listeners route the user
 * like the Kakao flow, driven by the isFromUnity and isDeepLink flags. They also call
 * loginLocateListener.dismissDialog once each server response arrives.
 */
package com.elmevik.anibearar.managers;

import android.content.Context;
import android.view.View;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.bus.DialogEvent;
import com.elmevik.anibearar.interfaces.LoginLocateListener;
import com.elmevik.anibearar.models.LoginInfo;
import com.elmevik.anibearar.models.responses.ResponseChannel;
import com.elmevik.anibearar.ui.widgets.line.LineLoginButton;
import com.elmevik.anibearar.ui.widgets.line.LineLoginDelegate;
import com.elmevik.anibearar.ui.widgets.line.LineLoginListener;
import com.elmevik.anibearar.utils.ArzoneSocialLoginDialog;
import com.elmevik.anibearar.utils.Dlog;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.utils.Utils;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.facebook.appevents.AppEventsLogger;
import com.franmontiel.localechanger.LocaleChanger;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.unity3d.player.UnityPlayer;

import org.greenrobot.eventbus.EventBus;

public class LineLoginManager {

	private Context context;

	private LoginLocateListener loginLocateListener;

	private boolean isFromUnity;
	private boolean isDeepLink;
	/**
	 * Filled on LINE success and reused by loginFailListener for the email-verify and agree-terms
	 * screens.
	 */
	private LoginInfo loginInfo;

	private LineLoginDelegate lineLoginDelegate;

	public LineLoginManager( Context context, boolean isFromUnity, boolean isDeepLink, LoginLocateListener loginLocateListener, LineLoginDelegate lineLoginDelegate ) {
		this.context = context;
		this.isFromUnity = isFromUnity;
		this.isDeepLink = isDeepLink;
		this.lineLoginDelegate = lineLoginDelegate;
		this.loginLocateListener = loginLocateListener;
	}

	/**
	 * If the view has no element with id line_login_button, nothing happens and no login starts.
	 * The delegate is attached before the click so it is in place when the LINE flow begins.
	 */
	public void tryLogin( View view ) {

		LineLoginButton loginButton = view.findViewById( R.id.line_login_button );
		if( loginButton != null ) {
			loginButton.setLoginDelegate( lineLoginDelegate );

			loginButton.addLoginListener( new LineLoginListener() {
				@Override
				public void onLoginSuccess( LineLoginResult result ) {
					String socialAccessToken = result.getLineCredential().getAccessToken().getTokenString();

					Dlog.i( " [Line] socialAccessToken received" );
					// Only the LINE token and the provider name "line" are filled; the other
					// positional fields stay blank or false.
					loginInfo = new LoginInfo( "", "", "", socialAccessToken, "", "line", false );

					AccountManager.getInstance().login( context, loginInfo, loginSuccessListener, loginFailListener );
				}

				@Override
				public void onLoginFailure( LineLoginResult result ) {

					// In the deep-link flow a LINE-side failure shows the social login dialog
					// again; the error message is only logged.
					if( isDeepLink ) {
						new ArzoneSocialLoginDialog.Builder( context, Utils.getArzonePostPageStatus( context ) ).show();
					}
					Dlog.i( " [Line] Social Login Failure : " + result.getErrorData().getMessage() );
				}
			} );

			// Triggers the button's click handling without a user tap, which starts the LINE
			// login.
			loginButton.callOnClick();
		}
	}

	/**
	 * Reads the new-user flag and referrer from the raw login response, then waits for the user's
	 * own model before dismissing the dialog and routing.
	 */
	private NetworkListener.RetroResponseListener<String> loginSuccessListener = new NetworkListener.RetroResponseListener<String>() {
		@Override
		public void onResponse( String response ) {
			super.onResponse( response );
			boolean isNewUser = Utils.getIsNewUser( response );
			String referrer = Utils.getRewardRibbon( response );
			Utils.getArZoneCode( response );

			final boolean _isNewUser = isNewUser;

			AccountManager.getInstance().getSelfModelFromServer( context, new NetworkListener.RetroGenericResopnseListener<ResponseChannel>() {
				@Override
				public void onResponse( ResponseChannel response ) {
					super.onResponse( response );

					// Dismissed before routing so no dialog stays open on top of the next screen;
					// the error branch of this fetch dismisses it as well.
					loginLocateListener.dismissDialog();

					// New user goes to nickname setup, with the referrer only for deep links.
					// Existing user goes to Unity's NativeBridge.UnityLoginCallback with the auth
					// token if launched from Unity. Otherwise it goes to the reward process for
					// deep links, or to the SNS screen.
					if( _isNewUser ) {
						if( isDeepLink ) {
							AppEventsLogger.newLogger( context ).logEvent( "Login" );
							loginLocateListener.locateToNicknameSetting( isFromUnity, isDeepLink, referrer, null );
						} else {
							loginLocateListener.locateToNicknameSetting( isFromUnity, false, null, null );
						}
					} else {
						if( isFromUnity ) {
							UnityPlayer.UnitySendMessage( "NativeBridge", "UnityLoginCallback", AccountManager.getInstance().getAuthorizationToken( context ) );
						} else {
							if( isDeepLink ) {
								if( context != null ) {
									AppEventsLogger.newLogger( context ).logEvent( "Login" );
									Utils.notiEventProcessforReward( referrer, context, false, false );
								}
							} else {
								Utils.startSns( context );
							}
						}
					}
				}
			}, new NetworkListener.RetroErrorListener() {
				@Override
				public void onErrorResponse( int errorCode ) {

					if( isDeepLink ) {
						new ArzoneSocialLoginDialog.Builder( context, Utils.getArzonePostPageStatus( context ) ).show();
					}
					super.onErrorResponse( errorCode );
					loginLocateListener.dismissDialog();
				}
			} );
		}
	};

	/**
	 * Shows the deep-link dialog and dismisses the pending dialog for every error code. Only 450,
	 * 403, 404 and 429 get a follow-up screen or message; other codes end after the base handling.
	 */
	private NetworkListener.RetroErrorListener loginFailListener = new NetworkListener.RetroErrorListener() {
		@Override
		public void onErrorResponse( int errorCode ) {

			if( isDeepLink ) {
				new ArzoneSocialLoginDialog.Builder( context, Utils.getArzonePostPageStatus( context ) ).show();
			}
			super.onErrorResponse( errorCode );
			loginLocateListener.dismissDialog();

			switch( errorCode ) {
				case 450:
					// Email verification is still required
					loginLocateListener.locateToEmailVerify( loginInfo, isFromUnity, false, null );
					break;
				case 403:

					if( context != null ) {
						// The message and button text are resolved in LocaleChanger's current
						// locale and posted on EventBus for a subscriber to display.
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
}
