// Stand-in for Google Play services: Play Games quests as a test defined them, with each player's progress.
package com.google.android.gms.games.quest;

import android.content.Intent;

import com.google.android.gms.Device;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Outcome;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class Quests {
    /** Quest states, which are also their selectors, and milestone states. */
    private static final int UPCOMING = 1, OPEN = 2, ACCEPTED = 3, COMPLETED = 4, EXPIRED = 5, FAILED = 6;
    private static final int NOT_STARTED = 1, NOT_COMPLETED = 2, COMPLETED_NOT_CLAIMED = 3, CLAIMED = 4;
    public static final int[] SELECT_ALL_QUESTS = {UPCOMING, OPEN, ACCEPTED, COMPLETED, EXPIRED, FAILED};

    public static final class LoadQuestsResult extends Outcome {
        private final QuestBuffer quests;

        LoadQuestsResult(Status status, List<Quest> quests) {
            super(status);
            this.quests = new QuestBuffer(quests);
        }

        public QuestBuffer getQuests() {
            return quests;
        }
    }

    public static final class AcceptQuestResult extends Outcome {
        AcceptQuestResult(Status status) {
            super(status);
        }
    }

    public static final class ClaimMilestoneResult extends Outcome {
        ClaimMilestoneResult(Status status) {
            super(status);
        }
    }

    public void registerQuestUpdateListener(GoogleApiClient client, QuestUpdateListener listener) {
        synchronized (Device.class) {
            Device.questListeners.put(client, listener);
        }
    }

    /** Play Games' own quests screen. */
    public Intent getQuestsIntent(GoogleApiClient client, int[] questSelectors) {
        return new Intent("com.google.android.gms.games.SHOW_QUESTS").putExtra("questSelectors", questSelectors);
    }

    /** sortOrder 0 puts those ending soonest first, 1 those updated most recently. */
    public PendingResult<LoadQuestsResult> load(GoogleApiClient client, int[] questSelectors, int sortOrder, boolean forceReload) {
        List<Quest> quests = new ArrayList<>();
        synchronized (Device.class) {
            Device.Account account = Device.player(client);
            if (account == null)
                return new PendingResult<>(new LoadQuestsResult(Device.SIGN_IN_REQUIRED, quests));
            for (Device.QuestDefinition definition : Device.quests.values()) {
                Quest quest = quest(account, definition);
                // Selectors match only the six quest states here, unlike Play Games, which also
                // has selectors such as completed-unclaimed and ending-soon.
                for (int selector : questSelectors)
                    if (selector == quest.getState())
                        quests.add(quest);
            }
        }
        quests.sort(sortOrder == 0 ? Comparator.comparingLong(Quest::getEndTimestamp) : Comparator.comparingLong((Quest quest) -> -quest.update));
        return new PendingResult<>(new LoadQuestsResult(Device.OK, quests));
    }

    public PendingResult<LoadQuestsResult> loadByIds(GoogleApiClient client, boolean forceReload, String... questIds) {
        List<Quest> quests = new ArrayList<>();
        synchronized (Device.class) {
            Device.Account account = Device.player(client);
            if (account == null)
                return new PendingResult<>(new LoadQuestsResult(Device.SIGN_IN_REQUIRED, quests));
            for (String questId : questIds)
                if (Device.quests.containsKey(questId))
                    quests.add(quest(account, Device.quests.get(questId)));
        }
        return new PendingResult<>(new LoadQuestsResult(Device.OK, quests));
    }

    /** Only an open quest can be accepted; its milestone then counts the event from zero. */
    public PendingResult<AcceptQuestResult> accept(GoogleApiClient client, String questId) {
        synchronized (Device.class) {
            Device.Account account = Device.player(client);
            Device.QuestDefinition definition = Device.quests.get(questId);
            if (account == null)
                return new PendingResult<>(new AcceptQuestResult(Device.SIGN_IN_REQUIRED));
            if (definition == null || quest(account, definition).getState() != OPEN)
                return new PendingResult<>(new AcceptQuestResult(new Status(8002, "quest is not open: " + questId)));
            update(account, definition, ACCEPTED, NOT_COMPLETED);
            return new PendingResult<>(new AcceptQuestResult(Device.OK));
        }
    }

    public PendingResult<ClaimMilestoneResult> claim(GoogleApiClient client, String questId, String milestoneId) {
        synchronized (Device.class) {
            Device.Account account = Device.player(client);
            Device.QuestDefinition definition = Device.quests.get(questId);
            if (account == null)
                return new PendingResult<>(new ClaimMilestoneResult(Device.SIGN_IN_REQUIRED));
            Milestone milestone = definition == null ? null : quest(account, definition).getCurrentMilestone();
            if (milestone == null || !milestone.getMilestoneId().equals(milestoneId) || milestone.getState() != COMPLETED_NOT_CLAIMED)
                return new PendingResult<>(new ClaimMilestoneResult(new Status(8001, "milestone is not claimable: " + milestoneId)));
            update(account, definition, COMPLETED, CLAIMED);
            return new PendingResult<>(new ClaimMilestoneResult(Device.OK));
        }
    }

    /** Events.increment: the event advances the player's accepted quests that count it. */
    public static void advance(GoogleApiClient client, Device.Account account, String eventId, long amount) {
        for (Device.QuestDefinition definition : Device.quests.values()) {
            if (!definition.eventId.equals(eventId) || quest(account, definition).getState() != ACCEPTED)
                continue;
            long[] progress = update(account, definition, ACCEPTED, NOT_COMPLETED);
            progress[2] = Math.min(definition.target, progress[2] + amount);
            if (progress[2] < definition.target)
                continue;
            update(account, definition, COMPLETED, COMPLETED_NOT_CLAIMED);
            final Quest quest = quest(account, definition);
            final QuestUpdateListener listener = Device.questListeners.get(client);
            if (listener != null)
                Device.post(() -> listener.onQuestCompleted(quest));
        }
    }

    /** {quest state, milestone state, progress, update number} */
    private static long[] progress(Device.Account account, Device.QuestDefinition definition) {
        return account.quests.computeIfAbsent(definition.id, id -> new long[] {OPEN, NOT_STARTED, 0, 0});
    }

    private static long[] update(Device.Account account, Device.QuestDefinition definition, int state, int milestoneState) {
        long[] progress = progress(account, definition);
        progress[0] = state;
        progress[1] = milestoneState;
        progress[3] = ++Device.updates;
        return progress;
    }

    /** Outside its time an open quest is upcoming or expired, and an accepted one has failed. */
    private static Quest quest(Device.Account account, Device.QuestDefinition definition) {
        long[] progress = progress(account, definition);
        long now = System.currentTimeMillis();
        int state = (int) progress[0];
        if (state != COMPLETED && now < definition.start)
            state = UPCOMING;
        else if (state != COMPLETED && now > definition.end)
            state = state == ACCEPTED ? FAILED : EXPIRED;
        return new Quest(definition, state, progress);
    }
}
