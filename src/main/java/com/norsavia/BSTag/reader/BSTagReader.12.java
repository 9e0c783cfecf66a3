package com.norsavia.BSTag.reader;

import org.opencv.core.Mat;

/**
 * Reads the second kind of data code from an image matrix by sampling a grid
 * of cells, thresholding each cell on its share of white pixels, and checking
 * the start and end patterns.
 */
public class BSTagReader {

	/******************************************************************************/
	/* Data Code2 인식 */
	/******************************************************************************/
	private String readDataCode2(Mat i_objMat, int nFindPatternNum) {
		int intHeight	= i_objMat.height();
		int intWidth	= i_objMat.width();
		int intTotal	= (int)i_objMat.total();

		byte[] buff		= new byte[(int) i_objMat.total()];
		i_objMat.get(0, 0, buff);

		// getUBPixel's result indexes this table, so it must be 0 or 1. A pixel read as 0 adds 1
		// to whitePixel and a pixel read as 1 adds nothing.
		int cPixelInvValue[] = new int[2];
		cPixelInvValue[0] = 1;		// Data Pixel

		StringBuffer strResult = new StringBuffer();
		double allowLimit = 0.65;

		int strCols, strRows;
		float fRatio = (float) intWidth / intHeight;
		// A narrower image is read as 4 rows of 26 cells, and a wider one as 2 rows of 21.
		if (fRatio < 8.5) {
			strCols = 26;
			strRows = 4;		// Data x 4
		}
		else {
			strCols = 21;
			strRows = 2;		// Data x 2
		}

		byte[][] strBuffer = new byte[strRows][strCols];
		double colStepSize = 1.0 * intWidth / strCols;
		double rowStepSize = 1.0 * intHeight / strRows;

		// Each sample window reaches a quarter cell either side of the cell centre. For example,
		// width 260 with 26 columns gives a step of 10 and colUnit 2, so the window is 5 pixels
		// wide.
		int colUnit = (int)(1.0 * colStepSize / 4);
		int rowUnit = (int)(1.0 * rowStepSize / 4);

		if(colUnit < 1) colUnit = 1;
		if(rowUnit < 1) rowUnit = 1;

		// The single-pass loop lets break jump straight to the null return.
		do {
			// Cells under 2 pixels on either side are rejected before any sampling is done.
			if((colStepSize < 2) || (rowStepSize < 2))
			{
				debug(String.format("Incompatible Size Image(%d x %d) / Pattern(%d x %d)",
									intWidth, intHeight, strCols, strRows));
				break;
			}
			int i, j;

			for (i = 0; i < strRows; i++) {
				for (j = 0; j < strCols; j++) {
					// Cell centres sit at odd multiples of half a cell. With 4 rows, posY is
					// 0.125, 0.375, 0.625 and 0.875.
					double posY = 1.0 * (i * 2 + 1) / (strRows * 2);
					double posX = 1.0 * (j * 2 + 1) / (strCols * 2);

					int intPosY = (int) (intHeight * posY);
					int intPosX = (int) (intWidth * posX);

					int position = (intPosY * intWidth) + intPosX;
					int countPixel = 0;
					int whitePixel = 0;

					for (int y = -rowUnit; y <= rowUnit; y++) {
						for (int x = -colUnit; x <= colUnit; x++) {
							int newPosition = y * intWidth + position + x;
							if (newPosition < intTotal) {
								countPixel++;
								whitePixel += cPixelInvValue[getUBPixel(buff, newPosition)];
							}
						}
					}

					// A cell reads 1 only when more than 65% of its sampled pixels count as white.
					// The centre pixel is always inside the buffer, so countPixel is never zero.
					if (1.0 * whitePixel / countPixel > allowLimit)
						strBuffer[i][j] = 1;
					else
						strBuffer[i][j] = 0;
				}
			}

			boolean checkStartPattern = true;
			boolean checkEndPattern = true;

			// In every row, the start needs 1, 1, 0 in the first three columns, and the end needs
			// the same pattern mirrored in the last three.
			if(strCols == 21) {						// strRows == Data x 2
				if (!(strBuffer[0][0] == 1 && strBuffer[1][0] == 1 && strBuffer[0][1] == 1 && strBuffer[1][1] == 1 &&
						strBuffer[0][2] == 0 && strBuffer[1][2] == 0))
					checkStartPattern = false;

				if (!(strBuffer[0][strCols-1] == 1 && strBuffer[1][strCols-1] == 1 && strBuffer[0][strCols-2] == 1 && strBuffer[1][strCols-2] == 1 &&
						strBuffer[0][strCols-3] == 0 && strBuffer[1][strCols-3] == 0))
					checkEndPattern = false;
			}
			else {									// strRows == Data x 4
				if (!(strBuffer[0][0] == 1 && strBuffer[1][0] == 1 && strBuffer[2][0] == 1 && strBuffer[3][0] == 1 &&
						strBuffer[0][1] == 1 && strBuffer[1][1] == 1 && strBuffer[2][1] == 1 && strBuffer[3][1] == 1 &&
						strBuffer[0][2] == 0 && strBuffer[1][2] == 0 && strBuffer[2][2] == 0 && strBuffer[3][2] == 0))
					checkStartPattern = false;

				if (!(strBuffer[0][strCols-1] == 1 && strBuffer[1][strCols-1] == 1 && strBuffer[2][strCols-1] == 1 && strBuffer[3][strCols-1] == 1 &&
						strBuffer[0][strCols-2] == 1 && strBuffer[1][strCols-2] == 1 && strBuffer[2][strCols-2] == 1 && strBuffer[3][strCols-2] == 1 &&
						strBuffer[0][strCols-3] == 0 && strBuffer[1][strCols-3] == 0 && strBuffer[2][strCols-3] == 0 && strBuffer[3][strCols-3] == 0))
					checkEndPattern = false;
			}

			StringBuffer strRow1 = new StringBuffer();
			StringBuffer strRow2 = new StringBuffer();
			StringBuffer strRow3 = new StringBuffer();
			StringBuffer strRow4 = new StringBuffer();

			for (i = 0; i < strCols; i++) {
				if (strBuffer[0][i] == 0)
					strRow1.append("0");
				else
					strRow1.append("1");

				if (strBuffer[1][i] == 0)
					strRow2.append("0");
				else
					strRow2.append("1");

				if (strCols == 26) {
					if (strBuffer[2][i] == 0)
						strRow3.append("0");
					else
						strRow3.append("1");

					if (strBuffer[3][i] == 0)
						strRow4.append("0");
					else
						strRow4.append("1");
				}
			}

			// Rows are joined with '_', and a failed start or end pattern returns null.
			if (checkStartPattern && checkEndPattern) {
				if(strCols == 21)
					strResult.append(strRow1.toString()).append('_').append(strRow2.toString());
				else
					strResult.append(strRow1.toString()).append('_').append(strRow2.toString()).append('_')
							.append(strRow3.toString()).append('_').append(strRow4.toString());

				debug(String.format("Data Code2(%d): %s", strRow1.length(), strRow1));
				debug(String.format("Data Code2(%d): %s", strRow2.length(), strRow2));
				if(strCols == 26) {
					debug(String.format("Data Code2(%d): %s", strRow3.length(), strRow3));
					debug(String.format("Data Code2(%d): %s", strRow4.length(), strRow4));
				}

				return strResult.toString();
			}
			else
			{
				debug(String.format("Data Code2 Read Fail : Start(%d), End(%d)",
						(checkStartPattern?1:0), (checkEndPattern?1:0)));

				return null;
			}
		} while (false);

		return null;
	}
}
