/*
 * Restarts the UI after a language change: BaseApplication.finishAllActivities is called and
 * SplashActivity is then launched anew, so its resources load in the new locale.
 */
package net.zaltatro.uuwifi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.ui.base.BaseApplication;

import net.zaltatro.uuwifi.ui.setup.SplashActivity;

public class SwitchLanguageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Receiver", "switch language");
        BaseApplication.finishAllActivities();
        Intent launchMain = new Intent(context, SplashActivity.class);
        // A receiver's context is not an activity, so the launch needs FLAG_ACTIVITY_NEW_TASK.
        launchMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launchMain);
    }
}
