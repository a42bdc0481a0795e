/*
 * Four log kinds, with ordinals following declaration order from zero.
 */
package app.core;

public enum LogKind {
    LOG_LOCAL,
    LOG_SIP_CONTACT,
    LOG_SIP_CORPORATE,LOG_SIP_CREATE
}
