/*
 * Stand-in for WeChat's sign-in API (https://api.weixin.qq.com/sns/..., WeChat's servers, not rebuilt): the
 * token exchange of an authorisation code (sns/oauth2/access_token), the token check (sns/auth), the
 * user's profile (sns/userinfo) and the token refresh (sns/oauth2/refresh_token), answered as WeChat's
 * documentation describes, over the state the tests set: which codes, tokens, refresh tokens and users are
 * valid. api.weixin.qq.com resolves to 127.0.0.2 (stubs/hosts), as 127.0.0.1:443 is the router stand-in's.
 */
package stubs.wechat;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.cloud.CloudServer;

public final class WeChatApi {
    public static final String HOST = "api.weixin.qq.com";

    /** A WeChat user the app may sign in as. */
    public static final class User {
        public final String openid;
        public String nickname, headimgurl = "", province = "", city = "", unionid;
        public int sex;

        User(String openid, String nickname) {
            this.openid = openid;
            this.nickname = nickname;
            this.unionid = "u-" + openid;
        }
    }

    private static WeChatApi instance;
    private final SecureRandom random = new SecureRandom();
    final Map<String, User> users = new LinkedHashMap<>();
    /** Authorisation codes (from SendAuth), each good for one exchange: code → openid. */
    final Map<String, String> codes = new HashMap<>();
    /** Access tokens still valid: token → openid. */
    final Map<String, String> tokens = new HashMap<>();
    /** Refresh tokens: token → openid. */
    final Map<String, String> refreshTokens = new HashMap<>();
    /** Requests served: the path after /sns/. */
    final List<String> requests = new ArrayList<>();

    private WeChatApi() {
    }

    /** Starts the stand-in once per JVM (later calls hand back the running one). */
    public static synchronized WeChatApi start() {
        if (instance != null) return instance;
        try {
            WeChatApi api = new WeChatApi();
            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.2"), 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(CloudServer.tls()));
            s.createContext("/sns/", api::handle);
            s.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "wechat-api");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            instance = api;
            System.out.println("[wechat] serving https://" + HOST + "/sns/ on 127.0.0.2:443");
            return api;
        } catch (Exception e) {
            throw new IllegalStateException("WeChat API stand-in did not start: " + e, e);
        }
    }

    // ---- state the tests set -------------------------------------------------------------------

    public synchronized User addUser(String openid, String nickname) {
        User u = new User(openid, nickname);
        users.put(openid, u);
        return u;
    }

    /** An authorisation code WeChat's app hands the app for the user (good for one exchange). */
    public synchronized void addCode(String code, String openid) {
        codes.put(code, openid);
    }

    /** An access token and its refresh token issued earlier to the user. */
    public synchronized void addTokens(String token, String refreshToken, String openid) {
        if (token != null) tokens.put(token, openid);
        if (refreshToken != null) refreshTokens.put(refreshToken, openid);
    }

    /** The access token's 2 hours are over. */
    public synchronized void expire(String token) {
        tokens.remove(token);
    }

    public synchronized boolean valid(String token) {
        return tokens.containsKey(token);
    }

    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    // ---- the API ---------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        Map<String, Object> out;
        synchronized (this) {
            String path = ex.getRequestURI().getPath().substring("/sns/".length());
            requests.add(path);
            out = answer(path, q);
        }
        byte[] body = JSON.toJSONString(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; encoding=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private Map<String, Object> answer(String path, Map<String, String> q) {
        String openid = q.getOrDefault("openid", "");
        switch (path) {
            case "oauth2/access_token": {
                String user = codes.remove(q.getOrDefault("code", ""));
                if (user == null || !"authorization_code".equals(q.get("grant_type"))) return error(40029, "invalid code");
                return issue(user);
            }
            case "oauth2/refresh_token": {
                String user = refreshTokens.get(q.getOrDefault("refresh_token", ""));
                if (user == null || !"refresh_token".equals(q.get("grant_type"))) return error(40030, "invalid refresh_token");
                return issue(user);
            }
            case "auth": {
                String user = tokens.get(q.getOrDefault("access_token", ""));
                if (user == null) return error(42001, "access_token expired");
                if (!user.equals(openid)) return error(40003, "invalid openid");
                return error(0, "ok");
            }
            case "userinfo": {
                String user = tokens.get(q.getOrDefault("access_token", ""));
                if (user == null) return error(42001, "access_token expired");
                User u = users.get(user);
                if (!user.equals(openid) || u == null) return error(40003, "invalid openid");
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("openid", u.openid);
                out.put("nickname", u.nickname);
                out.put("sex", u.sex);
                out.put("province", u.province);
                out.put("city", u.city);
                out.put("country", "CN");
                out.put("headimgurl", u.headimgurl);
                out.put("privilege", new ArrayList<>());
                out.put("unionid", u.unionid);
                return out;
            }
            default:
                return error(40066, "invalid url");
        }
    }

    /** A new access token (and refresh token) for the user. */
    private Map<String, Object> issue(String user) {
        String token = hex(32), refresh = hex(32);
        tokens.put(token, user);
        refreshTokens.put(refresh, user);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("access_token", token);
        out.put("expires_in", 7200);
        out.put("refresh_token", refresh);
        out.put("openid", user);
        out.put("scope", "snsapi_userinfo");
        return out;
    }

    private static Map<String, Object> error(int code, String msg) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("errcode", code);
        out.put("errmsg", msg);
        return out;
    }

    private String hex(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(Integer.toHexString(random.nextInt(16)));
        return sb.toString();
    }
}
