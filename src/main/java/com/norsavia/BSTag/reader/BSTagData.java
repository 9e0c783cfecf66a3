/*
 * Holds the outcome of reading one tag: a result type, step status codes, decoded text rows, code
 * and hidden-region fields, matching thresholds and scores, a circle, three rectangles and two
 * image copies. The constructor and the identity and code setters are protected, so only this
 * package or subclasses can create and fill a record; the remaining setters are public. Fields
 * start at sentinels until set: -1 for step statuses, null for strings and images, a (-1,-1,-1,-1)
 * rectangle, and zero for scores and the circle. Rectangle setters copy coordinates into the
 * record's own Rect, but getters return that same object, so a caller that edits a returned Rect
 * changes the record.
 */
package com.norsavia.BSTag.reader;

import com.norsavia.BSTag.DataUtil;

import org.opencv.core.Mat;
import org.opencv.core.Rect;

public class BSTagData {
	
	/**
	 * Stays null until setResult runs, and toString then prints "null" for it.
	 */
	private BSTagResultType m_enumResultType = null;
	/**
	 * The -1 here and on the next status fields marks a step whose outcome was never recorded,
	 * since no setter checks the value it is given.
	 */
	private int				m_nDataCodeMode = -1;
	private int				m_findEdge = -1;
	private float			m_fAreaRatio = 0.0f;
	private int				m_readData = -1;
	private int				m_findSecurityMark = -1;
	private int				m_findTemplate = -1;
	private int				m_nHologramTrueFalse = -1;
	private String    m_strDataRow1  		   = null;
	private String    m_strDataRow2  		   = null;
	private String    m_strDataRow3  		   = null;
	private String    m_strDataRow4  		   = null;
	private String    m_strCompanyCode   		   = null;
	private String    m_strHolotagCode = null;
	private String    m_strHiddenCodePos   = null;
	private String    m_strHiddenCodeType    = null;
	private String    m_strDataCodeVersion   = null;
	private String    m_strHiddenCodeLeft1   = null;
	private String    m_strHiddenCodeTop1    = null;
	private String    m_strHiddenCodeWidth1  = null;
	private String    m_strHiddenCodeHeight1 = null;
	private String    m_strHiddenCodeLeft2   = null;
	private String    m_strHiddenCodeTop2    = null;
	private String    m_strHiddenCodeWidth2  = null;
	private String    m_strHiddenCodeHeight2 = null;
	private String    m_strHiddenCodeLogical = null;
	private String    m_strHiddenCodeLevel   = null;
	private float	  m_flRatio    	   	   = 0.0f;
	/**
	 * These Rect objects are created once and never replaced; the setters overwrite their four
	 * fields in place.
	 */
	private Rect	  m_rect		 	   = new Rect(-1, -1, -1, -1);	
	private Rect	  m_rect2		 	   = new Rect(-1, -1, -1, -1);
	private Rect	  m_rectHologramTrueFalse	= new Rect(-1, -1, -1, -1);
	/**
	 * Both images stay null until their setter runs, and each then holds a private copy made from
	 * the caller's Mat.
	 */
	private Mat 	  m_resultMat			   = null;
	private Mat 	  m_perspectiveMat		 	   = null;
	private float	  m_fThreshold1  = 0.0f;
	private float	  m_fThreshold2  = 0.0f;
	private float	  m_fThreshold3  = 0.0f;
	private float	  m_fValue1  = 0.0f;
	private float	  m_fValue2  = 0.0f;
	private float	  m_fValue3  = 0.0f;
	/**
	 * Circle values stay zero until setCircle stores all three together.
	 */
	private int     m_nCenterX = 0;
	private int     m_nCenterY = 0;
	private int     m_nRadius  = 0;
	private int     m_nTrueFalse = 0;
	private int     m_nTrueFalseHiddenCode = 0;
	private int     m_nTrueFalseRGBofAroundTag = 0;

	protected BSTagData() {
		
	}
	
	public void setDataCodeMode(int nMode) {
		m_nDataCodeMode = nMode;
	}
	
	public int getDataCodeMode() {
		return m_nDataCodeMode;
	}
	
	public void setFindEdgeResult(int find) {
		m_findEdge = find;
	}
	
	public int getFindEdgeResult() {
		return m_findEdge;
	}
	
	public void setReadDataResult(int readData) {
		m_readData = readData;
	}
	
	public int getReadDataResult() {
		return m_readData;
	}
	
	public void setFindTemplate(int find) {
		m_findTemplate = find;
	}
	
	public int getFindTemplate() {
		return m_findTemplate;
	}
	
	public void setFindSecurityMark(int find) {
		m_findSecurityMark = find;
	}
	
	public int getFindSecurityMark() {
		return m_findSecurityMark;
	}
	
	public void setHologramTrueFalse(int nTrue) {
		m_nHologramTrueFalse = nTrue;
	}
	
	public int getHologramTrueFalse() {
		return m_nHologramTrueFalse;
	}
	
	/**
	 * Copying the four fields means later changes to rct do not reach this record; a null rct
	 * throws NullPointerException.
	 */
	public void setRectHologramTrueFalse(Rect rct) {
		m_rectHologramTrueFalse.x = rct.x;
		m_rectHologramTrueFalse.y = rct.y;
		m_rectHologramTrueFalse.width = rct.width;
		m_rectHologramTrueFalse.height = rct.height;
	}
	
	/**
	 * Returns the stored Rect itself, not a copy.
	 */
	public Rect getRectHologramTrueFalse() {
		return m_rectHologramTrueFalse;
	}
	
	public void setEdgeRectRatio(float ratio) {
		m_fAreaRatio = ratio;
	}
	
	public float getEdgeRectRatio() {
		return m_fAreaRatio;
	}
	
	/**
	 * clone() copies the pixel data, and the full-size Rect makes the new header cover the whole
	 * clone, so the stored Mat shares no memory with mat. A 640x480 input gives Rect(0,0,640,480).
	 * A null mat fails at mat.width().
	 */
	public void setResultMat(Mat mat) {		
		Rect objRect = new Rect(0, 0, mat.width(), mat.height());
		m_resultMat = new Mat(mat.clone(), objRect);
	}

	public Mat getResultMat() {
		return m_resultMat;
	}
	
	/**
	 * Same copy as setResultMat, so the stored image is cut off from later edits to mat.
	 */
	public void setPerspectiveMat(Mat mat) {		
		Rect objRect = new Rect(0, 0, mat.width(), mat.height());
		m_perspectiveMat = new Mat(mat.clone(), objRect);
	}

	public Mat getPerspectiveMat() {
		return m_perspectiveMat;
	}
	
	/**
	 * Thresholds and the matching values below are stored as given; nothing in this class compares
	 * a value against its threshold.
	 */
	public void setMatchingThreshold1(float fThres) {
		m_fThreshold1 = fThres;
	}
	
	public float getMatchingThreshold1() {
		return m_fThreshold1;
	}
	
	public void setMatchingThreshold2(float fThres) {
		m_fThreshold2 = fThres;
	}
	
	public float getMatchingThreshold2() {
		return m_fThreshold2;
	}
	
	public void setMatchingThreshold3(float fThres) {
		m_fThreshold3 = fThres;
	}
	
	public float getMatchingThreshold3() {
		return m_fThreshold3;
	}
	
	public void setMatchingValue1(float fVal) {
		m_fValue1 = fVal;
	}
	
	public float getMatchingValue1() {
		return m_fValue1;
	}
	
	public void setMatchingValue2(float fVal) {
		m_fValue2 = fVal;
	}
	
	public float getMatchingValue2() {
		return m_fValue2;
	}
	
	public void setMatchingValue3(float fVal) {
		m_fValue3 = fVal;
	}
	
	public float getMatchingValue3() {
		return m_fValue3;
	}
	
	/**
	 * No range check is done, so a negative radius is stored unchanged.
	 */
	public void setCircle(int cx, int cy, int radius ) {
		m_nCenterX = cx;
		m_nCenterY = cy;
		m_nRadius = radius;
	}
	
	public int getCenterX() {
		return m_nCenterX;
	}
	
	public int getCenterY() {
		return m_nCenterY;
	}
	
	public int getRadius() {
		return m_nRadius;
	}		
	
	/**
	 * This int flag is separate from the string hidden-code fields set further down.
	 */
	public void setHiddenCode(int nTF) {
		m_nTrueFalseHiddenCode = nTF;
	}
	
	public int getHiddenCode() {
		return m_nTrueFalseHiddenCode;
	}
	
	public void setCheckRGBAroundTag(int nTF) {
		m_nTrueFalseRGBofAroundTag = nTF;
	}
	
	public int getCheckRGBAroundTag() {
		return m_nTrueFalseRGBofAroundTag;
	}		
	
	public void setTrueFalse(int nTF) {
		m_nTrueFalse = nTF;
	}
	
	public int getTrueFalse() {
		return m_nTrueFalse;
	}		
	
	/**
	 * Row text is stored as given, including null, unlike the code setters below, which pad short
	 * values.
	 */
	public void setDataCodeRow1(String strMsg)
	{
		m_strDataRow1 = strMsg;
	}
	
	public void setDataCodeRow2(String strMsg)
	{
		m_strDataRow2 = strMsg;
	}
	
	public void setDataCodeRow3(String strMsg)
	{
		m_strDataRow3 = strMsg;
	}
	
	public void setDataCodeRow4(String strMsg)
	{
		m_strDataRow4 = strMsg;
	}
	
	public String getDataCodeRow1() { return m_strDataRow1; }
	public String getDataCodeRow2() { return m_strDataRow2; }
	public String getDataCodeRow3() { return m_strDataRow3; }
	public String getDataCodeRow4() { return m_strDataRow4; }
	
	/**
	 * Protected, so the result type can only be set from inside the package or a subclass.
	 */
	protected void setResult(BSTagResultType i_enumResultType) {
		m_enumResultType = i_enumResultType;
	}
	
	public BSTagResultType getResult() {
		return m_enumResultType;
	}
	
	/**
	 * Stores whatever DataUtil.toString returns for the input, not the input itself.
	 */
	protected void setCompanyCode(String i_strCompanyCode)	{
    	m_strCompanyCode = DataUtil.toString(i_strCompanyCode); 
	}
	
    public String getCompanyCode() {
    	return m_strCompanyCode;
    }
	
	// Single-character codes are padded to two digits with a leading zero
	protected void setTagCode(String i_strTagCode)	{
		m_strHolotagCode = i_strTagCode.length() < 2 ? '0' + i_strTagCode : i_strTagCode; 
	}
	
	public String getTagCode() {		 
		return m_strHolotagCode; 
	}
	
	/**
	 * Same two-character padding as the tag code, so "3" is stored as "03".
	 */
	protected void setHiddenCodePos(String i_strHiddenPos) {
		m_strHiddenCodePos = i_strHiddenPos.length() < 2 ? '0' + i_strHiddenPos : i_strHiddenPos;
	}
	
	public String getHiddenCodePos() {
		return m_strHiddenCodePos; 
	}
	
	protected void setHiddenCodeType(String i_strHiddenKind) {
		m_strHiddenCodeType = i_strHiddenKind.length() < 2 ? '0' + i_strHiddenKind : i_strHiddenKind;
	}
	
	public String getHiddenCodeType() { 
		return m_strHiddenCodeType; 
	}
        
	/**
	 * The version follows the same padding rule, so "1" becomes "01".
	 */
	protected void setDataCodeVersion(String i_strVersion) {
		m_strDataCodeVersion = i_strVersion.length() < 2 ? '0' + i_strVersion : i_strVersion;
	}
	
	public String getDataCodeVersion() {
		return m_strDataCodeVersion; 
	}
        
	/**
	 * The first hidden region's left, top, width and height are kept as padded strings and are not
	 * parsed to numbers here, so "5" is stored as "05" and "120" stays unchanged.
	 */
	protected void setHiddenCodeLeft1(String i_strLeft) {
		m_strHiddenCodeLeft1 = i_strLeft.length() < 2 ? '0' + i_strLeft : i_strLeft;
	}
	
	public String getHiddenCodeLeft1() { 
		return m_strHiddenCodeLeft1 ; 
	}
	
	protected void setHiddenCodeTop1(String i_strTop) {
		m_strHiddenCodeTop1 = i_strTop.length() < 2 ? '0' + i_strTop : i_strTop;
	}
	
	public String getHiddenCodeTop1() {
		return m_strHiddenCodeTop1 ; 
	}
			
	protected void setHiddenCodeWidth1(String i_strWidth) {
		m_strHiddenCodeWidth1 = i_strWidth.length() < 2 ? '0' + i_strWidth : i_strWidth;
	}
	
	public String getHiddenCodeWidth1() {
		return m_strHiddenCodeWidth1 ; 
	}
		
	protected void setHiddenCodeHeight1(String i_strHeight) {
		m_strHiddenCodeHeight1 = i_strHeight.length() < 2 ? '0' + i_strHeight : i_strHeight;
	}
	
	public String getHiddenCodeHeight1() {
		return m_strHiddenCodeHeight1; 
	}
		
	/**
	 * The second hidden region's four values follow the same padding rule as the first region.
	 */
	protected void setHiddenCodeLeft2(String i_strLeft) {
		m_strHiddenCodeLeft2 = i_strLeft.length() < 2 ? '0' + i_strLeft : i_strLeft;
	}
	
	public String getHiddenCodeLeft2() {
		return m_strHiddenCodeLeft2 ; 
	}
	
	protected void setHiddenCodeTop2(String i_strTop) {
		m_strHiddenCodeTop2 = i_strTop.length() < 2 ? '0' + i_strTop : i_strTop;
	}
	
	public String getHiddenCodeTop2() {
		return m_strHiddenCodeTop2 ; 
	}
			
	protected void setHiddenCodeWidth2(String i_strWidth) {
		m_strHiddenCodeWidth2 = i_strWidth.length() < 2 ? '0' + i_strWidth : i_strWidth;
	}
	
	public String getHiddenCodeWidth2() {
		return m_strHiddenCodeWidth2 ; 
	}
		
	protected void setHiddenCodeHeight2(String i_strHeight) {
		m_strHiddenCodeHeight2 = i_strHeight.length() < 2 ? '0' + i_strHeight : i_strHeight;
	}
	
	public String getHiddenCodeHeight2() {
		return m_strHiddenCodeHeight2; 
	}

	/**
	 * Logical and level values are stored without padding, and null is accepted.
	 */
	protected void setHiddenCodeLogical(String i_strLogical) {
		m_strHiddenCodeLogical = i_strLogical;
	}	
	public String getHiddenCodeLogical() {
		return m_strHiddenCodeLogical; 
	}
	
	protected void setHiddenCodeLevel(String i_strLevel) {
		m_strHiddenCodeLevel = i_strLevel;
	}
	
	public String getHiddenCodeLevel() { 
		return m_strHiddenCodeLevel; 
	}
	
	/**
	 * This ratio is separate from the edge ratio kept by setEdgeRectRatio, and it is the only one
	 * printed by toString.
	 */
	public void setRatio(float i_flRatio) {
		m_flRatio = i_flRatio;
	}
	
	public float getRatio() {
		return m_flRatio;
	}
	
	/**
	 * Copies fields into the existing m_rect, so the caller keeps sole ownership of rect.
	 */
	public void setRect(Rect rect) {
		m_rect.x = rect.x;
		m_rect.y = rect.y;
		m_rect.width = rect.width;
		m_rect.height = rect.height;
	}
	
	/**
	 * Callers receive the live internal Rect, and edits to it change this record.
	 */
	public Rect getRect(){
		return m_rect;
	}
	
	/**
	 * Same in-place copy as setRect, applied to the second rectangle.
	 */
	public void setRect2(Rect rect) {
		m_rect2.x = rect.x;
		m_rect2.y = rect.y;
		m_rect2.width = rect.width;
		m_rect2.height = rect.height;
	}
	
	public Rect getRect2(){
		return m_rect2;
	}
	
	@Override
	public String toString() {		
        // %f prints the ratio with six decimals, so 0.5 appears as 0.500000, and a null field
        // appears as "null".
        return String.format("Result : %s, CompanyCode : %s, HolotagCode : %s, HiddenCodePos : %s, HiddenCodeType : %s, Ratio : %f"
        		             , m_enumResultType, m_strCompanyCode, m_strHolotagCode, m_strHiddenCodePos, m_strHiddenCodeType, m_flRatio);
	}
}
