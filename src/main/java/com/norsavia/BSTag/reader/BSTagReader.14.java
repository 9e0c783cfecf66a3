package com.norsavia.BSTag.reader;

import java.util.Arrays;
import org.opencv.core.Mat;
import org.opencv.core.Rect;

public class BSTagReader {

    protected DebugHandler							m_objDebugHandler	= null;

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
			double d = (double)-c / b;
			distance = Math.abs(d - y0);
		} else if (b == 0) {		// 기울기 무한대.
			double d = (double)-c / a;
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
		
		double[] ds		= {0,0,0};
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
			for(int w = 0; w < ((int)(intWidth/2)); w++){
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
			for(int w = 0; w < ((int)(intWidth/2)); w++){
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
			for(int w = ((int)(intWidth/2)); w < intWidth; w++){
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
			for(int w = ((int)(intWidth/2)); w < intWidth; w++){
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
			double[] ds		= {0,0,0};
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
				for(int w = iROILeft; w < ((int)(intWidth/2)); w++){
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
				for(int w = 0; w < ((int)(intWidth/2)); w++){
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
				for(int w = ((int)(intWidth/2)); w < iROIRight; w++){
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
				for(int w = ((int)(intWidth/2)); w < intWidth; w++){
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
			between = wB*wF*(mB-mF)*(mB-mF);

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
	private double A(int[] histogram, int j) {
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
	private double B(int[] histogram, int j) {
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
	private double C(int[] histogram, int j) {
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
