package com.norsavia.BSTag.reader;
import com.norsavia.BSTag.exception.BSTagReaderException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * m_ReleaseLog turns on building m_strReleaseLog in findColorTag_New. m_DebugImageType is written
 * as the first field of that log line.
 */
public class BSTagReader
{
	protected boolean m_ReleaseLog = false;
	public String  m_strReleaseLog;

	public int m_DebugImageType = 0;

	protected AtomicLong m_alSequence = null;
	private		 	 String	m_strCompany;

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
		int radiuscheck			= (int) ((double)radius * 0.9);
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
		// The image is cloned before the ROI is taken. matSrc is overwritten by put() later, and
		// the clone keeps the caller's matOrgMono unchanged.
		Mat 			matSrc		 	 = new Mat(matOrgMono.clone(), roi);
		Mat 			matSrcInv	 	 = new Mat(matOrgMono.size(), matOrgMono.type());
		Mat 			matSrcGBlur  	 = new Mat(matOrgMono.size(), matOrgMono.type());
		int iConerWidth = matSrc.cols();
		int iConerHeight = matSrc.rows();
		Mat matTemplate = new Mat(radius * 2 + 1, radius * 2 + 1, CvType.CV_8UC1);
		Mat matTemplateOrg = new Mat(inputHeight, inputWidth, CvType.CV_8UC1);
		matTemplate.setTo(new Scalar((double)255));
		matTemplateOrg.setTo(new Scalar((double)0));
		Imgproc.circle(matTemplate	  , new org.opencv.core.Point(radius, radius), radius, new Scalar(0, 0, 0), -1);
		Imgproc.circle(matTemplateOrg , new org.opencv.core.Point(centerX, centerY), radius, new Scalar(255, 255, 255), -1);

		// Both masks are drawn on a full-size canvas at the global centre and then cut by the same
		// ROI. This keeps them pixel-aligned with matSrc even when the ROI is clamped at an image
		// edge. The canvas is cloned first because it is cleared and redrawn next.
		Mat matTemplateSrc 	  = new Mat(matTemplateOrg.clone(), roi);
		matTemplateOrg.setTo(new Scalar((double)0));
		// The check mask uses 90% of the radius. It is the one read into buffImageTemplate and
		// used to restrict every statistic below.
		Imgproc.circle(matTemplateOrg , new org.opencv.core.Point(centerX, centerY), radiuscheck, new Scalar(255, 255, 255), -1);
		Mat matTemplateSrcCheck = new Mat(matTemplateOrg.clone(), roi);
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
			iVal = (int)(double)(iVal * 1.5);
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
			int iValLaplacian = (iTmpLT + iTmpT + iTmpRT + iTmpL + iTmpR + iTmpLB + iTmpB) * -1; 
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
				iValLaplacian = (iTmpLT + iTmpT + iTmpRT + iTmpL + iTmpR + iTmpLB + iTmpB) * -1; 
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
		calcOtsuThreshold(histoSobel, countTemplate);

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
								iVal = (int)(double)(iVal / 4.0);
								histoCFLap[iVal] = histoCFLap[iVal] + 1;
							}

							if(checkTempOrg  == 1){
								histoCF2Org[imgLocalMM] = histoCF2Org[imgLocalMM] + 1;
								int iVal = imgLocalTL + imgLocalTR + imgLocalBL + imgLocalBR ;
								iVal = (int)(double)(iVal / 4.0);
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
		double sobelValueNZMin = (avgCountSobelHorNonZero < avgCountSobelVerNonZero) ? avgCountSobelHorNonZero : avgCountSobelVerNonZero;
		double sobelValueNZMax = (avgCountSobelHorNonZero > avgCountSobelVerNonZero) ? avgCountSobelHorNonZero : avgCountSobelVerNonZero;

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
				BigDecimal directionVal = new BigDecimal(String.valueOf(ratioBlackOnLine));
				int result = ouputVal.compareTo(directionVal);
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
				directionVal = new BigDecimal(String.valueOf(ratioWhiteOnLine));
				result = ouputVal.compareTo(directionVal);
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
				BigDecimal directionVal = new BigDecimal(String.valueOf(ratioBlackOnLine));
				int result = ouputVal.compareTo(directionVal);
				if(result >= 0){
					if(countBlackVer == 0){
						posBlackStart = x;
					}
					posBlackEnd = x;
					countBlackVer++;
				}
				ratioLine = (double)countWhiteOnLine / (double)countPixelOnLine;
				ouputVal = new BigDecimal(String.valueOf(ratioLine));
				directionVal = new BigDecimal(String.valueOf(ratioWhiteOnLine));
				result = ouputVal.compareTo(directionVal);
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
		laplacianFilterVariance /= (double)countLaplacianFilterFeatures;
				
		double laplacianFilterStddev = Math.sqrt(laplacianFilterVariance);

		thresholdNumOfFeatures = (int)((double)countLaplacianFilterFeatures * confLaplacianRelativePosition);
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
		orgVariance /= (double)countLaplacianFeatures;

		orgStddev = Math.sqrt(orgVariance);

		thresholdNumOfFeatures = (int)((double)countLaplacianFeatures * confLaplacianRelativePosition);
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
		double orgFilterFeatureWidth = iPos90percent_Org - iPos10percent_Org + 1;
		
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
		if(m_strCompany.compareTo("1003") == 0){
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
				orgAverage, orgStddev, orgFilterFeatureWidth, iPos10percent_Org, iPos90percent_Org);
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
			m_strReleaseLog = strData0 + strData;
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
}
