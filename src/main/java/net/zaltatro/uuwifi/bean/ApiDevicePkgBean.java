/*
 * Models a package response: a top-level code and reason, a few aggregate numbers, and a list of
 * SuitesBean entries, each describing one package. Both classes are Serializable holders with
 * public fields and plain accessors. The only logic is onReason, which turns code into a message
 * the same way as the device-info response. Fields whose names appear at both levels, such as
 * limitValue, rateLimit, suiteExpire and suiteState, are stored separately and never reconciled
 * here.
 */
package net.zaltatro.uuwifi.bean;

import android.text.TextUtils;

import app.api.AppUtils;
import net.zaltatro.uuwifi.bean.BaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Acts as the BaseResponse for the package query. Field values are kept exactly as they were
 * filled, with no checks and no defaults beyond Java's zero and null.
 */
public class ApiDevicePkgBean implements Serializable, BaseResponse {
    /**
     * Result code, consulted first by onReason.
     */
    public int code;
    public int limitValue;
    public int remain;
    public int rateLimit;
    public int suiteState;
    /**
     * Fallback text that onReason returns when code maps to no message.
     */
    public String reason;
    public int suiteExpire;
    /**
     * Null unless assigned and possibly empty; nothing in this class guards either case, so code
     * that iterates it must.
     */
    public List<SuitesBean> suites;


    public int getCode() {
        return code;
    }

    public int getLimitValue() {
        return limitValue;
    }

    public int getRateLimit() {
        return rateLimit;
    }

    public String getReason() {
        return reason;
    }

    public int getRemain() {
        return remain;
    }

    public int getSuiteExpire() {
        return suiteExpire;
    }

    public int getSuiteState() {
        return suiteState;
    }

    /**
     * Returns the stored list itself, so changes made through the returned list alter this bean.
     */
    public List<SuitesBean> getSuites() {
        return suites;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setLimitValue(int limitValue) {
        this.limitValue = limitValue;
    }

    public void setRateLimit(int rateLimit) {
        this.rateLimit = rateLimit;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setRemain(int remain) {
        this.remain = remain;
    }

    public void setSuiteExpire(int suiteExpire) {
        this.suiteExpire = suiteExpire;
    }

    public void setSuiteState(int suiteState) {
        this.suiteState = suiteState;
    }

    /**
     * Keeps the caller's list reference, not a copy, so later changes to that list show through
     * getSuites.
     */
    public void setSuites(List<SuitesBean> suites) {
        this.suites = suites;
    }

    /**
     * Required by BaseResponse. Asks AppUtils.getErrorMessage for a message tied to code; if that
     * result is null or empty, TextUtils.isEmpty sends control to the raw reason, which may itself
     * be null. For example, a code with no mapped message and a reason of "expired" returns
     * "expired".
     */
    @Override
    public String onReason() {
        String errorMessage = AppUtils.getErrorMessage(code);
        if (!TextUtils.isEmpty(errorMessage)) return errorMessage;
        return reason;
    }

    /**
     * 套餐明细
     */
    public static class SuitesBean implements Serializable {
        /**
         * Each field is filled independently; none is computed from another, and no method of this
         * class checks that they agree.
         */
        public String crtBy;
        /**
         * crtTm, mdfTm, effectDate and invalidDate are longs while suiteExpire is an int; this
         * class converts none of them.
         */
        public long crtTm;
        public long effectDate;
        public String idxExtPkgId;
        public String idxOrderID;
        public String idxOwnerId;
        public String idxPhoneNumber;
        public String idxSimGrpIds;
        public String idxUUWiFiAreaId;
        public String idxViFiID;
        public long invalidDate;
        public int keyID;
        /**
         * A per-package value, distinct from the top-level limitValue of ApiDevicePkgBean;
         * changing one leaves the other as it was.
         */
        public int limitValue;
        public String mdfBy;
        public long mdfTm;
        public String orderPkgDesc;
        public String orderPkgName;
        public int orderPkgNum;
        public String orderPkgType;
        public int pkgPrice;
        public int pkgValue;
        public int portalValue;
        public int priority;
        public int rateDuration;
        public int rateLimit;
        /**
         * remainValue, remain_limit and the outer remain are three separate fields with no link
         * between them.
         */
        public int remainValue;
        public String remarks;
        public int suiteExpire;
        public int suiteState;
        public String suiteType;
        /**
         * Its accessors keep the underscore, as getRemain_limit and setRemain_limit.
         */
        public int remain_limit;

        public String getCrtBy() {
            return crtBy;
        }

        public long getCrtTm() {
            return crtTm;
        }

        public long getEffectDate() {
            return effectDate;
        }

        public String getIdxExtPkgId() {
            return idxExtPkgId;
        }

        public String getIdxOrderID() {
            return idxOrderID;
        }

        public String getIdxOwnerId() {
            return idxOwnerId;
        }

        public String getIdxPhoneNumber() {
            return idxPhoneNumber;
        }

        public String getIdxSimGrpIds() {
            return idxSimGrpIds;
        }

        public String getIdxUUWiFiAreaId() {
            return idxUUWiFiAreaId;
        }

        public String getIdxViFiID() {
            return idxViFiID;
        }

        public long getInvalidDate() {
            return invalidDate;
        }

        public int getKeyID() {
            return keyID;
        }

        public int getLimitValue() {
            return limitValue;
        }

        public String getMdfBy() {
            return mdfBy;
        }

        public long getMdfTm() {
            return mdfTm;
        }

        public String getOrderPkgDesc() {
            return orderPkgDesc;
        }

        public String getOrderPkgName() {
            return orderPkgName;
        }

        public int getOrderPkgNum() {
            return orderPkgNum;
        }

        public String getOrderPkgType() {
            return orderPkgType;
        }

        public int getPkgPrice() {
            return pkgPrice;
        }

        public int getPkgValue() {
            return pkgValue;
        }

        public int getPortalValue() {
            return portalValue;
        }

        public int getPriority() {
            return priority;
        }

        public int getRateDuration() {
            return rateDuration;
        }

        public int getRateLimit() {
            return rateLimit;
        }

        public int getRemainValue() {
            return remainValue;
        }

        public int getRemain_limit() {
            return remain_limit;
        }

        public String getRemarks() {
            return remarks;
        }

        public int getSuiteExpire() {
            return suiteExpire;
        }

        /**
         * Reads this package's own state; ApiDevicePkgBean.getSuiteState reads the separate outer
         * field.
         */
        public int getSuiteState() {
            return suiteState;
        }

        public String getSuiteType() {
            return suiteType;
        }

        public void setCrtBy(String crtBy) {
            this.crtBy = crtBy;
        }

        public void setCrtTm(long crtTm) {
            this.crtTm = crtTm;
        }

        public void setEffectDate(long effectDate) {
            this.effectDate = effectDate;
        }

        public void setIdxExtPkgId(String idxExtPkgId) {
            this.idxExtPkgId = idxExtPkgId;
        }

        public void setIdxOrderID(String idxOrderID) {
            this.idxOrderID = idxOrderID;
        }

        public void setIdxOwnerId(String idxOwnerId) {
            this.idxOwnerId = idxOwnerId;
        }

        public void setIdxPhoneNumber(String idxPhoneNumber) {
            this.idxPhoneNumber = idxPhoneNumber;
        }

        public void setIdxSimGrpIds(String idxSimGrpIds) {
            this.idxSimGrpIds = idxSimGrpIds;
        }

        public void setIdxUUWiFiAreaId(String idxUUWiFiAreaId) {
            this.idxUUWiFiAreaId = idxUUWiFiAreaId;
        }

        public void setIdxViFiID(String idxViFiID) {
            this.idxViFiID = idxViFiID;
        }

        public void setInvalidDate(long invalidDate) {
            this.invalidDate = invalidDate;
        }

        public void setKeyID(int keyID) {
            this.keyID = keyID;
        }

        public void setLimitValue(int limitValue) {
            this.limitValue = limitValue;
        }

        public void setMdfBy(String mdfBy) {
            this.mdfBy = mdfBy;
        }

        public void setMdfTm(long mdfTm) {
            this.mdfTm = mdfTm;
        }

        public void setOrderPkgDesc(String orderPkgDesc) {
            this.orderPkgDesc = orderPkgDesc;
        }

        public void setOrderPkgName(String orderPkgName) {
            this.orderPkgName = orderPkgName;
        }

        public void setOrderPkgNum(int orderPkgNum) {
            this.orderPkgNum = orderPkgNum;
        }

        public void setOrderPkgType(String orderPkgType) {
            this.orderPkgType = orderPkgType;
        }

        public void setPkgPrice(int pkgPrice) {
            this.pkgPrice = pkgPrice;
        }

        public void setPkgValue(int pkgValue) {
            this.pkgValue = pkgValue;
        }

        public void setPortalValue(int portalValue) {
            this.portalValue = portalValue;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public void setRateDuration(int rateDuration) {
            this.rateDuration = rateDuration;
        }

        public void setRateLimit(int rateLimit) {
            this.rateLimit = rateLimit;
        }

        public void setRemainValue(int remainValue) {
            this.remainValue = remainValue;
        }

        public void setRemain_limit(int remain_limit) {
            this.remain_limit = remain_limit;
        }

        public void setRemarks(String remarks) {
            this.remarks = remarks;
        }

        public void setSuiteExpire(int suiteExpire) {
            this.suiteExpire = suiteExpire;
        }

        public void setSuiteState(int suiteState) {
            this.suiteState = suiteState;
        }

        public void setSuiteType(String suiteType) {
            this.suiteType = suiteType;
        }

    }
}
