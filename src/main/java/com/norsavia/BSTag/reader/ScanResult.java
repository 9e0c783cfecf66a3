package com.norsavia.BSTag.reader;

/**
 * The result of scanning a data code image.
 */
public class ScanResult {
	private int m_nAverage;

	public int getAverage() {
		return m_nAverage;
	}
}
