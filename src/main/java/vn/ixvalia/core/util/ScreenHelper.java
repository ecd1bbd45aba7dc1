/*
 * Reads the current orientation and the width in pixels from the context's resources, fresh at
 * each call.
 */
package vn.ixvalia.core.util;

import android.content.Context;

public class ScreenHelper {
    /** Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE. */
    public static int orientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
