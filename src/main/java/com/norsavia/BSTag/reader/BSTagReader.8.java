package com.norsavia.BSTag.reader;

import com.norsavia.BSTag.BSTagContants;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Locates and decodes data tags, and keeps the company code of the latest decode in m_strCompany.
 */
public class BSTagReader {
    private String m_strCompany;

    ////////////////////////////////////////////////////////
    public BSTagData findDataTag_New(Mat i_objEdgeMat, BSTagType i_enumHolotagType, int nFindPatternNum) {
        // Reads the data code from an edge image by trying four crops with two readers each: the
        // black map, the white map, the border-free white map and the fitDataMat rect. Reads with
        // valid framing are merged by a per-character majority vote, and the merged string is
        // decoded. This never returns null; the outcome is in the result's status and read flag.
        long nStartTime = System.currentTimeMillis();

        BSTagData objResult = new BSTagData();
        // -1 marks fields no pass has set yet; the passes below overwrite each field
        // independently.
        Rect retRect = new Rect(-1,-1,-1,-1);

        Mat matDataTag = null;
        Mat matDataTag2 = null;
        float fRatio = (float) i_objEdgeMat.width() / i_objEdgeMat.height();
        // Scanning works on a copy; the input itself is read below only for its width and height.
        Mat objDataTagMat = i_objEdgeMat.clone();

        debug(String.format("++++++++++++++++++++++++ findDataTag_New() 시작"));

        ////////////////////////////////////////////////////////////////////////
        // Black map / White map 생성
        {
            // Both maps are built before either is checked. A null from either ends the read with
            // FAIL_OPENCV_COLOR2GRAY_DATACODE.
            Mat mapBlack = scanImageRetry(objDataTagMat, true, 0);
            Mat mapWhite = scanImageRetry(objDataTagMat, true, 1);
            /////////////////////////////////////////////////////////////////////////
            // White or Black 에서 색상변환이 실패한 경우
            if (mapBlack == null) {
                objResult.setReadDataResult(-1);
                objResult.setResult(BSTagResultType.FAIL_OPENCV_COLOR2GRAY_DATACODE);
            } else { // white and black 색상변환 성공
                Mat objTempMat = null, objTempMat2 = null, objTempDataMat = null;
                String strData = null;
                Rect objWhiteTagRect = null;
                Rect objTempCVRect = null;
                int nPreprocessingResult = 0;
                org.opencv.core.Point pnt = null;

                objTempMat = mapBlack;
                if (objTempMat == null) {
                    objResult.setReadDataResult(-1);
                    objResult.setResult(BSTagResultType.FAIL_NOT_EXIST_DATACODE);
                } else {
                    if (mapWhite == null) {
                        objResult.setReadDataResult(-1);
                        objResult.setResult(BSTagResultType.FAIL_OPENCV_COLOR2GRAY_DATACODE);
                    } else {
                        objTempMat2 = mapWhite;
                        if (objTempMat2 == null) {
                            objResult.setReadDataResult(-1);
                            objResult.setResult(BSTagResultType.FAIL_NOT_EXIST_DATACODE);
                        } else {

                            // Erosion then dilation with the same 2x2 kernel removes marks thinner
                            // than the kernel while keeping larger marks near their size.
                            // objTempMat is the same object as mapBlack, so the black pass below
                            // sees the processed image. The white map is left as scanned.
                            Imgproc.erode(mapBlack, mapBlack, Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(2, 2)));
                            Imgproc.dilate(mapBlack, mapBlack, Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(2, 2)));

                            ////////////////////////////////////////////////////////////////
                            //
                            // DataTag Rect 을 찾기위해서 RemoveWhteBorder() 적용한 white map 이미지 생성
                            //
                            ////////////////////////////////////////////////////////////////
                            Mat mapDataTag2 = mapWhite.clone();
                            // Border removal runs on a clone, so mapWhite keeps its border for the
                            // second pass. The third and fourth passes use this border-free copy.
                            RemoveWhteBorder(mapDataTag2);

                            // Rect 추출
                            objWhiteTagRect = fitDataMat(mapDataTag2);
                            if (objWhiteTagRect != null) {
                                // A Mat built from a Mat and a Rect shares the parent's pixels, so
                                // this is a window into mapDataTag2, not a copy. It stays null
                                // when fitDataMat finds no rect, which skips the fourth pass.
                                matDataTag2 = new Mat(mapDataTag2, objWhiteTagRect);
                            }

                            // Slot layout: 0-1 black map, 2-3 white map, 4-5 border-free white
                            // map, 6-7 the fitDataMat rect. Even slots hold readDataCode results
                            // and odd slots hold readDataCode2 results. A null slot counts as a
                            // failed read.
                            int[] nFinalSuccess = new int[8];            // 알고리즘별 정상인식 여부
                            String[] arrayData = new String[8]; // DataTag값 저장
                            int nFinalReading = 0;                        // 최종적으로 정상읽기가 된 알고리즘 수
                            for (int nIndex = 0; nIndex < 8; nIndex++) {
                                nFinalSuccess[nIndex] = 0;
                                arrayData[nIndex] = null;
                            }

                            ////////////////////////////////////////////////////////////////
                            //
                            // [ Black ] black map 이미지 상하 여백처리
                            //
                            ////////////////////////////////////////////////////////////////
                            Rect cvRectHologram = new Rect(0, 0, 0, 0);
                            pnt = RemoveHorizontalEmptyLine(objTempMat);
                            // pnt.x and pnt.y bound the band's rows. Both must be above 0, so a
                            // band starting at row 0 counts as not found.
                            if (pnt.x > 0.0 && pnt.y > 0.0) {
                                cvRectHologram.y = (int) pnt.y;
                                // Only the black pass records the hologram rect, and only its y is
                                // set; x, width and height stay 0.
                                objResult.setRectHologramTrueFalse(cvRectHologram);

                                // Data Tag 로 추정되는 부분 MAT 생성
                                objTempCVRect = new Rect(0, (int) pnt.x, objTempMat.width(), (int) (pnt.y - pnt.x));
                                // The reported y is the band top shifted by 60% of the input
                                // height. For example, pnt.x 10 on a 200-pixel-high input gives 10
                                // + 120 = 130. The float sum is truncated to int.
                                retRect.y = (int) ((int) pnt.x + i_objEdgeMat.height() * 0.6f);
                                retRect.height = (int) pnt.y - (int) pnt.x;
                                try {
                                    objTempDataMat = new Mat(objTempMat, objTempCVRect);
                                    if (objTempDataMat == null) {
                                        objResult.setResult(BSTagResultType.FAIL_NOT_CREATE_MAT_AFTER_REMOVE_H_EMPTY);
                                        nPreprocessingResult = -1;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    objTempMat.clone();
                                }
                            } else {
                                objResult.setResult(BSTagResultType.FAIL_NOT_CREATE_MAT_AFTER_REMOVE_H_EMPTY);
                                nPreprocessingResult = -1;
                            }
                            // Vertical trimming runs only after this pass found a horizontal band.
                            // The outer catch also covers exceptions from RemoveVerticalEmptyLine
                            // itself.
                            if (nPreprocessingResult == 0) {
                                // 좌우 여백 처리
                                try {
                                    pnt = RemoveVerticalEmptyLine(objTempDataMat);
                                    if (pnt.x > 0.0 && pnt.y > 0.0) {
                                        // This is a full-height band from column pnt.x with width
                                        // pnt.y - pnt.x; columns 8 to 108 give 100 columns.
                                        objTempCVRect = new Rect((int) pnt.x, 0, (int) (pnt.y - pnt.x), objTempDataMat.height());
                                        // The reported x is the band's left edge shifted by 5% of
                                        // the input width. For example, pnt.x 8 on a
                                        // 400-pixel-wide input gives 8 + 20 = 28.
                                        retRect.x = (int) ((int) pnt.x + i_objEdgeMat.width() * 0.05f);

                                        try {
                                            matDataTag = new Mat(objTempDataMat, objTempCVRect);
                                            if (matDataTag == null) {
                                                objResult.setReadDataResult(-1);
                                                objResult.setResult(BSTagResultType.FAIL_NOT_CREATE_MAT_AFTER_REMOVE_V_EMPTY);
                                            }
                                        } catch (Exception e) {
                                            debug("Exception occurred when finding data-tag rect.", e);
                                            objResult.setResult(BSTagResultType.FAIL_UNKNOWN_ERROR_AT_REMOVE_V_EMPTY);
                                            nPreprocessingResult = -1;
                                        } finally {
                                            // This runs on every path, so the read flag is -1
                                            // after preprocessing. Only the final decoding sets it
                                            // to 1.
                                            objResult.setReadDataResult(-1);
                                        }
                                    } else {
                                        objResult.setResult(BSTagResultType.FAIL_NOT_EXIST_DATACODE);
                                        nPreprocessingResult = -1;
                                    }

                                } catch (Exception e) {
                                    debug("Exception occurred when finding data-tag rect.", e);
                                    objResult.setReadDataResult(-1);
                                    objResult.setResult(BSTagResultType.FAIL_UNKNOWN_ERROR_AT_READ_DATACODE);
                                    nPreprocessingResult = -1;
                                }
                            }
                            // matDataTag is not reset between passes, so it can still hold an
                            // earlier pass's crop. That is why each pass also requires its own
                            // nPreprocessingResult to be 0.
                            if (nPreprocessingResult == 0 && matDataTag != null) {
                                try {
                                    strData = readDataCode(matDataTag, nFindPatternNum); // 데이터코드 읽기 ( version1 알고리즘 )
                                    arrayData[0] = strData;

                                    retRect.width = findWidthOfStartPattern(matDataTag);
                                    // retRect is one object shared by all passes and passed to
                                    // setRect each time, so the result's rect holds whatever the
                                    // latest pass wrote. A pass that stops after the horizontal
                                    // step has already overwritten y and height, while x and width
                                    // remain from an earlier pass.
                                    objResult.setRect(retRect);
                                } catch (Exception e) {
                                    // A reader failure records a failure status but does not stop
                                    // the remaining readers. A later successful decode overwrites
                                    // this status.
                                    objResult.setReadDataResult(-1);
                                    objResult.setResult(BSTagResultType.FAIL_UNKNOWN_ERROR_AT_READ_DATACODE);
                                }
                                try {
                                    strData = readDataCode2(matDataTag, nFindPatternNum);   // 데이터코드 읽기 ( version2 알고리즘 )
                                    arrayData[1] = strData;

                                    objResult.setRect(retRect);
                                } catch (Exception e) {
                                    objResult.setReadDataResult(-1);
                                    objResult.setResult(BSTagResultType.FAIL_UNKNOWN_ERROR_AT_READ_DATACODE);
                                }
                            }

                            ///////////////////////////////////////////////////////////////////////////
                            // [ White ] 상하 여백 처리
                            nPreprocessingResult = 0;
                            pnt = RemoveHorizontalEmptyLine(objTempMat2);
                            if (pnt.x > 0.0 && pnt.y > 0.0) {
                                // Data Tag 로 추정되는 부분 MAT 생성
                                objTempCVRect = new Rect(0, (int) pnt.x, objTempMat2.width(), (int) (pnt.y - pnt.x));
                                retRect.y = (int) ((int) pnt.x + i_objEdgeMat.height() * 0.6f);
                                retRect.height = (int) pnt.y - (int) pnt.x;
                                try {
                                    objTempDataMat = new Mat(objTempMat2, objTempCVRect);
                                    if (objTempDataMat == null) {
                                        objResult.setReadDataResult(-1);
                                        objResult.setResult(BSTagResultType.FAIL_NOT_CREATE_MAT_AFTER_REMOVE_H_EMPTY);
                                        nPreprocessingResult = -1;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    objTempMat2.clone();
                                }
                            } else {
                                objResult.setReadDataResult(-1);
                                objResult.setResult(BSTagResultType.FAIL_NOT_CREATE_MAT_AFTER_REMOVE_H_EMPTY);
                                nPreprocessingResult = -1;
                            }

                            if (nPreprocessingResult == 0) {
                                try {
                                    // 좌우 여백 처리
                                    pnt = RemoveVerticalEmptyLine(objTempDataMat);
                                    if (pnt.x > 0.0 && pnt.y > 0.0) {
                                        objTempCVRect = new Rect((int) pnt.x, 0, (int) (pnt.y - pnt.x), objTempDataMat.height());
                                        retRect.x = (int) ((int) pnt.x + i_objEdgeMat.width() * 0.05f);

                                        try {
                                            matDataTag = new Mat(objTempDataMat, objTempCVRect);
                                            if (matDataTag == null) {
                                                objResult.setReadDataResult(-1);
                                                objResult.setResult(BSTagResultType.FAIL_NOT_CREATE_MAT_AFTER_REMOVE_V_EMPTY);

                                            }
                                        } catch (Exception e) {
                                            debug("Exception occurred when finding data-tag rect.", e);
                                            objResult.setResult(BSTagResultType.FAIL_UNKNOWN_ERROR_AT_REMOVE_V_EMPTY);
                                            nPreprocessingResult = -1;
                                        }

                                    } else {
                                        objResult.setResult(BSTagResultType.FAIL_NOT_EXIST_DATACODE);
                                        nPreprocessingResult = -1;
                                    }

                                } catch (Exception e) {
                                    debug("Exception occurred when finding data-tag rect.", e);
                                    objResult.setResult(BSTagResultType.FAIL_UNKNOWN_ERROR_AT_READ_DATACODE);
                                    nPreprocessingResult = -1;
                                } finally {
                                    objResult.setReadDataResult(-1);
                                }
                            }

                            if (nPreprocessingResult == 0 && matDataTag != null) {
                                try {
                                    strData = readDataCode(matDataTag, nFindPatternNum); // 데이터코드 읽기 ( version1 알고리즘 )
                                    arrayData[2] = strData;

                                    retRect.width = findWidthOfStartPattern(matDataTag);
                                    objResult.setRect(retRect);
                                } catch (Exception e) {
                                    objResult.setResult(BSTagResultType.FAIL_UNKNOWN_ERROR_AT_READ_DATACODE);
                                }
                                try {
                                    strData = readDataCode2(matDataTag, nFindPatternNum); // 데이터코드 읽기 ( version2 알고리즘 )
                                    arrayData[3] = strData;

                                    objResult.setRect(retRect);
                                } catch (Exception e) {
                                    objResult.setResult(BSTagResultType.FAIL_UNKNOWN_ERROR_AT_READ_DATACODE);
                                }
                            }


                            ////////////////////////////////////////////////////////////////
                            //
                            // [ White ]  RemoveWhteBorder() 적용한 White map 이미지 상하 여백 처리
                            //
                            ////////////////////////////////////////////////////////////////
                            nPreprocessingResult = 0;
                            pnt = RemoveHorizontalEmptyLine(mapDataTag2);
                            if (pnt.x > 0.0 && pnt.y > 0.0) {
                                // Data Tag 로 추정되는 부분 MAT 생성
                                objTempCVRect = new Rect(0, (int) pnt.x, mapDataTag2.width(), (int) (pnt.y - pnt.x));
                                retRect.y = (int) ((int) pnt.x + i_objEdgeMat.height() * 0.6f);
                                retRect.height = (int) pnt.y - (int) pnt.x;
                                try {
                                    objTempDataMat = new Mat(mapDataTag2, objTempCVRect);
                                    if (objTempDataMat == null) {
                                        objResult.setResult(BSTagResultType.FAIL_NOT_CREATE_MAT_AFTER_REMOVE_H_EMPTY);
                                        nPreprocessingResult = -1;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    mapDataTag2.clone();
                                }
                            } else {
                                objResult.setResult(BSTagResultType.FAIL_NOT_CREATE_MAT_AFTER_REMOVE_H_EMPTY);
                                nPreprocessingResult = -1;
                            }

                            if (nPreprocessingResult == 0) {
                                // 좌우 여백 처리
                                try {
                                    pnt = RemoveVerticalEmptyLine(objTempDataMat);
                                    if (pnt.x > 0.0 && pnt.y > 0.0) {
                                        objTempCVRect = new Rect((int) pnt.x, 0, (int) (pnt.y - pnt.x), objTempDataMat.height());
                                        retRect.x = (int) ((int) pnt.x + i_objEdgeMat.width() * 0.05f);

                                        try {
                                            matDataTag = new Mat(objTempDataMat, objTempCVRect);
                                            if (matDataTag == null) {
                                                objResult.setReadDataResult(-1);
                                                objResult.setResult(BSTagResultType.FAIL_NOT_CREATE_MAT_AFTER_REMOVE_V_EMPTY);
                                            }
                                        } catch (Exception e) {
                                            debug("Exception occurred when finding data-tag rect.", e);
                                            objResult.setResult(BSTagResultType.FAIL_UNKNOWN_ERROR_AT_REMOVE_V_EMPTY);
                                            nPreprocessingResult = -1;
                                        }
                                    } else {
                                        objResult.setResult(BSTagResultType.FAIL_NOT_EXIST_DATACODE);
                                        nPreprocessingResult = -1;
                                    }

                                } catch (Exception e) {
                                    debug("Exception occurred when finding data-tag rect.", e);
                                    objResult.setResult(BSTagResultType.FAIL_UNKNOWN_ERROR_AT_READ_DATACODE);
                                    nPreprocessingResult = -1;
                                }
                            }

                            if (nPreprocessingResult == 0 && matDataTag != null) {
                                try {
                                    strData = readDataCode(matDataTag, nFindPatternNum); // 데이터코드 읽기 ( version1 알고리즘 )
                                    arrayData[4] = strData;

                                    retRect.width = findWidthOfStartPattern(matDataTag);
                                    objResult.setRect(retRect);

                                } catch (Exception e) {
                                    objResult.setResult(BSTagResultType.FAIL_UNKNOWN_ERROR_AT_READ_DATACODE);
                                }
                                try {
                                    strData = readDataCode2(matDataTag, nFindPatternNum); // 데이터코드 읽기 ( version2 알고리즘 )
                                    arrayData[5] = strData;

                                    objResult.setRect(retRect);
                                } catch (Exception e) {
                                    objResult.setResult(BSTagResultType.FAIL_UNKNOWN_ERROR_AT_READ_DATACODE);
                                }
                            }

                            // The fourth pass reads the fitDataMat crop as is, without the
                            // empty-line trimming of the other passes.
                            if (matDataTag2 != null) {
                                try {
                                    strData = readDataCode(matDataTag2, nFindPatternNum); // 데이터코드 읽기 ( version1 알고리즘 )
                                    arrayData[6] = strData;

                                    // This crop has no trimming step, so only the width changes
                                    // here; x, y and height stay as the earlier passes left them.
                                    retRect.width = findWidthOfStartPattern(matDataTag2);
                                    objResult.setRect(retRect);

                                } catch (Exception e) {
                                    objResult.setResult(BSTagResultType.FAIL_UNKNOWN_ERROR_AT_READ_DATACODE);
                                }
                                try {
                                    strData = readDataCode2(matDataTag2, nFindPatternNum); // 데이터코드 읽기 ( version2 알고리즘 )
                                    arrayData[7] = strData;

                                    objResult.setRect(retRect);
                                } catch (Exception e) {
                                    objResult.setResult(BSTagResultType.FAIL_UNKNOWN_ERROR_AT_READ_DATACODE);
                                }
                            }


                            /////////////////////////////////////////////////////////////
                            //
                            // 알고리즘 별 정상 읽기 결과
                            //
                            /////////////////////////////////////////////////////////////
                            int nLength2 = 0;
                            for (int nIndex = 0; nIndex < 8; nIndex++) {
                                String tempStr = null;
                                int nIndex2 = -1, nIndex3 = -1;
                                int nAlgorithmIndex = nIndex;
                                tempStr = arrayData[nAlgorithmIndex];
                                if (tempStr != null) {
                                    int nLength = tempStr.indexOf("_");
                                    nIndex2 = tempStr.indexOf(";");
                                    nIndex3 = tempStr.lastIndexOf("_");

                                    // The mode is set to 0 for every candidate before the check,
                                    // so each one is tested against the two-row '_' layout.
                                    objResult.setDataCodeMode(0);
                                    // Two rows of LENGTH characters joined by one '_', so rows of
                                    // 20 characters give 41. This is also the column count the
                                    // vote runs over.
                                    nLength2 = (BSTagContants.LENGTH * 2) + 1;

                                    ///////////////////////////////////////////////////////////////
                                    //
                                    // DataCode 길이 검사
                                    //
                                    ///////////////////////////////////////////////////////////////
                                    if (objResult.getDataCodeMode() == 0) {
                                        if (tempStr.length() == nLength2) {
                                            // 데이터코드 _ 분할
                                            String strData1 = tempStr.substring(0, nLength);
                                            String strData2 = tempStr.substring(nLength + 1);

                                            nLength = strData1.length();

                                            ///////////////////////////////////////////////////////////////
                                            //
                                            // DataCode 시작과 마지막 패턴 검사
                                            //
                                            ///////////////////////////////////////////////////////////////
                                            if (strData1.startsWith("11") &&
                                                    strData2.startsWith("11") &&
                                                    strData1.endsWith("11") &&
                                                    strData2.endsWith("11") &&
                                                    nLength == BSTagContants.LENGTH) {
                                                // The first '_' must sit exactly at index LENGTH.
                                                // With a total of 2*LENGTH+1 characters, that also
                                                // makes row 2 exactly LENGTH long. Both rows must
                                                // also begin and end with "11"; only then is the
                                                // candidate counted and allowed into the vote.
                                                nFinalReading++;
                                                nFinalSuccess[nAlgorithmIndex] = 1;
                                            } else {
                                                nFinalSuccess[nAlgorithmIndex] = 0;
                                            }
                                        } else {
                                            nFinalSuccess[nAlgorithmIndex] = 0;
                                        }
                                    } else {
                                        // Row 1 must be 26 characters, and the first three rows
                                        // must begin and end with "11". The part after the last
                                        // '_' is not checked here.
                                        if (tempStr.length() == nLength2) {
                                            // 데이터코드 _ ; _ 분할
                                            String strData1 = tempStr.substring(0, nLength);
                                            String strData2 = tempStr.substring(nLength + 1, nIndex2);
                                            String strData3 = tempStr.substring(nIndex2 + 1, nIndex3);
                                            tempStr.substring(nIndex3 + 1);

                                            nLength = strData1.length();

                                            ///////////////////////////////////////////////////////////////
                                            //
                                            // DataCode 시작과 마지막 패턴 검사
                                            //
                                            ///////////////////////////////////////////////////////////////
                                            if (strData1.startsWith("11") &&
                                                    strData2.startsWith("11") &&
                                                    strData3.startsWith("11") &&
                                                    strData1.endsWith("11") &&
                                                    strData2.endsWith("11") &&
                                                    strData3.endsWith("11") &&
                                                    nLength == 26) {
                                                nFinalReading++;
                                                nFinalSuccess[nAlgorithmIndex] = 1;
                                            } else {
                                                nFinalSuccess[nAlgorithmIndex] = 0;
                                            }
                                        } else {
                                            nFinalSuccess[nAlgorithmIndex] = 0;
                                        }
                                    }
                                } else {
                                    nFinalSuccess[nAlgorithmIndex] = 0;
                                }
                            }

                            /////////////////////////////////////////////////////////////////////////
                            //
                            // 알고리즘별 결과를 문자 단위 다수결로 합쳐 최종적으로 하나의 DataCode 생성
                            //
                            //////////////////////////////////////////////////////////////
                            char ch = 0;
                            StringBuffer strResultBuffer = new StringBuffer();
                            String strResult = null;

                            // 8개 알고리즘 중 하나라도 정상적으로 인식되었을때
                            if (nFinalReading > 0) {
                                // Only candidates marked in nFinalSuccess vote, and each has
                                // exactly nLength2 characters, so charAt(i) stays in range for
                                // every column.
                                for (int i = 0; i < nLength2; i++) {
                                    int nZero = 0, nOne = 0, nUnknown = 0;
                                    for (int j = 0; j < 8; j++) {
                                        if (nFinalSuccess[j] == 1) {
                                            ch = arrayData[j].charAt(i);
                                            if (ch == '1')
                                                nOne++;
                                            else if (ch == '0')
                                                nZero++;
                                            else
                                                nUnknown++;
                                        }
                                    }

                                    // UnKnown 이 최대치 일때
                                    if (Math.max(nOne, nZero) < nUnknown) {
                                        strResultBuffer.append('_');
                                    } else {
                                        // 정상적으로 읽어졌을때
                                        if (Math.max(nOne, nZero) == nZero) {
                                            strResultBuffer.append('0');
                                        } else {
                                            strResultBuffer.append('1');
                                        }
                                    }
                                }
                                // strResult has nLength2 characters, one per voted column.
                                strResult = strResultBuffer.toString();
                            }
                            // The flag is cleared again before decoding and becomes 1 only when a
                            // result is fully decoded.
                            objResult.setReadDataResult(-1);

                            // 8개 알고리즘 중 하나 이상 정상 읽기
                            if (nFinalReading > 0) {
                                // 최종적으로 정상읽기가된 DataCode String
                                if (strResult != null) {
                                    if (objResult.getDataCodeMode() == 0) {
                                        //////////////////////////////////////////////////////////
                                        //
                                        // DataCode _ 분할
                                        //
                                        //////////////////////////////////////////////////////////
                                        int nLength = strResult.indexOf("_");
                                        String strData1 = strResult.substring(0, nLength);
                                        String strData2 = strResult.substring(nLength + 1);

                                        String strResultCode1 = null;
                                        String strResultCode2 = null;

                                        // The company code is 12 bits: row 1 columns 6-8 and
                                        // 12-14, then row 2 columns 6-8 and 12-14. Columns 16-17
                                        // below need rows of at least 18 characters.
                                        strResultCode1 = String.format("%s%s%s%s",
                                                strData1.substring(6, 9),
                                                strData1.substring(12, 15),
                                                strData2.substring(6, 9),
                                                strData2.substring(12, 15));

                                        // The tag code is 6 bits, taken from columns 9-11 of each
                                        // row.
                                        strResultCode2 = String.format("%s%s",
                                                strData1.substring(9, 12),
                                                strData2.substring(9, 12));

                                        // Position and type take 4 bits each, from columns 3-4 and
                                        // 16-17 of both rows.
                                        String strHiddenCodePos = String.format("%s%s", strData1.substring(3, 5), strData2.substring(3, 5));
                                        String strHiddenCodeType = String.format("%s%s", strData1.substring(16, 18), strData2.substring(16, 18));

                                        ///////////////////////////////////////////////////////
                                        // 특정 company/tag/비표 코드 조합에서는 비표 위치를 보정

                                        if (((strResultCode1.compareTo("001111101010") == 0
                                                & strResultCode2.compareTo("000010") == 0)
                                                & strHiddenCodePos.compareTo("0101") == 0)
                                                & strHiddenCodeType.compareTo("0001") == 0) {
                                            // For company 1002, tag 2, position 5 and type 1 (the
                                            // binary strings above read in base 2), the position
                                            // is reported as 2 instead. The & operators evaluate
                                            // all four comparisons.
                                            strHiddenCodePos = "0010";
                                        }
                                        objResult.setDataCodeRow1(strData1);
                                        objResult.setDataCodeRow2(strData2);
                                        // Each bit string is read in base 2. A '_' left by the
                                        // vote in any of these columns makes Integer.parseInt
                                        // throw NumberFormatException, which this method does not
                                        // catch.
                                        objResult.setCompanyCode(String.valueOf(Integer.parseInt(strResultCode1, 2)));
                                        objResult.setTagCode(String.valueOf(Integer.parseInt(strResultCode2, 2)));
                                        objResult.setHiddenCodePos(String.valueOf(Integer.parseInt(strHiddenCodePos, 2)));
                                        objResult.setHiddenCodeType(String.valueOf(Integer.parseInt(strHiddenCodeType, 2)));
                                        objResult.setReadDataResult(1);
                                        objResult.setResult(BSTagResultType.SUCCESS_READ);

                                        debug("=============================================================");
                                        debug(String.format("\n     Final DataCode 1 : %s", strData1));
                                        debug(String.format("     Final DataCode 2 : %s", strData2));
                                        debug(String.format("     CompanyCode : %s", objResult.getCompanyCode()));
                                        debug(String.format("     HolotagCode : %s", objResult.getTagCode()));
                                        debug(String.format("     비표 위치 : %s", objResult.getHiddenCodePos()));
                                        debug(String.format("     비표 종류 : %s", objResult.getHiddenCodeType()));
                                        debug(String.format("     DataCode Rect : ( x : %d, y : %d, w : %d, h : %d )\n", objResult.getRect().x, objResult.getRect().y, objResult.getRect().width, objResult.getRect().height));
                                        debug("=============================================================");
                                    } else {
                                        // The four rows are split at the first '_', the ';' and
                                        // the last '_'.
                                        int nIndexRow1 = strResult.indexOf("_");
                                        int nIndexRow2 = strResult.indexOf(";");
                                        int nIndexRow3 = strResult.lastIndexOf("_");

                                        String strData1 = strResult.substring(0, nIndexRow1);
                                        String strData2 = strResult.substring(nIndexRow1 + 1, nIndexRow2);
                                        String strData3 = strResult.substring(nIndexRow2 + 1, nIndexRow3);
                                        String strData4 = strResult.substring(nIndexRow3 + 1);

                                        // Fields gather one bit per row from a fixed column. For
                                        // example, the version is column 3 of rows 1-3, and its
                                        // check bit is column 3 of row 4. The company code (13
                                        // bits) and tag code (5 bits) use columns 18-23, so rows
                                        // need at least 24 characters.
                                        String strDataCodeVersion = String.format("%s%s%s", strData1.substring(3, 4), strData2.substring(3, 4), strData3.substring(3, 4));
                                        String strHiddenCodeLeft1 = String.format("%s%s%s%s%s", strData1.substring(4, 5), strData2.substring(4, 5), strData3.substring(4, 5), strData4.substring(4, 5), strData1.substring(0, 1));
                                        String strHiddenCodeTop1 = String.format("%s%s%s%s%s", strData3.substring(5, 6), strData4.substring(5, 6), strData1.substring(6, 7), strData2.substring(6, 7), strData3.substring(6, 7));
                                        String strHiddenCodeWidth1 = String.format("%s%s%s%s", strData1.substring(11, 12), strData2.substring(11, 12), strData3.substring(11, 12), strData4.substring(11, 12));
                                        String strHiddenCodeHeight1 = String.format("%s%s%s%s", strData1.substring(12, 13), strData2.substring(12, 13), strData3.substring(12, 13), strData4.substring(12, 13));
                                        String strHiddenCodeLeft2 = String.format("%s%s%s%s", strData1.substring(7, 8), strData2.substring(7, 8), strData3.substring(7, 8), strData4.substring(7, 8));
                                        String strHiddenCodeTop2 = String.format("%s%s%s%s", strData1.substring(8, 9), strData2.substring(8, 9), strData3.substring(8, 9), strData4.substring(8, 9));
                                        String strHiddenCodeWidth2 = String.format("%s%s%s%s", strData1.substring(14, 15), strData2.substring(14, 15), strData3.substring(14, 15), strData4.substring(14, 15));
                                        String strHiddenCodeHeight2 = String.format("%s%s%s%s", strData1.substring(15, 16), strData2.substring(15, 16), strData3.substring(15, 16), strData4.substring(15, 16));

                                        String strCompanyCode = String.format("%s%s%s", strData1.substring(18, 24), strData2.substring(18, 24), strData3.substring(18, 19));
                                        String strTagCode = String.format("%s", strData3.substring(18, 23));

                                        debug("=============================================================");

                                        /////////////////////////////////////////////////////////////////////////
                                        // DataCode Version Parity Check
                                        if (bCheckEvenParity(strDataCodeVersion, strData4.substring(3, 4)) != true) {
                                            debug(String.format("DataCode Version Parity Error"));
                                            objResult.setReadDataResult(-1);
                                            objResult.setResult(BSTagResultType.FAIL_PARITY_ERROR);
                                        } else {
                                            /////////////////////////////////////////////////////////////////////////
                                            // 비표영역1 Left Parity Check
                                            if (bCheckEvenParity(strHiddenCodeLeft1, strData2.substring(5, 6)) != true) {
                                                debug(String.format("비표영역1 Left Parity Error"));
                                                objResult.setReadDataResult(-1);
                                                objResult.setResult(BSTagResultType.FAIL_PARITY_ERROR);
                                            } else {
                                                /////////////////////////////////////////////////////////////////////////
                                                // 비표영역1 Top Parity Check
                                                if (bCheckEvenParity(strHiddenCodeTop1, strData4.substring(6, 7)) != true) {
                                                    debug(String.format("비표영역1 Top Parity Error"));
                                                    objResult.setReadDataResult(-1);
                                                    objResult.setResult(BSTagResultType.FAIL_PARITY_ERROR);
                                                } else {
                                                    /////////////////////////////////////////////////////////////////////////
                                                    // 비표영역1 Width Parity Check
                                                    if (bCheckEvenParity(strHiddenCodeWidth1, strData1.substring(13, 14)) != true) {
                                                        debug(String.format("비표영역1 Width Parity Error"));
                                                        objResult.setReadDataResult(-1);
                                                        objResult.setResult(BSTagResultType.FAIL_PARITY_ERROR);
                                                    } else {
                                                        /////////////////////////////////////////////////////////////////////////
                                                        // 비표영역1 Height Parity Check
                                                        if (bCheckEvenParity(strHiddenCodeHeight1, strData2.substring(13, 14)) != true) {
                                                            debug(String.format("비표영역1 Height Parity Error"));
                                                            objResult.setReadDataResult(-1);
                                                            objResult.setResult(BSTagResultType.FAIL_PARITY_ERROR);
                                                        } else {
                                                            /////////////////////////////////////////////////////////////////////////
                                                            // 비표영역2 Top Parity Check
                                                            if (bCheckEvenParity(strHiddenCodeTop2, strData2.substring(9, 10)) != true) {
                                                                debug(String.format("비표영역2 Top Error"));
                                                                objResult.setReadDataResult(-1);
                                                                objResult.setResult(BSTagResultType.FAIL_PARITY_ERROR);
                                                            } else {
                                                                /////////////////////////////////////////////////////////////////////////
                                                                // 비표영역2 Left Parity Check
                                                                if (bCheckEvenParity(strHiddenCodeLeft2, strData1.substring(9, 10)) != true) {
                                                                    debug(String.format("비표영역2 Left Parity Error"));
                                                                    objResult.setReadDataResult(-1);
                                                                    objResult.setResult(BSTagResultType.FAIL_PARITY_ERROR);
                                                                } else {
                                                                    /////////////////////////////////////////////////////////////////////////
                                                                    // 비표영역2 Width Parity Check
                                                                    if (bCheckEvenParity(strHiddenCodeWidth2, strData3.substring(13, 14)) != true) {
                                                                        debug(String.format("비표영역2 Width Parity Error"));
                                                                        objResult.setReadDataResult(-1);
                                                                        objResult.setResult(BSTagResultType.FAIL_PARITY_ERROR);
                                                                    } else {
                                                                        /////////////////////////////////////////////////////////////////////////
                                                                        // 비표영역2 Height Parity Check
                                                                        if (bCheckEvenParity(strHiddenCodeHeight2, strData4.substring(13, 14)) != true) {
                                                                            debug(String.format("비표영역2 Height Parity Error"));
                                                                            objResult.setReadDataResult(-1);
                                                                            objResult.setResult(BSTagResultType.FAIL_PARITY_ERROR);
                                                                        } else {
                                                                            /////////////////////////////////////////////////////////////////////////
                                                                            // CompanyCode Parity Check
                                                                            if (bCheckEvenParity(strCompanyCode, strData4.substring(19, 20)) != true) {
                                                                                debug(String.format("ComparyCode Parity Error"));
                                                                                objResult.setReadDataResult(-1);
                                                                                objResult.setResult(BSTagResultType.FAIL_PARITY_ERROR);
                                                                            } else {
                                                                                ///////////////////////////////////////////////////////////////////////////
                                                                                // TagCode Parity Check
                                                                                if (bCheckEvenParity(strTagCode, strData4.substring(20, 21)) != true) {
                                                                                    debug(String.format("TagCode Parity Error"));
                                                                                    objResult.setReadDataResult(-1);
                                                                                    objResult.setResult(BSTagResultType.FAIL_PARITY_ERROR);
                                                                                } else {
                                                                                    ///////////////////////////////////////////////////////////////////////////
                                                                                    // 패리티 검증 완료
                                                                                    objResult.setDataCodeRow1(strData1);
                                                                                    objResult.setDataCodeRow2(strData2);
                                                                                    objResult.setDataCodeRow3(strData3);
                                                                                    objResult.setDataCodeRow4(strData4);

                                                                                    objResult.setDataCodeVersion(String.valueOf(Integer.parseInt(strDataCodeVersion, 2)));
                                                                                    objResult.setHiddenCodeLeft1(String.valueOf(Integer.parseInt(strHiddenCodeLeft1, 2)));
                                                                                    objResult.setHiddenCodeTop1(String.valueOf(Integer.parseInt(strHiddenCodeTop1, 2)));
                                                                                    objResult.setHiddenCodeWidth1(String.valueOf(Integer.parseInt(strHiddenCodeWidth1, 2)));
                                                                                    objResult.setHiddenCodeHeight1(String.valueOf(Integer.parseInt(strHiddenCodeHeight1, 2)));
                                                                                    objResult.setHiddenCodeLeft2(String.valueOf(Integer.parseInt(strHiddenCodeLeft2, 2)));
                                                                                    objResult.setHiddenCodeTop2(String.valueOf(Integer.parseInt(strHiddenCodeTop2, 2)));
                                                                                    objResult.setHiddenCodeWidth2(String.valueOf(Integer.parseInt(strHiddenCodeWidth2, 2)));
                                                                                    objResult.setHiddenCodeHeight2(String.valueOf(Integer.parseInt(strHiddenCodeHeight2, 2)));
                                                                                    objResult.setCompanyCode(String.valueOf(Integer.parseInt(strCompanyCode, 2)));
                                                                                    objResult.setTagCode(String.valueOf(Integer.parseInt(strTagCode, 2)));

                                                                                    objResult.setReadDataResult(1);
                                                                                    objResult.setResult(BSTagResultType.SUCCESS_READ);

                                                                                    debug(String.format("     Final DataCode 1 : %s", strData1));
                                                                                    debug(String.format("     Final DataCode 2 : %s", strData2));
                                                                                    debug(String.format("     Final DataCode 3 : %s", strData3));
                                                                                    debug(String.format("     DataCode Version : %s", objResult.getDataCodeVersion()));
                                                                                    debug(String.format("     비표 외접사각형1 Left : %s", objResult.getHiddenCodeLeft1()));
                                                                                    debug(String.format("     비표 외접사각형1 Top : %s", objResult.getHiddenCodeTop1()));
                                                                                    debug(String.format("     비표 외접사각형1 Width : %s", objResult.getHiddenCodeWidth1()));
                                                                                    debug(String.format("     비표 외접사각형1 Height : %s", objResult.getHiddenCodeHeight1()));
                                                                                    debug(String.format("     비표 외접사각형2 Left : %s", objResult.getHiddenCodeLeft2()));
                                                                                    debug(String.format("     비표 외접사각형2 Top : %s", objResult.getHiddenCodeTop2()));
                                                                                    debug(String.format("     비표 외접사각형2 Width : %s", objResult.getHiddenCodeWidth2()));
                                                                                    debug(String.format("     비표 외접사각형2 Height : %s", objResult.getHiddenCodeHeight2()));
                                                                                    debug(String.format("     CompanyCode : %s", objResult.getCompanyCode()));
                                                                                    debug(String.format("     TagCode : %s", objResult.getTagCode()));
                                                                                    debug(String.format("     DataCode Rect : ( x : %d, y : %d, w : %d, h : %d )", objResult.getRect().x, objResult.getRect().y, objResult.getRect().width, objResult.getRect().height));
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        debug("=============================================================");

                                    }
                                    // This is stored whenever at least one candidate validated,
                                    // including after a parity failure. In that case it takes
                                    // whatever company code the result holds at that point.
                                    m_strCompany = objResult.getCompanyCode();
                                    return objResult;
                                } else {
                                    objResult.setReadDataResult(-1);
                                    objResult.setResult(BSTagResultType.FAIL_UNKNOWN_ERROR_AT_READ_DATACODE);
                                    return objResult;
                                }
                            } else {
                                objResult.setReadDataResult(-1);
                                objResult.setResult(BSTagResultType.FAIL_UNKNOWN_ERROR_AT_READ_DATACODE);
                                return objResult;
                            }
                        }
                    }
                }
            }
        }
        // This is reached only when the black or white map could not be built; every other path
        // returns above.
        return objResult;
    }

}
