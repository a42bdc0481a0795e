/*
 * Background service that sets up the SIP (Linphone) stack, a push reset, crash-log upload and
 * optional features, each gated by a boolean resource flag. onCreate does the one-time work and
 * arranges a once-a-minute keep-alive. On Lollipop and later this is a JobScheduler job running
 * UUWiFiJobService. On older devices it is a repeating AlarmManager broadcast to
 * KeepAliveReceiver. Either one restarts this service if it has died. onStartCommand runs on every
 * start request: it reapplies the saved language and registers the WeChat app when a WeChat
 * feature is on.
 */
package net.zaltatro.uuwifi.service;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import app.monitor.CrashHandler;
import app.monitor.FileUtils;
import app.log.Logger;
import app.util.AppUtils;
import app.util.PreferenceUtil;
import app.util.SoundPlayer;
import app.api.AppManager;
import app.api.LogType;
import app.api.WeChatConfig;
import app.account.RemoteRequests;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Locale;

import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.SipHelper;
import net.zaltatro.uuwifi.receiver.KeepAliveReceiver;

public final class LinphoneService extends Service implements CrashHandler.CrashCallback {
    /**
     * Set only on the pre-Lollipop alarm path; onDestroy cancels the alarm only when this is
     * non-null.
     */
    public PendingIntent alarmIntent;
    /**
     * Created with the constructing thread's looper and used to post job-schedule retries.
     */
    public Handler handler = new Handler();
    public JobScheduler jobScheduler;

    public LinphoneService() {
        new ActionReceiver();
    }

    public final void applyLanguage(){
        // Falls back to "default" when nothing is saved. An empty stored value skips the update.
        // An unrecognised code leaves config.locale unchanged, but the configuration is still
        // pushed.
        String value = PreferenceUtil.getString2("setting_language", "default");

        if(!TextUtils.isEmpty(value)) {
            Resources resources = getResources();
            Configuration config = resources.getConfiguration();
            DisplayMetrics dm = resources.getDisplayMetrics();

            switch (value) {
                case "en":
                    config.locale = Locale.US;
                    break;
                case "zh":
                    config.locale = Locale.SIMPLIFIED_CHINESE;
                    break;
                case "tw":
                    config.locale = Locale.TAIWAN;
                    break;
                case "default":
                    config.locale = Locale.getDefault();
                    break;
            }
            // updateConfiguration changes this service's Resources, so strings loaded afterwards
            // through getResources follow the chosen locale.
            resources.updateConfiguration(config, dm);
        }
    }

    public final void initJobSchedule(){
        Logger.getInstance().infoTagged("Service", "******* init Job schedule ********");
        jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
        ComponentName componentName = new ComponentName(getPackageName(), UUWiFiJobService.class.getName());
        // Job id 1000 identifies this job: scheduling again with the same id replaces the earlier
        // job rather than adding a second one. The 60000 ms period matches the alarm interval used
        // before Lollipop.
        JobInfo info = new JobInfo.Builder(1000, componentName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(60000L)
                .build();

        int schedule = jobScheduler.schedule(info);
        // schedule returns RESULT_SUCCESS (1) or RESULT_FAILURE (0), so anything below 1 is a
        // failure. The posted retry re-enters this method after 2 s and keeps retrying every 2 s
        // until scheduling succeeds.
        if (schedule < 1) {
            Logger.getInstance().errorTagged("Service", "initJobInfoNetwork schedule fial");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    retryJobSchedule(LinphoneService.this);
                }
            }, 2000);
        }
    }

    public final void registerWechat(){
        IWXAPI api = WXAPIFactory.createWXAPI(this, WeChatConfig.appId, true);
        api.registerApp(WeChatConfig.appId);
    }

    /**
     * Static entry used by the retry Runnable to run initJobSchedule again on the given service.
     */
    public static void retryJobSchedule(LinphoneService linphoneService) {
        linphoneService.initJobSchedule();
    }

    public final void checkCrashLog() {
        // A file left in the crash directory means an earlier crash has not been reported yet, so
        // it is uploaded now through onCrash.
        if (!FileUtils.isDirEmpty(AppUtils.getCrashPath()))
            onCrash();
        else
            Log.e("Service", "check crash file empty");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.getInstance().infoTagged("Service", "********** onCreate **********");

        if (getResources().getBoolean(R.bool.app_fun_phone)) {
            SipHelper.get().initLinphone(this, true);
        }

        if (getResources().getBoolean(R.bool.app_fun_push)) {
            Logger.getInstance().infoTagged("Service", "**** init push server ****");
            AppManager.getInstance().reset();
        }

        if (getResources().getBoolean(R.bool.app_fun_phone)) {
            // JobScheduler exists only from API 21. Older devices fall back to an RTC repeating
            // alarm that first fires 6 s from now and then every 60 s. RTC does not wake the
            // device, so alarms due during sleep are delivered on wake-up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                initJobSchedule();
            } else {
                Logger.getInstance().infoTagged("Service", "******* init AlarmManager ********");
                Intent intent = new Intent(this, KeepAliveReceiver.class);
                alarmIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                alarmManager.setRepeating(AlarmManager.RTC,
                        System.currentTimeMillis() + 6000L,
                        60000L,
                        alarmIntent);
            }
        }

        CrashHandler.getInstance().setCrashCallback(this);
        // the archive is cleared before the crash log's zip is written there (the upload runs in the background)
        FileUtils.clearDir(AppUtils.getArchivePath());
        checkCrashLog();

        if (getResources().getBoolean(R.bool.app_fun_phone)
                && getResources().getBoolean(R.bool.phone_fun_click_sound)) {
            SoundPlayer.getInstance().load(this, R.raw.click_sound);
        }

        if (getResources().getBoolean(R.bool.phone_fun_corporate_contact)) {
            RemoteRequests client = new RemoteRequests();
            client.queryCorporateContacts();
        }
    }

    @Override
    public synchronized void onDestroy() {
        super.onDestroy();
        // On API 21 and later no alarm was set, so alarmIntent stays null and nothing is
        // cancelled; the scheduled job is left in place.
        if (alarmIntent != null) {
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(alarmIntent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // These steps run on every start request, not only on creation, so a restart by either
        // keep-alive path reapplies them.
        applyLanguage();
        if (getResources().getBoolean(R.bool.login_fun_wx_login) ||
                getResources().getBoolean(R.bool.pay_fun_wx)) {
            registerWechat();
        }
        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again with a null intent; the intent is not read here.
        return START_STICKY;
    }

    @TargetApi(14)
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    public final void handleAction(Intent intent) {
    }

    @Override
    public void onCrash() {
        // The saved phone number defaults to an empty string when none is stored. The crash
        // directory and the LOG_CRASH zip path are handed to RemoteRequests.uploadLog together
        // with the app-name label.
        String phoNum = PreferenceUtil.getString2("phonenum", "");
        String oemName = AppUtils.getAppName() + "_crash_log";
        String zipPath = app.api.AppUtils.getLogZipPath(LogType.LOG_CRASH);
        RemoteRequests client = new RemoteRequests();
        client.uploadLog(phoNum, "AC", oemName, AppUtils.getCrashPath(), zipPath, "crash log");
    }

    public class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The hash comparison only narrows the match; equals confirms the action, so a
            // different string with the same hash is not dispatched.
            switch (action.hashCode()) {
                case 38015724:
                    if (action.equals("ACTION_APP_VERSION_ANDFIX")) {
                        dispatchAction(LinphoneService.this, intent);
                    }
                    break;
            }
        }
    }

    /**
     * Static bridge that lets the inner receiver call handleAction on its enclosing service.
     */
    public static void dispatchAction(LinphoneService linphoneService, Intent intent) {
        linphoneService.handleAction(intent);
    }
}
