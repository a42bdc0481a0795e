/*
 * Stand-in for the portable Wi-Fi router (a device) the app controls, served on this machine: the phone's
 * Wi-Fi gateway answers UDP JSON on 127.0.0.1:8090 (GET its state, SET fields, TEST factory cases), HTTP on
 * 127.0.0.1:8080 (log files, firmware upload PUT /vad, /progress.json), the "goform" client-list pages at
 * https://gateway.example (443; gateway.example resolves to 127.0.0.1 through stubs/hosts, the certificate
 * comes from -Dstubs.keystore) and the factory's signal test server at http://device-test.example:8092.
 * It keeps what it is sent and answers from that state. This file: the state, the UDP side and the Java
 * API the tests use; RouterHttp: the HTTP sides.
 */
package stubs.router;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RouterStub {
    public static final String IP = "127.0.0.1";
    public static final int UDP_PORT = 8090;
    public static final int HTTP_PORT = 8080;
    public static final int GOFORM_PORT = 443;
    public static final int DEVTEST_PORT = 8092;
    /** The router's id (its "device" field) as the factory sets it. */
    public static final String DEVICE = "UU0000000012345678";
    /** The case names the router's self test knows ("all" answers every one). */
    public static final String[] CASES = {"wifi_dbm", "2gdetect", "2gcpin", "2gcgreg", "2gcsq", "local_cpin",
            "local_cgreg", "local_csq", "virtl_cpin", "virtl_cgreg", "virtl_csq", "led", "key", "sd", "gps",
            "charging", "virtl_test", "discharge"};

    private static RouterStub instance;

    // ---- state -------------------------------------------------------------------------------
    /** What GET answers as "data": the router's settings and status, by the field names it speaks. */
    final Map<String, Object> state = new LinkedHashMap<>();
    /** Values the self test measures, by case name. */
    final Map<String, Integer> cases = new LinkedHashMap<>();
    /** Client lists of the goform pages: MAC → hostname. */
    final Map<String, String> blackList = new LinkedHashMap<>();
    final Map<String, String> whiteList = new LinkedHashMap<>();
    /** goform work mode: "normal" (black list applies) or "vip" (white list applies). */
    String workMode = "normal";
    /** Log folders and their files (name → content), as /file_list.json lists them. */
    final Map<String, Map<String, byte[]>> logs = new LinkedHashMap<>();
    /** Every UDP message received, in order. */
    final List<String> received = new ArrayList<>();
    /** Every goform and file request (method and path with query), in order. */
    final List<String> requests = new ArrayList<>();
    /** Signal reports the factory's test server got (its query parameters). */
    final List<Map<String, String>> signalReports = new ArrayList<>();
    /** Powered off (initdev 2): it answers nothing until powerOn(). */
    boolean off;
    /** The firmware image received by PUT /vad, and the upgrade's progress. */
    byte[] firmware;
    int upgradeState, upgradeProgress;
    private long bootTime;

    private final List<AutoCloseable> servers = new ArrayList<>();

    private RouterStub() {
        reset();
    }

    // ---- start -------------------------------------------------------------------------------

    /** Starts the router once per JVM (later calls hand back the running one). */
    public static synchronized RouterStub start() {
        if (instance != null) return instance;
        try {
            RouterStub r = new RouterStub();
            r.listenUdp();
            RouterHttp.listen(r, r.servers);
            instance = r;
            System.out.println("[router] udp " + IP + ":" + UDP_PORT + ", http " + IP + ":" + HTTP_PORT
                    + ", https://gateway.example, http://device-test.example:" + DEVTEST_PORT);
            return r;
        } catch (Exception e) {
            throw new IllegalStateException("router did not start: " + e, e);
        }
    }

    /** The running router (started if need be). */
    public static RouterStub get() {
        return start();
    }

    /** Back to the state it leaves the factory with: settings, clients, lists, logs, self-test values. */
    public synchronized void reset() {
        state.clear();
        put("device", DEVICE);
        put("oemname", "UUWIFI");
        put("devtype", "U3");
        put("version", "1.0.1");
        put("verfw", "M100_YZ_2.3.4");
        put("hardware", "HW-V2");
        put("ssidname", "MiFi-345678");
        put("wifissid", "MiFi-345678");
        put("wifipwd", "12345678");
        put("ssidhide", 0);
        put("wififreq", 1);
        put("wifisig", 70);
        put("battery", 80);
        put("charging", 0);
        put("discharging", 1);
        put("voltage", 3900);
        put("ecin", 0);
        put("ecout", 300);
        put("powermode", 0);
        put("initdev", 0);
        put("autolog", 0);
        put("cpuusage", 12);
        put("ispid", 46001);
        put("ispname", "");
        put("firstmnc", 0);
        put("nettype", 4);
        put("gnettype", 2);
        put("sigint", 4);
        put("gsigint", 3);
        put("rsigdbm", 85);
        put("gsigdbm", 70);
        put("sigtype", "LTE");
        put("cellid", "1A2B");
        put("gcellid", "3C4D");
        put("simst", 1);
        put("getsimst", 1);
        put("gstatus", 1);
        put("rstatus", 3);
        put("rimei", "860000000000001");
        put("datatype", "L");
        put("datatval", "L");
        put("type", "L");
        put("apn", "3gnet");
        put("apnnum", "*99#");
        put("apnusr", "");
        put("apnpwd", "");
        put("gnetenb", "2;3");
        put("netenb", "2;3;4");
        put("lanip", "192.168.0.1");
        put("wanip", "10.1.2.3");
        put("dns1", "8.8.8.8");
        put("dns2", "114.114.114.114");
        put("rate", 0);
        put("rateup", 10);
        put("ratedown", 20);
        put("dataup", 1024);
        put("datadown", 4096);
        put("gdataup", 10);
        put("gdatadown", 20);
        put("updata", 0);
        put("rev", 0);
        List<Map<String, Object>> clients = new ArrayList<>();
        clients.add(client("192.168.0.100", "AA:BB:CC:00:00:01", "phone-a"));
        clients.add(client("192.168.0.101", "AA:BB:CC:00:00:02", "laptop-b"));
        put("clients", clients);
        cases.clear();
        for (String c : CASES) cases.put(c, 1);
        cases.put("wifi_dbm", -40);
        blackList.clear();
        whiteList.clear();
        workMode = "normal";
        logs.clear();
        putLog("syslog", "messages-1.log", "boot ok\n".getBytes(StandardCharsets.UTF_8));
        putLog("syslog", "messages-2.log", "wan up\n".getBytes(StandardCharsets.UTF_8));
        putLog("modem", "at-1.log", "AT+CSQ 20,99\n".getBytes(StandardCharsets.UTF_8));
        received.clear();
        requests.clear();
        signalReports.clear();
        off = false;
        firmware = null;
        upgradeState = 0;
        upgradeProgress = 0;
        bootTime = System.currentTimeMillis();
    }

    private static Map<String, Object> client(String ip, String mac, String name) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("IP", ip);
        c.put("MAC", mac);
        c.put("NAME", name);
        return c;
    }

    private void put(String key, Object value) {
        state.put(key, value);
    }

    // ---- UDP 8090 ----------------------------------------------------------------------------

    private void listenUdp() throws Exception {
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(IP), UDP_PORT));
        servers.add(socket::close);
        Thread t = new Thread(() -> {
            byte[] buf = new byte[8192];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket in = new DatagramPacket(buf, buf.length);
                    socket.receive(in);
                    String text = new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8);
                    String reply = answer(text);
                    if (reply == null) continue;
                    byte[] out = reply.getBytes(StandardCharsets.UTF_8);
                    socket.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
                } catch (Exception e) {
                    if (!socket.isClosed()) System.out.println("[router] udp: " + e);
                }
            }
        }, "router-udp");
        t.setDaemon(true);
        t.start();
    }

    /** The answer to one datagram (null: none, the router is off). */
    synchronized String answer(String text) {
        received.add(text);
        System.out.println("[router] udp <- " + text);
        if (off) return null;
        JSONObject req;
        try {
            req = JSON.parseObject(text); // the app sends GET with unquoted keys
        } catch (Exception e) {
            return reply(null, 1, "bad json", null);
        }
        String msg = req.getString("msg");
        Object seq = req.get("seq");
        if ("GET".equals(msg)) {
            state.put("uptime", (int) ((System.currentTimeMillis() - bootTime) / 1000));
            state.put("wificonnt", ((List<?>) state.get("clients")).size());
            Map<String, Object> data = new LinkedHashMap<>(state);
            data.remove("wifipwd"); // secrets it keeps but does not tell
            data.remove("pwd");
            return reply(seq, 0, "", data);
        }
        if ("SET".equals(msg)) {
            for (Map.Entry<String, Object> e : req.entrySet()) {
                String k = e.getKey();
                if (k.equals("msg") || k.equals("seq")) continue;
                set(k, e.getValue());
            }
            return reply(seq, 0, "", null);
        }
        if ("TEST".equals(msg)) {
            String c = req.getString("case");
            Map<String, Object> data = new LinkedHashMap<>();
            if ("all".equals(c)) {
                for (String name : CASES) data.put(name, measure(name));
            } else if (cases.containsKey(c)) {
                data.put(c, measure(c));
            } else {
                return reply(seq, 1, "unknown case: " + c, null);
            }
            return reply(seq, 0, "", data);
        }
        return reply(seq, 1, "unknown msg: " + msg, null);
    }

    /** A self-test value: the battery cases read the router's own state, the others what was set. */
    private int measure(String name) {
        if (name.equals("charging")) return ((Number) state.get("charging")).intValue() == 1 ? 1 : 0;
        if (name.equals("discharge")) return ((Number) state.get("discharging")).intValue() == 1 ? 1 : 0;
        return cases.get(name);
    }

    /** A SET field: kept (and read back by GET); the APN block, SSID, internet mode and power switch act. */
    private void set(String key, Object value) {
        switch (key) {
            case "dp": {
                JSONObject dp = (JSONObject) value;
                state.put("type", dp.getString("type"));
                state.put("apn", dp.getString("apn"));
                state.put("apnnum", dp.getString("num"));
                state.put("apnusr", dp.getString("usr"));
                state.put("apnpwd", dp.getString("pwd"));
                return;
            }
            case "ssidname":
                state.put("ssidname", value);
                state.put("wifissid", value);
                return;
            case "datatype":
                state.put("datatype", value);
                // "A": the router picks the mode itself, and it takes the local SIM
                state.put("datatval", "A".equals(value) ? "L" : value);
                return;
            case "initdev":
                state.put("initdev", value);
                int v = ((Number) value).intValue();
                if (v == 1) bootTime = System.currentTimeMillis(); // restarted
                if (v == 2) off = true; // powered off
                return;
            case "firstmnc":
                state.put("firstmnc", value);
                int mnc = ((Number) value).intValue();
                if (mnc != 0) state.put("ispid", mnc);
                return;
            default:
                state.put(key, value instanceof java.math.BigDecimal ? value.toString() : value);
        }
    }

    private static String reply(Object seq, int code, String desc, Map<String, Object> data) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        r.put("msg", code == 0 ? "ok" : "error");
        r.put("seq", seq == null ? 0 : seq);
        r.put("desc", desc);
        if (data != null) r.put("data", data);
        return JSON.toJSONString(r);
    }

    // ---- upgrade (driven by RouterHttp) -------------------------------------------------------

    /** PUT /vad began: uploading. */
    synchronized void uploadStarted() {
        upgradeState = 3;
        upgradeProgress = 0;
    }

    /** PUT /vad ended with the whole image: saving. */
    synchronized void uploadDone(byte[] image) {
        firmware = image;
        upgradeState = 4;
        upgradeProgress = 0;
    }

    /**
     * The progress as /progress.json reports it; each poll moves the saving on by half, then the router
     * reboots into the new image (state 1: done) and reports its version: the image's "version=" line.
     */
    synchronized Map<String, Object> progress() {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("state", upgradeState);
        p.put("progress", upgradeProgress);
        if (upgradeState == 2) {
            p.put("code", 1);
            p.put("reason", "bad image");
        } else if (upgradeState == 3) {
            upgradeProgress = Math.min(100, upgradeProgress + 50);
        } else if (upgradeState == 4) {
            if (upgradeProgress < 100) {
                upgradeProgress += 50;
            } else {
                String version = imageVersion(firmware);
                if (version == null) {
                    upgradeState = 2; // reported from the next poll on
                } else {
                    upgradeState = 1;
                    state.put("version", version);
                    bootTime = System.currentTimeMillis();
                }
            }
        }
        return p;
    }

    /** The version a firmware image carries (a "version=X" line), or null. */
    static String imageVersion(byte[] image) {
        if (image == null) return null;
        for (String line : new String(image, StandardCharsets.UTF_8).split("\n")) {
            if (line.startsWith("version=")) return line.substring(8).trim();
        }
        return null;
    }

    // ---- Java API (the tests) ----------------------------------------------------------------

    /** A field of the router's state (what GET answers, plus the Wi-Fi password). */
    public synchronized Object field(String key) {
        return state.get(key);
    }

    /** Sets a field of the router's state, as its own hardware or firmware would. */
    public synchronized void setField(String key, Object value) {
        state.put(key, value);
    }

    /** Sets the value the self test measures for a case. */
    public synchronized void setCase(String name, int value) {
        cases.put(name, value);
    }

    /** Adds a log file the router holds. */
    public synchronized void putLog(String dir, String name, byte[] content) {
        logs.computeIfAbsent(dir, d -> new LinkedHashMap<>()).put(name, content);
    }

    /** The UDP messages received so far. */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    /** The HTTP requests (router pages and goform) received so far: "METHOD /path?query". */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized Map<String, String> blackList() {
        return new LinkedHashMap<>(blackList);
    }

    public synchronized Map<String, String> whiteList() {
        return new LinkedHashMap<>(whiteList);
    }

    public synchronized String workMode() {
        return workMode;
    }

    public synchronized boolean isOff() {
        return off;
    }

    /** Off (or out of the phone's reach): it answers nothing. */
    public synchronized void powerOff() {
        off = true;
    }

    public synchronized void powerOn() {
        off = false;
        bootTime = System.currentTimeMillis();
    }

    /** The firmware image last uploaded, or null. */
    public synchronized byte[] firmware() {
        return firmware;
    }

    /** The signal reports the factory's test server received. */
    public synchronized List<Map<String, String>> signalReports() {
        return new ArrayList<>(signalReports);
    }
}
