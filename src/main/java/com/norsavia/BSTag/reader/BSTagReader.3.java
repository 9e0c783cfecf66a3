package com.norsavia.BSTag.reader;

import com.norsavia.BSTag.exception.BSTagReaderException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class BSTagReader
{
	// Guideline left
	private int m_confImageGuideLeft;
	// Guideline top
	private int m_confImageGuideTop;
	// Perspective offset
	private int m_confImagePerspectiveOffset;

	public int m_resultSM_count;
	// 왜곡 보정 후 사진 (Grayscale)
	private Mat m_matSrcRotateGray;
	// 디버그 이미지 전용 시퀀스
	protected AtomicLong m_alSequence = null;
	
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
		for (i = 0; i < 255; i++)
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
		if (Math.abs(max - min) >= 30)
		{
			nCheckTrueFalse++;
			debug(String.format("히스토그램 최대값(Red, Green, Blue, Gray)의 최소 - 최대 차이(기준 : 30) : %d [ 통과 ]", Math.abs(max - min)));
		}
		else
			debug(String.format("히스토그램 최대값(Red, Green, Blue, Gray)의 최소 - 최대 차이(기준 : 30) : %d [ Fail ]", Math.abs(max - min)));
		
		int avg = (indexR + indexG + indexB + indexGray) / 4;
		if (avg >= 128)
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
}
