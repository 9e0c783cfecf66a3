/*
 * Holds app-wide constants and mutable static state: connection and decode mode codes, viewfinder
 * sizes, preview settings and OpenCV template matrices. Non-final fields are process-wide globals
 * with no synchronization, and the template matrices start null until assigned.
 */
package peltara.icraft.android.utill;

import java.util.Map;

import org.opencv.core.Mat;

/**
 * Common Variables
 */

public class Vars {
    /**
     * Mutable at runtime and false by default.
     */
    public static boolean DEV_DEBUG_MODE = false;

    public static final String APP_LIBRARY_VER  = "01.00.05";

    /**
     * The mode codes are compile-time constants, so they are read by class name and this inner
     * class is never instantiated.
     */
    public class _CONNECT_MODE {
        public final static int TEST_PC = 100;
        public final static int DEV_BASE = 200;
        public final static int IDC_BASE = 300;
    }

    public class _DECODE_MODE {
        public final static int COLORCODE = 100000;
        public final static int QRCODE = 100001;
    }

    /* 운용 IDC서버 및 테스트 개발 서버 선택 */
    public static int DEV_SERVER_MODE = _CONNECT_MODE.IDC_BASE;

    /* ROOT PATH */
    public static final String APP_CODE = "AYCA199999";
    public static final String ROOT_PATH = "/hybrid_brandsafer2/";

    /**
     * In every size variant the decoder size is 20 larger than the drawn size, as in 304 to 324,
     * 254 to 274 and 364 to 384.
     */
    public static final int VIEWFINDER_DRAW_WIDTH = 304;
    public static final int VIEWFINDER_DRAW_HEIGHT = 304;
    public static final int VIEWFINDER_DECODER_WIDTH = 324;
    public static final int VIEWFINDER_DECODER_HEIGHT = 324;

    public static final int VIEWFINDER_DRAW_WIDTH_EX_SMALL = 254;
    public static final int VIEWFINDER_DRAW_HEIGHT_EX_SMALL = 254;
    public static final int VIEWFINDER_DECODER_WIDTH_EX_SMALL = 274;
    public static final int VIEWFINDER_DECODER_HEIGHT_EX_SMALL = 274;

    public static final int VIEWFINDER_DRAW_WIDTH_EX_BIG = 364;
    public static final int VIEWFINDER_DRAW_HEIGHT_EX_BIG = 364;
    public static final int VIEWFINDER_DECODER_WIDTH_EX_BIG = 384;
    public static final int VIEWFINDER_DECODER_HEIGHT_EX_BIG = 384;

    public static final int maxSML = 1800000;
    public static final int maxSML_small = 1500000;

    /**
     * These preview fields are not final and hold 0 until assigned.
     */
    public static int preview_format;
    public static int PREVIEW_WIDTH;
    public static int PREVIEW_HEIGHT;
    public static final long autoFocusDelay = 3000L;

    /* Preference Keys */
    public final static String PREFERENCE_SERVER_CONN_MODE = "preference_dev_server_conn_mode";

    /* Mat for translation Image to Template_Mat */
    public static Map<String, Mat> mapSecurity_Templates = null;
    /**
     * All four matrices are null until assigned, so any reader must check for null first.
     */
    public static Mat templates_match_small = null;
    public static Mat templates_match_big = null;
    public static Mat templates_origin_1 = null;
    public static Mat templates_origin_2 = null;
}
