/*
 * Connects the game to Google Play Games Services through one GoogleApiClient that initialize
 * hands in. It covers achievements, events, quests and a single leaderboard. Most calls first
 * check isSignedIn, so a call made before initialize or while the client is disconnected does
 * nothing. Quest and leaderboard loads block on PendingResult.await. Each load flattens its
 * entries into one list of strings and passes the list, with the entry count, to MainActivity
 * through PushSystemMessageManyValue. The needReload flags decide whether a load skips cached
 * data, and myScore keeps the player's running score between additive leaderboard reports.
 */
package com.zalvovan.sknightsjp;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestBuffer;
import com.google.android.gms.games.quest.QuestUpdateListener;
import com.google.android.gms.games.quest.Quests;
import com.zalvovan.GooglePlus;

import java.nio.charset.Charset;
import java.util.ArrayList;

public class GooglePlayGameService implements QuestUpdateListener {

    /**
     * Set by initialize and null until then, which isSignedIn treats as signed out.
     */
    private GoogleApiClient mGoogleApiClient = null;
    private String leaderboardID = "CgkIvIOOluYMEAIQBg"; // GPGS 리더보드 ID
    /**
     * Set to true after a score is submitted, so the next top-scores load asks the server instead
     * of using cached data. _RequestLeaderBoardInfo clears it as soon as the request is made.
     */
    private boolean needReloadLeaderboard = true;
    /**
     * Passed as the force-reload argument of every quest list load; acceptQuest sets it to true
     * before reloading.
     */
    private boolean needReloadQuest = true;
    /**
     * Running total for ReportLeaderboardAddScore. Zero also means "not fetched yet", so the next
     * add first loads the stored score.
     */
    private int myScore = 0;
    private boolean isQuestUpdateListenerRegistered = false; // 퀘스트 업데이트 리스너를 한번만 등록 하기 위한 변수

    /**
     * Returns the activity kept in MainActivity's static field. It is used to start the Games
     * screens and to send results on to the game.
     */
    private MainActivity main() {
        return MainActivity.sMainActivity;
    }

    public void initialize(GoogleApiClient client) {
        mGoogleApiClient = client;

        // Registers the quest listener only when the client is already connected; otherwise
        // submitEvent registers it later. The flag keeps both paths from registering twice.
        if(isSignedIn() && !isQuestUpdateListenerRegistered) {
            Games.Quests.registerQuestUpdateListener(mGoogleApiClient, this);
            isQuestUpdateListenerRegistered = true;
        }
    }

    public String getGooglePlusScopeKey() {
        try {
            Log.e("PGS", "getGooglePlusScopeKey is null.");
            return "";
        } catch(Exception ex) {
            Log.e("PGS", "getGooglePlusScopeKey is null.");
            Log.e("PGS", "exception : " + ex.toString());
            return "";
        }
    }

    /**
     * Reads the player ID through the client held by GooglePlus, not through mGoogleApiClient. A
     * null ID or any exception returns the empty string, so callers never receive null.
     */
    public String getGoogleGameScopeKey() {
        try {
            String playerID = Games.Players.getCurrentPlayerId(GooglePlus.getGoogleAPIClient());
            if(playerID == null) {
                Log.e("PGS", "getGoogleGameScopeKey is null.");
                return "";
            }else {
                return playerID;
            }
        } catch(Exception ex) {
            Log.e("PGS", "getGoogleGameScopeKey is null.");
            Log.e("PGS", "exception : " + ex.toString());
            return "";
        }
    }

    public void printChannelingLog() {
        Log.v("PGS", "gameScopeKey : " + getGoogleGameScopeKey());
        Log.v("PGS", "plusScopeKey : " + getGooglePlusScopeKey());
    }

    public boolean isSignedIn() {
        // Signed in means a client was given and is connected at the moment of the call.
        return (mGoogleApiClient != null && mGoogleApiClient.isConnected());
    }

    public void unlockAchievement(String id) {
        if(isSignedIn()) {
            Games.Achievements.unlock(mGoogleApiClient, id);
        }
    }

    public void revealAchievement(String id) {
        if(isSignedIn()) {
            Games.Achievements.reveal(mGoogleApiClient, id);
        }
    }

    public void incrementAchievement(String id, int value) {
        if(isSignedIn()) {
            Games.Achievements.increment(mGoogleApiClient, id, value);
        }
    }

    /**
     * Sets the step count directly, while incrementAchievement adds to the current count.
     */
    public void setStepsAchievement(String id, int stepvalue) {
        if(isSignedIn()) {
            Games.Achievements.setSteps(mGoogleApiClient, id, stepvalue);
        }
    }

    public void showAchievement() throws SecurityException {
        if(isSignedIn() && mGoogleApiClient != null) {
            if(mGoogleApiClient.isConnected() == false)
                mGoogleApiClient.reconnect();
            if(isSignedIn()) {
                Intent intent = Games.Achievements.getAchievementsIntent(mGoogleApiClient);
                main().startActivityForResult(intent, 1);
            }
        }
    }

    public void StartRecording() {
        Log.i("PGS", "showVideoOverlay()");

    }

    public void showQuests() throws SecurityException {
        if(isSignedIn()) {
            Intent intent = Games.Quests.getQuestsIntent(mGoogleApiClient, Quests.SELECT_ALL_QUESTS);
            main().startActivityForResult(intent, 0);
        }
    }

    public void submitEvent(String id, int value) {
        Log.i("PGS", "PGS - submitEvent : " + id + ", " + value);

        if(isSignedIn()) {
            // Lazy registration for the case where initialize ran before the client connected.
            // Events can advance quests, and a completed quest reaches onQuestCompleted only
            // through this listener.
            if(!isQuestUpdateListenerRegistered) {
                Games.Quests.registerQuestUpdateListener(mGoogleApiClient, this);
                isQuestUpdateListenerRegistered = true;
            }
            Games.Events.increment(mGoogleApiClient, id, value);
        }
    }

    public void retrievingQuests() throws SecurityException {
        if(!isSignedIn()) {
            return;
        }
        _retrievingQuests();
    }

    private void _retrievingQuests() {
        MessageUtil.debug_toast("_retrievingQuests");
        // Loads all quests with sort-order argument 1 and needReloadQuest as force-reload. await
        // blocks the calling thread until the load finishes.
        PendingResult<Quests.LoadQuestsResult> pendingResult = Games.Quests.load(mGoogleApiClient, Quests.SELECT_ALL_QUESTS, 1, needReloadQuest);
        Quests.LoadQuestsResult questResult = pendingResult.await();
        if(questResult.getStatus().isSuccess()) {
            ArrayList<String> list = new ArrayList<String>();

            QuestBuffer qBuffer = questResult.getQuests();
            int count = qBuffer.getCount();
            MessageUtil.debug_toast("quest load success : " + count);
            // Each quest adds exactly ten strings in a fixed order: ID, name, description, state,
            // milestone state, reward, current progress, target progress, start time and end time.
            // The list therefore splits into groups of ten, so two quests give twenty strings and
            // the count "2".
            for(int idx = 0; idx < count; idx++) {
                Quest quest = qBuffer.get(idx);
                String questID = quest.getQuestId();
                String questName = quest.getName();
                String questDescription = quest.getDescription();
                String questState = Integer.toString(quest.getState());

                // Only the current milestone is reported. Quest state and milestone state are sent
                // as their integer codes in decimal text.
                String milestoneState = Integer.toString(quest.getCurrentMilestone().getState());
                String milestoneReward = GetRewardString(quest);
                String currentProgress = Long.toString(quest.getCurrentMilestone().getCurrentProgress());
                String targetProgress = Long.toString(quest.getCurrentMilestone().getTargetProgress());

                String startTimeStamp = Long.toString(quest.getStartTimestamp());
                String endTimeStamp = Long.toString(quest.getEndTimestamp());

                list.add(questID);
                list.add(questName);
                list.add(questDescription);
                list.add(questState);

                list.add(milestoneState);
                list.add(milestoneReward);
                list.add(currentProgress);
                list.add(targetProgress);

                list.add(startTimeStamp);
                list.add(endTimeStamp);

                Log.d("PGS", "PGS Quest : " + questName + ", " + questState + ", " +milestoneState);
                Log.d("PGS", "PGS Quest.EventID : " + quest.getCurrentMilestone().getEventId());
            }
            // Released only after every value has been copied into strings, and before the list is
            // pushed.
            qBuffer.release();
            main().PushSystemMessageManyValue("PGSQuestList", Integer.toString(count), list);
        } else {
            MessageUtil.debug_toast("quest load fail");
        }
    }

    /**
     * Called by Games when a quest completes; only the quest name is forwarded to the game.
     */
    @Override
    public void onQuestCompleted(Quest quest) {
        Log.i("PGS", "PGS - onQuestCompleted : " + quest.getName());
        main().PushSystemMessage("PGSQuestClear", "", quest.getName());
    }

    /**
     * After a successful accept, forces a fresh load and pushes the new quest list. A failed
     * accept reports nothing. This method blocks on await.
     */
    public void acceptQuest(String questID) {
        Log.i("PGS", "PGS - acceptQuest : " + questID);
        if(!isSignedIn()) {
            return;
        }
        PendingResult<Quests.AcceptQuestResult> pendingResult = Games.Quests.accept(mGoogleApiClient, questID);
        Quests.AcceptQuestResult result = pendingResult.await();
        if(result.getStatus().isSuccess()) {
            needReloadQuest = true;
            _retrievingQuests();
        }
    }

    public void OnPGSQuestCompleted(String questID) {
        if(!isSignedIn()) {
            return;
        }

        Log.i("PGS", "PGS - OnPGSQuestCompleted : " + questID);
        // Loads just this quest by ID with force-reload set to true; the first result is then
        // claimed.
        PendingResult<Quests.LoadQuestsResult> pendingResult = Games.Quests.loadByIds(mGoogleApiClient, true, questID);
        Quests.LoadQuestsResult questResult = pendingResult.await();
        if(questResult.getStatus().isSuccess() && questResult.getQuests().getCount() > 0) {
            Quest quest = questResult.getQuests().get(0);
            claimQuestReward(quest);
        }
        questResult.getQuests().release();
    }

    private void claimQuestReward(Quest quest) {
        if(!isSignedIn()) {
            return;
        }

        Log.i("PGS", "PGS - claimQuestReward : " + quest.getName());
        // Claims the milestone that is current in the passed Quest object. On success it sends
        // that milestone's state, read from the object loaded before the claim, together with the
        // reward text.
        PendingResult<Quests.ClaimMilestoneResult> pendingResult = Games.Quests.claim(mGoogleApiClient, quest.getQuestId(), quest.getCurrentMilestone().getMilestoneId());
        Quests.ClaimMilestoneResult result = pendingResult.await();
        if(result.getStatus().isSuccess()) {
            String state = Integer.toString(quest.getCurrentMilestone().getState());
            String reward = GetRewardString(quest);
            main().PushSystemMessage("PGSQuestComplete", state, reward);
        }
    }

    public String GetRewardString(Quest quest) {
        // The milestone's completion reward data is raw bytes, decoded here as UTF-8 into the text
        // sent to the game.
        return new String(quest.getCurrentMilestone().getCompletionRewardData(), Charset.forName("UTF-8"));
    }

    public void ReportLeaderboard(int score) {
        MessageUtil.debug_toast("ReportLeaderboard : " + score);
        if(isSignedIn()) {
            // Submits the absolute score given and marks the leaderboard for a fresh load.
            Games.Leaderboards.submitScore(mGoogleApiClient, leaderboardID, score);
            needReloadLeaderboard = true;
        }
    }

    public void ReportLeaderboardAddScore(int score) {
        MessageUtil.debug_toast("ReportLeaderboardAddScore : " + score);
        if(isSignedIn()) {
            // Zero stands for "not loaded", so the stored score is fetched first with a blocking
            // call; a real stored score of zero is fetched again on every add. Example: stored 120
            // plus score 30 gives myScore 150, which is then submitted.
            if(myScore == 0) {
                GetCurrentLeaderboardScore();
            }
            myScore += score;
            MessageUtil.debug_toast("CurrentLeaderboardScore : " + myScore);
            // A negative total, such as 10 plus -25 giving -15, stays in myScore but is not
            // submitted.
            if(myScore >= 0) {
                Games.Leaderboards.submitScore(mGoogleApiClient, leaderboardID, myScore);
                needReloadLeaderboard = true;
            }
        }
    }

    private boolean isScoreResultValid(Leaderboards.LoadPlayerScoreResult scoreResult) {
        // Valid only when the result is non-null and its status is exactly STATUS_OK. Any other
        // result makes the caller keep its old myScore.
        return scoreResult != null && scoreResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK;
    }

    public void RequestLeaderBoardInfo() throws SecurityException {
        MessageUtil.debug_toast("RequestLeaderBoardInfo");
        if(isSignedIn()) {
            _RequestLeaderBoardInfo();
        }
    }

    private void _RequestLeaderBoardInfo() {

        // Requests up to 25 all-time public top scores. The request forces a server reload only if
        // a score was submitted since the last load.
        PendingResult<Leaderboards.LoadScoresResult> pendingResult =
                Games.Leaderboards.loadTopScores(mGoogleApiClient, leaderboardID, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC, 25, needReloadLeaderboard);
        needReloadLeaderboard = false;
        Leaderboards.LoadScoresResult result = pendingResult.await();
        if(result.getStatus().isSuccess()) {
            ArrayList<String> list = new ArrayList<String>();

            LeaderboardScoreBuffer buffer = result.getScores();
            int count = buffer.getCount();
            MessageUtil.debug_toast("loadTopScores - success : " + count);
            // Each entry adds eight strings: icon URL, level, total XP, player ID, display name,
            // display rank, display score and timestamp. A full page of 25 entries gives 200
            // strings.
            for(int i = 0; i < count; i++) {
                LeaderboardScore score = buffer.get(i);
                Player player = score.getScoreHolder();

                String playerIconImageUrl = player.getIconImageUrl();
                // Level and XP come from the score holder's player level info, not from the score
                // itself.
                String shareLevel = Integer.toString(player.getLevelInfo().getCurrentLevel().getLevelNumber());
                String shareExp = Long.toString(player.getLevelInfo().getCurrentXpTotal());

                // Player 부분
                String playerID = player.getPlayerId();
                String displayName = player.getDisplayName();

                // Score 부분
                String displayRank = score.getDisplayRank();
                String displayScore = score.getDisplayScore();
                String timestamp = Long.toString(score.getTimestampMillis());

                list.add(playerIconImageUrl);
                list.add(shareLevel);
                list.add(shareExp);

                list.add(playerID);
                list.add(displayName);
                list.add(displayRank);
                list.add(displayScore);
                list.add(timestamp);
            }
            buffer.release();
            main().PushSystemMessageManyValue("LeaderBoardInfo", Integer.toString(count), list);
        } else {
            MessageUtil.debug_toast("loadTopScores - fail : " + result.getStatus());
        }
        // Refreshes myScore after every top-scores request, whether or not that request succeeded.
        GetCurrentLeaderboardScore();
    }

    public void GetCurrentLeaderboardScore() {
        if(isSignedIn()) {
            PendingResult<Leaderboards.LoadPlayerScoreResult> scoreResult =
                    Games.Leaderboards.loadCurrentPlayerLeaderboardScore(mGoogleApiClient, leaderboardID, LeaderboardVariant.TIME_SPAN_ALL_TIME,
                            LeaderboardVariant.COLLECTION_PUBLIC);

            Leaderboards.LoadPlayerScoreResult plresult = scoreResult.await();
            if (isScoreResultValid(plresult)) {
                if(plresult.getScore() != null) {
                    // The raw score is a long and is narrowed to int here. A player with no score
                    // on this leaderboard resets myScore to 0.
                    myScore = (int)plresult.getScore().getRawScore();
                } else {
                    myScore = 0;
                }
            }
        }
    }
}
