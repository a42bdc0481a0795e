/*
 * Gives the app's call screens one object that controls calls, accounts, audio routing and the
 * call log on top of SipCore. Call and account actions are queued on a single signalling thread
 * through run or runCall, while audio routing calls AudioManager directly on the caller's thread.
 * The listener passed to SipCore.start turns stack events into broadcasts, opens CallActivity for
 * a ringing call and rebuilds the log when a call ends. The log is rebuilt from SipCore's history
 * minus the entries the user deleted, and readers copy the volatile list rather than lock it.
 * Screens reach it through get().
 */
package net.zaltatro.uuwifi;

import lib.voip.sip.SipCore;
import lib.voip.sip.call.SipCall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.CallLog.Calls;
import android.text.TextUtils;

import app.api.PortalCodes;
import app.calllog.CallLogSource;
import app.calllog.ContactSource;
import app.contact.db.ContactDatabase;
import app.core.ContactRepositoryProvider;
import app.core.LogKind;
import app.log.Logger;
import app.model.bean.ContactBean;
import net.zaltatro.uuwifi.bean.CorporateContactBean;
import app.util.ExecutorUtils;
import app.util.IntentUtils;
import app.model.bean.CallLog2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zaltatro.uuwifi.ui.call.CallActivity;

/**
 * Sip控制类
 */
public class SipHelper {
    /**
     * Set lazily by get(); it is public and static, so any code can read it directly, but it is
     * only created inside get().
     */
    public static SipHelper instance;
    public CallLogSource mCallLogManager;
    public ContactSource mContactManager;
    /**
     * Page length used by getTotalPages and getPageList.
     */
    public int pagesize = 50;

    /**
     * Broadcast by getCallLogAsync once the log list has been rebuilt.
     */
    public final static String ACTION_SIP_LOG_REFRESH = "action_sip_log_refresh";

    /** The SIP call log, newest first, and the entries the user deleted from it. */
    private volatile List<CallLog2> logs = new ArrayList<CallLog2>();
    /**
     * Guarded by this: deleteSipLog adds entries and getCallLogSync reads them while filtering
     * each rebuilt list.
     */
    private final List<CallLog2> deleted = new ArrayList<CallLog2>();

    /** Turns the SIP stack's events into the broadcasts and screens the app waits for. */
    private final SipCore.Listener listener = new SipCore.Listener() {
        // Screens that show the registration state reload it on this broadcast; the account itself
        // is not passed along.
        @Override public void onRegistration(SipCore.Account account) {
            IntentUtils.sendBroadcast("ACTION_SIP_REGISTER_STATE");
        }

        // Runs on whatever thread SipCore uses for events, so it only sends broadcasts or starts
        // an activity and leaves the work to the receivers.
        @Override public void onCallState(SipCall call) {
            switch (call.state) {
                case INCOMING_RECEIVED:
                    Context context = app.util.AppUtils.getContext();
                    // The application context is not an Activity, and Android requires
                    // FLAG_ACTIVITY_NEW_TASK to start an activity from such a context.
                    Intent intent = new Intent(context, CallActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("extra_call_type", "call_in");
                    intent.putExtra("extra_call_phone", call.number);
                    intent.putExtra("extra_call_display_name", call.displayName);
                    context.startActivity(intent);
                    break;
                case ERROR:
                    IntentUtils.sendBroadcastWithExtra("ACTION_CALL_ERROR", "EXTRA_CALL_MESSAGE", call.message);
                    break;
                case END:
                    IntentUtils.sendBroadcast("ACTION_CALL_END");
                    // The log is rebuilt on ExecutorUtils' thread, which also sends
                    // ACTION_SIP_LOG_REFRESH, so the ended call appears in the list.
                    getCallLogAsync();
                    break;
                default:
                    // Every other state is broadcast by name; for example STREAMS_RUNNING becomes
                    // "ACTION_CALL_STREAMS_RUNNING", so receivers depend on the enum's constant
                    // names.
                    IntentUtils.sendBroadcast("ACTION_CALL_" + call.state.name());
            }
        }
    };

    /** The call the screens act on: the newest one still running. */
    private SipCall current() {
        List<SipCall> calls = SipCore.get().calls;
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    private interface SipTask {
        void run() throws Exception;
    }

    /** SIP signalling runs on one thread of its own, in the order asked (the network is not used on the main thread). */
    private final java.util.concurrent.ExecutorService signalling = java.util.concurrent.Executors.newSingleThreadExecutor();

    /**
     * Exceptions from a task are logged and go no further, so one failed action does not stop the
     * thread from running later tasks.
     */
    private void run(final SipTask task) {
        signalling.execute(() -> {
            try {
                task.run();
            } catch (Exception e) {
                Logger.getInstance().error("sip: " + e);
            }
        });
    }

    /** Like run, and tells the call screen when placing, accepting or ending a call fails. */
    private void runCall(final SipTask task) {
        run(() -> {
            try {
                task.run();
            } catch (Exception e) {
                IntentUtils.sendBroadcastWithExtra("ACTION_CALL_ERROR", "EXTRA_CALL_MESSAGE", e.toString());
                // Rethrown so that run also logs the failure after the call screen has been told.
                throw e;
            }
        });
    }

    private AudioManager audio() {
        return (AudioManager) app.util.AppUtils.getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Any RuntimeException, including a NullPointerException from a null string, gives the
     * fallback. For example " 5080 " parses to 5080 and "abc" gives the fallback.
     */
    private static int number(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** A finished call as a log entry, with the contact or corporate contact whose number it is. */
    private CallLog2 toLog(SipCall c) {
        // The number is stored without its channel prefix, which is the form getCallLogByPhone and
        // deleteSipLog compare against.
        String number = removePrefix(c.number);
        CallLog2 log = new CallLog2(c.startedAt, c.displayName, number);
        log.setDate(c.startedAt);
        log.setDuration(c.getDuration());
        // Outgoing calls are OUTGOING_TYPE; incoming calls count as INCOMING_TYPE only if
        // connectedAt was set, otherwise as MISSED_TYPE.
        log.setType(!c.incoming ? Calls.OUTGOING_TYPE : c.connectedAt != 0 ? Calls.INCOMING_TYPE : Calls.MISSED_TYPE);
        List<ContactBean> contacts = ContactRepositoryProvider.getContactManager().queryByPrefix(number);
        // The corporate directory is searched only when no personal contact matches, so a personal
        // contact always wins, and the first match of either kind gives the name.
        List<CorporateContactBean> corporate = contacts.isEmpty() ? new ContactDatabase().findByPhone(number) : null;
        if (!contacts.isEmpty()) {
            log.setCallAccount(LogKind.LOG_SIP_CONTACT);
            log.userData = contacts.get(0);
            log.setName(contacts.get(0).getName());
        } else if (corporate != null && !corporate.isEmpty()) {
            log.setCallAccount(LogKind.LOG_SIP_CORPORATE);
            log.userData = corporate.get(0);
            log.setName(corporate.get(0).getName());
        } else {
            log.setCallAccount(LogKind.LOG_SIP_CREATE);
        }
        return log;
    }

    public static SipHelper get() {
        // Creation is locked on the class, so two threads cannot make two instances; the field is
        // read again after the lock is released.
        synchronized (SipHelper.class) {
            if (instance == null) {
                instance = new SipHelper();
            }
        }
        return instance;
    }

    public Map<String, Integer> getSipStateByName() {
        Map<String, Integer> map = new HashMap<String, Integer>();
        // Keyed by user name; if two accounts share a user, the one later in the list overwrites
        // the earlier one.
        for (SipCore.Account a : SipCore.get().accounts) map.put(a.user, a.state);
        return map;
    }

    public Map<String, Integer> getSipStateByUri() {
        Map<String, Integer> map = new HashMap<String, Integer>();
        for (SipCore.Account a : SipCore.get().accounts) map.put(a.uri(), a.state);
        return map;
    }

    public float getCurrentQuality() {
        // no media runs, so the quality is the signalling's: full while the call's streams run
        SipCall call = current();
        // Returns -1 when there is no call or the newest call is in any state other than
        // STREAMS_RUNNING.
        return call != null && call.state == SipCall.State.STREAMS_RUNNING ? 5f : -1f;
    }

    public void testSipCallLog() {

    }

    public boolean isComingCall() {
        // True if any call is ringing, not only the newest one.
        for (SipCall c : SipCore.get().calls) if (c.state == SipCall.State.INCOMING_RECEIVED) return true;
        return false;
    }

    public boolean isIncall() {
        return !SipCore.get().calls.isEmpty();
    }

    public int getDuration() {
        SipCall call = current();
        // Returns -1 when no call is running; otherwise it is the call's getDuration value.
        return call == null ? -1 : call.getDuration();
    }

    public int getSipState() {
        SipCore.Account a = SipCore.get().defaultAccount();
        // -1 when there is no default account.
        return a == null ? -1 : a.state;
    }

    public void querySipCallState() {

    }

    public void newOutgoingCall(String receiver, String displayName) {
        runCall(() -> SipCore.get().invite(receiver, displayName));
    }

    public boolean isCallPauseOrRelease() {
        SipCall call = current();
        // Also true when no call is running at all.
        return call == null || call.state == SipCall.State.PAUSING || call.state == SipCall.State.PAUSED;
    }

    public void enableMicMuted(boolean isMicMuted) {
        audio().setMicrophoneMute(isMicMuted);
    }

    public boolean isMicMuted() {
        return audio().isMicrophoneMute();
    }

    public boolean isSpeaker() {
        return audio().isSpeakerphoneOn();
    }

    public void enabledSpeaker(boolean isSpeaker) {
        audio().setSpeakerphoneOn(isSpeaker);
    }

    public void enableBluetooth(boolean isSpeaker){
        // The Bluetooth SCO link is started or stopped before the SCO flag is set to match.
        if (isSpeaker) audio().startBluetoothSco(); else audio().stopBluetoothSco();
        audio().setBluetoothScoOn(isSpeaker);
    }

    public void terminateCall() {
        final SipCall call = current();
        if (call != null) runCall(() -> SipCore.get().terminate(call));
    }

    public String getAuthInfoUsername() {
        SipCore.Account a = SipCore.get().defaultAccount();
        return a == null ? "" : a.user;
    }

    public void clearSipInfo() {
        run(() -> SipCore.get().removeAccounts());
        // Sent as soon as the removal is queued, so receivers may read the accounts before the
        // signalling thread has removed them.
        IntentUtils.sendBroadcast("ACTION_SIP_REGISTER_STATE");
    }

    public void enableProximitySensing(boolean b) {
    }

    public boolean isUsingBluetoothAudioRoute() {
        return audio().isBluetoothScoOn();
    }

    public void createSipAccount(String newPhoneNumber, String displayName, String str, String domain, String route, String displayName1, boolean b) {
        // in the callers' order: user, password, domain, proxy, port, expire, default
        if (!isLinphoneAlive()) initLinphone(app.util.AppUtils.getContext(), true);
        if (!isLinphoneAlive()) return;
        // route is parsed as the port with 5060 as fallback and displayName1 as the expiry with
        // 3600 as fallback, both using number().
        run(() -> SipCore.get().addAccount(newPhoneNumber, displayName, str, domain, number(route, 5060), number(displayName1, 3600), b));
    }

    public boolean isLinphoneAlive() {
        return SipCore.get().isStarted();
    }

    public void updateNetAndSipState() {
        run(() -> SipCore.get().refresh());
    }

    public void initLinphone(Context applicationContext, boolean b) {
        try {
            // The stack keeps its state in a "sip" folder under the app's files directory, and
            // this helper's listener receives every event.
            SipCore.get().start(listener, new java.io.File(applicationContext.getFilesDir(), "sip"));
            updateNetAndSipState(); // registers the accounts that the stack kept
        } catch (Exception e) {
            // A failed start is only logged; isLinphoneAlive then stays false and createSipAccount
            // returns without adding anything.
            Logger.getInstance().error("sip start failed: " + e);
        }
    }

    public boolean isBluetoothHeadsetAvailable() {
        return audio().isBluetoothScoAvailableOffCall();
    }

    public void initBluetooth() {

    }

    public void routeAudioToReceiver() {
        // Both speaker and Bluetooth are switched off, so audio goes back to the earpiece
        // whichever route was in use.
        enabledSpeaker(false);
        enableBluetooth(false);
    }

    public void routeAudioToSpeaker() {
        enabledSpeaker(true);
    }

    public void routeAudioToBluetooth() {
        enableBluetooth(true);
    }

    public void muteMic(boolean b) {
        enableMicMuted(b);
    }

    public void terminateSipCall(SipCall currentCall) {
        // A null call means the newest running call, through terminateCall.
        if (currentCall == null) terminateCall(); else runCall(() -> SipCore.get().terminate(currentCall));
    }

    public void pauseCall() {
        final SipCall call = current();
        if (call != null) run(() -> SipCore.get().hold(call, true));
    }

    public void getCallLogSync() {
        List<CallLog2> list = new ArrayList<CallLog2>();
        // Each history entry is inserted at the front, so the list comes out in the reverse of the
        // history's order.
        for (SipCall c : SipCore.get().history) list.add(0, toLog(c));
        synchronized (this) {
            // A rebuilt entry is removed when its date and number match a deleted entry, so a log
            // entry the user deleted does not come back on the next rebuild.
            for (CallLog2 deleted : this.deleted) for (int i = list.size() - 1; i >= 0; i--) if (list.get(i).date == deleted.date && TextUtils.equals(list.get(i).number, deleted.number)) list.remove(i);
            // Swapping the volatile reference inside the lock lets readers without the lock see
            // either the old list or the new one, never a list that is only partly built.
            logs = list;
        }
    }

    public void toggleSipCallPauseOrResume(String uri) {
        final SipCall call = current();
        // The state is read when the task runs on the signalling thread: a call that is not paused
        // or pausing is put on hold, otherwise it is resumed.
        if (call != null) run(() -> SipCore.get().hold(call, call.state != SipCall.State.PAUSED && call.state != SipCall.State.PAUSING));
    }

    public void sendDtmf(char number) {
        final SipCall call = current();
        if (call != null) run(() -> SipCore.get().dtmf(call, number));
    }

    public void gotoSipActivity(Activity activity) {

    }

    public void getCallLogAsync() {
        // Runs on ExecutorUtils' thread, not the signalling thread, because building the log
        // queries the contact stores.
        ExecutorUtils.execute(() -> {
            getCallLogSync();
            IntentUtils.sendBroadcast(ACTION_SIP_LOG_REFRESH);
        });
    }

    public String getFormatDuration(long duration) {

        // Zero and negative durations both show as "0s".
        if (duration <= 0) {
            return "0s";
        }

        StringBuilder sb = new StringBuilder();

        // The divisors turn seconds into minutes and minutes into hours. units[i] labels the
        // remainder taken with divider[i]; what is left after the last divisor is hours.
        final int divider[] = {60, 60};
        final String units[] = {"s", "m", "h"};
        // For example 3725 gives 5 s and 62 min, then 2 m and 1 h, so the result is "1h2m5s". 120
        // gives "2m", because zero parts are left out. Hours are not split further, so 90000 gives
        // "25h".
        int i = 0;
        while (duration > 0 && i < divider.length) {
            long res = duration % divider[i];
            if (res > 0) {
                sb.insert(0, String.valueOf(res) + units[i]);
            }
            duration /= divider[i];
            // Stops once the quotient reaches 0, so no higher unit is added for short durations.
            if (duration < 1) {
                break;
            }
            ++i;
        }
        if (duration > 0) {
            sb.insert(0, String.valueOf(duration) + units[divider.length]);
        }

        return sb.toString();
    }

    public void resumeCall() {
        final SipCall call = current();
        if (call != null) run(() -> SipCore.get().hold(call, false));
    }

    public void toggleSipSpeaker() {
        enabledSpeaker(!isSpeaker());
    }

    public void toggleSipMicrophone() {
        enableMicMuted(!isMicMuted());
    }

    public void toggleSipBluetooth() {
        enableBluetooth(!isUsingBluetoothAudioRoute());
    }

    public void acceptCall() {
        // Every ringing call is accepted, each in its own queued task; if none is ringing, nothing
        // happens.
        for (final SipCall c : SipCore.get().calls) if (c.state == SipCall.State.INCOMING_RECEIVED) runCall(() -> SipCore.get().accept(c));
    }

    public void deleteSipLog(CallLog2 callLog) {
        synchronized (this) {
            // Recorded so that getCallLogSync keeps filtering the entry out of later rebuilds.
            deleted.add(callLog);
            logs.remove(callLog);
        }
        // Matching history entries are also dropped from SipCore, using the same date and
        // prefix-free number test as the rebuild.
        for (SipCall c : SipCore.get().history) if (c.startedAt == callLog.date && TextUtils.equals(removePrefix(c.number), callLog.number)) SipCore.get().forget(c);
    }

    public String getFormatPhone(String number) {
        return "";
    }

    public List<CallLog2> getAllList() {
        // A copy, so callers can change it without touching the shared log.
        return new ArrayList<CallLog2>(logs);
    }


    public Map<? extends String, ? extends CallLog2> getSipPhoneLogs() {
        Map<String, CallLog2> map = new HashMap<String, CallLog2>();
        // Keeps only the first entry per number in log order; later entries for the same number
        // are skipped.
        for (CallLog2 log : logs) if (!map.containsKey(log.number)) map.put(log.number, log);
        return map;
    }

    public int getCallNum() {
        return SipCore.get().calls.size();
    }

    public Map<String, CallLog2> getAllPhoneLogs() {
        return new HashMap<String, CallLog2>();
    }

    public Map<String, Integer> getAllSipState() {
        return new HashMap<String, Integer>();
    }

    public List<CallLog2> getCallLogByPhone(String phoneNumber) {
        return getCallLogByPhone(java.util.Collections.singletonList(phoneNumber));
    }

    public List<CallLog2> getCallLogByPhone(List<String> strings) {
        List<CallLog2> list = new ArrayList<CallLog2>();
        // A number matches whether it is given with or without its channel prefix.
        for (CallLog2 log : logs) if (strings.contains(log.number) || strings.contains(removePrefix(log.number))) list.add(log);
        return list;
    }

    public int getTotalPages() {
        // Rounds up: 101 entries give (101 + 49) / 50 = 3 pages, and an empty log gives 0.
        return (logs.size() + pagesize - 1) / pagesize;
    }

    public List<CallLog2> getPageList(int page) {
        // cumulative: the first page * pagesize entries, as the dialer replaces its list with them
        List<CallLog2> all = logs;
        // Page 2 returns the first 100 entries, and page 0 or a negative page returns an empty
        // list. A page past the end returns the whole log.
        return new ArrayList<CallLog2>(all.subList(0, Math.min(all.size(), Math.max(page, 0) * pagesize)));
    }

    public int getPageSize() {
        return pagesize;
    }

    public int getTotalSize() {
        return logs.size();
    }

    public String getIpByAddressUri(String uri) {
        if(TextUtils.isEmpty(uri))
            return "";

        String ip=uri;
        if(ip.contains(":")&&ip.contains("@")){
            // Splitting on ':' or '@', "sip:1001@host:5060" gives ["sip", "1001", "host", "5060"],
            // so index 2 is the host. A string without both characters, or with fewer than 3
            // parts, is returned unchanged.
            String[] arrlist=ip.split(":|@");
            if(arrlist.length>=3){
                ip=arrlist[2];

            }
        }
        return ip;
    }

    public String getNameByAddressUri(String uri) {
        if(TextUtils.isEmpty(uri))
            return "";

        String name=uri;
        if(name.contains(":")&&name.contains("@")){
            String[] arrlist=name.split(":|@");
            if(arrlist.length>=3){
                // Index 1 is the user part, "1001" in the same example, with its channel prefix
                // removed.
                name=removePrefix(arrlist[1]);
            }
        }
        return name;
    }

    public String removePrefix(String name) {
        if(TextUtils.isEmpty(name))
            return "";

        // The channel codes are tested in the order B, A, C, and only the first one the name
        // starts with is removed. String.replace removes every occurrence of that code in the
        // name.
        if(name.startsWith(PortalCodes.channelB)){
            return name.replace(PortalCodes.channelB,"");
        }else if(name.startsWith(PortalCodes.channelA)){
            return name.replace(PortalCodes.channelA,"");
        }else if(name.startsWith(PortalCodes.channelC)){
            return name.replace(PortalCodes.channelC,"");
        }
        return name;
    }
}
