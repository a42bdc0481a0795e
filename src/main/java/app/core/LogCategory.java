/*
 * Four contact categories whose ordinals follow the declaration order shown.
 */
package app.core;

public enum LogCategory {
	CONTACT_LOCAL,CONTACT_LOG,CONTACT_CORPORATE,CONTACT_CREATE
}
