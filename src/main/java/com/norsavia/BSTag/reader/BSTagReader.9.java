package com.norsavia.BSTag.reader;

import com.norsavia.BSTag.BSTagContants;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class BSTagReader {

	/**
	 * Reads the data code by decoding up to eight crops from two scans of the edge image, then
	 * merging the valid reads bit by bit. Every return path leaves readDataResult at -1, except
	 * the success path, which sets it to 1.
	 */
	public BSTagData findDataTag_NewTest(Mat i_objEdgeMat, BSTagType i_enumHolotagType,
			int nFindPatternNum) {

		// 테스트 / 디버깅
		long lngStartTime = 0;
		lngStartTime = System.currentTimeMillis();

		// 결과를 담는다.
		BSTagData objResult = new BSTagData();

		// 데이터 영역 사각형
		Rect retRect = new Rect(-1, -1, -1, -1);

		// 데이터 영역 추출
		Mat matDataTag = null;
		Mat matDataTag2 = null;

		// 가로세로 비율을 구한다.
		float aspectRatio = (float) i_objEdgeMat.width() / i_objEdgeMat.height();

		// edge 영상을 받는다.
		Mat objDataTagMat = i_objEdgeMat.clone();

		// i 가 0 이 아닐 때만 데이터 코드를 판독한다.
		int i = 0;
		ScanResult objScanResult = null;

		// 영상에서 데이터 코드 영역을 검색한다.
		Mat mapResult = scanImageRetry(objDataTagMat, true, 0);
		// The second scan uses mode 1 on the same image. Its result feeds the second pass and the
		// border-trimmed third and fourth passes.
		Mat mapResult2 = scanImageRetry(objDataTagMat, true, 1);

		// If the first scan fails, the method returns at once, whatever the second scan produced.
		if (mapResult == null) {
			try {
				objResult.setReadDataResult(-1);
				objResult.setResult(BSTagResultType.FAIL_OPENCV_COLOR2GRAY_DATACODE);
			} finally {
				debug(String.format(
						"HOLOTAG_READ> Scan image process done in %d ms. [RESULT=%s]",
						(System.currentTimeMillis() - lngStartTime), objResult));
				lngStartTime = System.currentTimeMillis();
			}
			return objResult;
		}

		// This aliases mapResult, so the erode and dilate below change mapResult in place.
		Mat objTempMat = mapResult;

		// The decoding block is entered only when i is nonzero. Otherwise control falls through to
		// the FAIL_NOT_EXIST_DATACODE return at the end.
		if (objTempMat != null && i != 0) {

			if (mapResult2 == null) {
				try {
					objResult.setReadDataResult(-1);
					objResult.setResult(BSTagResultType.FAIL_OPENCV_COLOR2GRAY_DATACODE);
				} finally {
					debug(String.format(
							"HOLOTAG_READ> Scan image process done in %d ms. [RESULT=%s]",
							(System.currentTimeMillis() - lngStartTime), objResult));
					lngStartTime = System.currentTimeMillis();
				}
				return objResult;
			}

			Mat objTempMat2 = mapResult2;

			if (objTempMat2 == null) {
				try {
					objResult.setReadDataResult(-1);
					objResult.setResult(BSTagResultType.FAIL_NOT_EXIST_DATACODE);
				} finally {
					debug(String.format(
							"HOLOTAG_READ> Scan image process done in %d ms. [RESULT=%s]",
							(System.currentTimeMillis() - lngStartTime), objResult));
					lngStartTime = System.currentTimeMillis();
				}
				return objResult;
			}

			debug(String.format("HOLOTAG_READ> Scan image process done in %d ms. [RESULT=%s]",
					(System.currentTimeMillis() - lngStartTime), objResult));
			lngStartTime = System.currentTimeMillis();

			debug(String.format("ScanResult [AVERAGE=%d]", objScanResult.getAverage()));

			// erode & dilate
			Imgproc.erode(objTempMat, objTempMat,
					Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(2, 2)));
			Imgproc.dilate(objTempMat, objTempMat,
					Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(2, 2)));
			// The clone keeps RemoveWhteBorder from altering objTempMat2, which the second pass
			// crops afterwards.
			Mat objTempMat3 = objTempMat2.clone();
			RemoveWhteBorder(objTempMat3);
			Rect dataRect = fitDataMat(objTempMat3);
			if (dataRect != null) {
				debug(String.format("find data rect : (%d, %d) - (%d, %d)", dataRect.x, dataRect.y,
						dataRect.x + dataRect.width, dataRect.y + dataRect.height));
				matDataTag2 = new Mat(objTempMat3, dataRect);
			}

			Mat objTempDataMat = null;
			int resultTrueCount = 0;
			int continueNextStep = 0;
			// Slots by source: 0 and 1 come from objTempMat, 2 and 3 from objTempMat2, 4 and 5
			// from objTempMat3, and 6 and 7 from the fitDataMat crop. Even slots hold readDataCode
			// output and odd slots hold readDataCode2Test output.
			int[] resultReading = new int[8];
			String[] resultString = new String[8];
			for (int x = 0; x < 8; x++)
				resultReading[x] = 0;

			for (int x = 0; x < 8; x++)
				resultString[x] = null;

			org.opencv.core.Point pnt = RemoveHorizontalEmptyLine(objTempMat);
			// pnt.x is the first row and pnt.y the end row of the band. Both must be above 0, so a
			// band starting at row 0 is rejected.
			if (pnt.x > 0 && pnt.y > 0) {
				Rect objTempCVRect = new Rect(0, // x
						(int) pnt.x, // y
						objTempMat.width(), // width
						(int) (pnt.y - pnt.x) // height
				);
				int nDatacodeStartYPos = (int) pnt.x;
				int nDatacodeHeight = (int) pnt.y - (int) pnt.x;
				// The y offset adds 60% of the edge height. For example, height 200 and pnt.x 10
				// give 10 + 120 = 130.
				retRect.y = (int) (nDatacodeStartYPos + i_objEdgeMat.height() * 0.60f);
				retRect.height = nDatacodeHeight;
				try {
					objTempDataMat = new Mat(objTempMat, objTempCVRect);
					if (objTempDataMat == null) {
						objResult.setResult(
								BSTagResultType.FAIL_NOT_CREATE_MAT_AFTER_REMOVE_H_EMPTY);
						continueNextStep = -1;
					}
				} catch (Exception e) {
					e.printStackTrace();
					objTempMat.clone();
				}

			} else {
				objResult.setResult(BSTagResultType.FAIL_NOT_CREATE_MAT_AFTER_REMOVE_H_EMPTY);
				continueNextStep = -1;
			}
			// do/while(false) lets a failure break out of this pass without skipping the later
			// passes.
			do {
				if (continueNextStep != 0) {
					break;
				}
				try {
					pnt = RemoveVerticalEmptyLine(objTempDataMat);
					if (pnt.x > 0 && pnt.y > 0) {
						Rect newRect = new Rect((int) pnt.x, 0, (int) (pnt.y - pnt.x),
								objTempDataMat.height());
						// The x offset adds 5% of the edge width. For example, width 400 and pnt.x
						// 12 give 12 + 20 = 32.
						retRect.x = (int) ((int) pnt.x + i_objEdgeMat.width() * 0.05f);
						try {
							matDataTag = new Mat(objTempDataMat, newRect);
							if (matDataTag == null) {
								objResult.setReadDataResult(-1);
								objResult.setResult(
										BSTagResultType.FAIL_NOT_CREATE_MAT_AFTER_REMOVE_V_EMPTY);
							}
						} catch (Exception e1) {
							debug("Exception occurred when finding data-tag rect.", e1);
							objResult.setResult(BSTagResultType.FAIL_UNKNOWN_ERROR_AT_REMOVE_V_EMPTY);
							continueNextStep = -1;
							break;
						} finally {
							debug(String.format("HOLOTAG_READ> Find data-tag rect process done in %d ms. [RESULT=%s]",
									(System.currentTimeMillis() - lngStartTime), objResult));
							lngStartTime = System.currentTimeMillis();
							objResult.setReadDataResult(-1);
						}
					} else {
						objResult.setResult(BSTagResultType.FAIL_NOT_EXIST_DATACODE);
						continueNextStep = -1;
						break;
					}

				} catch (Exception e) {
					debug("Exception occurred when finding data-tag rect.", e);
					objResult.setReadDataResult(-1);
					objResult.setResult(BSTagResultType.FAIL_UNKNOWN_ERROR_AT_READ_DATACODE);
					continueNextStep = -1;
					break;
				} finally {
					debug(String.format("HOLOTAG_READ> Find data-tag rect process done in %d ms. [RESULT=%s]",
							(System.currentTimeMillis() - lngStartTime), objResult));
					lngStartTime = System.currentTimeMillis();
				}

			} while (false);
			// Both readers run on the same crop. A failure in one still lets the other fill its
			// slot.
			if (continueNextStep == 0 && matDataTag != null) {
				try {
					String strData = readDataCode(matDataTag, nFindPatternNum);
					resultString[0] = strData;
					retRect.width = findWidthOfStartPattern(matDataTag);
					objResult.setRect(retRect);
				} catch (Exception e) {
					objResult.setReadDataResult(-1);
					objResult.setResult(
							BSTagResultType.FAIL_UNKNOWN_ERROR_AT_READ_DATACODE);
				}

				try {
					String strData2 = readDataCode2Test(matDataTag, nFindPatternNum);
					resultString[1] = strData2;
					objResult.setRect(retRect);
				} catch (Exception e) {
					objResult.setReadDataResult(-1);
					objResult.setResult(
							BSTagResultType.FAIL_UNKNOWN_ERROR_AT_READ_DATACODE);
				}
			}

			// The reset lets the second pass run even when the first pass failed.
			continueNextStep = 0;
			// The second pass uses objTempMat2 as scanned, without erode/dilate.
			pnt = RemoveHorizontalEmptyLine(objTempMat2);
			if (pnt.x > 0 && pnt.y > 0) {
				Rect objTempCVRect = new Rect(0, // x
						(int) pnt.x, // y
						objTempMat2.width(), // width
						(int) (pnt.y - pnt.x) // height
				);
				int nDatacodeStartYPos = (int) pnt.x;
				int nDatacodeHeight = (int) pnt.y - (int) pnt.x;
				retRect.y = (int) (nDatacodeStartYPos + i_objEdgeMat.height() * 0.60f);
				retRect.height = nDatacodeHeight;
				try {
					objTempDataMat = new Mat(objTempMat2, objTempCVRect);
					if (objTempDataMat == null) {
						objResult.setReadDataResult(-1);
						objResult.setResult(
								BSTagResultType.FAIL_NOT_CREATE_MAT_AFTER_REMOVE_H_EMPTY);
						continueNextStep = -1;
					}
				} catch (Exception e) {
					e.printStackTrace();
					objTempMat2.clone();
				}

			} else {
				objResult.setReadDataResult(-1);
				objResult.setResult(BSTagResultType.FAIL_NOT_CREATE_MAT_AFTER_REMOVE_H_EMPTY);
				continueNextStep = -1;
			}

			do {
				if (continueNextStep != 0) {
					break;
				}
				try {
					pnt = RemoveVerticalEmptyLine(objTempDataMat);
					if (pnt.x > 0 && pnt.y > 0) {
						Rect newRect = new Rect((int) pnt.x, 0, (int) (pnt.y - pnt.x),
								objTempDataMat.height());
						retRect.x = (int) ((int) pnt.x + i_objEdgeMat.width() * 0.05f);
						try {
							matDataTag = new Mat(objTempDataMat, newRect);
							if (matDataTag == null) {
								objResult.setReadDataResult(-1);
								objResult.setResult(
										BSTagResultType.FAIL_NOT_CREATE_MAT_AFTER_REMOVE_V_EMPTY);
							}
						} catch (Exception e1) {
							debug("Exception occurred when finding data-tag rect.", e1);
							objResult.setResult(BSTagResultType.FAIL_UNKNOWN_ERROR_AT_REMOVE_V_EMPTY);
							continueNextStep = -1;
							break;
						} finally {
							debug(String.format("HOLOTAG_READ> Find data-tag rect process done in %d ms. [RESULT=%s]",
									(System.currentTimeMillis() - lngStartTime), objResult));
							lngStartTime = System.currentTimeMillis();
						}
					} else {
						objResult.setResult(BSTagResultType.FAIL_NOT_EXIST_DATACODE);
						continueNextStep = -1;
						break;
					}

				} catch (Exception e) {
					debug("Exception occurred when finding data-tag rect.", e);
					objResult.setResult(BSTagResultType.FAIL_UNKNOWN_ERROR_AT_READ_DATACODE);
					continueNextStep = -1;
					break;
				} finally {
					debug(String.format("HOLOTAG_READ> Find data-tag rect process done in %d ms. [RESULT=%s]",
							(System.currentTimeMillis() - lngStartTime), objResult));
					lngStartTime = System.currentTimeMillis();
					objResult.setReadDataResult(-1);
				}
			} while (false);
			if (continueNextStep == 0 && matDataTag != null) {
				try {
					String strData = readDataCode(matDataTag, nFindPatternNum);
					resultString[2] = strData;
					retRect.width = findWidthOfStartPattern(matDataTag);
					objResult.setRect(retRect);
				} catch (Exception e) {
					objResult.setResult(
							BSTagResultType.FAIL_UNKNOWN_ERROR_AT_READ_DATACODE);
				}

				try {
					String strData2 = readDataCode2Test(matDataTag, nFindPatternNum);
					resultString[3] = strData2;
					objResult.setRect(retRect);
				} catch (Exception e) {
					objResult.setResult(
							BSTagResultType.FAIL_UNKNOWN_ERROR_AT_READ_DATACODE);
				}
			}

			// The third pass uses the border-removed copy.
			continueNextStep = 0;
			pnt = RemoveHorizontalEmptyLine(objTempMat3);
			if (pnt.x > 0 && pnt.y > 0) {
				Rect objTempCVRect = new Rect(0, // x
						(int) pnt.x, // y
						objTempMat3.width(), // width
						(int) (pnt.y - pnt.x) // height
				);
				int nDatacodeStartYPos = (int) pnt.x;
				int nDatacodeHeight = (int) pnt.y - (int) pnt.x;
				retRect.y = (int) (nDatacodeStartYPos + i_objEdgeMat.height() * 0.60f);
				retRect.height = nDatacodeHeight;
				try {
					objTempDataMat = new Mat(objTempMat3, objTempCVRect);
					if (objTempDataMat == null) {
						objResult.setResult(
								BSTagResultType.FAIL_NOT_CREATE_MAT_AFTER_REMOVE_H_EMPTY);
						continueNextStep = -1;
					}
				} catch (Exception e) {
					e.printStackTrace();
					objTempMat3.clone();
				}

			} else {
				objResult.setResult(BSTagResultType.FAIL_NOT_CREATE_MAT_AFTER_REMOVE_H_EMPTY);
				continueNextStep = -1;
			}

			do {
				if (continueNextStep != 0) {
					break;
				}
				try {
					pnt = RemoveVerticalEmptyLine(objTempDataMat);
					if (pnt.x > 0 && pnt.y > 0) {
						Rect newRect = new Rect((int) pnt.x, 0, (int) (pnt.y - pnt.x),
								objTempDataMat.height());
						retRect.x = (int) ((int) pnt.x + i_objEdgeMat.width() * 0.05f);
						try {
							matDataTag = new Mat(objTempDataMat, newRect);
							if (matDataTag == null) {
								objResult.setReadDataResult(-1);
								objResult.setResult(
										BSTagResultType.FAIL_NOT_CREATE_MAT_AFTER_REMOVE_V_EMPTY);
							}
						} catch (Exception e1) {
							debug("Exception occurred when finding data-tag rect.", e1);
							objResult.setResult(BSTagResultType.FAIL_UNKNOWN_ERROR_AT_REMOVE_V_EMPTY);
							continueNextStep = -1;
							break;
						} finally {
							debug(String.format("HOLOTAG_READ> Find data-tag rect process done in %d ms. [RESULT=%s]",
									(System.currentTimeMillis() - lngStartTime), objResult));
							lngStartTime = System.currentTimeMillis();
						}
					} else {
						objResult.setResult(BSTagResultType.FAIL_NOT_EXIST_DATACODE);
						continueNextStep = -1;
						break;
					}

				} catch (Exception e) {
					debug("Exception occurred when finding data-tag rect.", e);
					objResult.setResult(BSTagResultType.FAIL_UNKNOWN_ERROR_AT_READ_DATACODE);
					continueNextStep = -1;
					break;
				} finally {
					debug(String.format("HOLOTAG_READ> Find data-tag rect process done in %d ms. [RESULT=%s]",
							(System.currentTimeMillis() - lngStartTime), objResult));
					lngStartTime = System.currentTimeMillis();
				}
			} while (false);
			if (continueNextStep == 0 && matDataTag != null) {
				try {
					String strData = readDataCode(matDataTag, nFindPatternNum);
					resultString[4] = strData;
					retRect.width = findWidthOfStartPattern(matDataTag);
					objResult.setRect(retRect);
				} catch (Exception e) {
					objResult.setResult(
							BSTagResultType.FAIL_UNKNOWN_ERROR_AT_READ_DATACODE);
				}

				try {
					String strData2 = readDataCode2Test(matDataTag, nFindPatternNum);
					resultString[5] = strData2;
					objResult.setRect(retRect);
				} catch (Exception e) {
					objResult.setResult(
							BSTagResultType.FAIL_UNKNOWN_ERROR_AT_READ_DATACODE);
				}
			}

			// The fourth pass reads the fitDataMat crop directly with no empty-line trimming.
			// retRect.x, y and height keep whatever the earlier passes last wrote.
			if (matDataTag2 != null) {
				String strData = null;
				try {
					strData = readDataCode(matDataTag2, nFindPatternNum);
					resultString[6] = strData;
					retRect.width = findWidthOfStartPattern(matDataTag2);
					objResult.setRect(retRect);
				} catch (Exception e) {
					objResult.setResult(BSTagResultType.FAIL_UNKNOWN_ERROR_AT_READ_DATACODE);
				}

				String strData2 = null;
				try {
					strData2 = readDataCode2Test(matDataTag2, nFindPatternNum);
					resultString[7] = strData2;
					objResult.setRect(retRect);
				} catch (Exception e) {
					objResult.setResult(BSTagResultType.FAIL_UNKNOWN_ERROR_AT_READ_DATACODE);
				}
			}

			// A read counts as valid only if its length is LENGTH*2+1, its first '_' sits at index
			// LENGTH, and both rows start and end with "11". If LENGTH were 20, a valid read would
			// have 41 characters with '_' at index 20.
			for (int x = 0; x < 8; x++) {
				int resultIndex = x;
				String curResult = resultString[x];
				if (curResult != null) {
					if (curResult.length() != BSTagContants.LENGTH * 2 + 1)
						resultReading[resultIndex] = 0;
					else {
						int nerIndex = curResult.indexOf("_");
						String row1Result = curResult.substring(0, nerIndex);
						String row2Result = curResult.substring(nerIndex + 1);

						if (row1Result.startsWith("11") == true && row2Result.startsWith("11")
								&& row1Result.endsWith("11") == true
								&& row2Result.endsWith("11") == true
								&& nerIndex == BSTagContants.LENGTH) {
							resultTrueCount += 1;
							resultReading[resultIndex] = 1;
						} else {
							resultReading[resultIndex] = 0;
						}
					}
				} else
					resultReading[resultIndex] = 0;
			}

			// 유효한 판독 결과들을 자리별 다수결로 합친다.
			StringBuffer strResultBuffer = new StringBuffer();
			String strFinalDataCode = null;
			if (resultTrueCount > 0) {
				for (int k = 0; k < BSTagContants.LENGTH * 2 + 1; k++) {
					int bitCount0 = 0;
					int bitCount1 = 0;
					int bitCount2 = 0;
					for (int x = 0; x < 8; x++) {
						if (resultReading[x] == 1) {
							char currentBit = resultString[x].charAt(k);
							if (currentBit == '1')
								bitCount1++;
							else if (currentBit == '0')
								bitCount0++;
							else
								bitCount2++;
						}
					}

					// This is a majority vote per position. A non-binary character wins only when
					// it outnumbers both '0' and '1'. A tie between '0' and '1' gives '0'. For
					// example, valid reads of 1, 1 and 0 give '1', and 1 and 0 give '0'. Every
					// valid read has '_' at index LENGTH, so the separator survives the vote.
					if (Math.max(bitCount1, bitCount0) < bitCount2) {
						strResultBuffer.append('_');
					} else if (Math.max(bitCount1, bitCount0) == bitCount0)
						strResultBuffer.append('0');
					else
						strResultBuffer.append('1');
				}

				strFinalDataCode = strResultBuffer.toString();
			}

			// Result is marked as failed until decoding below completes.
			objResult.setReadDataResult(-1);
			if (resultTrueCount > 0 && strFinalDataCode != null) {
				int nliner = strFinalDataCode.indexOf("_");
				String row1Result = strFinalDataCode.substring(0, nliner);
				String row2Result = strFinalDataCode.substring(nliner + 1);

				// Company code takes bits 6-8 and 12-14 of each row, 12 bits in all. Tag code
				// takes bits 9-11 of each row. Hidden-code position takes bits 3-4, and type takes
				// bits 16-17. Bits 0-2, 5 and 15 are not read into any field.
				String strCompanyCode = String.format("%s%s%s%s", row1Result.substring(6, 9),
						row1Result.substring(12, 15), row2Result.substring(6, 9),
						row2Result.substring(12, 15));
				String strHolotagCode = String.format("%s%s", row1Result.substring(9, 12),
						row2Result.substring(9, 12));
				String strHiddenCodePos = String.format("%s%s", row1Result.substring(3, 5),
						row2Result.substring(3, 5));
				String strHiddenCodeTy = String.format("%s%s", row1Result.substring(16, 18),
						row2Result.substring(16, 18));

				objResult.setDataCodeRow1(row1Result);
				objResult.setDataCodeRow2(row2Result);
				// The fields are parsed as base 2. For example, tag bits "101" + "011" give
				// "101011", which is 43.
				objResult.setCompanyCode(String.valueOf(Integer.parseInt(strCompanyCode, 2)));
				objResult.setTagCode(String.valueOf(Integer.parseInt(strHolotagCode, 2)));
				objResult.setHiddenCodePos(String.valueOf(Integer.parseInt(strHiddenCodePos, 2)));
				objResult.setHiddenCodeType(String.valueOf(Integer.parseInt(strHiddenCodeTy, 2)));
				// Only this path sets readDataResult to 1 and SUCCESS_READ.
				objResult.setReadDataResult(1);
				objResult.setResult(BSTagResultType.SUCCESS_READ);
				debug(String.format("Final Datacode 1 : %s", row1Result));
				debug(String.format("Final Datacode 2 : %s", row2Result));
				debug(String.format("Company Code : %s", objResult.getCompanyCode()));
				debug(String.format("Tag Code : %s", objResult.getTagCode()));
				debug(String.format("비표 위치 : %s", objResult.getHiddenCodePos()));
				debug(String.format("비표 종류 : %s", objResult.getHiddenCodeType()));
				debug(String.format("Data Code Rect : ( x : %d, y : %d, w : %d, h : %d )",
						objResult.getRect().x, objResult.getRect().y, objResult.getRect().width,
						objResult.getRect().height));
				return objResult;
			} else {
				objResult.setReadDataResult(-1);
				objResult.setResult(BSTagResultType.FAIL_UNKNOWN_ERROR_AT_READ_DATACODE);
				return objResult;
			}
		}

		try {
			objResult.setReadDataResult(-1);
			objResult.setResult(BSTagResultType.FAIL_NOT_EXIST_DATACODE);
		} finally {
			debug(String.format(
					"HOLOTAG_READ> Scan image process done in %d ms. [RESULT=%s]",
					(System.currentTimeMillis() - lngStartTime), objResult));
			lngStartTime = System.currentTimeMillis();
		}
		return objResult;
	}

}
