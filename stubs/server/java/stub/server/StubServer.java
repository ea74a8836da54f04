// Stands in for the app's backend host, the SMS gateway, the live-class vendor's room API, the video-share upload service and the analytics collector.
package stub.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    /** Valid activation codes. The server holds none of its own: only test code adds them (after start). */
    public static final Set<String> CODES = ConcurrentHashMap.newKeySet();
    /** What the stand-in recorded: used codes (code to phone and course), texts per phone, purchase requests, uploads, analytics posts. */
    public static final Map<String, String> USED_CODES = new LinkedHashMap<>();
    public static final Map<String, List<String>> SMS = new LinkedHashMap<>();
    public static final List<Map<String, Object>> PURCHASES = new ArrayList<>(), UPLOADS = new ArrayList<>(), COLLECTED = new ArrayList<>();

    // The secrets the app's code holds (HBottomToolFragment, VideoShareHelper).
    static final String LOGIN_SALT = "YOUR_LOGIN_SALT", APP_SECRET = "YOUR_APP_SECRET", PARTNER = "YOUR_PARTNER_ID", UPLOAD_SALT = "YOUR_UPLOAD_SALT";
    static final int CLASS_MINUTES = 60;
    static final DateTimeFormatter DAY_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static ServerSocket http;
    static ExecutorService pool;
    static Path root;
    static String base, version, initText, secretKey;
    static Map<String, Object> app;
    static final Map<String, LocalDateTime> rooms = new HashMap<>();
    static final Map<String, byte[]> videos = new HashMap<>();

    public static void main(String[] a) throws Exception {
        start(Integer.getInteger("stub.port", 8765), a.length > 0 ? a[0] : null);
        System.out.println("backend stand-in on " + base);
        Thread.currentThread().join();
    }

    /** Served init Version: system property stub.version, else the seed's. PayInfo: stub.payUrl enables the pay page. */
    public static void start(int port) throws IOException {
        start(port, null);
    }

    public static synchronized void start(int port, String servedVersion) throws IOException {
        stop();
        root = Paths.get(System.getProperty("stub.root", "stubs/server")).toAbsolutePath().normalize();
        base = "http://127.0.0.1:" + port + "/";
        app = Json.obj(read("data/app.json"));
        initText = Json.write(app.get("init"));
        Map<String, Object> init = Json.obj(initText);
        secretKey = (String) map(init.get("Security")).get("SecretKey");
        version = servedVersion != null ? servedVersion
                : System.getProperty("stub.version", (String) map(map(init.get("AppInfo")).get("Basic")).get("Version"));
        Api.load(read("data/course.json"));
        http = new ServerSocket();
        http.setReuseAddress(true);
        http.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        ServerSocket ss = http;
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        ExecutorService ps = pool;
        ps.execute(() -> {
            try {
                while (true) {
                    Socket c = ss.accept();
                    ps.execute(() -> handle(c));
                }
            } catch (Exception closed) {
            }
        });
    }

    public static synchronized void stop() {
        try {
            if (http != null) http.close();
        } catch (IOException ignored) {
        }
        if (pool != null) pool.shutdownNow();
        http = null;
        pool = null;
        CODES.clear();
        USED_CODES.clear();
        SMS.clear();
        PURCHASES.clear();
        UPLOADS.clear();
        COLLECTED.clear();
        rooms.clear();
        videos.clear();
        Api.USERS.clear();
        Sync.TABLES.clear();
    }

    static String read(String rel) throws IOException {
        return new String(Files.readAllBytes(root.resolve(rel)), UTF_8).replace("{base}", base);
    }

    static final class Reply {
        int code = 200;
        String type = "application/json;charset=utf-8";
        byte[] body;
        final Map<String, String> headers = new HashMap<>();
    }

    /** One HTTP/1.1 request per connection. Plain sockets, since the JDK's HttpServer lower-cases reply header names
     *  (the app looks up "Content-Disposition" in a case-sensitive map on the JVM). */
    static void handle(Socket c) {
        // Each connection carries exactly one request and is closed after the reply, which the
        // Connection: close header announces. HTTP/1.1 otherwise keeps a connection open for
        // further requests by default.
        try (Socket sock = c) {
            InputStream in = new BufferedInputStream(sock.getInputStream());
            String line = line(in);
            int a = line.indexOf(' '), b = line.lastIndexOf(" HTTP/");
            if (a < 0 || b <= a) return;
            // The app sends query values unencoded: re-read the request line's bytes as UTF-8.
            String method = line.substring(0, a), target = new String(line.substring(a + 1, b).getBytes(ISO_8859_1), UTF_8);
            Map<String, String> h = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String l; !(l = line(in)).isEmpty(); ) if (l.indexOf(':') > 0) h.put(l.substring(0, l.indexOf(':')).trim(), l.substring(l.indexOf(':') + 1).trim());
            OutputStream out = sock.getOutputStream();
            if ("100-continue".equalsIgnoreCase(h.get("Expect"))) out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(ISO_8859_1));
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if ("chunked".equalsIgnoreCase(h.get("Transfer-Encoding"))) {
                for (int n; (n = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0; line(in)) body.write(in.readNBytes(n));
                while (!line(in).isEmpty()) ;
            } else if (h.containsKey("Content-Length")) body.write(in.readNBytes(Integer.parseInt(h.get("Content-Length"))));
            int qi = target.indexOf('?');
            Reply r;
            try {
                synchronized (StubServer.class) {
                    r = route(method, qi < 0 ? target : target.substring(0, qi), form(qi < 0 ? "" : target.substring(qi + 1)), body.toByteArray(), h);
                }
            } catch (Exception e) {
                r = json(err("server error: " + e));
            }
            StringBuilder head = new StringBuilder("HTTP/1.1 " + r.code + (r.code == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + r.type
                    + "\r\nContent-Length: " + r.body.length + "\r\nConnection: close\r\n");
            r.headers.forEach((k, v) -> head.append(k).append(": ").append(v).append("\r\n"));
            out.write(head.append("\r\n").toString().getBytes(UTF_8));
            out.write(r.body);
            out.flush();
        } catch (Exception ignored) {
        }
    }

    static String line(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int ch; (ch = in.read()) != '\n'; ) {
            if (ch < 0) throw new IOException("closed");
            if (ch != '\r') b.append((char) ch);
        }
        return b.toString();
    }

    static Reply route(String method, String path, Map<String, String> q, byte[] body, Map<String, String> h) throws Exception {
        if (path.equals("/init")) return json(init());
        if (path.equals("/sms/send")) return json(sms(q.get("mobile"), q.get("content")));
        if (path.equals("/sms/inbox")) {
            List<String> l = SMS.get(q.get("mobile"));
            return json(l == null ? err("no text for this phone") : m("status", "success", "mobile", q.get("mobile"), "text", l.get(l.size() - 1)));
        }
        if (path.equals("/live/login")) return json(liveLogin(form(new String(body, UTF_8))));
        if (path.equals("/live/api/v4/room/authinfo")) return json(authInfo(q));
        if (path.startsWith("/sync/")) return Sync.handle(path.substring(6), new String(body, UTF_8));
        if (path.equals("/video/upload")) return json(upload(body, h.get("Content-Type")));
        if (path.startsWith("/collect")) {
            COLLECTED.add(m("path", path, "body", new String(body, UTF_8)));
            return json(ok());
        }
        if (path.startsWith("/files/")) return file(path.substring(7));
        if (path.startsWith("/video/")) return bytes(videos.get(path.substring(7)), "video/mp4");
        if (path.startsWith("/avatar/")) return bytes(Api.avatar(path.substring(8).replace(".jpg", "")), "image/jpeg");
        if (path.startsWith("/api/")) return Api.handle(method, path.substring(5), q, body, h.get("Auth"));
        return json(err("unknown path " + path));
    }

    static Map<String, Object> init() {
        Map<String, Object> init = Json.obj(initText);
        map(map(init.get("AppInfo")).get("Basic")).put("Version", version);
        String pay = System.getProperty("stub.payUrl");
        if (pay != null) init.put("PayInfo", m("Enabled", true, "URL", pay));
        init.put("status", "success");
        init.put("errmsg", "");
        return init;
    }

    static Map<String, Object> sms(String mobile, String text) {
        if (mobile == null || !mobile.matches("\\d{11}") || text == null || text.trim().isEmpty())
            return m("status", "error", "errmsg", "bad mobile or content", "returnstatus", "Faild", "message", "bad mobile or content");
        SMS.computeIfAbsent(mobile, k -> new ArrayList<>()).add(text);
        return m("status", "success", "returnstatus", "Success", "message", "ok", "successCounts", 1);
    }

    static Map<String, Object> liveLogin(Map<String, String> f) {
        String mobile = f.get("mobile"), now = f.get("now_date");
        if (mobile == null || now == null || !md5(mobile + now + LOGIN_SALT).equals(f.get("key")))
            return m("status", false, "info", "登录校验失败");
        Api.User u = Api.USERS.get(mobile);
        if (u == null) return m("status", false, "info", "用户不存在");
        List<Map.Entry<String, LocalDateTime>> today = new ArrayList<>();
        for (Map.Entry<String, LocalDateTime> e : u.lessons.entrySet())
            if (e.getValue().toLocalDate().equals(LocalDate.now()) && Api.active(u, Api.courseOfUnit.get(e.getKey()))) today.add(e);
        if (today.isEmpty()) return m("status", false, "info", "您今天没有直播课");
        today.sort(Map.Entry.comparingByValue());
        Map.Entry<String, LocalDateTime> c = today.get(today.size() - 1);
        for (Map.Entry<String, LocalDateTime> e : today)
            if (e.getValue().plusMinutes(CLASS_MINUTES).isAfter(LocalDateTime.now())) {
                c = e;
                break;
            }
        String room = "room-" + c.getKey() + "-" + c.getValue().format(DateTimeFormatter.ofPattern("yyyyMMddHHmm"));
        rooms.put(room, c.getValue());
        return m("status", true, "info", "", "data", m("start_date", c.getValue().format(DAY_TIME), "roomId", room));
    }

    /** The vendor's room API: sign = md5 of the sorted non-empty k=v pairs joined by & plus the secret. */
    static Map<String, Object> authInfo(Map<String, String> q) {
        TreeMap<String, String> p = new TreeMap<>(q);
        String sign = p.remove("sign");
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet())
            if (!e.getValue().trim().isEmpty()) s.append(s.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue().trim());
        if (sign == null || !md5(s + APP_SECRET).equals(sign) || !PARTNER.equals(p.get("partner")))
            return m("success", false, "status", 0, "errmsg", "sign error");
        LocalDateTime t = rooms.get(p.get("roomId"));
        if (t == null) return m("success", false, "status", 0, "errmsg", "no such room");
        LocalDateTime now = LocalDateTime.now(), end = t.plusMinutes(CLASS_MINUTES);
        int status = now.isBefore(t) ? 1 : now.isBefore(end) ? 2 : 3;
        String info = "roomId=" + p.get("roomId") + "&uid=" + p.get("uid") + "&userRole=" + p.get("userRole")
                + "&start=" + millis(t) + "&end=" + millis(end);
        return m("success", true, "status", status, "authInfo", info + "&sign=" + md5(info + APP_SECRET));
    }

    static long millis(LocalDateTime t) {
        return t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** A multipart/form-data body: text fields and the one file part. */
    static Map<String, Object> upload(byte[] body, String ctype) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ctype == null ? "" : ctype);
        if (!bm.find()) return m("status", false, "errmsg", "not multipart");
        byte[] delim = ("--" + bm.group(1)).getBytes(ISO_8859_1);
        Map<String, String> f = new HashMap<>();
        byte[] file = null;
        String fname = null;
        for (int p = indexOf(body, delim, 0), next; p >= 0; p = next) {
            int start = p + delim.length;
            next = indexOf(body, delim, start);
            int end = next < 0 ? body.length : next, hEnd = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), start);
            if (hEnd < 0 || hEnd > end) continue;
            String head = new String(body, start, hEnd - start, UTF_8);
            Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!nm.find()) continue;
            int cs = hEnd + 4, ce = end;
            if (ce - 2 >= cs && body[ce - 2] == '\r' && body[ce - 1] == '\n') ce -= 2;
            Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (fm.find()) {
                file = java.util.Arrays.copyOfRange(body, cs, ce);
                fname = fm.group(1);
            } else f.put(nm.group(1), new String(body, cs, ce - cs, UTF_8));
        }
        String mobile = f.get("mobile"), now = f.get("now_date");
        if (mobile == null || now == null || !md5(mobile + now + UPLOAD_SALT).equals(f.get("key")))
            return m("status", false, "errmsg", "key error");
        if (file == null || file.length == 0) return m("status", false, "errmsg", "no video");
        String name = "v" + (videos.size() + 1) + ".mp4", url = base + "video/" + name;
        videos.put(name, file);
        UPLOADS.add(m("mobile", mobile, "filename", fname, "size", file.length, "url", url));
        return m("status", true, "errmsg", "", "data", url, "title", app.get("shareTitle"), "desc", app.get("shareDesc"));
    }

    static int indexOf(byte[] h, byte[] n, int from) {
        for (int i = Math.max(from, 0); i <= h.length - n.length; i++) if (at(h, n, i)) return i;
        return -1;
    }

    static boolean at(byte[] h, byte[] n, int i) {
        for (int j = 0; j < n.length; j++) if (h[i + j] != n[j]) return false;
        return true;
    }

    /** Auth = Base64(IV + AES/CBC/PKCS5(phone)) under the init's SecretKey, as XiaEnAESUitl makes it; null when it is not one. */
    static String phoneOf(String auth) {
        if (auth == null) return null;
        try {
            byte[] d = Base64.getMimeDecoder().decode(auth.trim()), key = Base64.getMimeDecoder().decode(secretKey);
            if (d.length < 32) return null;
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(d, 0, 16));
            String phone = new String(c.doFinal(d, 16, d.length - 16), UTF_8);
            return phone.matches("\\d{11}") ? phone : null;
        } catch (Exception e) {
            return null;
        }
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** k=v&k=v, values taken as sent or URL-decoded when they are encoded. */
    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) m.put(dec(kv.substring(0, e)), dec(kv.substring(e + 1)));
        }
        return m;
    }

    static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static Reply file(String rel) throws IOException {
        Path dir = root.resolve("files"), f = dir.resolve(rel).normalize();
        if (!f.startsWith(dir) || !Files.isRegularFile(f)) return bytes(null, null);
        String n = f.getFileName().toString();
        String type = n.endsWith(".png") ? "image/png" : n.endsWith(".mp4") ? "video/mp4" : n.endsWith(".wav") ? "audio/wav"
                : n.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
        return bytes(Files.readAllBytes(f), type);
    }

    static Reply bytes(byte[] b, String type) {
        if (b == null) {
            Reply r = json(err("not found"));
            r.code = 404;
            return r;
        }
        Reply r = new Reply();
        r.type = type;
        r.body = b;
        return r;
    }

    static Reply json(Object o) {
        Reply r = new Reply();
        r.body = Json.write(o).getBytes(UTF_8);
        return r;
    }

    /** An ordered JSON object from key, value pairs; null values are left out. */
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok() {
        return m("status", "success", "errmsg", "");
    }

    static Map<String, Object> err(String msg) {
        return m("status", "error", "errmsg", msg);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : null;
    }
}
