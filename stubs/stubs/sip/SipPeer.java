/*
 * Runs one JAIN-SIP UDP endpoint per process that acts as both registrar and call peer: start
 * builds it once and swaps in the password lookup, and processRequest logs each request to
 * received before handing it to register, invite or an inline reply. A REGISTER is accepted only
 * when its digest response matches the fixed nonce and the looked-up password; otherwise it gets
 * 401 with a challenge, or 403 if credentials were sent. A new INVITE gets 100, then 486 for busy
 * numbers, or 180 followed by a 200 that the timer sends after answerAfterMillis, which sets
 * current. CANCEL stops a pending answer, while BYE and hangUp clear current. callApp sends an
 * INVITE to a registered contact, and processResponse ACKs its 2xx and sets current; INFO lines
 * starting with Signal= feed dtmf.
 */
package stubs.sip;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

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
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.CSeqHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.ExpiresHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ToHeader;
import javax.sip.header.WWWAuthenticateHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

import lib.voip.sip.SipCore;

/**
 * Stand-in for the operator's SIP server (not available here): a registrar with digest authentication and
 * a callee/caller peer on 127.0.0.1:5060, over the served JAIN-SIP. It checks the credentials that the
 * cloud API's stand-in handed out (a lookup it is given), answers calls (ringing, then answer; busy for the
 * numbers a test chooses), records hold/resume and DTMF, hangs up and places a call to the app on command.
 * No media.
 */
public class SipPeer implements SipListener {
    public static final int PORT = 5060;
    private static SipPeer instance;

    /** Starts the peer once per process; {@code passwords} gives an account's SIP password, or null. */
    public static synchronized SipPeer start(Function<String, String> passwords) throws Exception {
        if (instance == null) instance = new SipPeer();
        instance.passwords = passwords;
        return instance;
    }

    private volatile Function<String, String> passwords;
    private final SipProvider provider;
    private final AddressFactory af;
    private final HeaderFactory hf;
    private final MessageFactory mf;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private final String nonce = Long.toHexString(new SecureRandom().nextLong());
    /** Registered users and where they are reached. */
    public final Map<String, SipURI> bindings = new ConcurrentHashMap<>();
    /** Numbers that answer busy (486). */
    public final Set<String> busy = ConcurrentHashMap.newKeySet();
    /** Requests received, as "METHOD user" lines. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    public final List<String> dtmf = new CopyOnWriteArrayList<>();
    public volatile long answerAfterMillis = 500;
    /** The call in progress, if any: its dialog once answered. */
    public volatile Dialog current;
    private volatile ServerTransaction ringing;
    private volatile ScheduledFuture<?> answer;

    private SipPeer() throws Exception {
        SipFactory factory = SipFactory.getInstance();
        factory.setPathName("gov.nist");
        Properties p = new Properties();
        p.setProperty("javax.sip.STACK_NAME", "stub-sip-peer");
        p.setProperty("gov.nist.javax.sip.TRACE_LEVEL", "0");
        // one thread takes the messages in the order they came: a dialog's requests (two DTMF keys) in CSeq order
        p.setProperty("gov.nist.javax.sip.THREAD_POOL_SIZE", "1");
        SipStack stack = factory.createSipStack(p);
        af = factory.createAddressFactory();
        hf = factory.createHeaderFactory();
        mf = factory.createMessageFactory();
        ListeningPoint lp = stack.createListeningPoint("127.0.0.1", PORT, "udp");
        provider = stack.createSipProvider(lp);
        provider.addSipListener(this);
        System.out.println("[sip] registrar and peer on udp 127.0.0.1:" + PORT);
    }

    @Override
    public void processRequest(RequestEvent e) {
        Request r = e.getRequest();
        String method = r.getMethod();
        try {
            String user = r.getRequestURI() instanceof SipURI ? ((SipURI) r.getRequestURI()).getUser() : null;
            received.add(method + " " + user);
            if (method.equals(Request.ACK)) return;
            ServerTransaction st = e.getServerTransaction() != null ? e.getServerTransaction() : provider.getNewServerTransaction(r);
            switch (method) {
                case Request.REGISTER:
                    register(r, st);
                    break;
                case Request.INVITE:
                    invite(r, st, e.getDialog());
                    break;
                case Request.BYE:
                    st.sendResponse(mf.createResponse(Response.OK, r));
                    current = null;
                    break;
                case Request.CANCEL:
                    st.sendResponse(mf.createResponse(Response.OK, r));
                    if (answer != null) answer.cancel(false);
                    if (ringing != null) ringing.sendResponse(mf.createResponse(Response.REQUEST_TERMINATED, ringing.getRequest()));
                    ringing = null;
                    break;
                case Request.INFO:
                    String body = r.getRawContent() == null ? "" : new String(r.getRawContent(), "UTF-8");
                    for (String line : body.split("\r?\n")) if (line.startsWith("Signal=")) dtmf.add(line.substring(7).trim());
                    st.sendResponse(mf.createResponse(Response.OK, r));
                    break;
                default:
                    st.sendResponse(mf.createResponse(Response.OK, r));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void register(Request r, ServerTransaction st) throws Exception {
        FromHeader from = (FromHeader) r.getHeader(FromHeader.NAME);
        SipURI aor = (SipURI) from.getAddress().getURI();
        String user = aor.getUser();
        String realm = aor.getHost();
        AuthorizationHeader auth = (AuthorizationHeader) r.getHeader(AuthorizationHeader.NAME);
        String pwd = passwords == null ? null : passwords.apply(user);
        if (auth == null || pwd == null || !auth.getNonce().equals(nonce)
                || !auth.getResponse().equals(SipCore.md5(SipCore.md5(user + ":" + auth.getRealm() + ":" + pwd) + ":" + nonce + ":"
                        + SipCore.md5(r.getMethod() + ":" + auth.getURI())))) {
            if (auth != null) System.out.println("[sip] REGISTER " + user + ": wrong credentials");
            Response challenge = mf.createResponse(auth == null ? Response.UNAUTHORIZED : Response.FORBIDDEN, r);
            if (auth == null) {
                WWWAuthenticateHeader w = hf.createWWWAuthenticateHeader("Digest");
                w.setRealm(realm);
                w.setNonce(nonce);
                w.setAlgorithm("MD5");
                challenge.addHeader(w);
            }
            st.sendResponse(challenge);
            return;
        }
        ExpiresHeader exp = r.getExpires();
        int expires = exp == null ? 3600 : exp.getExpires();
        ContactHeader contact = (ContactHeader) r.getHeader(ContactHeader.NAME);
        if (expires == 0) bindings.remove(user);
        else bindings.put(user, (SipURI) contact.getAddress().getURI());
        System.out.println("[sip] REGISTER " + user + (expires == 0 ? " removed" : " -> " + contact.getAddress().getURI()));
        Response ok = mf.createResponse(Response.OK, r);
        ok.addHeader(hf.createExpiresHeader(expires));
        if (expires > 0) ok.addHeader(contact);
        st.sendResponse(ok);
    }

    private void invite(Request r, ServerTransaction st, Dialog dialog) throws Exception {
        if (dialog != null && dialog == current) { // re-INVITE: hold or resume
            st.sendResponse(withSdp(mf.createResponse(Response.OK, r), r));
            return;
        }
        String number = ((SipURI) r.getRequestURI()).getUser();
        st.sendResponse(mf.createResponse(Response.TRYING, r));
        if (busy.contains(number)) {
            st.sendResponse(mf.createResponse(Response.BUSY_HERE, r));
            return;
        }
        Response ring = mf.createResponse(Response.RINGING, r);
        ((ToHeader) ring.getHeader(ToHeader.NAME)).setTag(Long.toHexString(System.nanoTime()));
        st.sendResponse(ring);
        ringing = st;
        answer = timer.schedule(() -> {
            try {
                Response ok = mf.createResponse(Response.OK, r);
                ((ToHeader) ok.getHeader(ToHeader.NAME)).setTag(((ToHeader) ring.getHeader(ToHeader.NAME)).getTag());
                st.sendResponse(withSdp(ok, r));
                ringing = null;
                current = st.getDialog();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }, answerAfterMillis, TimeUnit.MILLISECONDS);
    }

    /** Calls the app's registered user from {@code fromNumber}; the app rings and answers or rejects. */
    public void callApp(String appUser, String fromNumber) throws Exception {
        SipURI to = bindings.get(appUser);
        if (to == null) throw new IllegalStateException(appUser + " is not registered");
        SipURI fromUri = af.createSipURI(fromNumber, "server.example");
        List<javax.sip.header.ViaHeader> via = new ArrayList<>();
        via.add(hf.createViaHeader("127.0.0.1", PORT, "udp", null));
        Request r = mf.createRequest(to, Request.INVITE, provider.getNewCallId(), hf.createCSeqHeader(1L, Request.INVITE),
                hf.createFromHeader(af.createAddress(fromUri), Long.toHexString(System.nanoTime())),
                hf.createToHeader(af.createAddress(af.createSipURI(appUser, "server.example")), null), via,
                hf.createMaxForwardsHeader(70));
        SipURI c = af.createSipURI(fromNumber, "127.0.0.1");
        c.setPort(PORT);
        r.addHeader(hf.createContactHeader(af.createAddress(c)));
        withSdp(r, null);
        ClientTransaction ct = provider.getNewClientTransaction(r);
        ct.sendRequest();
    }

    /** Hangs up the answered call (BYE to the app). */
    public void hangUp() throws Exception {
        Dialog d = current;
        if (d == null) return;
        current = null;
        d.sendRequest(provider.getNewClientTransaction(d.createRequest(Request.BYE)));
    }

    @Override
    public void processResponse(ResponseEvent e) {
        Response resp = e.getResponse();
        CSeqHeader cseq = (CSeqHeader) resp.getHeader(CSeqHeader.NAME);
        try {
            if (cseq.getMethod().equals(Request.INVITE) && resp.getStatusCode() >= 200 && resp.getStatusCode() < 300) {
                Dialog d = e.getDialog();
                d.sendAck(d.createAck(cseq.getSeqNumber()));
                current = d;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private <M extends javax.sip.message.Message> M withSdp(M m, Request r) throws Exception {
        if (m instanceof Response) {
            SipURI c = af.createSipURI(((SipURI) r.getRequestURI()).getUser(), "127.0.0.1");
            c.setPort(PORT);
            m.addHeader(hf.createContactHeader(af.createAddress(c)));
        }
        m.setContent("v=0\r\no=- 2 2 IN IP4 127.0.0.1\r\ns=peer\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\nm=audio 8078 RTP/AVP 0\r\na=sendrecv\r\n",
                hf.createContentTypeHeader("application", "sdp"));
        return m;
    }

    @Override
    public void processTimeout(TimeoutEvent e) {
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
}
