/*
 * Keep-alive check run on each broadcast from the repeating alarm that LinphoneService sets up
 * before Lollipop. It announces ACTION_TIMER, restarts LinphoneService if it is not running and,
 * when app_fun_phone is set, keeps the SIP stack up through SipHelper. It runs the same steps as
 * UUWiFiJobService.onStartJob, which covers the JobScheduler path.
 */
package net.zaltatro.uuwifi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.Logger;
import app.util.AppUtils;
import app.util.IntentUtils;

import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.SipHelper;
import net.zaltatro.uuwifi.service.LinphoneService;

public class KeepAliveReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.getInstance().infoTagged("Receiver", "*********** KeepAliveReceiver *************");
        IntentUtils.sendBroadcast("ACTION_TIMER");

        // Starting the service runs its onCreate, which also initialises Linphone and the
        // keep-alive schedule when the phone flag is set.
        if (!AppUtils.isServiceRunning(LinphoneService.class.getName())) {
            Logger.getInstance().infoTagged("Receiver", "receiver check service is not running");
            context.startService(new Intent(context, LinphoneService.class));
        } else {
            Logger.getInstance().infoTagged("Receiver", "receiver check service is running");
        }

        if (context.getResources().getBoolean(R.bool.app_fun_phone)) {
            // A live Linphone instance is only re-registered when SIP is down. A dead one is
            // rebuilt with the application context rather than this receiver's short-lived
            // context.
            if (SipHelper.get().isLinphoneAlive()) {
                Logger.getInstance().infoTagged("Receiver", "receiver check linphone is alive");
                if (!app.api.AppUtils.isSipRegistered()) {
                    Logger.getInstance().infoTagged("Receiver", "receiver check sip is not register");
                    SipHelper.get().updateNetAndSipState();
                } else {
                    Logger.getInstance().infoTagged("Receiver", "receiver check sip is register");
                }
            } else {
                Logger.getInstance().infoTagged("Receiver", "receiver check linphone is not alive");
                SipHelper.get().initLinphone(AppUtils.getContext(), true);
            }
        }
    }
}
