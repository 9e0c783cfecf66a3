package com.norsavia.BSTag;

public class DataUtil {
	/**
	 * The text itself, or "" for null.
	 */
	public static String toString(String str) {
		return str == null ? "" : str;
	}
}
