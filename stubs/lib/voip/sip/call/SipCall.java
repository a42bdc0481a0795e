package lib.voip.sip.call;

/**
 * Stand-in for the call type of the SIP stack that SipHelper wraps (a Linphone-style call object),
 * which is not served. For now it is only the parameter type of SipHelper.terminateSipCall; the
 * SIP stack itself is a later issue.
 */
public class SipCall {
}
