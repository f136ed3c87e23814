// Stand-in for Google Play services: the one place where a test sets what the device and the Play console would hold.
package com.google.android.gms;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;

/** No Google account is on the device, and no quest is defined, until a test's own call says so. */
public final class StandIn {
    /** The device's Google account and its Play Games player; a null accountId removes it. */
    public static void setDeviceAccount(String accountId, String playerId, String displayName, String serverAuthCode) {
        synchronized (Device.class) {
            if (accountId == null) {
                Device.account = null;
                return;
            }
            Device.Account account = Device.account(playerId, displayName);
            account.accountId = accountId;
            account.serverAuthCode = serverAuthCode;
            Device.account = account;
        }
    }

    public static void setPlayServicesAvailable(boolean available) {
        Device.available = available;
    }

    /**
     * The user's answer on the open sign-in screen: picks the device's account (which then counts as
     * signed in to this app), or backs out. Returns the data intent for onActivityResult.
     */
    public static Intent signInResult(boolean pickAccount) {
        synchronized (Device.class) {
            if (Device.signInOptions == null)
                throw new IllegalStateException("no sign-in screen is open");
            Intent data = new Intent();
            if (!pickAccount || Device.account == null) {
                Device.signInOptions = null;
                return data.putExtra(Device.EXTRA_STATUS, GoogleSignInStatusCodes.SIGN_IN_CANCELLED);
            }
            GoogleSignInAccount account = Device.signInOptions.account(Device.account);
            Device.signInOptions = null;
            Device.appAccountId = Device.account.accountId;
            Device.account.played();
            return data.putExtra(Device.EXTRA_STATUS, 0).putExtra(Device.EXTRA_ID, account.getId())
                    .putExtra(Device.EXTRA_AUTH_CODE, account.getServerAuthCode());
        }
    }

    /** A quest with one milestone, reached when the event counts targetCount after the quest is accepted. */
    public static void defineQuest(String questId, String name, String description, String eventId, long targetCount,
            String reward, long startMillis, long endMillis) {
        synchronized (Device.class) {
            Device.quests.put(questId, new Device.QuestDefinition(questId, name, description, eventId, targetCount,
                    reward, startMillis, endMillis));
        }
    }

    /** Another player's score, as their own device would submit it. */
    public static void postScore(String leaderboardId, String playerId, String displayName, long score) {
        synchronized (Device.class) {
            Device.account(playerId, displayName).submit(leaderboardId, score);
        }
    }

    /** "hidden", "revealed" or "unlocked", for the device account's player. */
    public static String achievementState(String achievementId) {
        synchronized (Device.class) {
            return Device.account == null ? null : Device.account.achievements.getOrDefault(achievementId, "hidden");
        }
    }

    public static int achievementSteps(String achievementId) {
        synchronized (Device.class) {
            return Device.account == null ? 0 : Device.account.steps.getOrDefault(achievementId, 0);
        }
    }

    public static long eventCount(String eventId) {
        synchronized (Device.class) {
            return Device.account == null ? 0 : Device.account.events.getOrDefault(eventId, 0L);
        }
    }

    public static void reset() {
        synchronized (Device.class) {
            Device.account = null;
            Device.appAccountId = null;
            Device.available = true;
            Device.signInOptions = null;
            Device.players.clear();
            Device.quests.clear();
            Device.questListeners.clear();
            Device.updates = 0;
        }
    }
}
