/*
 * Holds one module's version entry as plain public fields, read through getters. It is
 * Serializable because it sits inside UrlBean's list.
 */
package net.zaltatro.uuwifi.bean;

import java.io.Serializable;

/**
 * One downloadable version of a module (versionInfos of UrlBean).
 */
public class UrlVersionBean implements Serializable {

    public String ver;
    public String verDesc;
    public String downloadURL;
    /**
     * The only field with a setter, so it is the one callers are expected to replace after
     * parsing.
     */
    public String fileName;
    public String moduleType;
    /**
     * Stored as sent; nothing here checks it against a file.
     */
    public String md5;

    public UrlVersionBean() {
    }

    public String getVer() {
        return ver;
    }

    public String getVerDesc() {
        return verDesc;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getModuleType() {
        return moduleType;
    }

    public String getMd5() {
        return md5;
    }
}
