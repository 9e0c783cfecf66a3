package com.norsavia.BSTag.reader;
import com.norsavia.BSTag.exception.BSTagReaderException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Rect;
import org.opencv.core.RotatedRect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.utils.Converters;

/**
 * Finds a roughly square region in an image from its edges and, on success, stores a perspective
 * transform in m_matTransform. The transform maps the region's four corners onto a rectangle the
 * size of the image.
 */
public class BSTagReader {

	// Member variable

	protected DebugHandler m_objDebugHandler = null;

	// 시퀀스 관련 변수
	protected AtomicLong m_alSequence = null;

	/**
	 * This value is added to both coordinates of every destination corner of the perspective
	 * target. Zero keeps the target inset 10 px from each image border.
	 */
	private int m_confImagePerspectiveOffset;  // Perspective 보정 Offset

	/**
	 * findEdge_New copies its result into this matrix with copyTo, so the field has to reference a
	 * Mat before a successful call.
	 */
	private Mat m_matTransform; // Perspective 변환 행렬


	// Edge Algorithm (New)
	public BSTagData findEdge_New(Mat i_objMatOrgGray, int i_nColorMode) throws BSTagReaderException {
		// 1. Edge filter & binary
		// 2. Find contours & find rectangle contours
		// 3. Find lines & corners
		// 4. Check corners
		// 5. Process perspective

		// 0: 정상, 1: 병합 라인으로 재시도, 2: 재시도 실패
		int retryCount = 0;

		// Every threshold below scales with the input size, so the same code handles any
		// resolution.
		int nWidth = i_objMatOrgGray.width();
		int nHeight = i_objMatOrgGray.height();

		int nWidthModel = nWidth;
		int nHeightModel = nHeight;

		// 설정 값 정의
		int confLengthLimitLower = (int)(Math.min(nWidthModel, nHeightModel)*0.30f);
		// Worked values for a 640x480 input: side lengths must lie strictly between 144 and 640,
		// and a contour needs more than 672 boundary points. The rotated-rect area must lie
		// strictly between 46080 and 307200.
		int confLengthLimitUpper = (int)(Math.max(nWidthModel, nHeightModel)*1.00f);
		int confGirthLimitLower = (int)((nWidthModel+nHeightModel)*2*0.30f);
		int confAreaLimitLower = (int)(nWidthModel*0.5d*(nHeightModel*0.30f));
		int confAreaLimitUpper = (int)(nWidthModel*1.0d*(nHeightModel*1.00f));
		float confAngleLimitLower = -12.0f;
		float confAngleLimitUpper = 12.0f;
		double confLengthRatioLimitLower = 0.9d;
		double confLengthRatioLimitHorVer = 0.85d;
		double confEdgeThreshold = 96;


		debug(String.format("==Start FindEdge[size : %d x %d]", nWidth, nHeight));

		BSTagData objResult = new BSTagData();

		// Each call increments the shared sequence counter, so m_alSequence must be set before the
		// first call.
		this.m_alSequence.incrementAndGet();

		Rect i_objRect = new Rect(0, 0, i_objMatOrgGray.width(), i_objMatOrgGray.height());
		Mat i_objMatGray = i_objMatOrgGray.clone();

		// These buffers assume one byte per pixel in row-major order, which is what the grayscale
		// conversion below produces.
		byte[] byteBuf1 = new byte[i_objRect.height * i_objRect.width];

		int[] intProcessBuf = new int[i_objRect.height * i_objRect.width];
		// 흰색 평균 체크용 버퍼 (채워지지 않음)
		int[] intBuf = new int[i_objRect.height * i_objRect.width];
		int[] intProcessBuf2 = new int[i_objRect.height * i_objRect.width];

		try {
			// Convert GRAY
			Imgproc.cvtColor(i_objMatOrgGray, i_objMatGray, 6);

			// colorCode is fixed at 1, so the Sobel path always runs and the Canny branch is never
			// reached.
			int colorCode = 1;

			if (colorCode != 0) {
				i_objMatGray.get(0, 0, byteBuf1);

				// Sobel 필터
				for (int y = 1; y < i_objRect.height-1; y++) {
					for (int x = 1; x < i_objRect.width-1; x++) {
						int p1 = byteBuf1[((y-1) * i_objRect.width) + (x-1)] & 0xFF;
						int p2 = byteBuf1[((y-1) * i_objRect.width) + (x  )] & 0xFF;
						int p3 = byteBuf1[((y-1) * i_objRect.width) + (x+1)] & 0xFF;
						int p4 = byteBuf1[((y  ) * i_objRect.width) + (x-1)] & 0xFF;
						int p6 = byteBuf1[((y  ) * i_objRect.width) + (x+1)] & 0xFF;
						int p7 = byteBuf1[((y+1) * i_objRect.width) + (x-1)] & 0xFF;
						int p8 = byteBuf1[((y+1) * i_objRect.width) + (x  )] & 0xFF;
						int p9 = byteBuf1[((y+1) * i_objRect.width) + (x+1)] & 0xFF;

						// These are the two 3x3 Sobel sums. A flat patch gives 0 for both. A hard
						// black-to-white step gives a sum of 4*255 = 1020, and the magnitude is
						// clamped to 255.
						int nSumVer = p2 * 2 + p1 + p3 - p7 - p8 * 2 - p9;
						int nSumHor = p4 * 2 + p1 + p7 - p3 - p6 * 2 - p9;

						double dSumEdge = Math.sqrt((double)((nSumVer * nSumVer) + (nSumHor * nSumHor)));
						if (dSumEdge > 255f) {
							dSumEdge = 255f;
						} else if (dSumEdge < 0f) {
							dSumEdge = 0f;
						}

						intProcessBuf2[(y*i_objRect.width) + x] = (int)dSumEdge;
					}
				}


				for (int y = 0; y < i_objRect.height; y++) {
					for (int x = 0; x < i_objRect.width; x++) {
						intProcessBuf[(y * i_objRect.width) + x] = intProcessBuf2[(y*i_objRect.width) + x];
					}
				}

				for (int y = 0; y < i_objRect.height; y++) {
					for (int x = 0; x < i_objRect.width; x++) {

						// Magnitudes below 50 are dropped as noise before the edge image goes back
						// into the Mat.
						if (intProcessBuf[(y*i_objRect.width) + x] < 50) {
							intProcessBuf[(y*i_objRect.width) + x] = 0;
						}


						int dataByte = 0;
						// This maps 128..255 onto -128..-1 so the byte cast keeps the same bit
						// pattern. For example, 200 becomes -56, which is stored as 0xC8 and read
						// back by OpenCV as 200.
						if (intProcessBuf[(y*i_objRect.width) + x] > 127) {
							dataByte = intProcessBuf[(y*i_objRect.width) + x] - 256;
						} else {
							dataByte = intProcessBuf[(y*i_objRect.width) + x];
						}

						byteBuf1[(y*i_objRect.width) + x] = (byte)dataByte;
					}
				}

				i_objMatGray.put(0, 0, byteBuf1);

			} else {
				Imgproc.GaussianBlur(i_objMatOrgGray, i_objMatGray, new Size(3, 3), 0, 0);
				Imgproc.Canny(i_objMatOrgGray, i_objMatGray, 15, 15, 3, false);
			}

		} catch (Exception e) {
			throw new BSTagReaderException("Exception occurred when processing filter.", e);
		}

		// 컨투어 구할 때 사용할 변수들
		Mat matContourOrg = i_objMatGray.clone();
		// A 1x1 structuring element leaves every pixel as it is, so this step only fills
		// matContourOrg from the filtered image.
		Imgproc.dilate(i_objMatGray, matContourOrg, Imgproc.getStructuringElement(0, new Size(1,1)));

		// Type 0 is THRESH_BINARY: pixels above 96 become 255 and all others become 0.
		Imgproc.threshold(matContourOrg, matContourOrg, confEdgeThreshold, 255, 0);

		Mat test = new Mat();
		// The binary image is copied before the 3x3 dilation. Contours are then taken from both
		// the thin and the thickened edges, so an outline broken in one image can still be closed
		// in the other.
		Mat matContourOrgBinary = matContourOrg.clone();		// 컨투어 중첩을 위한 용도
		Imgproc.dilate(matContourOrg, matContourOrg, Imgproc.getStructuringElement(0, new Size(3,3)));

		//// 2. Find contours
		List<MatOfPoint> lstContours = new ArrayList<MatOfPoint>();
		List<MatOfPoint> lstContoursBinary = new ArrayList<MatOfPoint>();
		List<MatOfPoint> lstContoursRect = new ArrayList<MatOfPoint>();

		Mat matHierarchy = new Mat();
		Mat matHierarchyBinary = new Mat();

		// CHAIN_APPROX_NONE keeps every boundary pixel, so total() equals the contour length in
		// pixels, which is what the girth tests compare.
		Imgproc.findContours(matContourOrg, lstContours, matHierarchy, Imgproc.RETR_CCOMP, Imgproc.CHAIN_APPROX_NONE, new org.opencv.core.Point(0,0));
		Imgproc.findContours(matContourOrgBinary, lstContoursBinary, matHierarchyBinary, Imgproc.RETR_CCOMP, Imgproc.CHAIN_APPROX_NONE, new org.opencv.core.Point(0,0));

		// From here on, contours from both images are treated alike; their origin is not kept.
		lstContours.addAll(lstContoursBinary);

		//// 3. Find rectangle in contours.
		for (int i = 0; i < (int)lstContours.size(); i++) {
			MatOfPoint objTempContours = lstContours.get(i);
			// Short contours are dropped early to avoid running polygon fitting on noise.
			if (objTempContours.total() < confGirthLimitLower) {
				continue;
			}

			MatOfPoint2f objApproxCurve = new MatOfPoint2f();
			MatOfPoint2f objNewMOP = new MatOfPoint2f(objTempContours.toArray());
			// The approximation tolerance is 5% of the point count. A 1000-point contour tolerates
			// 50 px, and only results with 4 to 8 vertices go on.
			Imgproc.approxPolyDP(objNewMOP, objApproxCurve, objTempContours.total()*0.05f, true);
			long poligon = objApproxCurve.total();

			if (poligon < 4 || poligon > 8) {
				continue;
			}

			int checkList = 0;
			RotatedRect objCVRotatedRect = Imgproc.minAreaRect(objNewMOP);

			// normalize rectangle angle to (-45, 45]
			double dAngle = objCVRotatedRect.angle;
			// For example, an angle of -80 becomes 10 and passes the ±12 degree test below.
			if (dAngle < -45.0d) {
				dAngle = 90.0d + dAngle;
			}

			double dCenterX = objCVRotatedRect.center.x;
			double dCenterY = objCVRotatedRect.center.y;

			double dLenWidth = objCVRotatedRect.size.width;
			double dLenHeight = objCVRotatedRect.size.height;
			double dArea = dLenWidth * dLenHeight;

			Imgproc.contourArea(objTempContours);

			double confLengthRatio = 0.9d;

			org.opencv.core.Point[] rect_points_unsorted = new org.opencv.core.Point[4];
			objCVRotatedRect.points(rect_points_unsorted);

			// 이미지 경계에 닿는 코너 체크
			for (int k = 0; k < 4; k++) {
				if (rect_points_unsorted[k].x <= 1 || rect_points_unsorted[k].x >= nWidth - 2) {
					checkList++;
				}

				if (rect_points_unsorted[k].y <= 1 || rect_points_unsorted[k].y >= nHeight - 2) {
					checkList++;
				}
			}

			double dRatioWH = 0.0d;
			if (dLenHeight < dLenWidth) {
				dRatioWH = (dLenHeight / dLenWidth);
			} else {
				dRatioWH = (dLenWidth / dLenHeight);
			}

			// The ratio here is always short side over long side. A 180x200 rectangle gives 0.9,
			// which passes; 170x200 gives 0.85, which fails.
			if (dRatioWH < confLengthRatio || dRatioWH > (2-confLengthRatio)) {
				checkList++;
			}

			if (dLenWidth <= confLengthLimitLower || dLenWidth >= confLengthLimitUpper
					|| dLenHeight <= confLengthLimitLower || dLenHeight >= confLengthLimitUpper) {
				checkList++;
			}

			if (objTempContours.total() <= confGirthLimitLower) {
				checkList++;
			}

			if (dAngle <= confAngleLimitLower || dAngle >= confAngleLimitUpper) {
				checkList++;
			}

			// The centre must lie strictly inside the middle half of the image. For a width of
			// 640, that means x between 160 and 480.
			if (dCenterX <= (nWidth * 0.25) || dCenterX >= (nWidth * 0.75) || dCenterY <= (nHeight * 0.25) || dCenterY >= (nHeight * 0.75)) {
				checkList++;
			}

			if (dArea <= confAreaLimitLower || dArea >= confAreaLimitUpper) {
				checkList++;
			}

			// A contour is kept only if every test above passed, because any failure makes
			// checkList non-zero.
			if (checkList == 0) {
				lstContoursRect.add(objTempContours);

				org.opencv.core.Point[] rect_points = new org.opencv.core.Point[4];
				for (int k = 0; k < 4; k++) {
					rect_points[k] = new org.opencv.core.Point(1,1);
				}

				double dCenterRectX = 0;
				double dCenterRectY = 0;

				for (int k = 0; k < 4; k++) {
					dCenterRectX += rect_points_unsorted[k].x;
					dCenterRectY += rect_points_unsorted[k].y;
				}

				dCenterRectX = dCenterRectX / 4;
				dCenterRectY = dCenterRectY / 4;

				int check4Corner = 0;

				for (int k = 0; k < 4; k++) {
					if (rect_points_unsorted[k].y < dCenterRectY) {
						if (rect_points_unsorted[k].x < dCenterRectX) {
							rect_points[0].x = rect_points_unsorted[k].x;
							rect_points[0].y = rect_points_unsorted[k].y;
							check4Corner = check4Corner | 0x01;
						} else {
							rect_points[1].x = rect_points_unsorted[k].x;
							rect_points[1].y = rect_points_unsorted[k].y;
							check4Corner = check4Corner | 0x02;
						}
					} else {
						if (rect_points_unsorted[k].x < dCenterRectX) {
							rect_points[2].x = rect_points_unsorted[k].x;
							rect_points[2].y = rect_points_unsorted[k].y;
							check4Corner = check4Corner | 0x04;
						} else {
							rect_points[3].x = rect_points_unsorted[k].x;
							rect_points[3].y = rect_points_unsorted[k].y;
							check4Corner = check4Corner | 0x08;
						}
					}
				}
			}
		}

		//// 3.3 Filter 된 contour 결과를 정렬
		if (lstContoursRect != null && lstContoursRect.size() > 0) {
			// contour 점 개수 순서대로 정렬
			for (int i = 0; i < lstContoursRect.size(); i++) {
				// This bubble sort puts the contours in ascending order of point count, so the
				// selection loop below sees the shortest qualifying contour first.
				for (int j = 0; j < lstContoursRect.size()-1-i; j++) {

					int nSize1 = (int)lstContoursRect.get(j).total();
					int nSize2 = (int)lstContoursRect.get(j+1).total();

					// 비교한 값이 크면 swap
					if (nSize1 > nSize2) {
						Collections.swap(lstContoursRect, j, j+1);
					}
				}
			}
		}

		//// 3.5 검출된 contour 선별
		Rect objLargestCVRect = null;
		int nFindNum = 0;
		boolean isFindRectangle = false;

		if (lstContoursRect != null && lstContoursRect.size() > 0) {
			MatOfPoint objLargestContous = null;
			MatOfPoint2f objApproxCurve = new MatOfPoint2f();

			for (int i = 0; i < lstContoursRect.size() && (!isFindRectangle); i++) {
				MatOfPoint objTempContous = lstContoursRect.get(i);
				double dContourArea = Imgproc.contourArea(objTempContous);

				MatOfPoint2f objNewMOP = new MatOfPoint2f(objTempContous.toArray());
				Imgproc.approxPolyDP(objNewMOP, objApproxCurve, objTempContous.total()*0.05f, true);
				long poligon = objApproxCurve.total();

				Rect objCVRect = Imgproc.boundingRect(objTempContous);

				// 가장자리 흰색 평균 체크
				int nSumWhite = 0;
				int nCntWhiteCheck = 0;
				// The white-check windows are 30 px long. Their depth is 15/10 px for images wider
				// than 400 px and 5/5 px otherwise, and it is reduced where the box lies near the
				// left, right or bottom border.
				int nCntEdge 	= 30; // 모서리 가장자리를 체크할 간격

				int nEdgeOffset;
				int nEdgeMin; // 가장자리를 체크할 간격
				if (i_objRect.width > 400) {
					nEdgeOffset = 15;
					nEdgeMin = 10;
				} else {
					nEdgeOffset = 5;
					nEdgeMin = 5;
				}

				if (objCVRect.x < nEdgeMin) {
					nEdgeMin = objCVRect.x;
				}

				// 왼쪽 가로 체크
				int nX = 0;
				int nY = objCVRect.y + objCVRect.height / 2 - nCntEdge/2;

				for (int y = 0; y < nCntEdge; y++) {
					nX = (objCVRect.x - nEdgeOffset > 0) ? objCVRect.x - nEdgeOffset : 0;
					for (int x = 0; x < nEdgeMin; x++) {
						nSumWhite += intBuf[(nY * i_objRect.width) + nX];
						nCntWhiteCheck++;
						nX++;
					}
					nY++;
				}

				// 오른쪽 가로 체크
				if (objCVRect.x + objCVRect.width + 5 + nEdgeMin > i_objRect.width) {
					nEdgeMin = i_objRect.width - (objCVRect.x + objCVRect.width + 5);
				}

				nY = objCVRect.y + objCVRect.height / 2 - nCntEdge/2;

				for (int y = 0; y < nCntEdge; y++) {
					nX = (objCVRect.x + objCVRect.width + 5 + nEdgeMin > i_objRect.width) ? objCVRect.x - nEdgeOffset : i_objRect.width - nEdgeMin;
					for (int x = 0; x < nEdgeMin; x++) {
						nSumWhite += intBuf[(nY * i_objRect.width) + nX];
						nCntWhiteCheck++;
						nX++;
					}
					nY++;
				}

				// 아래 가로 체크
				if (objCVRect.y + objCVRect.height + 5 + nEdgeMin > i_objRect.height) {
					nEdgeMin = i_objRect.height - (objCVRect.y + objCVRect.height + 5);
				}

				nY = objCVRect.y + objCVRect.height + 5;

				for (int y = 0; y < nEdgeMin; y++) {
					nX = objCVRect.x + objCVRect.width / 2 - nCntEdge/2;
					for (int x = 0; x < nCntEdge; x++) {
						nSumWhite += intBuf[(nY * i_objRect.width) + nX];
						nCntWhiteCheck++;
						nX++;
					}
					nY++;
				}

				// On the first pass nFindNum is 0, so the first contour in sorted order is always
				// taken and the loop ends. The || short-circuits, so the division is not evaluated
				// then, even when nCntWhiteCheck is 0.
				if (nFindNum == 0 || (nSumWhite / nCntWhiteCheck) >= 150) {
					objLargestCVRect = objCVRect;
					objLargestContous = objTempContous;
					nFindNum++;

					isFindRectangle = true;

					// This is the bounding-box area as a fraction of the image area. A 320x240 box
					// in a 640x480 image gives 0.25.
					objResult.setEdgeRectRatio((float)objCVRect.height * (float)objCVRect.width / ((float)i_objRect.height * (float)i_objRect.width));
					objResult.setFindEdgeResult(1);
				}
			}

			if (objLargestCVRect != null) {
				List<MatOfPoint> largest_contours = new ArrayList<MatOfPoint>();

				largest_contours.add(objLargestContous);
				Mat i_objMatColor = new Mat(i_objRect.height, i_objRect.width, CvType.CV_8UC3);
				// Conversion code 8 is COLOR_GRAY2BGR. The chosen contour is drawn in pure green
				// over the dilated edge image.
				Imgproc.cvtColor(matContourOrg, i_objMatColor, 8);
				Imgproc.drawContours(i_objMatColor, largest_contours, -1, new Scalar(0d, 255d, 0d), 1);

				{
					// 그려진 contour(초록색)만 남긴다
					byte[] bb = new byte[i_objRect.height * 3 * i_objRect.width];
					int[] bb2 = new int[i_objRect.height * 3 * i_objRect.width];

					i_objMatColor.get(0, 0, bb);

					for (int i = 0; i < i_objRect.height * 3 * i_objRect.width; i++) {
						// Java bytes are signed, so -1 is turned back into 255 and so on before
						// the channel tests.
						bb2[i] = (bb[i] < 0) ? 256 + bb[i] : bb[i];
					}

					// Blue and red are cleared. Green survives only where it is exactly 255, and
					// every other pixel goes to 0.
					for (int y = 0; y < i_objRect.height; y++) {
						for (int x = 0; x < i_objRect.width; x++) {
							bb2[((y * i_objRect.width) + x)*3] = 0;
							bb2[((y * i_objRect.width) + x)*3 + 2] = 0;
							if (bb2[((y * i_objRect.width) + x)*3 + 1] != 255) {
								bb2[((y * i_objRect.width) + x)*3 + 1] = 0;
							}
						}
					}

					int tt = 0;
					int tt2 = 0;

					for (int i = 0; i < i_objRect.height * 3 * i_objRect.width; i++) {
						tt = bb2[i];
						tt2 = (tt > 127) ? tt-256 : tt;
						bb[i] = (byte)(tt2 & 0xFF);
					}

					// A new Mat is needed because put fills it from the byte buffer. After
					// BGR2GRAY, a pixel with only green at 255 becomes about 150 (0.587*255),
					// which still counts as non-zero for Hough.
					i_objMatColor = new Mat(i_objRect.height, i_objRect.width, CvType.CV_8UC3);
					i_objMatColor.put(0, 0, bb);
					i_objMatGray = i_objMatOrgGray.clone();

					Imgproc.cvtColor(i_objMatColor, i_objMatGray, Imgproc.COLOR_BGR2GRAY);
				}

				//// for make line
				Mat matLin = new Mat();
				Mat matLin2 = new Mat();

				// A 2x2 dilation thickens the one-pixel contour so the Hough vote reaches 90 along
				// straight sides.
				Imgproc.dilate(i_objMatGray, i_objMatGray, Imgproc.getStructuringElement(0, new Size(2,2)));

				// Two passes with 1 px and 2 px distance resolution produce different segment
				// sets. Both take 1 degree angle steps, need at least 90 votes and 100 px length,
				// and allow gaps of up to 10 px.
				Imgproc.HoughLinesP(i_objMatGray, matLin, 1, Math.PI / 180.0, 90, 100, 10);
				Imgproc.HoughLinesP(i_objMatGray, matLin2, 2, Math.PI / 180.0, 90, 100, 10);

				// Each row of a HoughLinesP result holds one segment as x1, y1, x2, y2, so both
				// results together fit in this array.
				double[][] doubleBufLinTemp = new double[(int)(matLin.total() + matLin2.total())][4];

				for (int i = 0; i < (int)matLin.total(); i++) {
					double data[] = matLin.get(i,0);

					doubleBufLinTemp[i][0] = data[0]; // x1
					doubleBufLinTemp[i][1] = data[1]; // y1
					doubleBufLinTemp[i][2] = data[2]; // x2
					doubleBufLinTemp[i][3] = data[3]; // y2
				}

				for (int i = 0; i < (int)matLin2.total(); i++) {
					double data[] = matLin2.get(i,0);

					doubleBufLinTemp[i + (int)matLin.total()][0] = data[0]; // x1
					doubleBufLinTemp[i + (int)matLin.total()][1] = data[1]; // y1
					doubleBufLinTemp[i + (int)matLin.total()][2] = data[2]; // x2
					doubleBufLinTemp[i + (int)matLin.total()][3] = data[3]; // y2
				}

				//// 검출된 라인들의 코너 정보를 임시 buffer 에 저장
				double[][] pointRawCorner = new double[(int)matLin.total() + (int)matLin2.total()][4];
				int countRawCorner = 0;

				for (int i = 0; i < (int)matLin.total(); i++) {
					double data[] = matLin.get(i,0);

					pointRawCorner[countRawCorner][0] = data[0]; // x1
					pointRawCorner[countRawCorner][1] = data[1]; // y1
					pointRawCorner[countRawCorner][2] = data[2]; // x2
					pointRawCorner[countRawCorner][3] = data[3]; // y2
					countRawCorner++;
				}

				for (int i = 0; i < (int)matLin2.total(); i++) {
					double data[] = matLin2.get(i,0);

					pointRawCorner[countRawCorner][0] = data[0]; // x1
					pointRawCorner[countRawCorner][1] = data[1]; // y1
					pointRawCorner[countRawCorner][2] = data[2]; // x2
					pointRawCorner[countRawCorner][3] = data[3]; // y2
					countRawCorner++;
				}

				int nLineCnt2 = (int)matLin.total() + (int)matLin2.total();

				double dSlope = 0;
				double dSlope2 = 0;
				double dDtnLen = 0;

				int upOK1PointY = -1;
				int leftOK1PointX = -1;
				int upOK2PointY = -1;
				int leftOK2PointX = -1;

				// 서로 가까운 중복 라인 제거
				for (int y = 0; y < nLineCnt2-1; y++) {
					for (int x = y+1; x < nLineCnt2; x++) {
						// A slope of 100 stands in for a vertical segment to avoid dividing by
						// zero.
						dSlope 	= (doubleBufLinTemp[y][2] == doubleBufLinTemp[y][0]) ? 100 : (doubleBufLinTemp[y][3] - doubleBufLinTemp[y][1]) / (doubleBufLinTemp[y][2] - doubleBufLinTemp[y][0]);
						dSlope2 = (doubleBufLinTemp[x][2] == doubleBufLinTemp[x][0]) ? 100 : (doubleBufLinTemp[x][3] - doubleBufLinTemp[x][1]) / (doubleBufLinTemp[x][2] - doubleBufLinTemp[x][0]);
						dDtnLen = 0.0d;
						if ( dSlope == 0.0f ) {
							dDtnLen = Math.abs(dSlope2);
						} else if ( dSlope2 == 0.0f ) {
							dDtnLen = Math.abs(dSlope);
						} else {
							dDtnLen = (dSlope > dSlope) ? (dSlope2 / dSlope) : (dSlope / dSlope2);
						}

						// 상단 라인 분별
						upOK1PointY = -1;
						upOK2PointY = -1;

						leftOK1PointX = -1;
						leftOK2PointX = -1;

						// 라인1 상하 분류
						if ( doubleBufLinTemp[y][1] <= i_objMatGray.height() / 2 && doubleBufLinTemp[y][3] <= i_objMatGray.height() / 2 ) {
							upOK1PointY = 0;
						} else if ( doubleBufLinTemp[y][1] > i_objMatGray.height() / 2 && doubleBufLinTemp[y][3] > i_objMatGray.height() / 2 ) {
							upOK1PointY = 1;
						}

						// 라인2 상하 분류
						if ( doubleBufLinTemp[x][1] <= i_objMatGray.height() / 2 && doubleBufLinTemp[x][3] <= i_objMatGray.height() / 2 ) {
							upOK2PointY = 0;
						} else if ( doubleBufLinTemp[x][1] > i_objMatGray.height() / 2 && doubleBufLinTemp[x][3] > i_objMatGray.height() / 2 ) {
							upOK2PointY = 1;
						}

						// 상하 분류가 같은 라인끼리만 좌우 분류
						if (upOK1PointY == upOK2PointY) {
							// 라인1 좌우 분류
							if ( doubleBufLinTemp[y][0] <= i_objMatGray.width() / 2 && doubleBufLinTemp[y][2] <= i_objMatGray.width() / 2 ) {
								leftOK1PointX = 0;
							} else if ( doubleBufLinTemp[y][0] > i_objMatGray.width() / 2 && doubleBufLinTemp[y][2] > i_objMatGray.width() / 2 ) {
								leftOK1PointX = 1;
							}

							// 라인2 좌우 분류
							if ( doubleBufLinTemp[x][0] <= i_objMatGray.width() / 2 && doubleBufLinTemp[x][2] <= i_objMatGray.width() / 2 ) {
								leftOK2PointX = 0;
							} else if ( doubleBufLinTemp[x][0] > i_objMatGray.width() / 2 && doubleBufLinTemp[x][2] > i_objMatGray.width() / 2 ) {
								leftOK2PointX = 1;
							}
						}

						// 활성화 버퍼 내 SLOPE 값 대조 후 처리
						if ( (leftOK1PointX > -1 && leftOK2PointX > -1) && (leftOK1PointX != leftOK2PointX) && (dSlope != 0.0f && dSlope2 != 0.0f) && dDtnLen != 100 && (
								(
								Math.abs(doubleBufLinTemp[y][0] - doubleBufLinTemp[x][0]) <= 10 && Math.abs(doubleBufLinTemp[y][1] - doubleBufLinTemp[x][1]) <= 10 && Math.abs(doubleBufLinTemp[y][2] - doubleBufLinTemp[x][2]) <= 10 && Math.abs(doubleBufLinTemp[y][3] - doubleBufLinTemp[x][3]) <= 10) || /*두 끝점이 모두 10 이내로 가까운 경우*/
								(dDtnLen > 0.9d) && (
								(Math.abs(doubleBufLinTemp[y][0] - doubleBufLinTemp[x][0]) <= 10 && Math.abs(doubleBufLinTemp[y][1] - doubleBufLinTemp[x][1]) <= 10)
								|| /*시작점이 10 이내로 가까운 경우*/
								(Math.abs(doubleBufLinTemp[y][2] - doubleBufLinTemp[x][2]) <= 10 && Math.abs(doubleBufLinTemp[y][3] - doubleBufLinTemp[x][3]) <= 10)) /*끝점이 10 이내로 가까운 경우*/
								) ) {
							// Row x is removed by shifting the later rows up one place. x is then
							// decremented so the row that moved into slot x is compared with y
							// again.
							for (int z = x; z < nLineCnt2-1; z++) {
								doubleBufLinTemp[z][0] = doubleBufLinTemp[z + 1][0];
								doubleBufLinTemp[z][1] = doubleBufLinTemp[z + 1][1];
								doubleBufLinTemp[z][2] = doubleBufLinTemp[z + 1][2];
								doubleBufLinTemp[z][3] = doubleBufLinTemp[z + 1][3];
							}
							x--;
							nLineCnt2--;
						}
					}
				}

				// Only the surviving nLineCnt2 segments are copied, so the side selection never
				// sees removed rows.
				double[][] doubleBufLin = new double[nLineCnt2][4];

				for (int y = 0; y < nLineCnt2; y++) {
					doubleBufLin[y][0] = doubleBufLinTemp[y][0];
					doubleBufLin[y][1] = doubleBufLinTemp[y][1];
					doubleBufLin[y][2] = doubleBufLinTemp[y][2];
					doubleBufLin[y][3] = doubleBufLinTemp[y][3];
				}

				int[] maxLen = new int[4]; // up(0),right(1),left(2),down(3)

				double[][] doubletemp = new double[4][4];

				// lineSelectMode is fixed at 1, so the mode 0 branch does not run.
				int lineSelectMode = 1;

				for (int y = 0; y < nLineCnt2; y++) {
					// 시작점과 끝점 사이의 길이를 구한다.
					int nLen = (int)(0.5 + Math.sqrt(Math.pow(Math.abs((int)doubleBufLin[y][0] - (int)doubleBufLin[y][2]), 2) + Math.pow(Math.abs((int)doubleBufLin[y][1] - (int)doubleBufLin[y][3]), 2)));
					// a is the absolute slope. Below 1 counts as horizontal (top or bottom side),
					// and above 1 as vertical (left or right side). A slope of exactly 1 is
					// assigned to no side.
					double a = (doubleBufLin[y][2] == doubleBufLin[y][0]) ? 100 : Math.abs((float)((doubleBufLin[y][3] - doubleBufLin[y][1]) / (doubleBufLin[y][2] - doubleBufLin[y][0])));

					if (lineSelectMode == 0) {
						if (a < 1 && doubleBufLin[y][1] < i_objRect.height / 2 && doubleBufLin[y][3] < i_objRect.height / 2) {
							// up
							if ( (nLen - maxLen[0]) > nLen/10 ) {
								maxLen[0] = nLen;
								doubletemp[0][0] = doubleBufLin[y][0];
								doubletemp[0][1] = doubleBufLin[y][1];
								doubletemp[0][2] = doubleBufLin[y][2];
								doubletemp[0][3] = doubleBufLin[y][3];
							}
						} else if (a > 1 && doubleBufLin[y][0] > i_objRect.width / 2 && doubleBufLin[y][2] > i_objRect.width / 2) {
							// right
							if ( (nLen - maxLen[1]) > nLen/10 ) {
								maxLen[1] = nLen;
								doubletemp[1][0] = doubleBufLin[y][0];
								doubletemp[1][1] = doubleBufLin[y][1];
								doubletemp[1][2] = doubleBufLin[y][2];
								doubletemp[1][3] = doubleBufLin[y][3];
							}
						} else if (a > 1 && doubleBufLin[y][0] < i_objRect.width / 2 && doubleBufLin[y][2] < i_objRect.width / 2) {
							// left
							if ( (nLen - maxLen[2]) > nLen/10 ) {
								maxLen[2] = nLen;
								doubletemp[2][0] = doubleBufLin[y][0];
								doubletemp[2][1] = doubleBufLin[y][1];
								doubletemp[2][2] = doubleBufLin[y][2];
								doubletemp[2][3] = doubleBufLin[y][3];
							}
						} else if (a < 1 && doubleBufLin[y][1] > i_objRect.height / 2 && doubleBufLin[y][3] > i_objRect.height / 2) {
							// down
							if ( (nLen - maxLen[3]) > nLen/10 ) {
								maxLen[3] = nLen;
								doubletemp[3][0] = doubleBufLin[y][0];
								doubletemp[3][1] = doubleBufLin[y][1];
								doubletemp[3][2] = doubleBufLin[y][2];
								doubletemp[3][3] = doubleBufLin[y][3];
							}
						}
					} else {
						if (a < 1 && doubleBufLin[y][1] < i_objRect.height / 2 && doubleBufLin[y][3] < i_objRect.height / 2) {
							// up
							if (nLen > 100 && (doubletemp[0][1] == 0 && doubletemp[0][3] == 0 || doubleBufLin[y][1] <= doubletemp[0][1] && doubleBufLin[y][3] <= doubletemp[0][3])) {
								maxLen[0] = nLen;
								doubletemp[0][0] = doubleBufLin[y][0];
								doubletemp[0][1] = doubleBufLin[y][1];
								doubletemp[0][2] = doubleBufLin[y][2];
								doubletemp[0][3] = doubleBufLin[y][3];
							}
						} else if (a > 1 && doubleBufLin[y][0] > i_objRect.width / 2 && doubleBufLin[y][2] > i_objRect.width / 2) {
							// right
							if (nLen > 100 && (doubletemp[1][0] == 0 && doubletemp[1][2] == 0 || doubleBufLin[y][0] >= doubletemp[1][0] && doubleBufLin[y][2] >= doubletemp[1][2])) {
								maxLen[1] = nLen;
								doubletemp[1][0] = doubleBufLin[y][0];
								doubletemp[1][1] = doubleBufLin[y][1];
								doubletemp[1][2] = doubleBufLin[y][2];
								doubletemp[1][3] = doubleBufLin[y][3];
							}
						} else if (a > 1 && doubleBufLin[y][0] < i_objRect.width / 2 && doubleBufLin[y][2] < i_objRect.width / 2) {
							// left
							if (nLen > 100 && (doubletemp[2][0] == 0 && doubletemp[2][2] == 0 || doubleBufLin[y][0] <= doubletemp[2][0] && doubleBufLin[y][2] <= doubletemp[2][2])) {
								maxLen[2] = nLen;
								doubletemp[2][0] = doubleBufLin[y][0];
								doubletemp[2][1] = doubleBufLin[y][1];
								doubletemp[2][2] = doubleBufLin[y][2];
								doubletemp[2][3] = doubleBufLin[y][3];
							}
						} else if (a < 1 && doubleBufLin[y][1] > i_objRect.height / 2 && doubleBufLin[y][3] > i_objRect.height / 2) {
							// down
							if (nLen > 100 && (doubletemp[3][1] == 0 && doubletemp[3][3] == 0 || doubleBufLin[y][1] >= doubletemp[3][1] && doubleBufLin[y][3] >= doubletemp[3][3])) {
								maxLen[3] = nLen;
								doubletemp[3][0] = doubleBufLin[y][0];
								doubletemp[3][1] = doubleBufLin[y][1];
								doubletemp[3][2] = doubleBufLin[y][2];
								doubletemp[3][3] = doubleBufLin[y][3];
							}
						}
					}
				}

				// 찾지 못한 방향의 라인이 있으면 병합 라인으로 재시도
				for (int count3 = 0; count3 < 4; count3++) {
					if (doubletemp[count3][0] == 0 && doubletemp[count3][1] == 0 && doubletemp[count3][2] == 0 && doubletemp[count3][3] == 0) {
						debug(String.format("모서리 추출 에러"));
						retryCount = 1;
					}
				}

				double dbLineLeftA = 0;
				double dbLineLeftB = 0;
				double dbLineRightA = 0;
				double dbLineRightB = 0;
				double dbLineUpA = 0;
				double dbLineUpB = 0;
				double dbLineDownA = 0;
				double dbLineDownB = 0;

				double dbLineLeftX1 = 0;
				double dbLineLeftY1 = 0;
				double dbLineLeftX2 = 0;
				double dbLineLeftY2 = 0;
				double dbLineRightX1 = 0;
				double dbLineRightY1 = 0;
				double dbLineRightX2 = 0;
				double dbLineRightY2 = 0;
				double dbLineUpX1 = 0;
				double dbLineUpY1 = 0;
				double dbLineUpX2 = 0;
				double dbLineUpY2 = 0;
				double dbLineDownX1 = 0;
				double dbLineDownY1 = 0;
				double dbLineDownX2 = 0;
				double dbLineDownY2 = 0;

				double distanceLimit = 1.5;

				if (retryCount == 1) {
					// At least four raw segments are needed, one per side. With fewer, the retry
					// fails at once.
					if (countRawCorner >= 4) {
						int countUpLine = 0;
						int countDownLine = 0;
						int countLeftLine = 0;
						int countRightLine = 0;

						double[][] pointUpLine = new double[countRawCorner][4];
						double[][] pointDownLine = new double[countRawCorner][4];
						double[][] pointLeftLine = new double[countRawCorner][4];
						double[][] pointRightLine = new double[countRawCorner][4];

						// 원본 라인을 상하좌우로 분류
						for (int i = 0; i < countRawCorner; i++) {
							double dividend = pointRawCorner[i][3] - pointRawCorner[i][1];
							double divisor = pointRawCorner[i][2] - pointRawCorner[i][0];

							// 길이가 거의 없는 라인은 제외
							if (Math.abs(divisor) <= 1.0 && Math.abs(dividend) <= 1.0) {
								continue;
							}

							boolean isVertical;
							if (Math.abs(divisor) <= 1.0) {
								isVertical = true;
							} else if (Math.abs(dividend) <= 1.0) {
								isVertical = false;
							} else {
								// A ratio between 0.8 and 1.2 means roughly 45 degrees, and the
								// segment is discarded. The remaining ratios are either above 1.2
								// (vertical) or below 0.8 (horizontal); for example, a rise of 30
								// over a run of 200 gives 0.15, which is horizontal.
								double dRatio = Math.abs(dividend) / Math.abs(divisor);
								// 대각선에 가까운 라인은 제외
								if (dRatio >= 0.8 && dRatio <= 1.2) {
									continue;
								}
								isVertical = dRatio >= 0.9;
							}

							if (isVertical) {
								// Each segment is assigned to a side by its midpoint compared with
								// the image centre.
								if ((pointRawCorner[i][2] + pointRawCorner[i][0]) / 2.0 >= nWidth / 2.0) {
									System.arraycopy(pointRawCorner[i], 0, pointRightLine[countRightLine], 0, 4);
									countRightLine++;
								} else {
									System.arraycopy(pointRawCorner[i], 0, pointLeftLine[countLeftLine], 0, 4);
									countLeftLine++;
								}
							} else {
								if ((pointRawCorner[i][3] + pointRawCorner[i][1]) / 2.0 >= nHeight / 2.0) {
									System.arraycopy(pointRawCorner[i], 0, pointDownLine[countDownLine], 0, 4);
									countDownLine++;
								} else {
									System.arraycopy(pointRawCorner[i], 0, pointUpLine[countUpLine], 0, 4);
									countUpLine++;
								}
							}
						}

						if (countLeftLine != 0 && countRightLine != 0 && countUpLine != 0 && countDownLine != 0) {
							double x1;
							double y1;
							double x2;
							double y2;
							double a;
							double b;
							double c;
							double distance;

							// 위쪽 라인: 서로 일치하는 라인들의 평균, 없으면 가장 긴 라인
							if (countUpLine != 1) {
								double sumX1 = 0;
								double sumX2 = 0;
								double sumY1 = 0;
								double sumY2 = 0;
								double lenMax = 0;
								int countLocalLines = 0;
								int lenMaxIndex = 0;
								for (int i = 0; i < countUpLine; i++) {
									x1 = pointUpLine[i][0];
									y1 = pointUpLine[i][1];
									x2 = pointUpLine[i][2];
									y2 = pointUpLine[i][3];
									// a*x + b*y + c = 0 is the line through (x1, y1) and (x2, y2).
									// Substituting either point gives 0.
									a = y1 - y2;
									b = x2 - x1;
									c = (x1 - x2) * y1 + (y2 - y1) * x1;
									double len = calcDistance2Pts(x1, y1, x2, y2);
									if (len > lenMax) {
										lenMax = len;
										lenMaxIndex = i;
									}
									boolean checkTrueLine = false;
									for (int j = 0; j < countUpLine; j++) {
										if (i != j) {
											distance = calcDistance1Pts1Line(pointUpLine[j][0], pointUpLine[j][1], a, b, c);
											distance += calcDistance1Pts1Line(pointUpLine[j][2], pointUpLine[j][3], a, b, c);
											if (distance < 2.0 * distanceLimit) {
												checkTrueLine = true;
											}
										}
									}
									if (checkTrueLine) {
										if (x1 < x2) {
											sumX1 += x1;
											sumY1 += y1;
											sumX2 += x2;
											sumY2 += y2;
										} else {
											sumX1 += x2;
											sumY1 += y2;
											sumX2 += x1;
											sumY2 += y1;
										}
										countLocalLines++;
									}
								}
								if (countLocalLines > 0) {
									x1 = sumX1 / countLocalLines;
									y1 = sumY1 / countLocalLines;
									x2 = sumX2 / countLocalLines;
									y2 = sumY2 / countLocalLines;
								} else {
									x1 = pointUpLine[lenMaxIndex][0];
									y1 = pointUpLine[lenMaxIndex][1];
									x2 = pointUpLine[lenMaxIndex][2];
									y2 = pointUpLine[lenMaxIndex][3];
								}
							} else {
								x1 = pointUpLine[0][0];
								y1 = pointUpLine[0][1];
								x2 = pointUpLine[0][2];
								y2 = pointUpLine[0][3];
							}
							// A and B are both 0 only when the two endpoints coincide. The check
							// after corner finding uses that to reject a degenerate side.
							dbLineUpA = y1 - y2;
							dbLineUpB = x2 - x1;
							if (x1 < x2) {
								dbLineUpX1 = x1;
								dbLineUpY1 = y1;
								dbLineUpX2 = x2;
								dbLineUpY2 = y2;
							} else {
								dbLineUpX1 = x2;
								dbLineUpY1 = y2;
								dbLineUpX2 = x1;
								dbLineUpY2 = y1;
							}

							// 아래쪽 라인
							if (countDownLine != 1) {
								double sumX1 = 0;
								double sumX2 = 0;
								double sumY1 = 0;
								double sumY2 = 0;
								double lenMax = 0;
								int countLocalLines = 0;
								int lenMaxIndex = 0;
								for (int i = 0; i < countDownLine; i++) {
									x1 = pointDownLine[i][0];
									y1 = pointDownLine[i][1];
									x2 = pointDownLine[i][2];
									y2 = pointDownLine[i][3];
									a = y1 - y2;
									b = x2 - x1;
									c = (x1 - x2) * y1 + (y2 - y1) * x1;
									double len = calcDistance2Pts(x1, y1, x2, y2);
									if (len > lenMax) {
										lenMax = len;
										lenMaxIndex = i;
									}
									boolean checkTrueLine = false;
									for (int j = 0; j < countDownLine; j++) {
										if (i != j) {
											distance = calcDistance1Pts1Line(pointDownLine[j][0], pointDownLine[j][1], a, b, c);
											distance += calcDistance1Pts1Line(pointDownLine[j][2], pointDownLine[j][3], a, b, c);
											if (distance < 2.0 * distanceLimit) {
												checkTrueLine = true;
											}
										}
									}
									if (checkTrueLine) {
										if (x1 < x2) {
											sumX1 += x1;
											sumY1 += y1;
											sumX2 += x2;
											sumY2 += y2;
										} else {
											sumX1 += x2;
											sumY1 += y2;
											sumX2 += x1;
											sumY2 += y1;
										}
										countLocalLines++;
									}
								}
								if (countLocalLines > 0) {
									x1 = sumX1 / countLocalLines;
									y1 = sumY1 / countLocalLines;
									x2 = sumX2 / countLocalLines;
									y2 = sumY2 / countLocalLines;
								} else {
									x1 = pointDownLine[lenMaxIndex][0];
									y1 = pointDownLine[lenMaxIndex][1];
									x2 = pointDownLine[lenMaxIndex][2];
									y2 = pointDownLine[lenMaxIndex][3];
								}
							} else {
								x1 = pointDownLine[0][0];
								y1 = pointDownLine[0][1];
								x2 = pointDownLine[0][2];
								y2 = pointDownLine[0][3];
							}
							dbLineDownA = y1 - y2;
							dbLineDownB = x2 - x1;
							if (x1 < x2) {
								dbLineDownX1 = x1;
								dbLineDownY1 = y1;
								dbLineDownX2 = x2;
								dbLineDownY2 = y2;
							} else {
								dbLineDownX1 = x2;
								dbLineDownY1 = y2;
								dbLineDownX2 = x1;
								dbLineDownY2 = y1;
							}

							// 왼쪽 라인
							if (countLeftLine != 1) {
								double sumX1 = 0;
								double sumX2 = 0;
								double sumY1 = 0;
								double sumY2 = 0;
								double lenMax = 0;
								int countLocalLines = 0;
								int lenMaxIndex = 0;
								for (int i = 0; i < countLeftLine; i++) {
									x1 = pointLeftLine[i][0];
									y1 = pointLeftLine[i][1];
									x2 = pointLeftLine[i][2];
									y2 = pointLeftLine[i][3];
									a = y1 - y2;
									b = x2 - x1;
									c = (x1 - x2) * y1 + (y2 - y1) * x1;
									double len = calcDistance2Pts(x1, y1, x2, y2);
									if (len > lenMax) {
										lenMax = len;
										lenMaxIndex = i;
									}
									boolean checkTrueLine = false;
									for (int j = 0; j < countLeftLine; j++) {
										if (i != j) {
											distance = calcDistance1Pts1Line(pointLeftLine[j][0], pointLeftLine[j][1], a, b, c);
											distance += calcDistance1Pts1Line(pointLeftLine[j][2], pointLeftLine[j][3], a, b, c);
											if (distance < 2.0 * distanceLimit) {
												checkTrueLine = true;
											}
										}
									}
									if (checkTrueLine) {
										if (x1 < x2) {
											sumX1 += x1;
											sumY1 += y1;
											sumX2 += x2;
											sumY2 += y2;
										} else {
											sumX1 += x2;
											sumY1 += y2;
											sumX2 += x1;
											sumY2 += y1;
										}
										countLocalLines++;
									}
								}
								if (countLocalLines > 0) {
									x1 = sumX1 / countLocalLines;
									y1 = sumY1 / countLocalLines;
									x2 = sumX2 / countLocalLines;
									y2 = sumY2 / countLocalLines;
								} else {
									x1 = pointLeftLine[lenMaxIndex][0];
									y1 = pointLeftLine[lenMaxIndex][1];
									x2 = pointLeftLine[lenMaxIndex][2];
									y2 = pointLeftLine[lenMaxIndex][3];
								}
							} else {
								x1 = pointLeftLine[0][0];
								y1 = pointLeftLine[0][1];
								x2 = pointLeftLine[0][2];
								y2 = pointLeftLine[0][3];
							}
							dbLineLeftA = y1 - y2;
							dbLineLeftB = x2 - x1;
							if (x1 < x2) {
								dbLineLeftX1 = x1;
								dbLineLeftY1 = y1;
								dbLineLeftX2 = x2;
								dbLineLeftY2 = y2;
							} else {
								dbLineLeftX1 = x2;
								dbLineLeftY1 = y2;
								dbLineLeftX2 = x1;
								dbLineLeftY2 = y1;
							}

							// 오른쪽 라인
							if (countRightLine != 1) {
								double sumX1 = 0;
								double sumX2 = 0;
								double sumY1 = 0;
								double sumY2 = 0;
								double lenMax = 0;
								int countLocalLines = 0;
								int lenMaxIndex = 0;
								for (int i = 0; i < countRightLine; i++) {
									x1 = pointRightLine[i][0];
									y1 = pointRightLine[i][1];
									x2 = pointRightLine[i][2];
									y2 = pointRightLine[i][3];
									a = y1 - y2;
									b = x2 - x1;
									c = (x1 - x2) * y1 + (y2 - y1) * x1;
									double len = calcDistance2Pts(x1, y1, x2, y2);
									if (len > lenMax) {
										lenMax = len;
										lenMaxIndex = i;
									}
									boolean checkTrueLine = false;
									for (int j = 0; j < countRightLine; j++) {
										if (i != j) {
											distance = calcDistance1Pts1Line(pointRightLine[j][0], pointRightLine[j][1], a, b, c);
											distance += calcDistance1Pts1Line(pointRightLine[j][2], pointRightLine[j][3], a, b, c);
											if (distance < 2.0 * distanceLimit) {
												checkTrueLine = true;
											}
										}
									}
									if (checkTrueLine) {
										if (x1 < x2) {
											sumX1 += x1;
											sumY1 += y1;
											sumX2 += x2;
											sumY2 += y2;
										} else {
											sumX1 += x2;
											sumY1 += y2;
											sumX2 += x1;
											sumY2 += y1;
										}
										countLocalLines++;
									}
								}
								if (countLocalLines > 0) {
									x1 = sumX1 / countLocalLines;
									y1 = sumY1 / countLocalLines;
									x2 = sumX2 / countLocalLines;
									y2 = sumY2 / countLocalLines;
								} else {
									x1 = pointRightLine[lenMaxIndex][0];
									y1 = pointRightLine[lenMaxIndex][1];
									x2 = pointRightLine[lenMaxIndex][2];
									y2 = pointRightLine[lenMaxIndex][3];
								}
							} else {
								x1 = pointRightLine[0][0];
								y1 = pointRightLine[0][1];
								x2 = pointRightLine[0][2];
								y2 = pointRightLine[0][3];
							}
							dbLineRightA = y1 - y2;
							dbLineRightB = x2 - x1;
							if (x1 < x2) {
								dbLineRightX1 = x1;
								dbLineRightY1 = y1;
								dbLineRightX2 = x2;
								dbLineRightY2 = y2;
							} else {
								dbLineRightX1 = x2;
								dbLineRightY1 = y2;
								dbLineRightX2 = x1;
								dbLineRightY2 = y1;
							}
						} else {
							retryCount = 2;
							debug(String.format("Line is not enough : left(%d), right(%d), top(%d), bottom(%d)",
									countLeftLine, countRightLine, countUpLine, countDownLine));
						}
					} else {
						retryCount = 2;
					}
				}

				// The retry could not produce all four sides, so the result is -1 and no transform
				// is written.
				if (retryCount == 2) {
					if ( m_objDebugHandler != null ) {
						m_objDebugHandler.debug(String.format("모서리 추출 에러 : 재시도 실패"));
					}
					objResult.setFindEdgeResult(-1);
					return objResult;
				}

				List<org.opencv.core.Point> corners = new ArrayList<org.opencv.core.Point>();

				// 위-오른쪽, 위-왼쪽, 오른쪽-아래, 왼쪽-아래 순서로 코너를 구한다.
				boolean capture = false;

				// The four loops below add corners in this order: top-right, top-left,
				// bottom-right, bottom-left. Each adds at most one, so a missing side leaves fewer
				// than four corners.
				org.opencv.core.Point m = new org.opencv.core.Point(0, 0);

				for (int count3 = 0; count3 < 4 && (!capture); count3++) {
					float slop1 = (doubletemp[count3][2] == doubletemp[count3][0]) ? 100 : Math.abs((float)((doubletemp[count3][3] - doubletemp[count3][1]) / (doubletemp[count3][2] - doubletemp[count3][0])));

					if (slop1 < 1 && (doubletemp[count3][1] < i_objMatOrgGray.height() / 2) && (doubletemp[count3][3] < i_objMatOrgGray.height() / 2)) {
						for (int count4 = 0; count4 < 4; count4++) {
							float slop2 = (doubletemp[count4][2] == doubletemp[count4][0]) ? 100 : Math.abs((float)((doubletemp[count4][3] - doubletemp[count4][1]) / (doubletemp[count4][2] - doubletemp[count4][0])));
							if (slop2 > 1) {
								if (doubletemp[count4][0] > i_objMatOrgGray.width() / 2 && doubletemp[count4][2] > i_objMatOrgGray.width() / 2) {
									m = computeIntersect(doubletemp[count3], doubletemp[count4]);

									corners.add(m);

									capture = true;
									break;
								}
							}
						}
					}

					if (capture) {
						break;
					}
				}

				capture = false;
				for (int count3 = 0; count3 < 4 && (!capture); count3++) {
					float slop1 = (doubletemp[count3][2] == doubletemp[count3][0]) ? 100 : Math.abs((float)((doubletemp[count3][3] - doubletemp[count3][1]) / (doubletemp[count3][2] - doubletemp[count3][0])));

					if (slop1 < 1 && (doubletemp[count3][1] < i_objMatOrgGray.height() / 2) && (doubletemp[count3][3] < i_objMatOrgGray.height() / 2)) {
						for (int count4 = 0; count4 < 4; count4++) {
							float slop2 = (doubletemp[count4][2] == doubletemp[count4][0]) ? 100 : Math.abs((float)((doubletemp[count4][3] - doubletemp[count4][1]) / (doubletemp[count4][2] - doubletemp[count4][0])));
							if (slop2 > 1) {
								if (doubletemp[count4][0] < i_objMatOrgGray.width() / 2 && doubletemp[count4][2] < i_objMatOrgGray.width() / 2) {
									m = computeIntersect(doubletemp[count3], doubletemp[count4]);

									corners.add(m);

									capture = true;
									break;
								}
							}
						}
					}

					if (capture) {
						break;
					}
				}

				capture = false;
				for (int count3 = 0; count3 < 4 && (!capture); count3++) {
					float slop1 = (doubletemp[count3][2] == doubletemp[count3][0]) ? 100 : Math.abs((float)((doubletemp[count3][3] - doubletemp[count3][1]) / (doubletemp[count3][2] - doubletemp[count3][0])));

					if (slop1 > 1 && (doubletemp[count3][0] > i_objMatOrgGray.width() / 2) && (doubletemp[count3][2] > i_objMatOrgGray.width() / 2)) {
						for (int count4 = 0; count4 < 4; count4++) {
							float slop2 = (doubletemp[count4][2] == doubletemp[count4][0]) ? 100 : Math.abs((float)((doubletemp[count4][3] - doubletemp[count4][1]) / (doubletemp[count4][2] - doubletemp[count4][0])));
							if (slop2 < 1) {
								if (doubletemp[count4][1] > i_objMatOrgGray.height() / 2 && doubletemp[count4][3] > i_objMatOrgGray.height() / 2) {
									m = computeIntersect(doubletemp[count3], doubletemp[count4]);

									corners.add(m);

									capture = true;
									break;
								}
							}
						}
					}

					if (capture) {
						break;
					}
				}

				capture = false;
				for (int count3 = 0; count3 < 4 && (!capture); count3++) {
					float slop1 = (doubletemp[count3][2] == doubletemp[count3][0]) ? 100 : Math.abs((float)((doubletemp[count3][3] - doubletemp[count3][1]) / (doubletemp[count3][2] - doubletemp[count3][0])));

					if (slop1 > 1 && (doubletemp[count3][0] < i_objMatOrgGray.width() / 2) && (doubletemp[count3][2] < i_objMatOrgGray.width() / 2)) {
						for (int count4 = 0; count4 < 4; count4++) {
							float slop2 = (doubletemp[count4][2] == doubletemp[count4][0]) ? 100 : Math.abs((float)((doubletemp[count4][3] - doubletemp[count4][1]) / (doubletemp[count4][2] - doubletemp[count4][0])));
							if (slop2 < 1) {
								if (doubletemp[count4][1] > i_objMatOrgGray.height() / 2 && doubletemp[count4][3] > i_objMatOrgGray.height() / 2) {
									m = computeIntersect(doubletemp[count3], doubletemp[count4]);

									corners.add(m);

									capture = true;
									break;
								}
							}
						}
					}

					if (capture) {
						break;
					}
				}

				// 재시도인 경우 병합 라인으로 코너를 다시 구한다.
				if (retryCount == 1) {
					if ((dbLineLeftA == 0 && dbLineLeftB == 0) || (dbLineRightA == 0 && dbLineRightB == 0) ||
							(dbLineUpA == 0 && dbLineUpB == 0) || (dbLineDownA == 0 && dbLineDownB == 0)) {
						retryCount = 2;
					}

					if (retryCount == 2) {
						objResult.setFindEdgeResult(-1);

						return objResult;
					}

					corners.clear();

					double[] dbLineLeftPts = new double[] { dbLineLeftX1, dbLineLeftY1, dbLineLeftX2, dbLineLeftY2 };
					double[] dbLineRightPts = new double[] { dbLineRightX1, dbLineRightY1, dbLineRightX2, dbLineRightY2 };
					double[] dbLineUpPts = new double[] { dbLineUpX1, dbLineUpY1, dbLineUpX2, dbLineUpY2 };
					double[] dbLineDownPts = new double[] { dbLineDownX1, dbLineDownY1, dbLineDownX2, dbLineDownY2 };

					m = computeIntersect(dbLineRightPts, dbLineUpPts);
					corners.add(m);
					m = computeIntersect(dbLineLeftPts, dbLineUpPts);
					corners.add(m);
					m = computeIntersect(dbLineRightPts, dbLineDownPts);
					corners.add(m);
					m = computeIntersect(dbLineLeftPts, dbLineDownPts);
					corners.add(m);
				}

				// Fewer than four corners means at least one side pairing found no partner, and
				// the result is -1.
				if (corners.size() < 4) {
					objResult.setFindEdgeResult(-1);
					return objResult;
				}

				// Create Contous
				int contousSize = corners.size();
				MatOfPoint2f approxCurve2 = new MatOfPoint2f();
				org.opencv.core.Point[] contousBuf = new org.opencv.core.Point[contousSize];
				for (int count = 0; count < contousSize; count++) {
					contousBuf[count] = corners.get(count);
				}

				MatOfPoint2f MOP = new MatOfPoint2f(contousBuf);
				// If the corners simplify to fewer than four vertices at 5% of the perimeter, they
				// are too close together or almost collinear. Control then falls through to the -1
				// result.
				Imgproc.approxPolyDP(MOP, approxCurve2, Imgproc.arcLength(MOP, true)*0.05f, true);

				org.opencv.core.Point intersection = new org.opencv.core.Point(0,0);
				org.opencv.core.Point[] arr = new org.opencv.core.Point[contousSize];

				int xTemp = 0;
				int yTemp = 0;

				if (approxCurve2.total() >= 4) {
					corners.toArray(arr);

					// Get mass center
					for (int cornerCount = 0; cornerCount < corners.size(); cornerCount++) {
						// xTemp and yTemp are ints, so each += truncates. For example, 0 + 10.7
						// gives 10, then 10 + 20.9 gives 30.
						xTemp += arr[cornerCount].x;
						yTemp += arr[cornerCount].y;
					}

					xTemp /= corners.size();
					yTemp /= corners.size();

					intersection.x = xTemp;
					intersection.y = yTemp;

					// The checks below read pt[0]–pt[1] as the top side, pt[2]–pt[3] as the
					// bottom, pt[0]–pt[2] as the left and pt[1]–pt[3] as the right. The
					// destination points follow the same order, so sortCorners must return the
					// corners in that arrangement.
					List<org.opencv.core.Point> ret = sortCorners(corners, intersection);

					org.opencv.core.Point[] pt = new org.opencv.core.Point[4];
					ret.toArray(pt);

					// 4개 코너의 변 길이 체크
					double lenTop = Math.sqrt((pt[1].x - pt[0].x) * (pt[1].x - pt[0].x) + (pt[1].y - pt[0].y) * (pt[1].y - pt[0].y));
					double lenBottom = Math.sqrt((pt[3].x - pt[2].x) * (pt[3].x - pt[2].x) + (pt[3].y - pt[2].y) * (pt[3].y - pt[2].y));
					double lenLeft = Math.sqrt((pt[2].x - pt[0].x) * (pt[2].x - pt[0].x) + (pt[2].y - pt[0].y) * (pt[2].y - pt[0].y));
					double lenRight = Math.sqrt((pt[3].x - pt[1].x) * (pt[3].x - pt[1].x) + (pt[3].y - pt[1].y) * (pt[3].y - pt[1].y));

					double dLenHorMax = (lenTop < lenBottom) ? lenBottom : lenTop;
					double dLenVerMax = (lenLeft < lenRight) ? lenRight : lenLeft;
					double dLenHorMin = (lenTop > lenBottom) ? lenBottom : lenTop;
					double dLenVerMin = (lenLeft > lenRight) ? lenRight : lenLeft;

					// Opposite sides must match to within 10%. For example, top 200 and bottom 190
					// give 0.95, which passes. The longer horizontal and longer vertical sides
					// must match to within 15%: 200 against 240 gives 0.83, which fails.
					double dLenRatioHor = (lenTop < lenBottom) ? (lenTop / lenBottom) : (lenBottom / lenTop);
					double dLenRatioVer = (lenLeft < lenRight) ? (lenLeft / lenRight) : (lenRight / lenLeft);
					double dLenRatio = (dLenHorMax < dLenVerMax) ? (dLenHorMax / dLenVerMax) : (dLenVerMax / dLenHorMax);

					int checkListFinal = 0;
					if (dLenHorMin < confLengthLimitLower || dLenVerMin < confLengthLimitLower) {
						checkListFinal++;
					}
					if (dLenHorMax > confLengthLimitUpper || dLenVerMax > confLengthLimitUpper) {
						checkListFinal++;
					}
					if (dLenRatioHor < confLengthRatioLimitLower || dLenRatioVer < confLengthRatioLimitLower) {
						checkListFinal++;
					}
					if (dLenRatio < confLengthRatioLimitHorVer) {
						checkListFinal++;
					}

					if (checkListFinal > 0) {
						debug(String.format("failed Check 4 Corner(score : %d)", checkListFinal));
						objResult.setFindEdgeResult(-1);
						return objResult;
					}

					//// 5. Process perspective
					List<org.opencv.core.Point> source = new ArrayList<org.opencv.core.Point>();
					source.add(pt[0]);
					source.add(pt[1]);
					source.add(pt[2]);
					source.add(pt[3]);
					Mat startM = Converters.vector_Point2f_to_Mat(source);

					// Corner i maps to the matching corner of a rectangle inset 10 px and shifted
					// by the offset. For 640x480 with offset 0, the targets are (10,10), (630,10),
					// (10,470) and (630,470).
					org.opencv.core.Point ocvPOut1 = new org.opencv.core.Point(m_confImagePerspectiveOffset + 10, m_confImagePerspectiveOffset + 10);
					org.opencv.core.Point ocvPOut2 = new org.opencv.core.Point(i_objRect.width - 10 + m_confImagePerspectiveOffset, m_confImagePerspectiveOffset + 10);
					org.opencv.core.Point ocvPOut3 = new org.opencv.core.Point(m_confImagePerspectiveOffset + 10, i_objRect.height - 10 + m_confImagePerspectiveOffset);
					org.opencv.core.Point ocvPOut4 = new org.opencv.core.Point(i_objRect.width - 10 + m_confImagePerspectiveOffset, i_objRect.height - 10 + m_confImagePerspectiveOffset);

					List<org.opencv.core.Point> dest = new ArrayList<org.opencv.core.Point>();
					dest.add(ocvPOut1);
					dest.add(ocvPOut2);
					dest.add(ocvPOut3);
					dest.add(ocvPOut4);
					Mat endM = Converters.vector_Point2f_to_Mat(dest);

					// getPerspectiveTransform needs exactly four point pairs in matching order,
					// which the four adds above guarantee.
					Mat trans = Imgproc.getPerspectiveTransform(startM, endM);
					trans.copyTo(m_matTransform);

					// On success, findEdgeResult keeps the value 1 set during contour selection.
					return objResult;
				}

				objResult.setFindEdgeResult(-1);
				return objResult;
			}
		}

		// Reached when no contour passed every test, so no transform is computed.
		objResult.setFindEdgeResult(-1);
		return objResult;
	}
}
