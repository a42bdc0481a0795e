/*
 * Holds a response listing data packages and lets each package entry travel inside an Android
 * Parcel. The outer class keeps code, a reason and the list of PkgInfoListBean entries. onReason
 * returns a message looked up from code when one exists, and otherwise the stored reason. Only the
 * nested entry class is Parcelable, so single entries or lists of entries can be passed between
 * components, while the outer response cannot go into a Parcel as a whole. Each entry writes its
 * fields in a fixed order, and its Parcel constructor reads them back in exactly that order.
 */
package net.zaltatro.uuwifi.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.api.AppUtils;
import net.zaltatro.uuwifi.bean.BaseResponse;

import java.util.List;

public class MyDataPackageBean implements BaseResponse {

    public int code;
    /**
     * Starts as the empty string, so onReason returns an empty string rather than null unless
     * something assigns null here.
     */
    public String reason = "";
    /**
     * Null until assigned; the getter hands out this same list object, so changes made through it
     * show up here.
     */
    public List<PkgInfoListBean> pkgInfoList;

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

    public List<PkgInfoListBean> getPkgInfoList() {
        return pkgInfoList;
    }

    public void setPkgInfoList(List<PkgInfoListBean> pkgInfoList) {
        this.pkgInfoList = pkgInfoList;
    }

    @Override
    public String onReason() {
        // TextUtils.isEmpty counts a null or zero-length lookup result as no message, which sends
        // control on to the stored reason.
        String target = AppUtils.getErrorMessage(code);
        if (!TextUtils.isEmpty(target)) {
            return target;
        }
        return reason;
    }

    /**
     * One package entry. A Parcel has no keys, so the write order in writeToParcel and the read
     * order in the Parcel constructor are the only link between a field and its value.
     */
    public static class PkgInfoListBean implements Parcelable {

        public String area;
        public String desc;
        /**
         * Written and read with writeLong and readLong; switching either side to an int call would
         * misalign every later value.
         */
        public long effectDate;
        public int expireDays;
        public long invalidDate;
        public int limitValue;
        public String orderPkgDesc;
        public String orderPkgName;
        public int orderPkgNum;
        public String orderPkgType;
        public String pkgid;
        public int price;
        public int rateDuration;
        public int rateLimit;
        public int rest;
        public int suiteState;
        public int totalUsage;
        public String title;//套餐种类
        public int type;
        public String uid;
        public String vid;

        public String getArea() {
            return area;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public long getEffectDate() {
            return effectDate;
        }

        public void setEffectDate(long effectDate) {
            this.effectDate = effectDate;
        }

        public int getExpireDays() {
            return expireDays;
        }

        public void setExpireDays(int expireDays) {
            this.expireDays = expireDays;
        }

        public long getInvalidDate() {
            return invalidDate;
        }

        public void setInvalidDate(long invalidDate) {
            this.invalidDate = invalidDate;
        }

        public int getLimitValue() {
            return limitValue;
        }

        public void setLimitValue(int limitValue) {
            this.limitValue = limitValue;
        }

        public String getOrderPkgDesc() {
            return orderPkgDesc;
        }

        public void setOrderPkgDesc(String orderPkgDesc) {
            this.orderPkgDesc = orderPkgDesc;
        }

        public String getOrderPkgName() {
            return orderPkgName;
        }

        public void setOrderPkgName(String orderPkgName) {
            this.orderPkgName = orderPkgName;
        }

        public int getOrderPkgNum() {
            return orderPkgNum;
        }

        public void setOrderPkgNum(int orderPkgNum) {
            this.orderPkgNum = orderPkgNum;
        }

        public String getOrderPkgType() {
            return orderPkgType;
        }

        public void setOrderPkgType(String orderPkgType) {
            this.orderPkgType = orderPkgType;
        }

        public String getPkgid() {
            return pkgid;
        }

        public void setPkgid(String pkgid) {
            this.pkgid = pkgid;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public int getRateDuration() {
            return rateDuration;
        }

        public void setRateDuration(int rateDuration) {
            this.rateDuration = rateDuration;
        }

        public int getRateLimit() {
            return rateLimit;
        }

        public void setRateLimit(int rateLimit) {
            this.rateLimit = rateLimit;
        }

        public int getRest() {
            return rest;
        }

        public void setRest(int rest) {
            this.rest = rest;
        }

        public int getSuiteState() {
            return suiteState;
        }

        public void setSuiteState(int suiteState) {
            this.suiteState = suiteState;
        }

        public int getTotalUsage() {
            return totalUsage;
        }

        public void setTotalUsage(int totalUsage) {
            this.totalUsage = totalUsage;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getVid() {
            return vid;
        }

        public void setVid(String vid) {
            this.vid = vid;
        }

        /**
         * Returning 0 declares that the parceled contents hold no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the 21 fields in a fixed sequence; title is written before totalUsage, which
         * differs from the declaration order, and the Parcel constructor mirrors this. A new field
         * must be added at the same position on both sides. Otherwise, for example, the readInt
         * meant for totalUsage would consume the bytes of the title string.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(this.area);
            parcel.writeString(this.desc);
            parcel.writeLong(this.effectDate);
            parcel.writeInt(this.expireDays);
            parcel.writeLong(this.invalidDate);
            parcel.writeInt(this.limitValue);
            parcel.writeString(this.orderPkgDesc);
            parcel.writeString(this.orderPkgName);
            parcel.writeInt(this.orderPkgNum);
            parcel.writeString(this.orderPkgType);
            parcel.writeString(this.pkgid);
            parcel.writeInt(this.price);
            parcel.writeInt(this.rateDuration);
            parcel.writeInt(this.rateLimit);
            parcel.writeInt(this.rest);
            parcel.writeInt(this.suiteState);
            parcel.writeString(this.title);
            parcel.writeInt(this.totalUsage);
            parcel.writeInt(this.type);
            parcel.writeString(this.uid);
            parcel.writeString(this.vid);
        }

        /**
         * No-argument constructor for building an entry directly; declaring the Parcel constructor
         * removes Java's implicit default one, so this one has to be written out.
         */
        public PkgInfoListBean() {
        }

        /**
         * Restores an entry by reading values in the same order writeToParcel wrote them;
         * readString gives back null where a null string was written.
         */
        public PkgInfoListBean(Parcel in) {
            this.area = in.readString();
            this.desc = in.readString();
            this.effectDate = in.readLong();
            this.expireDays = in.readInt();
            this.invalidDate = in.readLong();
            this.limitValue = in.readInt();
            this.orderPkgDesc = in.readString();
            this.orderPkgName = in.readString();
            this.orderPkgNum = in.readInt();
            this.orderPkgType = in.readString();
            this.pkgid = in.readString();
            this.price = in.readInt();
            this.rateDuration = in.readInt();
            this.rateLimit = in.readInt();
            this.rest = in.readInt();
            this.suiteState = in.readInt();
            this.title = in.readString();
            this.totalUsage = in.readInt();
            this.type = in.readInt();
            this.uid = in.readString();
            this.vid = in.readString();
        }

        /**
         * Android looks up this static field named CREATOR to rebuild entries from a Parcel and to
         * allocate arrays of them when unparceling a list or array.
         */
        public static final Parcelable.Creator<PkgInfoListBean> CREATOR = new Parcelable.Creator<PkgInfoListBean>() {
            @Override
            public PkgInfoListBean createFromParcel(Parcel source) {
                return new PkgInfoListBean(source);
            }

            @Override
            public PkgInfoListBean[] newArray(int size) {
                return new PkgInfoListBean[size];
            }
        };
    }
}
