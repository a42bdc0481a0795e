/*
 * Application class that starts the app's shared services and holds a few process-wide values in
 * static fields. The SIP domain, current device id and contact names can be set and read from
 * anywhere, and the setters store the reference they are given. onCreate runs the base
 * application's setup first, then turns off file and remote logging in the Logger, sets the
 * LogConfig level to DEBUG and starts xUtils.
 */
package net.zaltatro.uuwifi;

import android.util.Log;

import util.logging.config.LogConfig;

import app.ui.base.BaseApplication;
import app.log.Logger;

import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

public class UUWiFiDataApplication extends BaseApplication {
    public static String sipDomain = "";
    public static String currentDeviceId = "";
    public static List<String> contactNames = new ArrayList<>();

    public static void setContactNames(List<String> contactNames) {
        UUWiFiDataApplication.contactNames = contactNames;
    }

    public static void setSipDomain(String sipDomain) {
        UUWiFiDataApplication.sipDomain = sipDomain;
    }

    public static void setCurrentDeviceId(String currentDeviceId) {
        UUWiFiDataApplication.currentDeviceId = currentDeviceId;
    }

    public static String getSipDomain() {
        return sipDomain;
    }

    public static String getCurrentDeviceId() {
        return currentDeviceId;
    }

    public static List<String> getContactNames() {
        return contactNames;
    }

    @Override
    public void onCreate() {
        // The BaseApplication setup runs before debug mode and the base path are set here.
        super.onCreate();
        BaseApplication.setDebugMode(false);
        setBasePath("");
        //初始化日志
        Logger.Builder builder = new Logger.Builder();
        // File and remote output are both OFF, even though file logging is enabled and records are
        // kept for one day.
        builder.setFileLevel(Logger.Level.OFF);
        builder.setRemoteLevel(Logger.Level.OFF);
        builder.setRetentionDays(1);
        builder.setFileEnabled(true);
        builder.build();

        LogConfig.setLevel(Log.DEBUG);
        x.Ext.init(this);
    }

}
