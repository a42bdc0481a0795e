/*
 * Wraps a server reply listing day-rental packages, with a result code, a reason text and a list
 * of RentInfosBean entries. onReason prefers the app's own message for the code and falls back to
 * the server's reason. Each RentInfosBean derives its display icon, place name and price string
 * from areaid and price. It looks up names and icons through CountryManager and CityDatabase.
 */
package net.zaltatro.uuwifi.bean;

import android.text.TextUtils;

import app.api.AppUtils;
import net.zaltatro.uuwifi.bean.BaseResponse;
import app.calllog.CityDatabase;
import app.calllog.CountryManager;
import app.model.bean.CountryBean;
import app.util.DeviceInfo;
import app.util.StringUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

import net.zaltatro.shanyu.R;

public class DayPackageBean implements BaseResponse {

    /**
     * The code defaults to -1 and the reason to an empty string until the reply sets them.
     */
    public int code = -1;
    public String reason = "";
    public List<RentInfosBean> rentInfos;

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

    public List<RentInfosBean> getRentInfos() {
        return rentInfos;
    }

    public void setRentInfos(List<RentInfosBean> rentInfos) {
        this.rentInfos = rentInfos;
    }

    @Override
    public String onReason() {
        // An empty message from AppUtils for this code means there is no local text, so the
        // server's reason is shown instead.
        String res = AppUtils.getErrorMessage(code);
        if(TextUtils.isEmpty(res)) {
            return reason;
        }
        return res;
    }

    public static class RentInfosBean implements Serializable {

        public String areaid;
        public int rentid;
        public String country;
        public String remark;
        public int price;
        public String rateMode;
        public int limit;
        public String countryCode;
        public String pkgDesc;

        public String getAreaid() {
            return areaid;
        }

        public void setAreaid(String areaid) {
            this.areaid = areaid;
        }

        public int getRentid() {
            return rentid;
        }

        public void setRentid(int rentid) {
            this.rentid = rentid;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public String getRateMode() {
            return rateMode;
        }

        public void setRateMode(String rateMode) {
            this.rateMode = rateMode;
        }

        public int getLimit() {
            return limit;
        }

        public void setLimit(int limit) {
            this.limit = limit;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        public String getPkgDesc() {
            return pkgDesc;
        }

        public void setPkgDesc(String pkgDesc) {
            this.pkgDesc = pkgDesc;
        }

        /**
         * Lowercases areaid, splits it on dots and looks up the last segment as a country
         * abbreviation; for "x.y.z" the key is "z". Returns -1 when CountryManager has no match.
         */
        public int getShowDrawableId() {
            String[] areas = areaid.toLowerCase().split("\\.");
            CountryBean countryBean = CountryManager.getInstance()
                    .getCountryByAbbr(areas[areas.length - 1]);
            return countryBean != null ? countryBean.getResId() : -1;
        }

        public String getShowLocation() {
            String[] areas = areaid.toLowerCase().split("\\.");
            // More than three dot-separated segments marks a city. So "a.b.c.d" is looked up as
            // the city "d", and "a.b.c" as the country "c".
            if(areas.length > 3) {
                //城市
                if(DeviceInfo.getLocaleInfo().equals(Locale.ENGLISH.toString())) {
                    return areas[areas.length - 1];
                } else {
                    return CityDatabase.getInstance()
                            .getNameByAbbr(areas[areas.length - 1]);
                }
            } else {
                //国家
                 return CountryManager.getInstance()
                        .getNameByAbbr(areas[areas.length - 1]);
            }
        }

        /**
         * Price is divided by 1000 for display. A price of 3000 shows as 3, while 500 becomes 0.5
         * and is formatted by StringUtils with the pattern 0.00. Both results get the per-day unit
         * string appended.
         */
        public String getShowPrice() {
            if(this.getPrice() >= 1000) {
                return "￥" + this.getPrice() / 1000 + app.util.AppUtils.getContext().getString(R.string.unit_yuan_one_day);
            } else {
                return "￥" + StringUtils.formatWithPattern("0.00",(double )this.getPrice() / 1000) + app.util.AppUtils.getContext().getString(R.string.unit_yuan_one_day);
            }
        }


    }
}
