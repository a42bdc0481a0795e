/*
 * Stand-in for the portable Wi-Fi router (a device): its HTTP sides (see RouterStub). Port 8080: the log
 * folders and files (/file_list.json[?dir=], /<dir>/<file>), the firmware upload (PUT /vad, a raw or
 * multipart body) and the upgrade's /progress.json. Port 443 (https://gateway.example): the goform pages
 * (station, black and white lists, add and remove, work mode). Port 8092 (http://device-test.example):
 * the factory's signal test server (/UUWiFiAPM/devtest).
 */
package stubs.router;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;


final class RouterHttp {
    private final RouterStub router;

    private RouterHttp(RouterStub router) {
        this.router = router;
    }

    static void listen(RouterStub router, List<AutoCloseable> servers) throws Exception {
        RouterHttp h = new RouterHttp(router);
        InetAddress local = InetAddress.getByName(RouterStub.IP);
        HttpServer files = HttpServer.create(new InetSocketAddress(local, RouterStub.HTTP_PORT), 0);
        files.createContext("/", ex -> h.handle(ex, router.isOff() ? null : h::files));
        HttpsServer goform = HttpsServer.create(new InetSocketAddress(local, RouterStub.GOFORM_PORT), 0);
        goform.setHttpsConfigurator(new HttpsConfigurator(stubs.cloud.CloudServer.tls()));
        goform.createContext("/", ex -> h.handle(ex, router.isOff() ? null : h::goform));
        HttpServer devtest = HttpServer.create(new InetSocketAddress(local, RouterStub.DEVTEST_PORT), 0);
        devtest.createContext("/", ex -> h.handle(ex, h::devtest));
        for (HttpServer s : new HttpServer[]{files, goform, devtest}) {
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "router-http");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            servers.add(() -> s.stop(0));
        }
    }

    private interface Page {
        /** The reply body (JSON object, or raw bytes), or null for 404. */
        Object serve(HttpExchange ex, String path, Map<String, String> q) throws Exception;
    }

    private void handle(HttpExchange ex, Page page) {
        if (page == null) { // off: no answer
            ex.close();
            return;
        }
        try {
            String path = ex.getRequestURI().getRawPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            synchronized (router) {
                router.requests.add(ex.getRequestMethod() + " " + path + (rawQuery == null ? "" : "?" + rawQuery));
            }
            System.out.println("[router] " + ex.getRequestMethod() + " " + ex.getLocalAddress().getPort() + " " + path
                    + (rawQuery == null ? "" : "?" + rawQuery));
            Object body = page.serve(ex, path, query(rawQuery));
            byte[] out;
            if (body == null) {
                out = "not found".getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(404, out.length);
            } else {
                if (body instanceof byte[]) {
                    out = (byte[]) body;
                    ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                } else {
                    out = JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8);
                    ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
                }
                ex.sendResponseHeaders(200, out.length);
            }
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            System.out.println("[router] http: " + e);
            ex.close();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String p : raw.split("&")) {
            int eq = p.indexOf('=');
            String k = eq < 0 ? p : p.substring(0, eq);
            String v = eq < 0 ? "" : p.substring(eq + 1);
            try {
                v = URLDecoder.decode(v, "UTF-8");
            } catch (Exception e) {
                // not encoded: keep as sent
            }
            q.put(k, v);
        }
        return q;
    }

    // ---- 8080: logs and firmware ---------------------------------------------------------------

    private Object files(HttpExchange ex, String path, Map<String, String> q) throws Exception {
        if ("PUT".equals(ex.getRequestMethod()) && path.equals("/vad")) {
            router.uploadStarted();
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            router.uploadDone(type != null && type.startsWith("multipart/") ? filePart(body, type) : body);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("code", 0);
            r.put("reason", "");
            return r;
        }
        if (!"GET".equals(ex.getRequestMethod())) return null;
        if (path.equals("/progress.json")) return router.progress();
        synchronized (router) {
            if (path.equals("/file_list.json")) {
                List<Map<String, Object>> files = new ArrayList<>();
                String dir = q.get("dir");
                if (dir == null) {
                    for (Map.Entry<String, Map<String, byte[]>> d : router.logs.entrySet()) {
                        files.add(entry(d.getKey(), "dir", 0));
                    }
                } else if (router.logs.containsKey(dir)) {
                    for (Map.Entry<String, byte[]> f : router.logs.get(dir).entrySet()) {
                        files.add(entry(f.getKey(), "log", f.getValue().length));
                    }
                } else {
                    return null;
                }
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("file_num", files.size());
                r.put("files", files);
                return r;
            }
            String[] parts = path.substring(1).split("/");
            if (parts.length == 2 && router.logs.containsKey(parts[0])) {
                return router.logs.get(parts[0]).get(parts[1]);
            }
        }
        return null;
    }

    private static Map<String, Object> entry(String name, String type, int size) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("name", name);
        e.put("type", type);
        e.put("size", size);
        e.put("mtime", System.currentTimeMillis() / 1000);
        return e;
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    /** The first part's content of a multipart body. */
    private static byte[] filePart(byte[] body, String type) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n", text.indexOf(boundary)) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        return text.substring(start, end < 0 ? text.length() : end).getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---- 443: goform ---------------------------------------------------------------------------

    private Object goform(HttpExchange ex, String path, Map<String, String> q) {
        Map<String, Object> r = new LinkedHashMap<>();
        synchronized (router) {
            if (path.equals("/goform/goform_get_cmd_process")) {
                String cmd = q.getOrDefault("cmd", "");
                List<Map<String, Object>> list = new ArrayList<>();
                if (cmd.equals("getstationlist")) {
                    for (Object c : (List<?>) router.state.get("clients")) {
                        Map<String, Object> s = new LinkedHashMap<>((Map<String, Object>) c);
                        s.put("devType", "phone");
                        list.add(s);
                    }
                    r.put("result", "0");
                    r.put("station_mode", router.workMode);
                } else if (cmd.equals("getblacklist") || cmd.equals("getviplist")) {
                    Map<String, String> l = cmd.equals("getblacklist") ? router.blackList : router.whiteList;
                    for (Map.Entry<String, String> e : l.entrySet()) {
                        Map<String, Object> s = new LinkedHashMap<>();
                        s.put("mac_addr", e.getKey());
                        s.put("hostname", e.getValue());
                        list.add(s);
                    }
                    r.put("result", "0");
                } else {
                    return fail(r, "unknown cmd: " + cmd);
                }
                r.put("station_list", list);
                return r;
            }
            if (path.equals("/goform/goform_set_cmd_process")) {
                if (!"admin".equals(q.get("admin")) || !"admin".equals(q.get("pwd"))) return fail(r, "login failed");
                String id = q.getOrDefault("goformId", "");
                String mac = q.get("mac_addr");
                switch (id) {
                    case "setworkmode":
                        String mode = q.get("mode");
                        if (!"normal".equals(mode) && !"vip".equals(mode)) return fail(r, "bad mode: " + mode);
                        router.workMode = mode;
                        break;
                    case "addtoblack":
                    case "addtovip": {
                        Map<String, String> l = id.equals("addtoblack") ? router.blackList : router.whiteList;
                        if (mac == null || mac.isEmpty()) return fail(r, "no mac address");
                        if (l.containsKey(mac)) return fail(r, "Mac address is already in the list");
                        l.put(mac, q.getOrDefault("hostname", ""));
                        break;
                    }
                    case "removefromblacklist":
                    case "removefromviplist": {
                        Map<String, String> l = id.equals("removefromblacklist") ? router.blackList : router.whiteList;
                        if (l.remove(mac) == null) return fail(r, "Mac address is not in the list");
                        break;
                    }
                    default:
                        return fail(r, "unknown goformId: " + id);
                }
                r.put("result", "0");
                return r;
            }
        }
        return null;
    }

    private static Map<String, Object> fail(Map<String, Object> r, String reason) {
        r.put("result", "2"); // "0" and (for the station list) "1" mean success
        r.put("reson", reason);
        return r;
    }

    // ---- 8092: the factory's signal test server --------------------------------------------------

    private Object devtest(HttpExchange ex, String path, Map<String, String> q) {
        if (!path.equals("/UUWiFiAPM/devtest")) return null;
        Map<String, Object> r = new LinkedHashMap<>();
        synchronized (router) {
            if (q.getOrDefault("did", "").isEmpty()) {
                r.put("code", 1);
                r.put("reason", "no did");
                return r;
            }
            router.signalReports.add(q);
            r.put("code", 0);
            r.put("reason", "");
        }
        return r;
    }
}
