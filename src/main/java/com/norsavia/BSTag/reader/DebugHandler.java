package com.norsavia.BSTag.reader;

import org.opencv.core.Mat;

/**
 * Receives the reader's debug output. The reader's caller hands it in, or null for none.
 */
public interface DebugHandler {
	void debug(String i_strData);

	void debug_log(String i_strFolderPath, String i_strFileName, String i_strData);

	String debugImage_log(Mat i_objMat, String i_strFolderName, String i_strImageFileName);
}
