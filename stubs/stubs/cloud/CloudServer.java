/*
 * Stand-in for the app's cloud API (not available here): the account, device, package and order
 * service behind https://server.example:18443/UUWiFiWSv2/, http://server.example/eoubss/app/v1/ and
 * https://server.example:18445/upload, served on this machine (server.example resolves to 127.0.0.1).
 * This file: the state it keeps, the start, and the small Java API the start and the tests use.
 */
package stubs.cloud;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class CloudServer {
    public static final String HOST = "server.example";
    public static final int API_PORT = 18443;
    public static final int UPLOAD_PORT = 18445;
    public static final int HTTP_PORT = 80;
    /** Basic user and password the app sends to apiv2/* and api/dayUsage (md5 hex of "API_PASSWORD"). */
    public static final String API_USER = "apiUser";
    public static final String API_PASSWORD = md5Hex("API_PASSWORD");

    private static CloudServer instance;

    // ---- state -------------------------------------------------------------------------------
    final SecureRandom random = new SecureRandom();
    /** Created apps by appid. */
    final Map<String, App> apps = new LinkedHashMap<>();
    /** Accounts by country code + phone (the uid the app logs in with). */
    final Map<String, Account> accounts = new LinkedHashMap<>();
    /** Verification codes issued (register, forgot password) by uid, not yet used. */
    final Map<String, Code> codes = new LinkedHashMap<>();
    /** Last code issued per uid, kept after use (what the SMS said). */
    final Map<String, String> lastCodes = new LinkedHashMap<>();
    /** Open sessions: appid + uid. */
    final Map<String, Long> sessions = new LinkedHashMap<>();
    /** Devices (portable routers) by vid. */
    final Map<String, Device> devices = new LinkedHashMap<>();
    /** The package catalogue, in order. */
    final List<Pkg> catalogue = new ArrayList<>();
    /** Packages bought (month packages) and rentals (day packages). */
    final List<Owned> owned = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final List<Announcement> announcements = new ArrayList<>();
    /** Corporate contacts by id; a removed contact stays with removed = true and its version. */
    final Map<Integer, Contact> contacts = new LinkedHashMap<>();
    int contactVersion;
    /** Company codes for the redirect (asCode → company). */
    final Map<String, String> companies = new LinkedHashMap<>();
    /** Versions offered, by type (A, APPADR, APPADRDATA, Andfix, D ...). */
    final Map<String, Version> versions = new LinkedHashMap<>();
    final List<Usage> usage = new ArrayList<>();
    /** Requests served, in order: "METHOD path" (+ " cmd=X" for the cmd= interfaces). */
    final List<String> requests = new ArrayList<>();
    /** The shop: notice, banners, categories, products. */
    String shopNotice = "";
    final List<Map<String, Object>> shopBanners = new ArrayList<>();
    final List<Map<String, Object>> shopCategories = new ArrayList<>();
    final List<Map<String, Object>> shopProducts = new ArrayList<>();
    /** Where uploads (logs, feedback, ID photos) and offered files are kept. */
    final Path dir;
    private int nextId = 1;

    static final class App {
        String appid, type, ver, os, dev, lang, appname, token;
        long created;
    }

    public static final class Account {
        public final String uid;
        public String pwd;
        public int balance; // in 1/1000 yuan, as package prices
        public int reward;
        public String currency = "CNY";
        public String state = "0";
        public String userType = "0";
        public String parentId = "";
        /** 0 none, 1 submitted, 2 refused, 3 passed. */
        public int realauthState;
        public String realauthResult = "";
        public final Map<String, String> realName = new LinkedHashMap<>();
        public final List<Path> idFiles = new ArrayList<>();
        public final String sipPwd;
        public String nickName = "";
        /** The addresses of its two SIP lines (the old login's sip1_ip and sip2_ip). */
        public String[] sipIps = {"127.0.0.1", "127.0.0.1"};

        Account(String uid, String pwd, String sipPwd) {
            this.uid = uid;
            this.pwd = pwd;
            this.sipPwd = sipPwd;
        }
    }

    static final class Code {
        final String code;
        final long time;
        String parentId;

        Code(String code, long time) {
            this.code = code;
            this.time = time;
        }
    }

    public static final class Device {
        public final String vid;
        public String vpwd;
        public String owner; // uid bound, or null
        public String name;
        public int online = 1;
        public String state = "0";
        public long lastConnectTime;
        /** The status the device last reported (viFiStatus fields: battery, wifissid, imei ...). */
        public final Map<String, Object> status = new LinkedHashMap<>();
        public final List<Path> logs = new ArrayList<>();

        Device(String vid, String vpwd) {
            this.vid = vid;
            this.vpwd = vpwd;
            this.name = vid;
        }
    }

    /** A package of the catalogue. type "M" month (flow) package, "D" day rental; price in 1/1000 yuan. */
    public static final class Pkg {
        public final String id, type, name, desc;
        public final int price, days, dataMB;
        public String area;

        Pkg(String id, String type, String name, String desc, int price, int days, int dataMB, String area) {
            this.id = id;
            this.type = type;
            this.name = name;
            this.desc = desc;
            this.price = price;
            this.days = days;
            this.dataMB = dataMB;
            this.area = area;
        }
    }

    /** A package bought for an account/device: a month package or a day rental. */
    public static final class Owned {
        public final int key;
        public final Pkg pkg;
        public final String uid, vid;
        public final long start, end;
        public final int price;
        public int used; // MB

        Owned(int key, Pkg pkg, String uid, String vid, long start, long end, int price) {
            this.key = key;
            this.pkg = pkg;
            this.uid = uid;
            this.vid = vid;
            this.start = start;
            this.end = end;
            this.price = price;
        }
    }

    public static final class Order {
        public final String id, uid, vid, payType, orderType, pkgId;
        public final int amount; // 1/1000 yuan
        public final String dataDay, dsDate, deDate;
        public boolean paid;

        Order(String id, String uid, String vid, String payType, String orderType, String pkgId, int amount,
              String dataDay, String dsDate, String deDate) {
            this.id = id;
            this.uid = uid;
            this.vid = vid;
            this.payType = payType;
            this.orderType = orderType;
            this.pkgId = pkgId;
            this.amount = amount;
            this.dataDay = dataDay;
            this.dsDate = dsDate;
            this.deDate = deDate;
        }
    }

    static final class Announcement {
        int msgId;
        String baseType, contentType, title, content;
        long msgTime;
    }

    static final class Contact {
        final Map<String, Object> fields = new LinkedHashMap<>();
        int version;
        boolean removed;
    }

    static final class Version {
        String type, ver, desc, moduleType, fileName, md5;
    }

    static final class Usage {
        String vid;
        long date;
        int dataTT, dataTC, callTT, callTC;
    }

    private final List<HttpServer> servers = new ArrayList<>();

    private CloudServer(Path dir) {
        this.dir = dir;
    }

    // ---- start -------------------------------------------------------------------------------

    /** Starts the server once per JVM (later calls hand back the running one). */
    public static synchronized CloudServer start() {
        if (instance != null) return instance;
        try {
            Path dir = Paths.get(System.getProperty("stubs.cloud.dir",
                    System.getProperty("java.io.tmpdir") + "/stub-cloud-" + ProcessHandle.current().pid()));
            Files.createDirectories(dir);
            CloudServer s = new CloudServer(dir);
            s.listen();
            instance = s;
            System.out.println("[cloud] serving https://" + HOST + ":" + API_PORT + "/UUWiFiWSv2/, http://" + HOST + ":"
                    + HTTP_PORT + "/eoubss/app/v1/, https://" + HOST + ":" + UPLOAD_PORT + "/upload; files in " + dir);
            return s;
        } catch (java.net.BindException e) {
            throw new IllegalStateException("cloud server did not start: port " + API_PORT + ", " + UPLOAD_PORT + " or "
                    + HTTP_PORT + " on 127.0.0.1 is taken (another CloudServer running?)", e);
        } catch (Exception e) {
            throw new IllegalStateException("cloud server did not start: " + e, e);
        }
    }

    /** The running server (started if need be). */
    public static CloudServer get() {
        return start();
    }

    /** The TLS context of the stand-in servers: the key store named by -Dstubs.keystore (build/stub-cert.sh). */
    public static SSLContext tls() throws Exception {
        String ksPath = System.getProperty("stubs.keystore");
        if (ksPath == null) throw new IllegalStateException("-Dstubs.keystore is not set");
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(ksPath)) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private void listen() throws Exception {
        SSLContext ctx = tls();

        InetAddress local = InetAddress.getByName("127.0.0.1");
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-http");
            t.setDaemon(true);
            return t;
        });
        CloudHttp http = new CloudHttp(this, new CloudApi(this));
        for (int port : new int[]{API_PORT, UPLOAD_PORT}) {
            HttpsServer s = HttpsServer.create(new InetSocketAddress(local, port), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ctx));
            servers.add(s);
        }
        servers.add(HttpServer.create(new InetSocketAddress(local, HTTP_PORT), 0));
        for (HttpServer s : servers) {
            s.createContext("/", http);
            s.setExecutor(pool);
            s.start();
        }
    }

    // ---- Java API (the start and the tests) --------------------------------------------------

    /** Adds (or replaces) an account: uid = country code + phone, pwd as the app sends it (md5 hex). */
    public synchronized Account addAccount(String uid, String pwd, int balance) {
        Account a = new Account(uid, pwd, randomHex(8));
        a.balance = balance;
        accounts.put(uid, a);
        return a;
    }

    public synchronized Account account(String uid) {
        return accounts.get(uid);
    }

    /** The last verification code "sent by SMS" to uid (country code + phone), or null. */
    public static String lastCode(String uid) {
        CloudServer s = get();
        synchronized (s) {
            return s.lastCodes.get(uid);
        }
    }

    /** A device (router) the cloud knows, not yet bound. */
    public synchronized Device addDevice(String vid, String vpwd) {
        Device d = new Device(vid, vpwd);
        d.lastConnectTime = System.currentTimeMillis();
        devices.put(vid, d);
        return d;
    }

    public synchronized Device device(String vid) {
        return devices.get(vid);
    }

    /** Adds a package to the catalogue; type "M" month or "D" day; price in 1/1000 yuan. */
    public synchronized Pkg addPackage(String id, String type, String name, String desc, int price, int days, int dataMB) {
        Pkg p = new Pkg(id, type, name, desc, price, days, dataMB, "cn");
        catalogue.add(p);
        return p;
    }

    /** An announcement: baseType "A" text / "B" banner, contentType "T" text / "M" media URL. */
    public synchronized int announce(String baseType, String contentType, String title, String content) {
        Announcement a = new Announcement();
        a.msgId = nextId++;
        a.baseType = baseType;
        a.contentType = contentType;
        a.title = title;
        a.content = content;
        a.msgTime = System.currentTimeMillis();
        announcements.add(a);
        return a.msgId;
    }

    /** Adds or updates a corporate contact (a new contacts version). */
    public synchronized int putContact(int id, String name, String company, String dept, String post, String mobile,
                                       String telephone) {
        Contact c = new Contact();
        c.fields.put("id", id);
        c.fields.put("name", name);
        c.fields.put("namepy", name);
        c.fields.put("company", company);
        c.fields.put("dept", dept);
        c.fields.put("post", post);
        c.fields.put("sex", "");
        c.fields.put("mobile", mobile);
        c.fields.put("telephone", telephone);
        c.fields.put("phonenum", mobile);
        c.fields.put("remark", "");
        c.fields.put("deptseq", 0);
        c.fields.put("seq", contacts.size());
        c.version = ++contactVersion;
        contacts.put(id, c);
        return c.version;
    }

    /** Removes a corporate contact (a new contacts version). */
    public synchronized int removeContact(int id) {
        Contact c = contacts.get(id);
        if (c == null) return contactVersion;
        c.removed = true;
        c.version = ++contactVersion;
        return c.version;
    }

    /** A company code for the redirect (login with company code). */
    public synchronized void addCompany(String asCode, String name) {
        companies.put(asCode, name);
    }

    /** Offers a version of type (A, APPADR, D ...) with its file; served with its md5. */
    public synchronized void offerVersion(String type, String ver, String desc, String moduleType, String fileName,
                                          byte[] file) throws IOException {
        Path files = dir.resolve("files");
        Files.createDirectories(files);
        Files.write(files.resolve(fileName), file);
        Version v = new Version();
        v.type = type;
        v.ver = ver;
        v.desc = desc;
        v.moduleType = moduleType;
        v.fileName = fileName;
        v.md5 = md5Hex(file);
        versions.put(type, v);
    }

    /** A day of use of a device: data in MB, calls in minutes. */
    public synchronized void addDayUsage(String vid, long date, int dataTT, int callTT) {
        Usage u = new Usage();
        u.vid = vid;
        u.date = date;
        u.dataTT = dataTT;
        u.dataTC = dataTT;
        u.callTT = callTT;
        u.callTC = callTT;
        usage.add(u);
    }

    /** The shop's notice line. */
    public synchronized void setShopNotice(String notice) {
        shopNotice = notice;
    }

    public synchronized void addShopBanner(int id, String name, String img, String url) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("bannerId", id);
        m.put("bannerName", name);
        m.put("bannerImg", img);
        m.put("bannerUrl", url);
        shopBanners.add(m);
    }

    public synchronized void addShopCategory(int id, int parentId, String name, String img) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("cateId", id);
        m.put("parentId", parentId);
        m.put("cateName", name);
        m.put("cateImg", img);
        m.put("cateIconImg", img);
        shopCategories.add(m);
    }

    /** A product of the shop; prices in yuan. */
    public synchronized void addShopProduct(int id, int cateId, String name, float salePrice, float marketPrice, String img) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("itemId", id);
        m.put("productId", id);
        m.put("productNum", "P" + id);
        m.put("productName", name);
        m.put("cateId1", cateId);
        m.put("salePrice", salePrice);
        m.put("smarketPrice", marketPrice);
        m.put("saleCount", 0);
        m.put("originalImg", img);
        m.put("thumbImg", img);
        shopProducts.add(m);
    }

    /** A package of the catalogue (by id) owned by uid for device vid from start to end (ms), at its price. */
    public synchronized Owned addOwned(String uid, String vid, String pkgId, long start, long end) {
        for (Pkg p : catalogue) {
            if (!p.id.equals(pkgId)) continue;
            Owned o = new Owned(owned.size() + 1, p, uid, vid, start, end, p.price);
            owned.add(o);
            return o;
        }
        throw new IllegalArgumentException("no package " + pkgId);
    }

    /** The payment provider's notice that an order was paid (Alipay / WeChat Pay orders). */
    public synchronized boolean pay(String orderId) {
        for (Order o : orders) {
            if (o.id.equals(orderId) && !o.paid) {
                return new CloudApi(this).fulfil(o) == 0;
            }
        }
        return false;
    }

    /** An order the shop's web pages made for the account (uid), not paid yet. */
    public synchronized Order addShopOrder(String id, String uid, int amount) {
        Order o = new Order(id, uid, "", "", "SHOP", "", amount, "", "", "");
        orders.add(o);
        return o;
    }

    public synchronized List<Order> orders() {
        return new ArrayList<>(orders);
    }

    /** The result of the real-name review of uid's submission. */
    public synchronized void reviewRealName(String uid, boolean passed, String result) {
        Account a = accounts.get(uid);
        a.realauthState = passed ? 3 : 2;
        a.realauthResult = result;
    }

    /** Whether an app (appid) was created (POST v2/app). */
    public synchronized boolean hasApp(String appid) {
        return apps.containsKey(appid);
    }

    /** The requests served since the start, in order: "METHOD path" (+ " cmd=X"), e.g. "POST /UUWiFiWSv2/v2/app". */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** How many requests served so far start with prefix (e.g. "POST /UUWiFiWSv2/v2/app"). */
    public synchronized int count(String prefix) {
        int n = 0;
        for (String r : requests) if (r.startsWith(prefix)) n++;
        return n;
    }

    /** Where uploads are kept: logs/, feedback/, identity/, files/. */
    public Path dir() {
        return dir;
    }

    // ---- helpers -----------------------------------------------------------------------------

    synchronized String newId(String prefix) {
        return prefix + System.currentTimeMillis() + (nextId++);
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return String.format("%0" + (bytes * 2) + "x", new BigInteger(1, b));
    }

    static String md5Hex(String s) {
        return md5Hex(s.getBytes(StandardCharsets.UTF_8));
    }

    static String md5Hex(byte[] b) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
