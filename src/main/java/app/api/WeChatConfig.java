package app.api;

public class WeChatConfig {
	/**
	 * Not final, so it can be reassigned before it is read.
	 */
	public static String appId = "YOUR_WECHAT_APP_ID";
	/** The secret WeChat's sns/oauth2/access_token asks with the code (WXEntryActivity). */
	public static String appSecret = "YOUR_WECHAT_APP_SECRET";
}
