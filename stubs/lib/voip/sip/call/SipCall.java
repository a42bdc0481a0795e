package lib.voip.sip.call;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.ServerTransaction;
import javax.sip.message.Request;

/**
 * Stand-in for the call type of the SIP stack that SipHelper wraps (a Linphone-style call object),
 * which is not served: one call's signalling state, kept by lib.voip.sip.SipCore. No media.
 */
public class SipCall {
    /** The states of a Linphone-style call, in the order a call passes them. */
    public enum State {
        OUTGOING_INIT, OUTGOING_PROGRESS, OUTGOING_RINGING, INCOMING_RECEIVED, CONNECTED, STREAMS_RUNNING,
        PAUSING, PAUSED, RESUMING, ERROR, END, RELEASED
    }

    public final boolean incoming;
    /** The other side's user part (the dialled number, or the caller's). */
    public final String number;
    public final String displayName;
    public volatile State state;
    public volatile long connectedAt;
    public volatile long endedAt;
    public volatile long startedAt = System.currentTimeMillis();
    public volatile String message = "";

    public Dialog dialog;
    public ClientTransaction inviteClient;
    public ServerTransaction inviteServer;
    public Request invite;

    public SipCall(boolean incoming, String number, String displayName, State state) {
        this.incoming = incoming;
        this.number = number;
        this.displayName = displayName;
        this.state = state;
    }

    /** Seconds since the call was answered; 0 before. */
    public int getDuration() {
        if (connectedAt == 0) return 0;
        long end = endedAt != 0 ? endedAt : System.currentTimeMillis();
        return (int) ((end - connectedAt) / 1000);
    }

    public boolean isActive() {
        return state != State.ERROR && state != State.END && state != State.RELEASED;
    }
}
