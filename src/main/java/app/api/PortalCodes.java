/*
 * Three mutable static code strings, kept as text, shared through the app.
 */
package app.api;

public class PortalCodes {
	public static String channelA = "99081";
	public static String channelB = "99080";
	public static String channelC = "99082";
}
