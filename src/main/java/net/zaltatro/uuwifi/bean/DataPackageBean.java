package net.zaltatro.uuwifi.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.api.AppUtils;

import java.util.List;

/**
 * Package catalogue reply. Only the entries are Parcelable (they travel as a parcelable list and
 * as the selected package extra).
 */
public class DataPackageBean implements BaseResponse {

    /**
     * -1 until a response sets it.
     */
    public int code = -1;
    public String reason = "";
    public List<DpBean> dpList;

    public int getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }

    public List<DpBean> getDpList() {
        return dpList;
    }

    /**
     * A message mapped from code wins; the server's reason is used when the mapping is empty.
     */
    @Override
    public String onReason() {
        String msg = AppUtils.getErrorMessage(code);
        if (!TextUtils.isEmpty(msg)) {
            return msg;
        }
        return reason;
    }

    /**
     * One package. dataPkgType "M" is a flow package; price is in 1/1000 yuan.
     */
    public static class DpBean implements Parcelable {

        public String dataPkgId;
        public String dataPkgType;
        public String name;
        public String desc;
        public int price;

        public DpBean() {
        }

        /**
         * Reads the fields in the order writeToParcel writes them.
         */
        public DpBean(Parcel in) {
            dataPkgId = in.readString();
            dataPkgType = in.readString();
            name = in.readString();
            desc = in.readString();
            price = in.readInt();
        }

        public static final Creator<DpBean> CREATOR = new Creator<DpBean>() {
            @Override
            public DpBean createFromParcel(Parcel in) {
                return new DpBean(in);
            }

            @Override
            public DpBean[] newArray(int size) {
                return new DpBean[size];
            }
        };

        public String getDataPkgId() {
            return dataPkgId;
        }

        public String getDataPkgType() {
            return dataPkgType;
        }

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public int getPrice() {
            return price;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(dataPkgId);
            dest.writeString(dataPkgType);
            dest.writeString(name);
            dest.writeString(desc);
            dest.writeInt(price);
        }
    }
}
