/*
 * Carries a result made of code, desc, msg and seq, plus a nested DataBean of 19 int fields, each
 * with a plain getter and setter. Nothing here checks or converts values, and every field is
 * public, so it can also be read or written directly. Unlike DeviceFlowInfoBean, it implements
 * neither BaseResponse nor Parcelable.
 */
package net.zaltatro.uuwifi.bean;

public class FactoryCaseBean {

    /**
     * No initializer, so code is 0 when never set, unlike the -1 default in DeviceFlowInfoBean.
     */
    public int code;
    /**
     * Null until set, so a reader must handle null before touching its fields.
     */
    public DataBean data;
    public String desc;
    public String msg;
    public int seq;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    /**
     * Any of the 19 values that is never set stays 0, so within this class a stored 0 cannot be
     * told apart from a value that was never filled in.
     */
    public static class DataBean {

        public int virtl_test;
        public int virtl_cpin;
        public int virtl_cgreg;
        public int virtl_csq;
        /**
         * These four names begin with an underscore because a Java identifier cannot start with a
         * digit; the accessors keep it, as in get_2gcpin and set_2gcpin.
         */
        public int _2gcpin;
        public int _2gcgreg;
        public int _2gcsq;
        public int _2gdetect;
        public int local_csq;
        public int local_cpin;
        public int local_cgreg;
        public int wifi_dbm;
        public int gps;
        public int sd;
        public int led;
        public int charging;
        public int discharge;
        public int key;
        /**
         * Stored as its own value; nothing in this class computes it from the other fields.
         */
        public int all;

        public int getVirtl_test() {
            return virtl_test;
        }

        public void setVirtl_test(int virtl_test) {
            this.virtl_test = virtl_test;
        }

        public int getVirtl_cpin() {
            return virtl_cpin;
        }

        public void setVirtl_cpin(int virtl_cpin) {
            this.virtl_cpin = virtl_cpin;
        }

        public int getVirtl_cgreg() {
            return virtl_cgreg;
        }

        public void setVirtl_cgreg(int virtl_cgreg) {
            this.virtl_cgreg = virtl_cgreg;
        }

        public int getVirtl_csq() {
            return virtl_csq;
        }

        public void setVirtl_csq(int virtl_csq) {
            this.virtl_csq = virtl_csq;
        }

        public int get_2gcpin() {
            return _2gcpin;
        }

        public void set_2gcpin(int _2gcpin) {
            this._2gcpin = _2gcpin;
        }

        public int get_2gcgreg() {
            return _2gcgreg;
        }

        public void set_2gcgreg(int _2gcgreg) {
            this._2gcgreg = _2gcgreg;
        }

        public int get_2gcsq() {
            return _2gcsq;
        }

        public void set_2gcsq(int _2gcsq) {
            this._2gcsq = _2gcsq;
        }

        public int get_2gdetect() {
            return _2gdetect;
        }

        public void set_2gdetect(int _2gdetect) {
            this._2gdetect = _2gdetect;
        }

        public int getLocal_csq() {
            return local_csq;
        }

        public void setLocal_csq(int local_csq) {
            this.local_csq = local_csq;
        }

        public int getLocal_cpin() {
            return local_cpin;
        }

        public void setLocal_cpin(int local_cpin) {
            this.local_cpin = local_cpin;
        }

        public int getLocal_cgreg() {
            return local_cgreg;
        }

        public void setLocal_cgreg(int local_cgreg) {
            this.local_cgreg = local_cgreg;
        }

        public int getWifi_dbm() {
            return wifi_dbm;
        }

        public void setWifi_dbm(int wifi_dbm) {
            this.wifi_dbm = wifi_dbm;
        }

        public int getGps() {
            return gps;
        }

        public void setGps(int gps) {
            this.gps = gps;
        }

        public int getSd() {
            return sd;
        }

        public void setSd(int sd) {
            this.sd = sd;
        }

        public int getLed() {
            return led;
        }

        public void setLed(int led) {
            this.led = led;
        }

        public int getCharging() {
            return charging;
        }

        public void setCharging(int charging) {
            this.charging = charging;
        }

        public int getDischarge() {
            return discharge;
        }

        public void setDischarge(int discharge) {
            this.discharge = discharge;
        }

        public int getKey() {
            return key;
        }

        public void setKey(int key) {
            this.key = key;
        }

        public int getAll() {
            return all;
        }

        public void setAll(int all) {
            this.all = all;
        }
    }
}
