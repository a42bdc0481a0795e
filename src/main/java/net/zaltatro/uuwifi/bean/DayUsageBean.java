/*
 * Wraps a server reply of daily usage records, carrying a result code, a reason, a total count and
 * a list of UsageBean entries. onReason resolves the message by preferring the app's text for the
 * code. UsageBean is Parcelable, so its Parcel constructor and writeToParcel must read and write
 * the same fields in the same order.
 */
package net.zaltatro.uuwifi.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.api.AppUtils;
import net.zaltatro.uuwifi.bean.BaseResponse;

import java.util.List;

public class DayUsageBean implements BaseResponse {


    /**
     * The code is -1 and the reason an empty string until the reply fills them.
     */
    public int code = -1;
    public String reason = "";

    public int totalNumber;
    public List<UsageBean> usageList;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getTotalNumber() {
        return totalNumber;
    }

    public void setTotalNumber(int totalNumber) {
        this.totalNumber = totalNumber;
    }

    public List<UsageBean> getUsageList() {
        return usageList;
    }

    public void setUsageList(List<UsageBean> usageList) {
        this.usageList = usageList;
    }

    @Override
    public String onReason() {
        // Falls back to the server reason only when AppUtils has no text for this code.
        String res = AppUtils.getErrorMessage(code);
        if(TextUtils.isEmpty(res)) {
            return reason;
        }
        return res;
    }

    public static class UsageBean implements Parcelable {

        public long date;
        public String uuwifiId;
        public int dataTT;
        public int dataTc;
        public int callTT;
        public int callTC;

        /**
         * Reads in the exact order writeToParcel writes: one long, one string, then dataTT,
         * dataTc, callTT and callTC. Reordering either side would shift values between fields.
         */
        public UsageBean(Parcel in) {
            date = in.readLong();
            uuwifiId = in.readString();
            dataTT = in.readInt();
            dataTc = in.readInt();
            callTT = in.readInt();
            callTC = in.readInt();
        }

        /**
         * Lets Android rebuild UsageBean objects and arrays from a Parcel through the Parcel
         * constructor.
         */
        public static final Creator<UsageBean> CREATOR = new Creator<UsageBean>() {
            @Override
            public UsageBean createFromParcel(Parcel in) {
                return new UsageBean(in);
            }

            @Override
            public UsageBean[] newArray(int size) {
                return new UsageBean[size];
            }
        };


        /**
         * The no-argument constructor leaves every field at its Java default.
         */
        public UsageBean() {

        }
        public long getDate() {
            return date;
        }

        public void setDate(long date) {
            this.date = date;
        }

        public String getUuwifiId() {
            return uuwifiId;
        }

        public void setUuwifiId(String uuwifiId) {
            this.uuwifiId = uuwifiId;
        }

        public int getDataTT() {
            return dataTT;
        }

        public void setDataTT(int dataTT) {
            this.dataTT = dataTT;
        }

        public int getDataTc() {
            return dataTc;
        }

        public void setDataTc(int dataTc) {
            this.dataTc = dataTc;
        }

        public int getCallTT() {
            return callTT;
        }

        public void setCallTT(int callTT) {
            this.callTT = callTT;
        }

        public int getCallTC() {
            return callTC;
        }

        public void setCallTC(int callTC) {
            this.callTC = callTC;
        }

        @Override
        public int describeContents() {
            // Returns 0 because no file descriptors are written to the Parcel.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Any field added here needs a matching read at the same position in the Parcel
            // constructor.
            dest.writeLong(date);
            dest.writeString(uuwifiId);
            dest.writeInt(dataTT);
            dest.writeInt(dataTc);
            dest.writeInt(callTT);
            dest.writeInt(callTC);
        }
    }
}
