package com.norsavia.BSTag.reader;
import com.norsavia.BSTag.exception.BSTagReaderException;
import org.opencv.core.Mat;

public class BSTagReader {

	private Mat m_matSrcForCheckRGB;
	private String m_strCompany;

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
    		byte b = buffSrc[i];
    		// Masking turns Java's signed byte into 0..255 (byte -1 becomes 255), so the clamp on
    		// the next line never fires.
    		int nVal = b & 0xff; 
    		if(nVal > 0xFF) nVal = 0xFF;
        	buffSrc32[i] = nVal;
    	}
    	debug(String.format("=============================================="));
    	
    	// 회사코드 "1003"인 경우에만 태그 주변 RGB를 검사함
    	if ( this.m_strCompany.compareTo("1003") == 0 ) {

	    	// 상단에 가로로 긴 사각영역의 평균 RGB 계산 (픽셀 순서 B, G, R)
	    	for(int h=5; h<25; h++) 
	    	{
	    		for(int w=5; w<nWidth-5; w++) 
	    		{
	    			// Each pixel is three bytes in B, G, R order, so +2 is red, +1 green, +0 blue.
	    			avgRedTop += buffSrc32[(h*3*nWidth) + (w*3) + 2];
	    			avgGreenTop += buffSrc32[(h*3*nWidth) + (w*3) + 1];
	    			avgBlueTop += buffSrc32[(h*3*nWidth) + (w*3) + 0];
	    			
	    			nPixelCntTop++;
	    		}
	    	}
	    	
	    	// 우측에 세로로 긴 사각영역의 평균 RGB 계산
	    	for(int h=5; h<nHeight-5; h++) 
	    	{
	    		// Covers 20 columns, from nWidth-25 up to nWidth-6, skipping a 5-pixel margin at
	    		// every edge. With 10 or fewer rows the count stays 0 and the division below
	    		// throws.
	    		for(int w=nWidth-30+5; w<nWidth-5; w++) 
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

}
