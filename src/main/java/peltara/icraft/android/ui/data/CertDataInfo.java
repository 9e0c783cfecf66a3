/*
 * Holds the server's certification answer so it can travel as an Intent extra. The JSON
 * constructor fills it, and writeToParcel and the Parcel constructor move it. Both handle the nine
 * fields in the same order, cert_result first. That order must stay in step between the two, or
 * the values land in the wrong fields.
 */
package peltara.icraft.android.ui.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The certification result of the server's JSON answer, whose keys are the field names. A missing
 * key leaves null (0 for cert_result).
 */
public class CertDataInfo implements Parcelable {
    private int cert_result;
    private String company_ci;
    private String company_kr_name;
    private String company_kr_desc;
    private String company_en_name;
    private String company_en_desc;
    private String company_zh_name;
    private String company_zh_desc;
    private String company_url;

    public CertDataInfo(JSONObject json) {
        // A missing cert_result, or one that is not a number, gives 0, as for the empty object
        // CaptureActivity uses when the server does not answer.
        cert_result = json.optInt("cert_result", 0);
        company_ci = text(json, "company_ci");
        company_kr_name = text(json, "company_kr_name");
        company_kr_desc = text(json, "company_kr_desc");
        company_en_name = text(json, "company_en_name");
        company_en_desc = text(json, "company_en_desc");
        company_zh_name = text(json, "company_zh_name");
        company_zh_desc = text(json, "company_zh_desc");
        company_url = text(json, "company_url");
    }

    /**
     * Only an absent key gives null; a present key is given as text by optString, so
     * {"company_url": 5} yields "5".
     */
    private static String text(JSONObject json, String key) {
        return json.has(key) ? json.optString(key) : null;
    }

    /**
     * Reads in the order writeToParcel writes: the int, then the eight strings.
     */
    protected CertDataInfo(Parcel in) {
        cert_result = in.readInt();
        company_ci = in.readString();
        company_kr_name = in.readString();
        company_kr_desc = in.readString();
        company_en_name = in.readString();
        company_en_desc = in.readString();
        company_zh_name = in.readString();
        company_zh_desc = in.readString();
        company_url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cert_result);
        dest.writeString(company_ci);
        dest.writeString(company_kr_name);
        dest.writeString(company_kr_desc);
        dest.writeString(company_en_name);
        dest.writeString(company_en_desc);
        dest.writeString(company_zh_name);
        dest.writeString(company_zh_desc);
        dest.writeString(company_url);
    }

    @Override
    public int describeContents() {
        // No field is a file descriptor, so there are no special contents to report.
        return 0;
    }

    /**
     * Android finds this field by the name CREATOR to rebuild the object from a Parcel, as
     * getParcelableExtra does.
     */
    public static final Creator<CertDataInfo> CREATOR = new Creator<CertDataInfo>() {
        @Override
        public CertDataInfo createFromParcel(Parcel in) {
            return new CertDataInfo(in);
        }

        @Override
        public CertDataInfo[] newArray(int size) {
            return new CertDataInfo[size];
        }
    };

    public int getCert_result() {
        return cert_result;
    }

    public String getCompany_ci() {
        return company_ci;
    }

    public String getCompany_kr_name() {
        return company_kr_name;
    }

    public String getCompany_kr_desc() {
        return company_kr_desc;
    }

    public String getCompany_en_name() {
        return company_en_name;
    }

    public String getCompany_en_desc() {
        return company_en_desc;
    }

    public String getCompany_zh_name() {
        return company_zh_name;
    }

    public String getCompany_zh_desc() {
        return company_zh_desc;
    }

    public String getCompany_url() {
        return company_url;
    }
}
