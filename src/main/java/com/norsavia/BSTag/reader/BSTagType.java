package com.norsavia.BSTag.reader;

/**
 * The kind of tag the reader looks for.
 */
public enum BSTagType {
	HYBRIDTAGV1_ONLY,
	HYBRIDTAGV1_AND_HOLOGRAM
}
