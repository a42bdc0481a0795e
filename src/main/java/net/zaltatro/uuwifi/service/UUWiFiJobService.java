/*
 * JobScheduler job, scheduled by LinphoneService.initJobSchedule with a 60 s period, that runs the
 * same keep-alive check as KeepAliveReceiver. It broadcasts ACTION_TIMER and restarts
 * LinphoneService if it is not running. With the phone flag on, it then re-registers SIP or
 * reinitialises Linphone.
 */
package net.zaltatro.uuwifi.service;

import android.app.Service;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import app.log.Logger;
import app.util.AppUtils;
import app.util.IntentUtils;

import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.SipHelper;

public class UUWiFiJobService extends JobService {
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        IntentUtils.sendBroadcast("ACTION_TIMER");
        if (!AppUtils.isServiceRunning(LinphoneService.class.getName())) {
            Logger.getInstance().infoTagged("Service", "job check service is not running");
            startService(new Intent(this, LinphoneService.class));
        } else {
            Logger.getInstance().infoTagged("Service", "job check service is running");
        }

        if (getResources().getBoolean(R.bool.app_fun_phone)) {
            if (SipHelper.get().isLinphoneAlive()) {
                Logger.getInstance().infoTagged("Service", "job check linphone is alive");
                if (!app.api.AppUtils.isSipRegistered()) {
                    Logger.getInstance().infoTagged("Service", "job check sip is not register");
                    SipHelper.get().updateNetAndSipState();
                } else {
                    Logger.getInstance().infoTagged("Service", "job check sip is register");
                }
            } else {
                Logger.getInstance().infoTagged("Service", "job check linphone is not alive");
                SipHelper.get().initLinphone(AppUtils.getContext(), true);
            }
        }

        // Returning false tells the scheduler that all work finished within this call, so
        // jobFinished is not needed; the periodic job still runs again next period.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False means a job stopped early is not rescheduled outside its normal period.
        return false;
    }
}
