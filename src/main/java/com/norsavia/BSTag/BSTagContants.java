/*
 * Shared constants for a binary tag layout: format strings whose %s slots are filled around fixed
 * literal characters, row start and end patterns, ratio and threshold tuning values, and field bit
 * widths and ranges. Each field's minimum and maximum are written once as binary strings, and the
 * int MIN, MAX and LEN constants further down are derived from those strings during class
 * initialization. A field's range and width therefore change together when its string is edited.
 * The format and pattern lists start empty and are filled by the static block, which must stay
 * below their declarations.
 */
package com.norsavia.BSTag;

import java.util.ArrayList;

/**
 * Declared abstract and holding only static members, so it cannot be instantiated; callers reach
 * the constants by class name or by extending it.
 */
public abstract class BSTagContants {
	
	public final static int PIXEL = 4; 
	public final static int WRITE_PIXEL = 32; 
	
	public final static int DATACODE_LENGTH_H21 = 21;
	public final static int DATACODE_LENGTH_H26 = 26;
	public final static int DATACODE_LENGTH_V2 = 2;
	public final static int DATACODE_LENGTH_V4 = 4;
	/**
	 * These two modes are distinct selector values, 0 and 1, unlike the length constants above,
	 * which hold counts such as 21 and 26.
	 */
	public final static int DATACODE_MODE_21 = 0;
	public final static int DATACODE_MODE_27 = 1;
	/**
	 * These row counts equal the number of entries later put in DATA_TAG_FORMAT_27B (three) and
	 * DATA_TAG_FORMAT_26B (four).
	 */
	public final static int ROWS_27x3 = 3; 	
	public final static int ROWS_26x4 = 4;	
	
	/**
	 * Only the reference is final; each list is created empty here and gets its entries in the
	 * static block.
	 */
	public final static ArrayList<String> DATA_TAG_FORMAT = new ArrayList<String>();
	public final static ArrayList<String> DATA_TAG_FORMAT_27B = new ArrayList<String>();	
	public final static ArrayList<String> DATA_TAG_FORMAT_26B = new ArrayList<String>();
	
	public final static ArrayList<String> PATTERN_PREFIX = new ArrayList<String>();
	public final static ArrayList<String> PATTERN_SUFFIX = new ArrayList<String>();
	
	// Format strings for the tag data layouts and the row start/end patterns
	static {
		// The two entries are identical, each with seven %s slots and four literal 0 characters;
		// their count matches ROWS and the two prefix and suffix entries.
		DATA_TAG_FORMAT.add("%s0%s0%s%s%s0%s0%s");
		DATA_TAG_FORMAT.add("%s0%s0%s%s%s0%s0%s");
		
		// The first two row formats take ten arguments and the third takes thirteen; the literal 0
		// and 10 characters appear verbatim in the output whatever the arguments hold, and
		// String.format throws MissingFormatArgumentException if fewer arguments than slots are
		// supplied.
		DATA_TAG_FORMAT_27B.add("%s0%s%s0%s%s0%s%s%s10%s0%s");
		DATA_TAG_FORMAT_27B.add("%s0%s00%s%s0%s%s%s10%s%s0%s");
		DATA_TAG_FORMAT_27B.add("%s0%s00%s%s%s%s0%s0%s%s%s10%s%s0%s");
		
		// The first three rows are identical, with sixteen slots and four literal 0 characters
		// each; the fourth row extends the same pattern to nineteen slots.
		DATA_TAG_FORMAT_26B.add("%s0%s%s%s%s%s%s%s0%s%s%s%s%s%s0%s0%s");
		DATA_TAG_FORMAT_26B.add("%s0%s%s%s%s%s%s%s0%s%s%s%s%s%s0%s0%s");
		DATA_TAG_FORMAT_26B.add("%s0%s%s%s%s%s%s%s0%s%s%s%s%s%s0%s0%s");
		DATA_TAG_FORMAT_26B.add("%s0%s%s%s%s%s%s%s0%s%s%s%s%s%s0%s%s%s%s0%s");
		
		// Each of the two rows begins and ends with "11".
		PATTERN_PREFIX.add("11");
		PATTERN_PREFIX.add("11");
		PATTERN_SUFFIX.add("11");
		PATTERN_SUFFIX.add("11");
	}
	
	public final static String PATTERN_PREFIX_3B 	= "11";
	public final static String PATTERN_SUFFIX_3B 	= "11";
	
	/**
	 * This value of 2 equals the length of the "11" prefix and suffix strings.
	 */
	public final static int LEN_PATTERN				= 2;
	public final static int LEN_PATTERN_3			= 3;
	
	public final static int ROWS = 2;
	public final static int COLOR = 1;
	public final static int GRAY = 0;
	
	/**
	 * Each minimum ratio here is below its maximum; only the AROUND bound, at 1.1, goes past 1.
	 */
	public final static float MIN_RATIO_FINDEDGE_RECT_SIDE = 0.3f;
	public final static float MAX_RATIO_FINDEDGE_RECT_SIDE = 1.0f;
	public final static float MIN_RATIO_FINDEDGE_RECT_AREA = 0.3f;
	public final static float MAX_RATIO_FINDEDGE_RECT_AREA = 1.00f;
	public final static float MIN_RATIO_FINDEDGE_RECT_AROUND = 0.3f;
	public final static float MAX_RATIO_FINDEDGE_RECT_AROUND = 1.1f;
	/**
	 * 1/2f is evaluated as float division giving 0.5 before widening to double; written with two
	 * integer literals, 1/2 would give 0.
	 */
	public final static double RATIO_EDGE_DETECT_RECT_WIDTH = 1/2f;
	public final static double RATIO_EDGE_DETECT_RECT_HEIGHT = 1/2f;
	
	public static final int HOLOGRAM_TRUEFALSE_HISTOGRAM_MINMAX_THRESHOLD = 30;
	public static final int HOLOGRAM_TRUEFALSE_HISTOGRAM_MAX_AVERAGE = 128;
	public static final int HOLOGRAM_TRUEFALSE_AREA_OFFSET_SMALL = 12;
	public static final int HOLOGRAM_TRUEFALSE_AREA_HEIGHT_SMALL =  18;
	public static final int HOLOGRAM_TRUEFALSE_AREA_OFFSET_LARGE = 15;
	public static final int HOLOGRAM_TRUEFALSE_AREA_HEIGHT_LARGE =  30;

	public static final float TEMPLATE_MATCHING_THRES = 0.7f;

	public final static int PERSPECTIVE_OFFSET = 10;
	
	public static final String MAX_COMPANY_BINARY 					= "111111111111";
	public static final String MIN_COMPANY_BINARY 					= "000000000000";
	public static final String MAX_COMPANY_BINARY_11B 				= "11111111111";
	public static final String MIN_COMPANY_BINARY_11B 				= "00000000000";
	public static final String MAX_VERSION_BINARY					= "1111";
	public static final String MIN_VERSION_BINARY 					= "0000";
	public static final String MAX_VERSION_BINARY_3B				= "111";
	public static final String MIN_VERSION_BINARY_3B 				= "000";
	public static final String MAX_HIDDENCODE_LEFT1_BINARY_5B 		= "11111";
	public static final String MIN_HIDDENCODE_LEFT1_BINARY_5B 		= "00000";
	public static final String MAX_HIDDENCODE_TOP1_BINARY_5B 		= "11111";
	public static final String MIN_HIDDENCODE_TOP1_BINARY_5B 		= "00000";	
	public static final String MAX_HIDDENCODE_LEFT2_BINARY_4B 		= "1111";
	public static final String MIN_HIDDENCODE_LEFT2_BINARY_4B 		= "0000";
	public static final String MAX_HIDDENCODE_TOP2_BINARY_4B 		= "1111";
	public static final String MIN_HIDDENCODE_TOP2_BINARY_4B 		= "0000";
	public static final String MAX_HIDDENCODE_WIDTH_BINARY_4B 		= "1111";
	public static final String MIN_HIDDENCODE_WIDTH_BINARY_4B 		= "0000";
	public static final String MAX_HIDDENCODE_HEIGHT_BINARY_4B 		= "1111";
	public static final String MIN_HIDDENCODE_HEIGHT_BINARY_4B 		= "0000";
	public static final String MAX_HIDDENCODE_LOGICAL_BINARY_1B		= "1";
	public static final String MIN_HIDDENCODE_LOGICAL_BINARY_1B		= "0";
	public static final String MAX_HIDDENCODE_LEVEL_BINARY_1B		= "1";
	public static final String MIN_HIDDENCODE_LEVEL_BINARY_1B		= "0";
	public static final String MAX_HOLOTAG_BINARY					= "111111";
	/**
	 * The minimum binary string is 000001, so the derived MIN_HOLOTAG is 1 rather than 0 while its
	 * width stays 6; the 5-bit variant below likewise runs from 1 to 31.
	 */
	public static final String MIN_HOLOTAG_BINARY 					= "000001";
	public static final String MAX_HOLOTAG_BINARY_5B				= "11111";
	public static final String MIN_HOLOTAG_BINARY_5B 				= "00001";
	public static final String MAX_HIDDENCODEPOS_BINARY				= "1111";
	public static final String MIN_HIDDENCODEPOS_BINARY 			= "0000";
	public static final String MAX_HIDDENCODETYPE_BINARY			= "1111";
	public static final String MIN_HIDDENCODETYPE_BINARY 			= "0000";
	public static final String MAX_HIDDENCODETYPE_BINARY_3B			= "111";
	public static final String MIN_HIDDENCODETYPE_BINARY_3B 		= "000";
	public static final int CHECK_RGB_OFFSET = 5;
	public static final int CHECK_RGB_LENGTH = 30;

	/**
	 * Integer.parseInt with radix 2 turns "0000" into 0 and "1111" into 15, and the length of the
	 * minimum string gives the width, 4.
	 */
	public final static int MIN_VERSION = Integer.parseInt(MIN_VERSION_BINARY,2);		
	public final static int MAX_VERSION = Integer.parseInt(MAX_VERSION_BINARY,2);		
	public final static int LEN_VERSION = MIN_VERSION_BINARY.length();	
	public final static int MIN_VERSION_3B = Integer.parseInt(MIN_VERSION_BINARY_3B,2);		
	public final static int MAX_VERSION_3B = Integer.parseInt(MAX_VERSION_BINARY_3B,2);		
	public final static int LEN_VERSION_3B = MIN_VERSION_BINARY_3B.length();
	/**
	 * The 5-bit left and top fields range from 0 to 31; the 4-bit left, top, width and height
	 * fields that follow range from 0 to 15.
	 */
	public final static int MIN_HIDDENCODE_LEFT1_5B = Integer.parseInt(MIN_HIDDENCODE_LEFT1_BINARY_5B,2);		
	public final static int MAX_HIDDENCODE_LEFT1_5B = Integer.parseInt(MAX_HIDDENCODE_LEFT1_BINARY_5B,2);		
	public final static int LEN_HIDDENCODE_LEFT1_5B = MIN_HIDDENCODE_LEFT1_BINARY_5B.length();	
	public final static int MIN_HIDDENCODE_TOP1_5B = Integer.parseInt(MIN_HIDDENCODE_TOP1_BINARY_5B,2);		
	public final static int MAX_HIDDENCODE_TOP1_5B = Integer.parseInt(MAX_HIDDENCODE_TOP1_BINARY_5B,2);		
	public final static int LEN_HIDDENCODE_TOP1_5B = MIN_HIDDENCODE_TOP1_BINARY_5B.length();	
	public final static int MIN_HIDDENCODE_LEFT2_4B = Integer.parseInt(MIN_HIDDENCODE_LEFT2_BINARY_4B,2);		
	public final static int MAX_HIDDENCODE_LEFT2_4B = Integer.parseInt(MAX_HIDDENCODE_LEFT2_BINARY_4B,2);		
	public final static int LEN_HIDDENCODE_LEFT2_4B = MIN_HIDDENCODE_LEFT2_BINARY_4B.length();	
	public final static int MIN_HIDDENCODE_TOP2_4B  = Integer.parseInt(MIN_HIDDENCODE_TOP2_BINARY_4B,2);		
	public final static int MAX_HIDDENCODE_TOP2_4B  = Integer.parseInt(MAX_HIDDENCODE_TOP2_BINARY_4B,2);		
	public final static int LEN_HIDDENCODE_TOP2_4B  = MIN_HIDDENCODE_TOP2_BINARY_4B.length();	
	public final static int MIN_HIDDENCODE_WIDTH_4B = Integer.parseInt(MIN_HIDDENCODE_WIDTH_BINARY_4B,2);		
	public final static int MAX_HIDDENCODE_WIDTH_4B = Integer.parseInt(MAX_HIDDENCODE_WIDTH_BINARY_4B,2);		
	public final static int LEN_HIDDENCODE_WIDTH_4B = MIN_HIDDENCODE_WIDTH_BINARY_4B.length();	
	public final static int MIN_HIDDENCODE_HEIGHT_4B = Integer.parseInt(MIN_HIDDENCODE_HEIGHT_BINARY_4B,2);		
	public final static int MAX_HIDDENCODE_HEIGHT_4B = Integer.parseInt(MAX_HIDDENCODE_HEIGHT_BINARY_4B,2);		
	public final static int LEN_HIDDENCODE_HEIGHT_4B = MIN_HIDDENCODE_HEIGHT_BINARY_4B.length();
	/**
	 * The two 1-bit fields each range from 0 to 1 with width 1.
	 */
	public final static int MIN_HIDDENCODE_LOGICAL_1B = Integer.parseInt(MIN_HIDDENCODE_LOGICAL_BINARY_1B,2);		
	public final static int MAX_HIDDENCODE_LOGICAL_1B = Integer.parseInt(MAX_HIDDENCODE_LOGICAL_BINARY_1B,2);		
	public final static int LEN_HIDDENCODE_LOGICAL_1B = MIN_HIDDENCODE_LOGICAL_BINARY_1B.length();
	public final static int MIN_HIDDENCODE_LEVEL_1B = Integer.parseInt(MIN_HIDDENCODE_LEVEL_BINARY_1B,2);		
	public final static int MAX_HIDDENCODE_LEVEL_1B = Integer.parseInt(MAX_HIDDENCODE_LEVEL_BINARY_1B,2);		
	public final static int LEN_HIDDENCODE_LEVEL_1B = MIN_HIDDENCODE_LEVEL_BINARY_1B.length();
	/**
	 * Twelve ones parse to 4095, giving a 0 to 4095 range with width 12; the 11-bit variant gives
	 * 0 to 2047 with width 11.
	 */
	public final static int MIN_COMPANY = Integer.parseInt(MIN_COMPANY_BINARY,2);		
	public final static int MAX_COMPANY = Integer.parseInt(MAX_COMPANY_BINARY,2);		
	public final static int LEN_COMPANY = MIN_COMPANY_BINARY.length();
	public final static int MIN_COMPANY_11B = Integer.parseInt(MIN_COMPANY_BINARY_11B,2);		
	public final static int MAX_COMPANY_11B = Integer.parseInt(MAX_COMPANY_BINARY_11B,2);		
	public final static int LEN_COMPANY_11B = MIN_COMPANY_BINARY_11B.length();
	/**
	 * The 6-bit field runs from 1 to 63, and the 4-bit and 3-bit fields that follow run from 0 to
	 * 15 and from 0 to 7.
	 */
	public final static int MIN_HOLOTAG = Integer.parseInt(MIN_HOLOTAG_BINARY,2);		
	public final static int MAX_HOLOTAG = Integer.parseInt(MAX_HOLOTAG_BINARY,2);		
	public final static int LEN_HOLOTAG = MIN_HOLOTAG_BINARY.length();
	public final static int MIN_HOLOTAG_5B = Integer.parseInt(MIN_HOLOTAG_BINARY_5B,2);		
	public final static int MAX_HOLOTAG_5B = Integer.parseInt(MAX_HOLOTAG_BINARY_5B,2);		
	public final static int LEN_HOLOTAG_5B = MIN_HOLOTAG_BINARY_5B.length();
	public final static int MIN_HIDDENCODEPOS = Integer.parseInt(MIN_HIDDENCODEPOS_BINARY,2);		
	public final static int MAX_HIDDENCODEPOS = Integer.parseInt(MAX_HIDDENCODEPOS_BINARY,2);		
	public final static int LEN_HIDDENCODEPOS = MIN_HIDDENCODEPOS_BINARY.length();
	public final static int MIN_HIDDENCODETYPE = Integer.parseInt(MIN_HIDDENCODETYPE_BINARY,2);		
	public final static int MAX_HIDDENCODETYPE = Integer.parseInt(MAX_HIDDENCODETYPE_BINARY,2);		
	public final static int LEN_HIDDENCODETYPE = MIN_HIDDENCODETYPE_BINARY.length();
	public final static int MIN_HIDDENCODETYPE_3B = Integer.parseInt(MIN_HIDDENCODETYPE_BINARY_3B,2);		
	public final static int MAX_HIDDENCODETYPE_3B = Integer.parseInt(MAX_HIDDENCODETYPE_BINARY_3B,2);		
	public final static int LEN_HIDDENCODETYPE_3B = MIN_HIDDENCODETYPE_BINARY_3B.length();
	/**
	 * Integer division halves each width: 4/2 + 3 + 1 + 12/2 + 6/2 + 1 + 4/2 + 1 + 2 =
	 * 2+3+1+6+3+1+2+1+2 = 21, the same value as DATACODE_LENGTH_H21. Halving an odd width
	 * truncates, so an 11-bit width would contribute 5.
	 */
	public final static int LENGTH = LEN_VERSION/2+3+1+LEN_COMPANY/2+LEN_HOLOTAG/2+1+LEN_VERSION/2+1+2;
	
	/**
	 * Each int and its string hold the same decimal number, so both must be edited together; all
	 * four codes (1001, 1002, 1003 and 1122) lie within both the 12-bit maximum of 4095 and the
	 * 11-bit maximum of 2047.
	 */
	public final static int COMPANY_AHC_INT = 1001;
	public final static String COMPANY_AHC_STR = "1001";
	public final static int COMPANY_LNP_INT = 1002;
	public final static String COMPANY_LNP_STR = "1002";
	public final static int COMPANY_PAPARECIPE_INT = 1003;
	public final static String COMPANY_PAPARECIPE_STR = "1003";	
	public final static int COMPANY_BRANDSAFER_INT = 1122;
	public final static String COMPANY_BRANDSAFER_STR = "1122";

	/**
	 * 26 equals DATACODE_LENGTH_H26; 27 has no matching data-code length constant above.
	 */
	public static final int LENGTH_26B = 26;
	public static final int LENGTH_27B = 27;

}
