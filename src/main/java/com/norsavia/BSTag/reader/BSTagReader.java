package com.norsavia.BSTag.reader;

import com.norsavia.BSTag.exception.BSTagReaderException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.imgproc.Imgproc;

@SuppressWarnings ("unused")
public class BSTagReader {
	// debug common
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
	private int								m_confImageGuideLeft			= 0;
	private int								m_confImageGuideTop				= 0;
	private int								m_confImageGuideRight			= 0;
	private int								m_confImageGuideBottom			= 0;
	private int								m_confImagePerspectiveOffset	= 0;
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

	private Mat								m_matTransform					= null;
	private Mat								m_matSrcRotateColor				= null;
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
		// The full-size region over a clone keeps later writes to the caller's Mat out of the
		// stored copy.
		Rect objRect = new Rect(0, 0, mat.width(), mat.height());
		m_perspectiveMat = new Mat(mat.clone(), objRect);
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
}
