/*
 * Reads and writes a small set of app settings in the default SharedPreferences of the given
 * context, with one static getter and setter per key. Each setter opens an editor, stores one
 * value and calls commit, which writes synchronously before returning, so calling a setter on the
 * UI thread blocks it for the disk write. Each getter supplies its own default when the key has
 * never been stored, so a fresh install sees those defaults rather than an error.
 */
package peltara.icraft.android.utill;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPreferenceManager {
    /**
     * Returned by getUniquePushtokenValue when no token has been stored, so callers should test
     * against this value rather than against null.
     */
    public static final String NULL_STR_VALUE = "NONE";
    public static final String UNIQUE_PUSHTOKEN_VALUE = "preferences_unique_pushtoken_value";
    public static final String ALERT_SOUND_PLAY_VOLUME = "preferences_sound_play_volume";
    public static final String ALERT_VIBRATE_PLAY = "preferences_vibrate_play";
    public static final String DO_NOT_SHOWING_TODAY = "preferences_do_not_showing_today";
    public static final String READ_RESULT_CHANGE_SPACE = "preferences_read_result_change_space";
    public static final String SERVER_TIMEOUT_FLAG = "preferences_server_timeout_flag";
    public static final String AUTH_AGREEMENT_PASS = "preferences_auth_agreement_pass";

    public static int getSoundVolume(Context ctx) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Falls back to 3 when no volume was ever saved; the stored value is returned as-is with
        // no range check.
        return sharedPref.getInt(ALERT_SOUND_PLAY_VOLUME, 3);
    }

    public static void setSoundPrefs(Context ctx, int playBeep_volume) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(ALERT_SOUND_PLAY_VOLUME, playBeep_volume);
        // commit is used rather than apply, so the value is on disk by the time this method
        // returns.
        editor.commit();
    }

    public static boolean getCheckVibrate(Context ctx) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Defaults to true, so vibration stays on until setVibratePrefs(ctx, false) is called.
        return sharedPref.getBoolean(ALERT_VIBRATE_PLAY, true);
    }

    public static void setVibratePrefs(Context ctx, boolean vibrate) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(ALERT_VIBRATE_PLAY, vibrate);
        editor.commit();
    }

    public static void setDoNotShowingToday(Context ctx, long today) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Stores whatever long the caller passes; getDoNotShowingToday returns it unchanged, so
        // the caller decides its meaning and units.
        editor.putLong(DO_NOT_SHOWING_TODAY, today);
        editor.commit();
    }

    public static long getDoNotShowingToday(Context ctx) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Returns 0 when nothing was stored, which lets callers tell "never set" apart from any
        // real stored value greater than zero.
        return sharedPref.getLong(DO_NOT_SHOWING_TODAY, 0);
    }

    public static void setReadResultChangeSpace(Context ctx, boolean state) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(READ_RESULT_CHANGE_SPACE, state);
        editor.commit();
    }

    public static boolean getReadResultChangeSpace(Context ctx) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Defaults to false when the key is absent.
        return sharedPref.getBoolean(READ_RESULT_CHANGE_SPACE, false);
    }

    public static void setTimeoutFlag(Context ctx, boolean timeoutFlag) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(SERVER_TIMEOUT_FLAG, timeoutFlag);
        editor.commit();
    }

    public static boolean getTimeoutFlag(Context ctx) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Defaults to false, so the flag reads as cleared until setTimeoutFlag(ctx, true) is
        // called.
        return sharedPref.getBoolean(SERVER_TIMEOUT_FLAG, false);
    }

    /* 인증서비스 동의 상태 여부 */
    public static void setAuthAgreementPass(Context ctx, boolean agreementPass) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(AUTH_AGREEMENT_PASS, agreementPass);
        editor.commit();
    }

    public static boolean getAuthAgreementPass(Context ctx) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Defaults to false, so agreement counts as not given until it is explicitly stored as
        // true.
        return sharedPref.getBoolean(AUTH_AGREEMENT_PASS, false);
    }

    public static void setUniquePushtokenValue(Context ctx, String uniquePushtokenValue) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(UNIQUE_PUSHTOKEN_VALUE, uniquePushtokenValue);
        editor.commit();
    }

    public static String getUniquePushtokenValue(Context ctx) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Yields NULL_STR_VALUE instead of null when no token has been saved.
        return sharedPref.getString(UNIQUE_PUSHTOKEN_VALUE, NULL_STR_VALUE);
    }

}
