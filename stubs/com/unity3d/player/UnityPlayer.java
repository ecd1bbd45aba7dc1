/*
 * Stand-in for Unity's player (the game engine is not rebuilt here). It keeps the activity that
 * hosts the game and writes each message meant for a Unity GameObject to the log under the tag
 * "Unity", as "gameObject.method: message", so that a run can read what reached the game.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "Unity";

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + ": " + message);
    }

    /** The engine has nothing to resume here. */
    public void resume() {
    }
}
