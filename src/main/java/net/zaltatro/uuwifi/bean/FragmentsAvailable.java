/*
 * Six constants in fixed order, so ordinal() runs from FIRST at 0 to WEBVIEW at 5.
 */
package net.zaltatro.uuwifi.bean;

public enum FragmentsAvailable {
    FIRST,
    SECOND,
    THIRD,
    FOURTH,
    HOME,
    WEBVIEW,
}
