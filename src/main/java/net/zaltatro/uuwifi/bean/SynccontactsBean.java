/*
 * Holds one contact-sync response: a status code and reason, a version string, a count, and the
 * list of CorporateContactBean entries. It is filled either by the all-fields constructor or by
 * the no-arg constructor plus setters, and toString joins every field into one line.
 */
package net.zaltatro.uuwifi.bean;

import java.util.List;

public class SynccontactsBean {
    public int code;
    public String reason;
    public String cver;
    /**
     * Nothing here links number to contacts.size(); the two are stored and returned separately.
     */
    public int number;
    public List<CorporateContactBean> contacts;

    public String getCver() {
        return cver;
    }

    public List<CorporateContactBean> getContacts() {
        return contacts;
    }

    public int getNumber() {
        return number;
    }

    public String getReason() {
        return reason;
    }

    public int getCode() {
        return code;
    }

    public void setCver(String cver) {
        this.cver = cver;
    }

    public void setContacts(List<CorporateContactBean> contacts) {
        this.contacts = contacts;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * contacts is concatenated like the other fields, so it need not be set first. The
     * other fields print as "null" when they are unset.
     */
    @Override
    public String toString() {
        return "SynccontactsBean{" +
                "code=" + code +
                ", reason='" + reason + '\'' +
                ", cver='" + cver + '\'' +
                ", number=" + number +
                ", contacts=" + contacts +
                '}';
    }

    /**
     * The list reference is stored as given, so later changes to the caller's list show through
     * getContacts.
     */
    public SynccontactsBean(int code, String reason, String cver, int number, List<CorporateContactBean> contacts) {
        this.code = code;
        this.reason = reason;
        this.cver = cver;
        this.number = number;
        this.contacts = contacts;
    }

    /**
     * Leaves code and number at 0 and the reference fields null until setters run.
     */
    public SynccontactsBean() {
    }
}
