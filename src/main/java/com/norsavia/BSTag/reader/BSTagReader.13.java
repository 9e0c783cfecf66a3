package com.norsavia.BSTag.reader;

import org.opencv.core.Mat;
import org.opencv.core.Rect;

public class BSTagReader {

    // Reads the data code rows of a tag from a grayscale image: finds the bar at the left,
    // checks that its blocks are dark, then turns the black and white runs of each row into bits.
    private String readDataCode(Mat i_objMat, int nFindPatternNum) {
        StringBuffer strResult = new StringBuffer();

        // A width-to-height ratio below 8.5 selects the 26-column layout with four sampled rows,
        // and anything else selects 21 columns with two rows. For example, 400x50 gives 8.0 and so
        // 26, while 450x50 gives 9.0 and so 21.
        float fRatio = (float) i_objMat.width() / i_objMat.height();
        int strLength = 0;
        if (fRatio < 8.5) {
            strLength = 26;
        } else {
            strLength = 21;
        }
        float f = (float) i_objMat.width() / strLength;
        Rect rect = new Rect(0, 0, i_objMat.width(), i_objMat.height());

        int maxBlackLenX = 0;
        int maxBlackLenY = 0;
        int startY = -1;

        // Sized for one byte per pixel, so a single-channel 8-bit image is expected.
        byte[] data = new byte[(int) (rect.height * rect.width)];
        int[] iVal = new int[(int) (rect.height * rect.width)];

        i_objMat.get(0, 0, data);

        for (int h = 0; h < rect.height; h++) {
            for (int w = 0; w < rect.width; w++) {
                int val;
                // Java bytes are signed, so adding 256 maps -128..-1 back to 128..255. For
                // example, -56 becomes 200.
                if (data[rect.width * h + w] < 0)
                    val = (int) data[rect.width * h + w] + 256;
                else
                    val = (int) data[rect.width * h + w];
                iVal[rect.width * h + w] = val;
            }
        }

        // Get bounding box
        int blackLen = 0, whiteLen = 0;
        // Finds the bar at the left edge. Each row is scanned from the left until its fifth light
        // pixel (value 50 or more). blackLen is then the number of dark pixels seen before that
        // point, and they need not be contiguous. Rows that never reach five light pixels add
        // nothing.
        for (int h = 0, verticalCnt = 0; h < rect.height; h++) {
            whiteLen = 0;
            blackLen = 0;
            // Stops after three short rows that follow a bar taller than 10 rows. The check runs
            // at the top of the next row.
            if (verticalCnt >= 3) break;
            for (int w = 0; w < rect.width; w++) {
                if (iVal[rect.width * h + w] < 50) {
                    blackLen++;
                } else {
                    whiteLen++;
                }
                // Five light pixels end the scan of this row, so later dark pixels on the same row
                // are never counted.
                if (whiteLen >= 5) {
                    if (blackLen > maxBlackLenX) {
                        maxBlackLenX = blackLen;
                    }
                    // Only rows with more than 5 dark pixels count toward the bar height. startY
                    // is the first such row, and the counted rows need not be adjacent.
                    if (blackLen > 5) {
                        maxBlackLenY++;
                        if (startY == -1) {
                            startY = h;
                        }
                    } else {
                        // Short rows before the bar has grown past 10 rows do not count toward
                        // stopping.
                        if (maxBlackLenY > 10) verticalCnt++;
                    }
                    break;
                }
            }
        }
        debug(String.format("startY : %d, maxBlackLenY : %d", startY, maxBlackLenY));
        debug(String.format("maxBlackLenX : %d", maxBlackLenX));

        // Sampling Points
        int nAvg0 = 0, nAvg1 = 0, nAvg2 = 0, nAvg3 = 0, nAvg4 = 0, nAvg5 = 0, nAvg6 = 0, nAvg7 = 0;
        // Splits the bar into blocks: 2 rows by 2 halves for 21 columns, or 4 rows by 2 halves for
        // 26. Each block's pixel sum is divided by maxBlackLenX * maxBlackLenY / 4, and any result
        // above 100 rejects the image with null.
        if (strLength == 21) {
            for (int h = startY; h < maxBlackLenY / 2 + startY; h++) {
                for (int w = 0; w < maxBlackLenX / 2; w++) {
                    nAvg0 += iVal[rect.width * h + w];
                }
            }
            for (int h = startY; h < maxBlackLenY / 2 + startY; h++) {
                for (int w = maxBlackLenX / 2; w < maxBlackLenX; w++) {
                    nAvg1 += iVal[rect.width * h + w];
                }
            }
            for (int h = startY + maxBlackLenY / 2; h < startY + maxBlackLenY; h++) {
                for (int w = 0; w < maxBlackLenX / 2; w++) {
                    nAvg2 += iVal[rect.width * h + w];
                }
            }
            for (int h = startY + maxBlackLenY / 2; h < startY + maxBlackLenY; h++) {
                for (int w = maxBlackLenX / 2; w < maxBlackLenX; w++) {
                    nAvg3 += iVal[rect.width * h + w];
                }
            }
            nAvg0 /= (maxBlackLenX * maxBlackLenY / 4);
            nAvg1 /= (maxBlackLenX * maxBlackLenY / 4);
            nAvg2 /= (maxBlackLenX * maxBlackLenY / 4);
            nAvg3 /= (maxBlackLenX * maxBlackLenY / 4);
            debug(String.format("nAvg0 : %d, nAvg1 : %d, nAvg2 : %d, nAvg3 : %d", nAvg0, nAvg1, nAvg2, nAvg3));
            if (nAvg0 > 100 || nAvg1 > 100 || nAvg2 > 100 || nAvg3 > 100) {
                debug(String.format("nAvg0 : %d, nAvg1 : %d, nAvg2 : %d, nAvg3 : %d", nAvg0, nAvg1, nAvg2, nAvg3));
                return null;
            }
        } else {
            // Sampling Points
            for (int h = startY; h < maxBlackLenY / 4 + startY; h++) {
                for (int w = 0; w < maxBlackLenX / 2; w++) {
                    nAvg0 += iVal[rect.width * h + w];
                }
            }
            for (int h = startY; h < maxBlackLenY / 4 + startY; h++) {
                for (int w = maxBlackLenX / 2; w < maxBlackLenX; w++) {
                    nAvg1 += iVal[rect.width * h + w];
                }
            }
            for (int h = startY + maxBlackLenY / 4; h < maxBlackLenY * 2 / 4 + startY; h++) {
                for (int w = 0; w < maxBlackLenX / 2; w++) {
                    nAvg2 += iVal[rect.width * h + w];
                }
            }
            for (int h = startY + maxBlackLenY / 4; h < maxBlackLenY * 2 / 4 + startY; h++) {
                for (int w = maxBlackLenX / 2; w < maxBlackLenX; w++) {
                    nAvg3 += iVal[rect.width * h + w];
                }
            }
            for (int h = startY + maxBlackLenY * 2 / 4; h < maxBlackLenY * 3 / 4 + startY; h++) {
                for (int w = 0; w < maxBlackLenX / 2; w++) {
                    nAvg4 += iVal[rect.width * h + w];
                }
            }
            for (int h = startY + maxBlackLenY * 2 / 4; h < maxBlackLenY * 3 / 4 + startY; h++) {
                for (int w = maxBlackLenX / 2; w < maxBlackLenX; w++) {
                    nAvg5 += iVal[rect.width * h + w];
                }
            }
            for (int h = startY + maxBlackLenY * 3 / 4; h < startY + maxBlackLenY; h++) {
                for (int w = 0; w < maxBlackLenX / 2; w++) {
                    nAvg6 += iVal[rect.width * h + w];
                }
            }
            for (int h = startY + maxBlackLenY * 3 / 4; h < startY + maxBlackLenY; h++) {
                for (int w = maxBlackLenX / 2; w < maxBlackLenX; w++) {
                    nAvg7 += iVal[rect.width * h + w];
                }
            }
            nAvg0 /= (maxBlackLenX * maxBlackLenY / 4);
            nAvg1 /= (maxBlackLenX * maxBlackLenY / 4);
            nAvg2 /= (maxBlackLenX * maxBlackLenY / 4);
            nAvg3 /= (maxBlackLenX * maxBlackLenY / 4);
            nAvg4 /= (maxBlackLenX * maxBlackLenY / 4);
            nAvg5 /= (maxBlackLenX * maxBlackLenY / 4);
            nAvg6 /= (maxBlackLenX * maxBlackLenY / 4);
            nAvg7 /= (maxBlackLenX * maxBlackLenY / 4);
            debug(String.format("nAvg0 : %d, nAvg1 : %d, nAvg2 : %d, nAvg3 : %d, " +
                    "nAvg4 : %d, nAvg5 : %d, nAvg6 : %d, nAvg7 : %d", nAvg0, nAvg1, nAvg2, nAvg3, nAvg4, nAvg5, nAvg6, nAvg7));
            if (nAvg0 > 100 || nAvg1 > 100 || nAvg2 > 100 || nAvg3 > 100 || nAvg4 > 100 || nAvg5 > 100 || nAvg6 > 100
                    || nAvg7 > 100) {
                debug(String.format("nAvg0 : %d, nAvg1 : %d, nAvg2 : %d, nAvg3 : %d, " +
                        "nAvg4 : %d, nAvg5 : %d, nAvg6 : %d, nAvg7 : %d", nAvg0, nAvg1, nAvg2, nAvg3, nAvg4, nAvg5, nAvg6, nAvg7));
                return null;
            }
        }

        // Data Code Extraction
        StringBuffer strRow1 = new StringBuffer(), strRow2 = new StringBuffer(), strRow3 = new StringBuffer(), strRow4 = new StringBuffer();
        // Every row starts with "11", and these two bits count toward strLength before any sampled
        // run is appended.
        strRow1.append("11");
        strRow2.append("11");
        strRow3.append("11");
        strRow4.append("11");

        // Bounding Height Parsing Interval
        int upBlackLen = 0, upWhiteLen = 0, middleBlackLen = 0, middleWhiteLen = 0;
        int middle2BlackLen = 0, middle2WhiteLen = 0, downBlackLen = 0, downWhiteLen = 0;
        int middleVal = 0, upBW = -1, middleBW = -1, middle2BW = -1, downBW = -1;

        int offset = 0;
        double dCnt;
        // Pixel width of one code column, taken over the full image width including the bar. For
        // example, 420 px / 21 = 20 px.
        double lengthPerSingleCode = (double) rect.width / (float) strLength;
        for (int w = maxBlackLenX; w < rect.width; w++, offset++) {
            // Each sample averages three pixel rows, 2 to 4 below the top of its band, taken
            // column by column from just right of the bar.
            int upVal = (iVal[(startY + 2) * rect.width + w] + iVal[(startY + 3) * rect.width + w] + iVal[(startY + 4) * rect.width + w]) / 3;
            int downVal = 0;
            int middle2Val = 0;
            if (strLength == 21) {
                middleVal = (iVal[(maxBlackLenY / 2 + startY + 2) * rect.width + w] + iVal[(maxBlackLenY / 2 + startY + 3) * rect.width + w] + iVal[(maxBlackLenY / 2 + startY + 4) * rect.width + w]) / 3;
            } else {
                middleVal = (iVal[(maxBlackLenY / 4 + startY + 2) * rect.width + w] + iVal[(maxBlackLenY / 4 + startY + 3) * rect.width + w] + iVal[(maxBlackLenY / 4 + startY + 4) * rect.width + w]) / 3;
                middle2Val = (iVal[(maxBlackLenY * 2 / 4 + startY + 2) * rect.width + w] + iVal[(maxBlackLenY * 2 / 4 + startY + 3) * rect.width + w] + iVal[(maxBlackLenY * 2 / 4 + startY + 4) * rect.width + w]) / 3;
                downVal = (iVal[(maxBlackLenY * 3 / 4 + startY + 2) * rect.width + w] + iVal[(maxBlackLenY * 3 / 4 + startY + 3) * rect.width + w] + iVal[(maxBlackLenY * 3 / 4 + startY + 4) * rect.width + w]) / 3;
            }
            // Sampling treats values above 100 as white. The bar search used dark below 50.
            if (upVal > 100)
                upWhiteLen++;
            else
                upBlackLen++;
            if (middleVal > 100)
                middleWhiteLen++;
            else
                middleBlackLen++;
            // Rows 3 and 4 exist only in the 26-column layout.
            if (strLength == 26) {
                if (middle2Val > 100)
                    middle2WhiteLen++;
                else
                    middle2BlackLen++;
                if (downVal > 100)
                    downWhiteLen++;
                else
                    downBlackLen++;
            }
            // Each sampled row is a small state machine: -1 means no colour has been fixed yet, 1
            // means inside a white run and 0 means inside a black run. A switch needs five pixels
            // of the other colour counted since that counter was last cleared, not five in a row,
            // so scattered specks do not split a run.
            if (upBW == -1) {
                if (upWhiteLen >= 5) {
                    upBW = 1;
                } else if (upBlackLen >= 5) {
                    upBW = 0;
                }
            } else if (upBW == 1) {
                // Transitions stop once the row holds strLength bits. The run still open at the
                // last column is appended whatever the length, so the row length is not capped at
                // strLength.
                if (strRow1.length() < strLength && upBlackLen >= 5) {
                    upBW = 0;
                    // Rounds the run to the nearest number of code columns. With 20 px per column,
                    // a run of 50 gives 3.0, which is 3 zeros. A run of 49 gives 2.95, which is 2.
                    // A run under 10 px adds nothing.
                    dCnt = upWhiteLen / lengthPerSingleCode + 0.5;
                    upWhiteLen = 0;
                    for (int i = 0; i < (int) dCnt; i++) {
                        strRow1.append("0");
                    }
                } else if (w == rect.width - 1) {
                    dCnt = upWhiteLen / lengthPerSingleCode + 0.5;
                    for (int i = 0; i < (int) dCnt; i++) {
                        strRow1.append("0");
                    }
                }
            } else if (upBW == 0) {
                if (strRow1.length() < strLength && upWhiteLen >= 5) {
                    upBW = 1;
                    dCnt = upBlackLen / lengthPerSingleCode + 0.5;
                    upBlackLen = 0;
                    for (int i = 0; i < (int) dCnt; i++) {
                        strRow1.append("1");
                    }
                } else if (w == rect.width - 1) {
                    dCnt = upBlackLen / lengthPerSingleCode + 0.5;
                    for (int i = 0; i < (int) dCnt; i++) {
                        strRow1.append("1");
                    }
                }
            }
            if (middleBW == -1) {
                if (middleWhiteLen >= 5) {
                    middleBW = 1;
                } else if (middleBlackLen >= 5) {
                    middleBW = 0;
                }
            } else if (middleBW == 1) {
                if (strRow2.length() < strLength && middleBlackLen >= 5) {
                    middleBW = 0;
                    dCnt = middleWhiteLen / lengthPerSingleCode + 0.5;
                    middleWhiteLen = 0;
                    for (int i = 0; i < (int) dCnt; i++) {
                        strRow2.append("0");
                    }
                } else if (w == rect.width - 1) {
                    dCnt = middleWhiteLen / lengthPerSingleCode + 0.5;
                    for (int i = 0; i < (int) dCnt; i++) {
                        strRow2.append("0");
                    }
                }
            } else if (middleBW == 0) {
                if (strRow2.length() < strLength && middleWhiteLen >= 5) {
                    middleBW = 1;
                    dCnt = middleBlackLen / lengthPerSingleCode + 0.5;
                    middleBlackLen = 0;
                    for (int i = 0; i < (int) dCnt; i++) {
                        strRow2.append("1");
                    }
                } else if (w == rect.width - 1) {
                    dCnt = middleBlackLen / lengthPerSingleCode + 0.5;
                    for (int i = 0; i < (int) dCnt; i++) {
                        strRow2.append("1");
                    }
                }
            }
            if (strLength == 26) {
                if (middle2BW == -1) {
                    if (middle2WhiteLen >= 5) {
                        middle2BW = 1;
                    } else if (middle2BlackLen >= 5) {
                        middle2BW = 0;
                    }
                } else if (middle2BW == 1) {
                    if (strRow3.length() < strLength && middle2BlackLen >= 5) {
                        middle2BW = 0;
                        dCnt = middle2WhiteLen / lengthPerSingleCode + 0.5;
                        middle2WhiteLen = 0;
                        for (int i = 0; i < (int) dCnt; i++) {
                            strRow3.append("0");
                        }
                    } else if (w == rect.width - 1) {
                        dCnt = middle2WhiteLen / lengthPerSingleCode + 0.5;
                        for (int i = 0; i < (int) dCnt; i++) {
                            strRow3.append("0");
                        }
                    }
                } else if (middle2BW == 0) {
                    if (strRow3.length() < strLength && middle2WhiteLen >= 5) {
                        middle2BW = 1;
                        dCnt = middle2BlackLen / lengthPerSingleCode + 0.5;
                        middle2BlackLen = 0;
                        for (int i = 0; i < (int) dCnt; i++) {
                            strRow3.append("1");
                        }
                    } else if (w == rect.width - 1) {
                        dCnt = middle2BlackLen / lengthPerSingleCode + 0.5;
                        for (int i = 0; i < (int) dCnt; i++) {
                            strRow3.append("1");
                        }
                    }
                }
                if (downBW == -1) {
                    if (downWhiteLen >= 5) {
                        downBW = 1;
                    } else if (downBlackLen >= 5) {
                        downBW = 0;
                    }
                } else if (downBW == 1) {
                    if (strRow4.length() < strLength && downBlackLen >= 5) {
                        downBW = 0;
                        dCnt = downWhiteLen / lengthPerSingleCode + 0.5;
                        downWhiteLen = 0;
                        for (int i = 0; i < (int) dCnt; i++) {
                            strRow4.append("0");
                        }
                    } else if (w == rect.width - 1) {
                        dCnt = downWhiteLen / lengthPerSingleCode + 0.5;
                        for (int i = 0; i < (int) dCnt; i++) {
                            strRow4.append("0");
                        }
                    }
                } else if (downBW == 0) {
                    if (strRow4.length() < strLength && downWhiteLen >= 5) {
                        downBW = 1;
                        dCnt = downBlackLen / lengthPerSingleCode + 0.5;
                        downBlackLen = 0;
                        for (int i = 0; i < (int) dCnt; i++) {
                            strRow4.append("1");
                        }
                    } else if (w == rect.width - 1) {
                        dCnt = downBlackLen / lengthPerSingleCode + 0.5;
                        for (int i = 0; i < (int) dCnt; i++) {
                            strRow4.append("1");
                        }
                    }
                }
            }

        }

        debug(String.format("Data Code(%d) : %s", strRow1.length(), strRow1));
        debug(String.format("Data Code(%d) : %s", strRow2.length(), strRow2));
        if (strLength == 26) {
            debug(String.format("Data Code(%d) : %s", strRow3.length(), strRow3));
            debug(String.format("Data Code(%d) : %s", strRow4.length(), strRow4));
        }
        // The result is "row1_row2" for 21 columns and "row1_row2;row3_row4" for 26. White runs
        // are written as 0 and black runs as 1.
        if (strLength == 21) {
            strResult.append(strRow1.toString()).append('_').append(strRow2.toString());
        } else {
            strResult.append(strRow1.toString()).append('_').append(strRow2.toString()).append(';').append(strRow3.toString()).append('_').append(strRow4.toString());
        }
        return strResult.toString();

    }

}
