package peltara.icraft.android.utill;

import android.content.Context;
import android.graphics.Rect;
import android.preference.PreferenceManager;

/**
 * Common functions
 */
public class Funcs {
    /* 서버 주소: TEST_PC is the test server on this machine; the others are placeholders */
    private static final String TEST_PC_URL = "http://localhost:8080/";
    private static final String DEV_URL = "http://dev.server.invalid/";
    private static final String DEV_BACKUP_URL = "http://dev-backup.server.invalid/";
    private static final String IDC_URL = "http://idc.server.invalid/";
    private static final String IDC_BACKUP_URL = "http://idc-backup.server.invalid/";

    /**
     * The server mode saved under Vars.PREFERENCE_SERVER_CONN_MODE, else Vars.DEV_SERVER_MODE.
     */
    public static int getPreference_ServerMode(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx)
                .getInt(Vars.PREFERENCE_SERVER_CONN_MODE, Vars.DEV_SERVER_MODE);
    }

    /**
     * path on the server that serverMode names; while timeoutFlag is set, on its backup server.
     */
    public static String getServerUrl(int serverMode, boolean timeoutFlag, String path) {
        switch (serverMode) {
            case Vars._CONNECT_MODE.TEST_PC:
                return TEST_PC_URL + path;
            case Vars._CONNECT_MODE.DEV_BASE:
                return (timeoutFlag ? DEV_BACKUP_URL : DEV_URL) + path;
            default:
                return (timeoutFlag ? IDC_BACKUP_URL : IDC_URL) + path;
        }
    }

    /**
     * The decoder area, VIEWFINDER_DECODER_WIDTH x VIEWFINDER_DECODER_HEIGHT, centred in a
     * width x height frame.
     */
    public static Rect getDecodeView(int width, int height) {
        int left = (width - Vars.VIEWFINDER_DECODER_WIDTH) / 2;
        int top = (height - Vars.VIEWFINDER_DECODER_HEIGHT) / 2;
        return new Rect(left, top, left + Vars.VIEWFINDER_DECODER_WIDTH, top + Vars.VIEWFINDER_DECODER_HEIGHT);
    }

    /**
     * The NV21 frame turned 90 degrees clockwise: a width x height frame becomes height x width.
     */
    public static byte[] rotateYUV420Degree90(byte[] nv21, int width, int height) {
        byte[] rotated = new byte[width * height * 3 / 2];
        int i = 0;
        // Y: each row of the result is a column of the frame, read from the bottom up
        for (int x = 0; x < width; x++) {
            for (int y = height - 1; y >= 0; y--) {
                rotated[i++] = nv21[y * width + x];
            }
        }
        // VU: the same turn on the half-size plane of interleaved pairs
        int frameSize = width * height;
        for (int x = 0; x < width; x += 2) {
            for (int y = height / 2 - 1; y >= 0; y--) {
                rotated[i++] = nv21[frameSize + y * width + x];
                rotated[i++] = nv21[frameSize + y * width + x + 1];
            }
        }
        return rotated;
    }
}
