/*
 * Holds a response carrying a code, a description, a url and a company value, and can be placed in
 * an Android Parcel. onReason returns a message looked up from code when the lookup gives
 * non-empty text, and otherwise desc, since this class has no reason field. The Parcel layout is
 * code, desc, url, company, written and read in that order.
 */
package net.zaltatro.uuwifi.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.api.AppUtils;
import net.zaltatro.uuwifi.bean.BaseResponse;

public class RedirectBean implements BaseResponse,Parcelable {

    public int code;
    public String desc;
    public String url;
    public String company;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    @Override
    public String onReason() {
        // A null or zero-length lookup result counts as none, so desc, which may be null, is
        // returned instead.
        String target = AppUtils.getErrorMessage(code);
        if (!TextUtils.isEmpty(target)) {
            return target;
        }
        return desc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // code goes first as an int, and the Parcel constructor must read it first with readInt,
        // before the three strings.
        parcel.writeInt(this.code);
        parcel.writeString(this.desc);
        parcel.writeString(this.url);
        parcel.writeString(this.company);
    }

    public RedirectBean() {
    }

    public RedirectBean(Parcel in) {
        this.code = in.readInt();
        this.desc = in.readString();
        this.url = in.readString();
        this.company = in.readString();
    }

    public static final Parcelable.Creator<RedirectBean> CREATOR = new Parcelable.Creator<RedirectBean>() {
        @Override
        public RedirectBean createFromParcel(Parcel source) {
            return new RedirectBean(source);
        }

        @Override
        public RedirectBean[] newArray(int size) {
            return new RedirectBean[size];
        }
    };
}
