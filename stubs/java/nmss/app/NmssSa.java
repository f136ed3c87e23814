// Stand-in for the security module nmss.app.NmssSa: only records and logs that it started for a player.
package nmss.app;

import android.util.Log;

public class NmssSa {
    private static final NmssSa instance = new NmssSa();

    private String playerID;

    public static NmssSa getInstObj() {
        return instance;
    }

    public void run(String playerID) {
        this.playerID = playerID;
        Log.i("NmssSa", "started for player " + playerID);
    }

    public String getPlayerID() {
        return playerID;
    }
}
