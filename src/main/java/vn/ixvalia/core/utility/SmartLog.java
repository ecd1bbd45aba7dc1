package vn.ixvalia.core.utility;

import android.util.Log;

import callerex.mobaygames.com.BuildConfig;

/** Logs only in a debug build. */
public class SmartLog {
    public static void e(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.e(tag, msg);
        }
    }
}
