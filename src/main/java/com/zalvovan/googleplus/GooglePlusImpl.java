/*
 * Plugs Google Play games sign-in into the channel plugin interface as a lazily created singleton.
 * The public signIn and autoSignIn methods report a new plugin version once, then go through the
 * private signIn, which checks the SDK class and three manifest meta-data values before creating
 * one shared GoogleAuth and choosing doSignIn or doAutoSignIn. Those flows may call
 * requestGoogleMapping to register the Google id with the auth server, and on success the channel
 * id and token are stored through ChannelDataManager for setChannel to read later. The googleAuth
 * and connectionHint fields are shared by every flow, and googleAuth stays null until the first
 * sign-in or authenticate call, so getGooglePlusClient, requestMyProfile and checkPlayerStats
 * depend on that order.
 */
package com.zalvovan.googleplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.stats.PlayerStats;
import com.google.android.gms.games.stats.Stats;
import com.zalvovan.Configuration;
import com.zalvovan.GooglePlus;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.ChannelNetwork;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both the channel plugin contract and the Google API client connection callbacks; the
 * connection callbacks here only log.
 */
public class GooglePlusImpl implements IChannel,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Holder idiom: instance is built when getInstance first touches this class, and class
	 * initialization runs once, so one GooglePlusImpl exists per class loader.
	 */
	private static class GooglePlusImplHolder {
		static final GooglePlusImpl instance = new GooglePlusImpl();
	}

	/**
	 * Manifest meta-data keys read by getClientID and getClientSecret; an absent value becomes an
	 * empty string there.
	 */
	public static final String GOOGLE_CLIENT_ID = "google.client.id";
	public static final String GOOGLE_CLIENT_SECRET = "google.client.secret";

	private static final String TAG = GooglePlusImpl.class.getName();
	/**
	 * Request codes handed to GoogleAuth.signIn, one per flow: authenticate uses AUTHENTICATE
	 * (4270), doSignIn CONNECT_TO_CHANNEL (4271) and doAutoSignIn SILENT_SIGN_IN (4272).
	 */
	public static final int AUTHENTICATE = 4270;
	public static final int CONNECT_TO_CHANNEL = AUTHENTICATE + 1;
	public static final int SILENT_SIGN_IN = AUTHENTICATE + 2;
	/**
	 * Presence of this class, probed through Utils.containsClass, is the test used throughout for
	 * whether the Play services auth library is bundled.
	 */
	private static final String AUTH_CLASS_NAME = "com.google.android.gms.auth.api.Auth";
	/**
	 * Plugin version logged by the constructor, stored by isNewVersion and sent with the
	 * new-version report.
	 */
	private static final String VERSION = "1.1.1.4003.1";

	/**
	 * Created lazily by createGoogleAuth on the first sign-in or authenticate call and reused
	 * afterwards; several methods treat null as not signed in.
	 */
	private GoogleAuth googleAuth;

	/**
	 * Hint from the last successful doSignIn or doAutoSignIn connect; null until then and exposed
	 * through getConnectionHint.
	 */
	private Bundle connectionHint;

	@Override
	public boolean checkConfiguration() {
		if(!Utils.containsClass(AUTH_CLASS_NAME)) {
			Log.w(TAG, "google-play-services-library not included");
			return false;
		}

		String metaKey = "com.google.android.gms.version";
		int value = Utils.getMetaDataInteger(ActivityManager.getInstance().getApplicationContext(), metaKey);
		Log.v(TAG, metaKey + " : " + value);
		if(value == 0) {
			StringBuffer sb = new StringBuffer();
			sb.append("com.google.android.gms.version not found\n");
			sb.append("please check your AndroidManifest.xml\n");
			sb.append("<meta-data\n");
			sb.append("android:name=\"com.google.android.gms.version\"\n");
			sb.append("android:value=\"@integer/google_play_services_version\"/>\n");
			Log.e(TAG, sb.toString());
			return false;
		}

		return true;
	}

	@Override
	public void print() {
		if(!Utils.containsClass(AUTH_CLASS_NAME)) {
			return;
		}
		Context context = ActivityManager.getInstance().getApplicationContext();
		int resId = Utils.getResourceId(context, "integer", "google_play_services_version");
		if(resId != 0) {
			android.util.Log.i(TAG, "GooglePlayService SDK version " + context.getResources().getInteger(resId));
		}
	}

	@Override
	public boolean provideOption() {
		return true;
	}

	@Override
	public boolean provideCancelOption() {
		return true;
	}

	@Override
	public String getCode() {
		return "5";
	}

	@Override
	public String getIdKey() {
		return "googleKey";
	}

	@Override
	public String getName() {
		return "GooglePlus";
	}

	@Override
	public void initialize() {
	}

	@Override
	public void signIn(final Session.ConnectToChannelListener connectToChannelListener) {
		final Activity activity = ActivityManager.getInstance().getActivity();
		if(activity != null) {
			// Version report only when an activity exists; with a null activity the private signIn
			// answers the 196610 result itself.
			if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
				GooglePlusLog.sendNewVersion("GooglePlus", VERSION, ConfigurationImpl.getInstance().getGameCode());
			}
		}

		signIn(activity, false, new SignInCallback() {
			@Override
			public void onSignIn(Result result, final String gamerId, final String channelToken) {
				if(result.isSuccess()) {
					ChannelDataManager.setConnectedChannelID(activity, GooglePlusImpl.this.getName(), gamerId);
					ChannelDataManager.setChannelToken(activity, GooglePlusImpl.this.getName(), channelToken);
					ChannelManager.getInstance().requestPlayerInfoByChannelID(GooglePlusImpl.this.getName(), gamerId, connectToChannelListener);
					checkPlayerStats();
                } else {
                    connectToChannelListener.onConnect(result, new ArrayList<>());
                }
			}
		});
	}

	@Override
	public void autoSignIn(final Session.ChannelSignInListener channelSignInListener) {
		Log.v(TAG, "googlePlusAutoSignIn");
		final Activity activity = ActivityManager.getInstance().getActivity();
		if(activity != null) {
			if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
				GooglePlusLog.sendNewVersion("GooglePlus", VERSION, ConfigurationImpl.getInstance().getGameCode());
			}
		}
		signIn(activity, true, new SignInCallback() {
			@Override
			public void onSignIn(Result result, String channelID, final String token) {
				if(true == result.isSuccess()) {
					Log.d(TAG, "GooglePlus, autoSignIn is succeed.");
					ChannelDataManager.setConnectedChannelID(ActivityManager.getInstance().getActivity(), GooglePlusImpl.this.getName(), channelID);
					checkPlayerStats();
				} else {
					Log.d(TAG, "GooglePlus, auto signIn is failed.");
				}
				channelSignInListener.onChannelSignIn(result, GooglePlusImpl.this.getName());
			}
		});
	}

	@Override
	public void signOut(final Session.DisconnectFromChannelListener listener) {
		if(!Utils.containsClass(AUTH_CLASS_NAME)) {
			Log.e(TAG, "GooglePlus SDK not found");
			if(listener != null)
				listener.onDisconnect(new Result(196611, "GooglePlus SDK not found"));
			return;
		}

		Context context = ActivityManager.getInstance().getApplicationContext();
		ChannelDataManager.setConnectedChannelID(context, getName(), null);
		ChannelDataManager.setChannelToken(context, getName(), null);
		// The private signOut answers synchronously with success, so the listener is called before
		// this method returns.
		signOut(new SignOutListener() {
			@Override
			public void onSignOut(Result result) {
				if(listener != null)
					listener.onDisconnect(result);
			}
		});

	}

	@Override
	public void setChannel(final String zalvovanID, final String zalvovanToken, String channelID, final Session.ConnectToChannelListener connectToChannelListener) {
		final Context context = ActivityManager.getInstance().getApplicationContext();
		String channelToken = ChannelDataManager.getChannelToken(context, getName());
		String connectedChannelID = ChannelDataManager.getConnectedChannelID(context, getName());

		Map<String, String> headerParams = new HashMap<String, String>();
		// The token stored by signIn is the auth code from GoogleAuth, which is why it goes out
		// under this header name.
		headerParams.put("googleAuthCode", channelToken);
		headerParams.put("googleUserId", connectedChannelID);
		headerParams.put("googleClientId", getClientID(context));
		headerParams.put("googleClientSercret", getClientSecret(context));
		headerParams.put("googleAppId", getAppID(context));

		HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
			@Override
			public void onReceive(Result result, String resultBody) {
				// A transport success is still judged again from the body: resultCode 200 becomes
				// code 0, anything else becomes 65538, e.g. resultCode 500 with errorCode 7 gives
				// a message listing errorCode 7, resultCode 500 and the server message. A missing
				// key makes getInt or getString throw, giving 196613 with the exception message.
				if(result.isSuccess()) {
					try {
						JSONObject jsonObject = new JSONObject(resultBody);
						int resultCode = jsonObject.getInt("resultCode");
						String resultMessage = jsonObject.getString("resultMessage");
						int errorCode = jsonObject.getInt("errorCode");

						if(200 == resultCode) {
							result = new Result(0, "Success");
						} else {
							result = new Result(65538, "Zalvovan Auth Server errorCode : " + errorCode + ", resultCode : " + resultCode + ", resultMessage : " + resultMessage);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						result = new Result(196613, e.getMessage());
					}
				}
				// Transport failures pass through unchanged; the list passed here is always empty.
				connectToChannelListener.onConnect(result, new ArrayList<>());
			}
		};

		// Server URL and identifiers are read from the session and configuration singletons at
		// call time.
		String authURL = SessionImpl.getInstance().getUrl("authUrl");
		String gameCode = Configuration.getGameCode();
		String deviceKey = SessionImpl.getInstance().getDeviceKey();
		String androidID = Utils.getAndroidID(context);
		ChannelNetwork.setChannel(headerParams, authURL, getCode(), channelID, gameCode, zalvovanID, deviceKey, zalvovanToken, androidID, httpAsyncTaskListener);
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v(TAG,"onActivityResult. resultCode : " + resultCode);
		if(googleAuth != null)
			googleAuth.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	/**
	 * Null until a sign-in or authenticate call has created googleAuth.
	 */
	public GoogleApiClient getGooglePlusClient() {
		if(googleAuth == null)
			return null;
		return googleAuth.getGoogleApiClient();
	}

	public Bundle getConnectionHint() {
		return connectionHint;
	}

	private void createGoogleAuth(Activity activity) {
		googleAuth = new GoogleAuth(activity, GooglePlus.ADD_PLUS_SCOPE);
	}

	/**
	 * Signs in to Google under the AUTHENTICATE request code without touching stored channel data.
	 * A game token is required first, then the SDK class, so a missing token answers 196609 even
	 * when the SDK is also absent.
	 */
	public void authenticate(Activity activity, final GooglePlus.AuthenticateListener authenticateListener) {
		if(activity != null) {
			if (isNewVersion(activity.getApplicationContext())) {
				GooglePlusLog.sendNewVersion("GooglePlus", VERSION, ConfigurationImpl.getInstance().getGameCode());
			}
		}
		if(TextUtils.isEmpty(SessionImpl.getInstance().getGameToken())) {
			authenticateListener.onAuthenticated(new Result(196609, "not authenticated: playerId"));
			return;
		}
		if(!Utils.containsClass(AUTH_CLASS_NAME)) {
			authenticateListener.onAuthenticated(new Result(196611, "GooglePlayService is not included."));
			return;
		}
		if(googleAuth == null) {
			createGoogleAuth(activity);
		}

		// Success ignores the id and codes; only a success result reaches the listener.
		googleAuth.signIn(AUTHENTICATE, new GoogleAuth.GoogleAuthListener() {
			@Override
			public void onConnected(int requestCode, Bundle connectionHint, String gamerId, String authCode, String channelToken) {
				Result result = new Result(0, "Success");
				authenticateListener.onAuthenticated(result);
			}

			@Override
			public void onConnectionFailed(int requestCode, int errorCode, String errorMessage) {
				// Codes 131073 and 65537 are kept in the default domain; any other Google error
				// code is wrapped in the GOOGLEPLUS_DOMAIN domain with its original number.
				Result result;
				if(errorCode == 131073) {
					result = new Result(131073, errorMessage);
				} else if(errorCode == 65537) {
					result = new Result(65537, errorMessage);
				} else {
					result = new Result("GOOGLEPLUS_DOMAIN", errorCode, errorMessage);
				}

				authenticateListener.onAuthenticated(result);
			}
		});
	}

	/**
	 * Returns the current Games player as a profile tagged with the session's player id. Checks
	 * run in order: Play services availability, then a created googleAuth, then a connected
	 * client; each failure answers with a null profile.
	 */
	public void requestMyProfile(Context context, final GooglePlus.RequestMyProfileListener listener) {
		Log.v(TAG, "requestMyProfile");
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		final int status = apiAvailability.isGooglePlayServicesAvailable(context);
		if(status != ConnectionResult.SUCCESS) {
			Log.e(TAG, "isGooglePlayServicesAvailable : " + status);
			// Shows the system error notification as well as returning the status, with a legend
			// of common status numbers in the message.
			apiAvailability.showErrorNotification(context, status);

			StringBuffer sb = new StringBuffer();
			sb.append("SERVICE_MISSING 1");
			sb.append("\nSERVICE_VERSION_UPDATE_REQUIRED 2");
			sb.append("\nSERVICE_DISABLED 3");
			sb.append("\nSERVICE_INVALID 9");
			sb.append("\nGooglePlayServices is not available : ");
			sb.append(status);

			listener.onReceived(new Result("GOOGLEPLUS_DOMAIN", status, sb.toString()), null);
			return;
		}

		if(googleAuth == null) {
			Log.d(TAG, "google is not logined");
			listener.onReceived(new Result(196609, "google is not logined"), null);
		} else {
			final GoogleApiClient googleApiClient = googleAuth.getGoogleApiClient();
			if(googleApiClient.isConnected()) {
				Player player = Games.Players.getCurrentPlayer(googleApiClient);
				Log.v(TAG, "player : " + player);
				Result result = new Result(0, "Success");
				GooglePlus.GooglePlusProfile googlePlusProfile = new GooglePlus.GooglePlusProfile(player);
				googlePlusProfile.setPlayerID(SessionImpl.getInstance().getPlayerID());

				// Logs the profile request under this channel's code before answering.
				GooglePlusLog.getMyProfile(getCode());
				listener.onReceived(result, googlePlusProfile);
			} else {
				Log.e(TAG, "googleAPIClient is not connected");
				listener.onReceived(new Result(196609, "googleAPIClient is not connected"), null);
			}
		}
	}

	@Deprecated
	public void requestFriends(Context context, final GooglePlus.RequestFriendsListener listener) {
		Log.v(TAG, "requestFriends");
		listener.onReceived(new Result(196611, "This api is deprecated."), new ArrayList<>(), new ArrayList<>());
	}

	/**
	 * Returns true once per change of the stored version: the first call after VERSION differs
	 * from the stored value saves VERSION, so later calls return false. Callers use it to send the
	 * new-version report a single time.
	 */
	boolean isNewVersion(Context context) {
		String version = GooglePlusDataManager.getVersion(context);
		if(!version.equals(VERSION)) {
			GooglePlusDataManager.setVersion(context, VERSION);
			return true;
		}
		return false;
	}

	/**
	 * Each of the three getters here returns an empty string, never null, for a null context or a
	 * missing meta-data value, so callers can test them with TextUtils.isEmpty.
	 */
	public String getClientID(Context context) {
		if(context == null) {
			Log.e(TAG, "context is null");
			return "";
		}
		String key = Utils.getMetaDataString(context, GOOGLE_CLIENT_ID);
		if(key == null)
			return "";
		return key;
	}

	public String getClientSecret(Context context) {
		if(context == null) {
			Log.e(TAG, "context is null");
			return "";
		}
		String secret = Utils.getMetaDataString(context, GOOGLE_CLIENT_SECRET);
		if(secret == null)
			return "";
		return secret;
	}

	public String getAppID(Context context) {
		if(context == null) {
			Log.e(TAG, "context is null");
			return "";
		}
		String appID = Utils.getMetaDataString(context, "com.google.android.gms.games.APP_ID");
		if(appID == null)
			return "";
		return appID;
	}

	@Override
	public void onConnected(Bundle bundle) {
		Log.d(TAG, "Google connected");
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.d(TAG, "Google connection is suspended : " + cause);
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.d(TAG, "Google connection failed. request connect " + connectionResult);
	}

	/**
	 * Registers googleID against the session's player on the auth server using the session's game
	 * token. Only after a 200 resultCode and a present resultData object does it record the
	 * mapping and the auto sign-in flag locally, so later sign-ins with the same id skip this
	 * request.
	 */
	public void requestGoogleMapping(final Context context, String channelToken, final String googleID, final GoogleMappingCallback callback) {
		SessionImpl sessionImpl = SessionImpl.getInstance();
		String authUrl = sessionImpl.getUrl("authUrl");
		String playerID = sessionImpl.getPlayerID();
		String gameCode = Configuration.getGameCode();
		String gameToken = sessionImpl.getGameToken();

		HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
			@Override
			public void onReceive(Result result, String resultBody) {
				if(result.isSuccess()) {
					try {
						JSONObject jsonObject = new JSONObject(resultBody);
						// optInt makes a missing resultCode read as -1 and so count as an error,
						// while a missing resultMessage still throws into the JSONException
						// branch.
						int resultCode = jsonObject.optInt("resultCode", -1);
						String resultMessage = jsonObject.getString("resultMessage");
						if(200 != resultCode) {
							result = new Result(65538, "auth server error. resultCode : " + resultCode + ", resultMessage : " + resultMessage);
							callback.onReceived(result);
							return;
						}

						// fails with a parse error when resultData is missing
						jsonObject.getJSONObject("resultData");

						// Saved only on success; a failed mapping leaves loadMapping false, so the
						// next sign-in asks the server again.
						GoogleMappingDataManager.saveMapping(context, googleID);
						GoogleMappingDataManager.saveAutoSignCheck(context);

						result = new Result(0, "Success");
						callback.onReceived(result);
					} catch (JSONException e) {
						e.printStackTrace();
						result = new Result(196613, e.getMessage());
						callback.onReceived(result);
					}
				} else {
					callback.onReceived(result);
				}
			}
		};

		GooglePlusNetworkManager.googleMapping(authUrl, playerID, gameCode, gameToken, channelToken, googleID, httpAsyncTaskListener);
	}

	/**
	 * Interactive flow. With a non-empty channel token and ADD_PLUS_SCOPE set, the Google id must
	 * be mapped: a cached mapping answers success at once, otherwise requestGoogleMapping is
	 * awaited and a failure signs out of Google and answers a null id and token. Without a token
	 * or the scope flag, success is answered with no mapping.
	 */
	private void doSignIn(final Activity activity, final SignInCallback signInCallback) {
		googleAuth.signIn(CONNECT_TO_CHANNEL, new GoogleAuth.GoogleAuthListener() {
			@Override
			public void onConnected(int requestCode, Bundle connectionHint, final String gamerId, final String authCode, final String channelToken) {
				// Stored before any branching, so the hint is kept even if mapping later fails.
				GooglePlusImpl.this.connectionHint = connectionHint;
				Log.d(TAG, "set connectionHint : " + String.valueOf(GooglePlusImpl.this.connectionHint));

				if(!TextUtils.isEmpty(channelToken) && GooglePlus.ADD_PLUS_SCOPE) {
					if(GoogleMappingDataManager.loadMapping(activity.getApplicationContext(), gamerId)) {
						Log.d(TAG, gamerId + " is already mapped");
						// Sets the auto sign-in flag when a mapping exists but the flag was never
						// saved.
						if (!GoogleMappingDataManager.loadAutoSignCheck(activity.getApplicationContext())) {
							GoogleMappingDataManager.saveAutoSignCheck(activity.getApplicationContext());
						}
						Result result = new Result(0, "Success");
						// The auth code, not the channel token, is what callers receive as the
						// token.
						signInCallback.onSignIn(result, gamerId, authCode);
					} else {
						requestGoogleMapping(activity, channelToken, gamerId, new GoogleMappingCallback() {
							@Override
							public void onReceived(Result result) {
								if(result.isSuccess()) {
									Log.d(TAG, "requestGoogleMapping success");
									signInCallback.onSignIn(result, gamerId, authCode);
								} else {
									// The sign-out result is ignored; the caller sees the mapping
									// failure result instead.
									signOut(new SignOutListener() {
										@Override
										public void onSignOut(Result result) {
										}
									});
									signInCallback.onSignIn(result, null, null);
								}
							}
						});
					}
				} else {
					Result result = new Result(0, "Success");
					signInCallback.onSignIn(result, gamerId, authCode);
				}
			}

			@Override
			public void onConnectionFailed(int requestCode, int errorCode, String errorMessage) {
				Result result;
				if(errorCode == 131073) {
					result = new Result(131073, errorMessage);
				} else if(errorCode == 65537) {
					result = new Result(65537, errorMessage);
				} else {
					result = new Result("GOOGLEPLUS_DOMAIN", errorCode, errorMessage);
				}
				signInCallback.onSignIn(result, null, null);
			}
		});
	}

	/**
	 * Silent flow that accepts only the Google account already stored as this channel's connected
	 * id. An empty stored id, an empty gamer id or a mismatch signs out of Google and answers
	 * 65537; only a match goes on to the same mapping logic as doSignIn.
	 */
	private void doAutoSignIn(final Activity activity, final SignInCallback signInCallback) {
		googleAuth.signIn(SILENT_SIGN_IN, new GoogleAuth.GoogleAuthListener() {
			@Override
			public void onConnected(int requestCode, Bundle connectionHint, final String gamerId, final String authCode, final String channelToken) {
				GooglePlusImpl.this.connectionHint = connectionHint;
				Log.d(TAG, "set connectionHint : " + String.valueOf(GooglePlusImpl.this.connectionHint));

				String userId = ChannelDataManager.getConnectedChannelID(activity, getName());
				// Example: stored id 'A' with gamerId 'B' fails as not matched; an empty stored
				// id, as left by the public signOut, fails as null.
				if(TextUtils.isEmpty(userId) || TextUtils.isEmpty(gamerId)) {
					signOut(new SignOutListener() {
						@Override
						public void onSignOut(Result result) {
						}
					});

					Result result = new Result(65537, getName() + " channel user id is null");
					signInCallback.onSignIn(result, null, null);
				} else if(!userId.equals(gamerId)) {
					signOut(new SignOutListener() {
						@Override
						public void onSignOut(Result result) {
						}
					});

					Result result = new Result(65537, getName() + " channel user id is not matched");
					signInCallback.onSignIn(result, null, null);
				} else {
					if(!TextUtils.isEmpty(channelToken) && GooglePlus.ADD_PLUS_SCOPE) {
						if(GoogleMappingDataManager.loadMapping(activity.getApplicationContext(), gamerId)) {
							Log.d(TAG, gamerId + " is already mapped");
							if (!GoogleMappingDataManager.loadAutoSignCheck(activity.getApplicationContext())) {
								GoogleMappingDataManager.saveAutoSignCheck(activity.getApplicationContext());
							}
							Result result = new Result(0, "Success");
							signInCallback.onSignIn(result, gamerId, authCode);
						} else {
							requestGoogleMapping(activity, channelToken, gamerId, new GoogleMappingCallback() {
								@Override
								public void onReceived(Result result) {
									if(result.isSuccess()) {
										Log.d(TAG, "requestGoogleMapping success");
										signInCallback.onSignIn(result, gamerId, authCode);
									} else {
										signOut(new SignOutListener() {
											@Override
											public void onSignOut(Result result) {
											}
										});
										signInCallback.onSignIn(result, null, null);
									}
								}
							});
						}
					} else {
						Result result = new Result(0, "Success");
						signInCallback.onSignIn(result, gamerId, authCode);
					}
				}
			}

			@Override
			public void onConnectionFailed(int requestCode, int errorCode, String errorMessage) {
				Result result;
				if(errorCode == 131073) {
					result = new Result(131073, errorMessage);
				} else if(errorCode == 65537) {
					result = new Result(65537, errorMessage);
				} else {
					result = new Result("GOOGLEPLUS_DOMAIN", errorCode, errorMessage);
				}
				signInCallback.onSignIn(result, null, null);
			}
		});
	}

	/**
	 * channelID carries the Google gamer id and token the auth code; both are null on every
	 * failure path in this class.
	 */
	public static interface SignInCallback {
		public void onSignIn(Result result, String channelID, String token);
	}

	public interface GoogleMappingCallback {
		void onReceived(Result result);
	}

	/**
	 * Shared gate for both public sign-in paths. It answers without contacting Google when the SDK
	 * class is missing (196611), the activity is null (196610) or any of client id, client secret
	 * or app id is empty (65538, with a message naming each missing manifest entry). Only then is
	 * googleAuth created if needed and the silent or interactive flow chosen.
	 */
	private void signIn(final Activity activity, final boolean isAutoSignIn, final SignInCallback signInCallback) {
		if(!Utils.containsClass(AUTH_CLASS_NAME)) {
			signInCallback.onSignIn(new Result(196611, "GooglePlus SDK is not included."), null, null);
			return;
		}

		if(activity == null) {
			signInCallback.onSignIn(new Result(196610, "Activity is null"), null, null);
			return;
		}

		String clientID = getClientID(activity);
		String clientSecret = getClientSecret(activity);
		String appID = getAppID(activity);
		boolean isClientIDEmpty = TextUtils.isEmpty(clientID);
		boolean isClientSecretEmpty = TextUtils.isEmpty(clientSecret);
		boolean isAppIDEmpty = TextUtils.isEmpty(appID);
		if(isClientIDEmpty || isClientSecretEmpty || isAppIDEmpty) {
			StringBuilder sb = new StringBuilder();
			sb.append("please check your AndroidManifest.xml\n");
			if(isClientIDEmpty) {
				sb.append("clientID not found\n\n");
				sb.append("<meta-data\n");
				sb.append("    android:name=\"google.client.id\"\n");
				sb.append("    android:value=\"@string/GOOGLE_CLIENT_ID\" />\n");
			}
			if(isClientSecretEmpty) {
				sb.append("clientSecret not found\n\n");
				sb.append("<meta-data\n");
				sb.append("    android:name=\"google.client.secret\"\n");
				sb.append("    android:value=\"@string/GOOGLE_CLIENT_SECRET\" />\n");
			}
			if(isAppIDEmpty) {
				sb.append("appID not found\n\n");
				sb.append("<meta-data\n");
				sb.append("    android:name=\"com.google.android.gms.games.APP_ID\"\n");
				sb.append("    android:value=\"@string/gms_app_id\" />\n");
			}
			Log.e(TAG, sb.toString());
			signInCallback.onSignIn(new Result("NETMARBLES_DOMAIN", 65538, sb.toString()), null, null);
			return;
		}

		// googleAuth is kept across calls; signOut does not reset it to null.
		if(googleAuth == null) {
			createGoogleAuth(activity);
		}

		if(isAutoSignIn) {
			doAutoSignIn(activity, signInCallback);
		} else {
			doSignIn(activity, signInCallback);
		}
	}

	public static interface SignOutListener {
		public void onSignOut(Result result);
	}

	/**
	 * Signs out through googleAuth when it exists and reports success synchronously whether or not
	 * a sign-out happened.
	 */
	private void signOut(final SignOutListener listener) {
		if(googleAuth != null) {
			googleAuth.signOut();
		}
		if(listener != null) {
			listener.onSignOut(new Result(0, "Success"));
		}
	}

	/**
	 * Loads the player's stats with false passed to loadPlayerStats and, on success with stats
	 * present, logs thresholds (more than 7 days since last play, more than 1000 sessions, churn
	 * probability exactly 1) then sends the stats through GooglePlusLog. Outcomes are only logged;
	 * nothing is returned to callers.
	 */
	private void checkPlayerStats() {
		if(googleAuth == null) {
			Log.d(TAG, "getGoogleAPIClient is null");
			return;
		}

		Games.Stats.loadPlayerStats(googleAuth.getGoogleApiClient(), false).setResultCallback(new ResultCallback<Stats.LoadPlayerStatsResult>() {
			@Override
			public void onResult(Stats.LoadPlayerStatsResult loadPlayerStatsResult) {
				Status status = loadPlayerStatsResult.getStatus();
				if(status.isSuccess()) {
					PlayerStats playerStats = loadPlayerStatsResult.getPlayerStats();
					Log.e(TAG, "stats " + playerStats);
					if (playerStats != null) {
						int daysSinceLastPlayed = playerStats.getDaysSinceLastPlayed();
						Log.d(TAG, "Player stats loaded " + daysSinceLastPlayed);
						if (playerStats.getDaysSinceLastPlayed() > 7) {
							Log.d(TAG, "It's been longer than a week");
						}
						if (playerStats.getNumberOfSessions() > 1000) {
							Log.d(TAG, "Veteran player");
						}
						if (playerStats.getChurnProbability() == 1f) {
							Log.d(TAG, "Player is at high risk of churn");
						}

						GooglePlusLog.playerStats(playerStats);
					}
				} else {
					Log.d(TAG, "Failed to fetch Stats Data status: " + status.getStatusMessage());
				}
			}
		});
	}

	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	/**
	 * Private so the holder's instance is the only one; logs the plugin version when created.
	 */
	private GooglePlusImpl() {
		android.util.Log.i(TAG, "[Plug-in Version] GooglePlus : " + VERSION);
	}

	/**
	 * The first call triggers the holder's class initialization, which creates the instance.
	 */
	public static GooglePlusImpl getInstance() {
		return GooglePlusImplHolder.instance;
	}
}
