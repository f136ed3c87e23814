/*
 * Static entry points that pass the game's calls on to the GooglePlusImpl singleton, along with
 * the listener types and the profile class those calls use. The application context they pass
 * comes from ActivityManager, which sets it when a session is created. Before
 * Session.createSession runs, requestMyProfile and requestFriends hand over a null context.
 */
package com.zalvovan;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Player;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.googleplus.GooglePlusImpl;

import java.util.List;

/**
 * The game's entry to the GooglePlus channel plug-in, GooglePlusImpl.
 */
public class GooglePlus {
    /**
     * Asks Google for the account id too, which the server mapping after sign-in needs.
     */
    public static boolean ADD_PLUS_SCOPE = true;

    /**
     * Returns whatever client GooglePlusImpl currently holds; nothing is created here.
     */
    public static GoogleApiClient getGoogleAPIClient() {
        return GooglePlusImpl.getInstance().getGooglePlusClient();
    }

    public static void requestMyProfile(RequestMyProfileListener listener) {
        GooglePlusImpl.getInstance().requestMyProfile(ActivityManager.getInstance().getApplicationContext(), listener);
    }

    public static void requestFriends(RequestFriendsListener listener) {
        GooglePlusImpl.getInstance().requestFriends(ActivityManager.getInstance().getApplicationContext(), listener);
    }

    public interface AuthenticateListener {
        void onAuthenticated(Result result);
    }

    public interface RequestMyProfileListener {
        void onReceived(Result result, GooglePlusProfile profile);
    }

    public interface RequestFriendsListener {
        void onReceived(Result result, List<GooglePlusProfile> friends, List<GooglePlusProfile> otherFriends);
    }

    public static class GooglePlusProfile {
        /**
         * Not final, unlike the other fields: the constructor leaves it null, and it only gets a
         * value through setPlayerID.
         */
        private String playerID;
        private final String googlePlusID;
        private final String nickname;
        private final String profileImageURL;

        /**
         * Copies the Games Player's ID, display name and icon URL. The Google player ID goes into
         * googlePlusID, not playerID.
         */
        public GooglePlusProfile(Player player) {
            googlePlusID = player.getPlayerId();
            nickname = player.getDisplayName();
            profileImageURL = player.getIconImageUrl();
        }

        public void setPlayerID(String playerID) {
            this.playerID = playerID;
        }

        public String getPlayerID() {
            return playerID;
        }

        public String getGooglePlusID() {
            return googlePlusID;
        }

        public String getNickname() {
            return nickname;
        }

        public String getProfileImageURL() {
            return profileImageURL;
        }
    }
}
