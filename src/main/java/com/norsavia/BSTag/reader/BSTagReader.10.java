package com.norsavia.BSTag.reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.imgproc.Imgproc;

public class BSTagReader {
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
		boolean nStartWhiteBlank = false;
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
						if(!nStartWhiteBlank)
						{		
							// A row with a long run breaks out early, so it never reaches the last
							// column and nWhiteLineCnt is not reset. Six such rows in a row raise
							// the count to 6, and the seventh sets nStartWhiteBlank.
							if(nWhiteLineCnt<=5){	nWhiteLineCnt++;	break;	}
							else														nStartWhiteBlank = true;
						}

						if(nStartWhiteBlank) 		break;
					}
				}
				else{						nWhitePixelCnt = 0;	}

				if(x == intWidth - 1){	
					nWhiteLineCnt = 0;						
					if(nStartWhiteBlank)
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
			int nAvg = lstDatas.get(x).get() / (int)( intHeight);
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
			int nAvg = lstDatas.get(intWidth - x-1).get() / (int)( intHeight);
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
						// intLeft is 5, so pnt.y = intWidth - x. With width 100 and the fifth dark
						// column at index 65 (x = 34), this gives 66.
						pnt.y = intWidth-x+intLeft-5;
						break;
					}
					
				}
			}						
		}
		return pnt;
	}
	
	private Mat scanImageRetry(Mat i_objMat, boolean isFirst, int typeOfAlgorithm)
	{
		Mat matRet = null;		
		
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
					i_objMat = ImgProcOtsu(i_objMat, new Rect((int)((double)intWidth * 0.1), (int)((double)intHeight * 0.20), (int)((double)intWidth * 0.80), (int)((double)intHeight * 0.6)));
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
		matRet = i_objMat.clone();
		return matRet;
	}
	
	/**
	 * Returns the largest count of dark pixels (below 50) seen in a row before its fifth bright
	 * pixel. Rows that never reach five bright pixels add nothing.
	 */
	private int findWidthOfStartPattern(Mat i_objMat)
	{
		float f = (float)i_objMat.width()/(float)24;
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
}
