package net.zaltatro.uuwifi.bean;

/**
 * A server reply that can say why it failed: onReason gives the message for its code, or the
 * reason text the server sent when the code has no message.
 */
public interface BaseResponse {

    String onReason();
}
