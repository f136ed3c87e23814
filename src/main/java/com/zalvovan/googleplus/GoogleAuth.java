/*
 * Drives Google sign-in for Play Games through one GoogleApiClient and reports each attempt to a
 * GoogleAuthListener with the player ID, server auth code and Google user ID. signIn starts a
 * connection. onConnected then either signs in silently when the Games API is connected or
 * launches the interactive sign-in activity, whose result the host must forward to
 * onActivityResult. Resolution screens come back under RC_SIGN_IN and reconnect the client. The
 * state field moves from INIT to CONNECTING to CONNECTED; signIn calls that arrive during
 * CONNECTING wait in a queue, and each path that ends an attempt runs one queued entry. A flag in
 * private SharedPreferences records whether the last attempt succeeded.
 */
package com.zalvovan.googleplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.zalvovan.util.Utils;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

/**
 * The class is its own client callback, registered in the constructor, so onConnected and
 * onConnectionFailed decide each attempt's next step.
 */
public class GoogleAuth implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * requestCode in both callbacks is the value from the most recent signIn call, since only one
	 * code is stored.
	 */
	public interface GoogleAuthListener {
		void onConnected(int requestCode, Bundle connectionHint, String gamerId, String authCode, String googleUserId);

		void onConnectionFailed(int requestCode, int errorCode, String errorMessage);
	}

	/**
	 * INIT means idle or failed; CONNECTING means an attempt is under way and new signIn calls are
	 * queued; CONNECTED means the cached IDs are valid.
	 */
	static final int INIT = 0;
	static final int CONNECTING = 1;
	static final int CONNECTED = 2;

	/**
	 * Request code for resolution activities. onActivityResult checks the caller's sign-in code
	 * first, so a caller must not pass this value to signIn.
	 */
	static final int RC_SIGN_IN = 9001;

	static final String GOOGLE_CLIENT_ID = "google.client.id";
	static final String GOOGLE_PREF_FILE_KEY = "ZalvovanS.Google.Auth";
	static final String GOOGLE_IS_SIGNED = "isSigned";
	static final String TAG = GoogleAuth.class.getSimpleName();

	volatile int state = INIT;

	/**
	 * Code from the latest signIn call; it launches the sign-in activity, matches that activity's
	 * result and tags every listener callback.
	 */
	int requestCode;

	GoogleApiClient googleApiClient;
	Activity activity;
	GoogleAuthListener googleAuthListener;

	/**
	 * Cache from the last successful sign-in. It is cleared whenever a new connection starts or
	 * the session ends, and it is handed to listeners that call signIn while CONNECTED.
	 */
	Bundle bundle;
	String authCode = "";
	String googleUserId = "";
	String gamerId = "";
	/**
	 * Deferred signIn calls made while CONNECTING; runQueue takes them in arrival order.
	 */
	volatile Queue<Runnable> queue;

	SharedPreferences sharedPref;

	public GoogleAuth(Activity context, boolean addPlusScope) {
		activity = context;
		state = INIT;
		authCode = "";
		googleUserId = "";
		gamerId = "";
		bundle = null;
		queue = new LinkedList<Runnable>();

		// Requests the Games defaults plus a server auth code for the ID from getClientID; an
		// empty ID is passed through unchanged.
		GoogleSignInOptions.Builder optionBuilder = new GoogleSignInOptions.Builder(
				GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
				.requestServerAuthCode(getClientID(activity));
		Log.i("Zalvovan-Google", "addPlusScope " + addPlusScope);
		// addPlusScope only adds requestId to the options; the Games scope is requested either
		// way.
		if (addPlusScope)
			optionBuilder.requestId();
		GoogleSignInOptions gso = optionBuilder.build();
		// The client is built here but not connected; connecting is left to signIn.
		googleApiClient = new GoogleApiClient.Builder(activity)
				.addApi(Games.API).addScope(Games.SCOPE_GAMES)
				.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();
		sharedPref = activity.getSharedPreferences(GOOGLE_PREF_FILE_KEY, Context.MODE_PRIVATE);
	}

	public GoogleApiClient getGoogleApiClient() {
		return googleApiClient;
	}

	/**
	 * Example: signIn A, then signIn B, both while INIT. A sets CONNECTING and connects, and B is
	 * queued. When A succeeds, runQueue replays B, which finds CONNECTED and a live client, so B's
	 * listener gets the cached IDs at once. B also overwrites requestCode and googleAuthListener,
	 * so later callbacks go to B.
	 */
	public void signIn(final int requestCode, final GoogleAuthListener googleAuthListener) {
		com.zalvovan.Log.d(TAG, "current google auth state : " + state);
		// Queued calls keep their own arguments and go back through signIn, so they re-check state
		// when they run.
		if (state == CONNECTING) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					signIn(requestCode, googleAuthListener);
				}
			}; 
			queue.add(r);
			return;
		}

		this.requestCode = requestCode;
		this.googleAuthListener = googleAuthListener;
		// CONNECTED with a live client answers from the cache. CONNECTED with a dropped client
		// tears the session down and clears the flag before reconnecting, so onConnected offers
		// interactive sign-in instead of failing.
		if (state == CONNECTED) {
			if (googleApiClient.isConnected()) {
				this.googleAuthListener.onConnected(this.requestCode, bundle, gamerId, authCode, googleUserId);
				runQueue();
			} else {
				if (googleApiClient.hasConnectedApi(Games.API)) {
					try {
						Games.signOut(googleApiClient);
					} catch (SecurityException e) {
						e.printStackTrace();
					}
					Auth.GoogleSignInApi.signOut(googleApiClient);
				}
				if (googleApiClient.isConnected()) {
					googleApiClient.disconnect();
				}
				state = CONNECTING;
				authCode = "";
				googleUserId = "";
				gamerId = "";
				bundle = null;
				saveSignedFlag(false);
				// SIGN_IN_MODE_OPTIONAL lets the connection complete without a signed-in account,
				// leaving the sign-in decision to onConnected.
				googleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
			}
		} else {
			state = CONNECTING;
			authCode = "";
			googleUserId = "";
			gamerId = "";
			bundle = null;
			googleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
		}
	}

	/**
	 * Resets to INIT from any state. It then runs one queued call, which starts a fresh
	 * connection.
	 */
	public void signOut() {
		if (googleApiClient.hasConnectedApi(Games.API)) {
			try {
				Games.signOut(googleApiClient);
			} catch (SecurityException e) {
				e.printStackTrace();
			}
			Auth.GoogleSignInApi.signOut(googleApiClient);
		}
		if (googleApiClient.isConnected()) {
			googleApiClient.disconnect();
		}
		state = INIT;
		authCode = "";
		googleUserId = "";
		gamerId = "";
		bundle = null;
		saveSignedFlag(false);
		runQueue();
	}

	/**
	 * The host activity must forward its results here. Codes matching neither the latest signIn
	 * code nor RC_SIGN_IN are ignored.
	 */
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {

		if (this.requestCode == requestCode) {
			com.zalvovan.Log.d(TAG, "onActivityResult, requestCode = " + requestCode + ", responseCode = " + responseCode);
			// The interactive sign-in result is read from the returned intent; the response code
			// is only logged on this path.
			GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
			handleSignInResult(signInResult);
		} else if (requestCode == RC_SIGN_IN) {
			com.zalvovan.Log.d(TAG, "onActivityResult, requestCode = " + requestCode + ", responseCode = " + responseCode);
			handleResolutionResult(responseCode);
		}
	}

	private void handleResolutionResult(int responseCode) {
		if (responseCode == Activity.RESULT_CANCELED) {
			com.zalvovan.Log.d(TAG, "Try googlePlus login, but user canceled.");
			state = INIT;
			googleAuthListener.onConnectionFailed(requestCode, 131073, "Try googlePlus login, but user canceled.");
			saveSignedFlag(false);
			runQueue();
		} else if (Activity.RESULT_OK == responseCode) {
			// Reconnects unless a connection is already under way; state stays CONNECTING, so
			// onConnected continues the same attempt.
			if (!googleApiClient.isConnecting() && !googleApiClient.isConnected()) {
				googleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
			}
		} else {

			// Any other response code is reported as it is, with a fixed text about Games result
			// codes used only as the error message and log.
			StringBuffer sb = new StringBuffer();
			sb.append("see https://developer.android.com/reference/com/google/android/gms/games/GamesActivityResultCodes.html");
			sb.append("\n\n");
			sb.append("RESULT_APP_MISCONFIGURED(10004 (0x00002714))\n");
			sb.append("Result code sent back to the calling Activity when the game is not properly " +
					"configured to access the Games service. Developers should check the logs for " +
					"more details.");
			sb.append("\n");
			sb.append("RESULT_LICENSE_FAILED(10003 (0x00002713))\n");
			sb.append("Result code sent back to the calling Activity when the game is not " +
					"licensed to the user.");
			sb.append("\n");
			sb.append("RESULT_NETWORK_FAILURE(10006 (0x00002716))\n");
			sb.append("Result code sent back to the calling Activity when the server request " +
					"resulted in a network error.");
			sb.append("\n");
			sb.append("RESULT_RECONNECT_REQUIRED(10001 (0x00002711))\n");
			sb.append("Result code sent back to the calling Activity when a reconnect is " +
					"required.");
			sb.append("\n\n");
			sb.append("The GoogleApiClient is in an inconsistent state and must reconnect to the " +
					"service to resolve the issue. Further calls to the service using the current " +
					"connection are unlikely to succeed.");
			sb.append("\n");
			sb.append("RESULT_SIGN_IN_FAILED(10002 (0x00002712))\n");
			sb.append("Result code sent back to the calling Activity when the server request " +
					"resulted in a network error.");

			com.zalvovan.Log.e(TAG, sb.toString());
			state = INIT;
			googleAuthListener.onConnectionFailed(requestCode, responseCode, sb.toString());
			saveSignedFlag(false);
			runQueue();
		}
	}

	/**
	 * A null result, success and unresolvable failure each end in a callback and runQueue. A
	 * resolvable failure only launches UI and leaves the state CONNECTING, and so does a success
	 * that comes before the Games API is connected.
	 */
	private void handleSignInResult(GoogleSignInResult signInResult) {
		if (signInResult != null) {
			com.zalvovan.Log.d(TAG, "Google handleSignInResult isSuccess: " + signInResult.isSuccess());
			com.zalvovan.Log.d(TAG, "Google handleSignInResult status: " + signInResult.getStatus());
			if (signInResult.isSuccess()) {
				// After the interactive sign-in the Games API connects only on a new connection;
				// onConnected then signs in silently and comes back here.
				if (!googleApiClient.hasConnectedApi(Games.API)) {
					googleApiClient.reconnect();
					return;
				}
				// Reached only while the Games API is connected, so the current player ID can be
				// read.
				GoogleSignInAccount googleSignInAccount = signInResult.getSignInAccount();
				googleUserId = googleSignInAccount.getId();
				// authCode may be null; it is forwarded unchanged, and only its presence is
				// logged.
				authCode = googleSignInAccount.getServerAuthCode();
				gamerId = Games.Players.getCurrentPlayerId(googleApiClient);
				com.zalvovan.Log.d(TAG, "signInResult - google user ID: " + googleUserId);
				com.zalvovan.Log.d(TAG, "signInResult - google auth code received: " + (authCode != null && !authCode.isEmpty()));
				com.zalvovan.Log.d(TAG, "signInResult - google gamer ID: " + gamerId);
				googleAuthListener.onConnected(requestCode, bundle, gamerId, authCode, googleUserId);
				// A stored true flag makes a later connection whose Games API fails to connect end
				// in failure rather than show sign-in UI again.
				saveSignedFlag(true);
				state = CONNECTED;
				runQueue();
			} else if (signInResult.getStatus().hasResolution()) {
				try {
					// The result returns through onActivityResult under RC_SIGN_IN while state
					// stays CONNECTING. If the intent cannot be sent, the client restarts and
					// onConnected runs again.
					signInResult.getStatus().startResolutionForResult(activity, RC_SIGN_IN);
				} catch (IntentSender.SendIntentException e) {
					if (googleApiClient.isConnected()) {
						googleApiClient.disconnect();
					}
					googleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
				}
			} else {
				state = INIT;
				Status status = signInResult.getStatus();
				// A user cancel maps to the same code that handleResolutionResult uses for a
				// cancelled resolution.
				if (status.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
					googleAuthListener.onConnectionFailed(requestCode, 131073, "user canceled.");
				} else {
					googleAuthListener.onConnectionFailed(requestCode, status.getStatusCode(), status.getStatusMessage());
				}
				if (googleApiClient.hasConnectedApi(Games.API)) {
					try {
						Games.signOut(googleApiClient);
					} catch (SecurityException e) {
						e.printStackTrace();
					}
					Auth.GoogleSignInApi.signOut(googleApiClient);
				}
				if (googleApiClient.isConnected()) {
					googleApiClient.disconnect();
				}
				saveSignedFlag(false);
				runQueue();
			}
		} else {
			state = INIT;
			googleAuthListener.onConnectionFailed(requestCode, 65537, "googleSignInResult is null");
			if (googleApiClient.hasConnectedApi(Games.API)) {
				try {
					Games.signOut(googleApiClient);
				} catch (SecurityException e) {
					e.printStackTrace();
				}
				Auth.GoogleSignInApi.signOut(googleApiClient);
			}
			if (googleApiClient.isConnected()) {
				googleApiClient.disconnect();
			}
			saveSignedFlag(false);
			runQueue();
		}
	}

	/**
	 * Runs at most one queued call per invocation. Later entries run only when that call ends its
	 * own attempt, or answers from the cache, and calls runQueue again.
	 */
	private void runQueue() {
		if(queue.peek() == null) {
			return; 
		}
		Runnable runnable = queue.poll();
		if(runnable != null) {
			runnable.run();
		}
	}
	
	@Override
	public void onConnected(Bundle bundle) {
		com.zalvovan.Log.d(TAG, "Google connected");
		// The connection is checked again; a callback with a disconnected client ends the attempt
		// as a failure.
		if (googleApiClient.isConnected()) {
			com.zalvovan.Log.d(TAG, "Google connected success");
			if (Games.Players == null) {
				state = INIT;
				googleAuthListener.onConnectionFailed(requestCode, 65537, "Games.Players is null");
				saveSignedFlag(false);
				runQueue();
				return;
			}

			if (googleApiClient.hasConnectedApi(Games.API)) {
				OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(googleApiClient);
				if (opr.isDone()) {
					GoogleSignInResult signInResult = opr.get();
					handleSignInResult(signInResult);
				} else {
					opr.setResultCallback(
							new ResultCallback<GoogleSignInResult>() {
								@Override
								public void onResult(GoogleSignInResult signInResult) {
									handleSignInResult(signInResult);
								}
							}, 15, TimeUnit.SECONDS);
				}
				return;
			} else {
				com.zalvovan.Log.d(TAG, "Google connected success, but game is not connected");
			}

			if (loadSignedFlag()) { // signed in before, but the Games API is not connected now: report failure
				state = INIT;
				if (googleApiClient.isConnected()) {
					googleApiClient.disconnect();
				}
				googleAuthListener.onConnectionFailed(requestCode, 65537, "googleApiClient.hasConnectedApi(Games.API) is false");
				saveSignedFlag(false);
				runQueue();
			} else {
				// The activity result returns under the caller's requestCode and is handled by
				// handleSignInResult.
				Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
				activity.startActivityForResult(signInIntent, requestCode);
			}
		} else { 
			com.zalvovan.Log.d(TAG, "Google connected failure");
			state = INIT;
			if (googleApiClient.hasConnectedApi(Games.API)) {
				try {
					Games.signOut(googleApiClient);
				} catch (SecurityException e) {
					e.printStackTrace();
				}
				Auth.GoogleSignInApi.signOut(googleApiClient);
			}
			if (googleApiClient.isConnected()) {
				googleApiClient.disconnect();
			}
			googleAuthListener.onConnectionFailed(requestCode,
					65537,
					"googleApiClient is not connected");
			saveSignedFlag(false);
			runQueue();
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		com.zalvovan.Log.d(TAG, "Google connection is suspended : " + cause);
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		com.zalvovan.Log.d(TAG, "Google connection failed. request connect " + connectionResult);

		// A resolvable failure shows UI and keeps CONNECTING; the outcome arrives in
		// handleResolutionResult.
		if (connectionResult.hasResolution()) {
			try {
				connectionResult.startResolutionForResult(activity, RC_SIGN_IN);
			} catch (IntentSender.SendIntentException e) {
				googleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
			}
		} else {
			state = INIT;
			googleAuthListener.onConnectionFailed(requestCode, 
					connectionResult.getErrorCode(),
					connectionResult.getErrorMessage());
			saveSignedFlag(false);
			runQueue();
		}
	}

	/**
	 * Returns an empty string, never null, when the context is null or no value is found under
	 * GOOGLE_CLIENT_ID.
	 */
	String getClientID(Context context) {

		if (context == null) {
			com.zalvovan.Log.e(TAG, "context is null");
			return "";
		}

		String googleClientId = Utils.getMetaDataString(context, GOOGLE_CLIENT_ID);

		if (googleClientId == null) {
			return "";
		}

		return googleClientId;
	}

	 /**
	  * commit writes synchronously on the calling thread; its boolean result is ignored.
	  */
	 void saveSignedFlag(boolean isSigned) {
		 SharedPreferences.Editor edit = sharedPref.edit();
		 edit.putBoolean(GOOGLE_IS_SIGNED, isSigned);
		 edit.commit();
	 }

	 /**
	  * Defaults to false when nothing has been saved yet, so a first run goes to interactive
	  * sign-in.
	  */
	 boolean loadSignedFlag() {
		 return sharedPref.getBoolean(GOOGLE_IS_SIGNED, false);
	 }
}
