package com.norsavia.BSTag.reader;
import java.util.Arrays;
import org.opencv.core.Mat;
import org.opencv.core.Rect;

public class BSTagReader {

    /**
     * Finds the data area by scanning inward from each of the four edges and returns it as an
     * inclusive Rect. It returns null when too few edge groups are found. The erasures below are
     * written back into i_objDataMat, so the caller's Mat is changed even when null is returned.
     */
    private Rect fitDataMat(Mat i_objDataMat) {
        Rect objRet = null;

        // 영상을 상,하측,좌,우측 순으로 Scan해서 영상이 어떤 형태로 구성됬는지 확인한다.
        int intHeight = i_objDataMat.height();
        int intWidth = i_objDataMat.width();
        int i;
        int j;
        int intLength;
        int iPixel;
        int iPrevPixel;
        int iPatternPrevCur;
        int iPatternCurNext;
        int iPixelPos;
        int iSumRight;
        int iSumLeft;
        int iSumCenter;
        int iSumUpper;
        int iSumLower;
        int iCutLeft, iCutRight, iCutTop, iCutBottom;

        int lenSubGroup, startIndex, sumEndWhitePos, sumIndex,
                minWhitePos, minIndex, maxWhitePos, maxIndex;
        double avgCenterWhitePos, avgCenterIndex;

        int topPts, bottomPts, leftPts, rightPts;

        if (intHeight < intWidth) {
            intLength = intWidth;
        } else {
            intLength = intHeight;
        }

        // Indexing as row * intWidth + column assumes one byte per pixel, that is, a
        // single-channel 8-bit Mat. The whole image is read here and written back at the end.
        byte[] buff = new byte[(int) i_objDataMat.total()];
        i_objDataMat.get(0, 0, buff);

        // This array is indexed by the value getUBPixel returns, so that value must be 0 or 1.
        // Each sum below therefore counts the samples that are 0.
        int cPixelInvValue[] = {1, 0};
        int startWhitePos[] = new int[intLength];
        int endWhitePos[] = new int[intLength];

        Arrays.fill(startWhitePos, 0);
        Arrays.fill(endWhitePos, 0);

        int topStartX[] = new int[intWidth];
        int topStartY[] = new int[intWidth];
        int topEndX[] = new int[intWidth];
        int topEndY[] = new int[intWidth];
        double topCenterX[] = new double[intWidth];
        double topCenterY[] = new double[intWidth];

        int bottomStartX[] = new int[intWidth];
        int bottomStartY[] = new int[intWidth];
        int bottomEndX[] = new int[intWidth];
        int bottomEndY[] = new int[intWidth];
        double bottomCenterX[] = new double[intWidth];
        double bottomCenterY[] = new double[intWidth];

        int leftStartX[] = new int[intHeight];
        int leftStartY[] = new int[intHeight];
        int leftEndX[] = new int[intHeight];
        int leftEndY[] = new int[intHeight];
        double leftCenterX[] = new double[intHeight];
        double leftCenterY[] = new double[intHeight];

        int rightStartX[] = new int[intHeight];
        int rightStartY[] = new int[intHeight];
        int rightEndX[] = new int[intHeight];
        int rightEndY[] = new int[intHeight];

        double rightCenterX[] = new double[intHeight];
        double rightCenterY[] = new double[intHeight];

        int intCntBlack, intPosTmp;
        boolean boolEraseFlag;

        // 각 행의 좌우 가장자리에서 6픽셀 이하의 짧은 검은 잡음을 흰색으로 지운다.
        for (i = 0; i < intHeight; i++) {
            boolEraseFlag = false;
            intPosTmp = 0;
            intCntBlack = 0;
            // The look-ahead reads up to 19 columns past j and counts only a run that is
            // contiguous with the 0 at j, so the count is at most 20. A run of up to 6 zeros is
            // overwritten with 255 and the scan continues. A longer run ends this row's left pass.
            for (j = 0; j < intWidth / 2 && boolEraseFlag != true; j++) {
                iPixel = buff[i * intWidth + j] & 0xff;
                if (iPixel == 0) {
                    intCntBlack++;
                    intPosTmp = j;
                }
                if (intCntBlack > 0) {
                    for (int k = 1; k < 20; k++) {
                        iPixel = buff[i * intWidth + j + k] & 0xff;
                        if (iPixel == 0) {
                            if (intPosTmp == j + k - 1) {
                                intPosTmp = j + k;
                                intCntBlack++;
                            }
                        }
                    }
                }
                if (intCntBlack > 6) {
                    boolEraseFlag = true;
                } else if (intCntBlack > 0) {
                    for (int k = 0; k < intCntBlack; k++) {
                        buff[i * intWidth + j + k] = (byte) 255;
                    }
                    intCntBlack = 0;
                }
            }

            boolEraseFlag = false;
            intPosTmp = 0;
            intCntBlack = 0;
            // The right pass stops before column intWidth / 2. The left pass also stops before it,
            // so that column is never cleared here.
            for (j = intWidth - 1; j > intWidth / 2 && boolEraseFlag != true; j--) {
                iPixel = buff[i * intWidth + j] & 0xff;
                if (iPixel == 0) {
                    intCntBlack++;
                    intPosTmp = j;
                }
                if (intCntBlack > 0) {
                    for (int k = 1; k < 20; k++) {
                        iPixel = buff[i * intWidth + j - k] & 0xff;
                        if (iPixel == 0) {
                            if (intPosTmp == j - k + 1) {
                                intPosTmp = j - k;
                                intCntBlack++;
                            }
                        }
                    }
                }
                if (intCntBlack > 6) {
                    boolEraseFlag = true;
                } else if (intCntBlack > 0) {
                    for (int k = 0; k < intCntBlack; k++) {
                        buff[i * intWidth + j - k] = (byte) 255;
                    }
                    intCntBlack = 0;
                }
            }
        }

        boolean boolScanFlag;
        // 영상 상측부를 스캔해 바코드의 반원면적(시작지점,끝지점,중심-Y)을 추정한다.
        for (i = 1; i < intWidth; i++) {
            iPixelPos = i;
            iPixel = getUBPixel(buff, iPixelPos);
            iPrevPixel = getUBPixel(buff, iPixelPos + intWidth);
            // This is a two-bit pattern of (this row, next row). Inside the loop, iPatternPrevCur
            // == 1 means row j - 1 is 0 and row j is 1. iPatternPrevCur == 3 with iPatternCurNext
            // == 2 means rows j - 1 and j are 1 and row j + 1 is 0.
            iPatternCurNext = (iPixel << 1) | iPrevPixel;
            boolScanFlag = true;
            // Only the upper half plus five rows is searched. The checks still read down to row j
            // + 5, so the image needs at least intHeight / 2 + 11 rows. Column 0 is never scanned
            // because the check reads column i - 1.
            for (j = 1; j <= intHeight / 2 + 5 && boolScanFlag; j++) {
                iPatternPrevCur = iPatternCurNext;
                iPixel = iPrevPixel;
                iPrevPixel = getUBPixel(buff, (j + 1) * intWidth + iPixelPos);
                iPatternCurNext = (iPixel << 1) | iPrevPixel;
                if (iPatternPrevCur == 1) {
                    // 0 means unset here, and that cannot be confused with a found row because j
                    // starts at 1.
                    if (startWhitePos[i] == 0) {
                        startWhitePos[i] = j;
                    }
                }
                if (iPatternCurNext == 2 && iPatternPrevCur == 3) {
                    iSumLeft = 0;
                    iSumRight = 0;
                    // The sum starts at 1 because row j + 1 is already known to be 0. So
                    // iSumCenter > 3 needs at least three of rows j + 2..j + 5 to be 0, and one
                    // neighbouring column also needs three of four. A rejected candidate does not
                    // stop the scan; the first accepted one ends it.
                    iSumCenter = 1;
                    for (int k = 2; k <= 5; k++) {
                        iPixel = getUBPixel(buff, (j + k) * intWidth + iPixelPos);
                        iSumCenter += cPixelInvValue[iPixel];
                        iPixel = getUBPixel(buff, iPixelPos + -1 + (j + k) * intWidth);
                        iSumLeft += cPixelInvValue[iPixel];
                        iPixel = getUBPixel(buff, iPixelPos + 1 + (j + k) * intWidth);
                        iSumRight += cPixelInvValue[iPixel];
                    }
                    if ((iSumLeft > 2 || iSumRight > 2) && iSumCenter > 3) {
                        endWhitePos[i] = j;
                        boolScanFlag = false;
                    } else {
                        boolScanFlag = true;
                    }
                }
            }
        }

        // 영상 상측부를 스캔해 바코드의 반원면적(시작지점,끝지점,중심-Y)을 지운다.
        for (i = 0; i < intWidth; i++) {
            int fillEndIndex;
            if (endWhitePos[i] != 0) {
                // Rows are cleared from row 0 to the midpoint of the start and end rows; for
                // example, start 8 and end 20 clear rows 0 to 13. With no end found, only rows
                // above the start are cleared. When neither was found, the whole upper half is
                // cleared, which is what column 0 gets.
                fillEndIndex = (endWhitePos[i] + startWhitePos[i]) / 2;
            } else if (startWhitePos[i] == 0) {
                fillEndIndex = intHeight / 2;
            } else {
                fillEndIndex = startWhitePos[i];
            }
            for (j = 0; j < fillEndIndex; j++) {
                buff[j * intWidth + i] = (byte) 255;
            }
        }

        // 중앙부를 기준으로 반원의 끝지점들을 중심을 찾는다.
        lenSubGroup = 0;
        startIndex = 0;
        sumEndWhitePos = 0;
        sumIndex = 0;
        // This sentinel lies above any row or column position, so the first member of a run
        // becomes the minimum.
        minWhitePos = 16777215;
        minIndex = -1;
        maxWhitePos = -1;
        maxIndex = -1;
        topPts = 0;

        // Runs of adjacent columns that found an end row are grouped. A run is emitted only when a
        // column without an end row closes it, so a run reaching the last column is dropped. More
        // than three members are required so that at least two remain after the lowest and highest
        // end rows are removed. Example: columns 10..14 with end rows 20, 22, 21, 25, 23 drop 20
        // and 25. That gives center row 66 / 3 = 22.0, center column 37 / 3 ≈ 12.33, start (10,
        // 20) and end (14, 23).
        for (i = 0; i < intWidth; i++) {
            if (endWhitePos[i] != 0) {
                lenSubGroup++;
                sumIndex += i;
                sumEndWhitePos += endWhitePos[i];
                if (endWhitePos[i] < minWhitePos) {
                    minWhitePos = endWhitePos[i];
                    minIndex = i;
                }
                if (endWhitePos[i] > maxWhitePos) {
                    maxWhitePos = endWhitePos[i];
                    maxIndex = i;
                }
                // 0 doubles as "no start yet". Index 0 never joins a run because it is never
                // scanned.
                if (startIndex == 0) {
                    startIndex = i;
                }
            } else {
                if (lenSubGroup > 3 && minIndex > -1 && maxIndex > -1) {
                    // i steps back to the last member so that its column and end row are recorded
                    // as the group end. The i++ below restores i before the reset check.
                    i--;
                    lenSubGroup -= 2;
                    sumIndex -= minIndex;
                    sumIndex -= maxIndex;
                    sumEndWhitePos -= minWhitePos;
                    sumEndWhitePos -= maxWhitePos;

                    avgCenterWhitePos = sumEndWhitePos / (double) lenSubGroup;
                    avgCenterIndex = sumIndex / (double) lenSubGroup;
                    topStartX[topPts] = startIndex;
                    topEndX[topPts] = i;
                    topStartY[topPts] = endWhitePos[startIndex];
                    topEndY[topPts] = endWhitePos[i];
                    topCenterX[topPts] = avgCenterIndex;
                    topCenterY[topPts] = avgCenterWhitePos;
                    topPts++;
                    i++;
                }
            }
            if (endWhitePos[i] == 0) {
                if (lenSubGroup != 0) {
                    lenSubGroup = 0;
                    sumEndWhitePos = 0;
                    sumIndex = 0;
                    minIndex = -1;
                    maxIndex = -1;
                    minWhitePos = 16777215;
                    maxWhitePos = -1;
                    startIndex = 0;
                }
            }
        }

        // The bottom scan measures rows from the bottom, so intHeight - 1 marks unset. It can
        // never be a found row because the scan starts at intHeight - 2. The top erasures are
        // already in buff, so this scan sees them.
        Arrays.fill(startWhitePos, intHeight - 1);
        Arrays.fill(endWhitePos, intHeight - 1);

        // 영상 하측부 스캔은 상측부를 행을 뒤집은 영상으로 상측부 알고리즘을 그대로 적용한다.
        for (i = 1; i < intWidth; i++) {
            iPixelPos = (intHeight - 1) * intWidth + i;
            iPixel = getUBPixel(buff, iPixelPos);
            iPrevPixel = getUBPixel(buff, iPixelPos - intWidth);
            iPatternCurNext = (iPixel << 1) | iPrevPixel;
            boolScanFlag = true;
            // This mirrors the top scan: rows from intHeight - 2 up to intHeight / 2 - 5, with the
            // checks reading up to five rows further up.
            for (j = intHeight - 2; j >= intHeight / 2 - 5 && boolScanFlag; j--) {
                iPatternPrevCur = iPatternCurNext;
                iPixel = iPrevPixel;
                iPrevPixel = getUBPixel(buff, (j - 1) * intWidth + i);
                iPatternCurNext = (iPixel << 1) | iPrevPixel;
                if (iPatternPrevCur == 1) {
                    if (startWhitePos[i] == intHeight - 1) {
                        startWhitePos[i] = j;
                    }
                }
                if (iPatternCurNext == 2 && iPatternPrevCur == 3) {
                    iSumLeft = 0;
                    iSumRight = 0;
                    iSumCenter = 1;
                    for (int k = 2; k <= 5; k++) {
                        iPixel = getUBPixel(buff, (j - k) * intWidth + i);
                        iSumCenter += cPixelInvValue[iPixel];
                        iPixel = getUBPixel(buff, (j - k) * intWidth + i - 1);
                        iSumLeft += cPixelInvValue[iPixel];
                        iPixel = getUBPixel(buff, (j - k) * intWidth + i + 1);
                        iSumRight += cPixelInvValue[iPixel];
                    }

                    if ((iSumLeft > 2 || iSumRight > 2) && iSumCenter > 3) {
                        endWhitePos[i] = j;
                        boolScanFlag = false;
                    } else {
                        boolScanFlag = true;
                    }
                }
            }
        }
        for (i = 0; i < intWidth; i++) {
            int fillEndIndex;
            if (endWhitePos[i] != intHeight - 1) {
                // Rows below the fill index are cleared, working up from the last row. When
                // neither position was found, rows intHeight / 2 + 1 onward are cleared.
                fillEndIndex = (endWhitePos[i] + startWhitePos[i]) / 2;
            } else if (startWhitePos[i] == intHeight - 1) {
                fillEndIndex = intHeight / 2;
            } else {
                fillEndIndex = startWhitePos[i];
            }
            for (j = intHeight - 1; j > fillEndIndex; j--) {
                buff[j * intWidth + i] = (byte) 255;
            }
        }

        lenSubGroup = 0;
        startIndex = 0;
        sumEndWhitePos = 0;
        sumIndex = 0;
        minWhitePos = 16777215;
        minIndex = -1;
        maxWhitePos = -1;
        maxIndex = -1;
        bottomPts = 0;

        for (i = 0; i < intWidth; i++) {
            if (endWhitePos[i] != intHeight - 1) {
                lenSubGroup++;
                sumIndex += i;
                sumEndWhitePos += endWhitePos[i];
                if (endWhitePos[i] < minWhitePos) {
                    minWhitePos = endWhitePos[i];
                    minIndex = i;
                }
                if (endWhitePos[i] > maxWhitePos) {
                    maxWhitePos = endWhitePos[i];
                    maxIndex = i;
                }
                if (startIndex == 0) {
                    startIndex = i;
                }
            } else {
                if (lenSubGroup > 3 && minIndex > -1 && maxIndex > -1) {
                    i--;
                    lenSubGroup -= 2;
                    sumIndex -= minIndex;
                    sumIndex -= maxIndex;
                    sumEndWhitePos -= minWhitePos;
                    sumEndWhitePos -= maxWhitePos;

                    avgCenterWhitePos = sumEndWhitePos / (double) lenSubGroup;
                    avgCenterIndex = sumIndex / (double) lenSubGroup;
                    bottomStartX[bottomPts] = startIndex;
                    bottomEndX[bottomPts] = i;
                    bottomStartY[bottomPts] = endWhitePos[startIndex];
                    bottomEndY[bottomPts] = endWhitePos[i];
                    bottomCenterX[bottomPts] = avgCenterIndex;
                    bottomCenterY[bottomPts] = avgCenterWhitePos;
                    bottomPts++;
                    i++;
                }
            }
            if (endWhitePos[i] == intHeight - 1) {
                if (lenSubGroup != 0) {
                    lenSubGroup = 0;
                    sumEndWhitePos = 0;
                    sumIndex = 0;
                    minIndex = -1;
                    maxIndex = -1;
                    minWhitePos = 16777215;
                    maxWhitePos = -1;
                    startIndex = 0;
                }
            }
        }

        Arrays.fill(startWhitePos, 0);
        Arrays.fill(endWhitePos, 0);

        // 영상 좌측부 스캔
        for (i = 1; i < intHeight; i++) {
            iPixelPos = i * intWidth;
            iPixel = getUBPixel(buff, iPixelPos);
            iPrevPixel = getUBPixel(buff, iPixelPos + 1);
            iPatternCurNext = (iPixel << 1) | iPrevPixel;
            boolScanFlag = true;
            // This mirrors the top scan along rows: columns up to intWidth / 2, with the rows
            // above and below as neighbours. Row 0 is skipped because its upper neighbour would
            // lie outside the image.
            for (j = 2; j <= intWidth / 2 && boolScanFlag; j++) {
                iPatternPrevCur = iPatternCurNext;
                iPixel = iPrevPixel;
                iPrevPixel = getUBPixel(buff, iPixelPos + j + 1);
                iPatternCurNext = (iPixel << 1) | iPrevPixel;
                if (iPatternPrevCur == 1) {
                    if (startWhitePos[i] == 0) {
                        startWhitePos[i] = j;
                    }
                }
                if (iPatternCurNext == 2 && iPatternPrevCur == 3) {
                    iSumUpper = 0;
                    iSumLower = 0;
                    iSumCenter = 1;
                    for (int k = 2; k <= 5; k++) {
                        iPixel = getUBPixel(buff, j + k + iPixelPos);
                        iSumCenter += cPixelInvValue[iPixel];
                        iPixel = getUBPixel(buff, j + k + iPixelPos - intWidth);
                        iSumUpper += cPixelInvValue[iPixel];
                        iPixel = getUBPixel(buff, j + k + iPixelPos + intWidth);
                        iSumLower += cPixelInvValue[iPixel];
                    }
                    if ((iSumLower > 2 || iSumUpper > 2) && iSumCenter > 3) {
                        endWhitePos[i] = j;
                        boolScanFlag = false;
                    } else {
                        boolScanFlag = true;
                    }
                }
            }
        }
        for (i = 0; i < intHeight; i++) {
            int fillEndIndex;
            if (endWhitePos[i] != 0) {
                fillEndIndex = (endWhitePos[i] + startWhitePos[i]) / 2;
            } else if (startWhitePos[i] == 0) {
                fillEndIndex = intWidth / 2;
            } else {
                fillEndIndex = startWhitePos[i];
            }
            for (j = 0; j < fillEndIndex; j++) {
                buff[i * intWidth + j] = (byte) 255;
            }
        }

        lenSubGroup = 0;
        startIndex = 0;
        sumEndWhitePos = 0;
        sumIndex = 0;
        minWhitePos = 16777215;
        minIndex = -1;
        maxWhitePos = -1;
        maxIndex = -1;
        leftPts = 0;

        for (i = 0; i < intHeight; i++) {
            if (endWhitePos[i] != 0) {
                lenSubGroup++;
                sumIndex += i;
                sumEndWhitePos += endWhitePos[i];
                if (endWhitePos[i] < minWhitePos) {
                    minWhitePos = endWhitePos[i];
                    minIndex = i;
                }
                if (endWhitePos[i] > maxWhitePos) {
                    maxWhitePos = endWhitePos[i];
                    maxIndex = i;
                }
                if (startIndex == 0) {
                    startIndex = i;
                }
            } else {
                if (lenSubGroup > 3 && minIndex > -1 && maxIndex > -1) {
                    i--;
                    lenSubGroup -= 2;
                    sumIndex -= minIndex;
                    sumIndex -= maxIndex;
                    sumEndWhitePos -= minWhitePos;
                    sumEndWhitePos -= maxWhitePos;

                    avgCenterWhitePos = sumEndWhitePos / (double) lenSubGroup;
                    avgCenterIndex = sumIndex / (double) lenSubGroup;
                    // Left and right groups store the column in X and the row in Y, the reverse of
                    // the top arrays. X is therefore the image column on every side.
                    leftStartX[leftPts] = endWhitePos[startIndex];
                    leftEndX[leftPts] = endWhitePos[i];
                    leftStartY[leftPts] = startIndex;
                    leftEndY[leftPts] = i;
                    leftCenterX[leftPts] = avgCenterWhitePos;
                    leftCenterY[leftPts] = avgCenterIndex;
                    leftPts++;
                    i++;
                }
            }
            if (endWhitePos[i] == 0) {
                if (lenSubGroup != 0) {
                    lenSubGroup = 0;
                    sumEndWhitePos = 0;
                    sumIndex = 0;
                    minIndex = -1;
                    maxIndex = -1;
                    minWhitePos = 16777215;
                    maxWhitePos = -1;
                    startIndex = 0;
                }
            }
        }

        // intWidth - 1 marks unset for the right scan, which starts at intWidth - 2.
        Arrays.fill(startWhitePos, intWidth - 1);
        Arrays.fill(endWhitePos, intWidth - 1);

        // 영상 우측부 스캔
        for (i = 1; i < intHeight; i++) {
            iPixelPos = (i * intWidth) + intWidth - 1;
            iPixel = getUBPixel(buff, iPixelPos);
            iPrevPixel = getUBPixel(buff, iPixelPos - 1);
            iPatternCurNext = (iPixel << 1) | iPrevPixel;
            boolScanFlag = true;
            for (j = intWidth - 2; j >= intWidth / 2 && boolScanFlag; j--) {
                iPatternPrevCur = iPatternCurNext;
                iPixel = iPrevPixel;
                iPrevPixel = getUBPixel(buff, i * intWidth + j - 1);
                iPatternCurNext = (iPixel << 1) | iPrevPixel;
                if (iPatternPrevCur == 1) {
                    if (startWhitePos[i] == intWidth - 1) {
                        startWhitePos[i] = j;
                    }
                }
                if (iPatternCurNext == 2 && iPatternPrevCur == 3) {
                    iSumUpper = 0;
                    iSumLower = 0;
                    iSumCenter = 1;
                    for (int k = 2; k <= 5; k++) {
                        iPixel = getUBPixel(buff, i * intWidth + j - k);
                        iSumCenter += cPixelInvValue[iPixel];
                        iPixel = getUBPixel(buff, i * intWidth + j - k - intWidth);
                        iSumUpper += cPixelInvValue[iPixel];
                        iPixel = getUBPixel(buff, i * intWidth + j - k + intWidth);
                        iSumLower += cPixelInvValue[iPixel];
                    }
                    if ((iSumLower > 2 || iSumUpper > 2) && iSumCenter > 3) {
                        endWhitePos[i] = j;
                        boolScanFlag = false;
                    } else {
                        boolScanFlag = true;
                    }
                }
            }
        }
        for (i = 0; i < intHeight; i++) {
            int fillEndIndex;
            if (endWhitePos[i] != intWidth - 1) {
                fillEndIndex = (endWhitePos[i] + startWhitePos[i]) / 2;
            } else if (startWhitePos[i] == intWidth - 1) {
                fillEndIndex = intWidth / 2;
            } else {
                fillEndIndex = startWhitePos[i];
            }
            for (j = intWidth - 1; j > fillEndIndex; j--) {
                buff[i * intWidth + j] = (byte) 255;
            }
        }

        lenSubGroup = 0;
        startIndex = 0;
        sumEndWhitePos = 0;
        sumIndex = 0;
        minWhitePos = 16777215;
        minIndex = -1;
        maxWhitePos = -1;
        maxIndex = -1;
        rightPts = 0;

        for (i = 0; i < intHeight; i++) {
            if (endWhitePos[i] != intWidth - 1) {
                lenSubGroup++;
                sumIndex += i;
                sumEndWhitePos += endWhitePos[i];
                if (endWhitePos[i] < minWhitePos) {
                    minWhitePos = endWhitePos[i];
                    minIndex = i;
                }
                if (endWhitePos[i] > maxWhitePos) {
                    maxWhitePos = endWhitePos[i];
                    maxIndex = i;
                }
                if (startIndex == 0) {
                    startIndex = i;
                }
            } else {
                if (lenSubGroup > 3 && minIndex > -1 && maxIndex > -1) {
                    i--;
                    lenSubGroup -= 2;
                    sumIndex -= minIndex;
                    sumIndex -= maxIndex;
                    sumEndWhitePos -= minWhitePos;
                    sumEndWhitePos -= maxWhitePos;

                    avgCenterWhitePos = sumEndWhitePos / (double) lenSubGroup;
                    avgCenterIndex = sumIndex / (double) lenSubGroup;
                    rightStartX[rightPts] = endWhitePos[startIndex];
                    rightEndX[rightPts] = endWhitePos[i];
                    rightStartY[rightPts] = startIndex;
                    rightEndY[rightPts] = i;
                    rightCenterX[rightPts] = avgCenterWhitePos;
                    rightCenterY[rightPts] = avgCenterIndex;
                    rightPts++;
                    i++;
                }
            }
            if (endWhitePos[i] == intWidth - 1) {
                if (lenSubGroup != 0) {
                    lenSubGroup = 0;
                    sumEndWhitePos = 0;
                    sumIndex = 0;
                    minIndex = -1;
                    maxIndex = -1;
                    minWhitePos = 16777215;
                    maxWhitePos = -1;
                    startIndex = 0;
                }
            }
        }

        // Erasures are written back before validation, so they persist on every return path.
        i_objDataMat.put(0, 0, buff);

        int lenWidth, lenHeight;

        // Before filtering, at least three top groups, three bottom groups, one left group and one
        // right group are needed.
        if (topPts <= 2 || bottomPts <= 2 || leftPts <= 0 || rightPts <= 0) {
            debug(String.format("line failed left(%d), top(%d), right(%d), bottom(%d)",
                    leftPts, topPts, rightPts, bottomPts));
            return objRet;
        }

        for (i = 0; i < leftPts; i++) {
            lenHeight = leftEndY[i] - leftStartY[i];
            // Left and right groups must span between 10% and 90% of the height; with 400 rows
            // that is 40 to 360. Removed entries are shifted down, and i steps back so the same
            // slot is checked again.
            if (lenHeight > intHeight * 0.9 || lenHeight < intHeight * 0.1) {
                for (j = i + 1; j < leftPts; j++) {
                    leftStartX[j - 1] = leftStartX[j];
                    leftStartY[j - 1] = leftStartY[j];
                    leftEndX[j - 1] = leftEndX[j];
                    leftEndY[j - 1] = leftEndY[j];
                    leftCenterX[j - 1] = leftCenterX[j];
                    leftCenterY[j - 1] = leftCenterY[j];
                }
                leftPts--;
                i--;
            }
        }

        for (i = 0; i < rightPts; i++) {
            lenHeight = rightEndY[i] - rightStartY[i];
            if (lenHeight > intHeight * 0.9 || lenHeight < intHeight * 0.1) {
                for (j = i + 1; j < rightPts; j++) {
                    rightStartX[j - 1] = rightStartX[j];
                    rightStartY[j - 1] = rightStartY[j];
                    rightEndX[j - 1] = rightEndX[j];
                    rightEndY[j - 1] = rightEndY[j];
                    rightCenterX[j - 1] = rightCenterX[j];
                    rightCenterY[j - 1] = rightCenterY[j];
                }
                rightPts--;
                i--;
            }
        }
        for (i = 0; i < topPts; i++) {
            lenWidth = topEndX[i] - topStartX[i];
            // Top and bottom groups must be short, between 2% and 10% of the width; with 500
            // columns that is 10 to 50.
            if (lenWidth > intWidth * 0.1 || lenWidth < intWidth * 0.02) {
                for (j = i + 1; j < topPts; j++) {
                    topStartX[j - 1] = topStartX[j];
                    topStartY[j - 1] = topStartY[j];
                    topEndX[j - 1] = topEndX[j];
                    topEndY[j - 1] = topEndY[j];
                    topCenterX[j - 1] = topCenterX[j];
                    topCenterY[j - 1] = topCenterY[j];
                }
                topPts--;
                i--;
            }
        }
        for (i = 0; i < bottomPts; i++) {
            lenWidth = bottomEndX[i] - bottomStartX[i];
            if (lenWidth > intWidth * 0.1 || lenWidth < intWidth * 0.02) {
                for (j = i + 1; j < bottomPts; j++) {
                    bottomStartX[j - 1] = bottomStartX[j];
                    bottomStartY[j - 1] = bottomStartY[j];
                    bottomEndX[j - 1] = bottomEndX[j];
                    bottomEndY[j - 1] = bottomEndY[j];
                    bottomCenterX[j - 1] = bottomCenterX[j];
                    bottomCenterY[j - 1] = bottomCenterY[j];
                }
                bottomPts--;
                i--;
            }
        }

        // Search Matched Left/Right Pair
        if (!(leftPts >= 1 && rightPts >= 1 && topPts >= 2 && bottomPts >= 2)) {
            // Filtering can empty a side, so the counts are checked again with lower limits.
            debug(String.format("line failed left(%d), top(%d), right(%d), bottom(%d)",
                    leftPts, topPts, rightPts, bottomPts));
            return objRet;
        }

        // When only one side has several groups, the group whose row span is closest in length to
        // the single group on the other side is chosen, and ties keep the first. When both sides
        // have several groups, the first of each is used.
        if (leftPts == 1) {
            // Adding 1.5 and truncating moves the cut inward. A left center column of 30.4 gives
            // 31, and a right center of 470.6 gives 469.
            iCutLeft = (int) (leftCenterX[0] + 1.5);
            if (rightPts != 1) {

                // Left Group Length
                lenHeight = leftEndY[0] - leftStartY[0];
                int diffMin = 999999;
                int diffMinIndex = 0;
                for (int k = 0; k < rightPts; k++) {
                    // Right Group Length
                    int lenRight = rightEndY[k] - rightStartY[k];
                    int diff = Math.abs(lenHeight - lenRight);
                    if (diff < diffMin) {
                        diffMin = diff;
                        diffMinIndex = k;
                    }
                }

                iCutRight = (int) (rightCenterX[diffMinIndex] - 1.5);
            } else {
                iCutRight = (int) (rightCenterX[0] - 1.5);
            }
        } else {
            iCutLeft = (int) (leftCenterX[0] + 1.5);
            if (rightPts == 1) {
                iCutRight = (int) (rightCenterX[0] - 1.5);

                // Right Group Length
                lenHeight = rightEndY[0] - rightStartY[0];
                int diffMin = 999999;
                int diffMinIndex = 0;
                for (int k = 0; k < leftPts; k++) {
                    // Left Group Length
                    int lenRight = leftEndY[k] - leftStartY[k];
                    int diff = Math.abs(lenHeight - lenRight);
                    if (diff < diffMin) {
                        diffMin = diff;
                        diffMinIndex = k;
                    }
                }

                iCutLeft = (int) (leftCenterX[diffMinIndex] + 1.5);
            } else {
                iCutRight = (int) (rightCenterX[0] - 1.5);
            }
        }

        // Search Matched Top/Bottom Pair
        iCutTop = (int) ((topCenterY[0] + topCenterY[topPts - 1]) / 2 + 1.5) + 1;
        // Top uses the mean center row of the first and last top groups, adds 1.5, truncates, then
        // adds 1; center rows 20.0 and 24.0 give 23 + 1 = 24. Bottom uses the same rounding but
        // subtracts 1; center rows 380.0 and 376.0 give 379 - 1 = 378.
        iCutBottom = (int) ((bottomCenterY[0] + bottomCenterY[bottomPts - 1]) / 2 + 1.5) - 1;

        // The cut positions are inclusive bounds, hence the + 1 in width and height.
        objRet = new Rect(iCutLeft, iCutTop, iCutRight - iCutLeft + 1,
                iCutBottom - iCutTop + 1);
        return objRet;
    }

}
