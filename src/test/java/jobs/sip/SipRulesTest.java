/*
 * Checks the rules under the SIP features: a refused registration and its retry by the keep-alive
 * job, busy errors and the 30 s call timeout, in-call audio, hold and dial-pad controls, the paged
 * call log with its contact page and delete, and caller names from the corporate directory.
 * peer(boolean) starts a CloudServer and a SipPeer whose credential answer is right or "wrong",
 * and resets the busy list and the answer delay. login() waits only until a default SIP account
 * exists, so each test then waits for the registration state it needs. After each test calls and
 * accounts are removed, the log page size reset to 50 and the host settled.
 */
package jobs.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.CallLog.Calls;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.AppUtils;
import app.contact.db.ContactDatabase;
import app.model.bean.ContactBean;
import net.zaltatro.uuwifi.bean.CorporateContactBean;
import app.util.Md5Utils;

import host.AppHost;

import java.util.ArrayList;
import java.util.Arrays;

import lib.voip.sip.SipCore;
import lib.voip.sip.call.SipCall;
import net.zaltatro.app.view.dialpad.DialpadView;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.SipHelper;
import net.zaltatro.uuwifi.service.UUWiFiJobService;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.call.CallActivity;
import net.zaltatro.uuwifi.ui.contact.ContactCallLogFragment;
import net.zaltatro.uuwifi.ui.contact.ContactDetailActivity;
import net.zaltatro.uuwifi.ui.fragment.DialerFragment;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.cloud.CloudServer;
import stubs.sip.SipPeer;

/** The rules the SIP jobs rest on: failed registration and the keep-alive job, errors and the timeout, in-call controls. */
@RunWith(RobolectricTestRunner.class)
public class SipRulesTest {
    private static final String PHONE = "13900139071";
    /**
     * 86 before PHONE gives 8613900139071, the account name at the cloud and the peer.
     */
    private static final String UID = "86" + PHONE;

    private AppHost host;
    /**
     * Held in a field, so the peer's lambda reads whichever cloud the latest peer() call stored,
     * not the one current when the lambda was made.
     */
    private CloudServer cloud;

    private SipPeer peer(boolean rightPassword) throws Exception {
        cloud = CloudServer.start();
        if (cloud.account(UID) == null) cloud.addAccount(UID, Md5Utils.md5("secret99"), 0);
        // With rightPassword false every account gets "wrong", so registration fails even for a
        // known uid.
        SipPeer peer = SipPeer.start(uid -> rightPassword && cloud.account(uid) != null ? cloud.account(uid).pwd : "wrong");
        // Other tests add busy numbers and lengthen the answer delay; resetting here lets each
        // test start with a peer that answers after 500 ms.
        peer.busy.clear();
        peer.answerAfterMillis = 500;
        return peer;
    }

    private MainActivity login() {
        host = new AppHost(System.out);
        Activity login = host.start(new Intent(AppHost.app(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.et_login_phonenumber)).setText(PHONE);
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText("secret99");
        ((Button) login.findViewById(R.id.bt_login_contain)).performClick();
        host.until(() -> host.top() instanceof MainActivity, "main screen after login");
        // Waits for the account to exist but not to register, so a test can observe a refused
        // registration.
        host.until(() -> SipCore.get().defaultAccount() != null, "SIP account made");
        return (MainActivity) host.top();
    }

    private CallActivity answeredCall(String number) {
        AppUtils.startCallActivity(host.top(), "call_out", number, "客服");
        host.until(() -> host.top() instanceof CallActivity, "call screen");
        // Answered here means in a call with quality 5, a stricter sign than the call screen
        // alone.
        host.until(() -> SipHelper.get().isIncall() && SipHelper.get().getCurrentQuality() == 5f, "answered");
        return (CallActivity) host.top();
    }

    @After
    public void noCallNoAccount() throws Exception {
        for (SipCall c : SipCore.get().calls) SipCore.get().terminate(c);
        SipCore.get().removeAccounts();
        // The call-log test sets the page size to 1; restoring 50 keeps later tests on full pages.
        SipHelper.get().pagesize = 50;
        // host stays null when a test failed before login() built it.
        if (host != null) host.settle(2000);
    }

    @Test
    public void wrongCredentialsLeaveTheDialerOfflineUntilTheKeepAliveJobRegistersAgain() throws Exception {
        SipPeer peer = peer(false);
        MainActivity main = login();
        // The peer's 403 refusal arrives as the account's reason text.
        host.until(() -> SipCore.get().defaultAccount().reason.startsWith("403"), "registration refused");
        assertEquals(-1, SipHelper.get().getSipState());
        DialerFragment dialer = (DialerFragment) main.getSupportFragmentManager().findFragmentByTag("tag_dialer");
        // The dialer's left title button is unselected while registration fails, and selected once
        // state 1 is reached.
        assertFalse(dialer.binding.titleBar.leftButton.isSelected());
        assertFalse(peer.bindings.containsKey(UID));

        // The second call gives the right password; the app is not logged in again.
        peer(true);
        UUWiFiJobService job = Robolectric.buildService(UUWiFiJobService.class).create().get();
        // The job service is built and its job started directly, with null parameters; its run
        // must register the account that failed.
        job.onStartJob(null);
        host.until(() -> SipHelper.get().getSipState() == 1, "registered by the keep-alive job");
        host.until(() -> dialer.binding.titleBar.leftButton.isSelected(), "dialer shows registered");
        assertTrue(peer.bindings.containsKey(UID));
    }

    @Test
    public void busyShowsTheReasonAndTheTimeoutClosesOnlyAFinishedCall() throws Exception {
        SipPeer peer = peer(true);
        login();
        host.until(() -> SipHelper.get().getSipState() == 1, "registered");
        // no answer within 30 s: the call still rings, so the screen stays
        peer.answerAfterMillis = 120000;
        AppUtils.startCallActivity(host.top(), "call_out", "9908110087", "");
        host.until(() -> host.top() instanceof CallActivity, "call screen");
        CallActivity call = (CallActivity) host.top();
        // 310 host steps carry the clock past the 30 s mark while the peer has not answered.
        for (int i = 0; i < 310; i++) host.step();
        // The timeout closes only a finished call, so the ringing call's screen is still on top
        // and not finishing.
        assertTrue(host.top() == call && !call.isFinishing());
        call.findViewById(R.id.iv_call_reject).performClick();
        host.until(() -> host.top() instanceof MainActivity, "hung up, screen closed");
        host.settle(2000);
        // Hung up while ringing, the call ends with CANCEL, not BYE; the settle lets it reach the
        // peer first.
        assertTrue(peer.received.contains("CANCEL 9908110087"));

        // The peer answers this number busy, so the call ends at once with an error.
        peer.busy.add("9908110088");
        AppUtils.startCallActivity(host.top(), "call_out", "9908110088", "");
        host.until(() -> host.top() instanceof CallActivity, "call screen");
        host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), "error dialog");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The error dialog's message holds the busy reason, checked without regard to case.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().toLowerCase().contains("busy"));
        assertTrue(host.top() instanceof CallActivity);
        // the call has ended: at 30 s the timeout closes the screen under the dialog
        for (int i = 0; i < 310; i++) host.step();
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void inCallControlsReachTheAudioRouteThePeerAndTheDialPad() throws Exception {
        SipPeer peer = peer(true);
        login();
        host.until(() -> SipHelper.get().getSipState() == 1, "registered");
        CallActivity call = answeredCall("9908110089");
        AudioManager audio = (AudioManager) AppHost.app().getSystemService(Context.AUDIO_SERVICE);
        // Known starting states, so each click below must switch mute and speaker on.
        audio.setMicrophoneMute(false);
        audio.setSpeakerphoneOn(false);
        call.findViewById(R.id.tv_call_mute).performClick();
        call.findViewById(R.id.tv_call_speaker).performClick();
        assertTrue(audio.isMicrophoneMute() && audio.isSpeakerphoneOn());
        call.findViewById(R.id.tv_call_bluetooth).performClick();
        // Bluetooth turns SCO on and takes the sound off the speaker.
        assertTrue(audio.isBluetoothScoOn());
        assertFalse(audio.isSpeakerphoneOn());

        // one call: no conference
        call.findViewById(R.id.tv_call_conference).performClick();
        assertEquals("会议需要多个通话才能进入", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(call.findViewById(R.id.tv_call_conference).isSelected());

        // Hold and resume each send one more INVITE, so the waits below look for this count plus
        // one and plus two.
        int invites = count(peer, "INVITE");
        call.findViewById(R.id.tv_call_pause).performClick();
        host.until(() -> state() == SipCall.State.PAUSED && count(peer, "INVITE") == invites + 1, "held");
        assertTrue(call.findViewById(R.id.tv_call_pause).isSelected());
        // the quality icon, polled every 2 s: no streams while held
        for (int i = 0; i < 25; i++) host.step();
        // While held no streams run, so the icon falls to signal0; after resume it shows signal3.
        assertEquals(R.drawable.icon_call_signal0, signal(call));
        call.findViewById(R.id.tv_call_pause).performClick();
        host.until(() -> state() == SipCall.State.STREAMS_RUNNING && count(peer, "INVITE") == invites + 2, "resumed");
        assertFalse(call.findViewById(R.id.tv_call_pause).isSelected());
        for (int i = 0; i < 25; i++) host.step();
        assertEquals(R.drawable.icon_call_signal3, signal(call));

        // the dial pad sends each key as it is typed
        call.findViewById(R.id.tv_call_kb).performClick();
        EditText digits = ((DialpadView) call.findViewById(R.id.dialpad)).getDigits();
        // Cleared so only the two keys typed here are counted, and their order is checked.
        peer.dtmf.clear();
        digits.append("1");
        digits.append("2");
        host.until(() -> peer.dtmf.size() >= 2, "two DTMF keys");
        assertEquals(Arrays.asList("1", "2"), peer.dtmf);

        call.findViewById(R.id.iv_call_reject).performClick();
        host.until(() -> host.top() instanceof MainActivity, "hung up, screen closed");
        // An answered call ends with BYE, where the ringing one above ended with CANCEL.
        assertTrue(peer.received.contains("BYE 9908110089"));
    }

    @Test
    public void callLogFillsTheDialerByCumulativePagesTheContactPageAndDeletes() throws Exception {
        peer(true);
        login();
        host.until(() -> SipHelper.get().getSipState() == 1, "registered");
        // One entry per page, so the second page shows whether pages add up instead of replacing.
        SipHelper.get().pagesize = 1;
        // Both numbers carry the 990811 prefix; the log stores them as 13800138000 and
        // 13800138001.
        for (String number : new String[] {"9908113800138000", "9908113800138001"}) {
            answeredCall(number).findViewById(R.id.iv_call_reject).performClick();
            host.until(() -> host.top() instanceof MainActivity && SipHelper.get().getCallNum() == 0, "call ended");
            host.settle(2000);
        }
        DialerFragment dialer = (DialerFragment) ((MainActivity) host.top()).getSupportFragmentManager().findFragmentByTag("tag_dialer");
        // action_sip_log_refresh: page 1 is the newest call (its number without the channel prefix); the next page adds the one before
        host.until(() -> dialer.callLogList.size() == 1 && "13800138001".equals(dialer.callLogList.get(0).getNumber()), "page 1");
        // A scroll of 10 pixels down asks for the next page, which appends the older call after
        // the first.
        dialer.scrollListener.onScrolled(dialer.binding.callLogListView, 0, 10);
        assertEquals(2, dialer.callLogList.size());
        assertEquals("13800138000", dialer.callLogList.get(1).getNumber());
        RecyclerView.Adapter<?> rows = dialer.binding.callLogListView.getAdapter();
        assertEquals(2, rows.getItemViewType(0));
        assertEquals(3, rows.getItemViewType(1));
        // Calls.OUTGOING_TYPE is the platform's call-log type for an outgoing call.
        assertEquals(Calls.OUTGOING_TYPE, dialer.callLogList.get(0).getType());

        // the contact's call-log page lists the calls to its number
        Intent detail = new Intent(AppHost.app(), ContactDetailActivity.class);
        // The contact holds only the older call's number, so its call-log page must list exactly
        // that one call.
        detail.putExtra("contact_info", new ContactBean(7, "王工", new ArrayList<>(Arrays.asList("13800138000"))));
        ContactDetailActivity contact = (ContactDetailActivity) host.start(detail);
        ContactCallLogFragment page = (ContactCallLogFragment) contact.callLogFragment;
        host.until(() -> page.callLogs.size() == 1, "contact's call log");
        assertEquals("13800138000", page.callLogs.get(0).getNumber());
        // The contact page is closed and the host settled before the dialer is used again.
        contact.finish();
        host.settle(2000);

        int before = SipHelper.get().getTotalSize();
        // Deletes row 0, the newest call 13800138001; the total drops by one and that number is no
        // longer first.
        dialer.onDelete(null, 0);
        host.until(() -> SipHelper.get().getTotalSize() == before - 1, "deleted");
        assertFalse("13800138001".equals(SipHelper.get().getAllList().get(0).getNumber()));
    }

    @Test
    public void incomingCallShowsTheCorporateNameAndRejectClosesTheScreen() throws Exception {
        SipPeer peer = peer(true);
        login();
        host.until(() -> SipHelper.get().getSipState() == 1, "registered");
        // The stored directory entry lets the incoming number resolve to the name 王工 on the call
        // screen.
        new ContactDatabase().insertContact(new CorporateContactBean("王工", "13700137001", "", ""));
        peer.callApp(UID, "13700137001");
        host.until(() -> host.top() instanceof CallActivity, "call screen for the incoming call");
        CallActivity call = (CallActivity) host.top();
        host.until(() -> AppHost.texts(call).contains("王工"), "the caller's name from the corporate directory");
        // tv_reject is the incoming screen's reject control, not the in-call iv_call_reject.
        call.findViewById(R.id.tv_reject).performClick();
        host.until(() -> host.top() instanceof MainActivity && SipHelper.get().getCallNum() == 0, "rejected, screen closed");
    }

    private static int signal(Activity call) {
        // Reads the resource id the icon's drawable was created from through the Robolectric
        // shadow, since the view keeps no id of its own.
        return org.robolectric.Shadows.shadowOf(((ImageView) call.findViewById(R.id.iv_call_signal)).getDrawable()).getCreatedFromResId();
    }

    private static SipCall.State state() {
        // State of the first call, or null when there is none, so the waits above stay false until
        // a call exists.
        return SipCore.get().calls.isEmpty() ? null : SipCore.get().calls.get(0).state;
    }

    private static int count(SipPeer peer, String method) {
        int n = 0;
        // Matching on the method and a space keeps a method from also counting any longer name
        // that starts the same way.
        for (String r : peer.received) if (r.startsWith(method + " ")) n++;
        return n;
    }
}
