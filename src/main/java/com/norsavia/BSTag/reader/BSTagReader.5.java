package com.norsavia.BSTag.reader;
import com.norsavia.BSTag.exception.BSTagReaderException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class BSTagReader {
    protected AtomicLong m_alSequence = null;
    protected boolean m_ReleaseLog;

    /**
     * Searches one region of a grayscale tag image for a circular hidden mark. It returns the ROI
     * and circle with hidden code 1, hidden code 0 when no circle qualifies, or null for a
     * position outside 0..8.
     */
    public BSTagData findHiddenCode_New(Mat matOrg, String strCompanyCode, String strTagCode, String strHiddenCodePos, String strHiddenCodeType) throws BSTagReaderException {
        BSTagData objResult = new BSTagData();
        Mat matHidden;

        int iOrgWidth = matOrg.width();
        int iOrgHeight = matOrg.height();
        Rect rectHidden;
        try {

            Mat matFindCircleTarget;

            int confHiddenRadiusOffsetLower = -3;
            int confHiddenRadiusOffsetUpper = 3;

            //data 영상 저장용 변수
            byte[] data = new byte[iOrgWidth * iOrgHeight];
            // Both buffers are sized for the whole original image, but only the ROI is copied into
            // them, using row-major order with the ROI width. Indexing with y * width + x assumes
            // one byte per pixel, i.e. single-channel 8-bit input.
            int[] iVal = new int[iOrgWidth * iOrgHeight];


            // Leading zeros parse, so "03" gives 3. The fixed table at 487 compares the raw
            // string, so "3" matches the same ROI but not the table entry "03". A non-numeric
            // value throws and is wrapped at 528.
            int nCodePos = Integer.parseInt(strHiddenCodePos);
            // Only validated here (0: dark tag, 1: bright tag)
            Integer.parseInt(strHiddenCodeType);
            // The ROI extends 20 px past the image midline. Example: for 400 x 300 at position 3,
            // the ROI is Rect(180, 130, 220, 170) and reaches exactly to the right and bottom
            // edges.
            int iOffset = 20;
            //Tag 위치 지정(0:좌상, 1:우상, 2:좌하, 3:우하, 4:좌측, 5:우측, 6:상단, 7:하단, 8:full)
            if (nCodePos == 0)
                rectHidden = new Rect(0, 0, iOrgWidth / 2 + iOffset, iOrgHeight / 2 + iOffset);
            else if (nCodePos == 1)
                rectHidden = new Rect(iOrgWidth / 2 - iOffset, 0, iOrgWidth / 2 + iOffset, iOrgHeight / 2 + iOffset);
            else if (nCodePos == 2)
                rectHidden = new Rect(0, iOrgHeight / 2 - iOffset, iOrgWidth / 2 + iOffset, iOrgHeight / 2 + iOffset);
            else if (nCodePos == 3)
                rectHidden = new Rect(iOrgWidth / 2 - iOffset, iOrgHeight / 2 - iOffset, iOrgWidth / 2 + iOffset, iOrgHeight / 2 + iOffset);
            else if (nCodePos == 4)//좌측
                rectHidden = new Rect(0, 0, iOrgWidth / 2 + iOffset, iOrgHeight);
            else if (nCodePos == 5)//우측
                rectHidden = new Rect(iOrgWidth / 2 - iOffset, 0, iOrgWidth / 2 + iOffset, iOrgHeight);
            else if (nCodePos == 6)//상단
                rectHidden = new Rect(0, 0, iOrgWidth, iOrgHeight / 2 + iOffset);
            else if (nCodePos == 7)//하단
                rectHidden = new Rect(0, iOrgHeight / 2 - iOffset, iOrgWidth, iOrgHeight / 2 + iOffset);
            else if (nCodePos == 8)//full
                rectHidden = new Rect(0, 0, iOrgWidth, iOrgHeight);
            else {
                // Unknown positions return null rather than a result object, so callers must
                // handle null.
                return null;
            }

            debug(String.format("FindCircle Org : %d, %d(pos : %d)", iOrgWidth, iOrgHeight, nCodePos));
            debug(String.format("FindCircle ROI : (%d, %d), (%d, %d)", rectHidden.x, rectHidden.y, rectHidden.x + rectHidden.width, rectHidden.y + rectHidden.height));

            objResult.setRect(rectHidden);

            // The ROI header views a clone, so matHidden shares no memory with matOrg.
            matHidden = new Mat(matOrg.clone(), rectHidden);

            //원 검출
            matFindCircleTarget = matHidden.clone();
            // Blur reads matHidden and overwrites the clone. The clone only supplies the size and
            // type.
            Imgproc.GaussianBlur(matHidden, matFindCircleTarget, new Size(3, 3), 0, 0);

            Mat kernel = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(3, 3));
            // Erosion followed by dilation with the same 3x3 kernel is a morphological opening. It
            // removes bright specks smaller than the kernel.
            Imgproc.erode(matFindCircleTarget, matFindCircleTarget, kernel);

            kernel = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(3, 3));
            Imgproc.dilate(matFindCircleTarget, matFindCircleTarget, kernel);

            // The clone is continuous, so one get from (0, 0) fills data row by row with the ROI
            // width.
            matFindCircleTarget.get(0, 0, data);

            for (int y = 0; y < matFindCircleTarget.height(); y++) {
                for (int x = 0; x < matFindCircleTarget.width(); x++) {
                    int pixelValue;
                    if (data[y * matFindCircleTarget.width() + x] < 0) {
                        pixelValue = (int) (data[y * matFindCircleTarget.width() + x] + 256);
                    } else {
                        pixelValue = (int) (data[y * matFindCircleTarget.width() + x]);
                    }

                    iVal[y * matFindCircleTarget.width() + x] = pixelValue;
                }
            }
            // Average of 5-pixel bands along each ROI edge. Corner pixels are counted twice. The
            // ROI must be at least 5 px in both dimensions, or the indices go negative.
            int whiteThres = 0, thresCnt = 0;
            //Top
            for (int y = 0; y < 5; y++) {
                for (int x = 0; x < matFindCircleTarget.width(); x++) {
                    whiteThres += iVal[y * matFindCircleTarget.width() + x];
                    thresCnt++;
                }
            }
            //Bottom
            for (int y = matFindCircleTarget.height() - 5; y < matFindCircleTarget.height(); y++) {
                for (int x = 0; x < matFindCircleTarget.width(); x++) {
                    whiteThres += iVal[y * matFindCircleTarget.width() + x];
                    thresCnt++;
                }
            }
            //Left
            for (int y = 0; y < matFindCircleTarget.height(); y++) {
                for (int x = 0; x < 5; x++) {
                    whiteThres += iVal[y * matFindCircleTarget.width() + x];
                    thresCnt++;
                }
            }
            //Right
            for (int y = 0; y < matFindCircleTarget.height(); y++) {
                for (int x = matFindCircleTarget.width() - 5; x < matFindCircleTarget.width(); x++) {
                    whiteThres += iVal[y * matFindCircleTarget.width() + x];
                    thresCnt++;
                }
            }
            whiteThres /= thresCnt;

            // Example: a border mean of 200 gives 160.
            whiteThres = (int) ((double) whiteThres * 0.8);

            if (m_ReleaseLog) {
                // m_alSequence is dereferenced only when m_ReleaseLog is true, so it must be set
                // whenever logging is on.
                debug(String.format("%d번 이미지" + " - 흰색 기준값 : %d", (m_alSequence.get() - 1), whiteThres));

                objResult.setResultMat(matFindCircleTarget);
            }


            // Derived from the original width, not the ROI width. Example: a width of 306 gives
            // radius 30 and minRadius 50. With the offsets at 29-30, the search band is 27..33.
            int radius = (int) ((3.0 * iOrgWidth / 15.3) / 2);
            int minRadius = (int) (iOrgWidth * 0.33203125) / 2;
            if (m_ReleaseLog) {
                debug(String.format("Minimum Radian : %d <-- %d", radius, minRadius));
            }

            List<List<Integer>> circleAll = new ArrayList<List<Integer>>();
            int iIndexCircle = 0;

            int width = matFindCircleTarget.width(), height = matFindCircleTarget.height();
            // width, height 고정

            if (m_ReleaseLog) {
                debug(String.format("[Hidden Tag] Radius : %d", radius));
                debug(String.format("[Hidden Tag] Image : %d x %d", width, height));
            }

            if (m_ReleaseLog) {
                debug(String.format("====Check Circle Condition===="));
                debug(String.format("x-plane : %d ~ %d", width / 2 - radius, width / 2 + radius));
                debug(String.format("y-plane : %d ~ %d", height / 2 - radius, height / 2 + radius));
                debug(String.format("radius : %d ~ %d", radius + confHiddenRadiusOffsetLower, radius + confHiddenRadiusOffsetUpper));
            }
            // Company codes 1001 and 1003 skip detection and get fixed coordinates. A null
            // strCompanyCode throws here, and the exception is wrapped at 528.
            if (strCompanyCode.compareTo("1001") != 0 && strCompanyCode.compareTo("1003") != 0) {
                // Ten Hough passes. Passes 0-4 use dp 2 and passes 5-9 use dp 1. param1 and param2
                // take values among 15, 50 and 100. Circles from all passes are pooled, so the
                // same circle can appear several times. The dedup and grouping below handle this.
                for (int nLoop = 0; nLoop < 10; nLoop++) {
                    Mat circles = new Mat();

                    int minDist = 100;

                    if (nLoop == 0) {
                        Imgproc.HoughCircles(matFindCircleTarget, circles, Imgproc.HOUGH_GRADIENT, 2, minDist, 15, 50, radius + confHiddenRadiusOffsetLower, radius + confHiddenRadiusOffsetUpper);
                    } else if (nLoop == 1) {
                        Imgproc.HoughCircles(matFindCircleTarget, circles, Imgproc.HOUGH_GRADIENT, 2, minDist, 15, 100, radius + confHiddenRadiusOffsetLower, radius + confHiddenRadiusOffsetUpper);
                    } else if (nLoop == 2) {
                        Imgproc.HoughCircles(matFindCircleTarget, circles, Imgproc.HOUGH_GRADIENT, 2, minDist, 15, 15, radius + confHiddenRadiusOffsetLower, radius + confHiddenRadiusOffsetUpper);
                    } else if (nLoop == 3) {
                        Imgproc.HoughCircles(matFindCircleTarget, circles, Imgproc.HOUGH_GRADIENT, 2, minDist, 50, 15, radius + confHiddenRadiusOffsetLower, radius + confHiddenRadiusOffsetUpper);
                    } else if (nLoop == 4) {
                        Imgproc.HoughCircles(matFindCircleTarget, circles, Imgproc.HOUGH_GRADIENT, 2, minDist, 100, 15, radius + confHiddenRadiusOffsetLower, radius + confHiddenRadiusOffsetUpper);
                    } else if (nLoop == 5) {
                        Imgproc.HoughCircles(matFindCircleTarget, circles, Imgproc.HOUGH_GRADIENT, 1, minDist, 15, 50, radius + confHiddenRadiusOffsetLower, radius + confHiddenRadiusOffsetUpper);
                    } else if (nLoop == 6) {
                        Imgproc.HoughCircles(matFindCircleTarget, circles, Imgproc.HOUGH_GRADIENT, 1, minDist, 15, 100, radius + confHiddenRadiusOffsetLower, radius + confHiddenRadiusOffsetUpper);
                    } else if (nLoop == 7) {
                        Imgproc.HoughCircles(matFindCircleTarget, circles, Imgproc.HOUGH_GRADIENT, 1, minDist, 15, 15, radius + confHiddenRadiusOffsetLower, radius + confHiddenRadiusOffsetUpper);
                    } else if (nLoop == 8) {
                        Imgproc.HoughCircles(matFindCircleTarget, circles, Imgproc.HOUGH_GRADIENT, 1, minDist, 50, 15, radius + confHiddenRadiusOffsetLower, radius + confHiddenRadiusOffsetUpper);
                    } else if (nLoop == 9) {
                        Imgproc.HoughCircles(matFindCircleTarget, circles, Imgproc.HOUGH_GRADIENT, 1, minDist, 100, 15, radius + confHiddenRadiusOffsetLower, radius + confHiddenRadiusOffsetUpper);
                    }
                    int[] circleInfo = new int[4];

                    for (int i = 0; i < (int) circles.total(); i++) {
                        double[] circlePoint = circles.get(0, i);
                        circleInfo[0] = (int) circlePoint[0];
                        circleInfo[1] = (int) circlePoint[1];
                        circleInfo[2] = (int) circlePoint[2];

                        boolean isInsideRange = true;

                        // A circle is accepted only when all of these hold: its center is within
                        // ±radius of the ROI center, its radius is in the search band, and the
                        // whole circle lies inside the ROI.
                        if (circleInfo[0] < width / 2 - radius || circleInfo[0] > width / 2 + radius)
                            isInsideRange = false;
                        if (circleInfo[1] < height / 2 - radius || circleInfo[1] > height / 2 + radius)
                            isInsideRange = false;
                        if (circleInfo[2] < radius + confHiddenRadiusOffsetLower || circleInfo[2] > radius + confHiddenRadiusOffsetUpper)
                            isInsideRange = false;
                        if ((circleInfo[0] - circleInfo[2] < 0) || (circleInfo[0] + circleInfo[2] >= width) ||
                                (circleInfo[1] - circleInfo[2] < 0) || (circleInfo[1] + circleInfo[2] >= height))
                            isInsideRange = false;

                        if (m_ReleaseLog) {
                            debug(String.format("Find Hidden Circle(%d : %s) Tag [%d] : (%d, %d) - r(%d)", nLoop, (isInsideRange ? "OK" : "Fail"), i, circleInfo[0], circleInfo[1], circleInfo[2]));
                        }

                        if (isInsideRange) {
                            // The running id is unique across all ten passes and equals the
                            // circle's position in circleAll.
                            circleInfo[3] = iIndexCircle++;
                            // Arrays.asList boxes each value, so reusing circleInfo on the next
                            // iteration leaves stored entries unchanged.
                            circleAll.add(Arrays.asList(circleInfo[0], circleInfo[1], circleInfo[2], circleInfo[3]));
                        }
                    }
                }
                int countCircle = circleAll.size();
                // Columns are x, y, r and group label. A label of 65535 marks a removed entry.
                int[][] circleData2 = new int[circleAll.size()][4];

                debug("\n+--------------------------------------------------+");
                debug("|                                                  |");
                debug(String.format("|              검출된 원의 개수 : %d                |", countCircle));
                debug("|                                                  |");
                debug("+--------------------------------------------------+\n");
                List<List<Integer>> circleCandidate = new ArrayList<List<Integer>>();
                if (countCircle > 1) {
                    for (int i = 0; i < countCircle; i++) {
                        List<Integer> intV = circleAll.get(i);

                        circleData2[i][0] = intV.get(0);
                        circleData2[i][1] = intV.get(1);
                        circleData2[i][2] = intV.get(2);
                        circleData2[i][3] = intV.get(3);
                    }
                    circleAll.clear();
                    if (m_ReleaseLog) {
                        debug(String.format("Circle Candidate"));
                        for (int i = 0; i < countCircle; i++) {
                            debug(String.format("  [%d] c(%d, %d) r(%d) I(%d)", i, circleData2[i][0], circleData2[i][1], circleData2[i][2], circleData2[i][3]));
                        }
                    }
                    //1. 겹치는 원 제거
                    for (int i = 0; i < countCircle; i++) {
                        // Exact duplicates (same x, y and r) are marked removed. The earliest copy
                        // is kept.
                        for (int j = i; j < countCircle; j++) {
                            if (i != j) {
                                if (circleData2[i][0] == circleData2[j][0] &&
                                        circleData2[i][1] == circleData2[j][1] &&
                                        circleData2[i][2] == circleData2[j][2]) {
                                    circleData2[j][0] = -1;
                                    circleData2[j][1] = -1;
                                    circleData2[j][2] = -1;
                                    circleData2[j][3] = 65535;
                                }
                            }
                        }
                    }
                    if (m_ReleaseLog) {
                        debug(String.format("Remove overlap"));
                        for (int i = 0; i < countCircle; i++) {
                            debug(String.format("[%d] c(%d, %d) r(%d) I(%d)", i, circleData2[i][0], circleData2[i][1], circleData2[i][2], circleData2[i][3]));
                        }
                    }
                    // 2. 대략적인 군집화
                    for (int i = 0; i < countCircle; i++) {
                        boolean isFoundGroup = false;
                        if (circleData2[i][3] != 65535) {
                            for (int j = i; j < countCircle; j++) {
                                if (isFoundGroup == false && circleData2[j][3] != 65535) {
                                    if (circleData2[i][3] != circleData2[j][3]) {
                                        double distance = (circleData2[i][0] - circleData2[j][0]) * (circleData2[i][0] - circleData2[j][0]) + (circleData2[i][1] - circleData2[j][1]) * (circleData2[i][1] - circleData2[j][1]);
                                        double diffRadius = (double) (Math.abs(circleData2[i][2] - circleData2[j][2]));

                                        distance = (double) Math.sqrt(distance);
                                        if (distance < circleData2[i][2] * 0.5) {
                                            if (diffRadius <= 1) {
                                                circleData2[j][3] = i;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    int[] tempInt = new int[4];


                    // Exchange sort on the group label. Entries in the same group become
                    // contiguous, and removed entries (65535) move to the tail.
                    int countNonCircle = 0;
                    for (int i = 0; i < countCircle; i++) {
                        for (int j = i; j < countCircle; j++) {
                            if (circleData2[i][3] > circleData2[j][3]) {
                                tempInt[0] = circleData2[i][0];
                                tempInt[1] = circleData2[i][1];
                                tempInt[2] = circleData2[i][2];
                                tempInt[3] = circleData2[i][3];

                                circleData2[i][0] = circleData2[j][0];
                                circleData2[i][1] = circleData2[j][1];
                                circleData2[i][2] = circleData2[j][2];
                                circleData2[i][3] = circleData2[j][3];

                                circleData2[j][0] = tempInt[0];
                                circleData2[j][1] = tempInt[1];
                                circleData2[j][2] = tempInt[2];
                                circleData2[j][3] = tempInt[3];
                            }
                        }
                    }

                    // 3. 그룹내 원 반지름 오름차순 정렬
                    for (int i = 0; i < countCircle; i++) {
                        if (circleData2[i][3] == 65535)
                            countNonCircle++;
                    }
                    countCircle -= countNonCircle;

                    // Within each group, circles are sorted by radius ascending.
                    for (int i = 0; i < countCircle; i++) {
                        for (int j = i; j < countCircle; j++) {
                            if (circleData2[i][3] == circleData2[j][3] && circleData2[i][2] > circleData2[j][2]) {
                                tempInt[0] = circleData2[i][0];
                                tempInt[1] = circleData2[i][1];
                                tempInt[2] = circleData2[i][2];
                                tempInt[3] = circleData2[i][3];

                                circleData2[i][0] = circleData2[j][0];
                                circleData2[i][1] = circleData2[j][1];
                                circleData2[i][2] = circleData2[j][2];
                                circleData2[i][3] = circleData2[j][3];

                                circleData2[j][0] = tempInt[0];
                                circleData2[j][1] = tempInt[1];
                                circleData2[j][2] = tempInt[2];
                                circleData2[j][3] = tempInt[3];
                            }
                        }
                    }

                    if (m_ReleaseLog) {
                        debug(String.format("Order by Radius in Same Group index(%d)", countCircle));
                        for (int i = 0; i < countCircle; i++) {
                            debug(String.format("[%d] c(%d, %d) r(%d) I(%d)", i, circleData2[i][0], circleData2[i][1], circleData2[i][2], circleData2[i][3]));
                        }
                    }

                    // 4. 대략적인 그룹, 중심값 계산
                    int nHiddenX = circleData2[0][0];
                    int nHiddenY = circleData2[0][1];
                    int nHiddenRad = circleData2[0][2];
                    if (circleData2[0][3] != 65535) {
                        int currentGroupIndex = -1;

                        // The inner loop stops at the first differing label, so each group is
                        // averaged only as one consecutive run. This depends on the sort at 285.
                        // Integer division truncates the means. The member count becomes the
                        // fourth element.
                        for (int i = 0; i < countCircle; i++) {
                            int cx = 0;
                            int cy = 0;
                            int cr = 0;
                            int countContinue = 0;

                            if (currentGroupIndex != circleData2[i][3] && circleData2[i][3] != 65535) {
                                boolean isFindNewCircle = false;
                                currentGroupIndex = circleData2[i][3];
                                for (int j = i; j < countCircle; j++) {
                                    if (isFindNewCircle == false) {
                                        if (currentGroupIndex == circleData2[j][3]) {
                                            cx += circleData2[j][0];
                                            cy += circleData2[j][1];
                                            cr += circleData2[j][2];
                                            countContinue++;
                                        } else
                                            isFindNewCircle = true;
                                    }
                                }
                                if (countContinue > 0) {
                                    cx /= countContinue;
                                    cy /= countContinue;
                                    cr /= countContinue;

                                    if (cr > 0)
                                        circleCandidate.add(Arrays.asList(cx, cy, cr, countContinue));
                                }
                            }
                        }
                    }
                } else if (countCircle == 1) {
                    // A single circle skips dedup and grouping and becomes a candidate with count
                    // 1.
                    List<Integer> intV = circleAll.get(0);
                    circleData2[0][0] = intV.get(0);
                    circleData2[0][1] = intV.get(1);
                    circleData2[0][2] = intV.get(2);
                    if (circleData2[0][2] > 0)
                        circleCandidate.add(Arrays.asList(circleData2[0][0], circleData2[0][1], circleData2[0][2], 1));
                }

                if (circleCandidate.size() > 0) {
                    if (m_ReleaseLog) {
                        debug(String.format("Grouping Result"));
                        for (int index = 0; index < circleCandidate.size(); index++) {
                            List<Integer> intV = circleCandidate.get(index);
                            int tempCenterX = intV.get(0);
                            int tempCenterY = intV.get(1);
                            int tempRadius = intV.get(2);
                            debug(String.format("[%d] c(%d, %d) r(%d)", index, tempCenterX, tempCenterY, tempRadius));
                        }
                    }
                    int minPos = 0;
                    int centerX = 0;
                    int centerY = 0;
                    int radius2 = 0;
                    // The candidate whose inscribed square has the lowest gray-level standard
                    // deviation wins. The strict < at 451 keeps the earlier candidate on ties.
                    double minStddev = 999999999999.0;

                    for (int i = 0; i < circleCandidate.size(); i++) {
                        List<Integer> intV = circleCandidate.get(i);

                        int tempCenterX = intV.get(0);
                        int tempCenterY = intV.get(1);
                        int tempRadius = intV.get(2);

                        // 정사각형을 그릴 때 원의 중심을 정사각형의 중심과 일치시켜야 하기 때문에 반지름의 (2^(1/2))/2 = 1/루트2 배만큼 작아짐
                        int innerL = tempCenterX - (int) (tempRadius / (double) Math.sqrt(2));
                        int innerR = tempCenterX + (int) (tempRadius / (double) Math.sqrt(2));
                        int innerT = tempCenterY - (int) (tempRadius / (double) Math.sqrt(2));
                        int innerB = tempCenterY + (int) (tempRadius / (double) Math.sqrt(2));

                        if (innerL < 0) innerL = 0;
                        if (innerR >= width) innerR = width - 1;

                        if (innerT < 0) innerT = 0;
                        if (innerB >= height) innerB = height - 1;

                        // Calculate average by histogram
                        int[] localHistogram = new int[256];
                        Arrays.fill(localHistogram, 0);

                        for (int y = innerT; y <= innerB; y++) {
                            for (int x = innerL; x <= innerR; x++) {
                                // data holds the blurred and opened ROI, indexed with the ROI
                                // width. The & 0xFF keeps the index in 0..255.
                                int histoIndex = data[y * width + x] & 0xFF;
                                if ((histoIndex & 0xFFFFFF00) == 0)
                                    localHistogram[histoIndex]++;
                            }
                        }
                        int countHistogram = 0;
                        int sumHistogram = 0;
                        double varianceHistogram = 0.0;
                        for (int index = 0; index < 256; index++) {
                            countHistogram += localHistogram[index];
                            sumHistogram += localHistogram[index] * index;
                        }
                        // countHistogram is at least 1, because every candidate center lies inside
                        // the ROI and the clamped square always contains it.
                        double averageHistogram = (double) sumHistogram / (double) countHistogram;
                        for (int index = 0; index < 256; index++) {
                            varianceHistogram += (index - averageHistogram) * (index - averageHistogram) * localHistogram[index];
                        }
                        varianceHistogram /= (double) countHistogram;

                        double stddevHistogram = (double) Math.sqrt(varianceHistogram);

                        if (stddevHistogram < minStddev) {
                            minStddev = stddevHistogram;
                            minPos = i;

                            centerX = intV.get(0);
                            centerY = intV.get(1);
                            radius2 = intV.get(2);

                        }
                        if (m_ReleaseLog) {
                            debug(String.format("Check Circle : [%d] c(%d, %d) r(%d) avg(%.1f), var(%.1f), std(%.1f) :: Min[%d] c(%d, %d) r(%d) MinStd(%.1f)", i, tempCenterX, tempCenterY, tempRadius, averageHistogram, varianceHistogram, stddevHistogram, minPos, centerX, centerY, radius2, minStddev));
                        }
                    }
                    if (m_ReleaseLog) {
                        debug(String.format("\n===== [ BEFORE CORRECTION ] ====="));
                        debug(String.format("Circle : c(%d, %d), r(%d)", centerX, centerY, radius2));
                    }

                    if (m_ReleaseLog) {
                        debug(String.format("===== [ AFTER CORRECTION ] ====="));
                        debug(String.format("Circle : c(%d, %d), r(%d)\n", centerX, centerY, radius2));
                    }

                    // Circle coordinates are relative to the ROI, which was stored with setRect at
                    // 67.
                    objResult.setCircle(centerX, centerY, radius2);
                    objResult.setHiddenCode(1);
                    return objResult;
                }//circleCandidate.size()
                else {
                    if (m_ReleaseLog) {
                        debug(String.format("%d번 이미지" + " - 비표 검출 실패", (m_alSequence.get() - 1)));
                    }

                    // 비표 검출 실패
                    objResult.setHiddenCode(0);
                }
            } else {
                // Position strings not listed for a company leave the circle at (0, 0, 0) while
                // still reporting hidden code 1.
                int dCenterX = 0, dCenterY = 0, dRadius = 0;

                if (strCompanyCode.compareTo("1122") == 0) {
                    if (strHiddenCodePos.compareTo("03") == 0) {
                        dCenterX = 100;
                        dCenterY = 80;
                        dRadius = 31;
                    }
                } else if (strCompanyCode.compareTo("1001") == 0) {
                    if (strHiddenCodePos.compareTo("01") == 0) {
                        dCenterX = 119;
                        dCenterY = 87;
                        dRadius = 33;
                    } else if (strHiddenCodePos.compareTo("03") == 0) {
                        dCenterX = 72;
                        dCenterY = 75;
                        dRadius = 29;
                    }
                } else if (strCompanyCode.compareTo("1002") == 0) {
                    dCenterX = 63;
                    dCenterY = 90;
                    dRadius = 33;
                } else if (strCompanyCode.compareTo("1003") == 0) {
                    if (strHiddenCodePos.compareTo("03") == 0) {
                        dCenterX = 67;
                        dCenterY = 98;
                        dRadius = 35;
                    } else if (strHiddenCodePos.compareTo("07") == 0) {
                        dCenterX = 191;
                        dCenterY = 89;
                        dRadius = 30;
                    }
                }

                objResult.setCircle((int) dCenterX, (int) dCenterY, (int) dRadius);
                objResult.setHiddenCode(1);

                return objResult;
            }
        } catch (
                Exception e) {
            // Every exception is wrapped, including number-format, null and OpenCV errors.
            throw new BSTagReaderException("Exception occurred when processing filter.", e);
        }
        return objResult;
    }
}
