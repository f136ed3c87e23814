/*
 * Connects the game's account to the Facebook, GooglePlus and EveryZalvovan social channels
 * through the Session object, and reports outcomes to the game as string messages pushed through
 * MainActivity. InitZalvovan has to run first, because the channel methods read the session field
 * it sets. A connect goes from connectToChannel, through an optional server sync of Google IDs, to
 * either passResetMarathon or, when the session returns connect options,
 * selectChannelConnectOption; the game answers that request through ReceiveAccountNameAndLevel.
 * Profile gives one shape to each channel's user record. The saved Account.channel preference
 * decides which channel's own profile is fetched.
 */
package com.zalvovan.sknightsjp;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.zalvovan.EveryZalvovan;
import com.zalvovan.Facebook;
import com.zalvovan.GooglePlus;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nmss.app.NmssSa;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZalvovanAuth
{

	/**
	 * Log tag, also used by the inner Profile class.
	 */
	private String TAG = "zalvovan";
	private Session session;
	/**
	 * Set by connectToChannel's listener before it branches; processAfterAuthorizeGoogleChannelIDs
	 * reads it, so calling that method before any connect result arrives throws
	 * NullPointerException.
	 */
	Result mConnectChannelResult = null;
	/**
	 * Saved when a connect fails with one of the two option codes; ReceiveAccountNameAndLevel
	 * picks its entry from here, so it must hold at least two entries by then.
	 */
	public List<Session.ChannelConnectOption> optionArray;

	/**
	 * Facebook IDs of the current friend batch only; list index i matches array slot
	 * FacebookListStart + i.
	 */
	List<String> 				channelIDList = new ArrayList<String>();
	/**
	 * Holds just the user's own Facebook ID, so index 0 is the only entry read.
	 */
	List<String> 				channelMyIDList = new ArrayList<String>();
	/**
	 * Batch cursor shared with LoadChannelIDList: Start is inclusive, End is exclusive, RealEnd is
	 * the friend count and LoadCount is the batch size; for 120 friends the batches are 0-50,
	 * 50-100 and 100-120.
	 */
	int 						FacebookObjectsLength = 0;
	int 						FacebookListStart = 0;
	int 						FacebookListEnd = 0;
	int 						FacebookListRealEnd = 0;
	int 						FacebookListLoadCount = 50;
	/**
	 * Overwritten for each mapped friend during batch loading and holds the last one written.
	 */
	String						playerID;

	/**
	 * Sized to the friend count; a friend whose ID has no player mapping keeps a null Profile
	 * slot.
	 */
	JSONObject[]				FBjsonObject = null;
	Profile[]					FBappFriends = null;

	/**
	 * One-element arrays for the user's own Facebook record and the Profile built from it.
	 */
	JSONObject[]				MyFBjsonObject = null;
	Profile[]					MyFBappFriends = null;

	/**
	 * Carries a location and player ID set by the constructor; userName and level are public so
	 * they can be filled afterwards.
	 */
	public class AccountCheckProfile
	{
		int location;
		public String userName;
		public int level;
		public String playerID;
		AccountCheckProfile(int _location, String _playerID)
		{
			location = _location;
			playerID = _playerID;
		}
	}

	/**
	 * If createSession reports failure, session keeps its earlier value (null on a first call),
	 * and that value is returned.
	 */
	public Session InitZalvovan()
	{
		if(Session.createSession(MainActivity.sMainActivity))
			session = Session.getInstance();
		return session;
	}

	/**
	 * After any constructor or setter runs, only the source field of the channel just used is
	 * non-null, because each setter clears every field first.
	 */
	public class Profile
	{
		public String userID;
		public String userName;
		public String profileImageURL;
		public String profileThumbnailImageURL;
		public String playerID;

		public JSONObject facebookProfile;
		public GooglePlus.GooglePlusProfile googlePlusProfile;
		public EveryZalvovan.EveryZalvovanProfile everyZalvovanProfile;

		public Profile(JSONObject facebookProfile, String playerID)
		{
			setFacebookProfile(facebookProfile, playerID);
		}

		public Profile(GooglePlus.GooglePlusProfile googlePlusProfile)
		{
			setGooglePlusProfile(googlePlusProfile);
		}

		public Profile(EveryZalvovan.EveryZalvovanProfile everyZalvovanProfile)
		{
			setEveryZalvovanProfile(everyZalvovanProfile);
		}

		/**
		 * Clears all fields so that values from one channel never survive a switch to another.
		 */
		private void resetProfile()
		{
			playerID = null;
			userID = null;
			userName = null;
			profileImageURL = null;
			profileThumbnailImageURL = null;

			facebookProfile = null;
			googlePlusProfile = null;
			everyZalvovanProfile = null;
		}

		/**
		 * The Facebook JSON carries no player ID, so the caller passes the one mapped by
		 * Facebook.requestProfiles; optString yields an empty string for a missing key, and the
		 * two Graph picture URLs differ only in size type, large or small.
		 */
		public void setFacebookProfile(JSONObject facebookProfile, String playerID)
		{
			resetProfile();
			this.playerID = playerID;

			userID = facebookProfile.optString("id");
			userName = facebookProfile.optString("name");
			profileImageURL = String.format("https://graph.facebook.com/%s/picture?type=%s", userID, "large");
			profileThumbnailImageURL = String.format("https://graph.facebook.com/%s/picture?type=%s", userID, "small");
			this.facebookProfile = facebookProfile;
		}

		/**
		 * The player ID comes from the GooglePlus profile itself, and the thumbnail URL reuses the
		 * full image URL.
		 */
		public void setGooglePlusProfile(GooglePlus.GooglePlusProfile googlePlusProfile)
		{
			resetProfile();

			playerID = googlePlusProfile.getPlayerID();

			userID = googlePlusProfile.getGooglePlusID();
			userName = googlePlusProfile.getNickname();
			profileImageURL = googlePlusProfile.getProfileImageURL();
			profileThumbnailImageURL = googlePlusProfile.getProfileImageURL();
			Log.d(TAG, "profileThumbnailImageURL : " + profileThumbnailImageURL);
			this.googlePlusProfile = googlePlusProfile;
		}

		/**
		 * Unlike GooglePlus, EveryZalvovan supplies its own thumbnail URL.
		 */
		public void setEveryZalvovanProfile(EveryZalvovan.EveryZalvovanProfile everyZalvovanProfile)
		{
			resetProfile();

			playerID = everyZalvovanProfile.getPlayerID();

			userID = everyZalvovanProfile.getEveryZalvovanID();
			userName = everyZalvovanProfile.getNickname();
			profileImageURL = everyZalvovanProfile.getProfileImageURL();
			profileThumbnailImageURL = everyZalvovanProfile.getProfileThumbnailImageURL();
			this.everyZalvovanProfile = everyZalvovanProfile;
		}
	}

	/**
	 * Returns true if at least one of the three channels has a channel ID in the session, and
	 * sends a logged-in message for each such channel.
	 */
	public boolean CheckSocialConnect()
	{
		Log.d(TAG, "CheckSocialConnect");

		boolean bRet = false;
		// A saved channel key wins; with none saved, the first connected channel in list order
		// supplies it. For example, saved 0 with only GooglePlus and EveryZalvovan connected gives
		// 4.
		int channel = MainActivity.prefs.getInt("Account.channel", 0);

		String[] channelNameList = { "Facebook", "GooglePlus", "EveryZalvovan" };
		for(int i = 0; i < channelNameList.length; i++)
		{
			String channelName = channelNameList[i];

			String channelID = session.getChannelID(channelName);
			if(channelID != null)
			{
				MainActivity.sMainActivity.PushSystemMessage("SocialLoginOK", channelName, "true");
				if(channel == 0)
					channel = NMChannelToAuthKey(channelName);
				bRet = true;
			}
		}

		// Sent once after the loop, even when no channel was connected.
		MainActivity.sMainActivity.PushSystemMessage("SocialLoginOK", "", "");

		// Profiles are requested only when a channel key is known; with 0 the method only reports.
		if(channel != 0)
		{
			requestMyProfile(channel);
			String fbID = session.getChannelID("Facebook");
			if(fbID != null)
			{
				requestFriendProfile("Facebook");
			}
		}

		return bRet;
	}

	/**
	 * Common success path after a connect: it tells the game the channel is logged in and asks it
	 * to refresh contents. During the login flow it starts the main state; otherwise it opens the
	 * connect result UI.
	 */
	public void passResetMarathon(String channel)
	{
		Log.d(TAG, "passResetMarathon");
		MainActivity.sMainActivity.PushSystemMessage("SocialLoginOK", channel, "true");
		MainActivity.sMainActivity.PushSystemMessage("UpdateContents", "", "");
		if(MainActivity.sMainActivity.bLoginProcess == true)
		{
			MainActivity.sMainActivity.BeginMainActivityState();
		}
		else
		{
			MainActivity.sMainActivity.PushSystemMessage("OpenSocialConnectResultUI", "connect", channel);
		}

		// requestMyProfile keeps an already saved channel, so this key is used only when none is
		// stored yet.
		requestMyProfile(NMChannelToAuthKey(channel));
		String fbID = session.getChannelID("Facebook");
		if(fbID != null)
		{
			requestFriendProfile("Facebook");
		}

		// GooglePlus also hands its API client to the pgs helper.
		if(channel == "GooglePlus")
		{
			MainActivity.sMainActivity.pgs.initialize(GooglePlus.getGoogleAPIClient());
		}
	}

	/**
	 * Resumes a GooglePlus connect that connectToChannel stopped for the Google ID sync, taking
	 * the same branch it would have taken from the saved result. Failure codes other than the two
	 * option codes do nothing here.
	 */
	public void processAfterAuthorizeGoogleChannelIDs(String channel)
	{
		Log.d(TAG, "processAfterAuthorizeGoogleChannelIDs");
		int resultCode = this.mConnectChannelResult.getCode();

		if (this.mConnectChannelResult.isSuccess())
		{
			// Success
			passResetMarathon(channel);
		}
		else if (resultCode == 327683 || resultCode == 327682)
		{
			selectChannelConnectOption(channel, this.optionArray);
		}
	}

	/**
	 * Returns true when either scope key is empty, so the caller goes on at once. Otherwise it
	 * sends the ID request and returns false, and the caller stops, leaving
	 * processAfterAuthorizeGoogleChannelIDs to continue the flow.
	 */
	private boolean processAuthorizeGoogleChannelIDs() {
		Log.d(TAG, "processAuthorizeGoogleChannelIDs");

		MainActivity.sMainActivity.pgs.printChannelingLog();
		final String googlePlusScopeKey = MainActivity.sMainActivity.pgs.getGooglePlusScopeKey();
		final String googleGameScopeKey = MainActivity.sMainActivity.pgs.getGoogleGameScopeKey();

		if (googlePlusScopeKey.isEmpty() || googleGameScopeKey.isEmpty()) {
			return true;
		}

		HTTPManager http = new HTTPManager();
		http.requestGooglePIDs(session.getPlayerID(), session.getGameToken(), googleGameScopeKey, googlePlusScopeKey);
		return false;
	}

	/**
	 * Asks the server to map the current player's Google scope IDs to targetPlayerID; with either
	 * key empty it only logs an error and sends nothing.
	 */
	public void processMappingGooglePID(String targetPlayerID) {
		HTTPManager http = new HTTPManager();
		final String googlePlusScopeKey = MainActivity.sMainActivity.pgs.getGooglePlusScopeKey();
		final String googleGameScopeKey = MainActivity.sMainActivity.pgs.getGoogleGameScopeKey();

		if (googlePlusScopeKey.isEmpty() || googleGameScopeKey.isEmpty()) {
			Log.e("PGS", "Invalid GameScopeKey or PlusScopeKey");
			return;
		}

		http.requestMappingPIDInfos(session.getPlayerID(), session.getGameToken(), googleGameScopeKey, googlePlusScopeKey, targetPlayerID);
	}

	/**
	 * Disconnects GooglePlus and, only if that succeeds, reconnects it with bIgnoreMarathon set.
	 * On failure the waiting popup is closed and no reconnect happens.
	 */
	public void restartByMappingGooglePID() {
		Log.d(TAG, "restartByMappingGooglePID");
		Log.e("PGS", "@@@@@@@@@@@@@@@@@ Do restartByMappingGooglePID");
		String channel = "GooglePlus";
		Session.DisconnectFromChannelListener listener = new Session.DisconnectFromChannelListener()
		{
			@Override
			public void onDisconnect(Result result)
			{
				if (result.isSuccess())
				{
					MainActivity.sMainActivity.PushSystemMessage("SocialLoginOK", "GooglePlus", "false");
					MainActivity.sMainActivity.PushSystemMessage("UpdateContents", "" , "");
					if(MainActivity.sMainActivity.bLoginProcess != true)
					{
						MainActivity.sMainActivity.PushSystemMessage("OpenSocialConnectResultUI", "mappingComplete", "GooglePlus");
					}
					connectToChannel("GooglePlus", true);
				}
				else
				{
					Log.i(TAG, "Disconnect From channel fail. result : " + result);
					MainActivity.sMainActivity.PushSystemMessage("CloseWaitingNativePopup", "", "");
					return;
				}
			}
		};
		this.session.disconnectFromChannel(channel, listener);
	}

	/**
	 * All outcomes are handled inside the listener once the session answers the connect.
	 */
	public void connectToChannel(final String channel, final boolean bIgnoreMarathon)
	{
		Session.ConnectToChannelListener listener = new Session.ConnectToChannelListener()
		{
			@Override
			public void onConnect(Result result, List<Session.ChannelConnectOption> optionArray)
			{
				Log.d("PGS","connectToChannel result : " + result.toString());
				Log.d(TAG, optionArray.toString());
				// Stored before branching so that the deferred GooglePlus path can read it later.
				mConnectChannelResult = result;
				if(result.isSuccess())
				{
					Log.d(TAG, "connectToChannel success");
					// An EveryZalvovan success does not call passResetMarathon directly; it sends
					// CheckResetMarathon with the device's Android ID and the session player ID.
					if(channel == "EveryZalvovan")
					{
						String android_id = Settings.Secure.getString(MainActivity.sMainActivity.getContentResolver(),
								Settings.Secure.ANDROID_ID);
						MainActivity.sMainActivity.PushSystemMessage("CheckResetMarathon", android_id, session.getPlayerID());
					}
					else if (channel == "GooglePlus")
					{
						// Sync to server that it has mapping state of GPID and NM-ID.
						session.getPlayerID();
						session.getGameToken();
						// When the Google ID sync request is sent, handling stops here and
						// continues in processAfterAuthorizeGoogleChannelIDs.
						if (!processAuthorizeGoogleChannelIDs()) { return; }
						passResetMarathon(channel);
					}
					else
					{
						passResetMarathon(channel);
					}
				}
				else
				{
					int resultCode = result.getCode();
					// Only these two codes lead to the option-choice path; any other failure goes
					// to the login-fail handling below.
					if(327683 == resultCode || 327682 == resultCode)
					{
						Log.d(TAG, "connectToChannel CHANNELID");
						// Kept on the outer instance for ReceiveAccountNameAndLevel.
						ZalvovanAuth.this.optionArray = optionArray;
						if(channel == "EveryZalvovan")
						{
							String android_id = Settings.Secure.getString(MainActivity.sMainActivity.getContentResolver(),
									Settings.Secure.ANDROID_ID);
							// Reads the option at index 1, so the list must have at least two
							// entries; a null player ID becomes an empty string so the message
							// always carries a string.
							Session.ChannelConnectOption channelConnectOption = optionArray.get(1);
							String playerIDForMarathon = channelConnectOption.getPlayerID();
							if(playerIDForMarathon == null)
								playerIDForMarathon = "";
							MainActivity.sMainActivity.PushSystemMessage("CheckResetMarathon", android_id, playerIDForMarathon);
						}
						else if (channel == "GooglePlus") {
							// Sync to server that it has mapping state of GPID and NM-ID.
							session.getPlayerID();
							session.getGameToken();
							// As on success, a sent sync request defers option selection to
							// processAfterAuthorizeGoogleChannelIDs.
							if (!processAuthorizeGoogleChannelIDs()) { return; }
							selectChannelConnectOption(channel, optionArray);
						}
						else
						{
							selectChannelConnectOption(channel, optionArray);
						}
					}
					else
					{
						// These two codes also show the sign-in fault notice before the fail UI.
						if(result.getCode() == 65539 ||
							result.getCode() == 65540)
						{
							MainActivity.ShowEmergencyNotice(MainActivity.sMainActivity.getString(R.string.embedded_msg_signin_fault));
						}

						// A GooglePlus failure during the login flow also opens the auto-connect
						// cancel UI.
						if(channel == "GooglePlus")
						{
							if(MainActivity.sMainActivity.bLoginProcess == true)
							{
								MainActivity.sMainActivity.PushSystemMessage("OpenAutoConnectCancelUI", "", "");
							}
						}

						if(result.getCode() == 131073)
						{
							MainActivity.sMainActivity.PushSystemMessage("OpenLoginFailUI", "", "");
						}
						else
						{
							MainActivity.sMainActivity.PushSystemMessage("OpenLoginFailUI", "", "");
						}
					}
				}
			}
		};

		this.session.connectToChannel(channel, listener);
	}

	/**
	 * On success it clears the channel's logged-in flag and refreshes contents, showing the result
	 * UI only outside the login flow. On failure it just closes the waiting popup.
	 */
	public void DisconnectFromChannel(final String channel)
	{
		Session.DisconnectFromChannelListener listener = new Session.DisconnectFromChannelListener()
		{
			@Override
			public void onDisconnect(Result result)
			{
				Log.d(TAG, "DisconnectFromhCannel");
				if (result.isSuccess())
				{
					MainActivity.sMainActivity.PushSystemMessage("SocialLoginOK", channel, "false");
					MainActivity.sMainActivity.PushSystemMessage("UpdateContents", "" , "");
					if(MainActivity.sMainActivity.bLoginProcess != true)
					{
						MainActivity.sMainActivity.PushSystemMessage("OpenSocialConnectResultUI", "disconnect", channel);
					}
				}
				else
				{
					Log.i(TAG, "Disconnect From channel fail. result : " + result);
					MainActivity.sMainActivity.PushSystemMessage("CloseWaitingNativePopup", "", "");
					return;
				}
			}
		};
		this.session.disconnectFromChannel(channel, listener);
	}

	/**
	 * Logs every option, then sends the player IDs at indices 0 and 1 so the game can look up both
	 * accounts' names and levels. A list with fewer than two entries throws
	 * IndexOutOfBoundsException.
	 */
	public void selectChannelConnectOption(String channel, List<Session.ChannelConnectOption> channelConnectOptionList)
	{
		Log.d(TAG, "selectChannelConnectOption");
		Log.d(TAG, "channel : " + channel);
		Log.d(TAG, "channelConnectOptionList.size() : " + channelConnectOptionList.size());

		for(int index = 0; index < channelConnectOptionList.size(); index++)
		{
			Log.d(TAG, "selectChannelConnectOption getPlayerID : " + channelConnectOptionList.get(index).getPlayerID()
					+ " getChannelID :" + channelConnectOptionList.get(index).getChannelID());
		}

		String currentPlayerID = channelConnectOptionList.get(0).getPlayerID();
		String otherPlayerID = channelConnectOptionList.get(1).getPlayerID();
		MainActivity.sMainActivity.PushSystemMessage("AccountNameAndLevelReq", currentPlayerID, otherPlayerID);
	}

	/**
	 * Does nothing until optionArray has been saved by a connect. The chosen option is passed to
	 * the session, and its listener acts on the result.
	 */
	public void ReceiveAccountNameAndLevel(int optionIndex)
	{
		if(optionArray == null)
			return;
		if(optionArray.size() < optionIndex)
			return;
		// The value 2 is folded onto 1, so only options 0 and 1 are ever selected.
		if(optionIndex == 2)
			optionIndex = 1;
		final Session.ChannelConnectOption option = optionArray.get(optionIndex);

		final int selectedIndex = optionIndex;
		Session.SelectChannelConnectOptionListener listener = new Session.SelectChannelConnectOptionListener()
		{
			@Override
			public void onSelect(Result result)
			{
				if(result.isSuccess())
				{
					// Choosing index 1 outside the login flow saves that channel as
					// Account.channel, then has the game drop the server connection, return to
					// login and clear all four channel flags.
					if(selectedIndex == 1)
					{
						if(MainActivity.sMainActivity.bLoginProcess == true)
						{
							Log.i(TAG, "selectChannelConnectOption success");
							MainActivity.sMainActivity.BeginMainActivityState();

							MainActivity.sMainActivity.PushSystemMessage("SocialLoginOK", option.getChannelName(), "true");
							MainActivity.sMainActivity.PushSystemMessage("UpdateContents", "" , "");
							requestMyProfile(NMChannelToAuthKey(option.getChannelName()));
							String fbID = session.getChannelID("Facebook");
							if(fbID != null)
								requestFriendProfile("Facebook");
							// Start the security module with the player ID
							if(!MainActivity.sMainActivity.javaIsInDebugMode)
								NmssSa.getInstObj().run(session.getPlayerID());
						}
						else
						{
							// Saved before the logout messages, so the channel key is in place
							// before the next login runs.
							int authKey = NMChannelToAuthKey(option.getChannelName());

							final SharedPreferences.Editor editor = MainActivity.prefs.edit();
							editor.putInt("Account.channel", authKey);
							editor.commit();
							MainActivity.sMainActivity.PushSystemMessage("Setting", "Account.channel", String.valueOf(authKey));

							MainActivity.sMainActivity.PushSystemMessage("DisconnectGameServer", "", "");
							MainActivity.sMainActivity.PushSystemMessage("GoBackToKakaoLogin", "", "");
							MainActivity.sMainActivity.PushSystemMessage("KakaoNeedsLogin", "", "");

							MainActivity.sMainActivity.PushSystemMessage("SocialLoginOK", "Facebook", "false");
							MainActivity.sMainActivity.PushSystemMessage("SocialLoginOK", "AppleGameCenter", "false");
							MainActivity.sMainActivity.PushSystemMessage("SocialLoginOK", "GooglePlus", "false");
							MainActivity.sMainActivity.PushSystemMessage("SocialLoginOK", "EveryZalvovan", "false");
						}
					}
					else
					{
						// Choosing index 0 changes no account; during login it only opens the
						// auto-connect cancel UI.
						if(MainActivity.sMainActivity.bLoginProcess == true)
						{
							MainActivity.sMainActivity.PushSystemMessage("OpenAutoConnectCancelUI", "", "");
						}
					}
				}
				else
				{
					// Any failed selection shows the sign-in fault notice.
					MainActivity.ShowEmergencyNotice(MainActivity.sMainActivity.getString(R.string.embedded_msg_signin_fault));
					Log.i(TAG, "selectChannelConnectOption fail");
				}
			}
		};
		this.session.selectChannelConnectOption(option, listener);
	}

	/**
	 * Gives the key stored in Account.channel and matched by requestMyProfile's switch; 0 means no
	 * channel, and callers treat it as that.
	 */
	public int NMChannelToAuthKey(String nmChannel)
	{
		if(nmChannel == "Facebook")
			return 2;
		else if(nmChannel == "GooglePlus")
			return 4;
		else if(nmChannel == "EveryZalvovan")
			return 5;
		return 0;
	}

	/**
	 * Forwards a profile to the game. Facebook reaches onRequestMyProfileNoResult directly, while
	 * GooglePlus and EveryZalvovan go through onRequestMyProfile, which forwards only on success,
	 * so their null profiles are never pushed. Only NullPointerExceptions thrown while this call
	 * itself runs are caught and printed.
	 */
	public void requestMyProfile(final int _channel)
	{
		try
		{
			requestMyProfile(_channel, new RequestMyProfileListener()
			{
				@Override
				public void onRequestMyProfile(Result result, Profile profile)
				{
					if(result.isSuccess())
						onRequestMyProfileNoResult(profile);
				}

				@Override
				public void onRequestMyProfileNoResult(Profile profile)
				{
					MainActivity.sMainActivity.PushSystemMessage("KakaoUserDataOK", "", "");
					MainActivity.sMainActivity.PushSystemMessageUserData(profile);
				}
			});
		} catch (NullPointerException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Two entry points: one carries a result that still needs checking, and the other passes an
	 * already accepted profile.
	 */
	interface RequestMyProfileListener
	{
		void onRequestMyProfile(Result result, Profile profile);
		void onRequestMyProfileNoResult(Profile profile);
	}

	public void requestFriendProfile(final String channel)
	{

	}

	/**
	 * The first call with no saved key stores the given one; later calls ignore their argument.
	 * For example, with nothing saved, a call with 4 stores 4 and fetches GooglePlus, and a later
	 * call with 2 still fetches GooglePlus.
	 */
	public void requestMyProfile(int channel, RequestMyProfileListener listener)
	{
		// Store the channel if none is saved yet, otherwise use the saved one
		final SharedPreferences prefs = MainActivity.prefs;
		int prvChannel = prefs.getInt("Account.channel", 0);

		if(prvChannel == 0)
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("Account.channel", channel);
			editor.commit();
			MainActivity.sMainActivity.PushSystemMessage("Setting", "Account.channel", String.valueOf(channel));
		}
		else
		{
			channel = prvChannel;
		}

		switch (channel)
		{
			case 2:
				requestFacebookProfile(listener);
				break;
			case 4:
				requestGooglePlusProfile(listener);
				break;
			case 5:
				requestEveryZalvovanProfile(listener);
				break;
			// Any other key fetches nothing, and the listener is never called.
			default:
				break;
		}
	}

	/**
	 * The first callback takes a result plus two arrays, either of which may be null on failure;
	 * the second takes an already accepted array.
	 */
	interface RequestFriendsProfileListener
	{
		void onRequestFriendsProfile(Result result, Profile[] friendsProfile, Profile[] otherFriendsProfile); // otherFriendsProfile can be null
		void onRequestFriendsProfileNoResult(Profile[] friendsProfile);
	}

	public void requestFriendsProfile(final String channel, RequestFriendsProfileListener listener)
	{
	}

	/**
	 * Only Facebook invites are handled; other channels are ignored.
	 */
	public void requestInviteFriends(final String channel, final String message, final String selector)
	{
		if(channel == "Facebook")
		{
			inviteFriends(message, selector);
		}
	}

	/**
	 * Makes a Graph me-request. A null object ends silently without calling the listener.
	 * Otherwise the user's Facebook ID is mapped to a player ID, and the listener is called only
	 * when that mapping contains it.
	 */
	private void requestFacebookProfile(final RequestMyProfileListener listener )
	{
		GraphRequest.newMeRequest(  AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {

			@Override
			public void onCompleted( JSONObject object, GraphResponse response ) {
				if( object == null )  return;

				MyFBappFriends = new Profile[1];
				MyFBjsonObject = new JSONObject[1];
				MyFBjsonObject[0] =  object;
				channelMyIDList.clear();
				channelMyIDList.add(object.optString("id"));

				Facebook.requestProfiles(channelMyIDList, new Facebook.RequestProfilesListener()
				{
					@Override
					public void onReceived(Result result, Map<String, String> idMap)
					{
						if(idMap.containsKey(channelMyIDList.get(0)))
						{
							String playerID = idMap.get(channelMyIDList.get(0));
							MyFBappFriends[0] = new Profile(MyFBjsonObject[0], playerID);
							listener.onRequestMyProfileNoResult(MyFBappFriends[0]);
						}
					}
				});

			}
		} ).executeAsync();
	}

	/**
	 * Asks for up to 1000 friends in one Graph page. An error or a missing data array ends the
	 * list at once with the end message.
	 */
	private void requestFacebookFriends(final RequestFriendsProfileListener listener )
	{
		AccessToken.getCurrentAccessToken();
		Bundle parameters = new Bundle();
		parameters.putString("limit", "1000");
		new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/friends", parameters, HttpMethod.GET,
				new GraphRequest.Callback()
				{
					@Override
					public void onCompleted(GraphResponse response)
					{
						JSONObject object = response.getJSONObject();

						if(response.getError() != null)
						{
							MainActivity.sMainActivity.PushSystemMessage("KakaoAppFriendList","End", "");
							return;
						}

						JSONArray data = null;
						if(object != null)
						{
							try
							{
								data = new JSONArray(object.getString("data"));
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}

						if(data == null)
						{
							MainActivity.sMainActivity.PushSystemMessage("KakaoAppFriendList","End", "");
							return;
						}

						// Resets the shared batch cursor and sizes both arrays to the friend count
						// before the first batch starts at 0.
						FacebookObjectsLength = data.length();
						FacebookListRealEnd = FacebookObjectsLength;
						FacebookListStart = 0;
						FBappFriends = new Profile[FacebookObjectsLength];
						FBjsonObject = new JSONObject[FacebookObjectsLength];


						LoadChannelIDList(data, listener);
					}
				}).executeAsync();
	}

	// Loads the friends in batches of FacebookListLoadCount, recursing until all are loaded
	private void LoadChannelIDList(final JSONArray friendArray, final RequestFriendsProfileListener listener )
	{
		// Cleared each time, because the list holds only one batch.
		channelIDList.clear();
		// Clamped to the total; with start 100, count 50 and 120 friends, the end becomes 120.
		FacebookListEnd = FacebookListStart + FacebookListLoadCount;
		if(FacebookListEnd > FacebookListRealEnd)
			FacebookListEnd = FacebookListRealEnd;

		for(int i = FacebookListStart; i < FacebookListEnd; i++)
		{
			JSONObject friendJSONData = friendArray.optJSONObject(i);

			// The raw JSON is kept at its absolute index so the mapping callback can build the
			// Profile later.
			FBjsonObject[i] = friendJSONData;

			channelIDList.add(friendJSONData.optString("id"));
		}

		Facebook.requestProfiles(channelIDList, new Facebook.RequestProfilesListener()
		{
			@Override
			public void onReceived(Result result, Map<String, String> idMap)
			{
				// A failed mapping returns without advancing or calling the listener, so the load
				// stops at that batch.
				if(!result.isSuccess())
				{
					return;
				}
				else
				{
					int arrayLength = channelIDList.size();
					for(int i = 0; i < arrayLength; i++)
					{
						// Blank IDs are skipped, and their slots stay null.
						if(channelIDList.get(i) == null || channelIDList.get(i).isEmpty())
							continue;

						if(idMap.containsKey(channelIDList.get(i)))
						{
							playerID = idMap.get(channelIDList.get(i));
							// Offset by the batch start, because channelIDList holds only this
							// batch; i = 3 in the batch starting at 50 fills slot 53.
							FBappFriends[FacebookListStart + i] = new Profile(FBjsonObject[FacebookListStart + i], playerID);
						}
					}

					// The next batch starts only from this callback, so batches run one after
					// another, never in parallel.
					FacebookListStart = FacebookListEnd;
					if(FacebookListStart < FacebookListRealEnd)
					{
						LoadChannelIDList(friendArray, listener);
					}
					else
					{
						// The listener gets the whole array, with null slots for unmapped friends,
						// and then the game gets the end message.
						listener.onRequestFriendsProfileNoResult(FBappFriends);
						MainActivity.sMainActivity.PushSystemMessage("KakaoAppFriendList","End", "");
					}
				}
			}
		});


	}

	/**
	 * Shows the Facebook app invite dialog only when the SDK reports that it can be shown;
	 * otherwise nothing happens.
	 */
	private void inviteFriends(String message, String selector)
	{
		if (AppInviteDialog.canShow()) {
			AppInviteContent content = new AppInviteContent.Builder()
					.setApplinkUrl("https://fb.me/YOUR_APP_LINK_ID")
					.setPreviewImageUrl("http://images.example/web/event/gallery_img1.jpg")
					.build();

			AppInviteDialog.show(MainActivity.sMainActivity, content);
		}
	}

	/**
	 * Converts the GooglePlus profile and passes it with the raw result, or passes null with the
	 * result on failure.
	 */
	private void requestGooglePlusProfile(final RequestMyProfileListener listener )
	{
		GooglePlus.requestMyProfile(new GooglePlus.RequestMyProfileListener()
		{
			@Override public void onReceived(Result result, GooglePlus.GooglePlusProfile profile)
			{
				Profile _profile;
				if(result.isSuccess())
				{
					Log.i(TAG, "requestGooglePlusProfile success.");
					_profile = new Profile(profile);
				}
				else
				{
					Log.i(TAG, "requestGooglePlusProfile fail. " + result);

					_profile = null;
				}

				listener.onRequestMyProfile(result, _profile);
			}
		});

	}

	/**
	 * On success both friend lists become Profile arrays of the same size and order; on failure
	 * both arrays stay null, and the listener still gets the result.
	 */
	private void requestGooglePlusFriends(final RequestFriendsProfileListener listener )
	{
		GooglePlus.requestFriends(new GooglePlus.RequestFriendsListener()
		{
			@Override public void onReceived(Result result, List<GooglePlus.GooglePlusProfile> friends, List<GooglePlus.GooglePlusProfile> otherFriends)
			{
				Profile profile[] = null;
				Profile otherFriendsProfile[] = null;
				if(result.isSuccess())
				{
					Log.i(TAG, "requestGooglePlusFriends success.");

					profile = new Profile[friends.size()];
					int i = 0;
					for (GooglePlus.GooglePlusProfile gpProfile : friends)
					{
						profile[i] = new Profile(gpProfile);
						++i;
					}

					// otherFriendsProfile can be null.
					otherFriendsProfile = new Profile[otherFriends.size()];
					i = 0;
					for (GooglePlus.GooglePlusProfile gpProfile : otherFriends)
					{
						otherFriendsProfile[i] = new Profile(gpProfile);
						++i;
					}
				}
				else
				{
					Log.i(TAG, "requestGooglePlusFriends fail. " + result);
				}

				listener.onRequestFriendsProfile(result, profile, otherFriendsProfile);
			}
		});

	}

	/**
	 * Same flow as the GooglePlus profile request, using the EveryZalvovan profile type.
	 */
	private void requestEveryZalvovanProfile(final RequestMyProfileListener listener )
	{
		EveryZalvovan.requestMyProfile(new EveryZalvovan.RequestMyProfileListener()
		{
			@Override public void onReceived(Result result, EveryZalvovan.EveryZalvovanProfile profile)
			{
				Profile _profile;
				if(result.isSuccess())
				{
					Log.i(TAG, "requestEveryZalvovanProfile success.");
					_profile = new Profile(profile);
				}
				else
				{
					Log.i(TAG, "requestEveryZalvovanProfile fail. " + result);

					_profile = null;
				}

				listener.onRequestMyProfile(result, _profile);
			}
		});

	}

	/**
	 * Same conversion as the GooglePlus friend request: on success both lists are mapped in order,
	 * and on failure both arrays stay null.
	 */
	private void requestEveryZalvovanFriends(final RequestFriendsProfileListener listener )
	{
		EveryZalvovan.requestFriends(new EveryZalvovan.RequestFriendsListener()
		{
			@Override public void onReceived(Result result, List<EveryZalvovan.EveryZalvovanProfile> friends, List<EveryZalvovan.EveryZalvovanProfile> otherFriends)
			{
				Profile profile[] = null;
				Profile otherFriendsProfile[] = null;
				if(result.isSuccess())
				{
					Log.i(TAG, "requestEveryZalvovanFriends success.");

					profile = new Profile[friends.size()];
					int i = 0;
					for (EveryZalvovan.EveryZalvovanProfile ezProfile : friends)
					{
						profile[i] = new Profile(ezProfile);
						++i;
					}

					// otherFriendsProfile can be null.
					otherFriendsProfile = new Profile[otherFriends.size()];
					i = 0;
					for (EveryZalvovan.EveryZalvovanProfile ezProfile : otherFriends)
					{
						otherFriendsProfile[i] = new Profile(ezProfile);
						++i;
					}
				}
				else
				{
					Log.i(TAG, "requestEveryZalvovanFriends fail. " + result);
				}

				listener.onRequestFriendsProfile(result, profile, otherFriendsProfile);
			}
		});

	}
}
