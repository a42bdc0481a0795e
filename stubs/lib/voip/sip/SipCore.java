/*
 * Runs a SIP user agent on the served JAIN-SIP stack: the single instance from get() opens the
 * stack once on a free local UDP port and reads saved accounts and ended calls from the store, so
 * start must come before addAccount, refresh, invite or anything else that needs the provider or
 * the factories. Each account registers with REGISTER under its own Call-ID, and a 401 or 407
 * answer is sent once more with a digest Authorization. Calls are matched to incoming requests and
 * responses by Call-ID and move through SipCall states, each change going to the listener. When a
 * call ends, end moves it from calls to history and rewrites the store, which holds the accounts
 * and the ended calls in the order that load reads them back.
 */
package lib.voip.sip;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramSocket;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipFactory;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ToHeader;
import javax.sip.header.WWWAuthenticateHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

import lib.voip.sip.call.SipCall;

/**
 * Stand-in for the SIP stack (Linphone-style) that SipHelper wraps, which is not served: a user agent
 * doing SIP signalling over UDP through the served JAIN-SIP (javax.sip): REGISTER with digest
 * authentication, INVITE / ACK / BYE / CANCEL, re-INVITE for hold and resume, DTMF as INFO. No media.
 * Like that stack, it keeps its accounts and its ended calls in a file of the app's own from run to run.
 */
public class SipCore implements SipListener {
    /** What the user agent reports to its owner; called on the stack's threads. */
    public interface Listener {
        void onRegistration(Account account);

        void onCallState(SipCall call);
    }

    /** A SIP account: its registration at the proxy. state: -1 none or failed, 0 in progress, 1 registered. */
    public static class Account {
        public final String user, pwd, domain, proxy;
        public final int port, expire;
        public final boolean isDefault;
        public volatile int state = -1;
        public volatile String reason = "";
        final String callId;
        long cseq = 1;
        final String tag = Long.toHexString(System.nanoTime());

        Account(String user, String pwd, String domain, String proxy, int port, int expire, boolean isDefault, String callId) {
            this.user = user;
            this.pwd = pwd;
            this.domain = domain;
            this.proxy = proxy;
            this.port = port;
            this.expire = expire;
            this.isDefault = isDefault;
            this.callId = callId;
        }

        /** The account's address as the app shows it: sip:user@proxy:port. */
        public String uri() {
            return "sip:" + user + "@" + proxy + ":" + port;
        }

        String host() {
            return domain == null || domain.isEmpty() ? proxy : domain;
        }
    }

    private static SipCore instance;

    public static synchronized SipCore get() {
        if (instance == null) instance = new SipCore();
        return instance;
    }

    private final String localIp = "127.0.0.1";
    private int localPort;
    private SipProvider provider;
    private AddressFactory af;
    private HeaderFactory hf;
    private MessageFactory mf;
    private volatile Listener listener;
    public final List<Account> accounts = new CopyOnWriteArrayList<>();
    public final List<SipCall> calls = new CopyOnWriteArrayList<>();
    /** Ended calls, oldest first. */
    public final List<SipCall> history = new CopyOnWriteArrayList<>();
    /** Removed accounts whose unregistration is still under way. */
    private final List<Account> leaving = new CopyOnWriteArrayList<>();
    /** The file that keeps the accounts and the ended calls; null until start gives it. */
    private File store;

    /** Started for the app: the user agent runs and the app's store is read. */
    public synchronized boolean isStarted() {
        return provider != null && store != null;
    }

    /**
     * Starts the user agent once, on a free UDP port of this machine, then takes the accounts and the ended
     * calls kept in store (refresh registers the accounts).
     */
    public synchronized void start(Listener listener, File store) throws Exception {
        this.listener = listener;
        if (provider == null) open();
        if (this.store == null) load(store);
    }

    private void open() throws Exception {
        SipFactory factory = SipFactory.getInstance();
        factory.setPathName("gov.nist");
        Properties p = new Properties();
        p.setProperty("javax.sip.STACK_NAME", "app-ua");
        p.setProperty("gov.nist.javax.sip.TRACE_LEVEL", "0");
        SipStack stack = factory.createSipStack(p);
        af = factory.createAddressFactory();
        hf = factory.createHeaderFactory();
        mf = factory.createMessageFactory();
        try (DatagramSocket s = new DatagramSocket(0)) {
            localPort = s.getLocalPort();
        }
        ListeningPoint lp = stack.createListeningPoint(localIp, localPort, "udp");
        provider = stack.createSipProvider(lp);
        provider.addSipListener(this);
    }

    private void load(File file) throws Exception {
        if (file.exists()) {
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                for (int n = in.readInt(); n > 0; n--) {
                    accounts.add(new Account(read(in), read(in), read(in), read(in), in.readInt(), in.readInt(), in.readBoolean(),
                            provider.getNewCallId().getCallId()));
                }
                for (int n = in.readInt(); n > 0; n--) {
                    SipCall call = new SipCall(in.readBoolean(), read(in), read(in), SipCall.State.RELEASED);
                    call.startedAt = in.readLong();
                    call.connectedAt = in.readLong();
                    call.endedAt = in.readLong();
                    history.add(call);
                }
            }
        }
        store = file;
    }

    /** Writes the accounts and the ended calls to the store. */
    private synchronized void save() {
        if (store == null) return;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(store))) {
            out.writeInt(accounts.size());
            for (Account a : accounts) {
                write(out, a.user);
                write(out, a.pwd);
                write(out, a.domain);
                write(out, a.proxy);
                out.writeInt(a.port);
                out.writeInt(a.expire);
                out.writeBoolean(a.isDefault);
            }
            out.writeInt(history.size());
            for (SipCall c : history) {
                out.writeBoolean(c.incoming);
                write(out, c.number);
                write(out, c.displayName);
                out.writeLong(c.startedAt);
                out.writeLong(c.connectedAt);
                out.writeLong(c.endedAt);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void write(DataOutputStream out, String s) throws IOException {
        out.writeBoolean(s != null);
        if (s != null) out.writeUTF(s);
    }

    private static String read(DataInputStream in) throws IOException {
        return in.readBoolean() ? in.readUTF() : null;
    }

    /** Forgets an ended call. */
    public void forget(SipCall call) {
        if (history.remove(call)) save();
    }

    public Account addAccount(String user, String pwd, String domain, String proxy, int port, int expire, boolean isDefault) throws Exception {
        Account a = new Account(user, pwd, domain, proxy, port, expire, isDefault, provider.getNewCallId().getCallId());
        accounts.add(a);
        save();
        register(a, expire, null);
        return a;
    }

    /** Sends REGISTER again for every account (a refresh). */
    public void refresh() throws Exception {
        for (Account a : accounts) register(a, a.expire, null);
    }

    /** Unregisters every account (REGISTER with Expires 0, answering the challenge) and forgets them. */
    public void removeAccounts() throws Exception {
        for (Account a : accounts) {
            if (a.state == 1) {
                leaving.add(a);
                register(a, 0, null);
            }
            a.state = -1;
        }
        accounts.clear();
        save();
    }

    public Account defaultAccount() {
        for (Account a : accounts) if (a.isDefault) return a;
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    private void register(Account a, int expires, Response challenge) throws Exception {
        SipURI registrar = af.createSipURI(null, a.host());
        Request r = request(Request.REGISTER, registrar, a, af.createAddress(af.createSipURI(a.user, a.host())), a.callId, ++a.cseq, a.tag);
        r.addHeader(hf.createExpiresHeader(expires));
        if (challenge != null) authorize(r, challenge, a);
        if (expires > 0) {
            a.state = 0;
            notifyRegistration(a);
        }
        provider.getNewClientTransaction(r).sendRequest();
    }

    /** Calls number at the default account's domain; the call's states follow as the peer answers. */
    public SipCall invite(String number, String displayName) throws Exception {
        Account a = defaultAccount();
        SipCall call = new SipCall(false, number, displayName, SipCall.State.OUTGOING_INIT);
        calls.add(call);
        notifyCall(call);
        if (a == null) {
            end(call, "no SIP account");
            return call;
        }
        Request r = request(Request.INVITE, af.createSipURI(number, a.host()), a,
                af.createAddress(af.createSipURI(number, a.host())), provider.getNewCallId().getCallId(), 1,
                Long.toHexString(System.nanoTime()));
        r.setContent(sdp("sendrecv"), hf.createContentTypeHeader("application", "sdp"));
        call.invite = r;
        send(call, r);
        return call;
    }

    private void send(SipCall call, Request invite) throws Exception {
        ClientTransaction ct = provider.getNewClientTransaction(invite);
        call.inviteClient = ct;
        call.dialog = ct.getDialog();
        ct.sendRequest();
    }

    /** Answers an incoming call. */
    public void accept(SipCall call) throws Exception {
        if (call.state != SipCall.State.INCOMING_RECEIVED) return;
        Response ok = mf.createResponse(Response.OK, call.invite);
        ok.addHeader(contact(call.invite));
        ok.setContent(sdp("sendrecv"), hf.createContentTypeHeader("application", "sdp"));
        call.inviteServer.sendResponse(ok);
        call.connectedAt = System.currentTimeMillis();
        set(call, SipCall.State.CONNECTED);
    }

    /** Hangs up: rejects a ringing incoming call, cancels an unanswered outgoing one, or sends BYE. */
    public void terminate(SipCall call) throws Exception {
        if (!call.isActive()) return;
        if (call.state == SipCall.State.INCOMING_RECEIVED) {
            call.inviteServer.sendResponse(mf.createResponse(Response.BUSY_HERE, call.invite));
        } else if (call.connectedAt == 0 && !call.incoming) {
            if (call.state != SipCall.State.OUTGOING_INIT) {
                provider.getNewClientTransaction(call.inviteClient.createCancel()).sendRequest();
            }
        } else if (call.dialog != null) {
            Request bye = call.dialog.createRequest(Request.BYE);
            call.dialog.sendRequest(provider.getNewClientTransaction(bye));
        }
        end(call, null);
    }

    /** Holds (re-INVITE sendonly) or resumes (re-INVITE sendrecv) an answered call. */
    public void hold(SipCall call, boolean hold) throws Exception {
        if (call.dialog == null || call.connectedAt == 0) return;
        Request re = call.dialog.createRequest(Request.INVITE);
        re.setContent(sdp(hold ? "sendonly" : "sendrecv"), hf.createContentTypeHeader("application", "sdp"));
        set(call, hold ? SipCall.State.PAUSING : SipCall.State.RESUMING);
        call.dialog.sendRequest(provider.getNewClientTransaction(re));
    }

    /** Sends one DTMF key in the call's dialog (INFO, application/dtmf-relay). */
    public void dtmf(SipCall call, char key) throws Exception {
        if (call.dialog == null || call.connectedAt == 0) return;
        Request info = call.dialog.createRequest(Request.INFO);
        info.setContent("Signal=" + key + "\r\nDuration=160\r\n", hf.createContentTypeHeader("application", "dtmf-relay"));
        call.dialog.sendRequest(provider.getNewClientTransaction(info));
    }

    @Override
    public void processRequest(RequestEvent e) {
        Request r = e.getRequest();
        try {
            ServerTransaction st = e.getServerTransaction();
            String method = r.getMethod();
            if (method.equals(Request.ACK)) {
                SipCall call = byDialog(e.getDialog());
                if (call != null && call.state == SipCall.State.CONNECTED) set(call, SipCall.State.STREAMS_RUNNING);
                return;
            }
            if (st == null) st = provider.getNewServerTransaction(r);
            if (method.equals(Request.INVITE)) {
                SipCall known = byDialog(st.getDialog());
                if (known != null) { // the peer's re-INVITE
                    Response ok = mf.createResponse(Response.OK, r);
                    ok.addHeader(contact(r));
                    ok.setContent(sdp("sendrecv"), hf.createContentTypeHeader("application", "sdp"));
                    st.sendResponse(ok);
                    return;
                }
                FromHeader from = (FromHeader) r.getHeader(FromHeader.NAME);
                SipURI uri = (SipURI) from.getAddress().getURI();
                SipCall call = new SipCall(true, uri.getUser(), from.getAddress().getDisplayName(), SipCall.State.INCOMING_RECEIVED);
                call.invite = r;
                call.inviteServer = st;
                Response ringing = mf.createResponse(Response.RINGING, r);
                ((ToHeader) ringing.getHeader(ToHeader.NAME)).setTag(Long.toHexString(System.nanoTime()));
                ringing.addHeader(contact(r));
                st.sendResponse(ringing);
                call.dialog = st.getDialog();
                calls.add(call);
                notifyCall(call);
            } else if (method.equals(Request.BYE)) {
                st.sendResponse(mf.createResponse(Response.OK, r));
                SipCall call = byDialog(e.getDialog());
                if (call != null) end(call, null);
            } else if (method.equals(Request.CANCEL)) {
                st.sendResponse(mf.createResponse(Response.OK, r));
                SipCall call = byCallId(((CallIdHeader) r.getHeader(CallIdHeader.NAME)).getCallId());
                if (call != null && call.state == SipCall.State.INCOMING_RECEIVED) {
                    call.inviteServer.sendResponse(mf.createResponse(Response.REQUEST_TERMINATED, call.invite));
                    end(call, null);
                }
            } else {
                st.sendResponse(mf.createResponse(Response.OK, r));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void processResponse(ResponseEvent e) {
        Response resp = e.getResponse();
        int code = resp.getStatusCode();
        CSeqHeader cseq = (CSeqHeader) resp.getHeader(CSeqHeader.NAME);
        String callId = ((CallIdHeader) resp.getHeader(CallIdHeader.NAME)).getCallId();
        try {
            if (cseq.getMethod().equals(Request.REGISTER)) {
                Account a = byRegistration(callId);
                if (a == null) return;
                Request sent = e.getClientTransaction() == null ? null : e.getClientTransaction().getRequest();
                int expires = sent == null || sent.getExpires() == null ? a.expire : sent.getExpires().getExpires();
                if ((code == Response.UNAUTHORIZED || code == Response.PROXY_AUTHENTICATION_REQUIRED)
                        && sent != null && sent.getHeader(AuthorizationHeader.NAME) == null) {
                    register(a, expires, resp);
                } else if (code >= 200 && code < 300) {
                    if (expires == 0) leaving.remove(a);
                    a.state = expires > 0 ? 1 : -1;
                    a.reason = "";
                    if (expires > 0) notifyRegistration(a);
                } else if (code >= 300) {
                    a.state = -1;
                    a.reason = code + " " + resp.getReasonPhrase();
                    notifyRegistration(a);
                }
                return;
            }
            if (!cseq.getMethod().equals(Request.INVITE)) return;
            SipCall call = byCallId(callId);
            if (call == null || !call.isActive()) {
                if (code >= 200 && code < 300 && e.getDialog() != null) { // answered after we gave up: ACK, then BYE
                    e.getDialog().sendAck(e.getDialog().createAck(cseq.getSeqNumber()));
                    e.getDialog().sendRequest(provider.getNewClientTransaction(e.getDialog().createRequest(Request.BYE)));
                }
                return;
            }
            if (code == Response.TRYING || code == Response.SESSION_PROGRESS) {
                if (call.state == SipCall.State.OUTGOING_INIT) set(call, SipCall.State.OUTGOING_PROGRESS);
            } else if (code == Response.RINGING) {
                set(call, SipCall.State.OUTGOING_RINGING);
            } else if (code >= 200 && code < 300) {
                Dialog d = e.getDialog();
                call.dialog = d;
                d.sendAck(d.createAck(cseq.getSeqNumber()));
                if (call.state == SipCall.State.PAUSING) {
                    set(call, SipCall.State.PAUSED);
                } else if (call.state == SipCall.State.RESUMING) {
                    set(call, SipCall.State.STREAMS_RUNNING);
                } else if (call.connectedAt == 0) {
                    call.connectedAt = System.currentTimeMillis();
                    set(call, SipCall.State.CONNECTED);
                    set(call, SipCall.State.STREAMS_RUNNING);
                }
            } else if ((code == Response.UNAUTHORIZED || code == Response.PROXY_AUTHENTICATION_REQUIRED)
                    && call.invite.getHeader(AuthorizationHeader.NAME) == null && call.connectedAt == 0) {
                Request again = (Request) call.invite.clone();
                CSeqHeader c = (CSeqHeader) again.getHeader(CSeqHeader.NAME);
                c.setSeqNumber(c.getSeqNumber() + 1);
                again.removeHeader("Via");
                again.addHeader(hf.createViaHeader(localIp, localPort, "udp", null));
                authorize(again, resp, defaultAccount());
                call.invite = again;
                send(call, again);
            } else if (code >= 300) {
                if (call.connectedAt == 0) end(call, code == Response.REQUEST_TERMINATED ? null : resp.getReasonPhrase());
                else if (call.state == SipCall.State.PAUSING || call.state == SipCall.State.RESUMING) set(call, SipCall.State.STREAMS_RUNNING);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void processTimeout(TimeoutEvent e) {
        ClientTransaction ct = e.getClientTransaction();
        if (ct == null) return;
        Request r = ct.getRequest();
        String callId = ((CallIdHeader) r.getHeader(CallIdHeader.NAME)).getCallId();
        if (r.getMethod().equals(Request.REGISTER)) {
            Account a = byRegistration(callId);
            if (a != null) {
                a.state = -1;
                a.reason = "timeout";
                notifyRegistration(a);
            }
        } else if (r.getMethod().equals(Request.INVITE)) {
            SipCall call = byCallId(callId);
            if (call != null && call.isActive() && call.connectedAt == 0) end(call, "Request Timeout");
        }
    }

    @Override
    public void processIOException(IOExceptionEvent e) {
    }

    @Override
    public void processTransactionTerminated(TransactionTerminatedEvent e) {
    }

    @Override
    public void processDialogTerminated(DialogTerminatedEvent e) {
    }

    private void end(SipCall call, String error) {
        if (!call.isActive()) return;
        call.endedAt = System.currentTimeMillis();
        calls.remove(call);
        history.add(call);
        save();
        if (error != null) {
            call.message = error;
            set(call, SipCall.State.ERROR);
        }
        set(call, SipCall.State.END);
        set(call, SipCall.State.RELEASED);
    }

    private void set(SipCall call, SipCall.State state) {
        call.state = state;
        notifyCall(call);
    }

    private void notifyCall(SipCall call) {
        Listener l = listener;
        if (l != null) l.onCallState(call);
    }

    private void notifyRegistration(Account a) {
        Listener l = listener;
        if (l != null) l.onRegistration(a);
    }

    private SipCall byDialog(Dialog d) {
        if (d == null) return null;
        return byCallId(d.getCallId().getCallId());
    }

    private SipCall byCallId(String callId) {
        for (SipCall c : new ArrayList<>(calls)) {
            if (c.invite != null && ((CallIdHeader) c.invite.getHeader(CallIdHeader.NAME)).getCallId().equals(callId)) return c;
        }
        return null;
    }

    private Account byRegistration(String callId) {
        for (Account a : accounts) if (a.callId.equals(callId)) return a;
        for (Account a : leaving) if (a.callId.equals(callId)) return a;
        return null;
    }

    private Request request(String method, SipURI requestUri, Account a, Address to, String callId, long cseq, String fromTag) throws Exception {
        FromHeader from = hf.createFromHeader(af.createAddress(af.createSipURI(a.user, a.host())), fromTag);
        List<javax.sip.header.ViaHeader> via = new ArrayList<>();
        via.add(hf.createViaHeader(localIp, localPort, "udp", null));
        Request r = mf.createRequest(requestUri, method, hf.createCallIdHeader(callId), hf.createCSeqHeader(cseq, method),
                from, hf.createToHeader(to, null), via, hf.createMaxForwardsHeader(70));
        SipURI route = af.createSipURI(null, a.proxy);
        route.setPort(a.port);
        route.setLrParam();
        r.addHeader(hf.createRouteHeader(af.createAddress(route)));
        SipURI c = af.createSipURI(a.user, localIp);
        c.setPort(localPort);
        r.addHeader(hf.createContactHeader(af.createAddress(c)));
        return r;
    }

    private javax.sip.header.ContactHeader contact(Request r) throws Exception {
        ToHeader to = (ToHeader) r.getHeader(ToHeader.NAME);
        SipURI c = af.createSipURI(((SipURI) to.getAddress().getURI()).getUser(), localIp);
        c.setPort(localPort);
        return hf.createContactHeader(af.createAddress(c));
    }

    /** Adds the digest answer (RFC 2617, MD5, no qop) to the challenge of a 401/407. */
    private void authorize(Request r, Response challenge, Account a) throws Exception {
        boolean proxy = challenge.getStatusCode() == Response.PROXY_AUTHENTICATION_REQUIRED;
        WWWAuthenticateHeader c = (WWWAuthenticateHeader) challenge.getHeader(proxy ? "Proxy-Authenticate" : WWWAuthenticateHeader.NAME);
        String uri = r.getRequestURI().toString();
        String ha1 = md5(a.user + ":" + c.getRealm() + ":" + a.pwd);
        String ha2 = md5(r.getMethod() + ":" + uri);
        AuthorizationHeader h = proxy ? hf.createProxyAuthorizationHeader("Digest") : hf.createAuthorizationHeader("Digest");
        h.setUsername(a.user);
        h.setRealm(c.getRealm());
        h.setNonce(c.getNonce());
        h.setURI(r.getRequestURI());
        h.setAlgorithm("MD5");
        h.setResponse(md5(ha1 + ":" + c.getNonce() + ":" + ha2));
        r.addHeader(h);
    }

    public static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static String sdp(String direction) {
        return "v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=call\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n"
                + "m=audio 7078 RTP/AVP 0 101\r\na=rtpmap:0 PCMU/8000\r\na=rtpmap:101 telephone-event/8000\r\na=" + direction + "\r\n";
    }
}
