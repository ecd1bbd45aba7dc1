package vn.ixvalia.core.extend;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps the game server's id, which a recharge sends to the SDK server. */
public class ServerIdManager {
    private static final String KEY_SERVER_ID = "SERVER_ID";

    private final SharedPreferences preferences;

    public ServerIdManager(Context context) {
        preferences = context.getSharedPreferences("sdk_server_id", Context.MODE_PRIVATE);
    }

    public void setServerId(String serverId) {
        preferences.edit().putString(KEY_SERVER_ID, serverId).commit();
    }

    public String getServerId() {
        return preferences.getString(KEY_SERVER_ID, "");
    }
}
