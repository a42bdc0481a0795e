/*
 * Holds one corporate directory contact as a serializable record of public fields with getters and
 * setters, and searches its three number fields for a typed digit string. getMatchNum and
 * isMatchNum apply the same ordered tests. One returns the matching number and the other a yes or
 * no, so a change to either must be copied to the other. transformToContact copies the name and
 * numbers into a ContactBean tagged as a corporate contact and keeps a reference to this bean
 * inside it.
 */
package net.zaltatro.uuwifi.bean;

import android.text.TextUtils;

import app.core.LogCategory;
import app.model.bean.ContactBean;
import app.monitor.TextConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CorporateContactBean implements Serializable {

    public String act;
    /**
     * The numeric fields id, deptseq and seq start at -1 and stay there unless a constructor or
     * setter assigns them.
     */
    public int id = -1;
    public String name = null;
    public String namepy = null;
    public String company = null;
    public String dept = null;
    public String post = null;
    public String sex = null;
    public String mobile = null;
    public String telephone = null;
    public String phonenum = null;
    public String remark = null;
    public int deptseq = -1;
    public int seq = -1;
    public String account;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public CorporateContactBean() {
    }

    /**
     * Sets only the department name and its order value, so every other field keeps its default of
     * null or -1.
     */
    public CorporateContactBean(String dept, int deptseq) {
        this.dept = dept;
        this.deptseq = deptseq;
    }

    public CorporateContactBean(String name, String mobile, String telephone, String phonenum) {
        this.name = name;
        this.mobile = mobile;
        this.telephone = telephone;
        this.phonenum = phonenum;
    }

    /**
     * Fills every field except act, which is left null.
     */
    public CorporateContactBean(int id, String name, String namepy, String company,
                                String dept, String post, String sex, String mobile,
                                String telephone, String phonenum, String remark,
                                int deptseq, int seq, String account) {
        this.id = id;
        this.name = name;
        this.namepy = namepy;
        this.company = company;
        this.dept = dept;
        this.post = post;
        this.sex = sex;
        this.mobile = mobile;
        this.telephone = telephone;
        this.phonenum = phonenum;
        this.remark = remark;
        this.deptseq = deptseq;
        this.seq = seq;
        this.account = account;
    }

    public String getAct() {
        return act;
    }

    public void setAct(String act) {
        this.act = act;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNamepy() {
        return namepy;
    }

    public void setNamepy(String namepy) {
        this.namepy = namepy;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getPhonenum() {
        return phonenum;
    }

    public void setPhonenum(String phonenum) {
        this.phonenum = phonenum;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getDeptseq() {
        return deptseq;
    }

    public void setDeptseq(int deptseq) {
        this.deptseq = deptseq;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    /**
     * Tests phonenum, then telephone, then mobile, and returns the first field that contains
     * numstr; an empty or null query returns the empty string. Example: phonenum "8001", telephone
     * null, mobile "13800001234" and numstr "138000". Phonenum and telephone fail, numstr has 6
     * characters against phonenum's 4, so mobile is returned.
     */
    public String getMatchNum(String numstr) {
        if (TextUtils.isEmpty(numstr)) {
            return "";
        } else {
            if (!TextUtils.isEmpty(phonenum) && phonenum.contains(numstr)) {
                return phonenum;
            } else if (!TextUtils.isEmpty(telephone) && telephone.contains(numstr)) {
                return telephone;
            } else if (!TextUtils.isEmpty(phonenum) && numstr.length() > phonenum.length()
                    && !TextUtils.isEmpty(mobile) && mobile.contains(numstr)) {
                // Reached only when phonenum is non-empty, numstr is longer than phonenum, and
                // mobile contains numstr; with an empty phonenum, mobile is never consulted.
                return mobile;
            } else {
                // When nothing matches, phonenum is returned anyway, and it may be null or empty.
                return phonenum;
            }
        }
    }

    /**
     * Returns true under exactly the conditions for which getMatchNum returns a matched field
     * rather than its fallback. An empty or null numstr gives false.
     */
    public boolean isMatchNum(String numstr) {
        if (TextUtils.isEmpty(numstr)) {
            return false;
        } else {
            if (!TextUtils.isEmpty(phonenum) && phonenum.contains(numstr)) {
                return true;
            } else if (!TextUtils.isEmpty(telephone) && telephone.contains(numstr)) {
                return true;
            } else if (!TextUtils.isEmpty(phonenum) && numstr.length() > phonenum.length()
                    && !TextUtils.isEmpty(mobile) && mobile.contains(numstr)) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public String toString() {
        // Numeric fields are wrapped in quotes here as well, and seq is printed before deptseq.
        return "CorporateContactBean"
                + "{, act='" + act + '\''
                + ", id=" + id
                + ", name='" + name + '\''
                + ", namepy='" + namepy + '\''
                + ", company='" + company + '\''
                + ", dept='" + dept + '\''
                + ", post='" + post + '\''
                + ", sex='" + sex + '\''
                + ", mobile='" + mobile + '\''
                + ", telephone='" + telephone + '\''
                + ", phonenum='" + phonenum + '\''
                + ", remark='" + remark + '\''
                + ", seq='" + seq + '\''
                + ", deptseq='" + deptseq + '\''
                + ", account='" + account + '\''
                + '}';

    }

    /**
     * Builds a fresh ContactBean with id -1 and this contact's name, then fills in the initial,
     * numbers and log type.
     */
    public ContactBean transformToContact() {
        ContactBean contact = new ContactBean();
        contact.setId(-1L);
        contact.setName(name);
        if (! TextUtils.isEmpty(name)) {
            // The initial is the first character of the name after TextConverter conversion, and
            // it is set only when the name is non-empty.
            contact.setInitial(TextConverter.getInstance().convertString(name).charAt(0));
        }
        List<String> phones = new ArrayList<>();
        // Numbers are added in the order phonenum, telephone, mobile, and null entries are kept,
        // so the list always holds three entries at fixed positions.
        phones.add(phonenum);
        phones.add(telephone);
        phones.add(mobile);
        contact.setPhones(phones);
        contact.setLogType(LogCategory.CONTACT_CORPORATE);
        // Stores this bean inside the contact, so the corporate record travels with the converted
        // entry.
        contact.setIgnored(this);
        return contact;
    }
}
