// Stand-in for Google Play services: loaded quests.
package com.google.android.gms.games.quest;

import java.util.List;

public final class QuestBuffer {
    private final List<Quest> quests;

    QuestBuffer(List<Quest> quests) {
        this.quests = quests;
    }

    public int getCount() {
        return quests.size();
    }

    public Quest get(int position) {
        return quests.get(position);
    }

    /** Frees the loaded quests; the buffer is empty after. */
    public void release() {
        quests.clear();
    }
}
