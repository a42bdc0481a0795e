/*
 * Represents one contact and the phone numbers that belong to it, with lookups that answer
 * whether, and which, number matches a given string. containsPhone needs an exact match, while
 * getMatchedPhone accepts a substring and falls back to the first number. CallLog2.toContactBean
 * fills it through the setters, and the constructors fill different subsets of the fields. The
 * phones list is stored as passed in, not copied.
 */
package app.model.bean;

import android.text.TextUtils;

import app.core.LogCategory;
import app.log.Logger;

import java.io.Serializable;
import java.util.List;

//自定义联系人类
public class ContactBean implements Serializable {
    //联系人ID
    public long id;
    //联系人姓名
    public String name;
    //联系人电话列表
    public List<String> phones;
    //联系人头像ID
    public long photoId;
    //联系人姓名首字母
    public char initial;

    //地址
    public String location = null;
    //日志种类。
    public LogCategory logType = null;

    public ContactBean() {
    }

    /**
     * init contact bean
     *
     * @param id 联系人ID
     * @param name 姓名
     * @param initial 姓名拼音首字母
     */
    public ContactBean(long id, String name, char initial) {
        this.id = id;
        this.name = name;
        this.initial = initial;
    }

    /**
     * 联系人构造方法
     *
     * @param id 联系人ID
     * @param name 姓名
     * @param phones 电话列表
     */
    public ContactBean(long id, String name, List<String> phones) {
        this.id = id;
        this.phones = phones;
        this.name = name;
    }

    /**
     * 联系人构造方法
     *
     * @param id 联系人ID
     * @param name 姓名
     * @param phones 电话列表
     * @param headImageId 头像
     * @param initial 首字母
     */
    public ContactBean(long id, String name, List<String> phones, long headImageId,
                       char initial, LogCategory logType) {
        // Only this constructor sets photoId and logType; location stays null in every
        // constructor.
        this.id = id;
        this.phones = phones;
        this.name = name;
        this.photoId = headImageId;
        this.initial = initial;
        this.logType = logType;
    }

    public LogCategory getLogType() {
        return logType;
    }

    /**
     * 电话号码是否包含
     *
     * @param phone 电话号码
     * @return 有返回true，否则返回false
     */
    public boolean containsPhone(String phone) {
        // An empty query never matches, even if the list holds an empty entry.
        if (TextUtils.isEmpty(phone)) {
            return false;
        }

        // A contact built without phones, through the no-argument or the id-name-initial
        // constructor, logs an error here and reports no match.
        if (phones == null) {
            Logger.getInstance().error("this contacts phone is empty");
            return false;
        }
        //支持在其手机列表寻找号码匹配
        for (String number : phones) {
            if (TextUtils.isEmpty(number)) {
                continue;
            }

            // Exact equality only: with phones ["123", "456"], "456" returns true but "45" returns
            // false, unlike getMatchedPhone.
            if (number.equals(phone)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 设置地址
     *
     * @param location 地址
     */
    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * 获取联系人姓名
     *
     * @return 返回联系人姓名
     */
    public String getName() {
        return name;
    }

    public List<String> getPhones() {
        return phones;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ContactBean -> id: ");
        builder.append(id);
        // Phones are printed through List.toString, for example "[123, 456]"; initial and logType
        // are never printed.
        if (phones != null) {
            builder.append(", phones: ");
            builder.append(phones.toString());
        }
        if (!TextUtils.isEmpty(name)) {
            builder.append(", name: ");
            builder.append(name);
        }
        builder.append(", photeId: ");
        builder.append(photoId);
        if (!TextUtils.isEmpty(location)) {
            builder.append(", location:");
            builder.append(location);
        }

        return builder.toString();
    }

    /**
     * 设置日志种类
     *
     * @param logType 日志种类
     */
    public void setLogType(LogCategory logType) {
        this.logType = logType;
    }

    public char getInitial() {
        return initial;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setInitial(char initial) {
        this.initial = initial;
    }

    public String getMatchedPhone(String desc) {
        //本地匹配
        if (TextUtils.isEmpty(desc)) {
            // An empty query returns "" rather than the first number, so callers get "" both for
            // no query and for a contact without phones.
            return "";
        }

        if (phones == null || phones.isEmpty()) {
            Logger.getInstance().error("this contacts phone is empty");
            return "";
        }

        for (String phone : phones) {
            if (TextUtils.isEmpty(phone)) {
                continue;
            }

            // Substring match returns the first entry containing desc: with phones ["138000",
            // "139111"] and desc "911", the result is "139111".
            if (phone.contains(desc)) {
                return phone;
            }
        }

        // When nothing contains desc, the first entry is returned anyway: with the phones above
        // and desc "777" the result is "138000", so a non-empty result does not prove a match.
        return phones.get(0);
    }

    public long getId() {
        return id;
    }

    public void setIgnored(Object ignored) {
    }

    public void setPhones(List<String> phones) {
        this.phones = phones;
    }

    public void setId(long id) {
        this.id = id;
    }
}
