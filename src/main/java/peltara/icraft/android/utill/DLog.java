/*
 * Forwards the v, i and e levels to android.util.Log with the tag and message unchanged.
 */
package peltara.icraft.android.utill;

import android.util.Log;

/**
 * The app's log, passed to android.util.Log.
 */
public class DLog {
    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
