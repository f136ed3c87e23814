// Stand-in for Google Play services: a quest's milestone, as loaded.
package com.google.android.gms.games.quest;

import com.google.android.gms.Device;

import java.nio.charset.StandardCharsets;

public final class Milestone {
    private final Device.QuestDefinition quest;
    private final long state, currentProgress;

    Milestone(Device.QuestDefinition quest, long[] progress) {
        this.quest = quest;
        state = progress[1];
        currentProgress = progress[2];
    }

    /**
     * Built from the quest id in this stub, one per quest, whereas Play Games returns the
     * milestone's own id.
     */
    public String getMilestoneId() {
        return quest.id + "-milestone";
    }

    public String getEventId() {
        return quest.eventId;
    }

    public int getState() {
        return (int) state;
    }

    public long getCurrentProgress() {
        return currentProgress;
    }

    public long getTargetProgress() {
        return quest.target;
    }

    public byte[] getCompletionRewardData() {
        return quest.reward.getBytes(StandardCharsets.UTF_8);
    }
}
