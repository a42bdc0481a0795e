/*
 * Models an account-info response: a top-level code and reason, plus nested beans for balance,
 * devices, packages, SIP settings, rentals and usage. Several nested beans add display getters
 * that turn raw integers into text. Prices and balance are divided by 1000, with localized unit
 * strings from AppUtils.getContext(); remaining data gets K/M/G suffixes; and area values are
 * resolved through CountryManager to a country name or a drawable id. DBean, DevInfosBean,
 * ActInfoBean and RentListBean implement Parcelable, writing and reading their fields in one
 * matching order. onReason chooses between an app-level message for code and the server's reason.
 */
package net.zaltatro.uuwifi.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import net.zaltatro.uuwifi.bean.BaseResponse;
import app.calllog.CountryManager;
import app.model.bean.CountryBean;
import app.util.AppUtils;
import app.util.DateUtils;
import app.util.StringUtils;

import java.util.List;

import net.zaltatro.shanyu.R;

public class UserAccountInfoBean implements BaseResponse {
    public ActInfoBean actInfo;
    public List<DevInfosBean> devInfos;
    public PkgInfosBean pkgInfos;
    public SipInfoBean sipInfo;
    public List<RentListBean> rentList;
    public UsageInfoBean usageInfo;
    /**
     * onReason passes this value to the app's error-message lookup.
     */
    public int code;
    /**
     * Starts as the empty string rather than null, so an instance that never gets a reason returns
     * "" from getReason and from onReason's fallback.
     */
    public String reason = "";

    public ActInfoBean getActInfo() {
        return actInfo;
    }

    public void setActInfo(ActInfoBean actInfo) {
        this.actInfo = actInfo;
    }

    public List<DevInfosBean> getDevInfos() {
        return devInfos;
    }

    public void setDevInfos(List<DevInfosBean> devInfos) {
        this.devInfos = devInfos;
    }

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

    public PkgInfosBean getPkgInfos() {
        return pkgInfos;
    }

    public void setPkgInfos(PkgInfosBean pkgInfos) {
        this.pkgInfos = pkgInfos;
    }

    /**
     * Wraps the package list in a field named D.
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
         * One package entry; both Parcelable and Serializable, so it can travel in a Parcel or
         * through Java serialization.
         */
        public static class DBean implements Parcelable, java.io.Serializable {

            public String area;
            public String desc;
            public long effectDate;
            public int expireDays;
            public long invalidDate;
            public String pkgid;
            public int price;
            public int rest;
            public String title;
            public int type;
            public String uid;
            public String vid;

            public String getArea() {
                return area;
            }

            /**
             * Lowercases area, splits it on literal dots (the regex escape is needed because a
             * bare "." matches any character), and looks up the last segment as a country
             * abbreviation. For example, "x.y.CN" becomes "cn"; an area with no dot is used whole.
             * area must be non-null, or toLowerCase throws.
             */
            public String getShowLocation() {
                String[] split = area.toLowerCase().split("\\.");
                return CountryManager.getInstance().getNameByAbbr(split[split.length - 1]);
            }

            /**
             * Parses area the same way as getShowLocation. Returns -1 when CountryManager knows no
             * country for that abbreviation, so callers must check before using the result as a
             * resource id.
             */
            public int getShowDrawableId() {
                String[] split = area.toLowerCase().split("\\.");
                CountryBean countryBean = CountryManager.getInstance().getCountryByAbbr(split[split.length - 1]);
                if (countryBean != null) {
                    return countryBean.getResId();
                }
                return -1;
            }

            public String getShowFlow() {
                return title;
            }

            public String getShowDesc() {
                return desc;
            }

            /**
             * price is divided by 1000 before the unit_yuan string is appended. From 1000 up,
             * integer division drops the remainder: 2500 yields "2" plus the unit. Below 1000,
             * including negative values, the else branch passes a double to the "0.00" pattern:
             * 500 passes 0.5.
             */
            public String getShowPrice() {
                if (price >= 1000) {
                    return price / 1000 + AppUtils.getContext().getString(R.string.unit_yuan);
                } else {
                    return StringUtils.formatWithPattern("0.00", price / 1000.0) + AppUtils.getContext().getString(R.string.unit_yuan);
                }
            }

            /**
             * Scales rest by steps of 1000 with integer division, which truncates. 999 gives
             * "999K", 1500 gives "1M", and 2500000 gives "2G". Negative values fall into the first
             * branch.
             */
            public String getRemainFlow() {
                if (rest < 1000) {
                    return rest + "K";
                } else if (rest < 1000 * 1000) {
                    return rest / 1000 + "M";
                } else {
                    return rest / 1000 / 1000 + "G";
                }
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


            /**
             * 0 tells Android that the parcel holds no special objects such as file descriptors.
             */
            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * The twelve fields are written in a fixed order that the DBean(Parcel) constructor
             * must read back exactly. Adding, removing or reordering a field, or swapping writeInt
             * for writeLong, misaligns every later read.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.area);
                dest.writeString(this.desc);
                dest.writeLong(this.effectDate);
                dest.writeInt(this.expireDays);
                dest.writeLong(this.invalidDate);
                dest.writeString(this.pkgid);
                dest.writeInt(this.price);
                dest.writeInt(this.rest);
                dest.writeString(this.title);
                dest.writeInt(this.type);
                dest.writeString(this.uid);
                dest.writeString(this.vid);
            }

            public DBean() {
            }

            /**
             * Reads in the same order and with the same int/long/String types that writeToParcel
             * used.
             */
            public DBean(Parcel in) {
                this.area = in.readString();
                this.desc = in.readString();
                this.effectDate = in.readLong();
                this.expireDays = in.readInt();
                this.invalidDate = in.readLong();
                this.pkgid = in.readString();
                this.price = in.readInt();
                this.rest = in.readInt();
                this.title = in.readString();
                this.type = in.readInt();
                this.uid = in.readString();
                this.vid = in.readString();
            }

            /**
             * Android's Parcelable contract looks up this static CREATOR to rebuild instances.
             * newArray returns an array of nulls of the requested size.
             */
            public static final Creator<DBean> CREATOR = new Creator<DBean>() {
                @Override
                public DBean createFromParcel(Parcel source) {
                    return new DBean(source);
                }

                @Override
                public DBean[] newArray(int size) {
                    return new DBean[size];
                }
            };
        }
    }

    /**
     * Holds a uid/vid pair, parcelled as uid then vid.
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
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.uid);
            dest.writeString(this.vid);
        }

        public DevInfosBean() {
        }

        /**
         * Reads uid then vid, mirroring writeToParcel; the two must change together.
         */
        public DevInfosBean(Parcel in) {
            this.uid = in.readString();
            this.vid = in.readString();
        }

        public static final Creator<DevInfosBean> CREATOR = new Creator<DevInfosBean>() {
            @Override
            public DevInfosBean createFromParcel(Parcel source) {
                return new DevInfosBean(source);
            }

            @Override
            public DevInfosBean[] newArray(int size) {
                return new DevInfosBean[size];
            }
        };
    }

    /**
     * Account state: balance and reward as ints, plus currency, real-name-auth result/state and a
     * state string; parcelled in declaration order.
     */
    public static class ActInfoBean implements Parcelable {
        public int balance;
        public String currency;
        public String realauthResult;
        public int realauthState;
        public int reward;
        public String state;

        public int getBalance() {
            return balance;
        }

        /**
         * Divides balance by 1000.0 and formats it with "0.00", with no currency or unit appended.
         * For example, 12345 passes 12.345 to the formatter.
         */
        public String getShowBalance() {
            return StringUtils.formatWithPattern("0.00", balance / 1000.0);
        }

        public void setBalance(int balance) {
            this.balance = balance;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public String getRealauthResult() {
            return realauthResult;
        }

        public void setRealauthResult(String realauthResult) {
            this.realauthResult = realauthResult;
        }

        public int getRealauthState() {
            return realauthState;
        }

        public void setRealauthState(int realauthState) {
            this.realauthState = realauthState;
        }

        public int getReward() {
            return reward;
        }

        public void setReward(int reward) {
            this.reward = reward;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Six fields, in the order that ActInfoBean(Parcel) reads them back; the int/String
         * sequence must stay identical on both sides.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.balance);
            dest.writeString(this.currency);
            dest.writeString(this.realauthResult);
            dest.writeInt(this.realauthState);
            dest.writeInt(this.reward);
            dest.writeString(this.state);
        }

        public ActInfoBean() {
        }

        public ActInfoBean(Parcel in) {
            this.balance = in.readInt();
            this.currency = in.readString();
            this.realauthResult = in.readString();
            this.realauthState = in.readInt();
            this.reward = in.readInt();
            this.state = in.readString();
        }

        /**
         * Required by Parcelable; createFromParcel delegates to the Parcel constructor, so any
         * change to the field order belongs there and in writeToParcel.
         */
        public static final Parcelable.Creator<ActInfoBean> CREATOR = new Parcelable.Creator<ActInfoBean>() {
            @Override
            public ActInfoBean createFromParcel(Parcel source) {
                return new ActInfoBean(source);
            }

            @Override
            public ActInfoBean[] newArray(int size) {
                return new ActInfoBean[size];
            }
        };
    }

    public SipInfoBean getSipInfo() {
        return sipInfo;
    }

    public void setSipInfo(SipInfoBean sipInfo) {
        this.sipInfo = sipInfo;
    }

    public List<RentListBean> getRentList() {
        return rentList;
    }

    public void setRentList(List<RentListBean> rentList) {
        this.rentList = rentList;
    }

    public UsageInfoBean getUsageInfo() {
        return usageInfo;
    }

    public void setUsageInfo(UsageInfoBean usageInfo) {
        this.usageInfo = usageInfo;
    }

    /**
     * A plain holder of usage integers; it does not implement Parcelable, unlike its siblings, so
     * it cannot be written into a Parcel as it stands.
     */
    public static class UsageInfoBean {
        public int availableData;
        public int dataMC;
        public int dataMT;
        public int dataTC;
        public int dataTT;
        public int ratePrice;
        public int tc;
        public int td;

        public int getAvailableData() {
            return availableData;
        }

        public void setAvailableData(int availableData) {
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
    }

    /**
     * One rental record, both Parcelable and Serializable. Its display getters resolve areaCodes
     * as a numeric country code rather than the dotted abbreviation DBean uses.
     */
    public static class RentListBean implements Parcelable, java.io.Serializable {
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
        public long startDate;
        public int todayUsage;

        public String getAreaCodes() {
            return areaCodes;
        }

        /**
         * Only a string that StringUtils.isDigits accepts is parsed, which keeps non-numeric
         * areaCodes away from Integer.parseInt. Returns -1 when the check fails or when no country
         * matches the code.
         */
        public int getShowDrawableId() {
            if (StringUtils.isDigits(areaCodes)) {
                CountryBean countryByCode = CountryManager.getInstance().getCountryByCode(Integer.parseInt(areaCodes));
                if (countryByCode != null) {
                    return countryByCode.getResId();
                }
            }
            return -1;
        }

        /**
         * Same digit check as getShowDrawableId, but returns null instead of -1 when areaCodes is
         * not numeric, so callers must handle null.
         */
        public String getShowLocation() {
            if (StringUtils.isDigits(areaCodes)) {
                return CountryManager.getInstance().getNameByCode(Integer.parseInt(areaCodes));
            }
            return null;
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

        /**
         * Uses the same split as DBean.getShowPrice, with a "￥" prefix and the unit_yuan_one_day
         * string. 3000 yields "￥3" plus the unit; 250 passes 0.25 to the "0.00" pattern.
         */
        public String getShowPrice() {
            if (price >= 1000) {
                return "￥" + (price / 1000) + AppUtils.getContext().getString(R.string.unit_yuan_one_day);
            } else {
                return "￥" + StringUtils.formatWithPattern("0.00", price / 1000.0) + AppUtils.getContext().getString(R.string.unit_yuan_one_day);
            }
        }

        public int getRateLimit() {
            return rateLimit;
        }

        public void setRateLimit(int rateLimit) {
            this.rateLimit = rateLimit;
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

        /**
         * Formats startDate with the "yyyy-MM-dd" pattern through DateUtils.
         */
        public String getShowStartDate() {
            return DateUtils.formatDate(startDate, "yyyy-MM-dd");
        }

        public String getShowEndDate() {
            return DateUtils.formatDate(endDate, "yyyy-MM-dd");
        }

        /**
         * Builds two lines joined by "\n": the start_date_colon label with startDate, then the
         * end_date_colon label with endDate, both in "yyyy/MM/dd" form, unlike the dash pattern of
         * getShowStartDate and getShowEndDate.
         */
        public String getShowTip() {
            return AppUtils.getContext().getString(R.string.start_date_colon)
                    + DateUtils.formatDate(startDate, "yyyy/MM/dd") + "\n"
                    + AppUtils.getContext().getString(R.string.end_date_colon)
                    + DateUtils.formatDate(endDate, "yyyy/MM/dd");
        }

        public void setTodayUsage(int todayUsage) {
            this.todayUsage = todayUsage;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Seventeen fields are written here; RentListBean(Parcel) must read them in this exact
         * order, including the long fields crtTm, endDate, mdfTm and startDate, to stay aligned.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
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
            dest.writeLong(this.startDate);
            dest.writeInt(this.todayUsage);
        }

        public RentListBean() {
        }

        /**
         * Mirrors writeToParcel field for field; a change in either method must be repeated in the
         * other.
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
            this.startDate = in.readLong();
            this.todayUsage = in.readInt();
        }

        public static final Parcelable.Creator<RentListBean> CREATOR = new Parcelable.Creator<RentListBean>() {
            @Override
            public RentListBean createFromParcel(Parcel source) {
                return new RentListBean(source);
            }

            @Override
            public RentListBean[] newArray(int size) {
                return new RentListBean[size];
            }
        };
    }

    /**
     * Plain holder of SIP connection settings (domain, expiry, id, ip, port, password); it is not
     * Parcelable.
     */
    public static class SipInfoBean {
        public String sipdomain;
        public int sipexpire;
        public String sipid;
        public String sipip;
        public int sipport;
        public String sippwd;

        public String getSipdomain() {
            return sipdomain;
        }

        public void setSipdomain(String sipdomain) {
            this.sipdomain = sipdomain;
        }

        public int getSipexpire() {
            return sipexpire;
        }

        public void setSipexpire(int sipexpire) {
            this.sipexpire = sipexpire;
        }

        public String getSipid() {
            return sipid;
        }

        public void setSipid(String sipid) {
            this.sipid = sipid;
        }

        public String getSipip() {
            return sipip;
        }

        public void setSipip(String sipip) {
            this.sipip = sipip;
        }

        public int getSipport() {
            return sipport;
        }

        public void setSipport(int sipport) {
            this.sipport = sipport;
        }

        public String getSippwd() {
            return sippwd;
        }

        public void setSippwd(String sippwd) {
            this.sippwd = sippwd;
        }
    }

    /**
     * Returns the message mapped to the code, or the server's reason when there is none.
     */
    public String onReason() {
        // The fully qualified app.api.AppUtils is needed because the imported AppUtils refers to
        // app.util.AppUtils, a different class.
        String errorMessage = app.api.AppUtils.getErrorMessage(code);
        // TextUtils.isEmpty treats null and "" alike, so a code with no mapped message falls back
        // to reason, which may itself be "" or null.
        return TextUtils.isEmpty(errorMessage) ? reason : errorMessage;
    }
}
