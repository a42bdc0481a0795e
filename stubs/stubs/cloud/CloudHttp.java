/*
 * Stand-in for the app's cloud API (not available here): the HTTP side. Reads a request as the app
 * sends it (parameters in the query, in the path with no "?", in a form or multipart body; Basic
 * auth), hands it to CloudApi by path, method and cmd, and writes the JSON reply.
 */
package stubs.cloud;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CloudHttp implements HttpHandler {
    static final String WS = "/UUWiFiWSv2/";
    static final String V2 = WS + "v2/";
    static final String EOU = "/eoubss/app/v1/";
    static final String FILES = WS + "files/";

    /** A request as read. */
    static final class Req {
        String method, path, name;
        int port;
        final Map<String, String> params = new LinkedHashMap<>();
        /** Uploaded files: part name → (file name, bytes). */
        final List<Part> files = new ArrayList<>();
        byte[] body = new byte[0];
        String authUser, authPwd;

        String p(String k) {
            String v = params.get(k);
            return v == null ? "" : v;
        }

        boolean has(String k) {
            return params.get(k) != null && !params.get(k).isEmpty();
        }
    }

    static final class Part {
        final String name, fileName;
        final byte[] data;

        Part(String name, String fileName, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.data = data;
        }
    }

    private final CloudServer server;
    private final CloudApi api;

    CloudHttp(CloudServer server, CloudApi api) {
        this.server = server;
        this.api = api;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            Req r = read(ex);
            if (r.port == CloudServer.API_PORT && r.path.startsWith(FILES) && "GET".equals(r.method)) {
                synchronized (server) {
                    server.requests.add(r.method + " " + r.path);
                }
                Path f = server.dir.resolve("files").resolve(r.path.substring(FILES.length()).replace("/", ""));
                if (Files.isRegularFile(f)) {
                    send(ex, 200, "application/octet-stream", Files.readAllBytes(f));
                } else {
                    reply(ex, 404, CloudApi.fail(404, "file not found"));
                }
                return;
            }
            Map<String, Object> out;
            synchronized (server) {
                server.requests.add(r.method + " " + r.path + (r.has("cmd") ? " cmd=" + r.p("cmd") : ""));
                out = route(r);
            }
            System.out.println("[cloud] " + r.method + " " + r.port + " " + r.path + " " + safe(r.params) + " -> "
                    + (out == null ? 404 : out.get("code")));
            if (out == null) {
                reply(ex, 404, CloudApi.fail(404, "no such interface: " + r.method + " " + r.path));
            } else {
                reply(ex, 200, out);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            reply(ex, 500, CloudApi.fail(12, "server error: " + t));
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> route(Req r) {
        int port = r.port;
        if (port == CloudServer.UPLOAD_PORT) {
            return "/upload".equals(r.path) && "PUT".equals(r.method) ? api.deviceLog(r) : null;
        }
        String path = r.path;
        String base = null;
        if (port == CloudServer.API_PORT && path.startsWith(V2)) base = V2;
        else if (port == CloudServer.API_PORT && path.startsWith(WS)) base = WS;
        else if (port == CloudServer.HTTP_PORT && path.startsWith(EOU)) base = EOU;
        if (base == null) return null;
        String name = path.substring(base.length());
        if (name.contains("=")) name = ""; // parameters in the path, no name
        r.name = name;
        if (r.has("cmd") && name.isEmpty()) {
            return base.equals(EOU) ? api.eou(r) : api.cmd(r);
        }
        if (base.equals(V2)) return api.v2(r);
        if (base.equals(WS)) return api.ws(r);
        return api.shop(r);
    }

    private Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase();
        r.port = ex.getLocalAddress().getPort();
        String rawPath = ex.getRequestURI().getRawPath();
        r.path = rawPath;
        // parameters written straight after the base, with no "?": the last segment holds them
        int slash = rawPath.lastIndexOf('/');
        String last = rawPath.substring(slash + 1);
        if (last.contains("=")) {
            r.path = rawPath.substring(0, slash + 1);
            form(last, r.params);
        }
        if (ex.getRequestURI().getRawQuery() != null) form(ex.getRequestURI().getRawQuery(), r.params);
        r.body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            form(new String(r.body, StandardCharsets.UTF_8), r.params);
        } else if (type != null && type.toLowerCase().startsWith("multipart/") && type.contains("boundary=")) {
            multipart(r, type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim());
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.indexOf(' ') > 0) {
            try {
                String plain = new String(Base64.getDecoder().decode(auth.substring(auth.indexOf(' ') + 1).trim()),
                        StandardCharsets.UTF_8);
                int c = plain.indexOf(':');
                if (c >= 0) {
                    r.authUser = plain.substring(0, c);
                    r.authPwd = plain.substring(c + 1);
                }
            } catch (IllegalArgumentException ignored) {
                // not base64: no credentials
            }
        }
        return r;
    }

    private static void form(String s, Map<String, String> into) {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int e = kv.indexOf('=');
            String k = e < 0 ? kv : kv.substring(0, e);
            String v = e < 0 ? "" : kv.substring(e + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** Splits a multipart body: text parts become parameters, file parts are kept as files. */
    private static void multipart(Req r, String boundary) {
        byte[] b = r.body;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
            int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) break;
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            int next = indexOf(b, delim, headEnd + 4);
            if (next < 0) break;
            int end = next;
            if (end >= 2 && b[end - 2] == '\r' && b[end - 1] == '\n') end -= 2;
            byte[] data = new byte[Math.max(0, end - headEnd - 4)];
            System.arraycopy(b, headEnd + 4, data, 0, data.length);
            String name = attr(head, "name");
            String file = attr(head, "filename");
            if (file != null) {
                r.files.add(new Part(name, file, data));
            } else if (name != null) {
                r.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        for (String line : head.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) continue;
            for (String part : line.split(";")) {
                part = part.trim();
                if (part.startsWith(key + "=")) return part.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] b, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (b[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String safe(Map<String, String> params) {
        Map<String, String> m = new LinkedHashMap<>(params);
        for (String k : new String[]{"pwd", "upwd", "vpwd", "oldpwd", "newpwd", "NPWD", "oldPwd", "newPwd"}) {
            if (m.containsKey(k) && !m.get(k).isEmpty()) m.put(k, "***");
        }
        return m.toString();
    }

    private static void reply(HttpExchange ex, int status, Map<String, Object> out) throws IOException {
        send(ex, status, "application/json;charset=UTF-8", JSON.toJSONString(out).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream o = ex.getResponseBody()) {
                o.write(body);
            }
        }
    }
}
