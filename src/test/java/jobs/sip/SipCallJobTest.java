/*
 * Drives SIP calling through the app's own screens against a CloudServer and a SipPeer: each test
 * logs in on the login screen, waits until SipHelper reports state 1 and the peer holds a binding
 * for the account, then places, receives or hands back calls. A local broadcast receiver records
 * the call actions the app sends, and the waits for an answered call read that list instead of a
 * screen. The first test also builds new hosts to check that a stored login registers again on the
 * next run and that after a logout the next run registers nothing. After each test every call is
 * terminated and every account removed, so the next test's login starts on an empty SipCore.
 */
package jobs.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Button;
import android.widget.EditText;

import app.api.AppUtils;
import app.util.IntentUtils;
import app.util.Md5Utils;

import host.AppHost;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jobs.account.Account;
import lib.voip.sip.SipCore;

import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.SipHelper;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.call.CallActivity;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.cloud.CloudServer;
import stubs.sip.SipPeer;

/** SIP: registration at login, an outgoing call the peer answers and hangs up, an incoming call. */
@RunWith(RobolectricTestRunner.class)
public class SipCallJobTest {
    private static final String PHONE = "13900139000";
    /**
     * UID is the name the cloud and the peer's bindings key the account by: "86" before PHONE
     * gives 8613900139000.
     */
    private static final String UID = "86" + PHONE;

    private AppHost host;
    /**
     * Collects ACTION_CALL_STREAMS_RUNNING and ACTION_CALL_END in order of arrival; it is never
     * cleared, so within one test a contains() check stays true from the first such broadcast on.
     */
    private final List<String> actions = new CopyOnWriteArrayList<>();

    private SipPeer loginAndRegister() throws Exception {
        CloudServer cloud = CloudServer.start();
        // The guard keeps a second login in the same run from adding the account twice; the stored
        // password is the MD5 of the one typed on the login screen.
        if (cloud.account(UID) == null) cloud.addAccount(UID, Md5Utils.md5("secret99"), 0);
        // The peer authenticates a REGISTER with the pwd the cloud holds for that uid, and with
        // null for an unknown uid, so registration succeeds only if the app sends the same secret.
        SipPeer peer = SipPeer.start(uid -> cloud.account(uid) == null ? null : cloud.account(uid).pwd);
        host = new AppHost(System.out);
        // Registered on the application context and before the login, so no call broadcast of the
        // test is missed and the receiver outlives every activity.
        LocalBroadcastManager.getInstance(AppHost.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, IntentUtils.createIntentFilter("ACTION_CALL_STREAMS_RUNNING", "ACTION_CALL_END"));
        Activity login = host.start(new Intent(AppHost.app(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.et_login_phonenumber)).setText(PHONE);
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText("secret99");
        ((Button) login.findViewById(R.id.bt_login_contain)).performClick();
        // The main screen comes first and registration may finish later, so the two are awaited in
        // turn; the binding check then confirms the registrar side as well.
        host.until(() -> host.top() instanceof MainActivity, "main screen after login");
        host.until(() -> SipHelper.get().getSipState() == 1, "registered");
        assertTrue(peer.bindings.containsKey(UID));
        return peer;
    }

    /**
     * Runs after each test, pass or fail: ending calls before removing the accounts leaves no call
     * or registration on the SipCore singleton for the next test.
     */
    @After
    public void noCallNoAccount() throws Exception {
        for (lib.voip.sip.call.SipCall c : lib.voip.sip.SipCore.get().calls) lib.voip.sip.SipCore.get().terminate(c);
        lib.voip.sip.SipCore.get().removeAccounts();
    }

    @Test
    public void outgoingCallIsAnsweredEndsWhenThePeerHangsUpAndStaysInTheLogOfTheNextRun() throws Exception {
        SipPeer peer = loginAndRegister();
        // "call_out" marks an outgoing call; the dialled number keeps its channel prefix, which
        // the peer sees and the log drops.
        AppUtils.startCallActivity(host.top(), "call_out", "9908110086", "客服");
        host.until(() -> host.top() instanceof CallActivity, "call screen");
        host.until(() -> actions.contains("ACTION_CALL_STREAMS_RUNNING"), "answered");
        // The INVITE reaches the peer with the full dialled number, while the log entry checked
        // below holds only 10086.
        assertTrue(peer.received.contains("INVITE 9908110086"));
        // The key goes as the character '5' and the peer records it as the string "5".
        SipHelper.get().sendDtmf('5');
        host.until(() -> peer.dtmf.contains("5"), "DTMF at the peer");

        // The hang-up comes from the peer, so the app must notice on its own: first the call count
        // drops to 0, then the call screen closes.
        peer.hangUp();
        host.until(() -> SipHelper.get().getCallNum() == 0, "call ended");
        host.until(() -> !(host.top() instanceof CallActivity), "call screen closed");
        // the log reloads as the call ends; it holds the number without its channel prefix
        host.until(() -> !SipHelper.get().getAllList().isEmpty(), "the call in the log");
        assertEquals("10086", SipHelper.get().getAllList().get(0).getNumber());

        // the next run, on the stored login: the stack registers the account it kept, the dialer lists the call
        peer.bindings.clear();
        // A new host with launch() restarts the app without typing a login, so the main screen
        // appears only from the stored login.
        host = new AppHost(System.out);
        host.launch();
        host.until(() -> host.top() instanceof MainActivity, "main screen on the stored login");
        host.until(() -> SipHelper.get().getSipState() == 1 && peer.bindings.containsKey(UID), "registered again");
        MainActivity main = (MainActivity) host.top();
        main.firstTab.performClick();
        // The dialer tab must show the first run's number, stripped of its prefix, read back from
        // the stored log.
        host.until(() -> AppHost.texts(main).contains("10086"), "the first run's call in the dialer");
        // after a log out, the run after registers nothing
        Account.accountTab(host, main).logoutText.performClick();
        // The binding vanishing at the peer shows the logout sent an unregister, not just a local
        // removal.
        host.until(() -> !peer.bindings.containsKey(UID), "unregistered");
        host = new AppHost(System.out);
        host.launch();
        // The long settle gives the new run every chance to register; the assert then requires
        // both an empty account list and no binding at the peer.
        host.settle(20000);
        assertTrue(SipCore.get().accounts.isEmpty() && !peer.bindings.containsKey(UID));
    }

    @Test
    public void incomingCallOpensTheCallScreen() throws Exception {
        SipPeer peer = loginAndRegister();
        // The peer calls the app's account from 13700137000, which must reach the call screen as
        // its caller number.
        peer.callApp(UID, "13700137000");
        host.until(() -> host.top() instanceof CallActivity, "call screen for the incoming call");
        // The call screen is opened with "call_in" and the caller's number as intent extras, the
        // same extras an outgoing call sets from startCallActivity.
        assertEquals("call_in", host.top().getIntent().getStringExtra("extra_call_type"));
        assertEquals("13700137000", host.top().getIntent().getStringExtra("extra_call_phone"));
        SipHelper.get().acceptCall();
        host.until(() -> actions.contains("ACTION_CALL_STREAMS_RUNNING"), "answered");
        // Hung up from the app side this time, so the count reaching 0 shows the app ends the call
        // itself.
        SipHelper.get().terminateCall();
        host.until(() -> SipHelper.get().getCallNum() == 0, "call ended");
    }

    @Test
    public void addCallShowsTheMainScreenWhichHandsTheRunningCallBack() throws Exception {
        loginAndRegister();
        MainActivity main = (MainActivity) host.top();
        AppUtils.startCallActivity(main, "call_out", "9908110086", "客服");
        host.until(() -> actions.contains("ACTION_CALL_STREAMS_RUNNING"), "answered");
        Activity call = host.top();
        // Registered only after the call is answered, so the list holds just the resumes caused by
        // the add-call click.
        List<Activity> resumed = new CopyOnWriteArrayList<>();
        AppHost.app().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity a) { resumed.add(a); }
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityStarted(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
        call.findViewById(R.id.tv_call_add).performClick();
        // the running main screen comes to the front with the call-back bar, and its onResume reopens the call
        host.until(() -> resumed.size() >= 2 && host.top() == call, "the call screen back in front");
        // Exactly two resumes, main screen then call screen: the main screen comes to the front
        // and reopens the call at once.
        assertEquals(java.util.Arrays.asList(main, call), resumed);
        assertTrue(main.callBackShown);
        main.callBackView.performClick();
        host.settle(2000);
        // Tapping the call-back bar leaves the call screen on top, hides the bar and keeps the one
        // running call.
        assertTrue(host.top() == call && !main.callBackShown && SipHelper.get().getCallNum() == 1);
    }
}
