package com.norsavia.BSTag.reader;

import com.norsavia.BSTag.BSTagContants;
import com.norsavia.BSTag.exception.BSTagReaderException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.RotatedRect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.utils.Converters;

@SuppressWarnings ("unused")
public class BSTagReader {
	// debug common
	// 디버그 이미지 전용 시퀀스
	protected AtomicLong					m_alSequence					= null;
	protected DebugHandler					m_objDebugHandler				= null;

	// tag type
	protected BSTagType						m_enumTagType					= BSTagType.HYBRIDTAGV1_ONLY;

	// release version(false) or test version(true) - default(false)
	protected final boolean					m_DebugMode						= false;
	protected final boolean					m_DebugModeImage				= false;
	// 디버그 로그 사용 여부
	protected boolean						m_ReleaseLog					= false;
	protected boolean						m_ReleaseLogHolo				= false;
    public String                           m_strReleaseLog         = null;

	public int								m_DebugImageType                = 0;

	public String							m_DebugFolderName               = null;

    // 런 넘버
    public int								m_RunNumber                     = 0;

	// save accepted Setup Configuration
	private int								m_confSetup						= 0;

	// private OpenCV algorithm setup
	private int								m_confImageSrcWidth				= 0;
	private int								m_confImageSrcHeight			= 0;
	private int								m_confImageOffsetLeft			= 0;
	private int								m_confImageOffsetRight			= 0;
	private int								m_confImageOffsetTop			= 0;
	private int								m_confImageOffsetBottom			= 0;
	private int								m_confImageGuideWidth			= 0;
	private int								m_confImageGuideHeight			= 0;
	// Guideline left
	private int								m_confImageGuideLeft			= 0;
	// Guideline top
	private int								m_confImageGuideTop				= 0;
	private int								m_confImageGuideRight			= 0;
	private int								m_confImageGuideBottom			= 0;
	/**
	 * This value is added to both coordinates of every destination corner of the perspective
	 * target. Zero keeps the target inset 10 px from each image border.
	 */
	private int								m_confImagePerspectiveOffset	= 0; // Perspective 보정 Offset
    private int								m_confHoloHeightLimit           = 60;

    // 보안마크 검출 결과(count)
    public int								m_resultSM_count                = 0;
    // 홀로그래피 보안선 검출 결과(count)
    public int								m_resultHM_countLeftLine        = 0;
    public int								m_resultHM_countRightLine       = 0;
    public int								m_resultHM_countTopLine         = 0;
    public int								m_resultHM_countBottomLine      = 0;
    public int								m_resultHM_countHistoArea       = 0;

	private Rect							m_rectHologramTrueFalse			= new Rect(-1, -1, -1, -1);
    private Mat								m_perspectiveMat                = null;

	int[][]									m_histoArrayCh1					= null;
	int[][]									m_histoArrayCh2					= null;
	int[][]									m_histoArrayCh3					= null;

	/**
	 * findEdge_New copies its result into this matrix with copyTo, so the field has to reference a
	 * Mat before a successful call.
	 */
	private Mat								m_matTransform					= null; // Perspective 변환 행렬
	private Mat								m_matSrcRotateColor				= null;
	// 왜곡 보정 후 사진 (Grayscale)
	private Mat								m_matSrcRotateGray				= null;
    private Mat								m_matSrcForCheckRGB             = null;

	@SuppressWarnings ("unused")
	private String							m_strCompany					= null;

	public BSTagReader(DebugHandler i_objDebugHandler) {
		m_confSetup = 0;

		m_objDebugHandler = i_objDebugHandler;
		m_alSequence = new AtomicLong(0);

		// The transform is a single-channel float 3x3 matrix, the size used for a perspective
		// transform.
		m_matTransform = new Mat(3, 3, CvType.CV_32FC1);
	}

	public void setTagType(BSTagType enumTagType) {
		m_enumTagType = enumTagType;
	}

	public void resetAlgorithm() {
		m_RunNumber = 0;
	}

	public void setDebugMode(int isDebugMode) {
		// Each bit can only turn its log on. A later call with the bit cleared leaves that log
		// enabled.
		if ((isDebugMode & 0x01) == 0x01) m_ReleaseLog = true;
		if ((isDebugMode & 0x02) == 0x02) m_ReleaseLogHolo = true;
	}

    // 변환/회전 행렬 해제
    public void release() {
        // After release, the reader cannot be reused, because m_matTransform is allocated only in
        // the constructor.
        if (m_matTransform != null) m_matTransform.release();
        if (m_matSrcRotateColor != null) m_matSrcRotateColor.release();
        if (m_matSrcRotateGray != null) m_matSrcRotateGray.release();
        if (m_perspectiveMat != null) m_perspectiveMat.release();
    }

    public void resetResult() {
        // 보안마크 검출 결과
        m_resultSM_count = 0;
        // 홀로그래피 보안선 검출 결과
        m_resultHM_countLeftLine = 0;
        m_resultHM_countRightLine = 0;
        m_resultHM_countTopLine = 0;
        m_resultHM_countBottomLine = 0;
        m_resultHM_countHistoArea = 0;
        // Clearing the results also resets the run number.
        resetAlgorithm();
    }

    // 홀로그래피 누름 검출
    public boolean getResultHoloPress() {
        boolean findHoloPress = false;
        boolean findHorizontal = false; // 좌우
        boolean findVertical = false;   // 상하
        // A press needs at least two lines on the left or right side and at least two on the top
        // or bottom side. Lines found on only one axis never count.
        if (m_resultHM_countLeftLine >= 2 || m_resultHM_countRightLine >= 2) {
            findHorizontal = true;
        }
        if (m_resultHM_countTopLine >= 2 || m_resultHM_countBottomLine >= 2) {
            findVertical = true;
        }
        if (findHorizontal && findVertical) {
            findHoloPress = true;
        }
        return findHoloPress;
    }

    // 홀로그래피 히스토그램 영역 검출
    public boolean getResultHoloHistogram() {
        boolean findHM_Histogram = false;
        if (m_resultHM_countHistoArea >= 1) {
            findHM_Histogram = true;
        }
        return findHM_Histogram;
    }

    // 보안마크 검출
    public boolean getResultSecurityMark() {
        boolean findSecurityMark = false;
        if (m_resultSM_count >= 1) {
            findSecurityMark = true;
        }
        return findSecurityMark;
    }

	///////////////////////////////////////////////////////////////////////////////////////
	public void setImageSize(int srcWidth, int srcHeight, int offsetLeft, int offsetTop, int offsetRight, int offsetBottom) {
		m_confImageSrcWidth = srcWidth;
		m_confImageSrcHeight = srcHeight;
		m_confImageOffsetLeft = offsetLeft;
		m_confImageOffsetTop = offsetTop;
		m_confImageOffsetRight = offsetRight;
		m_confImageOffsetBottom = offsetBottom;

		// The guide area is the source size minus the offsets on both sides. Offsets larger than
		// the source give a negative width or height here.
		m_confImageGuideWidth = m_confImageSrcWidth - (m_confImageOffsetLeft + m_confImageOffsetRight);
		m_confImageGuideHeight = m_confImageSrcHeight - (m_confImageOffsetTop + m_confImageOffsetBottom);

		m_confImageGuideLeft = m_confImageOffsetLeft;
		m_confImageGuideTop = m_confImageOffsetTop;
		m_confImageGuideRight = m_confImageGuideLeft + m_confImageGuideWidth;
		m_confImageGuideBottom = m_confImageGuideTop + m_confImageGuideHeight;

        // The holo height limit is only ever lowered, to one row above the guide bottom. Because
        // the field keeps its value between calls, a later, larger image size does not raise it
        // back to 60.
        if (m_confHoloHeightLimit > m_confImageGuideBottom) {
            m_confHoloHeightLimit = m_confImageGuideBottom - 1;
        }

		// The low four setup bits are set only when the guide area is square. For example,
		// 1080x1920 with top and bottom offsets of 420 and no side offsets gives a 1080x1080
		// guide, so the bits stay set. Other setup bits are kept either way.
		m_confSetup |= 0x0F;

		if (m_confImageGuideWidth != m_confImageGuideHeight) {
			m_confSetup &= (~0x0F);
		}
	}

	public void setHybridTagConf() {
	}

	///////////////////////////////////////////////////////////////////////////////////////
	public void testImage(Mat matSrc) throws BSTagReaderException {
        // The release log is cleared at the start of each test run.
        m_strReleaseLog = null;

		// A null source is only logged and never raises an exception.
		if (matSrc == null) {
			if (m_ReleaseLog) {
				debug(String.format("testImage : source matrix is null"));
			}
        } else {
			// Pixel sampling runs only when release logging is on. It reads four consecutive bytes
			// from each sampled offset, so the image must be larger than 100x100 on both axes.
			if (m_ReleaseLog) {
				debug(String.format("Mat depth : %d", matSrc.depth()));
				debug(String.format("Mat channel : %d", matSrc.channels()));
				debug(String.format("Mat type : %d", matSrc.type()));
				debug(String.format("Mat size : %d x %d", matSrc.width(), matSrc.height()));

				int intWidth, intHeight;
				intWidth = matSrc.width();
				intHeight = matSrc.height();

				int ipos;
				int p1, p2, p3, p4;
				int w, h, ch;

				ch = matSrc.channels();
				byte[] imgBuffer = new byte[intWidth * intHeight * ch];

				Arrays.fill(imgBuffer, (byte) 0x00);
				matSrc.get(0, 0, imgBuffer);

				h = 0;
				w = 0;
				ipos = (h * intWidth * ch) + (w * ch);
				p1 = imgBuffer[ipos + 0] & 255;
				p2 = imgBuffer[ipos + 1] & 255;
				p3 = imgBuffer[ipos + 2] & 255;
				p4 = imgBuffer[ipos + 3] & 255;
				debug(String.format("Mat seq[%d, %d] : %d, %d, %d, %d", h, w, p1, p2, p3, p4));

				h = 10;
				w = 10;
				ipos = (h * intWidth * ch) + (w * ch);
				p1 = imgBuffer[ipos + 0] & 255;
				p2 = imgBuffer[ipos + 1] & 255;
				p3 = imgBuffer[ipos + 2] & 255;
				p4 = imgBuffer[ipos + 3] & 255;
				debug(String.format("Mat seq[%d, %d] : %d, %d, %d, %d", h, w, p1, p2, p3, p4));

				h = 30;
				w = 30;
				ipos = (h * intWidth * ch) + (w * ch);
				p1 = imgBuffer[ipos + 0] & 255;
				p2 = imgBuffer[ipos + 1] & 255;
				p3 = imgBuffer[ipos + 2] & 255;
				p4 = imgBuffer[ipos + 3] & 255;
				debug(String.format("Mat seq[%d, %d] : %d, %d, %d, %d", h, w, p1, p2, p3, p4));

				h = 100;
				w = 100;
				ipos = (h * intWidth * ch) + (w * ch);
				p1 = imgBuffer[ipos + 0] & 255;
				p2 = imgBuffer[ipos + 1] & 255;
				p3 = imgBuffer[ipos + 2] & 255;
				p4 = imgBuffer[ipos + 3] & 255;
				debug(String.format("Mat seq[%d, %d] : %d, %d, %d, %d", h, w, p1, p2, p3, p4));

				Mat matGray = new Mat(matSrc.size(), CvType.CV_8UC1);
				// COLOR_BGR2GRAY expects a 3- or 4-channel source. With a single-channel Mat,
				// OpenCV throws here.
				Imgproc.cvtColor(matSrc, matGray, Imgproc.COLOR_BGR2GRAY);

				byte[] grayBuffer = new byte[intWidth * intHeight];

				Arrays.fill(grayBuffer, (byte) 0x00);
				matGray.get(0, 0, grayBuffer);

				h = 0;
				w = 0;
				ipos = (h * intWidth) + w;
				p1 = grayBuffer[ipos + 0] & 255;
				p2 = grayBuffer[ipos + 1] & 255;
				p3 = grayBuffer[ipos + 2] & 255;
				p4 = grayBuffer[ipos + 3] & 255;
				debug(String.format("Gray seq[%d, %d] : %d, %d, %d, %d", h, w, p1, p2, p3, p4));

				h = 20;
				w = 20;
				ipos = (h * intWidth) + w;
				p1 = grayBuffer[ipos + 0] & 255;
				p2 = grayBuffer[ipos + 1] & 255;
				p3 = grayBuffer[ipos + 2] & 255;
				p4 = grayBuffer[ipos + 3] & 255;
				debug(String.format("Gray seq[%d, %d] : %d, %d, %d, %d", h, w, p1, p2, p3, p4));

				h = 40;
				w = 40;
				ipos = (h * intWidth) + w;
				p1 = grayBuffer[ipos + 0] & 255;
				p2 = grayBuffer[ipos + 1] & 255;
				p3 = grayBuffer[ipos + 2] & 255;
				p4 = grayBuffer[ipos + 3] & 255;
				debug(String.format("Gray seq[%d, %d] : %d, %d, %d, %d", h, w, p1, p2, p3, p4));

				h = 80;
				w = 80;
				ipos = (h * intWidth) + w;
				p1 = grayBuffer[ipos + 0] & 255;
				p2 = grayBuffer[ipos + 1] & 255;
				p3 = grayBuffer[ipos + 2] & 255;
				p4 = grayBuffer[ipos + 3] & 255;
				debug(String.format("Gray seq[%d, %d] : %d, %d, %d, %d", h, w, p1, p2, p3, p4));
				matGray.release();
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////
    public void setRectHologramTrueFalse(Rect rct) {
        // The fields are copied, so the caller's Rect is not shared. All four fields stay -1 until
        // this is called.
        m_rectHologramTrueFalse.x = rct.x;
        m_rectHologramTrueFalse.y = rct.y;
        m_rectHologramTrueFalse.width = rct.width;
        m_rectHologramTrueFalse.height = rct.height;
    }

    // This returns the internal instance, so changes made by the caller alter the stored
    // rectangle.
    public Rect getRectHologramTrueFalse() {
        return m_rectHologramTrueFalse;
    }

	public void setPerspectiveMat(Mat mat) {
		// A copy of the full-size region keeps later writes to the caller's Mat out of the stored
		// copy. The previous copy is freed.
		Rect objRect = new Rect(0, 0, mat.width(), mat.height());
		if (m_perspectiveMat != null) m_perspectiveMat.release();
		m_perspectiveMat = new Mat(mat, objRect).clone();
    }

	public Mat getPerspectiveMat() {
		return m_perspectiveMat;
    }

	// Each call returns a new result with the find-template flag set to 1.
	public BSTagData findTemplate() {
		BSTagData objResult = new BSTagData();
        objResult.setFindTemplate(1);
		return objResult;
	}


	/**
	 * Reads a hybrid tag from a camera frame by finding its edge, warping it upright, white-balancing
	 * it, then decoding a band near the bottom of the tag.
	 */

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
			} else {
				i_matImage.copyTo(m_matSrcForCheckRGB);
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
			} finally {
				matRoi.release();
				cropImage.release();
			}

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

						nArray[row * 3 * nImageWidth_ + col] = nValue;
					}
				}

				// UP
				for (int row = nWbStartOffset; row < nHRange; row++) {
					for (int col = nWbStartOffset; col < nImageWidth_ - nWbStartOffset; col++) {
						nValueRed32 = nArray[row * 3 * nImageWidth_ + col * 3 + 2];
						nValueRed32 &= 0xFF;

						nValueGreen32 = nArray[row * 3 * nImageWidth_ + col * 3 + 1];
						nValueGreen32 &= 0xFF;

						nValueBlue32 = nArray[row * 3 * nImageWidth_ + col * 3];
						nValueBlue32 &= 0xFF;

						nWb_Red += (nValueRed32 & 0xFF);
						nWb_Green += (nValueGreen32 & 0xFF);
						nWb_Blue += (nValueBlue32 & 0xFF);
					}
				}

				// DOWN
				for (int row = (nImageHeight_ - nHGap) + nWbStartOffset; row < nImageHeight_ - nWbStartOffset; row++) {
					for (int col = nWbStartOffset; col < nImageWidth_ - nWbStartOffset; col++) {
						nValueRed32 = nArray[row * 3 * nImageWidth_ + col * 3 + 2];
						nValueRed32 &= 0xFF;

						nValueGreen32 = nArray[row * 3 * nImageWidth_ + col * 3 + 1];
						nValueGreen32 &= 0xFF;

						nValueBlue32 = nArray[row * 3 * nImageWidth_ + col * 3];
						nValueBlue32 &= 0xFF;

						nWb_Red += (nValueRed32 & 0xFF);
						nWb_Green += (nValueGreen32 & 0xFF);
						nWb_Blue += (nValueBlue32 & 0xFF);
					}
				}

				// LEFT
				for (int row = nWbStartOffset; row < nImageHeight_ - nWbStartOffset; row++) {
					for (int col = nWbStartOffset; col < nWRange; col++) {
						nValueRed32 = nArray[row * 3 * nImageWidth_ + col * 3 + 2];
						nValueRed32 &= 0xFF;

						nValueGreen32 = nArray[row * 3 * nImageWidth_ + col * 3 + 1];
						nValueGreen32 &= 0xFF;

						nValueBlue32 = nArray[row * 3 * nImageWidth_ + col * 3];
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
						nValueRed32 = nArray[row * 3 * nImageWidth_ + col * 3 + 2];
						nValueRed32 &= 0xFF;

						nValueGreen32 = nArray[row * 3 * nImageWidth_ + col * 3 + 1];
						nValueGreen32 &= 0xFF;

						nValueBlue32 = nArray[row * 3 * nImageWidth_ + col * 3];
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
							nValue32 = nArray[row * 3 * nImageWidth_ + col] - 256;
						} else {
							nValue32 = nArray[row * 3 * nImageWidth_ + col];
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

						nArray[row * 3 * nImageWidth_ + col] = nValue;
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
							nValue32 = nArray[row * 3 * nImageWidth_ + col];
							nValue32 -= 256;
						} else {
							nValue32 = nArray[row * 3 * nImageWidth_ + col];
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

				long lStartTime = System.currentTimeMillis();
				BSTagData objResultData = findDataTag_New(matDataMatrix, m_enumTagType, 1);
				lStartTime = System.currentTimeMillis() - lStartTime;
				debug(String.format("++++++++++++++++++++++++ findDataTag_New() : %dms", lStartTime));

				if (objResultData.getResult() == BSTagResultType.SUCCESS_READ) {
					objResultData.setFindEdgeResult(1);
					objResultData.setEdgeRectRatio(fEdgeRectRatio);

				} else {
					debug("findDataTag_New() 함수 에러");
					matDataMatrix.release();
					matGrayRoi.release();
					return null;
				}

				if (matDataMatrix != null) {
					matDataMatrix.release();
				}
				matGrayRoi.release();

				// 컬러 범위를 회전한 이미지를 검출 결과에 넘긴다.
				objResultData.setPerspectiveMat(m_matSrcRotateColor);

				Rect rect = objResultData.getRectHologramTrueFalse();
				// The x position and width are taken from the data band, and y is shifted by the
				// band's top plus a fixed margin.
				rect.x = objRoiRect.x;

				// This threshold uses the input width, not the padded canvas width.
				if (i_matImage.width() > 350) {
					rect.y += objRoiRect.y + BSTagContants.HOLOGRAM_TRUEFALSE_AREA_OFFSET_LARGE;
					rect.height = BSTagContants.HOLOGRAM_TRUEFALSE_AREA_HEIGHT_LARGE;
				} else {
					rect.y += objRoiRect.y + BSTagContants.HOLOGRAM_TRUEFALSE_AREA_OFFSET_SMALL;
					rect.height = BSTagContants.HOLOGRAM_TRUEFALSE_AREA_HEIGHT_SMALL;
				}

				rect.width = objRoiRect.width;
				objResultData.setRectHologramTrueFalse(rect);

				return objResultData;

			} else {
				return null;
			}
		}
		// Reached only when the input Mat is null.
		return objResult;
	}
	
	// 홀로그램 체크
	public BSTagData checkHologramTrueFalse(Mat srcMat, Rect rectHistogram) throws BSTagReaderException
	{
		BSTagData objResult = new BSTagData();
		int nCheckTrueFalse = 0;
		
		int intWidth = rectHistogram.width;
		int intHeight = rectHistogram.height;
		
		int maxR = 0, maxG = 0, maxB = 0, maxGray = 0;
		int indexR = 0, indexG = 0, indexB = 0, indexGray = 0;
		
		// One buffer is reused for each channel. Every channel of the ROI has exactly width*height
		// 8-bit pixels.
		byte[] data8u = new byte[intWidth * intHeight];
		int[] data32ChR;
		int[] data32ChG;
		int[] data32ChB;
		int[] histogramBufRed = new int[256];
		int[] histogramBufGreen = new int[256];
		int[] histogramBufBlue = new int[256];
		int[] histogramBufGray = new int[256];
		int i;
		
		Arrays.fill(histogramBufRed, 0);
		Arrays.fill(histogramBufGreen, 0);
		Arrays.fill(histogramBufBlue, 0);
		Arrays.fill(histogramBufGray, 0);
		
		// ROI로 잘라낸 부분
		Mat srcHistogram = new Mat(srcMat.clone(), rectHistogram);
		
		// R, G, B Color channel로 나눔...
		List<Mat> matChannel = new ArrayList<Mat>(3);
		Core.split(srcHistogram, matChannel);
		
		// OpenCV stores colour images in BGR order, so index 2 is red and index 0 is blue.
		Mat matChR = matChannel.get(2);
		Mat matChG = matChannel.get(1);
		Mat matChB = matChannel.get(0);
		
		data32ChR = new int[intWidth * intHeight];
		data32ChG = new int[intWidth * intHeight];
		data32ChB = new int[intWidth * intHeight];

		Arrays.fill(data32ChR, 0);
		Arrays.fill(data32ChG, 0);
		Arrays.fill(data32ChB, 0);
		
		matChR.get(0, 0, data8u);
		for (i = 0; i < intWidth * intHeight; i++)
			data32ChR[i] = data8u[i] & 0xff;
		
		matChG.get(0, 0, data8u);
		for (i = 0; i < intWidth * intHeight; i++)
			data32ChG[i] = data8u[i] & 0xff;
		
		matChB.get(0, 0, data8u);
		for (i = 0; i < intWidth * intHeight; i++)
			data32ChB[i] = data8u[i] & 0xff;
		
		for (i = 0; i < intWidth * intHeight; i++)
		{
			histogramBufRed[data32ChR[i]]++;
			histogramBufGreen[data32ChG[i]]++;
			histogramBufBlue[data32ChB[i]]++;
			// The average of three 0..255 values stays within 0..255, so it fits the 256-entry
			// buffer.
			histogramBufGray[(data32ChR[i] + data32ChG[i] + data32ChB[i]) / 3]++;
		}
		for (i = 0; i < 256; i++)
		{
			if (histogramBufRed[i] > maxR)
			{
				maxR = histogramBufRed[i];
				indexR = i;
			}
			if (histogramBufGreen[i] > maxG)
			{
				maxG = histogramBufGreen[i];
				indexG = i;
			}
			if (histogramBufBlue[i] > maxB)
			{
				maxB = histogramBufBlue[i];
				indexB = i;
			}
			if (histogramBufGray[i] > maxGray)
			{
				maxGray = histogramBufGray[i];
				indexGray = i;
			}
		}
		int nCnt = 0;
		if (indexR >= 128)
			nCnt++;
		if (indexG >= 128)
			nCnt++;
		if (indexB >= 128)
			nCnt++;
		if (indexGray >= 128)
			nCnt++;
		// At least three of the four peaks must be 128 or brighter.
		if ((nCnt) > 2)
		{
			nCheckTrueFalse++;
			debug(String.format("히스토그램 최대값(Red, Green, Blue, Gray)의 밝기(기준 : 128) : %d, %d, %d, %d [ 통과 ]", indexR, indexG, indexB, indexGray));
		}
		else
			debug(String.format("히스토그램 최대값(Red, Green, Blue, Gray)의 밝기(기준 : 128) : %d, %d, %d, %d [ Fail ]", indexR, indexG, indexB, indexGray));
		
		int min, max;
		if (indexR < indexG)
		{
			min = indexR;
			max = indexG;
			if (min > indexB)
				min = indexB;
			if (max < indexB)
				max = indexB;
			if (min > indexGray)
				min = indexGray;
			if (max < indexGray)
				max = indexGray;
		}
		else
		{
			min = indexG;
			max = indexR;
			if (min > indexB)
				min = indexB;
			if (max < indexB)
				max = indexB;
			if (min > indexGray)
				min = indexGray;
			if (max < indexGray)
				max = indexGray;
		}		
		// Measures the spread between the darkest and brightest of the four peak positions.
		if (Math.abs(max - min) >= BSTagContants.HOLOGRAM_TRUEFALSE_HISTOGRAM_MINMAX_THRESHOLD)
		{
			nCheckTrueFalse++;
			debug(String.format("히스토그램 최대값(Red, Green, Blue, Gray)의 최소 - 최대 차이(기준 : 30) : %d [ 통과 ]", Math.abs(max - min)));
		}
		else
			debug(String.format("히스토그램 최대값(Red, Green, Blue, Gray)의 최소 - 최대 차이(기준 : 30) : %d [ Fail ]", Math.abs(max - min)));
		
		int avg = (indexR + indexG + indexB + indexGray) / 4;
		if (avg >= BSTagContants.HOLOGRAM_TRUEFALSE_HISTOGRAM_MAX_AVERAGE)
		{
			nCheckTrueFalse++;
			debug(String.format("히스토그램 최대값(Red, Green, Blue, Gray)의 평균(기준 : 128) : %d [ 통과 ]", avg));
		}
		else
			debug(String.format("히스토그램 최대값(Red, Green, Blue, Gray)의 평균(기준 : 128) : %d [ Fail ]", avg));

		debug("==================================================================");
		// Result is 1 when two or three of the tests pass, -1 when exactly one passes, and 0 when
		// none pass. Example: peaks R=200, G=150, B=90, Gray=146. Three peaks are at 128 or above,
		// the spread is 110 and the average is 146, so all three tests pass and the result is 1.
		if (nCheckTrueFalse > 1)
		{
			objResult.setHologramTrueFalse(1);
			debug("                     홀로그램 확인 정품");
		}
		else if (nCheckTrueFalse == 1)
		{
			objResult.setHologramTrueFalse(-1);
			debug("                     홀로그램 확인불가 재촬영");
		}
		else
		{
			objResult.setHologramTrueFalse(0);
			debug("                     홀로그램 없음 위조품");
		}
		debug("==================================================================");

		return objResult;
	}
	
	// 보안마크 21x2 데이터 읽기
	public BSTagData findSecurityMark_21x2(String strCompanyCode, String strTagCode, String strHiddenPos, String strHiddenType) throws BSTagReaderException
	{
		BSTagData objResult = new BSTagData();
		BSTagData objResultTemp = null;
		
		// The start corner is moved inward by 10 plus the perspective offset on both axes. The
		// fixed corner (340,240) closes the rectangle.
		org.opencv.core.Point start = new org.opencv.core.Point(m_confImageGuideLeft + 10 + m_confImagePerspectiveOffset, m_confImageGuideTop + 10 + m_confImagePerspectiveOffset);
		
		org.opencv.core.Point end =  new org.opencv.core.Point(0, 0);
		end.x = 340;
		end.y = 240;
		
		Rect srcROI = new Rect(start, end);
		Rect rectTemplateTag = new Rect();
		Rect rectCircle = new Rect();
		Rect rectHidden = new Rect();
		rectTemplateTag.x = rectTemplateTag.y = rectTemplateTag.width = rectTemplateTag.height = -1;
		rectCircle.x = rectCircle.y = rectCircle.width = rectCircle.height = -1;
		rectHidden.x = rectHidden.y = rectHidden.width = rectHidden.height = -1;	
		
		// 왜곡보정 사진 Resize
		Imgproc.resize(m_matSrcRotateGray, m_matSrcRotateGray, new Size(350, 350));
		// The current value names the file and is then incremented, so each debug image gets the
		// next number. The field must be set before this method runs, or this line throws.
		debugImage(m_matSrcRotateGray, String.format("%02d_RESIZE_RotatedGray", m_alSequence.get()));
		m_alSequence.incrementAndGet();
		
		Mat matSrcGray = new Mat(m_matSrcRotateGray.clone(),srcROI);
		
		
		try
		{
			objResultTemp = findHiddenCode_New(matSrcGray, strCompanyCode, strTagCode, strHiddenPos,strHiddenType);
		}
		catch(Exception e)
		{
			debug("findHiddenCode_New() Exception 발생");
			objResult.setFindSecurityMark(-1);
		}
		
				
		if (objResultTemp == null)
		{
			objResult.setFindSecurityMark(-1);
		}
		else
		{
			objResult = objResultTemp;
			objResult.setFindSecurityMark(objResult.getHiddenCode());
		}
		// Only a mark value of 1 continues to the surrounding-colour check. A value of -1 marks an
		// exception or a missing result.
		if (objResult.getFindSecurityMark() == 1)
		{
			int centerX = objResult.getCenterX();
			int centerY = objResult.getCenterY();
			int radius = objResult.getRadius();
			rectHidden = objResult.getRect();
			objResultTemp = null;
			// Cut from a clone, so these pixels are separate from matSrcGray.
			Mat matHidden = new Mat(matSrcGray.clone(), rectHidden);

			try
			{
				objResultTemp = CheckRGBAroundTag(); // 오류시 예외처리
			}
			catch(Exception e)
			{
				debug("CheckRGBAroundTag() Exception 발생");
				objResult.setFindSecurityMark(-1);
			}
			if (objResultTemp == null)
			{
				objResult.setFindSecurityMark(-1);
			}
			else
			{
				if (objResultTemp.getCheckRGBAroundTag() == 1)
				{
					//근접색 확인
					objResultTemp = null;
					try
					{
						objResultTemp = findColorTag_New(matHidden, null, centerX, centerY, radius); // 오류시 예외처리
					}
					catch(Exception e)
					{
						debug("findColorTag_New() Exception 발생");
						objResult.setFindSecurityMark(-1);
					}				
					if (objResultTemp == null)
					{
						objResult.setFindSecurityMark(-1);
					}
					else
					{
						objResult = objResultTemp;
						objResult.setFindSecurityMark(objResult.getTrueFalse());
					}
				}
				else
				{			
					// When the surrounding-colour check is not 1, the mark takes this result's
					// true/false value.
					objResult.setFindSecurityMark(objResult.getTrueFalse());
				}

			}	
		}
		return objResult;
	}
	
	// 보안마크 26x4 데이터 읽기
	public BSTagData findSecurityMark_26x4(String strDataCodeVer, String strCompanyCode, String strTagCode,
											String strHiddenLeft1, String strHiddenTop1, String strHiddenWidth1, String strHiddenHeight1,
											String strHiddenLeft2, String strHiddenTop2, String strHiddenWidth2, String strHiddenHeight2,
											String strHiddenLogical, String strHiddenLevel) throws BSTagReaderException
	{
		BSTagData objResult = new BSTagData();
		int i = 0;
		BSTagData objResultTemp = null;
			
		org.opencv.core.Point start = new org.opencv.core.Point(m_confImageGuideLeft + 10 + m_confImagePerspectiveOffset, m_confImageGuideTop + 10 + m_confImagePerspectiveOffset);
		
		org.opencv.core.Point end =  new org.opencv.core.Point(0, 0);
		end.x = 340;
		end.y = 240;
		
		Rect srcROI = new Rect(start, end);
		Rect rectHidden = new Rect();
		Rect rectHidden1 = new Rect();
		Rect rectHidden2 = new Rect();
		rectHidden.x = rectHidden.y = rectHidden.width = rectHidden.height = -1;
		rectHidden1.x = rectHidden1.y = rectHidden1.width = rectHidden1.height = -1;	
		rectHidden2.x = rectHidden2.y = rectHidden2.width = rectHidden2.height = -1;	
		
		// 왜곡보정 사진 Resize
		Imgproc.resize(m_matSrcRotateGray, m_matSrcRotateGray, new Size(350, 350));
		debugImage(m_matSrcRotateGray, String.format("%02d_RESIZE_RotatedGray", m_alSequence.get()));
		m_alSequence.incrementAndGet();
		
		Mat matSrcGray = new Mat(m_matSrcRotateGray.clone(),srcROI);

		// Non-numeric or null text throws NumberFormatException, which is not a
		// BSTagReaderException.
		int nLeft1 = Integer.parseInt(strHiddenLeft1,10);
		int nTop1 = Integer.parseInt(strHiddenTop1,10);
		int nWidth1 = Integer.parseInt(strHiddenWidth1,10);
		int nHeight1 = Integer.parseInt(strHiddenHeight1,10);
		int nLeft2 = Integer.parseInt(strHiddenLeft2,10);
		int nTop2 = Integer.parseInt(strHiddenTop2,10);
		int nWidth2 = Integer.parseInt(strHiddenWidth2,10);
		int nHeight2 = Integer.parseInt(strHiddenHeight2,10);
		
		rectHidden1.x = nLeft1;
		rectHidden1.y = nTop1;
		rectHidden1.width = nWidth1;
		rectHidden1.height = nHeight1;
		
		rectHidden2.x = nLeft2;
		rectHidden2.y = nTop2;
		rectHidden2.width = nWidth2;
		rectHidden2.height = nHeight2;
		
		objResult.setRect(rectHidden1);
		objResult.setRect2(rectHidden2);
		
		// Only the first hidden rectangle is used for cropping below.
		rectHidden = objResult.getRect();
				
		if(i == 0)
		{
			objResult.setFindSecurityMark(-1);
		}
		else
		{
			objResult = objResultTemp;
			objResult.setFindSecurityMark(objResult.getHiddenCode());
		}
		
		if (objResult.getFindSecurityMark() == 1)
		{
			objResultTemp = null;
			Mat matHidden = new Mat(matSrcGray.clone(), rectHidden);

			try
			{
				objResultTemp = CheckRGBAroundTag(); // 오류시 예외처리
			}
			catch(Exception e)
			{
				debug("CheckRGBAroundTag() Exception 발생");
				objResult.setFindSecurityMark(-1);
			}
			if (objResultTemp == null)
			{
				objResult.setFindSecurityMark(-1);
			}
			else
			{
				if (objResultTemp.getCheckRGBAroundTag() == 1)
				{
					try
					{
						objResultTemp = findTemplate(); // 오류시 예외처리
					}
					catch(Exception e)
					{
						debug("CheckRGBAroundTag() Exception 발생");
						objResult.setFindSecurityMark(-1);
					}				
				}
				else
				{			
					objResult.setFindSecurityMark(objResult.getCheckRGBAroundTag());
				}
			}
			
			if(objResultTemp == null)
			{
				objResult.setFindSecurityMark(-1);
			}
			else
			{
				if (objResultTemp.getFindTemplate() == 1)
				{	
					if (objResultTemp == null)
					{
						objResult.setFindSecurityMark(-1);
					}
					else
					{
						objResult = objResultTemp;
						if(objResult.getTrueFalse()==1)
						{
							objResult.setFindSecurityMark(1);
							// The count only grows and is never reset in this class. It rises only
							// when a template is found and the true/false value is 1.
							m_resultSM_count++;
						}
						else
						{
							objResult.setFindSecurityMark(-1);
						}
					}
				}	
				else
				{
					objResult.setFindSecurityMark(objResult.getFindTemplate());
				}
			}												
		}
		return objResult;
	}
	
	// 두 점을 지나는 직선들의 교차점을 반환한다. 
	public org.opencv.core.Point computeIntersect( double line1[], double line2[] )
	{
		// Each array holds two points as x1, y1, x2, y2. The fractional parts are dropped before
		// any arithmetic.
		int x1 = (int) line1[0];
		int y1 = (int) line1[1];
		int x2 = (int) line1[2];
		int y2 = (int) line1[3];

		int x3 = (int) line2[0];
		int y3 = (int) line2[1];
		int x4 = (int) line2[2];
		int y4 = (int) line2[3];

		org.opencv.core.Point pt = new org.opencv.core.Point();

		// Check for divide by zero. 
		int d = ((x1-x2)*(y3-y4)) - ((y1-y2)*(x3-x4));
		// d is zero when the lines are parallel or coincident. (-1,-1) is then returned in place
		// of a point.
		if (d != 0)
		{
			// Products are taken in int before the division, so the cubic terms limit how large
			// coordinates can be before they leave int range. The division truncates toward zero.
			// Example: (0,0)-(10,10) with (0,10)-(10,0) gives d = -200, numerators -1000 and
			// -1000, so the point is (5,5).
			pt.x = ( ((x1*y2-y1*x2)*(x3-x4))-((x1-x2)*(x3*y4-y3*x4)) ) / d;
			pt.y = ( ((x1*y2-y1*x2)*(y3-y4))-((y1-y2)*(x3*y4-y3*x4)) ) / d;
		}
		else
		{
			pt.x = -1;
			pt.y = -1;
		}
		return pt;
	}

	/**
	 * Finds a roughly square region in an image from its edges and, on success, stores a perspective
	 * transform in m_matTransform. The transform maps the region's four corners onto a rectangle the
	 * size of the image.
	 */


	// Edge Algorithm (New)
	public BSTagData findEdge_New(Mat i_objMatOrg, int i_nColorMode) throws BSTagReaderException {
		// 1. Edge filter & binary
		// 2. Find contours & find rectangle contours
		// 3. Find lines & corners
		// 4. Check corners
		// 5. Process perspective

		// 0: 정상, 1: 병합 라인으로 재시도, 2: 재시도 실패
		int retryCount = 0;

		// Every threshold below scales with the input size, so the same code handles any
		// resolution.
		int nWidth = i_objMatOrg.width();
		int nHeight = i_objMatOrg.height();

		int nWidthModel = nWidth;
		int nHeightModel = nHeight;

		// 설정 값 정의
		int confLengthLimitLower = (int)(Math.min(nWidthModel, nHeightModel)*BSTagContants.MIN_RATIO_FINDEDGE_RECT_SIDE);
		// Worked values for a 640x480 input: side lengths must lie strictly between 144 and 640,
		// and a contour needs more than 672 boundary points. The rotated-rect area must lie
		// strictly between 46080 and 307200.
		int confLengthLimitUpper = (int)(Math.max(nWidthModel, nHeightModel)*BSTagContants.MAX_RATIO_FINDEDGE_RECT_SIDE);
		int confGirthLimitLower = (int)((nWidthModel+nHeightModel)*2*BSTagContants.MIN_RATIO_FINDEDGE_RECT_AROUND);
		int confAreaLimitLower = (int)(nWidthModel*0.5d*(nHeightModel*BSTagContants.MIN_RATIO_FINDEDGE_RECT_AREA));
		int confAreaLimitUpper = (int)(nWidthModel*1.0d*(nHeightModel*BSTagContants.MAX_RATIO_FINDEDGE_RECT_AREA));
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

		Rect i_objRect = new Rect(0, 0, i_objMatOrg.width(), i_objMatOrg.height());
		Mat i_objMatGray = i_objMatOrg.clone();

		// These buffers assume one byte per pixel in row-major order, which is what the grayscale
		// conversion below produces.
		byte[] byteBuf1 = new byte[i_objRect.height * i_objRect.width];

		int[] intProcessBuf = new int[i_objRect.height * i_objRect.width];
		// 흰색 평균 체크용 버퍼 (채워지지 않음)
		int[] intBuf = new int[i_objRect.height * i_objRect.width];
		int[] intProcessBuf2 = new int[i_objRect.height * i_objRect.width];

		try {
			// Convert GRAY
			Imgproc.cvtColor(i_objMatOrg, i_objMatGray, Imgproc.COLOR_BGR2GRAY);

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

						double dSumEdge = Math.sqrt((nSumVer * nSumVer) + (nSumHor * nSumHor));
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
				Imgproc.GaussianBlur(i_objMatOrg, i_objMatGray, new Size(3, 3), 0, 0);
				Imgproc.Canny(i_objMatOrg, i_objMatGray, 15, 15, 3, false);
			}

		} catch (Exception e) {
			throw new BSTagReaderException("Exception occurred when processing filter.", e);
		}

		// 컨투어 구할 때 사용할 변수들
		Mat matContourOrg = i_objMatGray.clone();
		// A 1x1 structuring element leaves every pixel as it is, so this step only fills
		// matContourOrg from the filtered image.
		Imgproc.dilate(i_objMatGray, matContourOrg, Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(1,1)));

		// Pixels above 96 become 255 and all others become 0.
		Imgproc.threshold(matContourOrg, matContourOrg, confEdgeThreshold, 255, Imgproc.THRESH_BINARY);

		// The binary image is copied before the 3x3 dilation. Contours are then taken from both
		// the thin and the thickened edges, so an outline broken in one image can still be closed
		// in the other.
		Mat matContourOrgBinary = matContourOrg.clone();		// 컨투어 중첩을 위한 용도
		Imgproc.dilate(matContourOrg, matContourOrg, Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(3,3)));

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
		for (int i = 0; i < lstContours.size(); i++) {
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
		Rect objSelectedCVRect = null;
		int nFindNum = 0;
		boolean isFindRectangle = false;

		if (lstContoursRect != null && lstContoursRect.size() > 0) {
			MatOfPoint objSelectedContous = null;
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
					objSelectedCVRect = objCVRect;
					objSelectedContous = objTempContous;
					nFindNum++;

					isFindRectangle = true;

					// This is the bounding-box area as a fraction of the image area. A 320x240 box
					// in a 640x480 image gives 0.25.
					objResult.setEdgeRectRatio((float)objCVRect.height * (float)objCVRect.width / ((float)i_objRect.height * (float)i_objRect.width));
					objResult.setFindEdgeResult(1);
				}
			}

			if (objSelectedCVRect != null) {
				List<MatOfPoint> selected_contours = new ArrayList<MatOfPoint>();

				selected_contours.add(objSelectedContous);
				Mat i_objMatColor = new Mat(i_objRect.height, i_objRect.width, CvType.CV_8UC3);
				// The chosen contour is drawn in pure green over the dilated edge image.
				Imgproc.cvtColor(matContourOrg, i_objMatColor, Imgproc.COLOR_GRAY2BGR);
				Imgproc.drawContours(i_objMatColor, selected_contours, -1, new Scalar(0d, 255d, 0d), 1);

				{
					// 그려진 contour(초록색)만 남긴다
					byte[] byContour = new byte[i_objRect.height * 3 * i_objRect.width];
					int[] nContour = new int[i_objRect.height * 3 * i_objRect.width];

					i_objMatColor.get(0, 0, byContour);

					for (int i = 0; i < i_objRect.height * 3 * i_objRect.width; i++) {
						// Java bytes are signed, so -1 is turned back into 255 and so on before
						// the channel tests.
						nContour[i] = (byContour[i] < 0) ? 256 + byContour[i] : byContour[i];
					}

					// Blue and red are cleared. Green survives only where it is exactly 255, and
					// every other pixel goes to 0.
					for (int y = 0; y < i_objRect.height; y++) {
						for (int x = 0; x < i_objRect.width; x++) {
							nContour[((y * i_objRect.width) + x)*3] = 0;
							nContour[((y * i_objRect.width) + x)*3 + 2] = 0;
							if (nContour[((y * i_objRect.width) + x)*3 + 1] != 255) {
								nContour[((y * i_objRect.width) + x)*3 + 1] = 0;
							}
						}
					}

					int nValue = 0;
					int nSignedValue = 0;

					for (int i = 0; i < i_objRect.height * 3 * i_objRect.width; i++) {
						nValue = nContour[i];
						nSignedValue = (nValue > 127) ? nValue-256 : nValue;
						byContour[i] = (byte)(nSignedValue & 0xFF);
					}

					// A new Mat is needed because put fills it from the byte buffer. After
					// BGR2GRAY, a pixel with only green at 255 becomes about 150 (0.587*255),
					// which still counts as non-zero for Hough.
					i_objMatColor = new Mat(i_objRect.height, i_objRect.width, CvType.CV_8UC3);
					i_objMatColor.put(0, 0, byContour);
					i_objMatGray = i_objMatOrg.clone();

					Imgproc.cvtColor(i_objMatColor, i_objMatGray, Imgproc.COLOR_BGR2GRAY);
				}

				//// for make line
				Mat matLin = new Mat();
				Mat matLin2 = new Mat();

				// A 2x2 dilation thickens the one-pixel contour so the Hough vote reaches 90 along
				// straight sides.
				Imgproc.dilate(i_objMatGray, i_objMatGray, Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(2,2)));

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
							dDtnLen = (dSlope > dSlope2) ? (dSlope2 / dSlope) : (dSlope / dSlope2);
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

				double[][] doubleSideLin = new double[4][4];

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
								doubleSideLin[0][0] = doubleBufLin[y][0];
								doubleSideLin[0][1] = doubleBufLin[y][1];
								doubleSideLin[0][2] = doubleBufLin[y][2];
								doubleSideLin[0][3] = doubleBufLin[y][3];
							}
						} else if (a > 1 && doubleBufLin[y][0] > i_objRect.width / 2 && doubleBufLin[y][2] > i_objRect.width / 2) {
							// right
							if ( (nLen - maxLen[1]) > nLen/10 ) {
								maxLen[1] = nLen;
								doubleSideLin[1][0] = doubleBufLin[y][0];
								doubleSideLin[1][1] = doubleBufLin[y][1];
								doubleSideLin[1][2] = doubleBufLin[y][2];
								doubleSideLin[1][3] = doubleBufLin[y][3];
							}
						} else if (a > 1 && doubleBufLin[y][0] < i_objRect.width / 2 && doubleBufLin[y][2] < i_objRect.width / 2) {
							// left
							if ( (nLen - maxLen[2]) > nLen/10 ) {
								maxLen[2] = nLen;
								doubleSideLin[2][0] = doubleBufLin[y][0];
								doubleSideLin[2][1] = doubleBufLin[y][1];
								doubleSideLin[2][2] = doubleBufLin[y][2];
								doubleSideLin[2][3] = doubleBufLin[y][3];
							}
						} else if (a < 1 && doubleBufLin[y][1] > i_objRect.height / 2 && doubleBufLin[y][3] > i_objRect.height / 2) {
							// down
							if ( (nLen - maxLen[3]) > nLen/10 ) {
								maxLen[3] = nLen;
								doubleSideLin[3][0] = doubleBufLin[y][0];
								doubleSideLin[3][1] = doubleBufLin[y][1];
								doubleSideLin[3][2] = doubleBufLin[y][2];
								doubleSideLin[3][3] = doubleBufLin[y][3];
							}
						}
					} else {
						if (a < 1 && doubleBufLin[y][1] < i_objRect.height / 2 && doubleBufLin[y][3] < i_objRect.height / 2) {
							// up
							if (nLen > 100 && (doubleSideLin[0][1] == 0 && doubleSideLin[0][3] == 0 || doubleBufLin[y][1] <= doubleSideLin[0][1] && doubleBufLin[y][3] <= doubleSideLin[0][3])) {
								maxLen[0] = nLen;
								doubleSideLin[0][0] = doubleBufLin[y][0];
								doubleSideLin[0][1] = doubleBufLin[y][1];
								doubleSideLin[0][2] = doubleBufLin[y][2];
								doubleSideLin[0][3] = doubleBufLin[y][3];
							}
						} else if (a > 1 && doubleBufLin[y][0] > i_objRect.width / 2 && doubleBufLin[y][2] > i_objRect.width / 2) {
							// right
							if (nLen > 100 && (doubleSideLin[1][0] == 0 && doubleSideLin[1][2] == 0 || doubleBufLin[y][0] >= doubleSideLin[1][0] && doubleBufLin[y][2] >= doubleSideLin[1][2])) {
								maxLen[1] = nLen;
								doubleSideLin[1][0] = doubleBufLin[y][0];
								doubleSideLin[1][1] = doubleBufLin[y][1];
								doubleSideLin[1][2] = doubleBufLin[y][2];
								doubleSideLin[1][3] = doubleBufLin[y][3];
							}
						} else if (a > 1 && doubleBufLin[y][0] < i_objRect.width / 2 && doubleBufLin[y][2] < i_objRect.width / 2) {
							// left
							if (nLen > 100 && (doubleSideLin[2][0] == 0 && doubleSideLin[2][2] == 0 || doubleBufLin[y][0] <= doubleSideLin[2][0] && doubleBufLin[y][2] <= doubleSideLin[2][2])) {
								maxLen[2] = nLen;
								doubleSideLin[2][0] = doubleBufLin[y][0];
								doubleSideLin[2][1] = doubleBufLin[y][1];
								doubleSideLin[2][2] = doubleBufLin[y][2];
								doubleSideLin[2][3] = doubleBufLin[y][3];
							}
						} else if (a < 1 && doubleBufLin[y][1] > i_objRect.height / 2 && doubleBufLin[y][3] > i_objRect.height / 2) {
							// down
							if (nLen > 100 && (doubleSideLin[3][1] == 0 && doubleSideLin[3][3] == 0 || doubleBufLin[y][1] >= doubleSideLin[3][1] && doubleBufLin[y][3] >= doubleSideLin[3][3])) {
								maxLen[3] = nLen;
								doubleSideLin[3][0] = doubleBufLin[y][0];
								doubleSideLin[3][1] = doubleBufLin[y][1];
								doubleSideLin[3][2] = doubleBufLin[y][2];
								doubleSideLin[3][3] = doubleBufLin[y][3];
							}
						}
					}
				}

				// 찾지 못한 방향의 라인이 있으면 병합 라인으로 재시도
				for (int count3 = 0; count3 < 4; count3++) {
					if (doubleSideLin[count3][0] == 0 && doubleSideLin[count3][1] == 0 && doubleSideLin[count3][2] == 0 && doubleSideLin[count3][3] == 0) {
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
				org.opencv.core.Point ptCorner = new org.opencv.core.Point(0, 0);

				for (int count3 = 0; count3 < 4 && (!capture); count3++) {
					float slop1 = (doubleSideLin[count3][2] == doubleSideLin[count3][0]) ? 100 : Math.abs((float)((doubleSideLin[count3][3] - doubleSideLin[count3][1]) / (doubleSideLin[count3][2] - doubleSideLin[count3][0])));

					if (slop1 < 1 && (doubleSideLin[count3][1] < i_objMatOrg.height() / 2) && (doubleSideLin[count3][3] < i_objMatOrg.height() / 2)) {
						for (int count4 = 0; count4 < 4; count4++) {
							float slop2 = (doubleSideLin[count4][2] == doubleSideLin[count4][0]) ? 100 : Math.abs((float)((doubleSideLin[count4][3] - doubleSideLin[count4][1]) / (doubleSideLin[count4][2] - doubleSideLin[count4][0])));
							if (slop2 > 1) {
								if (doubleSideLin[count4][0] > i_objMatOrg.width() / 2 && doubleSideLin[count4][2] > i_objMatOrg.width() / 2) {
									ptCorner = computeIntersect(doubleSideLin[count3], doubleSideLin[count4]);

									corners.add(ptCorner);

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
					float slop1 = (doubleSideLin[count3][2] == doubleSideLin[count3][0]) ? 100 : Math.abs((float)((doubleSideLin[count3][3] - doubleSideLin[count3][1]) / (doubleSideLin[count3][2] - doubleSideLin[count3][0])));

					if (slop1 < 1 && (doubleSideLin[count3][1] < i_objMatOrg.height() / 2) && (doubleSideLin[count3][3] < i_objMatOrg.height() / 2)) {
						for (int count4 = 0; count4 < 4; count4++) {
							float slop2 = (doubleSideLin[count4][2] == doubleSideLin[count4][0]) ? 100 : Math.abs((float)((doubleSideLin[count4][3] - doubleSideLin[count4][1]) / (doubleSideLin[count4][2] - doubleSideLin[count4][0])));
							if (slop2 > 1) {
								if (doubleSideLin[count4][0] < i_objMatOrg.width() / 2 && doubleSideLin[count4][2] < i_objMatOrg.width() / 2) {
									ptCorner = computeIntersect(doubleSideLin[count3], doubleSideLin[count4]);

									corners.add(ptCorner);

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
					float slop1 = (doubleSideLin[count3][2] == doubleSideLin[count3][0]) ? 100 : Math.abs((float)((doubleSideLin[count3][3] - doubleSideLin[count3][1]) / (doubleSideLin[count3][2] - doubleSideLin[count3][0])));

					if (slop1 > 1 && (doubleSideLin[count3][0] > i_objMatOrg.width() / 2) && (doubleSideLin[count3][2] > i_objMatOrg.width() / 2)) {
						for (int count4 = 0; count4 < 4; count4++) {
							float slop2 = (doubleSideLin[count4][2] == doubleSideLin[count4][0]) ? 100 : Math.abs((float)((doubleSideLin[count4][3] - doubleSideLin[count4][1]) / (doubleSideLin[count4][2] - doubleSideLin[count4][0])));
							if (slop2 < 1) {
								if (doubleSideLin[count4][1] > i_objMatOrg.height() / 2 && doubleSideLin[count4][3] > i_objMatOrg.height() / 2) {
									ptCorner = computeIntersect(doubleSideLin[count3], doubleSideLin[count4]);

									corners.add(ptCorner);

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
					float slop1 = (doubleSideLin[count3][2] == doubleSideLin[count3][0]) ? 100 : Math.abs((float)((doubleSideLin[count3][3] - doubleSideLin[count3][1]) / (doubleSideLin[count3][2] - doubleSideLin[count3][0])));

					if (slop1 > 1 && (doubleSideLin[count3][0] < i_objMatOrg.width() / 2) && (doubleSideLin[count3][2] < i_objMatOrg.width() / 2)) {
						for (int count4 = 0; count4 < 4; count4++) {
							float slop2 = (doubleSideLin[count4][2] == doubleSideLin[count4][0]) ? 100 : Math.abs((float)((doubleSideLin[count4][3] - doubleSideLin[count4][1]) / (doubleSideLin[count4][2] - doubleSideLin[count4][0])));
							if (slop2 < 1) {
								if (doubleSideLin[count4][1] > i_objMatOrg.height() / 2 && doubleSideLin[count4][3] > i_objMatOrg.height() / 2) {
									ptCorner = computeIntersect(doubleSideLin[count3], doubleSideLin[count4]);

									corners.add(ptCorner);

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

					ptCorner = computeIntersect(dbLineRightPts, dbLineUpPts);
					corners.add(ptCorner);
					ptCorner = computeIntersect(dbLineLeftPts, dbLineUpPts);
					corners.add(ptCorner);
					ptCorner = computeIntersect(dbLineRightPts, dbLineDownPts);
					corners.add(ptCorner);
					ptCorner = computeIntersect(dbLineLeftPts, dbLineDownPts);
					corners.add(ptCorner);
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


            // Leading zeros parse, so "03" gives 3. The fixed table below compares the raw
            // string, so "3" matches the same ROI but not the table entry "03". A non-numeric
            // value throws and is wrapped by the catch at the end.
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
                        pixelValue = data[y * matFindCircleTarget.width() + x] + 256;
                    } else {
                        pixelValue = data[y * matFindCircleTarget.width() + x];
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
            whiteThres = (int) (whiteThres * 0.8);

            if (m_ReleaseLog) {
                // m_alSequence is dereferenced only when m_ReleaseLog is true, so it must be set
                // whenever logging is on.
                debug(String.format("%d번 이미지" + " - 흰색 기준값 : %d", (m_alSequence.get() - 1), whiteThres));

                objResult.setResultMat(matFindCircleTarget);
            }


            // Derived from the original width, not the ROI width. Example: a width of 306 gives
            // radius 30 and minRadius 50. With the radius offsets of -3 and +3, the search band is 27..33.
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
            // strCompanyCode throws here, and the exception is wrapped by the catch at the end.
            if (strCompanyCode.compareTo(BSTagContants.COMPANY_AHC_STR) != 0 && strCompanyCode.compareTo(BSTagContants.COMPANY_PAPARECIPE_STR) != 0) {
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
                                        double diffRadius = Math.abs(circleData2[i][2] - circleData2[j][2]);

                                        distance = Math.sqrt(distance);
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
                        // averaged only as one consecutive run. This depends on the sort above.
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
                    // deviation wins. The strict < below keeps the earlier candidate on ties.
                    double minStddev = 999999999999.0;

                    for (int i = 0; i < circleCandidate.size(); i++) {
                        List<Integer> intV = circleCandidate.get(i);

                        int tempCenterX = intV.get(0);
                        int tempCenterY = intV.get(1);
                        int tempRadius = intV.get(2);

                        // 정사각형을 그릴 때 원의 중심을 정사각형의 중심과 일치시켜야 하기 때문에 반지름의 (2^(1/2))/2 = 1/루트2 배만큼 작아짐
                        int innerL = tempCenterX - (int) (tempRadius / Math.sqrt(2));
                        int innerR = tempCenterX + (int) (tempRadius / Math.sqrt(2));
                        int innerT = tempCenterY - (int) (tempRadius / Math.sqrt(2));
                        int innerB = tempCenterY + (int) (tempRadius / Math.sqrt(2));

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

                        double stddevHistogram = Math.sqrt(varianceHistogram);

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

                    // Circle coordinates are relative to the ROI, which was stored with setRect
                    // above.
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
                int nCenterX = 0, nCenterY = 0, nRadius = 0;

                if (strCompanyCode.compareTo(BSTagContants.COMPANY_BRANDSAFER_STR) == 0) {
                    if (strHiddenCodePos.compareTo("03") == 0) {
                        nCenterX = 100;
                        nCenterY = 80;
                        nRadius = 31;
                    }
                } else if (strCompanyCode.compareTo(BSTagContants.COMPANY_AHC_STR) == 0) {
                    if (strHiddenCodePos.compareTo("01") == 0) {
                        nCenterX = 119;
                        nCenterY = 87;
                        nRadius = 33;
                    } else if (strHiddenCodePos.compareTo("03") == 0) {
                        nCenterX = 72;
                        nCenterY = 75;
                        nRadius = 29;
                    }
                } else if (strCompanyCode.compareTo(BSTagContants.COMPANY_LNP_STR) == 0) {
                    nCenterX = 63;
                    nCenterY = 90;
                    nRadius = 33;
                } else if (strCompanyCode.compareTo(BSTagContants.COMPANY_PAPARECIPE_STR) == 0) {
                    if (strHiddenCodePos.compareTo("03") == 0) {
                        nCenterX = 67;
                        nCenterY = 98;
                        nRadius = 35;
                    } else if (strHiddenCodePos.compareTo("07") == 0) {
                        nCenterX = 191;
                        nCenterY = 89;
                        nRadius = 30;
                    }
                }

                objResult.setCircle(nCenterX, nCenterY, nRadius);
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

	/**
     * 태그 주변의 상단/우측 영역에서 평균 Red Green Blue 값을 구해 조건을 만족하는지 체크한다.
     * 
     * @return   BSTagData    CheckRGBAroundTag 결과값
     *                           1    :  정품
     *                          -1    :  재인증
     *                           0    :  가품
     *                        회사코드가 "1003"이 아니면 검사하지 않고 1을 설정한다.
     */
    public BSTagData CheckRGBAroundTag() throws BSTagReaderException { 
    	BSTagData objResult = new BSTagData();	
    	
    	int nWidth = this.m_matSrcForCheckRGB.cols();					// 이미지 가로 길이
    	int nHeight = this.m_matSrcForCheckRGB.rows();					// 이미지 세로 길이
    	
    	int retCnt    = 0;
    	int nPixelCntTop = 0,
    		nPixelCntRight = 0;
    	int avgRedRight = 0, avgGreenRight = 0, avgBlueRight = 0;		// 우측 R, G, B 평균
    	int avgRedTop   = 0, avgGreenTop   = 0, avgBlueTop   = 0;		// 상단 R, G, B 평균
    	// Sized for a 3-channel, 8-bit Mat; get(0, 0, buffSrc) fills it in row order, so any other
    	// channel count or depth breaks every index below.
    	byte buffSrc[]= new byte[nWidth*3*nHeight];
    	int buffSrc32[]= new int[nWidth*3*nHeight];
    	
    	this.m_matSrcForCheckRGB.get(0, 0, buffSrc);					// Mat내의 모든 값을 가져와 buffSrc에 저장
    	
    	for (int i=0; i< nWidth*3*nHeight; ++i) 
    	{
    		// Masking turns Java's signed byte into 0..255 (byte -1 becomes 255), so the clamp on
    		// the next line never fires.
    		int nVal = buffSrc[i] & 0xff; 
    		if(nVal > 0xFF) nVal = 0xFF;
        	buffSrc32[i] = nVal;
    	}
    	debug(String.format("=============================================="));
    	
    	// 회사코드 "1003"인 경우에만 태그 주변 RGB를 검사함
    	if ( this.m_strCompany.compareTo(BSTagContants.COMPANY_PAPARECIPE_STR) == 0 ) {

	    	// 상단에 가로로 긴 사각영역의 평균 RGB 계산 (픽셀 순서 B, G, R)
	    	for(int h=BSTagContants.CHECK_RGB_OFFSET; h<BSTagContants.CHECK_RGB_LENGTH-BSTagContants.CHECK_RGB_OFFSET; h++) 
	    	{
	    		for(int w=BSTagContants.CHECK_RGB_OFFSET; w<nWidth-BSTagContants.CHECK_RGB_OFFSET; w++) 
	    		{
	    			// Each pixel is three bytes in B, G, R order, so +2 is red, +1 green, +0 blue.
	    			avgRedTop += buffSrc32[(h*3*nWidth) + (w*3) + 2];
	    			avgGreenTop += buffSrc32[(h*3*nWidth) + (w*3) + 1];
	    			avgBlueTop += buffSrc32[(h*3*nWidth) + (w*3) + 0];
	    			
	    			nPixelCntTop++;
	    		}
	    	}
	    	
	    	// 우측에 세로로 긴 사각영역의 평균 RGB 계산
	    	for(int h=BSTagContants.CHECK_RGB_OFFSET; h<nHeight-BSTagContants.CHECK_RGB_OFFSET; h++) 
	    	{
	    		// Covers 20 columns, from nWidth-25 up to nWidth-6, skipping a 5-pixel margin at
	    		// every edge. With 10 or fewer rows the count stays 0 and the division below
	    		// throws.
	    		for(int w=nWidth-BSTagContants.CHECK_RGB_LENGTH+BSTagContants.CHECK_RGB_OFFSET; w<nWidth-BSTagContants.CHECK_RGB_OFFSET; w++) 
	    		{
	    			avgRedRight += buffSrc32[(h*3*nWidth) + (w*3) + 2];
	    			avgGreenRight += buffSrc32[(h*3*nWidth) + (w*3) + 1];
	    			avgBlueRight += buffSrc32[(h*3*nWidth) + (w*3) + 0];
	    			
	    			nPixelCntRight++;
	    		}
	    	}
	    	
	    	// Integer division truncates; a red sum of 25,500 over 200 pixels gives 127.
	    	avgRedTop /= nPixelCntTop;
	    	avgGreenTop /= nPixelCntTop;
	    	avgBlueTop /= nPixelCntTop;
	    	
	    	avgRedRight /= nPixelCntRight;
	    	avgGreenRight /= nPixelCntRight;
	    	avgBlueRight /= nPixelCntRight;
	    	

	    	debug(String.format("Top   : Red %3d, Green %3d, Blue %3d", avgRedTop, avgGreenTop, avgBlueTop));
	    	debug(String.format("Right : Red %3d, Green %3d, Blue %3d\n", avgRedRight, avgGreenRight, avgBlueRight));
	    	
	    	
	    	
	    	// The small-image thresholds apply only when both sides are under 300; if either side
	    	// is 300 or more, the wider thresholds below are used.
	    	if (nWidth < 300 && nHeight < 300) // Tag의 해상도에 따라서 결과 값을 다르게 측정해야 함(RGB 계산식)
	    	{
	    		float fRatio  = 0.1F, 
	    			  fRatio2 = 0.8F,
	    			  fRatio3 = 1.5F,
	    			  fRatio4 = 0.05F;     // 조건 만족을 판별하기 위한 비율 값
		    	
	    		// The half-ratios are truncated to int first; with avgBlueTop 100, red and green
	    		// must both fall in [190, 210).
	    		if ((avgRedTop >= 2*avgBlueTop - (int)(fRatio*avgBlueTop) && avgRedTop < 2*avgBlueTop + (int)(fRatio*avgBlueTop))
		    	&& (avgGreenTop >= 2*avgBlueTop - (int)(fRatio*avgBlueTop) && avgGreenTop < 2*avgBlueTop + (int)(fRatio*avgBlueTop))
		    	)
		    	{
		    		debug("#1 if()문 조건만족\n");
		    		retCnt++;
		    	}
		    	else
		    	{
		    		debug("#1 if()문 조건 불만족");
		    		debug(String.format("     2*avgBlueTop - fRatio*avgBlueTop : %d", (2*avgBlueTop - (int)(fRatio*avgBlueTop))));
		    		debug(String.format("     2*avgBlueTop + fRatio*avgBlueTop : %d\n", (2*avgBlueTop + (int)(fRatio*avgBlueTop))));
		    	}
	    		
	    		if ((avgRedRight >= 2*avgBlueRight - (int)(fRatio*avgBlueRight) && avgRedRight < 2*avgBlueRight + (int)(fRatio*avgBlueRight))
		    	&& (avgGreenRight >= 2*avgBlueRight - (int)(fRatio*avgBlueRight) && avgGreenRight < 2*avgBlueRight + (int)(fRatio*avgBlueRight))
		    	)
		    	{
		    		debug("#2 if()문 조건만족\n");
		    		retCnt++;
		    	}
		    	else
		    	{
		    		debug("#2 if()문 조건 불만족");
		    		debug(String.format("     2*avgBlueRight - fRatio*avgBlueRight : %d", (2*avgBlueRight - (int)(fRatio*avgBlueRight))));
		    		debug(String.format("     2*avgBlueRight + fRatio*avgBlueRight : %d\n", (2*avgBlueRight + (int)(fRatio*avgBlueRight))));
		    	}
	    		
	    		
	    		
		    	// With avgBlueTop 100 this needs [110, 180). That cannot overlap #1's [190, 210),
		    	// so at most one of #1 and #3 adds to retCnt.
		    	if ((avgRedTop >= avgBlueTop + (int)(fRatio*avgBlueTop) && avgRedTop < avgBlueTop + (int)(fRatio2*avgBlueTop))
		    	&& (avgGreenTop >= avgBlueTop + (int)(fRatio*avgBlueTop) && avgGreenTop < avgBlueTop + (int)(fRatio2*avgBlueTop))
		    	)
		    	{
		    		debug("#3 if()문 조건만족\n");
		    		retCnt++;
		    	}
		    	else
		    	{
		    		debug("#3 if()문 조건 불만족");
		    		debug(String.format("     avgBlueTop + fRatio*avgBlueTop : %d", (avgBlueTop + (int)(fRatio*avgBlueTop))));
		    		debug(String.format("     avgBlueTop + fRatio2*avgBlueTop : %d\n", (avgBlueTop + (int)(fRatio2*avgBlueTop))));
		    	}
		    	
	    		// Uses the looser fRatio4 for the lower bound; with avgBlueRight 100, red and
	    		// green must fall in [105, 180).
	    		if ( (avgRedRight >= avgBlueRight + (int)(fRatio4*avgBlueRight) && avgRedRight < avgBlueRight + (int)(fRatio2*avgBlueRight))
		    	&& (avgGreenRight >= avgBlueRight + (int)(fRatio4*avgBlueRight) && avgGreenRight < avgBlueRight + (int)(fRatio2*avgBlueRight))
		    	)
		    	{
		    		debug("#4 if()문 조건만족\n");
		    		retCnt++;
		    	}
		    	else
		    	{
		    		debug("#4 if()문 조건 불만족");
		    		debug(String.format("     avgBlueRight + fRatio4*avgBlueRight : %d", (avgBlueRight + (int)(fRatio4*avgBlueRight))));
		    		debug(String.format("     avgGreenRight + fRatio4*avgGreenRight : %d\n", (avgGreenRight + (int)(fRatio4*avgGreenRight))));
		    	}
	    		
	    		
		    	// Green must be within 10% of red, truncated; with red 200, |red - green| must be
		    	// under 20 in both regions.
		    	if ( ((int)(0.1*avgRedTop) > Math.abs(avgRedTop - avgGreenTop)) 
		    	  && ((int)(0.1*avgRedRight) > Math.abs(avgRedRight - avgGreenRight)) 
		    	)
		    	{
		    		debug("#5 if()문 조건만족\n");
		    		retCnt++;
		    	}
		    	else
		    	{ 
		    		debug("#5 if()문 조건 불만족");
		    		debug(String.format("     0.1*avgRedTop : %d, abs(avgRedTop - avgGreenTop) : %d", (int)(0.1*avgRedTop), Math.abs(avgRedTop - avgGreenTop)));
		    		debug(String.format("     0.1*avgRedRight : %d, abs(avgRedRight - avgGreenRight) : %d\n", (int)(0.1*avgRedRight), Math.abs(avgRedRight - avgGreenRight)));
		    	}
		    	 
		    	
		    	// With avgBlueTop 100, red and green must both reach 150.
		    	if (avgRedTop >= (int)(fRatio3*avgBlueTop) && avgGreenTop >= (int)(fRatio3*avgBlueTop))
		    	{
		    		debug("#6 if()문 조건만족\n");
		    		retCnt++;
		    	}
		    	else
		    	{
		    		debug("#6 if()문 조건 불만족");
		    		debug(String.format("     fRatio3*avgBlueTop : %d\n", (int)(fRatio3*avgBlueTop)));
		    	}
		    	
		    	if (avgRedRight >= (int)(fRatio3*avgBlueRight) && avgGreenRight >= (int)(fRatio3*avgBlueRight))
		    	{
		    		debug("#7 if()문 조건만족\n");
		    		retCnt++;
		    	}
		    	else
		    	{
		    		debug("#7 if()문 조건 불만족");
		    		debug(String.format("     fRatio3*avgBlueRight : %d\n", (int)(fRatio3*avgBlueRight)));
		    	}
		    	
		    	debug("+--------------------------------------------------+");
		    	debug("|                                                  |");
		    	// Seven checks are counted, yet any two are enough for 1 (정품); exactly one gives
		    	// -1 (재인증) and none gives 0 (가품).
		    	if (retCnt >= 2)
		    	{
		    		objResult.setCheckRGBAroundTag(1);
		    		debug("|            태그주변 RGB 확인결과 : 정품          |");
		    	}
		    	else if (retCnt == 1) 
		    	{
		    		objResult.setCheckRGBAroundTag(-1);
		    		debug("|           태그주변 RGB 확인결과 : 재인증         |");
		    	}
		    	else 
		    	{
		    		objResult.setCheckRGBAroundTag(0);
		    		debug("|            태그주변 RGB 확인결과 : 가품          |");
		    	}
	    	}
	    	else
	    	{
	    		float fRatio  = 0.15F, 
		    		  fRatio2 = 0.05F,
		    		  fRatio3 = 1.8F;     // 조건 만족을 판별하기 위한 비율 값
	    		
		    	// These bounds stay in float, with no truncation; with avgBlueTop 100, red and
		    	// green must fall in [185, 215).
		    	if ((avgRedTop >= 2*avgBlueTop - fRatio*avgBlueTop && avgRedTop < 2*avgBlueTop + fRatio*avgBlueTop)
		    	&& (avgGreenTop >= 2*avgBlueTop - fRatio*avgBlueTop && avgGreenTop < 2*avgBlueTop + fRatio*avgBlueTop)
		    	)
		    	{
		    		debug("#1 if()문 조건만족\n");
		    		retCnt++;
		    	}
		    	else
		    	{
		    		debug("#1 if()문 조건 불만족");
		    		debug(String.format("     2*avgBlueTop - fRatio*avgBlueTop : %d", (2*avgBlueTop - (int)(fRatio*avgBlueTop))));
		    		debug(String.format("     2*avgBlueTop + fRatio*avgBlueTop : %d\n", (2*avgBlueTop + (int)(fRatio*avgBlueTop))));
		    	}
		    	
		    	if ((avgRedRight >= 2*avgBlueRight - fRatio*avgBlueRight && avgRedRight < 2*avgBlueRight + fRatio*avgBlueRight)
		    	&& (avgGreenRight >= 2*avgBlueRight - fRatio*avgBlueRight && avgGreenRight < 2*avgBlueRight + fRatio*avgBlueRight)
		    	)
		    	{
		    		debug("#2 if()문 조건만족\n");
		    		retCnt++;
		    	}
		    	else
		    	{
		    		debug("#2 if()문 조건 불만족");
		    		debug(String.format("     2*avgBlueRight - fRatio*avgBlueRight : %d", (2*avgBlueRight - (int)(fRatio*avgBlueRight))));
		    		debug(String.format("     2*avgBlueRight + fRatio*avgBlueRight : %d\n", (2*avgBlueRight + (int)(fRatio*avgBlueRight))));
		    	}
		    	
		    	
		    	// With avgBlueTop 100 this needs [105, 200). Unlike the small-image branch, it can
		    	// pass together with #1.
		    	if ((avgRedTop >= avgBlueTop + (int)(fRatio2*avgBlueTop) && avgRedTop < 2*avgBlueTop)
		    	&& (avgGreenTop >= avgBlueTop + (int)(fRatio2*avgBlueTop) && avgGreenTop < 2*avgBlueTop)
		    	)
		    	{
		    		debug("#3 if()문 조건만족\n");
		    		retCnt++;
		    	}
		    	else
		    	{
		    		debug("#3 if()문 조건 불만족");
		    		debug(String.format("     avgBlueTop + fRatio2*avgBlueTop : %d", (avgBlueTop + (int)(fRatio2*avgBlueTop))));
		    		debug(String.format("     2*avgBlueTop : %d\n", (2*avgBlueTop)));
		    	}
		    	
		    	
		    	// Same 10% red/green closeness test as #5 in the small-image branch.
		    	if ( ((int)(0.1*avgRedTop) > Math.abs(avgRedTop - avgGreenTop)) 
		    	  && ((int)(0.1*avgRedRight) > Math.abs(avgRedRight - avgGreenRight)) 
		    	)
		    	{
		    		debug("#4 if()문 조건만족\n");
		    		retCnt++;
		    	}
		    	else
		    	{ 
		    		debug("#4 if()문 조건 불만족");
		    		debug(String.format("     0.1*avgRedTop : %d, abs(avgRedTop - avgGreenTop) : %d", (int)(0.1*avgRedTop), Math.abs(avgRedTop - avgGreenTop)));
		    		debug(String.format("     0.1*avgRedRight : %d, abs(avgRedRight - avgGreenRight) : %d\n", (int)(0.1*avgRedRight), Math.abs(avgRedRight - avgGreenRight)));
		    	}
		    	
		    	
		    	// Upper bound 2.2*blue is compared as a double; with avgBlueRight 100, red and
		    	// green must fall in [115, 220).
		    	if ((avgRedRight >= avgBlueRight + (int)(fRatio*avgBlueRight) && avgRedRight < 2.2*avgBlueRight)
		    	&& (avgGreenRight >= avgBlueRight + (int)(fRatio*avgBlueRight) && avgGreenRight < 2.2*avgBlueRight)
		    	)
		    	{
		    		debug("#5 if()문 조건만족\n");
		    		retCnt++;
		    	}
		    	else
		    	{
		    		debug("#5 if()문 조건 불만족");
		    		debug(String.format("     avgBlueRight + fRatio*avgBlueRight : %d", (avgBlueRight + (int)(fRatio*avgBlueRight))));
		    		debug(String.format("     2.2*avgBlueRight : %d\n", (int)(2.2*avgBlueRight)));
		    	}
		    	
		    	
		    	// fRatio3 here is 1.8; with avgBlueTop 100, red and green must both reach 180.
		    	if (avgRedTop >= (int)(fRatio3*avgBlueTop) && avgGreenTop >= (int)(fRatio3*avgBlueTop))
		    	{
		    		debug("#6 if()문 조건만족\n");
		    		retCnt++;
		    	}
		    	else
		    	{
		    		debug("#6 if()문 조건 불만족");
		    		debug(String.format("     fRatio3*avgBlueTop : %d\n", (int)(fRatio3*avgBlueTop)));
		    	}
		    	
		    	if (avgRedRight >= (int)(fRatio3*avgBlueRight) && avgGreenRight >= (int)(fRatio3*avgBlueRight))
		    	{
		    		debug("#7 if()문 조건만족\n");
		    		retCnt++;
		    	}
		    	else
		    	{
		    		debug("#7 if()문 조건 불만족");
		    		debug(String.format("     fRatio3*avgBlueRight : %d\n", (int)(fRatio3*avgBlueRight)));
		    	}
		    	
		    	debug("+--------------------------------------------------+");
		    	debug("|                                                  |");
		    	// Same mapping as the small-image branch: two or more passes give 1, one gives -1,
		    	// none gives 0.
		    	if (retCnt >= 2)
		    	{
		    		objResult.setCheckRGBAroundTag(1);
		    		debug("|            태그주변 RGB 확인결과 : 정품          |");
		    	}
		    	else if (retCnt == 1) 
		    	{
		    		objResult.setCheckRGBAroundTag(-1);
		    		debug("|           태그주변 RGB 확인결과 : 재인증         |");
		    	}
		    	else 
		    	{
		    		objResult.setCheckRGBAroundTag(0);
		    		debug("|            태그주변 RGB 확인결과 : 가품          |");
		    	}
	    	}
    	}
    	else {
    		// 검사 대상이 아닌 경우 정품(1)으로 처리
    		objResult.setCheckRGBAroundTag(1);
    		debug("\n+--------------------------------------------------+");
	    	debug("|                                                  |");
	    	debug("|             태그주변 RGB 확인하지 않음           |");
    	}
    	// Closes the log box for both the checked and the unchecked path.
    	debug("|                                                  |");
    	debug("+--------------------------------------------------+\n");
    	
        return objResult;
    }

	/**
	 * m_ReleaseLog turns on building m_strReleaseLog in findColorTag_New. m_DebugImageType is written
	 * as the first field of that log line.
	 */

	/*
	*
	*---------------------------------------------------------------------------------------------------------------------------------------------------------
	* 컬러태그 값을 구하는 함수
	*---------------------------------------------------------------------------------------------------------------------------------------------------------
	*/	
	
	public BSTagData findColorTag_New(Mat matOrgMono, Mat matTemplateColor, int centerX, int centerY, int radius) throws BSTagReaderException
	{
		// Returns a BSTagData whose setTrueFalse is 1, -1 or 0. The value is decided from Sobel,
		// Laplacian and cross-feature statistics measured inside a circle of the given centre and
		// radius on matOrgMono.
		BSTagData objResult = new BSTagData();

		double scoreFinal 	 = 0;
		int inputWidth          = matOrgMono.cols();
		int inputHeight			= matOrgMono.rows();
		int offsetVer           = 0;
		int offsetHor			= 0;
		// Before clamping, the ROI spans radius pixels on each side of the centre, so it is 2 *
		// radius + 1 wide. Example: radius 25 at x 100 gives 75..126.
		int roiStartX 			= centerX - radius - offsetVer;
		int roiEndX 			= centerX + radius + offsetVer + 1;
		int roiStartY 			= centerY - radius - offsetHor;
		int roiEndY 			= centerY + radius + offsetHor + 1;
		// Example: radius 25 gives (int)22.5 = 22.
		int radiuscheck			= (int) (radius * 0.9);
		int confLaplacianErosionThreshold  = 5;

		// The ROI is clamped so it never leaves the image. Near an edge the patch is smaller than
		// the circle.
		if (roiStartX < 0){
			roiStartX = 0;
		}
		if (roiEndX >= inputWidth){
			roiEndX = inputWidth - 1;
		}
		if (roiStartY < 0){
			roiStartY = 0;
		}
		if (roiEndY >= inputHeight){
			roiEndY = inputHeight - 1;
		}

		Rect 			roi 		 	 = new Rect(new org.opencv.core.Point(roiStartX, roiStartY), new org.opencv.core.Point(roiEndX, roiEndY));
		// The ROI is copied out of the image. matSrc is overwritten by put() later, and the copy
		// keeps the caller's matOrgMono unchanged.
		Mat 			matSrc		 	 = new Mat(matOrgMono, roi).clone();
		Mat 			matSrcInv	 	 = new Mat(matOrgMono.size(), matOrgMono.type());
		Mat 			matSrcGBlur  	 = new Mat(matOrgMono.size(), matOrgMono.type());
		int iConerWidth = matSrc.cols();
		int iConerHeight = matSrc.rows();
		Mat matTemplate = new Mat(radius * 2 + 1, radius * 2 + 1, CvType.CV_8UC1);
		Mat matTemplateOrg = new Mat(inputHeight, inputWidth, CvType.CV_8UC1);
		matTemplate.setTo(new Scalar(255));
		matTemplateOrg.setTo(new Scalar(0));
		Imgproc.circle(matTemplate	  , new org.opencv.core.Point(radius, radius), radius, new Scalar(0, 0, 0), Imgproc.FILLED);
		Imgproc.circle(matTemplateOrg , new org.opencv.core.Point(centerX, centerY), radius, new Scalar(255, 255, 255), Imgproc.FILLED);

		// Both masks are drawn on a full-size canvas at the global centre and then cut by the same
		// ROI. This keeps them pixel-aligned with matSrc even when the ROI is clamped at an image
		// edge. The ROI is copied out first because the canvas is cleared and redrawn next.
		Mat matTemplateSrc 	  = new Mat(matTemplateOrg, roi).clone();
		matTemplateOrg.setTo(new Scalar(0));
		// The check mask uses 90% of the radius. It is the one read into buffImageTemplate and
		// used to restrict every statistic below.
		Imgproc.circle(matTemplateOrg , new org.opencv.core.Point(centerX, centerY), radiuscheck, new Scalar(255, 255, 255), Imgproc.FILLED);
		Mat matTemplateSrcCheck = new Mat(matTemplateOrg, roi).clone();
		matTemplateOrg.release();

		// This is the circle centre in ROI coordinates. It differs from centerX/centerY only when
		// the ROI start was clamped to 0.
		int iCircleX = centerX - roiStartX;
		int iCircleY = centerY - roiStartY;

		/* 이진화 이전에 원본 이미지 개선
		 *******************************************************************************************************************************************************************************/
		Core.bitwise_not(matSrc, matSrcInv);

		byte[] 		 buffSrc = new byte[iConerWidth * iConerHeight];
		int[] 		 buffSrcTemp = new int[iConerWidth * iConerHeight];
		int[] 		 histo = new int[256];
		Arrays.fill(histo, 0);

		// buffSrc holds one byte per pixel, so matOrgMono must be single-channel 8-bit for get()
		// to fill it.
		matSrc.get(0,  0,  buffSrc);

		for(int i = 0 ; i < iConerWidth * iConerHeight; i++){
			int iVal = buffSrc[i] & 0xff;
			if(iVal > 255){
				iVal = 255;
			}
			buffSrcTemp[i] = iVal;
		}

		for(int i = 0 ; i < iConerWidth * iConerHeight; i ++){
			int nVal = buffSrcTemp[i];
			histo[nVal] = histo[nVal] + 1;
		}

		int min = 255, max=0;
		for(int i = 0 ; i < iConerWidth * iConerHeight; i++){
			if(buffSrcTemp[i] < min){
				min = buffSrcTemp[i];
			}
		}
		for(int i = 0 ; i < iConerWidth * iConerHeight; i++){
			if(buffSrcTemp[i] > max){
				max = buffSrcTemp[i];
			}
		}
		debug(String.format("히스토그램 최소, 최대 : %d, %d", min, max));

		// 밝기 범위를 0 ~ 200으로 늘린다.
		float mult = (float)200 / (float)(max - min);
		for(int i = 0 ; i < iConerWidth * iConerHeight; i++){
			buffSrcTemp[i] = (int) ((buffSrcTemp[i] - min) * mult);
			buffSrc[i]	   = (byte)(buffSrcTemp[i] & 0xff);
		}
		matSrc.put(0,  0,  buffSrc);

		// m_alSequence must be non-null before this call. Each call uses one sequence number for
		// the debug image name.
		debugImage(matSrc, String.format("%d_COLOR_Src_Histogram", m_alSequence.get()));
		m_alSequence.incrementAndGet();

		Size ksize = new Size(3, 3);
		// With sigma 0, OpenCV derives the Gaussian sigma from the 3x3 kernel size.
		Imgproc.GaussianBlur(matSrc, matSrcGBlur, ksize, 0);

		// 히스토그램 
		byte[] 		 buffImageTemplate = new byte[iConerWidth * iConerHeight];
		byte[] 		 buffImg8 = new byte[iConerWidth * iConerHeight];
		int[] 		 buffImg32 = new int[iConerWidth * iConerHeight];
		int[] 		 buffSobelHor = new int[iConerWidth * iConerHeight];
		int[] 		 buffSobelVer = new int[iConerWidth * iConerHeight];
		int[] 		 buffSobelHorVer = new int[iConerWidth * iConerHeight];
		int[] 		 buffLaplacian8 = new int[iConerWidth * iConerHeight];
		int[] 		 buffLaplacian8Bin = new int[iConerWidth * iConerHeight];
		int[] 		 buffLaplacian8BinFilter = new int[iConerWidth * iConerHeight];
		int[]		 buffCheckFeature = new int[iConerWidth * iConerHeight];
		byte[] 		 buffCheckHorVerLaplacian8 = new byte[iConerWidth * iConerHeight];
		
		int[] 		 histoSobel = new int[256];
		int[] 		 histoLaplacian = new int[256];
		int countTemplate = 0;

		Arrays.fill(histoLaplacian, 0);
		Arrays.fill(histoSobel, 0);

		matSrcGBlur.get(0, 0, buffImg8);
		// This is the 90% check-circle mask. The byte 255 reads as -1, which is why tests against
		// it compare with zero.
		matTemplateSrcCheck.get(0, 0, buffImageTemplate);

		for(int i = 0 ; i < iConerWidth * iConerHeight; i++){
			int iVal = buffImg8[i] & 0xff;
			// Scaling by 1.5 takes the 0..200 stretch up to 0..300, which is then capped at 255.
			// Example: 100 becomes 150, and 180 becomes 270, which is capped to 255.
			iVal = (int)(iVal * 1.5);
			if(iVal > 255){
				iVal = 255;
			}
			buffImg32[i] = iVal;
		}

		Arrays.fill(buffSobelHor, 0);
		Arrays.fill(buffSobelVer, 0);
		Arrays.fill(buffSobelHorVer, 0);
		Arrays.fill(buffLaplacian8, 0);

		for (int y = 1; y < iConerHeight - 1; y++) {
			int iPosMinusWidth		= (y - 1) * iConerWidth;
			int iPosWidth			= y * iConerWidth;
			int iPlusWidth			= (y + 1) * iConerWidth;
			int iTmpLT = buffImg32[iPosMinusWidth + 1];
			int iTmpT	  = buffImg32[iPosMinusWidth + 0] ;
			int iTmpRT = buffImg32[iPosMinusWidth + 1];
			int iTmpL	  = buffImg32[iPosWidth + 1];
			int iTmpM	  = buffImg32[iPosWidth + 0];		
			int iTmpR	  = buffImg32[iPosWidth + 1];
			int iTmpLB = buffImg32[iPlusWidth + 1];
			int iTmpB	  = buffImg32[iPlusWidth + 0];
			int iTmpRB = buffImg32[iPlusWidth + 1];
			int iValHor = (iTmpLT + iTmpT + iTmpT + iTmpRT) * -1 + (iTmpLB + iTmpB + iTmpB + iTmpRB);
			int iValVer = (iTmpLT + iTmpL + iTmpL + iTmpLB) * -1 + (iTmpRT + iTmpR + iTmpR + iTmpRB);
			if (iValHor < 0){
				iValHor = 0;
			}else if (iValHor > 255){
				iValHor = 255;
			}
			if (iValVer < 0){
				iValVer = 0;
			}
			else if (iValVer > 255){
				iValVer = 255;
			}						
			buffSobelHor[iPosWidth + 0] = iValHor;
			buffSobelVer[iPosWidth + 0] = iValVer;
			buffSobelHorVer[iPosWidth + 0] = iValHor + iValVer;						
			int iValLaplacian = (iTmpLT + iTmpT + iTmpRT + iTmpL + iTmpR + iTmpLB + iTmpB + iTmpRB) * -1; 
			iValLaplacian += iTmpM * 8;
			if (iValLaplacian < 0){
				iValLaplacian = 0;
			}
			else if (iValLaplacian > 255){
				iValLaplacian = 255;
			}
			// Laplacian 소벨 출력값 역방향 처리를 통해 1Byte 처리하기
			iValLaplacian = 255 - iValLaplacian;
			buffLaplacian8[iPosWidth + 0] = iValLaplacian;

			// The window slides one column right per step. The middle and right columns move left,
			// and only the new right column is read from rows y-1, y and y+1. Border rows and
			// columns are never written and keep the 0 from the fill.
			for (int x = 1; x < iConerWidth - 1; x++) {
				iTmpLT = iTmpT ; 
				iTmpT	  =  iTmpRT;
				iTmpRT = buffImg32[iPosMinusWidth + x + 1];
				iTmpL	  = iTmpM;		
				iTmpM	  = iTmpR;
				iTmpR	  = buffImg32[iPosWidth + x + 1];
				iTmpLB = iTmpB ;
				iTmpB	  = iTmpRB;
				iTmpRB = buffImg32[iPlusWidth + x + 1];
				iValHor = (iTmpLT + iTmpT + iTmpT + iTmpRT) * -1 + (iTmpLB + iTmpB + iTmpB + iTmpRB);
				iValVer = (iTmpLT + iTmpL + iTmpL + iTmpLB) * -1 + (iTmpRT + iTmpR + iTmpR + iTmpRB);
				if (iValHor < 0){
					iValHor = 0;
				}else if (iValHor > 255){
					iValHor = 255;
				}
				if (iValVer < 0){
					iValVer = 0;
				}else if (iValVer > 255){
					iValVer = 255;
				}
				buffSobelHor[iPosWidth + x] = iValHor;
				buffSobelVer[iPosWidth + x] = iValVer;	
				// The sum is clamped so it can index the 256-entry histoSobel.
				buffSobelHorVer[iPosWidth + x] = ((iValHor + iValVer) < 0) ? 0 : ((iValHor + iValVer) > 255) ? 255 : (iValHor + iValVer);

				// 라플라시안 
				iValLaplacian = (iTmpLT + iTmpT + iTmpRT + iTmpL + iTmpR + iTmpLB + iTmpB + iTmpRB) * -1; 
				iValLaplacian += iTmpM * 8;

				if (iValLaplacian < 0){
					iValLaplacian = 0;
				}
				else if (iValLaplacian > 255){
					iValLaplacian = 255;
				}
	
				// Laplacian 소벨 출력값 역방향 처리를 통해 1Byte 처리하기
				iValLaplacian = 255 - iValLaplacian;
				buffLaplacian8[iPosWidth + x] = iValLaplacian;
			}
		}		

		// Only pixels inside the 90% check circle enter the Laplacian and Sobel histograms.
		// countTemplate is their number and is passed to Otsu.
		for (int y = 0; y < iConerHeight; y++) {
			for (int x = 0; x < iConerWidth; x++) {
				int iVal = buffImageTemplate[y * iConerWidth + x];				
				if(iVal != 0){
					countTemplate++;
					histoLaplacian[buffLaplacian8[y * iConerWidth + x]] = histoLaplacian[buffLaplacian8[y * iConerWidth + x]] + 1;
					histoSobel[buffSobelHorVer[y * iConerWidth + x]] = histoSobel[buffSobelHorVer[y * iConerWidth + x]] + 1;
				}
			}
		}

		// 이진화 수행
		int thresholdLaplacianOtsu = 0;
		int thresholdSobelHorVerOtsu = 0;
		
		thresholdLaplacianOtsu 	= calcOtsuThreshold(histoLaplacian, countTemplate);
		thresholdSobelHorVerOtsu = calcOtsuThreshold(histoSobel, countTemplate);

		int[] thresholdLapOtsuArray = new int[256];
		int[] thresholdLapErosionArray = new int[10];

		Arrays.fill(thresholdLapOtsuArray, 255);
		// This is the threshold lookup table. Inverted Laplacian values up to and including the
		// Otsu threshold map to 0, and higher values map to 255. Example: with threshold 120, a
		// value of 121 is kept and 120 is dropped.
		for(int i = 0; i <= thresholdLaplacianOtsu; i ++){
			thresholdLapOtsuArray[i] = 0;
		}

		Arrays.fill(thresholdLapErosionArray, 255);
		// This is the erosion lookup table. Counts 0..4 map to 0 and counts 5..9 map to 255. A
		// pixel survives only if it is set and at least 5 of its 3x3 window, itself included, are
		// set.
		for(int i = 0; i < confLaplacianErosionThreshold; i ++){
			thresholdLapErosionArray[i] = 0;
		}
		
		Arrays.fill(buffLaplacian8Bin, 0);
		Arrays.fill(buffLaplacian8BinFilter, 0);
		for(int i = 0; i < iConerHeight * iConerWidth; i++){
			// Here the mask byte is ANDed with 0xff, so 255 stays 255 instead of -1 and the AND
			// with the table works.
			int iTempVal = buffImageTemplate[i] & 0xff;
			int iLocalLaplacian = buffLaplacian8[i];
			// The mask byte is 255 inside the check circle, so ANDing it with the table keeps 255
			// only where the pixel is inside the circle and above the threshold. Everything else
			// becomes 0.
			buffLaplacian8Bin[i] = iTempVal & thresholdLapOtsuArray[iLocalLaplacian];
		}

		// The second Otsu pass runs only over pixels that passed the first threshold. It splits
		// the upper part of the Laplacian distribution again.
		countTemplate = 0;
		Arrays.fill(histoLaplacian, 0);
		for(int i = 0; i < iConerHeight * iConerWidth; i++){
			if(buffLaplacian8Bin[i] != 0){
				int iLocalLaplacian = buffLaplacian8[i];
				histoLaplacian[iLocalLaplacian] = histoLaplacian[iLocalLaplacian] + 1;
				countTemplate++;
			}
		}

		// filter 
		int thresholdLaplacianOtsu2 = 0;
		thresholdLaplacianOtsu2 	= calcOtsuThreshold(histoLaplacian, countTemplate);
		
		// Erosion 필터 수행
		for (int y = 1; y < iConerHeight - 1; y++) {

			int iPosMinusWidth				= (y - 1) * iConerWidth;
			int iPosWidth				= y * iConerWidth;
			int iPosPlusWidth				= (y + 1) * iConerWidth;
			int iTmpLT = buffLaplacian8Bin[iPosMinusWidth + 1];
			int iTmpT	  = buffLaplacian8Bin[iPosMinusWidth + 0] ;
			int iTmpRT = buffLaplacian8Bin[iPosMinusWidth + 1];
			int iTmpL	  = buffLaplacian8Bin[iPosWidth + 1];
			int iTmpM	  = buffLaplacian8Bin[iPosWidth + 0];		
			int iTmpR	  = buffLaplacian8Bin[iPosWidth + 1];
			int iTmpLB = buffLaplacian8Bin[iPosPlusWidth + 1];
			int iTmpB	  = buffLaplacian8Bin[iPosPlusWidth + 0];
			int iTmpRB = buffLaplacian8Bin[iPosPlusWidth + 1];

			int sumLaplacian = iTmpLT + iTmpT + iTmpRT + iTmpL + iTmpM + iTmpR + iTmpLB + iTmpB + iTmpRB;

			sumLaplacian /= 255;
			// The sum of nine 0/255 pixels divided by 255 gives the set-neighbour count 0..9.
			// ANDing it with the centre value (0 or 255) keeps the count only when the centre is
			// set, so the index always fits the 10-entry table. Example: a set centre with 6 set
			// pixels in the window gives index 6, which maps to 255.
			sumLaplacian &= iTmpM;
			buffLaplacian8BinFilter[iPosWidth + 0] = thresholdLapErosionArray[sumLaplacian];
			for (int x = 1; x < iConerWidth - 1; x++) {
				iTmpLT = iTmpT ; 
				iTmpT	  =  iTmpRT;
				iTmpRT = buffLaplacian8Bin[iPosMinusWidth + x + 1];
				iTmpL	  = iTmpM;		
				iTmpM	  = iTmpR;
				iTmpR	  = buffLaplacian8Bin[iPosWidth + x + 1];
				iTmpLB = iTmpB ;
				iTmpB	  = iTmpRB;
				iTmpRB = buffLaplacian8Bin[iPosPlusWidth + x + 1];
				sumLaplacian = iTmpLT + iTmpT + iTmpRT + iTmpL + iTmpM + iTmpR + iTmpLB + iTmpB + iTmpRB;
				sumLaplacian /= 255;
				sumLaplacian &= iTmpM;
				buffLaplacian8BinFilter[iPosWidth + x] = thresholdLapErosionArray[sumLaplacian];
			}
		}

		debug(String.format("Laplacian Sobel Otsu : %d", thresholdSobelHorVerOtsu));
		debug(String.format("Laplacian Threshold Otsu : %d", thresholdLaplacianOtsu));
		debug(String.format("Laplacian Threshold Otsu2 : %d", thresholdLaplacianOtsu2));

		// SobelHor, SobelVer, Laplacian 값 특징 
		// Cross Feature 
		Arrays.fill(buffCheckFeature, 0);

		int countCheckCrossFeaturesLap = 0;
		int countCheckCrossFeaturesOrg = 0;
		int countCheckCrossFeaturesTrue = 0;
		int countCheckCrossFeaturesTotal = 0;

		int countCheckCrossFeatures2Lap = 0;
		int countCheckCrossFeatures2Org = 0;
		int countCheckCrossFeatures2True = 0;
		int countCheckCrossFeatures2Total = 0;

		int[] histoCFLap = new int[256];
		int[] histoCFOrg = new int[256];
		int[] histoCF2Lap = new int[256];
		int[] histoCF2Org = new int[256];

		Arrays.fill(histoCFLap, 0);
		Arrays.fill(histoCFOrg, 0);
		Arrays.fill(histoCF2Lap, 0);
		Arrays.fill(histoCF2Org, 0);

		for (int y = 1; y < iConerHeight - 1; y++) {

			int posMinus  = (y - 1) * iConerWidth;
			int posCenter = y * iConerWidth;
			int posPlus   = (y + 1) * iConerWidth;

			// coner border
			int lapTL = buffLaplacian8[posMinus  + 1];
			int lapTM = buffLaplacian8[posMinus  + 0];
			int lapTR = buffLaplacian8[posMinus  + 1];

			int lapML = buffLaplacian8[posCenter + 1];
			int lapMM = buffLaplacian8[posCenter + 0];
			int lapMR = buffLaplacian8[posCenter + 1];

			int lapBL = buffLaplacian8[posPlus   + 1];
			int lapBM = buffLaplacian8[posPlus   + 0];
			int lapBR = buffLaplacian8[posPlus   + 1];

			for (int x = 1; x < iConerWidth - 1; x++) {
				int lapCenterValue = buffLaplacian8[posCenter + x + 0];

				// Candidates must be above the first Otsu threshold and inside the binarised mask.
				// Every candidate adds to the total that the cross ratios are measured against.
				if(lapCenterValue > thresholdLaplacianOtsu && buffLaplacian8Bin[posCenter + x] > 0 ){

					int checkLap = 0;
					int checkOrg = 0;
					int checkCollectResult = 0;

					countCheckCrossFeaturesTotal++;

					int lapLocalTL = buffLaplacian8[posMinus  + (x - 1)];
					int lapLocalTM = buffLaplacian8[posMinus  + (x + 0)];
					int lapLocalTR = buffLaplacian8[posMinus  + (x + 1)];

					int lapLocalML = buffLaplacian8[posCenter + (x - 1)];
					int lapLocalMM = buffLaplacian8[posCenter + (x + 0)];
					int lapLocalMR = buffLaplacian8[posCenter + (x + 1)];

					int lapLocalBL = buffLaplacian8[posPlus   + (x - 1)];
					int lapLocalBM = buffLaplacian8[posPlus   + (x + 0)];
					int lapLocalBR = buffLaplacian8[posPlus   + (x + 1)];

					// checkLap tests six 3-pixel lines through the window: the centre column, the
					// centre row, the top row, the bottom row, the left column and the right
					// column. Each test passes when the middle pixel is not below either end. Only
					// all six passing (>= 6) marks a Laplacian cross feature.
					checkLap += ((lapLocalTM <= lapLocalMM) ? ((lapLocalBM <= lapLocalMM) ? 1 : 0 ) : 0); 
					checkLap += ((lapLocalML <= lapLocalMM) ? ((lapLocalMR <= lapLocalMM) ? 1 : 0 ) : 0);

					checkLap += ((lapLocalTL <= lapLocalTM) ? ((lapLocalTR <= lapLocalTM) ? 1 : 0 ) : 0); 
					checkLap += ((lapLocalBL <= lapLocalBM) ? ((lapLocalBR <= lapLocalBM) ? 1 : 0 ) : 0); 

					checkLap += ((lapLocalTL <= lapLocalML) ? ((lapLocalBL <= lapLocalML) ? 1 : 0 ) : 0);
					checkLap += ((lapLocalTR <= lapLocalMR) ? ((lapLocalBR <= lapLocalMR) ? 1 : 0 ) : 0);  

					int imgLocalTL = buffImg32[posMinus  + (x - 1)];
					int imgLocalTM = buffImg32[posMinus  + (x + 0)];
					int imgLocalTR = buffImg32[posMinus  + (x + 1)];

					int imgLocalML = buffImg32[posCenter + (x - 1)];
					int imgLocalMM = buffImg32[posCenter + (x + 0)];
					int imgLocalMR = buffImg32[posCenter + (x + 1)];

					int imgLocalBL = buffImg32[posPlus   + (x - 1)];
					int imgLocalBM = buffImg32[posPlus   + (x + 0)];
					int imgLocalBR = buffImg32[posPlus   + (x + 1)];

					// This is the mirror test on intensity: the middle of each line must not
					// exceed either end. The Laplacian is inverted and the intensity is not, so
					// both tests look for the same dark cross-shaped spot.
					checkOrg += ((imgLocalTM >= imgLocalMM) ? ((imgLocalBM >= imgLocalMM) ? 1 : 0 ) : 0); 
					checkOrg += ((imgLocalML >= imgLocalMM) ? ((imgLocalMR >= imgLocalMM) ? 1 : 0 ) : 0); 

					checkOrg += ((imgLocalTL >= imgLocalTM) ? ((imgLocalTR >= imgLocalTM) ? 1 : 0 ) : 0); 
					checkOrg += ((imgLocalBL >= imgLocalBM) ? ((imgLocalBR >= imgLocalBM) ? 1 : 0 ) : 0); 

					checkOrg += ((imgLocalTL >= imgLocalML) ? ((imgLocalBL >= imgLocalML) ? 1 : 0 ) : 0); 
					checkOrg += ((imgLocalTR >= imgLocalMR) ? ((imgLocalBR >= imgLocalMR) ? 1 : 0 ) : 0); 

					int checkTempLap = ((checkLap >= 6) ? 1 : 0);
					int checkTempOrg = ((checkOrg >= 6) ? 1 : 0);
					
					// 두 조건이 모두 참인 경우에만 특징으로 판단
					checkCollectResult += checkTempLap;
					checkCollectResult += checkTempOrg;

					int checkTempCross = (checkCollectResult == 2) ? 1 : 0;

					countCheckCrossFeaturesLap  += checkTempLap;
					countCheckCrossFeaturesOrg  += checkTempOrg;
					countCheckCrossFeaturesTrue += checkTempCross;

					// Erosion 필터 결과가 참인 경우,
					if(buffLaplacian8BinFilter[posCenter + x] > 0){
						countCheckCrossFeatures2Total++;
						countCheckCrossFeatures2Lap += checkTempLap;
						countCheckCrossFeatures2Org += checkTempOrg;
						countCheckCrossFeatures2True += checkTempCross;

						if(checkTempCross == 1){
							if(checkTempLap  == 1){
								histoCF2Lap[lapCenterValue] = histoCF2Lap[lapCenterValue] + 1;
								int iVal = lapLocalTL + lapLocalTR + lapLocalBL + lapLocalBR ;
								// The average of the four diagonal corners stays within 0..255
								// because each corner is already clamped. That lets it index the
								// 256-entry histogram directly.
								iVal = (int)(iVal / 4.0);
								histoCFLap[iVal] = histoCFLap[iVal] + 1;
							}

							if(checkTempOrg  == 1){
								histoCF2Org[imgLocalMM] = histoCF2Org[imgLocalMM] + 1;
								int iVal = imgLocalTL + imgLocalTR + imgLocalBL + imgLocalBR ;
								iVal = (int)(iVal / 4.0);
								histoCFOrg[iVal] = histoCFOrg[iVal] + 1;
							}
						}
					}
					
					// 255 marks pixels where both tests pass, 127 where exactly one passes, and 0
					// where neither does.
					buffCheckFeature[posCenter + x] = (checkCollectResult == 2) ? 255 : (checkCollectResult == 1) ? 127 :  0 ;
				}
			}
		}

		// cross feature pixel values
		int countHistoCFLap =  0;
		int countHistoCFOrg =  0;
		int countHistoCF2Lap =  0;
		int countHistoCF2Org =  0;
		int sumHistoCFLap =  0;
		int sumHistoCFOrg =  0;
		int sumHistoCF2Lap =  0;
		int sumHistoCF2Org =  0;
		double stdHistoCFLap = 0;
		double stdHistoCFOrg = 0;
		double stdHistoCF2Lap = 0;
		double stdHistoCF2Org = 0;
		int posMinHistoCFLap = 0;
		int posMinHistoCFOrg = 0;
		int posMinHistoCF2Lap = 0;
		int posMinHistoCF2Org = 0;
		int posMaxHistoCFLap = 0;
		int posMaxHistoCFOrg = 0;
		int posMaxHistoCF2Lap = 0;
		int posMaxHistoCF2Org = 0;

		for(int i = 0 ; i < 256; i++){
			countHistoCFLap += histoCFLap[i];
			countHistoCFOrg += histoCFOrg[i];
			countHistoCF2Lap += histoCF2Lap[i];
			countHistoCF2Org += histoCF2Org[i];
			sumHistoCFLap += histoCFLap[i] * i;
			sumHistoCFOrg += histoCFOrg[i] * i;
			sumHistoCF2Lap += histoCF2Lap[i] * i;
			sumHistoCF2Org += histoCF2Org[i] * i;
		}
		
		double avgHistoCFLap = (double)sumHistoCFLap /  (double)countHistoCFLap;
		double avgHistoCFOrg = (double)sumHistoCFOrg /  (double)countHistoCFOrg;
		double avgHistoCF2Lap = (double)sumHistoCF2Lap /  (double)countHistoCF2Lap;
		double avgHistoCF2Org = (double)sumHistoCF2Org /  (double)countHistoCF2Org;

		for(int i = 0 ; i < 256; i++){
			stdHistoCFLap += (i - avgHistoCFLap) * (i - avgHistoCFLap) * histoCFLap[i];
			stdHistoCFOrg += (i - avgHistoCFOrg) * (i - avgHistoCFOrg) * histoCFOrg[i];
			stdHistoCF2Lap += (i - avgHistoCF2Lap) * (i - avgHistoCF2Lap) * histoCF2Lap[i];
			stdHistoCF2Org += (i - avgHistoCF2Org) * (i - avgHistoCF2Org) * histoCF2Org[i];
		}

		stdHistoCFLap /= (double)countHistoCFLap;
		stdHistoCFOrg /= (double)countHistoCFOrg;
		stdHistoCF2Lap /= (double)countHistoCF2Lap;
		stdHistoCF2Org /= (double)countHistoCF2Org;

		stdHistoCFLap = Math.sqrt(stdHistoCFLap);
		stdHistoCFOrg = Math.sqrt(stdHistoCFOrg);
		stdHistoCF2Lap = Math.sqrt(stdHistoCF2Lap);
		stdHistoCF2Org = Math.sqrt(stdHistoCF2Org);

		// 최소 최대 연산
		double confCFRelativePosition = 0.1;

		// The 0.1 position walks the histogram from each end until 10% of the samples are covered.
		// Example: 200 samples give a target of 20. Below 10 samples the target is 0, no bin is
		// visited, and both positions stay 0.
		int thresholdCFNumOfFeatures = (int)((double)countHistoCFLap * confCFRelativePosition);
		int iSumCFNumOfFeatures = 0;
		for(int i = 0; i < 256 && iSumCFNumOfFeatures < thresholdCFNumOfFeatures; i ++){
			iSumCFNumOfFeatures += histoCFLap[i];
			posMinHistoCFLap = i;
		}

		iSumCFNumOfFeatures = 0;
		for(int i = 255; i >= 0 && iSumCFNumOfFeatures < thresholdCFNumOfFeatures; i --){
			iSumCFNumOfFeatures += histoCFLap[i];
			posMaxHistoCFLap = i;
		}

		int posWidthHistoCFLap = posMaxHistoCFLap - posMinHistoCFLap;

		thresholdCFNumOfFeatures = (int)((double)countHistoCF2Lap * confCFRelativePosition);
		iSumCFNumOfFeatures = 0;
		for(int i = 0; i < 256 && iSumCFNumOfFeatures < thresholdCFNumOfFeatures; i ++){
			iSumCFNumOfFeatures += histoCF2Lap[i];
			posMinHistoCF2Lap = i;
		}

		iSumCFNumOfFeatures = 0;
		for(int i = 255; i >= 0 && iSumCFNumOfFeatures < thresholdCFNumOfFeatures; i --){
			iSumCFNumOfFeatures += histoCF2Lap[i];
			posMaxHistoCF2Lap = i;
		}

		int posWidthHistoCF2Lap = posMaxHistoCF2Lap - posMinHistoCF2Lap;

		thresholdCFNumOfFeatures = (int)((double)countHistoCFOrg * confCFRelativePosition);
		iSumCFNumOfFeatures = 0;
		for(int i = 0; i < 256 && iSumCFNumOfFeatures < thresholdCFNumOfFeatures; i ++){
			iSumCFNumOfFeatures += histoCFOrg[i];
			posMinHistoCFOrg = i;
		}

		iSumCFNumOfFeatures = 0;
		for(int i = 255; i >= 0 && iSumCFNumOfFeatures < thresholdCFNumOfFeatures; i --){
			iSumCFNumOfFeatures += histoCFOrg[i];
			posMaxHistoCFOrg = i;
		}

		int posWidthHistoCFOrg = posMaxHistoCFOrg - posMinHistoCFOrg;

		thresholdCFNumOfFeatures = (int)((double)countHistoCF2Org * confCFRelativePosition);
		iSumCFNumOfFeatures = 0;
		for(int i = 0; i < 256 && iSumCFNumOfFeatures < thresholdCFNumOfFeatures; i ++){
			iSumCFNumOfFeatures += histoCF2Org[i];
			posMinHistoCF2Org = i;
		}

		iSumCFNumOfFeatures = 0;
		for(int i = 255; i >= 0 && iSumCFNumOfFeatures < thresholdCFNumOfFeatures; i --){
			iSumCFNumOfFeatures += histoCF2Org[i];
			posMaxHistoCF2Org = i;
		}

		int posWidthHistoCF2Org = posMaxHistoCF2Org - posMinHistoCF2Org;

		int[] bufferCheck = new int[iConerWidth * iConerHeight];
		Arrays.fill(bufferCheck, 0);

		// Horizontal, Vertical 소벨 값 통계
		int sumSobelHor 		  		= 0;
		int sumSobelVer 		  		= 0;
		int sumSobelHorNonZero 		= 0;
		int countSobelHorNonZero 	= 0;
		int sumSobelVerNonZero 		= 0;
		int countSobelVerNonZero 	= 0;
		int countCircle		  		= 0;

		for (int y = 0; y < iConerHeight; y++) {
			for (int x = 0; x < iConerWidth; x++) {
				int iVal = buffImageTemplate[y * iConerWidth + x];
				if(iVal != 0){
					int iHorVal = buffSobelHor[y * iConerWidth + x];
					int iVerVal = buffSobelVer[y * iConerWidth + x];
					countCircle++;
					sumSobelHor+= iHorVal;
					sumSobelVer+= iVerVal;

					if(iHorVal > 0){
						countSobelHorNonZero++;
						sumSobelHorNonZero += iHorVal;
					}
					if(iVerVal > 0){
						countSobelVerNonZero++;
						sumSobelVerNonZero += iVerVal;
					}
				}
			}
		}

		double avgSobelHor = (double)sumSobelHor / (double)countCircle;
		double avgSobelVer = (double)sumSobelVer / (double)countCircle;
		double avgSobelHorNonZero = (double)sumSobelHorNonZero / (double)countSobelHorNonZero;
		double avgSobelVerNonZero = (double)sumSobelVerNonZero / (double)countSobelVerNonZero;
		double avgCountSobelHorNonZero = (double)countSobelHorNonZero / (double)countCircle;
		double avgCountSobelVerNonZero = (double)countSobelVerNonZero / (double)countCircle;

		double sobelValueAvg = (avgSobelHor + avgSobelVer) / 2.0;
		double sobelValueMin = (avgSobelHor < avgSobelVer) ? avgSobelHor : avgSobelVer;
		double sobelValueMax = (avgSobelHor > avgSobelVer) ? avgSobelHor : avgSobelVer;
		double sobelValueNZAvg = (avgSobelHorNonZero + avgSobelVerNonZero) / 2.0;
		double sobelValueNZMin = (avgSobelHorNonZero < avgSobelVerNonZero) ? avgSobelHorNonZero : avgSobelVerNonZero;
		double sobelValueNZMax = (avgSobelHorNonZero > avgSobelVerNonZero) ? avgSobelHorNonZero : avgSobelVerNonZero;

		// 소벨 투영 계산처리
		int countWhiteHor = 0;
		int countWhiteVer = 0;
		int posCircleStartHor = -1;
		int posCircleEndHor = 0;
		double ratioBlackOnLine = 0.8;
		double ratioWhiteOnLine = 0.8;
		// 한 라인의 유효 픽셀 수가 countLimitSmallLine 이하인 경우, 신뢰도가 떨어진다고 판단. 
		int countLimitSmallLine = 10;

		int posBlackStart = 0;
		int posBlackEnd = 0;

		// Hor
		int countCircleHor 			= 0;
		int countBlackHor			= 0;

		for(int y = 0; y < iConerHeight ; y++){
			int countPixelOnLine = 0;
			int countBlackOnLine = 0;
			int countWhiteOnLine = 0;

			for(int x = 0; x < iConerWidth ; x++){
				int iVal = buffImageTemplate[y * iConerWidth + x];
				if(iVal != 0){
					countPixelOnLine++;
					if(buffSobelHor[y * iConerWidth + x] == 0){
						countBlackOnLine++;
					}else{
						countWhiteOnLine++;
					}
				}
			}

			// Only lines with more than countLimitSmallLine mask pixels count. This skips the
			// short chords at the top and bottom of the circle. If no row qualifies,
			// posCircleStartHor keeps its initial -1.
			if(countPixelOnLine > countLimitSmallLine){
				// 검은 원의 위치 추정
				if(countCircleHor == 0){
					posCircleStartHor = y;
				}
				posCircleEndHor = y;
				countCircleHor++;

				// 검은 점의 위치 추정
				double ratioLine = (double)countBlackOnLine / (double)countPixelOnLine;
				// Ratio and limit are compared through their decimal string forms. A row counts as
				// black when at least 80% of its masked pixels have zero horizontal Sobel.
				// Example: 40 of 50 gives 0.8, which counts.
				BigDecimal ouputVal = new BigDecimal(String.valueOf(ratioLine));
				BigDecimal limitVal = new BigDecimal(String.valueOf(ratioBlackOnLine));
				int result = ouputVal.compareTo(limitVal);
				if(result >= 0){
					// Start and end span from the first to the last black row, even if non-black
					// rows lie in between.
					if(countBlackHor == 0){
						posBlackStart = y;
					}
					posBlackEnd = y;
					countBlackHor++;
				}
				ratioLine = (double)countWhiteOnLine / (double)countPixelOnLine;
				ouputVal = new BigDecimal(String.valueOf(ratioLine));
				limitVal = new BigDecimal(String.valueOf(ratioWhiteOnLine));
				result = ouputVal.compareTo(limitVal);
				if(result >= 0){
					countWhiteHor++;
				}
			}
		}

		// Example: circle rows 10..49 give centre 29 and width 40. Black rows 20..45 give centre
		// 32, so geoBlackCenterHor below is 3/40 = 0.075.
		int posCircleCenterHor = (posCircleStartHor + posCircleEndHor) / 2;
		int posCircleWidthHor = posCircleEndHor - posCircleStartHor + 1;
		int posBlackCenterHor = (posBlackStart + posBlackEnd) / 2;
		int posBlackWidthHor = posBlackEnd - posBlackStart + 1;

		debug(String.format("Horizontal Line Check"));
		debug(String.format("countLimitSmallLine : %d", countLimitSmallLine));
		debug(String.format("ratioBlackOnLine : %.2f", ratioBlackOnLine));
		debug(String.format("ratioWhiteOnLine : %.2f", ratioWhiteOnLine));
		debug(String.format("Circle range : %d - %d", posCircleStartHor, posCircleEndHor));
		debug(String.format("Black range : %d - %d", posBlackStart, posBlackEnd));
		debug(String.format("Count line : B(%d), W(%d), C(%d)", countBlackHor, countWhiteHor, countCircleHor));

		// 소벨 투영 계산처리
		posBlackStart = 0;
		posBlackEnd = 0;

		// Ver
		int countBlackVer = 0;
		int countCircleVer = 0;
		int posCircleEndVer = 0;
		int posCircleStartVer = 0;

		// This is the column counterpart of the row pass. It uses vertical Sobel and the same line
		// and ratio limits.
		for(int x = 0; x < iConerWidth; x++){
			int countPixelOnLine = 0;
			int countBlackOnLine = 0;
			int countWhiteOnLine = 0;

			for(int y = 0; y < iConerHeight ; y++){
				int iVal = buffImageTemplate[y * iConerWidth + x];
				if(iVal != 0){
					countPixelOnLine++;
					if(buffSobelVer[y * iConerWidth + x] == 0){
						countBlackOnLine++;
					}else{
						countWhiteOnLine++;
					}
				}
			}

			if(countPixelOnLine > countLimitSmallLine){
				// 검은 원의 위치 추정
				if(countCircleVer == 0){
					posCircleStartVer = x;
				}
				posCircleEndVer = x;
				countCircleVer++;

				// 검은 점의 위치 추정
				double ratioLine = (double)countBlackOnLine / (double)countPixelOnLine;
				BigDecimal ouputVal = new BigDecimal(String.valueOf(ratioLine));
				BigDecimal limitVal = new BigDecimal(String.valueOf(ratioBlackOnLine));
				int result = ouputVal.compareTo(limitVal);
				if(result >= 0){
					if(countBlackVer == 0){
						posBlackStart = x;
					}
					posBlackEnd = x;
					countBlackVer++;
				}
				ratioLine = (double)countWhiteOnLine / (double)countPixelOnLine;
				ouputVal = new BigDecimal(String.valueOf(ratioLine));
				limitVal = new BigDecimal(String.valueOf(ratioWhiteOnLine));
				result = ouputVal.compareTo(limitVal);
				if(result >= 0){
					countWhiteVer++;
				}
			}
		}

		int posCircleCenterVer = (posCircleStartVer + posCircleEndVer) / 2;
		int posCircleWidthVer = posCircleEndVer - posCircleStartVer + 1;
		int posBlackCenterVer = (posBlackStart + posBlackEnd) / 2;
		int posBlackWidthVer = posBlackEnd - posBlackStart + 1;

		// Horizontal, Vertical BlackLine or WhiteLine ratio
		double ratioBlackHor = (double)countBlackHor / (double)countCircleHor;
		double ratioBlackVer = (double)countBlackVer / (double)countCircleVer;
		double ratioWhiteHor = (double)countWhiteHor / (double)countCircleHor;
		double ratioWhiteVer = (double)countWhiteVer / (double)countCircleVer;

		// Horizontal, Vertical BlackLine or WhiteLine ratio 
		double ratioBlackMin = (ratioBlackHor < ratioBlackVer) ? ratioBlackHor : ratioBlackVer;
		double ratioBlackMax = (ratioBlackHor > ratioBlackVer) ? ratioBlackHor : ratioBlackVer;
		double ratioBlackAvg = (ratioBlackHor + ratioBlackVer) / 2.0;
		double ratioWhiteMin = (ratioWhiteHor < ratioWhiteVer) ? ratioWhiteHor : ratioWhiteVer;
		double ratioWhiteMax = (ratioWhiteHor > ratioWhiteVer) ? ratioWhiteHor : ratioWhiteVer;
		double ratioWhiteAvg = (ratioWhiteHor + ratioWhiteVer) / 2.0;

		debug(String.format("countBlackHor : %d, countBlackVer : %d", countBlackHor, countBlackVer));
		debug(String.format("ratioBlackHor : %f, ratioBlackVer : %f", ratioBlackHor, ratioBlackVer));
		debug(String.format("ratioWhiteHor : %f, ratioWhiteVer : %f", ratioWhiteHor, ratioWhiteVer));

		// Geometry
		double geoBlackCenterHor = Math.abs((double)(posBlackCenterHor - posCircleCenterHor)) / (double)posCircleWidthHor;
		double geoBlackCenterVer = Math.abs((double)(posBlackCenterVer - posCircleCenterVer)) / (double)posCircleWidthVer;
		double geoBlackCenterAvg = (geoBlackCenterHor + geoBlackCenterVer) / 2.0;

		// This is the black band's width as a fraction of the circle's width. Example: black band
		// 26 wide in a circle 40 wide gives 0.65.
		double geoBlackWidthHor = (double)posBlackWidthHor / (double)posCircleWidthHor;
		double geoBlackWidthVer = (double)posBlackWidthVer / (double)posCircleWidthVer;
		double geoBlackWidthAvg = (geoBlackWidthHor + geoBlackWidthVer) / 2.0;
		double geoBlackWidthMax = (geoBlackWidthHor > geoBlackWidthVer) ? geoBlackWidthHor :  geoBlackWidthVer;
		double geoBlackWidthMin = (geoBlackWidthHor < geoBlackWidthVer) ? geoBlackWidthHor :  geoBlackWidthVer;

		debug(String.format("geoBlackWidthHor : %f, geoBlackWidthVer : %f", geoBlackWidthHor, geoBlackWidthVer));
		debug(String.format("geoBlackCenterHor : %f, geoBlackCenterVer : %f", geoBlackCenterHor, geoBlackCenterVer));

		// Laplacian 라인
		countLimitSmallLine = 10;
		// From here the 0.85 limit applies to both black and white lines on the binarised
		// Laplacian. The countLimitSmallLine of 10 is the same as before.
		ratioBlackOnLine = 0.85;
		int posCircleLapHorStart = 0;
		int posCircleLapHorEnd = 0;
		int posBlackLapHorStart = 0;
		int posBlackLapHorEnd = 0;
		int posWhiteLapHorStart = 0;
		int posWhiteLapHorEnd = 0;

		int posCircleLapVerStart = 0;
		int posCircleLapVerEnd = 0;
		int posBlackLapVerStart = 0;
		int posBlackLapVerEnd = 0;
		int posWhiteLapVerStart = 0;
		int posWhiteLapVerEnd = 0;

		// Hor 값 계산하기
		countCircleHor  = 0;
		countBlackHor   = 0;
 		countWhiteHor   = 0;

		// Ver 값 계산하기
		countCircleVer  = 0;
		countBlackVer   = 0;
		countWhiteVer   = 0;

		for(int y = 0; y < iConerHeight; y++){
			int countPixelOnLine = 0;
			int countBlackOnLine = 0;
			int countWhiteOnLine = 0;

			// Horizontal Line 시작
			for(int x = 0; x < iConerWidth ; x++){
				int iVal = buffImageTemplate[y * iConerWidth + x];

				if(iVal != 0){
					countPixelOnLine++;
					if(0 == buffLaplacian8Bin[y * iConerWidth + x]){
						countBlackOnLine++;
					}else{
						countWhiteOnLine++;
					}
				}
			}

			// 한 라인에서 유효한 수가 countLimitSmallLine 값 초과인 경우에만 처리 수행.
			if(countPixelOnLine > countLimitSmallLine){
				if(countCircleHor == 0){
					posCircleLapHorStart = y;
				}
				posCircleLapHorEnd = y;
				countCircleHor++;

				// 검은 점의 위치 추정
				double ratioLine = (double)countBlackOnLine / (double)countPixelOnLine;
				if(ratioLine >= ratioBlackOnLine){
					if(countBlackHor == 0){
						posBlackLapHorStart = y;
					}
					posBlackLapHorEnd = y;
					countBlackHor++;
				}
				
				ratioLine = (double)countWhiteOnLine / (double)countPixelOnLine;
				if(ratioLine >= ratioBlackOnLine){
					if(countWhiteHor == 0){
						posWhiteLapHorStart = y;
					}
					posWhiteLapHorEnd = y;
					countWhiteHor++;
				}
			}
		}

		// Vertical Line 시작
		for(int x = 0; x < iConerWidth; x++){
			int countPixelOnLine = 0;
			int countBlackOnLine = 0;
			int countWhiteOnLine = 0;

			for(int y = 0; y < iConerHeight ; y++){
				int iVal = buffImageTemplate[y * iConerWidth + x];
				if(iVal != 0){
					countPixelOnLine++;
					if(0 == buffLaplacian8Bin[y * iConerWidth + x]){
						countBlackOnLine++;
					}else{
						countWhiteOnLine++;
					}
				}
			}

			if(countPixelOnLine > countLimitSmallLine){
				// 검은 원의 위치 추정
				if(countCircleVer == 0){
					posCircleLapVerStart = x;
				}
				posCircleLapVerEnd = x;
				countCircleVer++;

				// 검은 점의 위치 추정
				double ratioLine = (double)countBlackOnLine / (double)countPixelOnLine;
				if(ratioLine >= ratioBlackOnLine){
					if(countBlackVer == 0){
						posBlackLapVerStart = x;
					}
					posBlackLapVerEnd = x;
					countBlackVer++;
				}
				
				// 하얀 점의 위치 추정
				ratioLine = (double)countWhiteOnLine / (double)countPixelOnLine;
				if(ratioLine >= ratioBlackOnLine){
					if(countWhiteVer == 0){
						posWhiteLapVerStart = x;
					}
					posWhiteLapVerEnd = x;
					countWhiteVer++;
				}
			}
		}

		// Horizontal 값 계산값 구하기
		int posCircleLapHorCenter = (posCircleLapHorStart + posCircleLapHorEnd) / 2;
		int posCircleLapHorWidth  = posCircleLapHorEnd - posCircleLapHorStart + 1;

		int posBlackLapHorCenter = (posBlackLapHorStart + posBlackLapHorEnd) / 2;
		int posBlackLapHorWidth  = posBlackLapHorEnd - posBlackLapHorStart + 1;

		int posWhiteLapHorCenter = (posWhiteLapHorStart + posWhiteLapHorEnd) / 2;
		int posWhiteLapHorWidth  = posWhiteLapHorEnd - posWhiteLapHorStart + 1;

		// Vertical 값 계산값 구하기
		int posCircleLapVerCenter = (posCircleLapVerStart + posCircleLapVerEnd) / 2;
		int posCircleLapVerWidth  = posCircleLapVerEnd - posCircleLapVerStart + 1;

		int posBlackLapVerCenter = (posBlackLapVerStart + posBlackLapVerEnd) / 2;
		int posBlackLapVerWidth  = posBlackLapVerEnd - posBlackLapVerStart + 1;

		int posWhiteLapVerCenter = (posWhiteLapVerStart + posWhiteLapVerEnd) / 2;
		int posWhiteLapVerWidth  = posWhiteLapVerEnd - posWhiteLapVerStart + 1;

		// Horizontal, Vertical BlackLine or WhiteLine ratio
		double ratioLapBlackHor  = (double)countBlackHor / (double)countCircleHor;
		double ratioLapBlackVer  = (double)countBlackVer / (double)countCircleVer;
		double ratioLapWhiteHor  = (double)countWhiteHor / (double)countCircleHor;
		double ratioLapWhiteVer  = (double)countWhiteVer / (double)countCircleVer;

		// Horizontal, Vertical BlackLine or WhiteLine ratio 
		double ratioLapBlackMin  = (ratioLapBlackHor < ratioLapBlackVer) ? ratioLapBlackHor : ratioLapBlackVer;
		double ratioLapBlackMax  = (ratioLapBlackHor > ratioLapBlackVer) ? ratioLapBlackHor : ratioLapBlackVer;
		double ratioLapBlackAvg  = (ratioLapBlackHor + ratioLapBlackVer) / 2.0;

		double ratioLapWhiteMin  = (ratioLapWhiteHor < ratioLapWhiteVer) ? ratioLapWhiteHor : ratioLapWhiteVer;
		double ratioLapWhiteMax  = (ratioLapWhiteHor > ratioLapWhiteVer) ? ratioLapWhiteHor : ratioLapWhiteVer;
		double ratioLapWhiteAvg  = (ratioLapWhiteHor + ratioLapWhiteVer) / 2.0;

		// Geometry
		double geoLapBlackCenterHor = (double)Math.abs(posCircleLapHorCenter - posBlackLapHorCenter) / (double)posCircleLapHorWidth;
		double geoLapBlackCenterVer = (double)Math.abs(posCircleLapVerCenter - posBlackLapVerCenter) / (double)posCircleLapVerWidth;
		double geoLapBlackCenterAvg = (geoLapBlackCenterHor + geoLapBlackCenterVer) / 2.0;
		double geoLapBlackCenterMin = (geoLapBlackCenterHor < geoLapBlackCenterVer) ? geoLapBlackCenterHor :  geoLapBlackCenterVer ;

		double geoLapBlackWidthHor  = (double)posBlackLapHorWidth / (double)posCircleLapHorWidth;
		double geoLapBlackWidthVer  = (double)posBlackLapVerWidth / (double)posCircleLapVerWidth;
		double geoLapBlackWidthAvg  = (geoLapBlackWidthHor + geoLapBlackWidthVer) / 2.0;
		double geoLapBlackWidthMax  = (geoLapBlackWidthHor > geoLapBlackWidthVer) ? geoLapBlackWidthHor :  geoLapBlackWidthVer;
		double geoLapBlackWidthMin  = (geoLapBlackWidthHor < geoLapBlackWidthVer) ? geoLapBlackWidthHor :  geoLapBlackWidthVer;

		// Laplacian Features..
		double confLaplacianRelativePosition = 0.1; // 0.1 == 10%

		int iLapSum = 0;
		int countLaplacianFeatures = 0;
		double laplacianVariance = 0;
		int iPos10percent = 0;
		int iPos90percent = 0;
		int iSumNumOfFeatures = 0;
		double laplacianFilterVariance = 0;
		int iPos10percent_filter = 0;
		int iPos90percent_filter = 0;
				
		Arrays.fill(histoLaplacian, 0);		
		for (int y = 0; y < iConerHeight; y++) {
			for (int x = 0; x < iConerWidth; x++) {
				int iVal = buffImageTemplate[y * iConerWidth + x];				
				if(iVal != 0){
					iVal = buffLaplacian8Bin[y * iConerWidth + x];
					if(iVal > 0){
						histoLaplacian[buffLaplacian8[y * iConerWidth + x]] = histoLaplacian[buffLaplacian8[y * iConerWidth + x]] + 1;
						countLaplacianFeatures++;
					}
				}
			}
		}

		for(int i = 0; i < 256; i++){
			iLapSum += histoLaplacian[i] * i;
		}
		double laplacianAverage = (double)iLapSum /(double)countLaplacianFeatures;

		// 분산을 구한다.
		for(int i = 0; i < 256; i++){
			laplacianVariance += (i - laplacianAverage) * (i - laplacianAverage) * histoLaplacian[i];
		}
		laplacianVariance /= (double)countLaplacianFeatures;
				
		double laplacianStddev = Math.sqrt(laplacianVariance);

		// iPos10percent and iPos90percent are the bins where 10% of the feature pixels lie at or
		// below, and at or above, respectively. The width below counts both ends, so bins 120..210
		// give 91.
		int thresholdNumOfFeatures = (int)((double)countLaplacianFeatures * confLaplacianRelativePosition);
		// i is declared once here and reused by every later loop in this method.
		int i = 0;

		for(i = 0; i < 256 && iSumNumOfFeatures < thresholdNumOfFeatures; i ++){
			iSumNumOfFeatures += histoLaplacian[i];
			iPos10percent = i;
		}

		iSumNumOfFeatures = 0;
		for(i = 255; i >= 0 && iSumNumOfFeatures < thresholdNumOfFeatures; i --){
			iSumNumOfFeatures += histoLaplacian[i];
			iPos90percent = i;
		}

		
		double laplacianFeatureWidth = iPos90percent - iPos10percent + 1;

		Arrays.fill(histoLaplacian, 0);
		iLapSum = 0;
		int countLaplacianFilterFeatures = 0;

		for (int y = 0; y < iConerHeight; y++) {
			for (int x = 0; x < iConerWidth; x++) {
				int iVal = buffImageTemplate[y * iConerWidth + x];				
				if(iVal != 0){
					iVal = buffLaplacian8BinFilter[y * iConerWidth + x];
					if(iVal > 0){
						histoLaplacian[buffLaplacian8[y * iConerWidth + x]] = histoLaplacian[buffLaplacian8[y * iConerWidth + x]] + 1;
						countLaplacianFilterFeatures++;
					}
				}
			}
		}

		for(i = 0; i < 256; i++){
			iLapSum += histoLaplacian[i] * i;
		}

		double laplacianFilterAverage 		= (double)iLapSum /(double)countLaplacianFilterFeatures;
		// 분산을 구한다.
		for(i = 0; i < 256; i++){
			laplacianFilterVariance += (i - laplacianFilterAverage) * (i - laplacianFilterAverage) * histoLaplacian[i];
		}
		laplacianFilterVariance /= countLaplacianFilterFeatures;
				
		double laplacianFilterStddev = Math.sqrt(laplacianFilterVariance);

		thresholdNumOfFeatures = (int)(countLaplacianFilterFeatures * confLaplacianRelativePosition);
		iSumNumOfFeatures = 0;
		for(i = 0; i < 256 && iSumNumOfFeatures < thresholdNumOfFeatures; i ++){
			iSumNumOfFeatures += histoLaplacian[i];
			iPos10percent_filter = i;
		}

		iSumNumOfFeatures = 0;
		for(i = 255; i >= 0  && iSumNumOfFeatures < thresholdNumOfFeatures; i --){
			iSumNumOfFeatures += histoLaplacian[i];
			iPos90percent_filter = i;
		}

		double laplacianFilterFeatureWidth 		 = iPos90percent_filter - iPos10percent_filter + 1;

		// Original Feature value
	    double orgVariance = 0;
        double orgFeatureWidth = 0.0;
		int iPos10percent_Org = 0;
		int iPos90percent_Org = 0;
		double orgStddev = 0;

		Arrays.fill(histoLaplacian, 0);
		countLaplacianFeatures = 0;
		for (int y = 0; y < iConerHeight; y++) {
			for (int x = 0; x < iConerWidth; x++) {
				int iVal = buffImageTemplate[y * iConerWidth + x];				
				if(iVal != 0){
					iVal = buffLaplacian8Bin[y * iConerWidth + x];
					if(iVal > 0){
						// This histogram covers scaled intensity (buffImg32) rather than the
						// Laplacian, at the pixels that passed the Laplacian threshold.
						histoLaplacian[buffImg32[y * iConerWidth + x]] = histoLaplacian[buffImg32[y * iConerWidth + x]] + 1;
						countLaplacianFeatures++;
					}
				}
			}
		}

        iLapSum = 0;
		for(i = 0; i < 256; i++){
			iLapSum += histoLaplacian[i] * i;
		}
		double orgAverage = (double)iLapSum / (double)countLaplacianFeatures;

		// 분산을 구한다.
		for(i = 0; i < 256; i++){
			orgVariance += (i - orgAverage) * (i - orgAverage) * histoLaplacian[i];
		}
		orgVariance /= countLaplacianFeatures;

		orgStddev = Math.sqrt(orgVariance);

		thresholdNumOfFeatures = (int)(countLaplacianFeatures * confLaplacianRelativePosition);
		iSumNumOfFeatures = 0;
		for(i = 0; i < 256 && iSumNumOfFeatures < thresholdNumOfFeatures; i ++){
			iSumNumOfFeatures += histoLaplacian[i];
			iPos10percent_Org = i;
		}

		iSumNumOfFeatures = 0;
		for(i = 255; i >= 0 && iSumNumOfFeatures < thresholdNumOfFeatures; i --){
			iSumNumOfFeatures += histoLaplacian[i];
			iPos90percent_Org = i;
		}
		orgFeatureWidth = iPos90percent_Org - iPos10percent_Org + 1;
		
		// ratioCF_AT is the fraction of all candidates where both cross tests pass. ratioCF_AL is
		// that count over candidates that passed the Laplacian test. Example: 30 of 600 candidates
		// gives 0.05, which scores 3 below.
		double ratioCF_AT = (double)countCheckCrossFeaturesTrue / (double)countCheckCrossFeaturesTotal;
		double ratioCF_AL = (double)countCheckCrossFeaturesTrue / (double)countCheckCrossFeaturesLap;
		double ratioCF2_AT = (double)countCheckCrossFeatures2True / (double)countCheckCrossFeatures2Total;
		double ratioCF2_AL = (double)countCheckCrossFeatures2True / (double)countCheckCrossFeatures2Lap;

		int countCheckTemplate = 0;
		int countCheckLaplacianBin = 0;
		int countCheckSobelHorVer = 0;
		int countCheckHorVerLaplacian = 0;
		Arrays.fill(buffCheckHorVerLaplacian8, (byte)0);
		
		for (int y = 0; y < iConerHeight; y++) {
			for (int x = 0; x < iConerWidth; x++) {
				int iVal = buffImageTemplate[y * iConerWidth + x];				
				if(iVal != 0){
					countCheckTemplate++;
					boolean bCheckLaplacian = false;
					boolean bCheckHorVer = false;
					if(buffLaplacian8Bin[y * iConerWidth + x] != 0){
						countCheckLaplacianBin++;
						bCheckLaplacian = true;
					}
					if(buffSobelHorVer[y * iConerWidth + x] != 0){
						bCheckHorVer = true;
						countCheckSobelHorVer++;
					}
					if(bCheckLaplacian && bCheckHorVer){
						countCheckHorVerLaplacian++;
						buffCheckHorVerLaplacian8[y * iConerWidth + x] = (byte)255;
					}
				}
			}
		}

		double cRatioLaplacian = (double)countCheckLaplacianBin / (double)countCheckTemplate;
		double cRatioSobelHorVer = (double)countCheckSobelHorVer / (double)countCheckTemplate;
		double cRatioHorVerLaplacian = (double)countCheckHorVerLaplacian / (double)countCheckTemplate;
		double cRatioHorVerLaplacianL = (double)countCheckHorVerLaplacian / (double)countCheckLaplacianBin;
		double cRatioHorVerLaplacianS = (double)countCheckHorVerLaplacian / (double)countCheckSobelHorVer;

		// 수식처리
		debug(String.format("+++++++++++++++++++++++++++++++++++++++++++++++++++++"));
		int [] resultScoreTemp = new int[10];
		int resultScoreSobel = 0;
		int resultScoreLaplacian = 0;
		Arrays.fill(resultScoreTemp, 0);

		// Each sub-score is 0..3 with fixed tiers. Higher ratios score higher here, while for
		// geoBlackCenterAvg lower scores higher.
		if(ratioBlackAvg >= 0.30) {
			resultScoreTemp[0] = 3;
		}else if(ratioBlackAvg >= 0.25) {
			resultScoreTemp[0] = 2;
		}else if(ratioBlackAvg >= 0.20) {
			resultScoreTemp[0] = 1;
		}else{
			resultScoreTemp[0] = 0;
		}
		debug(String.format("ratioBlackAvg : %f", ratioBlackAvg));

		if(ratioBlackMin >= 0.25) {
			resultScoreTemp[1] = 3;
		}else if(ratioBlackMin >= 0.20) {
			resultScoreTemp[1] = 2;
		}else if(ratioBlackMin >= 0.15) {
			resultScoreTemp[1] = 1;
		}else{
			resultScoreTemp[1] = 0;
		}
		debug(String.format("ratioBlackMin : %f", ratioBlackMin));

		if(ratioBlackMax >= 0.35) {
			resultScoreTemp[2] = 3;
		}else if(ratioBlackMax >= 0.30) {
			resultScoreTemp[2] = 2;
		}else if(ratioBlackMax >= 0.25) {
			resultScoreTemp[2] = 1;
		}else{
			resultScoreTemp[2] = 0;
		}
		debug(String.format("ratioBlackMax : %f", ratioBlackMax));

		if(ratioWhiteMin >= 0.25) {
			resultScoreTemp[3] = 3;
		}else if(ratioWhiteMin >= 0.20) {
			resultScoreTemp[3] = 2;
		}else if(ratioWhiteMin >= 0.15) {
			resultScoreTemp[3] = 1;
		}else{
			resultScoreTemp[3] = 0;
		}
		debug(String.format("ratioWhiteMin : %f", ratioWhiteMin));
		debug(String.format("ratioWhiteMax : %f", ratioWhiteMax));
		debug(String.format("ratioWhiteAvg : %f", ratioWhiteAvg));

		if(geoBlackWidthAvg >= 0.95) {
			resultScoreTemp[4] = 3;
		}else if(geoBlackWidthAvg >= 0.90) {
			resultScoreTemp[4] = 2;
		}else if(geoBlackWidthAvg >= 0.80) {
			resultScoreTemp[4] = 1;
		}else{
			resultScoreTemp[4] = 0;
		}
		debug(String.format("geoBlackWidthAvg : %f", geoBlackWidthAvg));

		if(geoBlackWidthMin >= 0.90) {
			resultScoreTemp[5] = 3;
		}else if(geoBlackWidthMin >= 0.80) {
			resultScoreTemp[5] = 2;
		}else if(geoBlackWidthMin >= 0.70) {
			resultScoreTemp[5] = 1;
		}else{
			resultScoreTemp[5] = 0;
		}
		debug(String.format("geoBlackWidthMin : %f", geoBlackWidthMin));

		if(geoBlackCenterAvg <= 0.05) {
			resultScoreTemp[6] = 3;
		}else if(geoBlackCenterAvg <= 0.10) {
			resultScoreTemp[6] = 2;
		}else if(geoBlackCenterAvg <= 0.15) {
			resultScoreTemp[6] =1;
		}else{
			resultScoreTemp[6] = 0;
		}
		debug(String.format("geoBlackCenterAvg : %f", geoBlackCenterAvg));

		if(ratioCF_AT >= 0.05) {
			resultScoreTemp[7] = 3;
		}else if(ratioCF_AT >= 0.03) {
			resultScoreTemp[7] = 2;
		}else if(ratioCF_AT >= 0.01) {
			resultScoreTemp[7] =1;
		}else{
			resultScoreTemp[7] = 0;
		}
		debug(String.format("ratioCF_AT : %f", ratioCF_AT));

		if(ratioCF_AL >= 0.80) {
			resultScoreTemp[8] = 3;
		}else if(ratioCF_AL >= 0.70) {
			resultScoreTemp[8] = 2;
		}else if(ratioCF_AL >= 0.50) {
			resultScoreTemp[8] =1;
		}else{
			resultScoreTemp[8] = 0;
		}
		debug(String.format("ratioCF_AL : %f", ratioCF_AL));

		debug(String.format("sobelValueAvg : %f", sobelValueAvg));
		debug(String.format("sobelValueMin : %f", sobelValueMin));
		debug(String.format("sobelValueMax : %f", sobelValueMax));
		debug(String.format("sobelValueNZAvg : %f", sobelValueNZAvg));
		debug(String.format("sobelValueNZMin : %f", sobelValueNZMin));
		debug(String.format("sobelValueNZMax : %f", sobelValueNZMax));

		debug(String.format("ratioLapBlackAvg : %f", ratioLapBlackAvg));
		debug(String.format("ratioLapBlackMax : %f", ratioLapBlackMax));

		debug(String.format("laplacianAverage : %f", laplacianAverage));
		debug(String.format("laplacianFeatureWidth : %f", laplacianFeatureWidth));
		debug(String.format("iPos10percent : %d", iPos10percent));
		debug(String.format("iPos90percent : %d", iPos90percent));
		debug(String.format("thresholdLaplacianOtsu2 : %d", thresholdLaplacianOtsu2));

		debug(String.format("laplacianFilterAverage : %f", laplacianFilterAverage));
		debug(String.format("laplacianFilterFeatureWidth : %f", laplacianFilterFeatureWidth));
		debug(String.format("iPos10percent_filter : %d", iPos10percent_filter));
		debug(String.format("iPos90percent_filter : %d", iPos90percent_filter));

		debug(String.format("orgFeatureWidth : %f", orgFeatureWidth));

		debug(String.format("\nthresholdLaplacianOtsu : %d\n", thresholdLaplacianOtsu));
		resultScoreTemp[9] = 0;
		int checkEssentialOtsu = 0;

		// The Otsu threshold picks the rule for sub-score 9. Above 128 it scores 3. Below 64 it
		// scores 1 only if all seven checks pass. For 64..99 it scores 1 only if all six pass. For
		// 100..128 it scores 2 only if all five pass. Any single failed check makes it 0.
		if(thresholdLaplacianOtsu > 128){
			resultScoreTemp[9] = 3;
		}else if(thresholdLaplacianOtsu < 64){
			checkEssentialOtsu = 0;
			if(geoBlackWidthAvg < 0.90){
				checkEssentialOtsu++;
			}
			if(ratioWhiteAvg < 0.3){
				checkEssentialOtsu++;
			}
			if(ratioWhiteMin < 0.15){
				checkEssentialOtsu++;
			}
			if(ratioLapBlackAvg < 0.20){
				checkEssentialOtsu++;
			}
			if(ratioLapBlackMin < 0.15){
				checkEssentialOtsu++;
			}
			if(ratioCF_AT < 0.03){
				checkEssentialOtsu++;
			}
			if(ratioCF_AL < 0.70){
				checkEssentialOtsu++;
			}

			if(checkEssentialOtsu > 0){
				resultScoreTemp[9] = 0;
			}else{
				resultScoreTemp[9] = 1;
			}
		}else if(thresholdLaplacianOtsu < 100){
			checkEssentialOtsu = 0;
			if(geoBlackWidthAvg < 0.85){
				checkEssentialOtsu++;
			}
			if(ratioBlackAvg < 0.25){
				checkEssentialOtsu++;
			}
			if(ratioBlackMin < 0.15){
				checkEssentialOtsu++;
			}
			if(ratioWhiteAvg < 0.25){
				checkEssentialOtsu++;
			}
			if(ratioWhiteMin < 0.15){
				checkEssentialOtsu++;
			}
			if(ratioCF_AL < 0.55){
				checkEssentialOtsu++;
			}

			if(checkEssentialOtsu > 0){
				resultScoreTemp[9] = 0;
			}else{
				resultScoreTemp[9] = 1;
			}
		}else{
			checkEssentialOtsu = 0;
			if(ratioBlackAvg < 0.25){
				checkEssentialOtsu++;
			}
			if(ratioBlackMin < 0.15){
				checkEssentialOtsu++;
			}
			if(ratioWhiteAvg < 0.20){
				checkEssentialOtsu++;
			}
			if(ratioWhiteMin < 0.10){
				checkEssentialOtsu++;
			}
			if(ratioCF_AL < 0.50){
				checkEssentialOtsu++;
			}

			if(checkEssentialOtsu > 0){
				resultScoreTemp[9] = 0;
			}else{
				resultScoreTemp[9] = 2;
			}
		}

		
		// Main Process 
		for(i = 0; i < 10; i++){
			debug(String.format("resultScoreTemp[%d] : %d", i, resultScoreTemp[i]));
		}

		// Indices 0..6 come from the Sobel line and geometry measures, and 7..9 from the cross
		// features and Laplacian Otsu. The two sums feed only the release log.
		for(i = 0; i <= 6; i++){
			resultScoreSobel += resultScoreTemp[i];
		}
		for(i = 7; i <= 9; i++){
			resultScoreLaplacian += resultScoreTemp[i];
		}
		int retCnt = 1;
		int checkLocalScore = 0;

		int nSumLocalScore = 0;

		for(i = 0; i < 10; i ++){
			if(resultScoreTemp[i] <= 0){
				checkLocalScore++;
			}
			nSumLocalScore += resultScoreTemp[i];
		}
		debug(String.format("\ncheckLocalScore : %d", checkLocalScore));
		int checkLocalScoreTrue = 0;
		int nThresholdCheckLocalScore;
		// m_strCompany must be set before this call. It is compared by exact string.
		if(m_strCompany.compareTo(BSTagContants.COMPANY_PAPARECIPE_STR) == 0){
			nThresholdCheckLocalScore = 3;
		}else{	
			nThresholdCheckLocalScore = 2;
		}

		// checkLocalScore counts how many of the ten sub-scores are zero. More than 5 zeros gives
		// retCnt 0. Four or five zeros give 1. At most nThresholdCheckLocalScore zeros gives 2,
		// which the tier checks below can still lower to 0. With a threshold of 2, a count of
		// exactly 3 matches no branch and keeps the initial retCnt of 1.
		if(checkLocalScore > 5)
		{
			retCnt = 0;
		}
		else if(checkLocalScore > 3)
		{
			retCnt = 1;
		}
		else if(checkLocalScore <= nThresholdCheckLocalScore)
		{
			retCnt = 2;
			int checkScore = 0;

			// In the lowest black-ratio tier, failing 3 or more of these six sub-score checks
			// lowers the result from 2 to 0.
			if(resultScoreTemp[0] == 1)
			{
				if(resultScoreTemp[2] < 2){
					checkScore++;
				}
				if(resultScoreTemp[4] < 3){
					checkScore++;
				}
				if(resultScoreTemp[5] < 3){
					checkScore++;
				}
				if(resultScoreTemp[6] < 3){
					checkScore++;
				}
				if(resultScoreTemp[7] < 2){
					checkScore++;
				}
				if(resultScoreTemp[8] < 2){
					checkScore++;
				}

				if(checkScore >= 3){
					retCnt = 0;
				}
				debug(String.format("resultScoreTemp[0] == 1, checkScore : %d, nSumLocalScore : %d\n", checkScore, nSumLocalScore));
			}
			else if(resultScoreTemp[0] == 2)
			{
				// In the middle tier, failing 8 or more of these 15 checks lowers the result to 0.
				if(resultScoreTemp[4] < 2){
					checkScore++;
				}
				if(resultScoreTemp[5] < 2){
					checkScore++;
				}
				if(resultScoreTemp[6] < 2){
					checkScore++;
				}
				if(resultScoreTemp[7] < 2){
					checkScore++;
				}

				if(ratioCF_AL < 0.60){
					checkScore++;
				}
				if(ratioCF2_AT < 0.04){
					checkScore++;
				}

				if(geoLapBlackWidthAvg < 0.80){
					checkScore++;
				}
				if(ratioLapBlackAvg < 0.20){
					checkScore++;
				}
				if(laplacianAverage < 128){
					checkScore++;
				}
				if(geoLapBlackCenterMin > 0.05){
					checkScore++;
				}
				if(geoLapBlackCenterAvg > 0.10){
					checkScore++;
				}
				if(ratioBlackMax < 0.30){
					checkScore++;
				}
				if(ratioWhiteAvg < 0.25){
					checkScore++;
				}
				if(ratioWhiteMin < 0.20){
					checkScore++;
				}
				if(ratioWhiteMax < 0.30){
					checkScore++;
				}

				if(checkScore >= 8){
					retCnt = 0;
				}
				debug(String.format("resultScoreTemp[0] == 2, checkScore : %d, nSumLocalScore : %d\n", checkScore, nSumLocalScore));
			}
			else if(resultScoreTemp[0] == 3)
			{
				// In the top tier the 19 checks run only when the Laplacian Otsu is below 128.
				// Otherwise checkScore stays 0 and the result stays 2. A first sub-score of 0
				// skips all tier checks.
				if(thresholdLaplacianOtsu < 128){
					if(ratioWhiteMax < 0.40){
						checkScore++;
					}
					if(sobelValueAvg < 25){
						checkScore++;
					}
					if(sobelValueMin < 20){
						checkScore++;
					}
					if(sobelValueMax < 30){
						checkScore++;
					}
					if(sobelValueNZAvg < 45){
						checkScore++;
					}
					if(sobelValueNZMin < 40){
						checkScore++;
					}
					if(sobelValueNZMax < 50){
						checkScore++;
					}
					if(ratioLapBlackAvg < 0.30){
						checkScore++;
					}
					if(ratioLapBlackMax < 0.34){
						checkScore++;
					}
					if(laplacianAverage < 155){
						checkScore++;
					}
					if(laplacianFeatureWidth < 100){
						checkScore++;
					}
					if(iPos10percent < 127){
						checkScore++;
					}
					if(iPos90percent < 210){
						checkScore++;
					}
					if(thresholdLaplacianOtsu2 < 170){
						checkScore++;
					}
					if(laplacianFilterAverage < 165){
						checkScore++;
					}
					if(laplacianFilterFeatureWidth < 100){
						checkScore++;
					}
					if(iPos10percent_filter < 127){
						checkScore++;
					}
					if(iPos90percent_filter < 220){
						checkScore++;
					}
					if(orgFeatureWidth < 30){
						checkScore++;
					}
				}
				if(checkScore >= 8){
					retCnt = 0;
				}
				debug(String.format("resultScoreTemp[0] == 3, checkScore : %d, nSumLocalScore : %d\n", checkScore, nSumLocalScore));
			}
			// This records the number of failed tier checks for the release log.
			checkLocalScoreTrue = checkScore;
		}

		debug(String.format("+++++++++++++++++++++++++++++++++++++++++++++++++++++"));
		
		
		// 결과 출력
		debug(String.format("=============================================="));
		debug(String.format("Sobel Value Average : Hor(%.2f), Ver(%.2f)", avgSobelHor, avgSobelVer));
		debug(String.format("Sobel Value nonZero Average : Hor(%.2f), Ver(%.2f)", avgSobelHorNonZero, avgSobelVerNonZero));
		debug(String.format("Sobel Value Count nonZero : Hor(%.2f), Ver(%.2f)", avgCountSobelHorNonZero, avgCountSobelVerNonZero));

		debug(String.format("Sobel Ratio BlackLine : Hor(%.2f), Ver(%.2f)", ratioBlackHor, ratioBlackVer));
		debug(String.format("Sobel Ratio BlackLine : Avg(%.2f), Min(%.2f), Max(%.2f)", ratioBlackAvg, ratioBlackMin, ratioBlackMax));
		debug(String.format("Sobel Ratio WhiteLine : Hor(%.2f), Ver(%.2f)", ratioWhiteHor, ratioWhiteVer));
		debug(String.format("Sobel Ratio WhiteLine : Avg(%.2f), Min(%.2f), Max(%.2f)", ratioWhiteAvg, ratioWhiteMin, ratioWhiteMax));

		debug(String.format("Sobel Pos Center Hor : ratio(%.2f), Sobel(%d), Circle(%d)", geoBlackCenterHor, posBlackCenterHor, posCircleCenterHor));
		debug(String.format("Sobel Pos Center Ver : ratio(%.2f), Sobel(%d), Circle(%d)", geoBlackCenterVer, posBlackCenterVer, posCircleCenterVer));
		debug(String.format("Sobel Pos Center Hor/Ver : average(%.2f)", geoBlackCenterAvg));

		debug(String.format("Sobel Pos Width Hor : ratio(%.2f), Sobel(%d), Circle(%d)", geoBlackWidthHor, posBlackWidthHor, posCircleWidthHor));
		debug(String.format("Sobel Pos Width Ver : ratio(%.2f), Sobel(%d), Circle(%d)", geoBlackWidthVer, posBlackWidthVer, posCircleWidthVer));
		debug(String.format("Sobel Pos Width Hor/Ver : average(%.2f)", geoBlackWidthAvg));
		debug(String.format("Sobel Pos Width Hor/Ver : Max(%.2f)", geoBlackWidthMax));

		debug(String.format("=============================================="));
		
		// The log is one space-separated line: the ROI-relative centre and radius, then
		// fixed-position fields. Inserting or reordering a field shifts every column after it.
		if(m_ReleaseLog){
			String strData0 = String.format("%d %d %d", iCircleX, iCircleY, radius);

			String strData1 = String.format("%d %d %d %d %d %d %d %d %d %d %d %d %d %d %d %d %d", 
				m_DebugImageType, retCnt, checkLocalScoreTrue, 
				resultScoreTemp[0], resultScoreTemp[1], resultScoreTemp[2], 
				resultScoreTemp[3], resultScoreTemp[4], resultScoreTemp[5], 
				resultScoreTemp[6], resultScoreTemp[7], resultScoreTemp[8], 
				resultScoreTemp[9], checkEssentialOtsu, 
				resultScoreSobel + resultScoreLaplacian, resultScoreSobel, resultScoreLaplacian);
			String strData2 = String.format(" %.2f %.2f %.2f",
				ratioBlackAvg, ratioBlackMin, ratioBlackMax);
			String strData3 = String.format(" %.2f %.2f %.2f",
				ratioWhiteAvg, ratioWhiteMin, ratioWhiteMax);
			String strData4 = String.format(" %.2f %.2f %.2f", 
				geoBlackWidthAvg, geoBlackWidthMin, geoBlackWidthMax);
			String strData5 = String.format(" %.2f %.2f %.2f", 
				geoBlackCenterAvg, (geoBlackCenterHor < geoBlackCenterVer) ? geoBlackCenterHor : geoBlackCenterVer, (geoBlackCenterHor > geoBlackCenterVer) ? geoBlackCenterHor : geoBlackCenterVer);
			String strData6 = String.format(" %.1f %.1f %.1f", 
				(avgSobelHor + avgSobelVer)/2.0, (avgSobelHor < avgSobelVer) ? avgSobelHor:avgSobelVer, (avgSobelHor > avgSobelVer)? avgSobelHor:avgSobelVer);
			String strData7 = String.format(" %.1f %.1f %.1f", 
				(avgSobelHorNonZero + avgSobelVerNonZero)/2.0, (avgSobelHorNonZero < avgSobelVerNonZero)?avgSobelHorNonZero:avgSobelVerNonZero, (avgSobelHorNonZero > avgSobelVerNonZero)?avgSobelHorNonZero:avgSobelVerNonZero);
			String strData8 = String.format(" %d %d %d %d %.3f %.3f",
				countCheckCrossFeaturesLap, countCheckCrossFeaturesOrg, countCheckCrossFeaturesTrue, countCheckCrossFeaturesTotal, (double)countCheckCrossFeaturesTrue / (double)countCheckCrossFeaturesTotal, 
				(double)countCheckCrossFeaturesTrue / (double)countCheckCrossFeaturesLap
			);
			String strData9 = String.format(" %d %d %d %d %.3f %.3f",
				countCheckCrossFeatures2Lap, countCheckCrossFeatures2Org, countCheckCrossFeatures2True, countCheckCrossFeatures2Total, (double)countCheckCrossFeatures2True / (double)countCheckCrossFeatures2Total, 
				(double)countCheckCrossFeatures2True / (double)countCheckCrossFeatures2Lap
			);
			String strData10 = String.format(" %.2f %.2f %.2f",
				ratioLapBlackAvg, ratioLapBlackMin, ratioLapBlackMax);
			String strData11 = String.format(" %.2f %.2f %.2f",
				ratioLapWhiteAvg, ratioLapWhiteMin, ratioLapWhiteMax);
			String strData12 = String.format(" %.2f %.2f %.2f", 
				geoLapBlackCenterAvg, (geoLapBlackCenterHor < geoLapBlackCenterVer) ? geoLapBlackCenterHor : geoLapBlackCenterVer, (geoLapBlackCenterHor > geoLapBlackCenterVer) ? geoLapBlackCenterHor : geoLapBlackCenterVer);			
			String strData13 = String.format(" %.2f %.2f %.2f", 
				geoLapBlackWidthAvg, geoLapBlackWidthMin, geoLapBlackWidthMax);			
			String strData14 = String.format(" %.2f %.2f %.0f %d %d %d %d", 
				laplacianAverage, laplacianStddev, laplacianFeatureWidth, iPos10percent, iPos90percent, thresholdLaplacianOtsu, thresholdLaplacianOtsu2);			
			String strData15 = String.format(" %.2f %.2f %.0f %d %d", 
				laplacianFilterAverage, laplacianFilterStddev, laplacianFilterFeatureWidth, iPos10percent_filter, iPos90percent_filter);			
			String strData16 = String.format(" %.2f %.2f %.0f %d %d", 
				orgAverage, orgStddev, orgFeatureWidth, iPos10percent_Org, iPos90percent_Org);
			String strData17 = String.format(" %.2f %.2f %d %d %d", 
				avgHistoCFLap, stdHistoCFLap, posWidthHistoCFLap, posMinHistoCFLap, posMaxHistoCFLap);
			String strData18 = String.format(" %.2f %.2f %d %d %d", 
				avgHistoCF2Lap, stdHistoCF2Lap, posWidthHistoCF2Lap, posMinHistoCF2Lap, posMaxHistoCF2Lap);
			String strData19 = String.format(" %.2f %.2f %d %d %d", 
				avgHistoCFOrg, stdHistoCFOrg, posWidthHistoCFOrg, posMinHistoCFOrg, posMaxHistoCFOrg);
			String strData20 = String.format(" %.2f %.2f %d %d %d", 
				avgHistoCF2Org, stdHistoCF2Org, posWidthHistoCF2Org, posMinHistoCF2Org, posMaxHistoCF2Org);
			String strData21 = String.format(" %.3f %.3f %.3f %.3f %.3f", 
				cRatioLaplacian, cRatioSobelHorVer, cRatioHorVerLaplacian, cRatioHorVerLaplacianL, cRatioHorVerLaplacianS);			
			String strData = strData1 + strData2 + strData3 + strData4 + strData5 + strData6 + strData7 + strData8 + strData9 + 
				strData10 + strData11 + strData12 + strData13 + strData14 + strData15 + strData16 + strData17 + strData18 + strData19 + strData20;

			strData += strData21;
			m_strReleaseLog = strData0 + " " + strData;
		}
	
		// 이미지 구조체에 기입
		objResult.setResultMat(matSrcGBlur);
		// scoreFinal stays 0 throughout this method, so both matching values are set to 0.
		objResult.setMatchingThreshold2((float)scoreFinal);
		objResult.setMatchingValue2((float)scoreFinal);

		// 비표 정품여부 기입
		debug(String.format("=============================================="));
		// retCnt maps to setTrueFalse as follows: 2 gives 1, 1 gives -1, and anything else gives
		// 0.
		if(retCnt == 2)
		{
			objResult.setTrueFalse(1);
			debug(String.format("          비표 확인결과 : 정품"));
		}
		else if(retCnt == 1)
		{
			objResult.setTrueFalse(-1);
			debug(String.format("          비표 확인결과 : 재인증"));
		}
		else
		{
			objResult.setTrueFalse(0);
			debug(String.format("          비표 확인결과 : 가품"));
		}
		debug(String.format("=============================================="));
		// matSrcGBlur stays with the result; the other working images are freed here.
		matSrc.release();
		matSrcInv.release();
		matTemplate.release();
		matTemplateSrc.release();
		matTemplateSrcCheck.release();
		return objResult;
	}

	/**
	 * The corners are split by y around the centre. Points with y equal to center.y go to the
	 * bottom pair. Exactly two must fall on each side, or the two-element buffers overflow or stay
	 * partly null.
	 */
	public List<org.opencv.core.Point> sortCorners(List<org.opencv.core.Point> corners, org.opencv.core.Point center)
	{
		List<org.opencv.core.Point> top  = new ArrayList<org.opencv.core.Point>();
		List<org.opencv.core.Point> bot  = new ArrayList<org.opencv.core.Point>();
		List<org.opencv.core.Point> ret  = new ArrayList<org.opencv.core.Point>();
		
        org.opencv.core.Point[] cornersBuf = new org.opencv.core.Point[corners.size()];
        org.opencv.core.Point[] topBuf = new org.opencv.core.Point[2];
        org.opencv.core.Point[] botBuf = new org.opencv.core.Point[2];

		int topCnt = 0;
		int botCnt = 0;

		corners.toArray(cornersBuf);
		for (int i = 0; i < corners.size(); i++)
		{
			if (cornersBuf[i].y < center.y)
			{
				topBuf[topCnt] = cornersBuf[i];
				topCnt++;
			}
			else
			{
				botBuf[botCnt] = cornersBuf[i];
				botCnt++;
			}
		}
		// The caller's list is emptied. Only the returned list holds the points.
		corners.clear();

		// Within each pair the smaller x goes left, and on equal x the first one found goes left.
		// The result is always in the order top-left, top-right, bottom-left, bottom-right.
		org.opencv.core.Point tl = topBuf[0].x > topBuf[1].x ? topBuf[1] : topBuf[0];
		org.opencv.core.Point tr = topBuf[0].x > topBuf[1].x ? topBuf[0] : topBuf[1];
		org.opencv.core.Point bl = botBuf[0].x > botBuf[1].x ? botBuf[1] : botBuf[0];
		org.opencv.core.Point br = botBuf[0].x > botBuf[1].x ? botBuf[0] : botBuf[1];
		ret.add(tl);
		ret.add(tr);
		ret.add(bl);
		ret.add(br);
		return ret;
	}

	/**
	 * The check passes when the parity bit makes the total number of '1' characters even. Example:
	 * "1011" has three ones, so it needs "1". Characters other than '1' are not counted, and a
	 * parity string other than "0" or "1" always fails.
	 */
	public boolean bCheckEvenParity(String strData, String strParity)
	{
		int nCnt = 0;
		boolean bOK = false;
		for(int i = 0; i < strData.length(); i++){
			if (strData.substring(i, i + 1).compareTo("1") == 0){
				nCnt++;
			}
		}

		if((nCnt % 2 == 1) && strParity.compareTo("1") == 0){
			bOK = true;
		}
		else if((nCnt % 2 == 0) && strParity.compareTo("0") == 0){
			bOK = true;
		}
		else{
			bOK = false;
		}

		return bOK;
	}

	/**
	 * Locates and decodes data tags, and keeps the company code of the latest decode in m_strCompany.
	 */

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
                                    objResult.setDataCodeMode(BSTagContants.DATACODE_MODE_21);
                                    // Two rows of LENGTH characters joined by one '_', so rows of
                                    // 21 characters give 43. This is also the column count the
                                    // vote runs over.
                                    nLength2 = (BSTagContants.LENGTH * 2) + 1;

                                    ///////////////////////////////////////////////////////////////
                                    //
                                    // DataCode 길이 검사
                                    //
                                    ///////////////////////////////////////////////////////////////
                                    if (objResult.getDataCodeMode() == BSTagContants.DATACODE_MODE_21) {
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
                                    if (objResult.getDataCodeMode() == BSTagContants.DATACODE_MODE_21) {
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
						int nSeparatorIndex = curResult.indexOf("_");
						String row1Result = curResult.substring(0, nSeparatorIndex);
						String row2Result = curResult.substring(nSeparatorIndex + 1);

						if (row1Result.startsWith("11") == true && row2Result.startsWith("11")
								&& row1Result.endsWith("11") == true
								&& row2Result.endsWith("11") == true
								&& nSeparatorIndex == BSTagContants.LENGTH) {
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
					int bitCountOther = 0;
					for (int x = 0; x < 8; x++) {
						if (resultReading[x] == 1) {
							char currentBit = resultString[x].charAt(k);
							if (currentBit == '1')
								bitCount1++;
							else if (currentBit == '0')
								bitCount0++;
							else
								bitCountOther++;
						}
					}

					// This is a majority vote per position. A non-binary character wins only when
					// it outnumbers both '0' and '1'. A tie between '0' and '1' gives '0'. For
					// example, valid reads of 1, 1 and 0 give '1', and 1 and 0 give '0'. Every
					// valid read has '_' at index LENGTH, so the separator survives the vote.
					if (Math.max(bitCount1, bitCount0) < bitCountOther) {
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
				int nSeparatorIndex = strFinalDataCode.indexOf("_");
				String row1Result = strFinalDataCode.substring(0, nSeparatorIndex);
				String row2Result = strFinalDataCode.substring(nSeparatorIndex + 1);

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
	/**
	 * Returns two row indices, not a point. x is the first row after the white band and y is the
	 * bottom row. Each stays -1 if not found, and both stay -1 when no row has a run over 300
	 * pixels, as with a width of 300 or less.
	 */
	private org.opencv.core.Point RemoveHorizontalEmptyLine(Mat i_objDataMat)
	{
		int y = 0;	
		int x = 0;	
		int intHeight = i_objDataMat.height();
		int intWidth = i_objDataMat.width();
		
		int nWhitePixelCnt = 0;
		int nWhiteLineCnt = 0;
		int nEndOfLineCnt = 0;
		boolean bStartWhiteBlank = false;
		org.opencv.core.Point pnt = new org.opencv.core.Point(-1,-1);
		
		// 흰색 판정 임계값은 200
		for(y = 0; y < intHeight && (pnt.x < 0); y++)
		{
			nWhitePixelCnt = 0;
			for(x =0; x < intWidth; x++)
			{		
				if(i_objDataMat.get(y, x)[0] > 200)
				{
					if(nWhitePixelCnt < 300) { nWhitePixelCnt++; }
					else
					{
						if(!bStartWhiteBlank)
						{		
							// A row with a long run breaks out early, so it never reaches the last
							// column and nWhiteLineCnt is not reset. Six such rows in a row raise
							// the count to 6, and the seventh sets bStartWhiteBlank.
							if(nWhiteLineCnt<=5){	nWhiteLineCnt++;	break;	}
							else														bStartWhiteBlank = true;
						}

						if(bStartWhiteBlank) 		break;
					}
				}
				else{						nWhitePixelCnt = 0;	}

				if(x == intWidth - 1){	
					nWhiteLineCnt = 0;						
					if(bStartWhiteBlank)
					{
						if(nEndOfLineCnt < 3)
						{
							nEndOfLineCnt++;						
						}
						else
						{
							// The fourth row that reaches the last column sets the result. If the
							// band ends at row 16 and rows 17 to 20 have no long run, pnt.x = 20 -
							// 3 = 17.
							pnt.x = y - 3;
						}
					}
				}
			}
		}

		// nEndOfLineCnt is already 3 when this loop starts. So the first later row with a white
		// run over 300 pixels sets pnt.y at once, and the counter is never raised here.
		for(; y < intHeight; y++)
		{
			if(pnt.y < 0)
			{
				nWhitePixelCnt = 0;
				for(x =0; x < intWidth; x++)
				{
					if(i_objDataMat.get(y, x)[0] > 200)
					{
						if(nWhitePixelCnt < 300) { nWhitePixelCnt++; continue; }

						if(nEndOfLineCnt < 3)
						{
							nEndOfLineCnt++;
						}
						else
						{
							pnt.y = y - 3;						
							break;
						}						
						
					}
					else{	nWhitePixelCnt = 0;	}
				}
			}

			if(pnt.x >= 0 && pnt.y >= 0){					
				break;
			}
		}

		debug(String.format("RemoveHorizontalEmptyLine() 종료 - pnt.x, pnt.y : (%d, %d)", (int)pnt.x, (int)pnt.y));
		return pnt;
	}
	
	private org.opencv.core.Point RemoveVerticalEmptyLine(Mat i_objMat)
	{
		int x = 0;
		int y = 0;
		int intHeight = i_objMat.height();
		int intWidth = i_objMat.width();
		int intLeft = 0;
		org.opencv.core.Point pnt = new org.opencv.core.Point(-1,-1);
		boolean bStartWhiteLine = false;
		double[] dbData;
		ArrayList<AtomicInteger> lstDatas = new ArrayList<AtomicInteger>();

	
		for(x = 0; x < intWidth; x++)
		{
			AtomicInteger objData = new AtomicInteger(0);
			for(y = 0; y < intHeight; y++)
			{
				int nV = 0;
				dbData = i_objMat.get(y, x);
				if (dbData != null) {
					for (double dbValue : dbData) {
						nV += dbValue;
					}
					nV /= dbData.length;
				}
				objData.addAndGet(nV);
			}
			lstDatas.add(objData);
		}
		
		// The five bright columns need not be adjacent, since a darker column does not clear
		// intLeft. The same holds for the five dark columns that end the scan.
		for(x = 0; x < intWidth; x++)
		{
			int nAvg = lstDatas.get(x).get() / intHeight;
			if(!bStartWhiteLine)
			{
				if(nAvg >= 150)
				{
					if(++intLeft >= 5){
						intLeft = 0;
						bStartWhiteLine = true;
						continue;
					}
				}
			}
			else
			{
				if(nAvg < 150)
				{
					if(++intLeft >= 5){
						// intLeft is 5 here, so pnt.x = x - 4. With dark columns 20 to 24, pnt.x =
						// 20.
						pnt.x = x-intLeft+1;
						break;
					}
				}
			}			
		}
		intLeft = 0;
		bStartWhiteLine = false;
		for(x = 0; x < intWidth; x++)
		{
			int nAvg = lstDatas.get(intWidth - x-1).get() / intHeight;
			if(!bStartWhiteLine)
			{
				if(nAvg >= 150)
				{
					if(++intLeft >= 5){
						intLeft = 0;
						bStartWhiteLine = true;
						continue;
					}
					
				}
			}
			else
			{
				if(nAvg < 150)
				{

					if(++intLeft >= 5){
						// intLeft is 5, so pnt.y = intWidth - x + 4: one past the outer dark column,
						// as the band's end is exclusive. With width 100 and dark columns 65 to 69
						// (the fifth, 65, at x = 34), this gives 70.
						pnt.y = intWidth-x+intLeft-1;
						break;
					}
					
				}
			}						
		}
		return pnt;
	}
	
	private Mat scanImageRetry(Mat i_objMat, boolean isFirst, int typeOfAlgorithm)
	{
		int intHeight = i_objMat.height();
		int intWidth = i_objMat.width();
		int intBytes = 1 * intHeight * intWidth;
		byte[] buff = new byte[intBytes];
		int total = 0;
		
		if(isFirst)
		{
			if(typeOfAlgorithm == 0){
				// buff holds one byte per pixel, so this expects a single-channel 8-bit Mat. The
				// threshold is written into the caller's Mat.
				i_objMat.get(0, 0, buff);
				for(int i=0; i<intHeight; i++)
					for(int j=0; j<intWidth; j++)
						total += buff[i*intWidth+j]&0xFF;
				// The mean is cut to an integer before scaling, so a mean of 128.6 gives a
				// threshold of 115.2.
				double dbThres = total/(intHeight*intWidth) * 0.9f;
				try
				{
					Imgproc.threshold(i_objMat, i_objMat, dbThres, 255, Imgproc.THRESH_BINARY);
				}
				catch(Exception ex)
				{
					debug(String.format("Exception occurred when applying threshold filter.", ex));
					return null;
				}
			}
			else if(typeOfAlgorithm == 1){
				try
				{
					// 별도 Otsu Thresholding 함수를 이용한다.
					i_objMat = ImgProcOtsu(i_objMat, new Rect((int)(intWidth * 0.1), (int)(intHeight * 0.20), (int)(intWidth * 0.80), (int)(intHeight * 0.6)));
				}
				catch(Exception ex)
				{
					debug(String.format("Exception occurred when applying threshold filter.", ex));
					return null;
				}
			}
		}
		
		// Returns a copy. Any other isFirst or typeOfAlgorithm value copies the input unchanged,
		// and null means the filter threw.
		return i_objMat.clone();
	}
	
	/**
	 * Returns the largest count of dark pixels (below 50) seen in a row before its fifth bright
	 * pixel. Rows that never reach five bright pixels add nothing.
	 */
	private int findWidthOfStartPattern(Mat i_objMat)
	{
		int intStartY = -1;
		StringBuffer sbCode_string = new StringBuffer();					
		
	    Rect rect = new Rect(0, 0, i_objMat.width(), i_objMat.height());
	        	    
	    byte[] data = new byte[rect.height * rect.width];
	    int iVal[] =new int[rect.height * rect.width];
	    int maxBlackLenX = 0;
	    int maxBlackLenY = 0;
	    
	    i_objMat.get(0, 0, data);
	    for(int i=0;i<rect.height; i++){
	     	for(int k=0;k<rect.width; k++){
	 	    	if(data[rect.width*i+k] <0)
	 	    		iVal[rect.width*i+k] = (data[rect.width*i+k]+256);
	 	    	else
	 	    		iVal[rect.width*i+k] = data[rect.width*i+k];	
	     	}
	    }
		int nRowFindCount = 0;
	    for(int p = 0;  p < rect.height; p++){
	    	int nWhiteLen = 0;
	    	int nBlackLen = 0;
	    	for(int q = 0; q < rect.width && p < rect.height; q++){
	    		if(nRowFindCount >= 3){
	    			p = rect.height;
	    			break;
	    		}
	    		
	    		if(iVal[p*rect.width+q] < 50)
	    		{
	    			nBlackLen++;
	    		}
	    		else
	    		{
	    			nWhiteLen++;
	    			if(nWhiteLen >= 5){
	    				q = rect.width;
	    				if(nBlackLen > maxBlackLenX){
	    					maxBlackLenX = nBlackLen;	// 최대 길이 갱신
	    				}
	    				
	    				// 검은 구간이 5픽셀을 넘으면 시작 패턴 행으로 센다.
	    				if(nBlackLen > 5){
	    					maxBlackLenY++;
	    					if(intStartY == -1){
	    						intStartY = p;
	    					}
	    					break;
	    				}else{
	    					// After more than 10 start-pattern rows, each row with 5 or fewer dark
	    					// pixels counts toward stopping. The third such row ends the scan at
	    					// the next row.
	    					if(maxBlackLenY>10){
	    						nRowFindCount++;	// 3회가 되면 scan을 중지한다.
	    					}
	    					break;
	    				}
	    			}
	    		}
	    			
			}
	    }
	    
		return maxBlackLenX;
	}
	
	private int RemoveWhteBorder(Mat i_objDataMat)
	{
		int iRet = 0;	
		int intHeight = i_objDataMat.height();
		int intWidth = i_objDataMat.width();
		byte[] buff = new byte[(int) i_objDataMat.total()]; //bytePerPixel = 1
		i_objDataMat.get(0,0, buff);
		
		int[] whiteModuleLength = new int[intHeight];
		int[] whiteModuleStart = new int[intHeight];
		int[] whiteModuleEnd = new int[intHeight];
		
		int x, y;
		int isSkipOnce = 0;
		
		Arrays.fill(whiteModuleLength, 0);
		Arrays.fill(whiteModuleStart, 0);
		Arrays.fill(whiteModuleEnd, 0);
		
		for(y=1; y<intHeight-1; y++){ // 첫행과 마지막행을 피한다
			int wStartX = -1;
			int wEndX = 0;
			int wLen = 0;
			int wMaxStartX = 0;
			int wMaxEndX = 0;
			int wMaxLen = 0;
			
			int iValPrev, iVal, iValNext, iValNext2;
			int iValAbove, iValBelow;
			
			iValPrev = getUBPixel(buff, y*intWidth+0);
			iValNext = getUBPixel(buff, y*intWidth+1);
			iValAbove = getUBPixel(buff, (y-1)*intWidth+0);
			iValBelow = getUBPixel(buff, (y+1)*intWidth+0);
			isSkipOnce = 0;
			// The last two columns are only read as look-ahead, so a run never starts or grows on
			// them.
			for(x=0; x<intWidth-2; x++){
				iVal = iValNext;
				iValAbove = getUBPixel(buff, (y-1)*intWidth+x);
				iValBelow = getUBPixel(buff, (y+1)*intWidth+x);
				iValNext = getUBPixel(buff, y*intWidth+(x+1));
				iValNext2= getUBPixel(buff, y*intWidth+(x+2));
				if(wStartX == -1){// 백색 영역의 시작점을 찾는다
					if(iVal == 0)
						continue;
					else{
						wStartX = x;
						wLen = 1;
					}
				}else if(iVal != 0){ 
					wEndX = x;
					wLen++;
// 선 중간의 1~2픽셀 외란은 한 번까지 허용한다.
				}else if (((iValNext != 0) || (iValNext2 != 0)) && (isSkipOnce == 0)){
					wEndX = x;
					wLen++;
					isSkipOnce = 1;
// 선분이 끝나면 지금까지 가장 긴 선분을 기억한다.
				}else{
					if(wMaxLen < wLen){
						wMaxLen = wLen;
						wMaxStartX = wStartX;
						wMaxEndX = wEndX; 
					}
					wStartX = -1;
					wEndX = 0;
					wLen = 0;
					isSkipOnce = 0;
				}
			}
			if(wMaxLen < wLen){
				wMaxLen = wLen;
				wMaxStartX = wStartX;
				wMaxEndX = wEndX; 
			}

			if(wMaxLen > intWidth * 0.7){	// 프레임 길이가 콘텐츠 전체 영역의 70%가 넘어야 인정
				whiteModuleLength[y] = wMaxLen;
				whiteModuleStart[y] = wMaxStartX;
				whiteModuleEnd[y] = wMaxEndX;
			}			
		}
		
		////////////////////////////////////////////////////////////////////////
		int countWhiteRow = 0;
		for(y=0; y<intHeight; y++){
			if(whiteModuleLength[y] > 0)
				countWhiteRow++;
		}
		int startTopY = 0;
		int endTopY = 0;
		int countTopRow = 0;
		int startBottomY = 0;
		int endBottomY = 0;
		int countBottomRow = 0;
		
		int isContinuous = 0;
		// endTopY is the qualifying row nearest the center, and startTopY is the far end of that
		// same unbroken band. Later bands are ignored because endTopY is already set.
		for(y=intHeight/2-1; y>=0; y--){
			if((isContinuous == 0) && (whiteModuleLength[y]>0) && (endTopY == 0)){
				endTopY = y;
				isContinuous = 1;
				countTopRow++;
			}else if((isContinuous == 1) && (whiteModuleLength[y]>0)){
				startTopY = y;
				countTopRow++;
			}else{
				isContinuous = 0;
			}
		}
		
		// With four or more rows, both edge rows are cleared; with two or three, only the
		// shortest. For rows 40 to 45, rows 40 and 45 are cleared and iStartRow then steps to 44.
		if(countTopRow >= 4){
			whiteModuleLength[startTopY]=0;
			whiteModuleStart[startTopY] = 0;
			whiteModuleEnd[startTopY] = 0;
			whiteModuleLength[endTopY] = 0;
			whiteModuleStart[endTopY ]= 0;
			whiteModuleEnd[endTopY] = 0;
		}else if(countTopRow >= 2){
			int MinLength, MinLengthIndex;
			MinLength= 9999;
			MinLengthIndex = 0;
			for(y=startTopY; y<=endTopY; y++){
				if(whiteModuleLength[y] < MinLength){
					MinLength = whiteModuleLength[y];
					MinLengthIndex = y;
				}
			}
			whiteModuleLength[MinLengthIndex] = 0;
			whiteModuleStart[MinLengthIndex] = 0;
			whiteModuleEnd[MinLengthIndex] = 0;
		}

		
		isContinuous = 0;
		// The lower half is scanned downward, so startBottomY is the row nearest the center.
		for(y=intHeight/2; y<intHeight; y++){
			if((isContinuous == 0) && (whiteModuleLength[y]>0) && (startBottomY == 0)){
				startBottomY = y;
				isContinuous = 1;
				countBottomRow++;
			}else if((isContinuous == 1) && (whiteModuleLength[y]>0)){
				endBottomY = y;
				countBottomRow++;
			}else{
				isContinuous = 0;
			}
		}
		if(countBottomRow >= 4){
			whiteModuleLength[startBottomY]=0;
			whiteModuleStart[startBottomY] = 0;
			whiteModuleEnd[startBottomY] = 0;
			whiteModuleLength[endBottomY] = 0;
			whiteModuleStart[endBottomY ]= 0;
			whiteModuleEnd[endBottomY] = 0;
		}else if(countBottomRow >= 2){
			int MinLength, MinLengthIndex;
			MinLength= 9999;
			MinLengthIndex = 0;
			for(y=startBottomY; y<=endBottomY; y++){
				if(whiteModuleLength[y] < MinLength){
					MinLength = whiteModuleLength[y];
					MinLengthIndex = y;
				}
			}
			whiteModuleLength[MinLengthIndex] = 0;
			whiteModuleStart[MinLengthIndex] = 0;
			whiteModuleEnd[MinLengthIndex] = 0;
		}
		//////////////////////////////////////////////////////////////////////////////////////////////	
		int iStartRow = endTopY;
		int iEndRow = startBottomY;
		int iWhiteHeight = iEndRow - iStartRow;
		int iBlackHeight = intHeight - iWhiteHeight;
		// If the inner edge row was cleared, step one row outward.
		if(whiteModuleLength[iStartRow] == 0){
			iStartRow--;
		}
		if(whiteModuleLength[iEndRow] == 0){
			iEndRow++;
		}
		iWhiteHeight = iEndRow - iStartRow + 1;

		int iLeftMin = 9999999;
		int iLeftMax = 0;
		int iRightMin = 99999999;
		int iRightMax = 0;
		
		
		for(y=startTopY; y<endBottomY; y++){
			int tempStart = whiteModuleStart[y];
			int tempEnd = whiteModuleEnd[y];
			// Zero marks a row without a frame, so a run starting at column 0 is not counted.
			if(tempStart != 0){
				if(iLeftMin > tempStart) iLeftMin = tempStart;	// 최소값 탐색
				if(iLeftMax < tempStart) iLeftMax = tempStart;	// 최대값 탐색
			}
			if(tempEnd != 0){
				if(iRightMin > tempEnd) iRightMin = tempEnd;	// 최소값 탐색
				if(iRightMax < tempEnd) iRightMax = tempEnd;	// 최대값 탐색
			}
		}
		
		int[] countWhitePixel = new int[intWidth];
		boolean[] isWhiteModule = new boolean[intWidth];
		Arrays.fill(countWhitePixel, 0);
		int lastWhitePixel=0;
		int isFoundBlack = 0;
		
		
		
		if(iStartRow < 0) iStartRow = 0;
		if(iEndRow >= intHeight) iEndRow = intHeight - 1;
		if(iLeftMin < 0) iLeftMin = 0;
		if(iLeftMax >= intWidth) iLeftMax = intWidth - 1;
		
		// If no row recorded a start, iLeftMin keeps its sentinel and this loop does not run.
		for(x=iLeftMin; x<=iLeftMax; x++){
			int iCountWhite = 0;
			int iCountWhiteOutside = 0;
			// 모듈의 백색 모듈 포함 위치 탐색 (왼쪽에서 / 오른쪽에서)
			// 탐색 증가 방향 왼쪽에서 -> 오른쪽으로 : x 증가
			for(y=iStartRow; y<=iEndRow; y++){
				if(buff[y*intWidth+x] != 0){
					iCountWhite++;
				}
			}
			countWhitePixel[x] = iCountWhite;
			isWhiteModule[x] = (iCountWhite >= (iWhiteHeight - 4));		// 백색으로 판정된 픽셀의 개수
			for(y=0;  y<iStartRow; y++){
				if(buff[y*intWidth+x] != 0){
					iCountWhiteOutside++;
				}
			}
			for(y=iEndRow+1;   y<intHeight; y++){
				if(buff[y*intWidth+x] != 0){
					iCountWhiteOutside++;
				}
			}
			
			// A column with fewer than 4 bright pixels outside the frame rows counts as white even
			// if its inside count is short. Only a column with none outside resets isFoundBlack.
			if(iCountWhiteOutside < 4){		// 모듈 외곽에 발견되는 외란 백색픽셀의 개수는 총 4픽셀 미만이어야 한다. 
				if(iCountWhiteOutside == 0) isFoundBlack = 0;
				isWhiteModule[x] = true;
			}
			if(!isWhiteModule[x])
				isFoundBlack++;
			
			// lastWhitePixel advances only while fewer than 4 non-white columns have been seen.
			if(isWhiteModule[x]==true && isFoundBlack <4){
				lastWhitePixel = x;
			}
		}
		int iStartCol;			// 시작 col index
		iStartCol = lastWhitePixel;	
		lastWhitePixel = 0;
		isFoundBlack = 0;
		
		for(x=iRightMax; x>=iRightMin; x--){
			int iCountWhite = 0;
			int iCountWhiteOutside = 0;
			// 모듈의 백색 모듈 포함 위치 탐색 (왼쪽에서 / 오른쪽에서)
			// 탐색 방향 오른쪽에서 -> 왼쪽으로 : x 감소
			for(y=iStartRow; y<=iEndRow; y++){
				if(buff[y*intWidth+x] != 0){
					iCountWhite++;
				}
			}
			countWhitePixel[x] = iCountWhite;
			isWhiteModule[x] = (iCountWhite >= (iWhiteHeight - 4));
			
			for(y=0;   y<iStartRow; y++){
				if(buff[y*intWidth+x] != 0){
					iCountWhiteOutside++;
				}
			}
			for(y=iEndRow+1;   y<intHeight; y++){
				if(buff[y*intWidth+x] != 0){
					iCountWhiteOutside++;
				}
			}
			if(iCountWhiteOutside < 4){		// 모듈 외곽에 발견되는 외란 백색픽셀의 개수는 총 4픽셀 미만이어야 한다. 
				if(iCountWhiteOutside == 0) isFoundBlack = 0;
				isWhiteModule[x] = true;
			}
			if(!isWhiteModule[x])
				isFoundBlack++;
			
			if(isWhiteModule[x]==true && isFoundBlack <4){
				lastWhitePixel = x;
			}
		}
		int iEndCol;				// 종료 col index
		iEndCol = lastWhitePixel;


		/////////////////////////////////////////////////////////////////////////////
		// 결정된 외곽 영역을 백색(255)으로 채운다
		if(iStartRow < intHeight/2){
			for(y=0; y<=iStartRow; y++)
				for(x=0; x<intWidth; x++)
					buff[y*intWidth+x] = (byte)(255);
		}
		if(iEndRow > intHeight/2){
			for(y=iEndRow; y<intHeight; y++)
				for(x=0; x<intWidth; x++)
					buff[y*intWidth+x] = (byte)(255);
		}
		if(iStartCol < intWidth / 2){
			for(y=0; y<intHeight; y++)
				for(x=0; x<=iStartCol; x++)
					buff[y*intWidth+x] = (byte)(255);
			
		}
		if(iEndCol > intWidth / 2){
			for(y=0; y<intHeight; y++)
				for(x=iEndCol; x<intWidth; x++)
					buff[y*intWidth+x] = (byte)(255);
		}	
		
		// The result is the change written into i_objDataMat; the return value is always 0.
		i_objDataMat.put(0, 0, buff);
		return iRet;
	}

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
        int iNextPixel;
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
            iNextPixel = getUBPixel(buff, iPixelPos + intWidth);
            // This is a two-bit pattern of (this row, next row). Inside the loop, iPatternPrevCur
            // == 1 means row j - 1 is 0 and row j is 1. iPatternPrevCur == 3 with iPatternCurNext
            // == 2 means rows j - 1 and j are 1 and row j + 1 is 0.
            iPatternCurNext = (iPixel << 1) | iNextPixel;
            boolScanFlag = true;
            // Only the upper half plus five rows is searched. The checks still read down to row j
            // + 5, so the image needs at least intHeight / 2 + 11 rows. Column 0 is never scanned
            // because the check reads column i - 1.
            for (j = 1; j <= intHeight / 2 + 5 && boolScanFlag; j++) {
                iPatternPrevCur = iPatternCurNext;
                iPixel = iNextPixel;
                iNextPixel = getUBPixel(buff, (j + 1) * intWidth + iPixelPos);
                iPatternCurNext = (iPixel << 1) | iNextPixel;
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
            iNextPixel = getUBPixel(buff, iPixelPos - intWidth);
            iPatternCurNext = (iPixel << 1) | iNextPixel;
            boolScanFlag = true;
            // This mirrors the top scan: rows from intHeight - 2 up to intHeight / 2 - 5, with the
            // checks reading up to five rows further up.
            for (j = intHeight - 2; j >= intHeight / 2 - 5 && boolScanFlag; j--) {
                iPatternPrevCur = iPatternCurNext;
                iPixel = iNextPixel;
                iNextPixel = getUBPixel(buff, (j - 1) * intWidth + i);
                iPatternCurNext = (iPixel << 1) | iNextPixel;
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
            iNextPixel = getUBPixel(buff, iPixelPos + 1);
            iPatternCurNext = (iPixel << 1) | iNextPixel;
            boolScanFlag = true;
            // This mirrors the top scan along rows: columns up to intWidth / 2, with the rows
            // above and below as neighbours. Row 0 is skipped because its upper neighbour would
            // lie outside the image.
            for (j = 1; j <= intWidth / 2 && boolScanFlag; j++) {
                iPatternPrevCur = iPatternCurNext;
                iPixel = iNextPixel;
                iNextPixel = getUBPixel(buff, iPixelPos + j + 1);
                iPatternCurNext = (iPixel << 1) | iNextPixel;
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
            iNextPixel = getUBPixel(buff, iPixelPos - 1);
            iPatternCurNext = (iPixel << 1) | iNextPixel;
            boolScanFlag = true;
            for (j = intWidth - 2; j >= intWidth / 2 && boolScanFlag; j--) {
                iPatternPrevCur = iPatternCurNext;
                iPixel = iNextPixel;
                iNextPixel = getUBPixel(buff, i * intWidth + j - 1);
                iPatternCurNext = (iPixel << 1) | iNextPixel;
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
                    int lenLeft = leftEndY[k] - leftStartY[k];
                    int diff = Math.abs(lenHeight - lenLeft);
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

	/**
	 * Reads the second kind of data code from an image matrix by sampling a grid
	 * of cells, thresholding each cell on its share of white pixels, and checking
	 * the start and end patterns.
	 */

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
			strCols = BSTagContants.DATACODE_LENGTH_H26;
			strRows = BSTagContants.DATACODE_LENGTH_V4;		// Data x 4
		}
		else {
			strCols = BSTagContants.DATACODE_LENGTH_H21;
			strRows = BSTagContants.DATACODE_LENGTH_V2;		// Data x 2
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
			if(strCols == BSTagContants.DATACODE_LENGTH_H21) {						// strRows == Data x 2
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

				if (strCols == BSTagContants.DATACODE_LENGTH_H26) {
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
				if(strCols == BSTagContants.DATACODE_LENGTH_H21)
					strResult.append(strRow1.toString()).append('_').append(strRow2.toString());
				else
					strResult.append(strRow1.toString()).append('_').append(strRow2.toString()).append('_')
							.append(strRow3.toString()).append('_').append(strRow4.toString());

				debug(String.format("Data Code2(%d): %s", strRow1.length(), strRow1));
				debug(String.format("Data Code2(%d): %s", strRow2.length(), strRow2));
				if(strCols == BSTagContants.DATACODE_LENGTH_H26) {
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
            strLength = BSTagContants.DATACODE_LENGTH_H26;
        } else {
            strLength = BSTagContants.DATACODE_LENGTH_H21;
        }
        Rect rect = new Rect(0, 0, i_objMat.width(), i_objMat.height());

        int maxBlackLenX = 0;
        int maxBlackLenY = 0;
        int startY = -1;

        // Sized for one byte per pixel, so a single-channel 8-bit image is expected.
        byte[] data = new byte[rect.height * rect.width];
        int[] iVal = new int[rect.height * rect.width];

        i_objMat.get(0, 0, data);

        for (int h = 0; h < rect.height; h++) {
            for (int w = 0; w < rect.width; w++) {
                int val;
                // Java bytes are signed, so adding 256 maps -128..-1 back to 128..255. For
                // example, -56 becomes 200.
                if (data[rect.width * h + w] < 0)
                    val = data[rect.width * h + w] + 256;
                else
                    val = data[rect.width * h + w];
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
        // 26. Each block's pixel sum is divided by its share of maxBlackLenX * maxBlackLenY (a
        // quarter, or an eighth for 26), and any result above 100 rejects the image with null, as
        // does a bar whose share comes to 0.
        if (maxBlackLenX * maxBlackLenY < (strLength == BSTagContants.DATACODE_LENGTH_H21 ? 4 : 8)) {
            return null;
        }
        if (strLength == BSTagContants.DATACODE_LENGTH_H21) {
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
            nAvg0 /= (maxBlackLenX * maxBlackLenY / 8);
            nAvg1 /= (maxBlackLenX * maxBlackLenY / 8);
            nAvg2 /= (maxBlackLenX * maxBlackLenY / 8);
            nAvg3 /= (maxBlackLenX * maxBlackLenY / 8);
            nAvg4 /= (maxBlackLenX * maxBlackLenY / 8);
            nAvg5 /= (maxBlackLenX * maxBlackLenY / 8);
            nAvg6 /= (maxBlackLenX * maxBlackLenY / 8);
            nAvg7 /= (maxBlackLenX * maxBlackLenY / 8);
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
        double lengthPerSingleCode = (double) rect.width / strLength;
        for (int w = maxBlackLenX; w < rect.width; w++, offset++) {
            // Each sample averages three pixel rows, 2 to 4 below the top of its band, taken
            // column by column from just right of the bar.
            int upVal = (iVal[(startY + 2) * rect.width + w] + iVal[(startY + 3) * rect.width + w] + iVal[(startY + 4) * rect.width + w]) / 3;
            int downVal = 0;
            int middle2Val = 0;
            if (strLength == BSTagContants.DATACODE_LENGTH_H21) {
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
            if (strLength == BSTagContants.DATACODE_LENGTH_H26) {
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
            if (strLength == BSTagContants.DATACODE_LENGTH_H26) {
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
        if (strLength == BSTagContants.DATACODE_LENGTH_H26) {
            debug(String.format("Data Code(%d) : %s", strRow3.length(), strRow3));
            debug(String.format("Data Code(%d) : %s", strRow4.length(), strRow4));
        }
        // The result is "row1_row2" for 21 columns and "row1_row2;row3_row4" for 26. White runs
        // are written as 0 and black runs as 1.
        if (strLength == BSTagContants.DATACODE_LENGTH_H21) {
            strResult.append(strRow1.toString()).append('_').append(strRow2.toString());
        } else {
            strResult.append(strRow1.toString()).append('_').append(strRow2.toString()).append(';').append(strRow3.toString()).append('_').append(strRow4.toString());
        }
        return strResult.toString();

    }

    //----------------------------------------------
    private String readDataCode2Test(Mat i_objMat, int nFindPatternNum) {
		int intHeight	= i_objMat.height();
		int intWidth	= i_objMat.width();
		int intTotal	= (int)i_objMat.total();
		// This assumes one byte per pixel with rows packed at width bytes.
		byte buff[] 	= new byte[(int)i_objMat.total()];
		i_objMat.get(0, 0, buff);

		int cPixelInvValue[]	= {1,0};

		StringBuffer strResult	= new StringBuffer();
		double allowLimit		= 0.65;		// 기준치를 넘었는가? (65%)
		int nStrCols			= 29;
		int nStrRows			= 5;
		byte strBuffer[][]		= new byte[nStrRows][nStrCols];
		double dblStepX			= (double)intWidth / nStrCols;
		double dblStepY			= (double)intHeight / nStrRows;

		// The window reaches a quarter of a cell each way, and at least 1 pixel, so it stays
		// inside its own cell.
		int nHalfUnitX			= (int)(1.0*dblStepX / 4.0);
		int nHalfUnitY			= (int)(1.0*dblStepY / 4.0);
		if (nHalfUnitX < 1) nHalfUnitX = 1;
		if (nHalfUnitY < 1) nHalfUnitY = 1;

		// A step of at least 2 pixels needs an image of at least 58 x 10.
		if ((dblStepX < 2) || (dblStepY < 2)) {
			if (m_objDebugHandler != null) {
				m_objDebugHandler.debug(String.format("Incompatible Size Image(%d x %d) / Pattern(%d x %d)", intWidth, intHeight, nStrCols, nStrRows));
			}
			return null;
		}

		for (int i = 0; i < nStrRows; i++) {
			for (int j = 0; j < nStrCols; j++) {
				// These are cell centres on a 5 x 29 grid: row i sits at (2i+1)/10 of the height
				// and column j at (2j+1)/58 of the width, so with width 290, column 0 is sampled
				// at x = 5.
				double dblY		= (double)(i*2 + 1) / 10;
				double dblX		= (double)(j*2 + 1) / 58;
				int intPosY		= (int)(intHeight * dblY);
				int intPosX		= (int)(intWidth * dblX);
				int position	= intPosY * intWidth + intPosX;

				// 부근을 얼마나 체크할것인가?
				int check_pixel	= 0;
				int cur_pixel	= 0;
				for (int y = -nHalfUnitY; y <= nHalfUnitY; y++) {
					for (int x = -nHalfUnitX; x <= nHalfUnitX; x++) {
						int new_position = position + y * intWidth + x;
						if (new_position < intTotal) {
							check_pixel++;
							// Counts dark pixels: getUBPixel keeps only the low bit, and
							// cPixelInvValue turns bit 0 into 1, so a 0x00 pixel counts and a 0xFF
							// pixel does not.
							cur_pixel += cPixelInvValue[getUBPixel(buff, new_position)];
						}
					}
				}

				if (((double)cur_pixel / check_pixel) > allowLimit) {
					strBuffer[i][j] = 1;
				} else {
					strBuffer[i][j] = 0;
				}
			}
		}

		boolean checkStartPattern	= true;
		boolean checkEndPattern		= true;
		// The start mark is columns 0 and 1 dark and column 2 light, in both of rows 0 and 1.
		// Columns 26 to 28 must hold the mirror image of it.
		if ((strBuffer[0][0] != 1) || (strBuffer[1][0] != 1) || (strBuffer[0][1] != 1) || (strBuffer[1][1] != 1)
				|| (strBuffer[0][2] != 0) || (strBuffer[1][2] != 0)) {
			checkStartPattern = false;
		}

		if ((strBuffer[0][28] != 1) || (strBuffer[1][28] != 1) || (strBuffer[0][27] != 1) || (strBuffer[1][27] != 1)
				|| (strBuffer[0][26] != 0) || (strBuffer[1][26] != 0)) {
			checkEndPattern = false;
		}

		StringBuffer strRow1 = new StringBuffer();
		StringBuffer strRow2 = new StringBuffer();
		for (int i = 0; i < nStrCols; i++) {
			if (strBuffer[0][i] == 0) {
				strRow1.append("0");
			} else {
				strRow1.append("1");
			}
			if (strBuffer[1][i] == 0) {
				strRow2.append("0");
			} else {
				strRow2.append("1");
			}
		}

		if (checkStartPattern && checkEndPattern) {
			// The result is the 29 cells of row 0, then '_', then the 29 cells of row 1, which is
			// 59 characters. Rows 2 to 4 are sampled but never read.
			strResult.append(strRow1.toString()).append('_').append(strRow2.toString());
			debug(String.format("Data Code2(%d): %s", strRow1.length(), strRow1));
			debug(String.format("Data Code2(%d): %s", strRow2.length(), strRow2));
		} else {
            debug(String.format("Data Code2 Read Fail : Start(%d), End(%d)", checkStartPattern?1:0, checkEndPattern?1:0));
			return null;
		}

		return strResult.toString();
	}

    //----------------------------------------------
    // Debug output is disabled: these methods intentionally do nothing.
    public void debugImage(Mat i_objMat, String i_strImageFileName) {
    }
    protected void debugImage(Mat i_objMat, String i_strImageFileName, boolean isSamePath)
    {
    }

    protected void debug(String i_strData) {
    }
    protected void debug(String i_strData, boolean debug) {
    }

    protected void debug(String i_strData, Exception e) {
    }
    protected void debug(String i_strData, Exception e, boolean debug) {
    }

    protected void debug_log(String i_strFolderPath, String i_strFileName, String i_strData) {
        if(m_objDebugHandler != null) {
            m_objDebugHandler.debug_log(i_strFolderPath, i_strFileName, i_strData);
        }
    }

    public String debugImage_log(Mat i_objMat, String i_strFolderName, String i_strImageFileName) {
        if(m_objDebugHandler != null) {
            return m_objDebugHandler.debugImage_log(i_objMat, i_strFolderName, i_strImageFileName);
        }

        return null;
    }

    //----------------------------------------------
	public double calcDistance1Pts1Line(double x0, double y0, double a, double b, double c) {
		double fd			= a*a + b*b;
		double fv			= a*x0 + b*y0 + c;
		double distance		= -1;
		
		// This is the distance to the line ax + by + c = 0. For example, a=0, b=1, c=-3 and y0=5
		// give 2. It is -1 when a and b do not describe a line.
		if ((a == 0) && (b == 0)) {
			distance = -1;
		} else if (a == 0) {		// 기울기 0
			double d = -c / b;
			distance = Math.abs(d - y0);
		} else if (b == 0) {		// 기울기 무한대.
			double d = -c / a;
			distance = Math.abs(d - x0);
		} else {
			distance = Math.abs(fv) / Math.sqrt(fd);
		}
		
		return distance;
	}
	
	public double calcDistance2Pts(double x0, double y0, double x1, double y1) {
		return Math.sqrt((y0-y1)*(y0-y1) + (x0-x1)*(x0-x1));
	}
	
	public double calcAngle3Point(double x1, double y1, double x2, double y2, double cx, double cy) {
		double dx1			= x1-cx;
		double dy1			= y1-cy;
		double dx2			= x2-cx;
		double dy2			= y2-cy;
		
		// This returns the cosine of the angle at (cx, cy), not the angle itself. For example,
		// (1,0) and (0,1) around (0,0) give 0. The 1e-10 keeps a point equal to the centre from
		// dividing by zero, and that case yields 0.
		return (dx1*dx2 + dy1*dy2) / Math.sqrt((dx1*dx1 + dy1*dy1) * (dx2*dx2 + dy2*dy2) + 1e-10);
 	}
	
	public double calcAngle3Point(int x1, int y1, int x2, int y2, int cx, int cy) {
		// Widening to double here keeps the products from overflowing int.
		double dx1			= x1-cx;
		double dy1			= y1-cy;
		double dx2			= x2-cx;
		double dy2			= y2-cy;
		
		return (dx1*dx2 + dy1*dy2) / Math.sqrt((dx1*dx1 + dy1*dy1) * (dx2*dx2 + dy2*dy2) + 1e-10);
 	}
	
	//----------------------------------------------
	private Mat ImgProcOtsu(Mat i_objMat) {
		int intHeight	= i_objMat.height();
		int intWidth	= i_objMat.width();
		
		Mat objMat		= i_objMat.clone();

		int[] histArray	= new int[256];
		byte[] thresholdArray	= new byte[256];
		byte buff[]				= new byte[(int)(objMat.total() * objMat.channels())];
		objMat.get(0, 0, buff);

		for(int i=0;i<256;i++) {
			histArray[i]=0;
		}

		int iCount = 0;
		int iVal = 0;
		
		// 밝기의 좌우 평준화를 위한 임계치 설정.
		for(int h=0; h < intHeight; h++) {
			// Each half gets its own Otsu threshold so that uneven light from left to right does
			// not skew the result. An odd middle column goes to the right half.
			for(int w = 0; w < intWidth/2; w++){
				iVal = (int)buff[ (h*intWidth) + w] & 0xff;
				histArray[iVal]++;
				iCount++;
			}
		}
		
		int iNewThresholdL = calcOtsuThreshold(histArray, iCount);
		Arrays.fill(thresholdArray,(byte)0x00);
		for(int i=0;i<iNewThresholdL;i++) {
			thresholdArray[i]=0x00;
		}
		
		for(int i=iNewThresholdL;i<256;i++) {
			thresholdArray[i]=(byte)0xff;
		}

		for(int h=0; h < intHeight; h++) {
			for(int w = 0; w < intWidth/2; w++){
				iVal = (int)buff[ (h*intWidth) + w] & 0xff;
				if(iVal < 0){
					iVal = 0;
				}else if(iVal > 255){
					iVal = 255;
				}
				buff[ (h*intWidth) + w] = thresholdArray[iVal];
			}
		}
		
		// 문자열 영역의 좌우 임계치를 이용하여 평준화.
		for(int i=0;i<256;i++) {
			histArray[i]=0;
		}

		iCount = 0;
		// The left half has already been rewritten, but this pass reads only right-half columns.
		for(int h=0; h < intHeight; h++) {
			for(int w = intWidth/2; w < intWidth; w++){
				iVal = (int)buff[ (h*intWidth) + w] & 0xff;
				histArray[iVal]++;
				iCount++;
			}
		}

		int iNewThresholdR = calcOtsuThreshold(histArray, iCount);
		Arrays.fill(thresholdArray,(byte)0x00);
		for(int i=0;i<iNewThresholdR;i++) {
			thresholdArray[i]=0x00;
		}
		
		for(int i=iNewThresholdR;i<256;i++) {
			thresholdArray[i]=(byte)0xff;
		}
		
		for(int h=0; h < intHeight; h++) {
			for(int w = intWidth/2; w < intWidth; w++){
				iVal = (int)buff[ (h*intWidth) + w] & 0xff;
				if(iVal < 0){
					iVal = 0;
				}else if(iVal > 255){
					iVal = 255;
				}
				buff[ (h*intWidth) + w] = thresholdArray[iVal];
			}
		}
		
		try {
			objMat.put(0, 0, buff);
		} catch(Exception e) {

		}

		return objMat;
	}

	private Mat ImgProcOtsu(Mat i_objMat, Rect areaROI) {
		int intHeight	= i_objMat.height();
		int intWidth	= i_objMat.width();
		
		int iROILeft	= areaROI.x;
		int iROITop		= areaROI.y;
		int iROIRight	= iROILeft	+ areaROI.width;
		int iROIBottom	= iROITop	+ areaROI.height;
		
		// The right and bottom edges are exclusive and must stay below width and height, so an ROI
		// that touches the last row or column is rejected.
		if(iROITop >= 0 && iROITop <= iROIBottom && iROIBottom < intHeight && iROIRight < intWidth && iROILeft >= 0 && iROIRight >= iROILeft) {
			Mat objMat		= i_objMat.clone();
	
			int[] histArray	= new int[256];
			byte[] thresholdArray	= new byte[256];
			byte buff[]				= new byte[(int)(objMat.total() * objMat.channels())];
			objMat.get(0, 0, buff);
	
			int iCount = 0;
			int iVal = 0;
			int iNewThresholdL = 0;
			int iNewThresholdR = 0;
			
			for(int i=0;i<256;i++) {
				histArray[i]=0;
			}
		
			// 밝기의 좌우 평준화를 위한 임계치 설정.
			for(int h=iROITop; h < iROIBottom; h++) {
				for(int w = iROILeft; w < intWidth/2; w++){
					iVal = (int)buff[ (h*intWidth) + w] & 0xff;
					histArray[iVal]++;
					iCount++;
				}
			}
			iNewThresholdL = calcOtsuThreshold(histArray, iCount);
			Arrays.fill(thresholdArray,(byte)0x00);
			for(int i=0;i<iNewThresholdL;i++) {
				thresholdArray[i]=0x00;
			}
			for(int i=iNewThresholdL;i<256;i++) {
				thresholdArray[i]=(byte)0xff;
			}
	
			for(int h=0; h < intHeight; h++) {
				for(int w = 0; w < intWidth/2; w++){
					iVal = (int)buff[ (h*intWidth) + w] & 0xff;
					if(iVal < 0){
						iVal = 0;
					}else if(iVal > 255){
						iVal = 255;
					}
					buff[ (h*intWidth) + w] = thresholdArray[iVal];
				}
			}
			
			// 문자열 영역의 좌우 임계치를 이용하여 평준화.
			for(int i=0;i<256;i++) {
				histArray[i]=0;
			}
	
			iCount = 0;
			for(int h=iROITop; h < iROIBottom; h++) {
				for(int w = intWidth/2; w < iROIRight; w++){
					iVal = (int)buff[ (h*intWidth) + w] & 0xff;
					histArray[iVal]++;
					iCount++;
				}
			}
			iNewThresholdR = calcOtsuThreshold(histArray, iCount);
			Arrays.fill(thresholdArray,(byte)0x00);
			for(int i=0;i<iNewThresholdR;i++) {
				thresholdArray[i]=0x00;
			}
			for(int i=iNewThresholdR;i<256;i++) {
				thresholdArray[i]=(byte)0xff;
			}
			
			for(int h=0; h < intHeight; h++) {
				for(int w = intWidth/2; w < intWidth; w++){
					iVal = (int)buff[ (h*intWidth) + w] & 0xff;
					if(iVal < 0){
						iVal = 0;
					}else if(iVal > 255){
						iVal = 255;
					}
					buff[ (h*intWidth) + w] = thresholdArray[iVal];
				}
			}
			
			try {
				objMat.put(0, 0, buff);
			} catch(Exception e) {
	
			}
			finally {
				debug(String.format("[Threshold]Otsu Left(%d), Right(%d)", iNewThresholdL, iNewThresholdR));
			}
	
			return objMat;
		}
		else {
			debug(String.format("Image ROI Error : (%d, %d) - (%d, %d)", iROILeft, iROITop, iROIRight, iROIBottom));

            return null;
        }
	}
	
	private int getUBPixel(byte[] buff, int position) {
		return buff[position] & 0x01;
	}
	
	private int calcOtsuThreshold(int[] histogram, int total){
		int sum=0;
		for(int i=0;i<256;i++) {
			sum += i * histogram[i];
		}

		int sumB 		= 0;
		int wB 			= 0;
		int wF 			= 0;
		double mB 		= 0;
		double mF 		= 0;
		double max 		= 0.0;
		double between 	= 0.0;
		
		int threshold1 = 0;
		int threshold2 = 0;
		
		for(int i=0;i<256;i++) {
			wB += histogram[i];
			if(wB==0){
				continue;
			}
			
			wF = total - wB;
			// With one occupied bin, this breaks at once and 0 is returned. An empty histogram
			// also gives 0.
			if(wF==0) {
				break;
			}
			sumB += ( i * histogram[i] );
			mB = (double)sumB/wB;
			mF = (double)(sum - sumB)/wF;
			between = (double)wB*wF*(mB-mF)*(mB-mF);

			// With ties, threshold1 ends on the last index that reaches the maximum and threshold2
			// on the first. The result is the middle of that plateau.
			if(between>=max){
				threshold1 = i;
				if(between>max){
					threshold2 = i;
				}
				max = between;
			}
		}
		return (int)((threshold1+threshold2)/2.0);
	}

	//----------------------------------------------
	private void ImgProc_Sobel(byte[] dataSrc, byte[] dataDst, int width, int height) {
		// The one-pixel border of dataDst is never written. The magnitude is clamped to 0..255 and
		// stored as an unsigned byte.
		for(int y=1; y<height-1; y++) {
			for(int x=1; x<width-1; x++) { 
				// 0~255 이내의 값으로 제한
				float gx = (float)(((int)(dataSrc[(y)*width+(x-1)])&0xff)*2.0) + (float)(((int)(dataSrc[(y)*width+(x+1)])&0xff)*-2.0) + (float)(((int)(dataSrc[(y-1)*width+(x-1)])&0xff)*1.0) + 
									(float)(((int)(dataSrc[(y-1)*width+(x+1)])&0xff)*-1.0) + (float)(((int)(dataSrc[(y+1)*width+(x-1)])&0xff)*1.0) + (float)(((int)(dataSrc[(y+1)*width+(x+1)])&0xff)*-1.0);
									
				float gy = (float)(((int)(dataSrc[(y-1)*width+(x-1)])&0xff)*1.0) + (float)(((int)(dataSrc[(y-1)*width+(x+0)])&0xff)*2.0) + (float)(((int)(dataSrc[(y-1)*width+(x+1)])&0xff)*1.0) + 
									(float)(((int)(dataSrc[(y+1)*width+(x-1)])&0xff)*-1.0) + (float)(((int)(dataSrc[(y+1)*width+(x+0)])&0xff)*-2.0) + (float)(((int)(dataSrc[(y+1)*width+(x+1)])&0xff)*-1.0);
						
				int result = (int)Math.min(255, Math.max(0, Math.sqrt(gx*gx+gy*gy)));
				byte sVal = 0;
				if(result > 127){
					sVal = (byte)(result-256);
				}
				else{
					sVal = (byte)result;
				}
				dataDst[(y)*width+(x)] = sVal;
			}   
		}  
	}

	//----------------------------------------------
	public int Mean(int[] data)
	{
		double tot = 0.0;
		double sum = 0.0;
		for(int i=0;i<256;i++)
		{
			tot += data[i];
			sum += ((double)i * data[i]);
		}
		// An all-zero histogram gives NaN here, which the int cast turns into 0.
		return (int) Math.floor(sum/tot);
	}

	// Cumulative count of the histogram up to index j.
	private double cumulativeCount(int[] histogram, int j) {
		// Indices past the end are clamped to the last bin.
		if(j>=histogram.length){
			j = histogram.length-1;
		}
		double x=0;
		for(int i=0;i<=j;i++) {
			x+=histogram[i];
		}
		return x;
	}

	// Cumulative sum of histogram[i] * i up to index j.
	private double cumulativeFirstMoment(int[] histogram, int j) {
		if(j>=histogram.length){
			j = histogram.length-1;
		}
		double x=0;
		for(int i=0;i<=j;i++) {
			x+=histogram[i]*i;
		}
		return x;
	}

	// Cumulative sum of i * i * histogram[i] up to index j.
	private double cumulativeSecondMoment(int[] histogram, int j) {
		if(j>=histogram.length){
			j = histogram.length-1;
		}
		double x=0;
		for(int i=0;i<=j;i++) {
			x+=i*i*histogram[i];
		}
		return x;
	}
}
