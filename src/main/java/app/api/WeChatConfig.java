package app.api;

public class WeChatConfig {
	/**
	 * Not final, so it can be reassigned before it is read.
	 */
	public static String appId = "YOUR_WECHAT_APP_ID";
}
