package net.zaltatro.uuwifi;

import lib.voip.sip.call.SipCall;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import app.api.PortalCodes;
import app.calllog.CallLogSource;
import app.calllog.ContactSource;
import app.model.bean.CallLog2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sip控制类
 */
public class SipHelper {
    /**
     * This field is public, so code elsewhere can replace or read it without going through get().
     */
    public static SipHelper instance;
    public CallLogSource mCallLogManager;
    public ContactSource mContactManager;
    public int pagesize = 50;

    public final static String ACTION_SIP_LOG_REFRESH = "action_sip_log_refresh";

    /**
     * Lazily creates the shared instance under the class lock, so concurrent first calls create
     * only one.
     */
    public static SipHelper get() {
        synchronized (SipHelper.class) {
            if (instance == null) {
                instance = new SipHelper();
            }
        }
        return instance;
    }

    public Map<String, Integer> getSipStateByName() {
        return null;
    }

    public Map<String, Integer> getSipStateByUri() {
        return null;
    }

    public float getCurrentQuality() {
        return -1f;
    }

    public void testSipCallLog() {

    }

    public boolean isComingCall() {
        return false;
    }

    public boolean isIncall() {
        return false;
    }

    public int getDuration() {
        return -1;
    }

    public int getSipState() {
        return -1;
    }

    public void querySipCallState() {

    }

    public void newOutgoingCall(String receiver, String displayName) {

    }

    public boolean isCallPauseOrRelease() {
        return false;
    }

    public void enableMicMuted(boolean isMicMuted) {

    }

    public boolean isMicMuted() {
        return false;
    }

    public boolean isSpeaker() {
        return false;
    }

    public void enabledSpeaker(boolean isSpeaker) {

    }

    public void enableBluetooth(boolean isSpeaker){

    }

    public void terminateCall() {

    }

    public String getAuthInfoUsername() {
        return "";
    }

    public void clearSipInfo() {

    }

    public void enableProximitySensing(boolean b) {
    }

    public boolean isUsingBluetoothAudioRoute() {
        return false;
    }

    public void createSipAccount(String newPhoneNumber, String displayName, String str, String domain, String route, String displayName1, boolean b) {

    }

    public boolean isLinphoneAlive() {
        return false;
    }

    public void updateNetAndSipState() {

    }

    public void initLinphone(Context applicationContext, boolean b) {

    }

    public boolean isBluetoothHeadsetAvailable() {
        return false;
    }

    public void initBluetooth() {

    }

    public void routeAudioToReceiver() {

    }

    public void routeAudioToSpeaker() {

    }

    public void routeAudioToBluetooth() {

    }

    public void muteMic(boolean b) {

    }

    public void terminateSipCall(SipCall currentCall) {

    }

    public void pauseCall() {

    }

    public void getCallLogSync() {

    }

    public void toggleSipCallPauseOrResume(String uri) {

    }

    public void sendDtmf(char number) {

    }

    public void gotoSipActivity(Activity activity) {

    }

    public void getCallLogAsync() {

    }

    /**
     * Formats seconds as hours, minutes and seconds, largest unit first. Zero parts are left out:
     * 3725 gives "1h2m5s", 3605 gives "1h5s", 60 gives "1m". Zero or negative input gives "0s".
     */
    public String getFormatDuration(long duration) {

        if (duration <= 0) {
            return "0s";
        }

        StringBuilder sb = new StringBuilder();

        // The divisors turn seconds into minutes, minutes into hours and hours into days. units[i]
        // labels the remainder taken with divider[i].
        final int divider[] = {60, 60, 24};
        final String units[] = {"s", "m", "h"};
        int i = 0;
        while (duration > 0 && i < divider.length) {
            long res = duration % divider[i];
            // A zero remainder adds nothing, so no "0m" appears between other units.
            if (res > 0) {
                // Inserting at 0 puts each larger unit in front of the smaller ones already built.
                sb.insert(0, String.valueOf(res) + units[i]);
            }
            duration /= divider[i];
            // Stops once nothing is left to carry into the next unit. For example, 45 stops after
            // "45s".
            if (duration < 1) {
                break;
            }
            ++i;
        }

        return sb.toString();
    }

    public void resumeCall() {

    }

    public void toggleSipSpeaker() {

    }

    public void toggleSipMicrophone() {

    }

    public void toggleSipBluetooth() {

    }

    public void acceptCall() {
    }

    public void deleteSipLog(CallLog2 callLog) {

    }

    public String getFormatPhone(String number) {
        return "";
    }

    public List<CallLog2> getAllList() {
        return new ArrayList<CallLog2>();
    }


    public Map<? extends String, ? extends CallLog2> getSipPhoneLogs() {
        return null;
    }

    public int getCallNum() {
        return 0;
    }

    public Map<String, CallLog2> getAllPhoneLogs() {
        return new HashMap<String, CallLog2>();
    }

    public Map<String, Integer> getAllSipState() {
        return new HashMap<String, Integer>();
    }

    public List<CallLog2> getCallLogByPhone(String phoneNumber) {
        return new ArrayList<CallLog2>();
    }

    public List<CallLog2> getCallLogByPhone(List<String> strings) {
        return new ArrayList<CallLog2>();
    }

    public int getTotalPages() {
        return 0;
    }

    public List<CallLog2> getPageList(int page) {
        return new ArrayList<CallLog2>();
    }

    public int getPageSize() {
        return 0;
    }

    public int getTotalSize() {
        return 0;
    }

    /**
     * Returns the host part of a "scheme:user@host" uri. For example, "sip:1001@host:5060" splits
     * into sip, 1001, host, 5060 and gives "host". Empty input gives "", and a uri lacking ':' or
     * '@' comes back unchanged.
     */
    public String getIpByAddressUri(String uri) {
        if(TextUtils.isEmpty(uri))
            return "";

        String ip=uri;
        if(ip.contains(":")&&ip.contains("@")){
            // The regex splits on every ':' and '@', so a port or extra colons land in later
            // elements, never in index 2.
            String[] arrlist=ip.split(":|@");
            if(arrlist.length>=3){
                ip=arrlist[2];

            }
        }
        return ip;
    }

    /**
     * Returns the user part of a "scheme:user@host" uri with any channel code stripped by
     * removePrefix. A uri lacking ':' or '@' comes back unchanged, without stripping.
     */
    public String getNameByAddressUri(String uri) {
        if(TextUtils.isEmpty(uri))
            return "";

        String name=uri;
        if(name.contains(":")&&name.contains("@")){
            String[] arrlist=name.split(":|@");
            if(arrlist.length>=3){
                name=removePrefix(arrlist[1]);
            }
        }
        return name;
    }

    /**
     * The codes are checked in the order channelB, channelA, channelC, and only the first that
     * starts the name is applied. replace removes every occurrence of that code, not only the
     * leading one. Empty input gives "".
     */
    public String removePrefix(String name) {
        if(TextUtils.isEmpty(name))
            return "";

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
