/*
 * Groups a result code and reason with four nested parts: a package list, a usage summary, a
 * device list and a rent list, each held in a public field with a matching getter and setter.
 * onReason chooses the message for the code, falling back to the stored reason. UsageInfoBean
 * turns raw counts into a display number and fills its unit fields only as a side effect of its
 * getShow methods, so those must run before the unit getters are read. Every nested type except
 * PkgInfosBean implements Parcelable by writing and reading its fields in one fixed order.
 */
package net.zaltatro.uuwifi.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import net.zaltatro.uuwifi.bean.BaseResponse;
import app.api.AppUtils;

import java.util.List;

public class DeviceFlowInfoBean implements BaseResponse {

    /**
     * Starts at -1 rather than 0, so an instance whose code was never set does not look like one
     * that holds 0; onReason passes this value to the message lookup.
     */
    public int code = -1;
    /**
     * Non-null default, so onReason returns an empty string rather than null when the lookup gives
     * nothing and reason was never changed; setReason can still store null here.
     */
    public String reason = "";
    /**
     * pkgInfos, usageInfo, devInfos and rentList have no initializer, so each stays null until a
     * setter or direct assignment fills it, and a reader must handle null.
     */
    public PkgInfosBean pkgInfos;
    public UsageInfoBean usageInfo;
    public List<DevInfosBean> devInfos;

    public List<RentListBean> rentList;

    /**
     * Looks up a message for code through AppUtils.getErrorMessage and returns it when it is
     * non-empty; TextUtils.isEmpty counts both null and "" as empty, and in either case the stored
     * reason is returned instead. For example, if the lookup gives "" for some code, the result is
     * whatever reason currently holds.
     */
    public String onReason() {
        String errorMessage = AppUtils.getErrorMessage(code);
        return TextUtils.isEmpty(errorMessage) ? reason : errorMessage;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public UsageInfoBean getUsageInfo() {
        return usageInfo;
    }

    public void setUsageInfo(UsageInfoBean usageInfo) {
        this.usageInfo = usageInfo;
    }

    public List<DevInfosBean> getDevInfos() {
        return devInfos;
    }

    public void setDevInfos(List<DevInfosBean> devInfos) {
        this.devInfos = devInfos;
    }

    public PkgInfosBean getPkgInfos() {
        return pkgInfos;
    }

    public void setPkgInfos(PkgInfosBean pkgInfos) {
        this.pkgInfos = pkgInfos;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public List<RentListBean> getRentList() {
        return rentList;
    }

    public void setRentList(List<RentListBean> rentList) {
        this.rentList = rentList;
    }

    /**
     * Holds the counts as raw ints, with availableData as a long; the three unit strings are not
     * derived when a count is assigned but are written by the getShow methods, and they are also
     * carried through the Parcel.
     */
    public static class UsageInfoBean implements Parcelable {

        public long availableData;
        public int dataMC;
        public int dataMT;
        public int dataTC;
        public int dataTT;
        public int ratePrice;
        public int tc;
        public int td;
        /**
         * unitMT, unitTT and unitAvailable stay null until the matching getShow method runs or a
         * Parcel supplies them, so getUnitMT, getUnitTT and getUnitAvailable give a current unit
         * only after getShowDataMT, getShowDataTT or getShowAvailableData.
         */
        public String unitMT;
        public String unitTT;
        public String unitAvailable;

        public String getUnitMT() {
            return unitMT;
        }

        public String getUnitTT() {
            return unitTT;
        }

        public String getUnitAvailable() {
            return unitAvailable;
        }


        // Values are in KB; the integer divisions truncate to two decimals
        public String getShowDataMT() {
            // Three ranges on dataMT: above 1,000,000 shows G, above 1000 shows M, anything else
            // KB, and each branch stores its unit in unitMT. Example: 1,234,567 gives
            // 1234567/1000=1234, then /10=123, then /100.0f=1.23, so "1.23" with G; 1500 gives
            // 150, then /100.0f=1.5, so "1.5" with M.
            if (dataMT > 1000 * 1000) {
                unitMT = "G";
                return dataMT / 1000 / 10 / 100.0f + "";
            } else if (dataMT > 1000) {
                unitMT = "M";
                return dataMT / 10 / 100.0f + "";
            } else {
                // Zero and negative counts also end here; the float cast gives the text a decimal
                // part, so 500 shows "500.0".
                unitMT = "KB";
                return (float) dataMT + "";
            }

        }

        /**
         * Same ranges and arithmetic as getShowDataMT, applied to dataTT and storing the unit in
         * unitTT; for example 2,000,000 gives 2000, then 200, then /100.0f=2.0, so "2.0" with G.
         */
        public String getShowDataTT() {
            if (dataTT > 1000 * 1000) {
                unitTT = "G";
                return dataTT / 1000 / 10 / 100.0f + "";
            } else if (dataTT > 1000) {
                unitTT = "M";
                return dataTT / 10 / 100.0f + "";
            } else {
                unitTT = "KB";
                return (float) dataTT + "";
            }
        }

        /**
         * Same thresholds on the long availableData; the long divisions by 1000L and 10L drop
         * remainders before the final float division. Example: 2,500,000 gives 2500, then 250,
         * then 2.5, so "2.5" with G; 1234 gives 123, then 1.23, so "1.23" with M.
         */
        public String getShowAvailableData() {
            if (availableData > 1000 * 1000) {
                unitAvailable = "G";
                return availableData / 1000L / 10L / 100.0f + "";
            } else if (availableData > 1000) {
                unitAvailable = "M";
                return availableData / 10L / 100.0f + "";

            } else {
                unitAvailable = "KB";
                // Unlike the other two methods, this branch has no float cast, so 500 shows "500"
                // with no decimal part.
                return availableData + "";
            }

        }

        /**
         * Leaves every count at 0 and every unit null until the fields are assigned.
         */
        public UsageInfoBean(){}


        public long getAvailableData() {
            return availableData;
        }

        public void setAvailableData(long availableData) {
            this.availableData = availableData;
        }

        public int getDataMC() {
            return dataMC;
        }

        public void setDataMC(int dataMC) {
            this.dataMC = dataMC;
        }

        public int getDataMT() {
            return dataMT;
        }

        public void setDataMT(int dataMT) {
            this.dataMT = dataMT;
        }

        public int getDataTC() {
            return dataTC;
        }

        public void setDataTC(int dataTC) {
            this.dataTC = dataTC;
        }

        public int getDataTT() {
            return dataTT;
        }

        public void setDataTT(int dataTT) {
            this.dataTT = dataTT;
        }

        public int getRatePrice() {
            return ratePrice;
        }

        public void setRatePrice(int ratePrice) {
            this.ratePrice = ratePrice;
        }

        public int getTc() {
            return tc;
        }

        public void setTc(int tc) {
            this.tc = tc;
        }

        public int getTd() {
            return td;
        }

        public void setTd(int td) {
            this.td = td;
        }

        @Override
        public int describeContents() {
            // Zero tells Android that the written data holds no special objects such as file
            // descriptors; each nested Parcelable here returns the same.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // Writes the long first, then seven ints, then the three unit strings;
            // UsageInfoBean(Parcel) must read the same types in exactly this order, or every later
            // field receives shifted data.
            parcel.writeLong(this.availableData);
            parcel.writeInt(this.dataMC);
            parcel.writeInt(this.dataMT);
            parcel.writeInt(this.dataTC);
            parcel.writeInt(this.dataTT);
            parcel.writeInt(this.ratePrice);
            parcel.writeInt(this.tc);
            parcel.writeInt(this.td);
            parcel.writeString(this.unitMT);
            parcel.writeString(this.unitTT);
            parcel.writeString(this.unitAvailable);
        }

        public UsageInfoBean(Parcel parcel) {
            // Mirrors writeToParcel field by field; CREATOR calls this constructor when Android
            // rebuilds an instance.
            this.availableData = parcel.readLong();
            this.dataMC = parcel.readInt();
            this.dataMT = parcel.readInt();
            this.dataTC = parcel.readInt();
            this.dataTT = parcel.readInt();
            this.ratePrice = parcel.readInt();
            this.tc = parcel.readInt();
            this.td = parcel.readInt();
            this.unitMT = parcel.readString();
            this.unitTT = parcel.readString();
            this.unitAvailable = parcel.readString();
        }

        /**
         * Android uses CREATOR to rebuild instances from a Parcel and to allocate typed arrays;
         * newArray only allocates, so every slot starts as null.
         */
        public static final Creator<UsageInfoBean> CREATOR = new Creator<UsageInfoBean>() {
            @Override
            public UsageInfoBean createFromParcel(Parcel in) {
                return new UsageInfoBean(in);
            }

            @Override
            public UsageInfoBean[] newArray(int size) {
                return new UsageInfoBean[size];
            }
        };
    }

    /**
     * Two strings that writeToParcel and DevInfosBean(Parcel) handle in the same order, uid before
     * vid.
     */
    public static class DevInfosBean implements Parcelable {

        public String uid;
        public String vid;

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

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(this.uid);
            parcel.writeString(this.vid);
        }

        /**
         * Leaves uid and vid null until they are set.
         */
        public DevInfosBean(){

        }

        public DevInfosBean(Parcel in) {
            this.uid = in.readString();
            this.vid = in.readString();
        }

        public static final Creator<DevInfosBean> CREATOR = new Creator<DevInfosBean>() {
            @Override
            public DevInfosBean createFromParcel(Parcel in) {
                return new DevInfosBean(in);
            }

            @Override
            public DevInfosBean[] newArray(int size) {
                return new DevInfosBean[size];
            }
        };
    }

    /**
     * Does not implement Parcelable itself; only its DBean elements can be written to a Parcel,
     * and D stays null until setD or direct assignment fills it.
     */
    public static class PkgInfosBean {
        public List<DBean> D;

        public List<DBean> getD() {
            return D;
        }

        public void setD(List<DBean> list) {
            D = list;
        }

        /**
         * Holds 21 fields, with effectDate and invalidDate as longs and the rest as strings or
         * ints; a no-arg constructor leaves them null or 0.
         */
        public static class DBean implements Parcelable{

            public String area;
            public String desc;
            public long effectDate;
            public int expireDays;
            public long invalidDate;
            public String orderPkgDesc;
            public String orderPkgName;
            public int orderPkgNum;
            public String orderPkgType;
            public String pkgid;
            public int price;
            public int rest;
            public String title;
            public int type;
            public String uid;
            public String vid;
            public int limitValue;
            public int rateDuration;
            public int rateLimit;
            public int suiteState;
            public int totalUsage;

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

            public int getRest() {
                return rest;
            }

            public void setRest(int rest) {
                this.rest = rest;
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

            public int getLimitValue() {
                return limitValue;
            }

            public void setLimitValue(int limitValue) {
                this.limitValue = limitValue;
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

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {
                // The write order is the contract with DBean(Parcel): a new field has to be added
                // at the same position and with the same type in both methods.
                parcel.writeString(this.area);
                parcel.writeString(this.desc);
                parcel.writeLong(this.effectDate);
                parcel.writeInt(this.expireDays);
                parcel.writeLong(this.invalidDate);
                parcel.writeString(this.orderPkgDesc);
                parcel.writeString(this.orderPkgName);
                parcel.writeInt(this.orderPkgNum);
                parcel.writeString(this.orderPkgType);
                parcel.writeString(this.pkgid);
                parcel.writeInt(this.price);
                parcel.writeInt(this.rest);
                parcel.writeString(this.title);
                parcel.writeInt(this.type);
                parcel.writeString(this.uid);
                parcel.writeString(this.vid);
                parcel.writeInt(this.limitValue);
                parcel.writeInt(this.rateDuration);
                parcel.writeInt(this.rateLimit);
                parcel.writeInt(this.suiteState);
                parcel.writeInt(this.totalUsage);
            }

            public DBean(){

            }
            /**
             * Reads in writeToParcel's order; reading an int where a long was written would shift
             * every field after it.
             */
            public DBean(Parcel in) {
                this.area = in.readString();
                this.desc = in.readString();
                this.effectDate = in.readLong();
                this.expireDays = in.readInt();
                this.invalidDate = in.readLong();
                this.orderPkgDesc = in.readString();
                this.orderPkgName = in.readString();
                this.orderPkgNum = in.readInt();
                this.orderPkgType = in.readString();
                this.pkgid = in.readString();
                this.price = in.readInt();
                this.rest = in.readInt();
                this.title = in.readString();
                this.type = in.readInt();
                this.uid = in.readString();
                this.vid = in.readString();
                this.limitValue = in.readInt();
                this.rateDuration = in.readInt();
                this.rateLimit = in.readInt();
                this.suiteState = in.readInt();
                this.totalUsage = in.readInt();
            }

            /**
             * Rebuilds DBean objects from a Parcel through the Parcel constructor; newArray
             * returns an array whose slots are all null.
             */
            public static final Creator<DBean> CREATOR = new Creator<DBean>() {
                @Override
                public DBean createFromParcel(Parcel in) {
                    return new DBean(in);
                }

                @Override
                public DBean[] newArray(int size) {
                    return new DBean[size];
                }
            };
        }
    }


    /**
     * Holds 20 fields; startDate, todayUsage and totalUsage are declared after the accessors, yet
     * they are written last and read last in both Parcel methods, so their place in the file does
     * not matter.
     */
    public static class RentListBean implements Parcelable{

        public String areaCodes;
        public String crtBy;
        public long crtTm;
        public long endDate;
        public String idxOwnerId;
        public String idxPhoneNumber;
        public String idxUUWiFiAreaId;
        public String idxViFiID;
        public int keyID;
        public int maxData;
        public String mdfBy;
        public long mdfTm;
        public String pkgDesc;
        public int price;
        public int rateLimit;
        public String remarks;
        public long resetTm;

        public String getAreaCodes() {
            return areaCodes;
        }

        public void setAreaCodes(String areaCodes) {
            this.areaCodes = areaCodes;
        }

        public String getCrtBy() {
            return crtBy;
        }

        public void setCrtBy(String crtBy) {
            this.crtBy = crtBy;
        }

        public long getCrtTm() {
            return crtTm;
        }

        public void setCrtTm(long crtTm) {
            this.crtTm = crtTm;
        }

        public long getEndDate() {
            return endDate;
        }

        public void setEndDate(long endDate) {
            this.endDate = endDate;
        }

        public String getIdxOwnerId() {
            return idxOwnerId;
        }

        public void setIdxOwnerId(String idxOwnerId) {
            this.idxOwnerId = idxOwnerId;
        }

        public String getIdxPhoneNumber() {
            return idxPhoneNumber;
        }

        public void setIdxPhoneNumber(String idxPhoneNumber) {
            this.idxPhoneNumber = idxPhoneNumber;
        }

        public String getIdxUUWiFiAreaId() {
            return idxUUWiFiAreaId;
        }

        public void setIdxUUWiFiAreaId(String idxUUWiFiAreaId) {
            this.idxUUWiFiAreaId = idxUUWiFiAreaId;
        }

        public String getIdxViFiID() {
            return idxViFiID;
        }

        public void setIdxViFiID(String idxViFiID) {
            this.idxViFiID = idxViFiID;
        }

        public int getKeyID() {
            return keyID;
        }

        public void setKeyID(int keyID) {
            this.keyID = keyID;
        }

        public int getMaxData() {
            return maxData;
        }

        public void setMaxData(int maxData) {
            this.maxData = maxData;
        }

        public String getMdfBy() {
            return mdfBy;
        }

        public void setMdfBy(String mdfBy) {
            this.mdfBy = mdfBy;
        }

        public long getMdfTm() {
            return mdfTm;
        }

        public void setMdfTm(long mdfTm) {
            this.mdfTm = mdfTm;
        }

        public String getPkgDesc() {
            return pkgDesc;
        }

        public void setPkgDesc(String pkgDesc) {
            this.pkgDesc = pkgDesc;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public int getRateLimit() {
            return rateLimit;
        }

        public void setRateLimit(int rateLimit) {
            this.rateLimit = rateLimit;
        }

        public String getRemarks() {
            return remarks;
        }

        public void setRemarks(String remarks) {
            this.remarks = remarks;
        }

        public long getResetTm() {
            return resetTm;
        }

        public void setResetTm(long resetTm) {
            this.resetTm = resetTm;
        }

        public long getStartDate() {
            return startDate;
        }

        public void setStartDate(long startDate) {
            this.startDate = startDate;
        }

        public int getTodayUsage() {
            return todayUsage;
        }

        public void setTodayUsage(int todayUsage) {
            this.todayUsage = todayUsage;
        }

        public int getTotalUsage() {
            return totalUsage;
        }

        public void setTotalUsage(int totalUsage) {
            this.totalUsage = totalUsage;
        }

        public long startDate;
        public int todayUsage;
        public int totalUsage;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Strings, longs and ints are interleaved here; RentListBean(Parcel) reads them back
            // in the same sequence with the same types, ending with startDate, todayUsage and
            // totalUsage.
            dest.writeString(this.areaCodes);
            dest.writeString(this.crtBy);
            dest.writeLong(this.crtTm);
            dest.writeLong(this.endDate);
            dest.writeString(this.idxOwnerId);
            dest.writeString(this.idxPhoneNumber);
            dest.writeString(this.idxUUWiFiAreaId);
            dest.writeString(this.idxViFiID);
            dest.writeInt(this.keyID);
            dest.writeInt(this.maxData);
            dest.writeString(this.mdfBy);
            dest.writeLong(this.mdfTm);
            dest.writeString(this.pkgDesc);
            dest.writeInt(this.price);
            dest.writeInt(this.rateLimit);
            dest.writeString(this.remarks);
            dest.writeLong(this.resetTm);
            dest.writeLong(this.startDate);
            dest.writeInt(this.todayUsage);
            dest.writeInt(this.totalUsage);
        }

        /**
         * Fields stay null or 0 until assigned.
         */
        public RentListBean() {
        }

        /**
         * Field order must match writeToParcel exactly; for example crtTm and endDate are read as
         * two longs right after the two leading strings.
         */
        public RentListBean(Parcel in) {
            this.areaCodes = in.readString();
            this.crtBy = in.readString();
            this.crtTm = in.readLong();
            this.endDate = in.readLong();
            this.idxOwnerId = in.readString();
            this.idxPhoneNumber = in.readString();
            this.idxUUWiFiAreaId = in.readString();
            this.idxViFiID = in.readString();
            this.keyID = in.readInt();
            this.maxData = in.readInt();
            this.mdfBy = in.readString();
            this.mdfTm = in.readLong();
            this.pkgDesc = in.readString();
            this.price = in.readInt();
            this.rateLimit = in.readInt();
            this.remarks = in.readString();
            this.resetTm = in.readLong();
            this.startDate = in.readLong();
            this.todayUsage = in.readInt();
            this.totalUsage = in.readInt();
        }

        public static final Creator<RentListBean> CREATOR = new Creator<RentListBean>() {
            @Override
            public RentListBean createFromParcel(Parcel source) {
                return new RentListBean(source);
            }

            @Override
            public RentListBean[] newArray(int size) {
                return new RentListBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

}
