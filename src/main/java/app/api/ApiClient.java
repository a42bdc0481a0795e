/*
 * Provides the app's network calls, one method per server or device operation. Most HTTP methods
 * build a URL by appending a resource name and query pairs to a base from AppUtils, ServerUrl or
 * ServerConfig. They then configure an xUtils RequestParams with a connect timeout, no auto-resume
 * and a zero cache age, optionally add Basic auth and an SSL socket factory, run the request
 * synchronously and return the response body as a String. The UDP methods send a hand-built JSON
 * text datagram to port 8090 on a device address and return its reply, stamping each message with
 * the shared seqNo counter. The rest run asynchronously through xUtils callbacks or post multipart
 * forms through MultipartHttpClient.
 */
package app.api;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import org.xutils.x;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

import app.net.client.MultipartHttpClient;
import app.net.client.UdpClient;
import app.common.url.UrlBuilder;
import app.log.Logger;
import app.util.DateUtils;
import app.util.DeviceInfo;
import app.util.Md5Utils;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.UUWiFiDataApplication;

import org.xutils.common.Callback;

/**
 * Stateless apart from seqNo, so one shared instance serves the whole app; synchronous methods
 * block the calling thread until the response arrives or the library throws.
 */
public class ApiClient {
	/**
	 * Shared instance, created on the first getInstance call and returned by every later one.
	 */
	public static ApiClient instance;
	/**
	 * Sequence number written into the "seq" field of every UDP datagram; it starts at 0 and is
	 * pre-incremented, so the first message carries 1, and as an int it wraps to a negative value
	 * after 2147483647 increments.
	 */
	public int seqNo = 0;

	/**
	 * Double-checked creation: the outer null test skips the lock once the instance exists, and
	 * the inner test under the class lock stops two threads racing on the first call from each
	 * building an instance.
	 */
	public static ApiClient getInstance() {
		if (instance == null) {
			synchronized (ApiClient.class) {
				if (instance == null) {
					instance = new ApiClient();
				}
			}
		}

		return instance;
	}

	/**
	 * Registers this install with the server by POSTing device identity as query pairs: the
	 * MAC-based appid, version name, locale, OS release, brand-prefixed device name, an empty
	 * token and the app name from resources.
	 */
	public String initApp() throws Throwable {
		String appid = AppUtils.getMacAddress();
		String ver = app.util.AppUtils.getVersionName();
		String lang = AppUtils.getLocaleString();
		String os = android.os.Build.VERSION.RELEASE;
		String dev = AppUtils.getBrandPrefixedName(android.os.Build.MANUFACTURER, os);
		String token = "";
		String appName = app.util.AppUtils.getContext().getResources().getString(R.string.appname);

		// The base is concatenated directly with "app?", so it has to end in a path separator for
		// the resulting URL to be well formed; every getWebDefaultUrl caller relies on the same
		// shape.
		String path = AppUtils.getWebDefaultUrl();
		path += "app?appid=" + appid + "&type=A" +"&ver=" + ver + "&lang=" + lang + "&os=" + os + "&dev=" + dev + "&token=" + token + "&appname=" + appName;

		Logger.getInstance().debug("app init --> url:" + path);

		RequestParams req = new RequestParams(path);
		// Five-second connect timeout, no resume of partial transfers and a cache age of 0 so
		// xUtils never answers from a stored response; most methods below repeat this trio.
		req.setConnectTimeout(5000);
		req.setAutoResume(false);
		req.setCacheMaxAge(0L);
		configureSsl(req);

		// postSync blocks until the body is read and converts it to a String; network and HTTP
		// failures surface as the Throwable declared on the method.
		return x.http().postSync(req, String.class);
	}

	/**
	 * Legacy command-style version query: the login redirect base is followed directly by "uid=",
	 * so that base must already end with the query start, and the command is chosen by cmd=VER.
	 */
	public String queryOldVersion(String uid, String pwd, String appVer, String appType) throws Throwable {
		String pid = AppUtils.getMacAddress();

		String path = AppUtils.getLoginRedirectUrl();
		path += "uid=" + uid + "&pwd=" + pwd + "&pid=" + pid + "&cmd=VER&ver=" + appVer + "&appType=" + appType;

		Logger.getInstance().debug("app version old --> url:" + path);

		RequestParams req = new RequestParams(path);
		req.setConnectTimeout(5000);
		req.setAutoResume(false);
		req.setCacheMaxAge(0L);

		// No configureSsl call is made here, so the request keeps whatever socket factory xUtils
		// uses when none is set.
		return x.http().getSync(req, String.class);
	}
	
	/**
	 * synchronized on the singleton, so this call is serialized with the other synchronized
	 * methods of this class; because the request is synchronous, a slow response holds the lock
	 * for its whole duration.
	 */
	public synchronized String queryAppVersion(String type, String vid, String moduleType) throws Throwable {
		String appid = AppUtils.getMacAddress();
		String appName = app.util.AppUtils.getContext().getResources().getString(R.string.appname);

		String path = AppUtils.getWebDefaultUrl();
		path += "app?appid=" + appid + "&type=" + Uri.encode(type) + "&vid=" + Uri.encode(vid) + "&moduleType="
				+ Uri.encode(moduleType) + "&appname=" + appName;

		Logger.getInstance().debug("app version --> url:" + path);

		RequestParams req = new RequestParams(path);
		req.setConnectTimeout(5000);
		req.setAutoResume(false);
		req.setCacheMaxAge(0L);
		configureSsl(req);

		return x.http().getSync(req, String.class);
	}

	/**
	 * GETs device details for a device id and password; objs names the requested fields and is
	 * encoded like the other free-text values so reserved characters stay inside their pair.
	 */
	public String queryDeviceInfo(String vid, String vpwd, String objs) throws Throwable {
		String appid = AppUtils.getMacAddress();
		String appName = app.util.AppUtils.getContext().getResources().getString(R.string.appname);

		String path = AppUtils.getWebDefaultUrl();
		path += "device?appid=" + appid + "&vid=" + Uri.encode(vid) + "&vpwd=" + Uri.encode(vpwd) + "&objs=" + Uri.encode(objs)
				+ "&appname=" + Uri.encode(appName);

		Logger.getInstance().debug("device info --> path:" + path);

		RequestParams req = new RequestParams(path);
		req.setConnectTimeout(5000);
		req.setAutoResume(false);
		req.setCacheMaxAge(0L);
		configureSsl(req);

		return x.http().getSync(req, String.class);
	}

	/**
	 * Starts a password reset for a phone number by sending a PUT to the user resource; the phone
	 * number travels as uid and the locale selects the message language.
	 */
	public String resetUserPassword(String phoneNo) throws Throwable {
		String appid = AppUtils.getMacAddress();
		String lang = AppUtils.getLocaleString();
		String appName = app.util.AppUtils.getContext().getResources().getString(R.string.appname);

		String path = AppUtils.getWebDefaultUrl();
		path += "user?appid=" + appid + "&uid=" + phoneNo + "&lang=" + lang + "&appname=" + appName;

		RequestParams req = new RequestParams(path);
		req.setConnectTimeout(5000);
		req.setAutoResume(false);
		req.setCacheMaxAge(0L);
		configureSsl(req);

		Logger.getInstance().debug("user reset --> url:" + req.toString());

		return x.http().requestSync(HttpMethod.PUT, req, String.class);
	}

	/**
	 * Opens a server session with a POST; credentials always go in the Basic Authorization header,
	 * and the login_fun_interface_uid_pwd boolean resource decides whether uid and pwd are also
	 * repeated in the query.
	 */
	public String sessionLogin(String uid, String pwd) throws Throwable {
		String appid = AppUtils.getMacAddress();
		// The locale comes from DeviceInfo.getLocaleInfo here, not AppUtils.getLocaleString as in
		// initApp, so the two calls may send different language formats.
		String lang = DeviceInfo.getLocaleInfo();
		String token = AppUtils.getPushToken(android.os.Build.MANUFACTURER);
		String dev = AppUtils.getBrandPrefixedName(android.os.Build.MANUFACTURER, android.os.Build.VERSION.RELEASE);
		String appName = app.util.AppUtils.getContext().getResources().getString(R.string.appname);

		String path = AppUtils.getWebDefaultUrl();
		if (!app.util.AppUtils.getContext().getResources().getBoolean(R.bool.login_fun_interface_uid_pwd)) {
			path += "session?appid=" + appid + "&lang=" + Uri.encode(lang) + "&token=" + Uri.encode(token) + "&dev=" + Uri.encode(dev)
					+ "&appname=" + appName;
		} else {
			path += "session?appid=" + appid + "&lang=" + Uri.encode(lang) + "&token=" + Uri.encode(token) + "&dev=" + Uri.encode(dev)
					+ "&uid=" + Uri.encode(uid) + "&pwd=" + Uri.encode(pwd) + "&appname=" + appName;
		}

		Logger.getInstance().debug("session login --> url:" + path);

		RequestParams req = new RequestParams(path);
		req.setConnectTimeout(5000);
		addBasicAuth(req, uid, pwd);
		req.setAutoResume(false);
		req.setCacheMaxAge(0L);
		configureSsl(req);

		return x.http().postSync(req, String.class);
	}

	/**
	 * Closes the session with a DELETE on the same session resource; only appid is in the query,
	 * and the user is identified solely through the Basic header.
	 */
	public String sessionLogout(String uid, String pwd) throws Throwable {
		String appid = AppUtils.getMacAddress();

		String path = AppUtils.getWebDefaultUrl();
		path += "session?appid=" + appid;

		Logger.getInstance().debug("session logout --> url: " + path);

		RequestParams req = new RequestParams(path);
		addBasicAuth(req, uid, pwd);
		req.setConnectTimeout(5000);
		req.setAutoResume(false);
		req.setCacheMaxAge(0L);
		configureSsl(req);

		return x.http().requestSync(HttpMethod.DELETE, req, String.class);
	}

	/**
	 * Shop login uses the separate shop base; "user?" followed by "&uid" gives a query starting
	 * "?&", and credentials travel in the query with no Authorization header.
	 */
	public String shopLogin(String uid, String pwd) throws Throwable {
		String path = AppUtils.getShopUrl() + "user?";
		path += "&uid=" + Uri.encode(uid) + "&pwd=" + Uri.encode(pwd);

		RequestParams req = new RequestParams(path);
		req.setConnectTimeout(5000);
		req.setAutoResume(false);
		req.setCacheMaxAge(0L);
		configureSsl(req);

		Logger.getInstance().debug("shop login --> url:" + req.toString());

		return x.http().getSync(req, String.class);
	}

	/**
	 * GETs the user resource with a verification code so the server can confirm the uid.
	 */
	public String verifyUser(String uid, String checkcode) throws Throwable {
		String appid = AppUtils.getMacAddress();
		String appName = app.util.AppUtils.getContext().getResources().getString(R.string.appname);

		String path = AppUtils.getWebDefaultUrl();
		path += "user?appid=" + appid + "&uid=" + uid + "&checkcode=" + checkcode + "&appname=" + appName;

		RequestParams req = new RequestParams(path);
		req.setConnectTimeout(5000);
		req.setAutoResume(false);
		req.setCacheMaxAge(0L);
		configureSsl(req);

		Logger.getInstance().debug("user verify --> url:" + req.toString());

		return x.http().getSync(req, String.class);
	}

	/**
	 * Asks the device for information; jsonCase is placed inside quotes without escaping, so it
	 * must contain no double quote or backslash for the message to stay valid JSON. With seqNo at
	 * 4 and jsonCase "x" the datagram is {"msg":"TEST","seq":5,"case":"x"}.
	 */
	public String getVpxInfo(String ip, String jsonCase) throws IOException {
		String msg = "{\"msg\":\"TEST\",\"seq\":" + (++seqNo) + ",\"case\":\"" + jsonCase + "\"}";
		// A new UdpClient is created per call on port 8090; sendAndReceive returns the device's
		// reply text, which is logged and returned unparsed.
		UdpClient client = new UdpClient(ip, 8090);

		String callback = client.sendAndReceive(msg);

		Logger.getInstance().debug("vpxGetInfo --> msg:" + msg + ";\n callback:" + callback);

		return callback;
	}

	/**
	 * SET message with a quoted string field; the same pattern, with one differently named field,
	 * is used by the SSID and Wi-Fi password setters below.
	 */
	public String setVpxInternetMode(String ip, String type) throws IOException {
		String msg = "{\"msg\":\"SET\",\"seq\":" + (++seqNo) + ",\"datatype\":\"" + type + "\"}";
		UdpClient client = new UdpClient(ip, 8090);

		String callback = client.sendAndReceive(msg);

		Logger.getInstance().debug(" vpxInternetMode --> msg:" + msg + ";\n callback:" + callback);

		return callback;
	}

	/**
	 * The SSID name is inserted raw between quotes, so a name containing a double quote would end
	 * the JSON string early.
	 */
	public String setVpxSsidName(String ip, String ssidname) throws IOException {
		String msg = "{\"msg\":\"SET\",\"seq\":" + (++seqNo) + ",\"ssidname\":\"" + ssidname + "\"}";
		UdpClient client = new UdpClient(ip, 8090);

		String callback = client.sendAndReceive(msg);

		Logger.getInstance().debug("vpxSetSsidName --> msg:" + msg + ";\n callback:" + callback);

		return callback;
	}

	/**
	 * Sets the device Wi-Fi password; like the SSID, the value is embedded inside quotes without
	 * escaping.
	 */
	public String setVpxWifiPwd(String ip, String pwd) throws IOException {
		String msg = "{\"msg\":\"SET\",\"seq\":" + (++seqNo) + ",\"wifipwd\":\"" + pwd + "\"}";
		UdpClient client = new UdpClient(ip, 8090);

		String callback = client.sendAndReceive(msg);

		Logger.getInstance().debug(" vpxWiFiPwd --> msg:" + msg + ";\n callback:" + callback);

		return callback;
	}

	/**
	 * Command-style redirect query against the service base; uid and pwd are sent empty, and appid
	 * appears twice, encoded as pid and raw as appId.
	 */
	public String redirectApp(String asCode) throws Throwable {
		String appid = AppUtils.getMacAddress();
		String ver = app.util.AppUtils.getVersionName();
		String lang = AppUtils.getLocaleString();

		String path = AppUtils.getServiceUrl();
		path += "asCode=" + asCode + "&uid=&pwd=&pid=" + Uri.encode(appid) + "&cmd=APPRDT&lang=" + lang + "&ver=" + ver
				+ "&appType=APPADR" + "&appId=" + appid;

		Logger.getInstance().debug("app redirect --> url:" + path);

		RequestParams req = new RequestParams(path);
		req.setConnectTimeout(5000);
		req.setAutoResume(false);
		req.setCacheMaxAge(0L);

		return x.http().getSync(req, String.class);
	}

	/**
	 * GETs account data for acct with the caller's credentials in the Basic header rather than the
	 * query.
	 */
	public String queryAccount(String uid, String pwd, String acct) throws Throwable {
		String appid = AppUtils.getMacAddress();
		String appName = app.util.AppUtils.getContext().getResources().getString(R.string.appname);

		String path = AppUtils.getWebDefaultUrl();
		path += "account?appid=" + appid + "&objs=" + Uri.encode(acct) + "&appname=" + appName;

		Logger.getInstance().debug("account query --> url: " + path);

		RequestParams req = new RequestParams(path);
		req.setConnectTimeout(5000);
		addBasicAuth(req, uid, pwd);
		req.setAutoResume(false);
		req.setCacheMaxAge(0L);
		configureSsl(req);

		return x.http().getSync(req, String.class);
	}

	/**
	 * Posts a payment order to the shop base with no resource path, so the base itself must
	 * already contain the query start for the "&paytype" pair to attach.
	 */
	public String payShopOrder(String payType, String orderId, String amount) throws Throwable {
		String path = AppUtils.getShopUrl();
		path += "&paytype=" + Uri.encode(payType) + "&orderID=" + Uri.encode(orderId) + "&amount=" + Uri.encode(amount);

		RequestParams req = new RequestParams(path);
		// Fixed header value sent with every payment request, independent of the user.
		req.setHeader("authPwd", "MDE3M2QyNWMyMDI0OThmMDIwMzg2ODRmYTZlYzQzM2U=");
		// Ten-second connect timeout, twice the usual five seconds; the other shop calls below use
		// the same longer value.
		req.setConnectTimeout(10000);
		req.setAutoResume(false);
		req.setCacheMaxAge(0L);
		configureSsl(req);

		Logger.getInstance().debug("shop pay order --> url:" + req.toString());

		return x.http().postSync(req, String.class);
	}

	/**
	 * Legacy SMS-code login: cmd=IN with smsck=1 marks that ccode carries the SMS code, and the
	 * push token lets the server address this device afterwards.
	 */
	public String sessionLoginOld(String phoneNum, String pwd, String smscode) throws Throwable {
		String pid = AppUtils.getMacAddress();
		String lang = DeviceInfo.getLocaleInfo();
		String dev = AppUtils.getBrandPrefixedName(android.os.Build.MANUFACTURER, android.os.Build.VERSION.RELEASE);
		String pushToken = AppUtils.getPushToken(android.os.Build.MANUFACTURER);

		String path = AppUtils.getLoginRedirectUrl();
		path += "uid=" + phoneNum + "&pwd=" + pwd + "&pid=" + pid + "&appid=" + Uri.encode(pid) + "&cmd=IN&ccode=" + smscode
				+ "&lang=" + lang + "&dev=" + dev + "&appType=APPADR&smsck=1&ver=" + app.util.AppUtils.getVersionName() + "&pushToken="
				+ pushToken;

		Logger.getInstance().debug("session login old --> url:" + path);

		RequestParams req = new RequestParams(path);
		req.setConnectTimeout(5000);
		req.setAutoResume(false);
		req.setCacheMaxAge(0L);

		return x.http().getSync(req, String.class);
	}

	/**
	 * Registers a shop account by POST; citycode travels as ccode and code as the referrer
	 * parentId.
	 */
	public String shopRegister(String phoneNum, String citycode, String code) throws Throwable {
		String path = AppUtils.getShopUrl() + "user?";
		path += "&ccode=" + Uri.encode(citycode) + "&uid=" + Uri.encode(phoneNum) + "&parentId=" + Uri.encode(code);

		RequestParams req = new RequestParams(path);
		req.setConnectTimeout(5000);
		req.setAutoResume(false);
		req.setCacheMaxAge(0L);
		configureSsl(req);

		Logger.getInstance().debug("shop register --> url:" + req.toString());

		return x.http().postSync(req, String.class);
	}
	
	/**
	 * Binds a device to the user by POSTing to the uuwifi resource; unbindDevice sends the same
	 * URL and headers with DELETE, so the HTTP method alone selects the action.
	 */
	public synchronized String bindDevice(String uid, String pwd, String vid, String vpwd) throws Throwable {
		String appid = AppUtils.getMacAddress();
		String appName = app.util.AppUtils.getContext().getResources().getString(R.string.appname);

		String path = AppUtils.getWebDefaultUrl();
		path += "uuwifi?appid=" + appid + "&vid=" + Uri.encode(vid) + "&vpwd=" + Uri.encode(vpwd) + "&appname=" + appName;

		RequestParams req = new RequestParams(path);
		addBasicAuth(req, uid, pwd);
		req.setConnectTimeout(5000);
		req.setAutoResume(false);
		req.setCacheMaxAge(0L);
		configureSsl(req);

		Logger.getInstance().debug("device bind --> url: " + req.toString());

		return x.http().postSync(req, String.class);
	}

	/**
	 * Sends the phone's contact list for the legacy sync command; cver lets the server compare the
	 * contact version, and the timeout is doubled to ten seconds.
	 */
	public String syncContacts(String phoneNum, String pwd, String contactVersion, String phoneNums) throws Throwable {
		String pid = AppUtils.getMacAddress();

		String path = AppUtils.getLoginRedirectUrl();
		path += "uid=" + phoneNum + "&pwd=" + pwd + "&pid=" + pid + "&cmd=SYNCCONTACTS&cver=" + contactVersion + "&number="
				+ phoneNums;

		RequestParams req = new RequestParams(path);
		req.setConnectTimeout(10000);
		req.setAutoResume(false);
		req.setCacheMaxAge(0L);
		
		Logger.getInstance().debug("enterprose contact url->" + req.toString());

		return x.http().getSync(req, String.class);
	}
	
	/**
	 * The int country code is concatenated in decimal form, so 44 becomes "&ccode=44"; referee is
	 * sent as parentID.
	 */
	public String registerUser(int countryCode, String phoneNum, String referee) throws Throwable {
		String appid = AppUtils.getMacAddress();
		String lang = AppUtils.getLocaleString();
		String appName = app.util.AppUtils.getContext().getResources().getString(R.string.appname);

		String path = AppUtils.getWebDefaultUrl();
		path += "user?appid=" + appid + "&ccode=" + countryCode + "&phonenum=" + phoneNum + "&lang=" + lang + "&parentID="
				+ referee + "&appname=" + appName;

		RequestParams req = new RequestParams(path);
		req.setConnectTimeout(5000);
		req.setAutoResume(false);
		req.setCacheMaxAge(0L);
		configureSsl(req);

		Logger.getInstance().debug("user register --> url:" + req.toString());

		return x.http().postSync(req, String.class);
	}

	/**
	 * Mirror of bindDevice using DELETE; also synchronized, so a bind and an unbind cannot run at
	 * the same moment.
	 */
	public synchronized String unbindDevice(String uid, String pwd, String vid, String vpwd) throws Throwable {
		String appid = AppUtils.getMacAddress();
		String appName = app.util.AppUtils.getContext().getResources().getString(R.string.appname);

		String path = AppUtils.getWebDefaultUrl();
		path += "uuwifi?appid=" + appid + "&vid=" + Uri.encode(vid) + "&vpwd=" + Uri.encode(vpwd) + "&appname=" + appName;

		Logger.getInstance().debug("device unbind --> path: " + path);

		RequestParams req = new RequestParams(path);
		addBasicAuth(req, uid, pwd);
		req.setConnectTimeout(5000);
		req.setAutoResume(false);
		req.setCacheMaxAge(0L);
		configureSsl(req);

		return x.http().requestSync(HttpMethod.DELETE, req, String.class);
	}

	/**
	 * Authorizes the app through the service base: cmd=APPAUTH0 with ccode, asCode, the display
	 * name and push token, while credentials travel in the query.
	 */
	public String authApp(String uid, String pwd, String ccode, String asCode, String name) throws Throwable {
		String appid = AppUtils.getMacAddress();

		String ver = app.util.AppUtils.getVersionName();
		String lang = AppUtils.getLocaleString();
		String dev = AppUtils.getBrandPrefixedName(android.os.Build.MANUFACTURER, android.os.Build.VERSION.RELEASE);
		String pushToken = AppUtils.getPushToken(android.os.Build.MANUFACTURER);

		String path = AppUtils.getServiceUrl();
		path += "&uid=" + uid + "&pwd=" + pwd + "&pid=" + Uri.encode(appid) + "&cmd=APPAUTH0&ccode=" + ccode + "&dev=" + dev + "&lang="
				+ lang + "&ver=" + ver + "&appType=APPADR" + "&appId=" + appid + "&asCode=" + asCode + "&appName=" + name + "&pushToken=" + pushToken;

		Logger.getInstance().debug("app auth --> url:" + path);

		RequestParams req = new RequestParams(path);
		req.setConnectTimeout(5000);
		req.setAutoResume(false);
		req.setCacheMaxAge(0L);

		return x.http().getSync(req, String.class);
	}

	/**
	 * The frequency is written as a JSON number, unquoted, unlike the string-valued setters; the
	 * same holds for the power mode, reboot, network and hide-SSID setters.
	 */
	public String setVpxWifiFreq(String ip, int freq) throws IOException {
		String msg = "{\"msg\":\"SET\",\"seq\":" + (++seqNo) + ",\"wififreq\":" + freq + "}";
		UdpClient client = new UdpClient(ip, 8090);

		String callback = client.sendAndReceive(msg);

		Logger.getInstance().debug(" vpxWiFiFreq --> msg:" + msg + ";\n callback:" + callback);

		return callback;
	}

	/**
	 * GETs the data package bound to a user and device; both passwords travel in the query and no
	 * Authorization header is set.
	 */
	public String getMyDataPackage(String uid, String upwd, String vid, String vpwd) throws Throwable {
		String appid = AppUtils.getMacAddress();
		String appName = app.util.AppUtils.getContext().getResources().getString(R.string.appname);

		String path = AppUtils.getWebDefaultUrl();
		path += "myDataPackage?appid=" + appid + "&uid=" + uid + "&upwd=" + upwd + "&vid=" + vid + "&vpwd=" + vpwd + "&appname="
				+ appName;

		RequestParams req = new RequestParams(path);
		req.setConnectTimeout(5000);
		req.setAutoResume(false);
		req.setCacheMaxAge(0L);
		configureSsl(req);

		Logger.getInstance().debug("my data package url:" + req.toString());

		return x.http().getSync(req, String.class);
	}

	/**
	 * Changes a shop password with a PUT; old and new passwords and uid are all encoded query
	 * values.
	 */
	public String shopAlterPwd(String uid, String oldPwd, String newPwd) throws Throwable {
		String path = AppUtils.getShopUrl() + "user?";
		path += "&oldPwd=" + Uri.encode(oldPwd) + "&newPwd=" + Uri.encode(newPwd) + "&uid=" + Uri.encode(uid);

		RequestParams req = new RequestParams(path);
		req.setConnectTimeout(5000);
		req.setAutoResume(false);
		req.setCacheMaxAge(0L);
		configureSsl(req);

		Logger.getInstance().debug("shop alter pwd --> url:" + req.toString());

		return x.http().requestSync(HttpMethod.PUT, req, String.class);
	}

	/**
	 * Changes the account password with a PUT; the current pwd authenticates through the Basic
	 * header, while dayMaxData and monthMaxData are sent empty.
	 */
	public String alterAccount(String uid, String pwd, String oldPwd, String newPwd) throws Throwable {
		String appid = AppUtils.getMacAddress();
		String appName = app.util.AppUtils.getContext().getResources().getString(R.string.appname);

		String path = AppUtils.getWebDefaultUrl();
		path += "account?appid=" + appid + "&oldpwd=" + oldPwd + "&newpwd=" + newPwd + "&uid=" + uid
				+ "&dayMaxData=&monthMaxData=&appname=" + appName;

		RequestParams req = new RequestParams(path);
		addBasicAuth(req, uid, pwd);
		req.setConnectTimeout(5000);
		req.setAutoResume(false);
		req.setCacheMaxAge(0L);
		configureSsl(req);

		Logger.getInstance().debug("account alter --> url:" + req.toString());

		return x.http().requestSync(HttpMethod.PUT, req, String.class);
	}

	/**
	 * Sets the device power mode as a numeric powermode field.
	 */
	public String setVpxPowerMode(String ip, int mode) throws IOException {
		String msg = "{\"msg\":\"SET\",\"seq\":" + (++seqNo) + ",\"powermode\":" + mode + "}";
		UdpClient client = new UdpClient(ip, 8090);

		String callback = client.sendAndReceive(msg);

		Logger.getInstance().debug("vpxPowerMode --> msg:" + msg + ";\n callback:" + callback);

		return callback;
	}

	/**
	 * Fetches a user profile from the external OAuth provider using an access token and open id;
	 * the raw JSON body is returned for the caller to parse.
	 */
	public String getWxInfo(String accessToken, String openId) throws Throwable {

		String path = "https://api.weixin.qq.com/sns/userinfo";
		path += "?access_token=" + accessToken + "&openid=" + openId;

		RequestParams req = new RequestParams(path);
		req.setConnectTimeout(5000);
		req.setAutoResume(false);
		req.setCacheMaxAge(0L);
		configureSsl(req);

		Logger.getInstance().debug("getWxInfo -> " + req.toString());

		return x.http().getSync(req, String.class);
	}

	/**
	 * Asks the same provider whether the access token is still valid for this open id.
	 */
	public String checkWxAccessToken(String accessToken, String openid) throws Throwable {

		String path = "https://api.weixin.qq.com/sns/auth";
		path += "?access_token=" + accessToken + "&openid=" + openid;

		RequestParams req = new RequestParams(path);
		req.setConnectTimeout(5000);
		req.setAutoResume(false);
		req.setCacheMaxAge(0L);
		configureSsl(req);

		Logger.getInstance().debug("checkAccessToken -> " + req.toString());

		return x.http().getSync(req, String.class);
	}

	/**
	 * TextUtils.isEmpty treats null and "" alike: with vid "" the uid is cleared to "", with vid
	 * "V1" the uid is kept. A null vid is still concatenated as the text "null".
	 */
	public String getDataPackage(String vid, String uid, String pkgId) throws Throwable {
		String appid = AppUtils.getMacAddress();
		String appName = app.util.AppUtils.getContext().getResources().getString(R.string.appname);
		uid = (!TextUtils.isEmpty(vid) ? uid : "");

		String path = AppUtils.getWebDefaultUrl();
		path += "datapackage?appid=" + appid + "&uid=" + uid + "&vid=" + vid + "&lastpkgId=" + pkgId + "&appname="
				+ Uri.encode(appName);

		RequestParams req = new RequestParams(path);
		req.setConnectTimeout(5000);
		req.setAutoResume(false);
		req.setCacheMaxAge(0L);
		configureSsl(req);

		Logger.getInstance().debug("data package url:" + req.toString());

		return x.http().getSync(req, String.class);
	}

	/**
	 * lastDate and pageNum are turned into strings by "" + before encoding; with lastDate 0 and
	 * pageNum 2 the query carries lastDate=0 and pageNum=2 for server-side paging.
	 */
	public synchronized String getDayUsage(String uid, String pwd, String vid, String vpwd, long lastDate, int pageNum) throws Throwable {
		String appid = AppUtils.getMacAddress();
		String appName = app.util.AppUtils.getContext().getResources().getString(R.string.appname);

		String path = AppUtils.getWebDefaultUrl();
		path += "dayUsage?appid=" + appid + "&uid=" + Uri.encode(uid) + "&vid=" + Uri.encode(vid) + "&vpwd=" + Uri.encode(vpwd)
				+ "&lastDate=" + Uri.encode("" + lastDate) + "&pageNum=" + Uri.encode("" + pageNum) + "&appname="
				+ Uri.encode(appName);

		RequestParams req = new RequestParams(path);
		addBasicAuth(req, uid, pwd);
		req.setConnectTimeout(5000);
		req.setAutoResume(false);
		req.setCacheMaxAge(0L);
		configureSsl(req);

		Logger.getInstance().debug("day usage ->" + req.toString());

		return x.http().getSync(req, String.class);
	}

	/**
	 * Requests an SMS code for a shop phone number by POST.
	 */
	public String requestShopSms(String phoneNum) throws Throwable {
		String path = AppUtils.getShopUrl() + "sms?";
		path += "&uid=" + Uri.encode(phoneNum);

		RequestParams req = new RequestParams(path);
		req.setConnectTimeout(5000);
		req.setAutoResume(false);
		req.setCacheMaxAge(0L);
		configureSsl(req);

		Logger.getInstance().debug("shop request sms --> url:" + req.toString());

		return x.http().postSync(req, String.class);
	}

	/**
	 * Exchanges a refresh token for a new access token at the provider; appid here is the
	 * caller-supplied argument, not the MAC-based id used elsewhere.
	 */
	public String refreshWxAccessToken(String appid, String refreshToken) throws Throwable {

		String path = "https://api.weixin.qq.com/sns/oauth2/refresh_token";
		path += "?appid=" + appid + "&refresh_token=" + refreshToken + "&grant_type=refresh_token";

		RequestParams req = new RequestParams(path);
		req.setConnectTimeout(5000);
		req.setAutoResume(false);
		req.setCacheMaxAge(0L);
		configureSsl(req);

		Logger.getInstance().debug("refreshAccessToken -> " + req.toString());

		return x.http().getSync(req, String.class);
	}

	/**
	 * Legacy password change: cmd=PWD with the new password as NPWD, authenticated by uid and pwd
	 * in the query.
	 */
	public String alterSessionPwd(String uid, String pwd, String newNewPwd) throws Throwable {
		String pid = AppUtils.getMacAddress();

		String path = AppUtils.getLoginRedirectUrl();
		path += "uid=" + uid + "&pwd=" + pwd + "&pid=" + pid + "&cmd=PWD&NPWD=" + newNewPwd;

		Logger.getInstance().debug("session alter pwd --> url:" + path);

		RequestParams req = new RequestParams(path);
		req.setConnectTimeout(5000);
		req.setAutoResume(false);
		req.setCacheMaxAge(0L);

		return x.http().getSync(req, String.class);
	}

	/**
	 * getWxInfoQuery's result is appended raw straight after "originId=", followed by
	 * getAuthParams, so both helpers must return text that already fits into a query string.
	 */
	public String getShopHomeCategories() throws Throwable {
		String path = AppUtils.getShopUrl() + "homeCategory?";
		path += "&originId=" + AppUtils.getWxInfoQuery() + AppUtils.getAuthParams();

		RequestParams req = new RequestParams(path);
		req.setConnectTimeout(10000);
		req.setAutoResume(false);
		req.setCacheMaxAge(0L);
		configureSsl(req);

		Logger.getInstance().debug("shopHomeCategories -> " + req.toString());

		return x.http().getSync(req, String.class);
	}

	/**
	 * Sends the reboot request as the numeric initdev field; the int argument is forwarded without
	 * checking its value.
	 */
	public String rebootVpx(String ip, int reboot) throws IOException {
		String msg = "{\"msg\":\"SET\",\"seq\":" + (++seqNo) + ",\"initdev\":" + reboot + "}";
		UdpClient client = new UdpClient(ip, 8090);

		String callback = client.sendAndReceive(msg);

		Logger.getInstance().debug("vpxReboot --> msg:" + msg + ";\n callback:" + callback);

		return callback;
	}

	/**
	 * Legacy logout: cmd=OUT with act set to the given int.
	 */
	public String logoutSessionOld(String uid, String pwd, int cmd) throws Throwable {
		String pid = AppUtils.getMacAddress();

		String path = AppUtils.getLoginRedirectUrl();
		path += "uid=" + uid + "&pwd=" + pwd + "&pid=" + pid + "&cmd=OUT&act=" + cmd;

		Logger.getInstance().debug("session login out old --> url:" + path);

		RequestParams req = new RequestParams(path);
		req.setConnectTimeout(5000);
		req.setAutoResume(false);
		req.setCacheMaxAge(0L);

		return x.http().getSync(req, String.class);
	}

	/**
	 * Builds a fresh TLS context on each call and hands its factory to the request; the same
	 * factory is also installed as the default for HttpsURLConnection, affecting every later
	 * HttpsURLConnection in the process.
	 */
	public final void configureSsl(RequestParams req) {
		// Uses the platform's default trust managers and hostname verification
		SSLSocketFactory sf = null;
		// If context creation or initialization fails, the stack trace is printed, sf stays null
		// and null is passed to the request, so the request proceeds without a custom factory.
		try {
			SSLContext sc = SSLContext.getInstance("SSL");
			sc.init(null, null, new SecureRandom());
			sf = sc.getSocketFactory();
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
		req.setSslSocketFactory(sf);
	}

	/**
	 * Builds an HTTP Basic header: uid "a" and pwd "b" give "a:b", whose Base64 is "YTpi", so the
	 * header is "Basic YTpi"; a null uid or pwd is concatenated as the text "null".
	 */
	public final void addBasicAuth(RequestParams req, String uid, String pwd) {
		String plainCred = uid + ":" + pwd;
		byte[] plainCredBytes = plainCred.getBytes();
		// NO_WRAP stops Base64 from inserting line breaks, which would otherwise split the header
		// value.
		String base64CredBytes = Base64.encodeToString(plainCredBytes, Base64.NO_WRAP);
		String authHeaderValue = "Basic " + base64CredBytes;

		Logger.getInstance().debugTagged("Client", "basic -> " + uid);

		// Every authenticated request also asks for a JSON response.
		req.setHeader("Accept", "application/json");
		req.setHeader("Authorization", authHeaderValue);
	}

	/**
	 * Starts an asynchronous download to saveFile and returns at once; the caller gets no
	 * completion signal. Success only logs the file name and size, and errors are only printed.
	 */
	public void downloadFile(String url, String saveFile) {
		Logger.getInstance().infoTagged("Client", "download file|url -> " + url + ", path -> " + saveFile);

		RequestParams req = new RequestParams(url);
		// Five-minute connect timeout (300000 ms), much longer than the API calls.
		req.setConnectTimeout(300000);
		req.setSaveFilePath(saveFile);

		x.http().get(req, new Callback.CommonCallback<File>() {

			@Override
			public void onSuccess(File result) {
				Logger.getInstance().infoTagged("Client", "file name -> " + result.getName() + ", file size -> " + result.length());
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ex.printStackTrace();
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	/**
	 * GETs an arbitrary full URL supplied by the caller with the standard timeout, cache and SSL
	 * settings, returning the body text.
	 */
	public String operateClient(String path) throws Throwable {
		Logger.getInstance().debug("operateClient --> path:" + path);

		RequestParams req = new RequestParams(path);
		req.setConnectTimeout(5000);
		req.setAutoResume(false);
		req.setCacheMaxAge(0L);
		configureSsl(req);

		return x.http().getSync(req, String.class);
	}

	/**
	 * Uploads a log through MultipartHttpClient. tid joins the MAC with its colons removed and a
	 * millisecond timestamp, and the token derived from tid lets the server check the pair.
	 */
	public synchronized String uploadLog(String uid, String title, String desc, File logFile) {
		String appid = AppUtils.getMacAddress();
		String ver = app.util.AppUtils.getVersionName();
		String modName = app.util.AppUtils.getAppName();
		String os = "Android" + android.os.Build.VERSION.RELEASE;
		String tid = appid.replace(":", "") + DateUtils.formatDate(new Date(), "yyyyMMddHHmmssSSS");
		// token is the MD5 of the first two and the last three characters of tid
		String token = null;
		// The length check guards both substring calls; for a tid of "ab12cd" the token source is
		// "ab" + "2cd" = "ab2cd". If tid has five characters or fewer, token stays null and null
		// is stored in the map.
		if (tid.length() > 5) {
			token = tid.substring(0, 2) + tid.substring(tid.length() - 3);
			token = Md5Utils.md5(token);
		}

		// Goes to ServerUrl's "upload" resource, not the web default base used by sendFeedback.
		String url = ServerUrl.serverUrl + "upload";
		String vid = UUWiFiDataApplication.getCurrentDeviceId();

		Map<String, String> textMap = new HashMap<String, String>();
		textMap.put("uid", uid);
		textMap.put("ver", ver);
		textMap.put("appType", "APPADR");
		textMap.put("title", title);
		textMap.put("content", desc);
		textMap.put("modname", modName);
		textMap.put("modver", ver);
		textMap.put("os", os);
		textMap.put("tid", tid);
		textMap.put("token", token);
		textMap.put("vid", vid);

		Map<String, File> fileMap = new HashMap<String, File>();

		// Keyed by the file's own name; with no file the map still gets one entry, "file" mapped
		// to null, so it is never empty.
		if (logFile != null) {
			fileMap.put(logFile.getName(), logFile);
		} else {
			fileMap.put("file", null);
		}

		Logger.getInstance().debug("upload log param -> ver:" + ver + ", appType:APPADR, title: " + title + ", content:" + desc + ", modname:" + modName + ", tid:" + tid + ", token:" + token);
		return MultipartHttpClient.getInstance().postMultipart(url, textMap, fileMap);
	}

	/**
	 * GETs announcements newer than the one the app already holds, identified by localId, with
	 * both device and user credentials in the query.
	 */
	public synchronized String getAnnouncement(String uid, String pwd, String vid, String vpwd, int localId) throws Throwable {
		String appId = AppUtils.getMacAddress();
		String appName = app.util.AppUtils.getContext().getResources().getString(R.string.appname);

		String path = AppUtils.getWebDefaultUrl();
		path += "announcement?appid=" + appId + "&vid=" + Uri.encode(vid) + "&vpwd=" + Uri.encode(vpwd) + "&uid=" + Uri.encode(uid) +
				"&upwd=" + Uri.encode(pwd) + "&localId=" + Uri.encode("" + localId) + "&appname=" + Uri.encode(appName);

		RequestParams req = new RequestParams(path);
		req.setConnectTimeout(5000);
		req.setAutoResume(false);
		req.setCacheMaxAge(0L);
		configureSsl(req);

		Logger.getInstance().debug("announcement url:" + req.toString());

		return x.http().getSync(req, String.class);
	}

	/**
	 * Uploads a device log asynchronously with a PUT; file must be non-null, since file.getName()
	 * is called on it, and the result reaches the caller only through callback.
	 */
	public synchronized void uploadDeviceLog(String vid, String vpwd, String uid, String title, String content, File file, Callback.CommonCallback<String> callback) {
		String version = app.util.AppUtils.getVersionName();

		// The base comes from UrlBuilder with ServerConfig's scheme flag, host and port, so this
		// call can target a different server than the AppUtils bases.
		String path = UrlBuilder.build(ServerConfig.secureEnabled, ServerConfig.host, ServerConfig.port, "upload");
		path += "vid=" + vid + "&vpwd=" + vpwd + "&title=" + Uri.encode(title) + "&content=" + Uri.encode(content) + "&appType=" + Uri.encode("APPADR") +
				"&ver=" + Uri.encode(version) + "&uid=" + Uri.encode(uid) + "&cmdid=";

		RequestParams req = new RequestParams(path);
		req.setAutoResume(false);
		req.setCacheMaxAge(0L);
		configureSsl(req);
		// Four-minute connect timeout for the file transfer.
		req.setConnectTimeout(240000);
		// Authenticates the device with vid:vpwd under the scheme word "base", so it is built here
		// rather than through addBasicAuth, which writes "Basic".
		req.setHeader("Authorization", "base " + Base64.encodeToString((vid + ":" + vpwd).getBytes(), Base64.NO_WRAP));
		req.setHeader("Content-Type", "multipart/form-data;boundary=*******");
		req.addBodyParameter(file.getName(), file, "text/plain;charset=UTF-8;filename=" + file.getName());

		Logger.getInstance().debug("device active: url -> " + req.toString());

		x.http().request(HttpMethod.PUT, req, callback);
	}

	/**
	 * Selects the preferred mobile network on the device through the numeric firstmnc field.
	 */
	public String setVpxNetSelected(String ip, int firstMnc) throws IOException {
		String msg = "{\"msg\":\"SET\",\"seq\":" + (++seqNo) + ",\"firstmnc\":" + firstMnc + "}";
		UdpClient client = new UdpClient(ip, 8090);

		String callback = client.sendAndReceive(msg);

		Logger.getInstance().debug("vpxNetSelected --> msg:" + msg + ";\n callback:" + callback);

		return callback;
	}

	/**
	 * Reads the device's upgrade progress over plain HTTP on port 8080; no timeout, cache or
	 * resume settings are applied, so xUtils defaults govern this request.
	 */
	public String getDeviceUpgradeStatus(String ip) throws Throwable {
		String path = "http://" + ip + ":8080/progress.json";

		RequestParams req = new RequestParams(path);
		configureSsl(req);

		String callback = x.http().getSync(req, String.class);

		Logger.getInstance().debug(" deviceUpgradeStatus --> url:" + path + ";\n callback:" + callback);

		return callback;
	}

	/**
	 * Same payload and token scheme as uploadLog, but posted to the web default base's "feedback?"
	 * resource.
	 */
	public synchronized String sendFeedback(String uid, String title, String desc, File logFile) {
		String appid = AppUtils.getMacAddress();
		String ver = app.util.AppUtils.getVersionName();
		String modName = app.util.AppUtils.getAppName();
		String os = "Android" + android.os.Build.VERSION.RELEASE;
		String tid = appid.replace(":", "") + DateUtils.formatDate(new Date(), "yyyyMMddHHmmssSSS");

		// token is the MD5 of the first two and the last three characters of tid
		String token = null;
		if (tid.length() > 5) {
			token = tid.substring(0, 2) + tid.substring(tid.length() - 3);
			token = Md5Utils.md5(token);
		}

		String url = AppUtils.getWebDefaultUrl() + "feedback?";
		String vid = UUWiFiDataApplication.getCurrentDeviceId();

		Map<String, String> textMap = new HashMap<String, String>();
		textMap.put("uid", uid);
		textMap.put("ver", ver);
		textMap.put("appType", "APPADR");
		textMap.put("title", title);
		textMap.put("content", desc);
		textMap.put("modname", modName);
		textMap.put("modver", ver);
		textMap.put("os", os);
		textMap.put("tid", tid);
		textMap.put("token", token);
		textMap.put("vid", vid);

		Map<String, File> fileMap = new HashMap<String, File>();

		if (logFile != null) {
			fileMap.put(logFile.getName(), logFile);
		} else {
			fileMap.put("file", null);
		}

		Logger.getInstance().debug("upload log param -> uri:" + url);
		Logger.getInstance().debug("upload log param -> ver:" + ver + ", appType:APPADR, title: " + title + ", content:" + desc + ", modname:" + modName + ", tid:" + tid + ", token:" + token);
		return MultipartHttpClient.getInstance().postMultipart(url, textMap, fileMap);
	}

	/**
	 * GETs shop order and account data using only the query text from getWxInfoQuery and
	 * getAuthParams.
	 */
	public String getShopAccountInfo() throws Throwable {
		String path = AppUtils.getShopUrl() + "order?";
		path += AppUtils.getWxInfoQuery() + AppUtils.getAuthParams();

		RequestParams req = new RequestParams(path);
		req.setConnectTimeout(10000);
		req.setAutoResume(false);
		req.setCacheMaxAge(0L);
		configureSsl(req);

		Logger.getInstance().debug("shopAccountInfo -> " + req.toString());

		return x.http().getSync(req, String.class);
	}

	/**
	 * Authenticates with a fixed service user name and an MD5 hex digest of a fixed string rather
	 * than the user's credentials; getApiDeviceInfo and getShopDayUsage do the same.
	 */
	public String getApiDevicePackage(String devPkgId, String deviceId) throws Throwable {
		String path = ServerUrl.serverUrl + "apiv2/devicepkg?";
		path += "&devpkgid=" + Uri.encode(devPkgId) + "&devid=" + Uri.encode(deviceId);

		RequestParams req = new RequestParams(path);
		req.setConnectTimeout(5000);
		req.setAutoResume(false);
		req.setCacheMaxAge(0L);
		addBasicAuth(req, "apiUser", Md5Utils.md5Hex("API_PASSWORD"));
		configureSsl(req);

		Logger.getInstance().debug("api device package --> url:" + req.toString());

		return x.http().getSync(req, String.class);
	}

	/**
	 * Legacy feedback POST: credentials go both in the query and the Basic header, and path is
	 * sent as the text of the file parameter, not as file contents.
	 */
	public String feedbackOld(String phoneNum, String pwd, String title, String desc, String path) throws Throwable {
		String pid = AppUtils.getMacAddress();

		String url = AppUtils.getLoginRedirectUrl();
		url += "uid=" + phoneNum + "&pwd=" + pwd + "&pid=" + pid + "&cmd=FBK&title=" + title + "&content=" + desc + "&file="
				+ path;

		Logger.getInstance().debug("feedbackOld --> url:" + url);

		RequestParams req = new RequestParams(url);
		req.setConnectTimeout(5000);
		addBasicAuth(req, phoneNum, pwd);
		req.setAutoResume(false);
		req.setCacheMaxAge(0L);
		configureSsl(req);

		return x.http().postSync(req, String.class);
	}

	/**
	 * Places a package order by POST. The query is assembled as a map and turned into a URL by
	 * AppUtils.buildUrl, so pair order follows that helper instead of string concatenation.
	 */
	public String orderPackage(String vid, String vpwd, String uid, String upwd, String payType, String pkgId, String amount,
			String orderType, String dataDay, String startDate, String endDate) throws Throwable {
		String path = AppUtils.getWebDefaultUrl() + "pkgorder?";

		String appId = AppUtils.getMacAddress();
		// Only vid gets a null fallback to "".
		String vidVal = vid == null ? "" : vid;

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("appid", appId);
		params.put("paytype", Uri.encode(payType));
		params.put("pkgid", Uri.encode(pkgId));
		params.put("amount", Uri.encode(amount));
		params.put("vid", Uri.encode(vidVal));
		params.put("vpwd", Uri.encode(vpwd));

		// The account_fun_pack_with_account_or_device integer resource chooses how the user is
		// sent: 0 sends encoded uid and upwd, 1 sends both empty, and any other value leaves both
		// keys out of the map.
		int accountUsedPay = app.util.AppUtils.getContext().getResources().getInteger(R.integer.account_fun_pack_with_account_or_device);
		Logger.getInstance().debug("pkgOrder account_fun_pack_with_account_or_device -> " + accountUsedPay);
		if (accountUsedPay == 0) {
			params.put("uid", Uri.encode(uid));
			params.put("upwd", Uri.encode(upwd));
		} else if (accountUsedPay == 1) {
			params.put("uid", "");
			params.put("upwd", "");
		}

		params.put("ordertype", Uri.encode(orderType));
		params.put("dataDay", Uri.encode(dataDay));
		params.put("dsDate", Uri.encode(startDate));
		params.put("deDate", Uri.encode(endDate));

		// appname selection: an oemname matching the fixed OEM name case-insensitively maps to a
		// fixed literal; "*" leaves appname empty; any other value uses R.string.appname, falling
		// back to the oemname itself when that resource is empty.
		String oemName = app.util.AppUtils.getContext().getString(R.string.oemname);
		String appName = "";
		if (oemName.equalsIgnoreCase("UUWiFi")) {
			appName = "uuwifidata";
		} else if (!oemName.equalsIgnoreCase("*")) {
			appName = app.util.AppUtils.getContext().getString(R.string.appname);
			if (TextUtils.isEmpty(appName))
				appName = oemName;
		}

		params.put("appname", appName);

		path = AppUtils.buildUrl(path,params);

		Logger.getInstance().debug("pkg order url:" + path);

		// No connect timeout is set here, so the xUtils default applies.
		RequestParams req = new RequestParams(path);
		req.setAutoResume(false);
		req.setCacheMaxAge(0L);
		configureSsl(req);

		return x.http().postSync(req, String.class);
	}

	/**
	 * Submits identity details and documents asynchronously by POST, authenticated by Basic auth,
	 * with progress reported through callback.
	 */
	public void submitRealNameInfo(String uid, String pwd, String name, String gender, String age, String country, String identityType,
			String identityId, List<File> identityFiles, Callback.ProgressCallback<String> callback) {
		String appid = AppUtils.getMacAddress();

		String path = AppUtils.getWebDefaultUrl() + "account?";
		RequestParams req = new RequestParams(path);
		req.setAutoResume(false);
		req.setCacheMaxAge(0L);
		configureSsl(req);
		req.setConnectTimeout(240000);
		addBasicAuth(req, uid, pwd);

		// Text fields go in with addParameter while files go in as body parts under the shared
		// name "identity".
		req.addParameter("appid", appid);
		req.addParameter("name", name);
		req.addParameter("gender", gender);
		req.addParameter("age", age);
		req.addParameter("country", country);
		req.addParameter("identityType", identityType);
		req.addParameter("identityId", identityId);
		req.setMultipart(true); // xUtils 3.8.5 sends files as parts only when told
		// One part per file in list order; an empty list sends no file parts, and a null list
		// throws before the request is sent.
		for (File f : identityFiles) {
			req.addBodyParameter("identity", f, "multipart/form-data;boundary=*******");
		}

		Logger.getInstance().debug("device active: url -> " + req.toString());

		x.http().post(req, callback);
	}

	/**
	 * Sends one combined SET: top-level uid and pwd, a nested "dp" object holding type, apn, num,
	 * usr and its own pwd, then the quoted gnetenb and netenb flags. Every value is inserted
	 * unescaped between quotes.
	 */
	public String setVpxSet(String ip, String uid, String pwd, String type, String apn, String number, String user, String dpPwd,
			String gnetenb, String netenb) throws IOException {
		String msg = "{\"msg\":\"SET\",\"seq\":" + (++seqNo) + ",\"uid\":\"" + uid + "\",\"pwd\":\"" + pwd
				+ "\",\"dp\":{\"type\":\"" + type + "\",\"apn\":\"" + apn + "\",\"num\":\"" + number + "\",\"usr\":\"" + user
				+ "\",\"pwd\":\"" + dpPwd + "\"},\"gnetenb\":\"" + gnetenb + "\",\"netenb\":\"" + netenb + "\"}";
		UdpClient client = new UdpClient(ip, 8090);

		String callback = client.sendAndReceive(msg);

		Logger.getInstance().debug(" vpxSet --> msg:" + msg + ";\n callback:" + callback);

		return callback;
	}

	/**
	 * Same as setVpxSet without the gnetenb and netenb fields, changing only the data profile.
	 */
	public String setVpxApn(String ip, String uid, String pwd, String type, String apn, String number, String user, String dpPwd) throws IOException {
		String msg = "{\"msg\":\"SET\",\"seq\":" + (++seqNo) + ",\"uid\":\"" + uid + "\",\"pwd\":\"" + pwd
				+ "\",\"dp\":{\"type\":\"" + type + "\",\"apn\":\"" + apn + "\",\"num\":\"" + number + "\",\"usr\":\"" + user
				+ "\",\"pwd\":\"" + dpPwd + "\"}}";
		UdpClient client = new UdpClient(ip, 8090);

		String callback = client.sendAndReceive(msg);

		Logger.getInstance().debug("vpxApn --> msg:" + msg + ";\n callback:" + callback);

		return callback;
	}

	/**
	 * Sets SSID hiding through the numeric ssidhide field.
	 */
	public String setVpxHideSsid(String ip, int ssidhide) throws IOException {
		String msg = "{\"msg\":\"SET\",\"seq\":" + (++seqNo) + ",\"ssidhide\":" + ssidhide + "}";
		UdpClient client = new UdpClient(ip, 8090);

		String callback = client.sendAndReceive(msg);

		Logger.getInstance().debug("vpxHideSsid --> msg:" + msg + ";\n callback:" + callback);

		return callback;
	}

	/**
	 * The GET message writes its keys without quotes, {msg:"GET",seq:N}, unlike the other
	 * datagrams; keep this form when editing it.
	 */
	public String connectDeviceUdp(String ip) throws IOException {
		String msg = "{msg:\"GET\",seq:" + (++seqNo) + "}";

		Logger.getInstance().debug("connect device udp msg -> " + msg);

		UdpClient client = new UdpClient(ip, 8090);

		return client.sendAndReceive(msg);
	}

	/**
	 * pageNum maps to index and pageSize to num; the originId and auth query text are appended as
	 * in getShopHomeCategories.
	 */
	public String getShopRecommended(int pageNum, int pageSize) throws Throwable {
		String path = AppUtils.getShopUrl() + "recommended?";
		path += "&index=" + pageNum + "&num=" + pageSize + "&originId=" + AppUtils.getWxInfoQuery() + AppUtils.getAuthParams();

		RequestParams req = new RequestParams(path);
		req.setConnectTimeout(10000);
		req.setAutoResume(false);
		req.setCacheMaxAge(0L);
		configureSsl(req);

		Logger.getInstance().debug("shopHomeDesc -> " + req.toString());

		return x.http().getSync(req, String.class);
	}
	
	/**
	 * Calls the "api/dayUsage" resource under ServerUrl with the fixed service credentials in the
	 * Basic header; the user is named only by uid in the query.
	 */
	public synchronized String getShopDayUsage(String uid, String upwd, String vid, String vpwd, long lastDate, int pageNum) throws Throwable {
		String appId = AppUtils.getMacAddress();
		String appName = app.util.AppUtils.getContext().getResources().getString(R.string.appname);

		String path = ServerUrl.serverUrl + "api/dayUsage?";
		path += "appid=" + appId + "&uid=" + Uri.encode(uid) + "&vid=" + Uri.encode(vid) +
				"&vpwd=" + Uri.encode(vpwd) + "&lastDate=" + Uri.encode("" + lastDate) + "&pageNum=" + Uri.encode("" + pageNum) + "&appname="
				+ Uri.encode(appName);

		RequestParams req = new RequestParams(path);
		addBasicAuth(req, "apiUser", Md5Utils.md5Hex("API_PASSWORD"));
		req.setConnectTimeout(5000);
		req.setAutoResume(false);
		req.setCacheMaxAge(0L);
		configureSsl(req);

		Logger.getInstance().debug("shop day usage ->" + req.toString());

		return x.http().getSync(req, String.class);
	}

	/**
	 * GETs device information for a device id through the apiv2 interface; cmdid is the command
	 * id, and the fixed service credentials authenticate the call.
	 */
	public String getApiDeviceInfo(String deviceId, String cmdId) throws Throwable {
		String path = ServerUrl.serverUrl + "apiv2/wifidevice?";
		path += "&cmdid=" + Uri.encode(cmdId) + "&devid=" + Uri.encode(deviceId);

		RequestParams req = new RequestParams(path);
		req.setConnectTimeout(5000);
		req.setAutoResume(false);
		req.setCacheMaxAge(0L);
		addBasicAuth(req, "apiUser", Md5Utils.md5Hex("API_PASSWORD"));
		configureSsl(req);

		Logger.getInstance().debug("api device info --> url:" + req.toString());

		return x.http().getSync(req, String.class);
	}
}
