/*
 * Models a device-info response in three parts: top-level status and error fields, a nested
 * ViFiStatus with device, SIM and network readings, and a nested UsageInfoBean with data amounts.
 * All three are Serializable holders whose public fields can also be reached through plain getters
 * and setters. The only derived values come from onReason, getIspNameTip and the three getShow
 * methods of UsageInfoBean. onReason prefers a message looked up from code and falls back to
 * reason. Each getShow method formats one raw amount and also writes the unit field that its
 * matching getUnit getter returns, so the getShow call has to come first.
 */
package net.zaltatro.uuwifi.bean;

import android.text.TextUtils;

import app.api.AppUtils;
import net.zaltatro.uuwifi.bean.BaseResponse;

import java.io.Serializable;

import net.zaltatro.shanyu.R;

/**
 * Acts as the BaseResponse for device info; the nested readings and usage figures are reached
 * through deviceInfo and usageInfo.
 */
public class ApiDeviceInfoBean implements Serializable, BaseResponse {

    /**
     * Result code; onReason passes it to AppUtils.getErrorMessage, so a code that has a mapped
     * message hides reason entirely.
     */
    public int code;
    public String cos;
    /**
     * Null unless assigned, so callers of getDeviceInfo must handle null before reading its fields
     * or calling getIspNameTip.
     */
    public ViFiStatus deviceInfo;
    public String groupid;
    // 最后一次连接时间
    public long lastConnectTime;
    public String lastUUWiFiAreaId;
    public String name;
    public int online;
    public int rateDuration;
    public int rateLimit;
    /**
     * Text that onReason returns only when the message looked up from code is null or empty.
     */
    public String reason;
    public String state;
    /**
     * Null unless assigned; the getShow methods on this object change its unit fields as they
     * format.
     */
    public UsageInfoBean usageInfo;
    /**
     * A plain string, separate from the ViFiStatus object held in deviceInfo despite the similar
     * name; nothing here links the two.
     */
    public String viFiStatus;
    public String vid;

    public int getCode() {
        return code;
    }

    public String getCos() {
        return cos;
    }

    public ViFiStatus getDeviceInfo() {
        return deviceInfo;
    }

    public String getGroupid() {
        return groupid;
    }

    public long getLastConnectTime() {
        return lastConnectTime;
    }

    public String getLastUUWiFiAreaId() {
        return lastUUWiFiAreaId;
    }

    public String getName() {
        return name;
    }

    public int getOnline() {
        return online;
    }

    public int getRateDuration() {
        return rateDuration;
    }

    public int getRateLimit() {
        return rateLimit;
    }

    public String getReason() {
        return reason;
    }

    public String getState() {
        return state;
    }

    public UsageInfoBean getUsageInfo() {
        return usageInfo;
    }

    public String getViFiStatus() {
        return viFiStatus;
    }

    public String getVid() {
        return vid;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCos(String cos) {
        this.cos = cos;
    }

    public void setDeviceInfo(ViFiStatus deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public void setLastConnectTime(long lastConnectTime) {
        this.lastConnectTime = lastConnectTime;
    }

    public void setLastUUWiFiAreaId(String lastUUWiFiAreaId) {
        this.lastUUWiFiAreaId = lastUUWiFiAreaId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public void setRateDuration(int rateDuration) {
        this.rateDuration = rateDuration;
    }

    public void setRateLimit(int rateLimit) {
        this.rateLimit = rateLimit;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setUsageInfo(UsageInfoBean usageInfo) {
        this.usageInfo = usageInfo;
    }

    public void setViFiStatus(String viFiStatus) {
        this.viFiStatus = viFiStatus;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    /**
     * Required by BaseResponse. Looks up a message for code first; TextUtils.isEmpty treats null
     * and "" alike, so either result falls through to the raw reason, which may itself be null.
     * For example, when code maps to no message, a reason of "timeout" is returned unchanged.
     */
    @Override
    public String onReason() {
        String errorMessage = AppUtils.getErrorMessage(code);
        if (!TextUtils.isEmpty(errorMessage)) return errorMessage;
        return reason;
    }

    /*
     *  设备明细信息
     */
    public static class ViFiStatus implements Serializable {

        //电池
        public int battery;
        //4G小区基站码
        public String cellid;
        // 设备型号
        public String device;
        /**
         * One of many raw readings stored as received; apart from ispname and ispid, no logic in
         * this class reads any of them.
         */
        public String devsubtype;
        // 机种
        public String devtype;
        public int firstmnc;
        /**
         * The g-prefixed fields, gcellid through gstatus, are stored independently of the
         * unprefixed ones such as cellid, imei and iccid; nothing here derives one set from the
         * other.
         */
        public String gcellid;
        public int gdatadown;
        public int gdataup;
        public int getsimst;
        public String giccid;
        public String gimei;
        public String gimsi;
        public String gnetenb;
        public int gnettype;
        public int gsigdbm;
        public int gsigint;
        public int gstatus;
        public String iccid;
        // 设备imei号
        public String imei;
        public String imsi;
        //  运营商标识
        public int ispid;
        // 运营商名称
        public String ispname;
        public String netenb;
        public int nettype;
        public String oemname;
        public int powermode;
        public String rate;
        public String ratedown;
        public String rateup;
        public int rsigdbm;
        public int rstatus;
        public int sigint;
        public String sigtype;
        public int ssidhide;
        public int updata;
        // 设备运行时间
        public int uptime;
        public String verfw;
        public int voltage;
        public int wificonnt;
        public int wififreq;
        public String wifipwd;
        public int wifisig;
        // wifi名称
        public String wifissid;

        public int getBattery() {
            return battery;
        }

        public String getCellid() {
            return cellid;
        }

        public String getDevice() {
            return device;
        }

        public String getDevsubtype() {
            return devsubtype;
        }

        public String getDevtype() {
            return devtype;
        }

        public int getFirstmnc() {
            return firstmnc;
        }

        public String getGcellid() {
            return gcellid;
        }

        public int getGdatadown() {
            return gdatadown;
        }

        public int getGdataup() {
            return gdataup;
        }

        public int getGetsimst() {
            return getsimst;
        }

        public String getGiccid() {
            return giccid;
        }

        public String getGimei() {
            return gimei;
        }

        public String getGimsi() {
            return gimsi;
        }

        public String getGnetenb() {
            return gnetenb;
        }

        public int getGnettype() {
            return gnettype;
        }

        public int getGsigdbm() {
            return gsigdbm;
        }

        public int getGsigint() {
            return gsigint;
        }

        public int getGstatus() {
            return gstatus;
        }

        public String getIccid() {
            return iccid;
        }

        public String getImei() {
            return imei;
        }

        public String getImsi() {
            return imsi;
        }

        /**
         * Builds the carrier label. A non-empty ispname wins outright. Otherwise ispid is matched
         * against three groups of codes, and each group maps to a string resource loaded through
         * app.util.AppUtils.getContext(), which must therefore return a usable context. The class
         * name is written out in full because the imported AppUtils is app.api.AppUtils, a
         * different class. Any other ispid, including the default 0, gives "--". Example: ispname
         * null and ispid 46006 yields activity_device_info_string1.
         */
        public String getIspNameTip() {
            if (!TextUtils.isEmpty(ispname)) return ispname;
            // Codes in one group share a branch by falling through their case labels, so adding a
            // code to a group only needs another case line above that group's return.
            switch (ispid) {
                case 46001:
                case 46006:
                    return app.util.AppUtils.getContext().getString(R.string.activity_device_info_string1);
                case 46002:
                case 46007:
                case 46000:
                    return app.util.AppUtils.getContext().getString(R.string.activity_device_info_string2);
                case 46003:
                case 46005:
                case 46011:
                    return app.util.AppUtils.getContext().getString(R.string.activity_device_info_string11);
                default:
                    return "--";

            }
        }

        public int getIspid() {
            return ispid;
        }

        public String getIspname() {
            return ispname;
        }

        public String getNetenb() {
            return netenb;
        }

        public int getNettype() {
            return nettype;
        }

        public String getOemname() {
            return oemname;
        }

        public int getPowermode() {
            return powermode;
        }

        public String getRate() {
            return rate;
        }

        public String getRatedown() {
            return ratedown;
        }

        public String getRateup() {
            return rateup;
        }

        public int getRsigdbm() {
            return rsigdbm;
        }

        public int getRstatus() {
            return rstatus;
        }

        public int getSigint() {
            return sigint;
        }

        public String getSigtype() {
            return sigtype;
        }

        public int getSsidhide() {
            return ssidhide;
        }

        public int getUpdata() {
            return updata;
        }

        public int getUptime() {
            return uptime;
        }

        public String getVerfw() {
            return verfw;
        }

        public int getVoltage() {
            return voltage;
        }

        public int getWificonnt() {
            return wificonnt;
        }

        public int getWififreq() {
            return wififreq;
        }

        public String getWifipwd() {
            return wifipwd;
        }

        public int getWifisig() {
            return wifisig;
        }

        public String getWifissid() {
            return wifissid;
        }

        public void setBattery(int battery) {
            this.battery = battery;
        }

        public void setCellid(String cellid) {
            this.cellid = cellid;
        }

        public void setDevice(String device) {
            this.device = device;
        }

        public void setDevsubtype(String devsubtype) {
            this.devsubtype = devsubtype;
        }

        public void setDevtype(String devtype) {
            this.devtype = devtype;
        }

        public void setFirstmnc(int firstmnc) {
            this.firstmnc = firstmnc;
        }

        public void setGcellid(String gcellid) {
            this.gcellid = gcellid;
        }

        public void setGdatadown(int gdatadown) {
            this.gdatadown = gdatadown;
        }

        public void setGdataup(int gdataup) {
            this.gdataup = gdataup;
        }

        public void setGetsimst(int getsimst) {
            this.getsimst = getsimst;
        }

        public void setGiccid(String giccid) {
            this.giccid = giccid;
        }

        public void setGimei(String gimei) {
            this.gimei = gimei;
        }

        public void setGimsi(String gimsi) {
            this.gimsi = gimsi;
        }

        public void setGnetenb(String gnetenb) {
            this.gnetenb = gnetenb;
        }

        public void setGnettype(int gnettype) {
            this.gnettype = gnettype;
        }

        public void setGsigdbm(int gsigdbm) {
            this.gsigdbm = gsigdbm;
        }

        public void setGsigint(int gsigint) {
            this.gsigint = gsigint;
        }

        public void setGstatus(int gstatus) {
            this.gstatus = gstatus;
        }

        public void setIccid(String iccid) {
            this.iccid = iccid;
        }

        public void setImei(String imei) {
            this.imei = imei;
        }

        public void setImsi(String imsi) {
            this.imsi = imsi;
        }

        public void setIspid(int ispid) {
            this.ispid = ispid;
        }

        public void setIspname(String ispname) {
            this.ispname = ispname;
        }

        public void setNetenb(String netenb) {
            this.netenb = netenb;
        }

        public void setNettype(int nettype) {
            this.nettype = nettype;
        }

        public void setOemname(String oemname) {
            this.oemname = oemname;
        }

        public void setPowermode(int powermode) {
            this.powermode = powermode;
        }

        public void setRate(String rate) {
            this.rate = rate;
        }

        public void setRatedown(String ratedown) {
            this.ratedown = ratedown;
        }

        public void setRateup(String rateup) {
            this.rateup = rateup;
        }

        public void setRsigdbm(int rsigdbm) {
            this.rsigdbm = rsigdbm;
        }

        public void setRstatus(int rstatus) {
            this.rstatus = rstatus;
        }

        public void setSigint(int sigint) {
            this.sigint = sigint;
        }

        public void setSigtype(String sigtype) {
            this.sigtype = sigtype;
        }

        public void setSsidhide(int ssidhide) {
            this.ssidhide = ssidhide;
        }

        public void setUpdata(int updata) {
            this.updata = updata;
        }

        public void setUptime(int uptime) {
            this.uptime = uptime;
        }

        public void setVerfw(String verfw) {
            this.verfw = verfw;
        }

        public void setVoltage(int voltage) {
            this.voltage = voltage;
        }

        public void setWificonnt(int wificonnt) {
            this.wificonnt = wificonnt;
        }

        public void setWififreq(int wififreq) {
            this.wififreq = wififreq;
        }

        public void setWifipwd(String wifipwd) {
            this.wifipwd = wifipwd;
        }

        public void setWifisig(int wifisig) {
            this.wifisig = wifisig;
        }

        public void setWifissid(String wifissid) {
            this.wifissid = wifissid;
        }
    }


    /**
     *  usageInfo模型的字段（偏向用量）
     */
    public static class UsageInfoBean implements Serializable {

        /**
         * Raw amount formatted by getShowAvailableData. Because it is an int, its largest value,
         * 2147483647, shows as "2147.48" with unit "G".
         */
        public int availableData;
        /**
         * dataMC and dataTC are only stored; no getShow method reads them.
         */
        public int dataMC;
        public int dataMT;
        public int dataTC;
        public int dataTT;
        public int ratePrice;
        public int tc;
        public int td;
        /**
         * Written by getShowAvailableData as "G", "M" or "KB"; null until that method or
         * setUnitAvailable runs.
         */
        public String unitAvailable;
        /**
         * Follows the same rule, written by getShowDataMT; unitTT is written by getShowDataTT.
         */
        public String unitMT;
        public String unitTT;

        public int getAvailableData() {
            return availableData;
        }

        public int getDataMC() {
            return dataMC;
        }

        public int getDataMT() {
            return dataMT;
        }

        public int getDataTC() {
            return dataTC;
        }

        public int getDataTT() {
            return dataTT;
        }

        public int getRatePrice() {
            return ratePrice;
        }

        // 将KB值换算为显示用的数值，并设置对应的单位
        public String getShowAvailableData() {

            // Picks the unit by magnitude with strict comparisons, so exactly 1000000 lands in M
            // and exactly 1000 in KB; zero and negative values also land in KB. Every division
            // before the final one is integer division, which truncates rather than rounds.
            if (availableData>1000000){
                unitAvailable="G";
                // Example: 2345678 / 1000 = 2345, / 10 = 234, then / 100.0F = 2.34, so the result
                // is "2.34" with unit "G".
                return String.valueOf(availableData/1000/10/100.0F);
            }else if (availableData>1000){
                unitAvailable="M";
                // Example: 5679 / 10 = 567 (truncated), then / 100.0F = 5.67, giving "5.67" with
                // unit "M"; the boundary value 1000000 gives "1000.0".
                return String.valueOf(availableData/10/100.0F);
            }else {
                unitAvailable="KB";
                // Returns the int unchanged, so 800 gives "800" with no decimal part.
                return String.valueOf(availableData);
            }
        }
        /**
         * Uses the same thresholds and truncating arithmetic as getShowAvailableData, applied to
         * dataMT and writing unitMT.
         */
        public String getShowDataMT() {
            if (dataMT>1000000){
                unitMT="G";
                return String.valueOf(dataMT/1000/10/100.0F);
            }else if (dataMT>1000){
                unitMT="M";
                return String.valueOf(dataMT/10/100.0F);
            }else {
                unitMT="KB";
                // The float cast gives the KB text a decimal part, so 800 gives "800.0".
                return String.valueOf((float) dataMT);
            }
        }

        /**
         * Same scheme for dataTT, writing unitTT; for example 1500 / 10 = 150, / 100.0F = 1.5,
         * giving "1.5" with unit "M".
         */
        public String getShowDataTT() {
            if (dataTT>1000000){
                unitTT="G";
                return String.valueOf(dataTT/1000/10/100.0F);
            }else if (dataTT>1000){
                unitTT="M";
                return String.valueOf(dataTT/10/100.0F);
            }else {
                unitTT="KB";
                return String.valueOf((float) dataTT);
            }
        }

        public int getTc() {
            return tc;
        }

        public int getTd() {
            return td;
        }

        /**
         * Returns whatever the last getShowAvailableData or setUnitAvailable call stored, so
         * reading it before formatting gives null or a stale unit.
         */
        public String getUnitAvailable() {
            return unitAvailable;
        }

        /**
         * Also depends on call order: it reflects the last getShowDataMT or setUnitMT call.
         */
        public String getUnitMT() {
            return unitMT;
        }

        /**
         * Also depends on call order: it reflects the last getShowDataTT or setUnitTT call.
         */
        public String getUnitTT() {
            return unitTT;
        }

        public void setAvailableData(int availableData) {
            this.availableData = availableData;
        }

        public void setDataMC(int dataMC) {
            this.dataMC = dataMC;
        }

        public void setDataMT(int dataMT) {
            this.dataMT = dataMT;
        }

        public void setDataTC(int dataTC) {
            this.dataTC = dataTC;
        }

        public void setDataTT(int dataTT) {
            this.dataTT = dataTT;
        }

        public void setRatePrice(int ratePrice) {
            this.ratePrice = ratePrice;
        }

        public void setTc(int tc) {
            this.tc = tc;
        }

        public void setTd(int td) {
            this.td = td;
        }

        /**
         * A value set here is overwritten by the next getShowAvailableData call.
         */
        public void setUnitAvailable(String unitAvailable) {
            this.unitAvailable = unitAvailable;
        }

        public void setUnitMT(String unitMT) {
            this.unitMT = unitMT;
        }

        public void setUnitTT(String unitTT) {
            this.unitTT = unitTT;
        }
    }

}
