/*
 * Holds one call-log entry as plain public fields with getters and setters, and can turn itself
 * into a ContactBean so a call can be shown as a contact. toContactBean copies the id, name,
 * number and location across and derives the name initial through the TextConverter singleton.
 * isSameCall treats two entries as the same call only by their name and number, and toString
 * prints the populated fields for logging.
 */
package app.model.bean;

import android.provider.CallLog.Calls;
import android.text.TextUtils;

import app.core.LogCategory;
import app.core.LogKind;
import app.monitor.TextConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//通话记录类
public class CallLog2 implements Serializable {
    //通话记录id
    public long id = 0;
    //姓名
    public String name = null;
    //用户号码
    public String number = null;
    //用户号码格式化
    public String formatNumber = null;
    //通话种类。未接电话、呼入电话、呼出电话、语音联系。
    public int type = Calls.INCOMING_TYPE;
    //通话时间
    public long date = 0;
    //通话时长
    public long duration = 0;
    //附加属性
    public Object userData;
    //头像ID
    public long photoId;
    //联系人头像
    public String photoUri;
    //地址
    public String location = null;
    //电话账户
    public LogKind callAccount = null;

    public CallLog2() {
    }

    /**
     * Fields not passed in keep their declared defaults: type stays Calls.INCOMING_TYPE, date and
     * duration stay 0, and formatNumber, location and callAccount stay null.
     */
    public CallLog2(long id, String name, String number) {
        this.id = id;
        this.name = name;
        this.number = number;
    }

    public LogKind getCallAccount() {
        return callAccount;
    }

    /**
     * 获取通话时间
     * @return 返回通话时间
     */
    public long getDate() {
        return date;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public Object getUserData() {
        return userData;
    }

    /**
     * 获取联系人姓名
     * @return 返回联系人姓名
     */
    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public int getType() {
        return type;
    }

    /**
     * 转换为联系人
     * @return 返回联系人对象
     */
    public ContactBean toContactBean()
    {
        //分别设置联系人信息
        ContactBean bean = new ContactBean();
        bean.setId(id);
        bean.setName(name);
        if (!TextUtils.isEmpty(name))
        {
            // The initial is the first char of the converted name, not of the raw name, so its
            // value depends on what TextConverter.convertString returns for that name.
            bean.setInitial(TextConverter.getInstance().convertString(name).charAt(0));
        }
        // Always a one-element list holding this entry's number; a null number gives a list with
        // one null entry, which ContactBean.containsPhone skips as empty.
        List<String> phones = new ArrayList<>();
        phones.add(number);
        bean.setPhones(phones);
        bean.setLocation(location);
        // The result is tagged LogCategory.CONTACT_LOG whatever this entry's call type is; type,
        // date, duration and photo fields are not carried over.
        bean.setLogType(LogCategory.CONTACT_LOG);
        bean.setIgnored(this);
        return bean;
    }

    /**
     * Empty or null text fields are left out, while type, date, duration and photoId are always
     * printed; userData and callAccount are never printed.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("CallLog -> id: ");
        builder.append(id);
        if (!TextUtils.isEmpty(name)) {
            builder.append(", name: ");
            builder.append(name);
        }
        if (!TextUtils.isEmpty(number)) {
            builder.append(", number: ");
            builder.append(number);
        }
        if (!TextUtils.isEmpty(formatNumber)) {
            builder.append(", format number: ");
            builder.append(formatNumber);
        }
        builder.append(", type: ");
        builder.append(type);
        builder.append(", date: ");
        builder.append(date);
        builder.append(", duration: ");
        builder.append(duration);
        builder.append(", photo id: ");
        builder.append(photoId);
        if (!TextUtils.isEmpty(photoUri)) {
            builder.append(", photo uri: ");
            builder.append(photoUri);
        }
        if (!TextUtils.isEmpty(location)) {
            builder.append(", location: ");
            builder.append(location);
        }

        return builder.toString();
    }

    /**
     * 设置电话账户
     * @param callAccount 电话账户
     */
    public void setCallAccount(LogKind callAccount) {
        this.callAccount = callAccount;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPhotoUri(String photoUri)
    {
        this.photoUri = photoUri;
    }

    public void setFormatNumber(String formatNumber)
    {
        this.formatNumber = formatNumber;
    }

    public void setLocation(String location)
    {
        this.location = location;
    }

    public long getDuration() {
        return duration;
    }

    public void setPhotoId(long photoId)
    {
        this.photoId = photoId;
    }

    /**
     * 判定是否是同一次通话。
     * @param other 指定通话
     * @return 返回判定结果
     */
    public boolean isSameCall(CallLog2 other)
    {
        //必须有姓名和号码，并且姓名和号码必须相同
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(number))
        {
            // Both entries need a non-empty name and a non-empty number, so two unnamed calls from
            // the same number never count as the same call.
            return false;
        }

        // Only name and number are compared: two entries named "A" with number "100" match even
        // when their date, type and duration differ.
        String otherName = other.getName();
        String otherNumber = other.getNumber();
        if (TextUtils.isEmpty(otherName) || TextUtils.isEmpty(otherNumber))
        {
            return false;
        }

        //姓名和号码都相同，才是同一次通话。
        return name.equals(otherName) && number.equals(otherNumber);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
