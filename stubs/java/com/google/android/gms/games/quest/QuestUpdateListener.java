// Stand-in for Google Play services: told on the main looper when a quest completes.
package com.google.android.gms.games.quest;

public interface QuestUpdateListener {
    void onQuestCompleted(Quest quest);
}
