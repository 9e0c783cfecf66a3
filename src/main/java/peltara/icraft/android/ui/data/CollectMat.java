/*
 * A plain mutable record for one captured OpenCV image matrix with its tag decode result, a
 * certification result code, a timestamp, a company code, a tag code and an edge-rectangle ratio,
 * with one getter and setter per field.
 */
package peltara.icraft.android.ui.data;

import com.norsavia.BSTag.reader.BSTagData;

import org.opencv.core.Mat;

public class CollectMat {
    private String  tagCode;
    private Mat     originMat;
    private BSTagData mResult;
    private float   edgeRectRatio;
    private int     cert_result;
    private long    date;
    private String company_code;

    /**
     * Leaves every reference field null and every numeric field zero until the setters are called.
     */
    public CollectMat(){}

    /**
     * Assigns each argument through its setter, and the parameter order differs from the field
     * order (cert_result first, edgeRectRatio last), so positional calls must follow this
     * signature.
     */
    public CollectMat(int cert_result, Mat mat, BSTagData mBSTagData, long date, String company_code, String tagCode, float edgeRectRatio) {
        setCertResult(cert_result);
        setOriginMat(mat);
        setReadResult(mBSTagData);
        setDate(date);
        setCompanyCode(company_code);
        setTagCode(tagCode);
        setEdgeRectRatio(edgeRectRatio);
    }

    public Mat getOriginMat() {
        return originMat;
    }

    /**
     * Stores the reference as given, so the caller and this object share the same native matrix
     * rather than separate copies.
     */
    public void setOriginMat(Mat originMat) {
        this.originMat = originMat;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getTagCode() {
        return tagCode;
    }

    public void setTagCode(String tagCode) {
        this.tagCode = tagCode;
    }

    public BSTagData getReadResult() {
        return mResult;
    }

    public void setReadResult(BSTagData mResult) {
        this.mResult = mResult;
    }

    public float getEdgeRectRatio() {
        return edgeRectRatio;
    }

    public void setEdgeRectRatio(float edgeRectRatio) {
        this.edgeRectRatio = edgeRectRatio;
    }

    public int getCertResult() {
        return cert_result;
    }

    public void setCertResult(int cert_result) {
        this.cert_result = cert_result;
    }

    public String getCompanyCode() {
        return company_code;
    }

    public void setCompanyCode(String company_code) {
        this.company_code = company_code;
    }

}
