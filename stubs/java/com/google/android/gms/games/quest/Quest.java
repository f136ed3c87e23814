// Stand-in for Google Play services: a quest and the player's progress on it, as loaded.
package com.google.android.gms.games.quest;

import com.google.android.gms.Device;

public final class Quest {
    private final Device.QuestDefinition quest;
    private final int state;
    private final Milestone currentMilestone;
    final long update;

    Quest(Device.QuestDefinition quest, int state, long[] progress) {
        this.quest = quest;
        this.state = state;
        currentMilestone = new Milestone(quest, progress);
        update = progress[3];
    }

    public String getQuestId() {
        return quest.id;
    }

    public String getName() {
        return quest.name;
    }

    public String getDescription() {
        return quest.description;
    }

    public int getState() {
        return state;
    }

    public long getStartTimestamp() {
        return quest.start;
    }

    public long getEndTimestamp() {
        return quest.end;
    }

    public Milestone getCurrentMilestone() {
        return currentMilestone;
    }
}
