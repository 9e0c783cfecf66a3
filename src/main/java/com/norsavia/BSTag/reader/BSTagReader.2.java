package com.norsavia.BSTag.reader;

import com.norsavia.BSTag.exception.BSTagReaderException;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Reads a hybrid tag from a camera frame by finding its edge, warping it upright, white-balancing
 * it, then decoding a band near the bottom of the tag.
 */
public class BSTagReader {

	protected BSTagType m_enumTagType = BSTagType.HYBRIDTAGV1_ONLY;

	public String m_strReleaseLog;

	private int m_confImageSrcWidth;
	private int m_confImageSrcHeight;
	private int m_confImageOffsetLeft;
	private int m_confImageOffsetRight;
	private int m_confImageOffsetTop;
	private int m_confImageOffsetBottom;
	private int m_confImageGuideWidth;
	private int m_confImageGuideHeight;
	private int m_confImagePerspectiveOffset;

	private Mat m_matTransform;
	private Mat m_matSrcRotateColor;
	private Mat m_matSrcRotateGray;
	private Mat m_matSrcForCheckRGB;

	/**
	 * Returns a failure result for a null image or when no rectangle is found, and null when the
	 * edge search throws or decoding does not succeed.
	 */
	public BSTagData findHybridTag(Mat i_matImage) throws BSTagReaderException {
		BSTagData objResult;

		m_strReleaseLog = null;
		objResult = new BSTagData();

		if (i_matImage == null) {
			objResult.setResult(BSTagResultType.FAIL_INVALID_PARAMETER_MAT_IS_NULL);
		} else {
			// The warp target is padded by the perspective offset on every side, e.g. a 640x480
			// frame with offset 20 gives 680x520.
			int nWidth = i_matImage.width() + m_confImagePerspectiveOffset * 2;
			int nHeight = i_matImage.height() + m_confImagePerspectiveOffset * 2;

			// These buffers are allocated only on the first call and reused afterwards, so their
			// size follows the first frame.
			if (m_matSrcRotateColor == null) {
				m_matSrcRotateColor = new Mat(new Size(nWidth, nHeight), CvType.CV_8UC3);
			}
			if (m_matSrcRotateGray == null) {
				m_matSrcRotateGray = new Mat(new Size(nWidth, nHeight), CvType.CV_8UC1);
			}

			// RGB 값만 따로 보관한다.
			if (m_matSrcForCheckRGB == null) {
				m_matSrcForCheckRGB = i_matImage.clone();
			}

			// Step 0. ROI 를 추출한다.
			boolean bFindEdge = false;

			float fEdgeRectRatio = 0.0f;

			Rect objRoiRect;
			Mat matRoi;

			Mat matTransformLoc = null;
			
			// ROI 를 설정
			objRoiRect = new Rect(m_confImageOffsetLeft, m_confImageOffsetTop, m_confImageGuideWidth,
					m_confImageGuideHeight);
			
			// The ROI below is a view into this clone, so the caller's Mat is left untouched.
			Mat cropImage = i_matImage.clone();
			matRoi = new Mat(cropImage, objRoiRect);

			// Step 1. 기준선을 추출한다.
			try {
				m_matTransform.setTo(new Scalar(0.0));

				// 기준선 찾기
				long lStartTime = System.currentTimeMillis();
				BSTagData objResultEdge = findEdge_New(matRoi, 1);
				lStartTime = System.currentTimeMillis() - lStartTime;
				debug(String.format("++++++++++++++++++++++++ findEdge_New() : %dms", lStartTime));

				if (objResultEdge == null)
				{
					objResult = new BSTagData();
					objResult.setFindEdgeResult(-1);
					objResult.setResult(BSTagResultType.FAIL_NOT_FOUND_RECTAGLE);
					return objResult;
					
				}
				else
				{
					fEdgeRectRatio = objResultEdge.getEdgeRectRatio();
				}

				// Only an edge result of 1 counts as found; the transform is copied before
				// anything else can change it.
				if (objResultEdge.getFindEdgeResult() == 1) {
					bFindEdge = true;
					matTransformLoc = new Mat(3, 3, CvType.CV_32FC1);
					m_matTransform.copyTo(matTransformLoc);
				} else {
					objResultEdge.setFindEdgeResult(-1);
					objResultEdge.setResult(BSTagResultType.FAIL_NOT_FOUND_RECTAGLE);
					objResult = objResultEdge;
					return objResult;
				}

			} catch (Exception e) {
				// 무시
			}
			matRoi.release();

			// This stays false when the try block above caught an exception, so that path returns
			// null.
			if (bFindEdge == true) {

				m_matSrcRotateColor.setTo(new Scalar(0, 0, 0));
				m_matSrcRotateGray.setTo(new Scalar(0));
				
				Imgproc.warpPerspective(i_matImage, m_matSrcRotateColor, matTransformLoc, m_matSrcRotateColor.size());

				// 사각형안의 흰색 영역을 기준으로 색을 보정해준다.
				int nWb_Red = 0;
				int nWb_Green = 0;
				int nWb_Blue = 0;

				int nHGap = 10;
				int nWGap = 10;

				int nHRange = 8;
				int nWRange = 8;

				int nWbStartOffset = 2;
				int nImageHeight_ = m_matSrcRotateColor.rows();
				int nImageWidth_ = m_matSrcRotateColor.cols();

				// Three bytes per pixel in BGR order, so offset +2 is red, +1 green, +0 blue.
				byte[] byArray = new byte[nImageWidth_ * 3 * nImageHeight_];

				int[] nArray = new int[nImageWidth_ * 3 * nImageHeight_];

				m_matSrcRotateColor.get(0, 0, byArray);

				int nValue = 0;
				int nValue32 = 0;

				int nValueRed32 = 0;
				int nValueGreen32 = 0;
				int nValueBlue32 = 0;

				for (int row = 0; row < nImageHeight_; row++) {
					for (int col = 0; col < nImageWidth_ * 3; col++) {
						nValue = byArray[row * 3 * nImageWidth_ + col];
						// Java bytes are signed; masking gives 0..255.
						nValue &= 0xFF;

						nArray[row * 3 * nImageWidth_ + col] = (int) nValue;
					}
				}

				// UP
				for (int row = nWbStartOffset; row < nHRange; row++) {
					for (int col = nWbStartOffset; col < nImageWidth_ - nWbStartOffset; col++) {
						nValueRed32 = (int) nArray[row * 3 * nImageWidth_ + col * 3 + 2];
						nValueRed32 &= 0xFF;

						nValueGreen32 = (int) nArray[row * 3 * nImageWidth_ + col * 3 + 1];
						nValueGreen32 &= 0xFF;

						nValueBlue32 = (int) nArray[row * 3 * nImageWidth_ + col * 3];
						nValueBlue32 &= 0xFF;

						nWb_Red += (nValueRed32 & 0xFF);
						nWb_Green += (nValueGreen32 & 0xFF);
						nWb_Blue += (nValueBlue32 & 0xFF);
					}
				}

				// DOWN
				for (int row = (nImageHeight_ - nHGap) + nWbStartOffset; row < nImageHeight_ - nWbStartOffset; row++) {
					for (int col = nWbStartOffset; col < nImageWidth_ - nWbStartOffset; col++) {
						nValueRed32 = (int) nArray[row * 3 * nImageWidth_ + col * 3 + 2];
						nValueRed32 &= 0xFF;

						nValueGreen32 = (int) nArray[row * 3 * nImageWidth_ + col * 3 + 1];
						nValueGreen32 &= 0xFF;

						nValueBlue32 = (int) nArray[row * 3 * nImageWidth_ + col * 3];
						nValueBlue32 &= 0xFF;

						nWb_Red += (nValueRed32 & 0xFF);
						nWb_Green += (nValueGreen32 & 0xFF);
						nWb_Blue += (nValueBlue32 & 0xFF);
					}
				}

				// LEFT
				for (int row = nWbStartOffset; row < nImageHeight_ - nWbStartOffset; row++) {
					for (int col = nWbStartOffset; col < nWRange; col++) {
						nValueRed32 = (int) nArray[row * 3 * nImageWidth_ + col * 3 + 2];
						nValueRed32 &= 0xFF;

						nValueGreen32 = (int) nArray[row * 3 * nImageWidth_ + col * 3 + 1];
						nValueGreen32 &= 0xFF;

						nValueBlue32 = (int) nArray[row * 3 * nImageWidth_ + col * 3];
						nValueBlue32 &= 0xFF;

						nWb_Red += (nValueRed32 & 0xFF);
						nWb_Green += (nValueGreen32 & 0xFF);
						nWb_Blue += (nValueBlue32 & 0xFF);
					}
				}

				// RIGHT
				for (int row = nWbStartOffset; row < nImageHeight_ - nWbStartOffset; row++) {
					for (int col = (nImageWidth_ - nWGap) + nWbStartOffset; col < nImageWidth_ - nWbStartOffset;
							col++) {
						nValueRed32 = (int) nArray[row * 3 * nImageWidth_ + col * 3 + 2];
						nValueRed32 &= 0xFF;

						nValueGreen32 = (int) nArray[row * 3 * nImageWidth_ + col * 3 + 1];
						nValueGreen32 &= 0xFF;

						nValueBlue32 = (int) nArray[row * 3 * nImageWidth_ + col * 3];
						nValueBlue32 &= 0xFF;

						nWb_Red += (nValueRed32 & 0xFF);
						nWb_Green += (nValueGreen32 & 0xFF);
						nWb_Blue += (nValueBlue32 & 0xFF);
					}
				}

				// Red and green are scaled so their border sums match blue; blue itself is never
				// scaled. A zero sum gives Infinity or NaN, which the int cast turns into
				// MAX_VALUE (clamped to 255) or 0.
				float fRatioRed = (float) nWb_Blue / (float) nWb_Red;
				float fRatioGreen = (float) nWb_Blue / (float) nWb_Green;

				for (int row = 0; row < nImageHeight_; row++) {
					for (int col = 0; col < nImageWidth_; col++) {
						nArray[row * 3 * nImageWidth_ + col * 3 + 2] = (int) (nArray[row * 3 * nImageWidth_ + col * 3
								+ 2] * fRatioRed);
						nArray[row * 3 * nImageWidth_ + col * 3 + 1] = (int) (nArray[row * 3 * nImageWidth_ + col * 3
								+ 1] * fRatioGreen);

						if (nArray[row * 3 * nImageWidth_ + col * 3 + 2] > 255) {
							nArray[row * 3 * nImageWidth_ + col * 3 + 2] = 255;
						}
						if (nArray[row * 3 * nImageWidth_ + col * 3 + 1] > 255) {
							nArray[row * 3 * nImageWidth_ + col * 3 + 1] = 255;
						}
					}
				}
				for (int row = 0; row < nImageHeight_; row++) {
					for (int col = 0; col < nImageWidth_ * 3; col++) {
						// Every channel below 50 is forced to 0, blue included.
						if (nArray[row * 3 * nImageWidth_ + col] < 50) {
							nArray[row * 3 * nImageWidth_ + col] = 0;
						}

						// Maps 128..255 to -128..-1, the same bit pattern once stored as a byte.
						if (nArray[row * 3 * nImageWidth_ + col] > 127) {
							nValue32 = (int) nArray[row * 3 * nImageWidth_ + col] - 256;
						} else {
							nValue32 = (int) nArray[row * 3 * nImageWidth_ + col];
						}

						byArray[row * 3 * nImageWidth_ + col] = (byte) nValue32;
					}
				}

				m_matSrcRotateColor.put(0, 0, byArray);
				Imgproc.cvtColor(m_matSrcRotateColor, m_matSrcRotateGray, Imgproc.COLOR_BGR2GRAY);

				// RGB를 기준으로 색을 보정해준다.
				m_matSrcForCheckRGB.get(0, 0, byArray);
				nImageHeight_ = m_matSrcForCheckRGB.rows();
				nImageWidth_ = m_matSrcForCheckRGB.cols();

				for (int row = 0; row < nImageHeight_; row++) {
					for (int col = 0; col < nImageWidth_ * 3; col++) {
						nValue = byArray[row * 3 * nImageWidth_ + col];
						nValue &= 0xFF;

						nArray[row * 3 * nImageWidth_ + col] = (int) nValue;
					}
				}

				// Uses the ratios measured on the warped image, not on this frame.
				for (int row = 0; row < nImageHeight_; row++) {
					for (int col = 0; col < nImageWidth_; col++) {
						nArray[row * 3 * nImageWidth_ + col * 3 + 2] = (int) (nArray[row * 3 * nImageWidth_ + col * 3
								+ 2] * fRatioRed);
						nArray[row * 3 * nImageWidth_ + col * 3 + 1] = (int) (nArray[row * 3 * nImageWidth_ + col * 3
								+ 1] * fRatioGreen);

						if (nArray[row * 3 * nImageWidth_ + col * 3 + 2] > 255) {
							nArray[row * 3 * nImageWidth_ + col * 3 + 2] = 255;
						}
						if (nArray[row * 3 * nImageWidth_ + col * 3 + 1] > 255) {
							nArray[row * 3 * nImageWidth_ + col * 3 + 1] = 255;
						}
					}
				}
				for (int row = 0; row < nImageHeight_; row++) {
					for (int col = 0; col < nImageWidth_ * 3; col++) {
						if (nArray[row * 3 * nImageWidth_ + col] < 50) {
							nArray[row * 3 * nImageWidth_ + col] = 0;
						}

						if (nArray[row * 3 * nImageWidth_ + col] > 127) {
							nValue32 = (int) nArray[row * 3 * nImageWidth_ + col];
							nValue32 -= 256;
						} else {
							nValue32 = (int) nArray[row * 3 * nImageWidth_ + col];
						}

						byArray[row * 3 * nImageWidth_ + col] = (byte) nValue32;
					}
				}
				m_matSrcForCheckRGB.put(0, 0, byArray);

				// 데이터 매트릭스 영역을 크롭한다.
				int nTop = m_confImageOffsetTop + m_confImagePerspectiveOffset;
				int nLeft = m_confImageOffsetLeft + m_confImagePerspectiveOffset;
				int nRight = m_confImageSrcWidth - m_confImageOffsetRight + m_confImagePerspectiveOffset;
				int nBottom = m_confImageSrcHeight - m_confImageOffsetBottom + m_confImagePerspectiveOffset;

				nLeft += 10;
				nRight -= 10;

				nTop += 10;
				nBottom -= 10;

				int nWidthMax = nRight - nLeft;
				int nHeightMax = nBottom - nTop;

				// With a height of 306 the data band spans rows nTop+210 to nTop+290.
				int nTopData = nTop + (int) (nHeightMax * 0.68627450980392156862745098039216);
				int nBottomData = nTop + (int) (nHeightMax * 0.94771241830065359477124183006536);

				int nLeftData = nLeft + (int) (nWidthMax * 0.0200);
				int nRightData = nLeft + (int) (nWidthMax * 0.980);

				Point objPointLt = new Point(nLeftData, nTopData);
				Point objPointRb = new Point(nRightData, nBottomData);

				objRoiRect = new Rect(objPointLt, objPointRb);

				// Cropping a clone keeps the decode input separate from the reused gray buffer.
				Mat matGrayRoi = m_matSrcRotateGray.clone();
				Mat matDataMatrix = new Mat(matGrayRoi, objRoiRect);

				lStartTime = System.currentTimeMillis();
				BSTagData objResultData = findDataTag_New(matDataMatrix, m_enumTagType, 1);
				lStartTime = System.currentTimeMillis() - lStartTime;
				debug(String.format("++++++++++++++++++++++++ findDataTag_New() : %dms", lStartTime));

				if (objResultData.getResult() == BSTagResultType.SUCCESS_READ) {
					objResultData.setFindEdgeResult(1);
					objResultData.setEdgeRectRatio(fEdgeRectRatio);

				} else {
					debug("findDataTag_New() 함수 에러");
					return null;
				}

				if (matDataMatrix != null) {
					matDataMatrix.release();
				}

				// 컬러 범위를 회전한 이미지를 검출 결과에 넘긴다.
				objResultData.setPerspectiveMat(m_matSrcRotateColor);

				Rect rect = objResultData.getRectHologramTrueFalse();
				// The x position and width are taken from the data band, and y is shifted by the
				// band's top plus a fixed margin.
				rect.x = objRoiRect.x;

				// This threshold uses the input width, not the padded canvas width.
				if (i_matImage.width() > 350) {
					rect.y += objRoiRect.y + 15;
					rect.height = 30;
				} else {
					rect.y += objRoiRect.y + 12;
					rect.height = 18;
				}

				rect.width = objRoiRect.width;
				objResultData.setRectHologramTrueFalse(rect);

				objResult = objResultData;
				return objResult;

			} else {
				objResult = null;
				return objResult;
			}
		}
		// Reached only when the input Mat is null.
		return objResult;
	}

}
