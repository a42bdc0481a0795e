/*
 * Bundles the options and order details of a payment request so they can be passed inside an
 * Android Parcel and printed as text. Three boolean flags mark which payment options are allowed
 * and default to false. The remaining fields describe the package, amount, order type, dates and
 * vid. writeToParcel and the Parcel constructor must keep the same field order, since a Parcel
 * stores values by position only.
 */
package net.zaltatro.uuwifi.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 微信支付-传递参数
 */

public class PayParameterBean implements Parcelable {
    /**
     * Needed for plain construction, because declaring the Parcel constructor removes Java's
     * implicit no-argument one.
     */
    public PayParameterBean() {
    }

    /**
     * 是否支持微信支付
     */
    public boolean blSupportWx = false;
    /**
     * Defaults to false like the other two flags and is parceled between them, as the second of
     * the three flag bytes.
     */
    public boolean blSupportAct = false;
    /**
     * 是否支持支付宝
     */
    public boolean blSupportAl = false;
    /**
     * 支付方式
     */
    public String payType;
    /**
     * 数据套餐ID
     */
    public String pkgId;
    /**
     * 支付金额
     */
    public float amount;
    /**
     * 订单类型
     */
    public String ordertype;
    /**
     * 有效天数
     */
    public String dataDay;
    /**
     * 开始日期
     */
    public String dsDate;
    /**
     * 结束日期
     */
    public String deDate;
    /**
     * 虚拟号码
     */
    public String vid;

    public boolean isBlSupportWx() {
        return blSupportWx;
    }

    public void setBlSupportWx(boolean blSupportWx) {
        this.blSupportWx = blSupportWx;
    }

    public boolean isBlSupportAct() {
        return blSupportAct;
    }

    public void setBlSupportAct(boolean blSupportAct) {
        this.blSupportAct = blSupportAct;
    }

    public boolean isBlSupportAl() {
        return blSupportAl;
    }

    public void setBlSupportAl(boolean blSupportAl) {
        this.blSupportAl = blSupportAl;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getPkgId() {
        return pkgId;
    }

    public void setPkgId(String pkgId) {
        this.pkgId = pkgId;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getOrdertype() {
        return ordertype;
    }

    public void setOrdertype(String ordertype) {
        this.ordertype = ordertype;
    }

    public String getDataDay() {
        return dataDay;
    }

    public void setDataDay(String dataDay) {
        this.dataDay = dataDay;
    }

    public String getDsDate() {
        return dsDate;
    }

    public void setDsDate(String dsDate) {
        this.dsDate = dsDate;
    }

    public String getDeDate() {
        return deDate;
    }

    public void setDeDate(String deDate) {
        this.deDate = deDate;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    @Override
    public String toString() {
        // Lists all eleven fields, with line breaks after the second, fourth and seventh values;
        // null strings print as the word null.
        return "PayParameterBean -> isSupportWx:" + blSupportWx + ", isSupportAct:" + blSupportAct + ",\n isSupportAl:" + blSupportAl + ", payType:" + payType + ",\n pkgId:" + pkgId + ", amount:" + amount + ", ordertype:" + ordertype + ",\n dataDay:" + dataDay + ", dsDate:" + dsDate + ", deDate:" + deDate + ", vid:" + vid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag is stored as a single byte, 1 for true and 0 for false, in the order Wx, Act,
        // Al; the constructor must read them in that same order.
        dest.writeByte(this.blSupportWx ? (byte) 1 : (byte) 0);
        dest.writeByte(this.blSupportAct ? (byte) 1 : (byte) 0);
        dest.writeByte(this.blSupportAl ? (byte) 1 : (byte) 0);
        dest.writeString(this.payType);
        dest.writeString(this.pkgId);
        dest.writeFloat(this.amount);
        dest.writeString(this.ordertype);
        dest.writeString(this.dataDay);
        dest.writeString(this.dsDate);
        dest.writeString(this.deDate);
        dest.writeString(this.vid);
    }

    public PayParameterBean(Parcel in) {
        // Any nonzero byte reads as true, so the 1 written for true comes back as true and the 0
        // comes back as false.
        this.blSupportWx = in.readByte() != 0;
        this.blSupportAct = in.readByte() != 0;
        this.blSupportAl = in.readByte() != 0;
        this.payType = in.readString();
        this.pkgId = in.readString();
        // readFloat must match the writeFloat in writeToParcel; reading amount with any other call
        // would shift ordertype and every later field.
        this.amount = in.readFloat();
        this.ordertype = in.readString();
        this.dataDay = in.readString();
        this.dsDate = in.readString();
        this.deDate = in.readString();
        this.vid = in.readString();
    }

    /**
     * Static CREATOR field that Android uses to rebuild instances from a Parcel through the Parcel
     * constructor, and to allocate typed arrays.
     */
    public static final Parcelable.Creator<PayParameterBean> CREATOR = new Parcelable.Creator<PayParameterBean>() {
        @Override
        public PayParameterBean createFromParcel(Parcel source) {
            return new PayParameterBean(source);
        }

        @Override
        public PayParameterBean[] newArray(int size) {
            return new PayParameterBean[size];
        }
    };
}
