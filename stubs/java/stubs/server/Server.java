package stubs.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Local replacement of the app's backend (and of Qiniu's upload hosts), on 127.0.0.1:80 and :443.
 * The app reaches it at its own host names through -Djdk.net.hosts.file (tools/stub-tls.sh). A session token
 * sent over plain http is ignored, so that request is answered as for a guest.
 * Tests: Server.start() (once per JVM, idempotent), Server.lastCode(phone), Server.finishService(orderId),
 * Server.publishVersion("code,min_code").
 * Alone: java -cp ... stubs.server.Server [server.p12]
 */
public final class Server {
    /** Host of every image, page and file address the answers name (NetUrl.SERVICE). */
    static final String BASE = "http://www.salon-app.example";
    private static final String JSON = "application/json; charset=utf-8", HTML = "text/html; charset=utf-8";
    private static final Gson GSON = new com.google.gson.GsonBuilder().disableHtmlEscaping().create();
    private static Server running;

    final Api api;
    private final Map<String, byte[]> stored = new ConcurrentHashMap<>();

    private Server(Api api) {
        this.api = api;
    }

    /** Starts the server once in this JVM; inside Robolectric the copy of the system class loader runs it. */
    public static void start() {
        if (!forward("start")) {
            synchronized (Server.class) {
                if (running == null) {
                    resolveHosts();
                    running = launch(keystore());
                }
            }
        }
    }

    /** The code of the last SMS the server sent to this phone (null if none). */
    public static String lastCode(String phone) {
        Object r = forwarded("lastCode", phone);
        if (r != NONE) return (String) r;
        start();
        if (running.api != null) return running.api.lastCode(phone);
        String body = fetch("http://127.0.0.1/outbox?phone=" + phone, "GET");
        Map<?, ?> m = new Gson().fromJson(body, Map.class);
        return m == null ? null : (String) m.get("code");
    }

    /** The stylist's side: marks a paid order as served (it moves to "待评价" and leaves a hair file). */
    public static void finishService(String orderId) {
        if (forwarded("finishService", orderId) != NONE) return;
        start();
        if (running.api != null) running.api.finishService(orderId);
        else fetch("http://127.0.0.1/staff/finish?order_id=" + orderId, "POST");
    }

    /** The operator's side: the location answer's version becomes "code,min_code" (e.g. "2,1": optional update). */
    public static void publishVersion(String codeAndMin) {
        if (forwarded("publishVersion", codeAndMin) != NONE) return;
        start();
        if (running.api != null) running.api.publishVersion(codeAndMin);
        else fetch("http://127.0.0.1/staff/version?v=" + codeAndMin, "POST");
    }

    public static void main(String[] args) throws Exception {
        running = launch(args.length > 0 ? Paths.get(args[0]) : keystore());
        if (running.api == null) throw new BindException("ports 80/443 are taken");
        Thread.currentThread().join();
    }

    private static final Object NONE = new Object();

    private static boolean forward(String name) {
        return forwarded(name, null) != NONE;
    }

    /** Runs the method in the system class loader's copy when this copy is a Robolectric sandbox's. */
    private static Object forwarded(String name, String arg) {
        ClassLoader sys = ClassLoader.getSystemClassLoader();
        if (Server.class.getClassLoader() == sys) return NONE;
        try {
            Class<?> home = sys.loadClass(Server.class.getName());
            Method m = arg == null ? home.getMethod(name) : home.getMethod(name, String.class);
            return arg == null ? m.invoke(null) : m.invoke(null, arg);
        } catch (ClassNotFoundException e) {
            return NONE;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Looks each name of -Djdk.net.hosts.file up once, here, so that the app's lookups come from the cache
     * (-Dsun.net.inetaddr.ttl=-1): the JDK reads the hosts file through an interruptible channel, so a lookup on a
     * thread whose interrupt flag is set fails.
     */
    private static void resolveHosts() {
        String hosts = System.getProperty("jdk.net.hosts.file");
        if (hosts == null) return;
        try {
            for (String line : Files.readAllLines(Paths.get(hosts)))
                if (line.trim().split("\\s+").length > 1) java.net.InetAddress.getByName(line.trim().split("\\s+")[1]);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Path keystore() {
        String ks = System.getProperty("stubs.keystore");
        if (ks != null) return Paths.get(ks);
        String trust = System.getProperty("javax.net.ssl.trustStore");
        return trust == null ? null : Paths.get(trust).resolveSibling("server.p12");
    }

    private static Server launch(Path keystore) {
        Server s = new Server(new Api());
        HttpServer http = null;
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            HttpsServer https = null;
            if (keystore != null && Files.exists(keystore)) {
                char[] pass = "changeit".toCharArray();
                KeyStore ks = KeyStore.getInstance("PKCS12");
                try (InputStream in = Files.newInputStream(keystore)) {
                    ks.load(in, pass);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, pass);
                // Not SunJSSE by name: inside Robolectric the first provider (Conscrypt) must serve it
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);
                https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            }
            s.serve(http);
            if (https != null) s.serve(https);
            System.err.println("[stubs] server on 127.0.0.1:80" + (https != null ? " and :443" : " (no server.p12: https is not served)"));
            return s;
        } catch (BindException e) {
            if (http != null) http.stop(0);
            System.err.println("[stubs] ports taken: using the server already running");
            return new Server(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void serve(HttpServer server) {
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    private void handle(HttpExchange x) {
        try {
            java.net.URI uri = x.getRequestURI(); // "//api_v1/..." parses as an authority "api_v1"
            String path = ((uri.getScheme() == null && uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() : "")
                    + uri.getRawPath()).replaceAll("/{2,}", "/");
            Map<String, String> p = new LinkedHashMap<>();
            form(x.getRequestURI().getRawQuery(), p);
            byte[] body = x.getRequestBody().readAllBytes();
            String type = x.getRequestHeaders().getFirst("Content-Type");
            Map<String, byte[]> parts = null;
            if (type != null && type.startsWith("multipart/form-data")) parts = multipart(body, type, p);
            else form(new String(body, StandardCharsets.UTF_8), p);
            if (!(x instanceof HttpsExchange)) { // a session token counts only over TLS: sent in clear, it is ignored
                p.remove("oauth_token");
                p.remove("oauth_token_secret");
            }
            int at = path.indexOf("/api_v1/"), w3g = path.indexOf("/w3g/");
            if (at >= 0) {
                send(x, 200, JSON, api(path.substring(at + 8), p));
            } else if (w3g >= 0) {
                send(x, 200, HTML, page(path.endsWith("/file") ? "file" : p.getOrDefault("name", "")));
            } else if (path.startsWith("/h5/")) {
                send(x, 200, HTML, page(path.substring(4)));
            } else if (path.startsWith("/img/")) {
                send(x, 200, "image/png", png(path.substring(5)));
            } else if (path.startsWith("/files/")) {
                send(x, 200, "application/vnd.android.package-archive", new byte[100 * 1024]);
            } else if (path.startsWith("/qiniu/") && stored.containsKey(path.substring(7))) {
                byte[] b = stored.get(path.substring(7));
                send(x, 200, b.length > 1 && b[0] == (byte) 0x89 ? "image/png" : "image/jpeg", b);
            } else if (path.equals("/v2/query")) {
                // Qiniu's zone query (AutoZone): the upload hosts, all answered here
                send(x, 200, JSON, "{\"ttl\":86400,\"up\":{\"acc\":{\"main\":[\"upload.qiniup.com\"]},\"src\":{\"main\":[\"up.qiniup.com\"]},"
                        + "\"old_acc\":{\"main\":[\"upload.qbox.me\"]},\"old_src\":{\"main\":[\"up.qbox.me\"]}}}");
            } else if (path.equals("/") && parts != null) {
                upload(x, p, parts);
            } else if (path.startsWith("/log/")) {
                send(x, 200, JSON, "{}");
            } else if (path.equals("/pay/alipay_notify") || path.equals("/pay/wxpay_notify")) {
                send(x, 200, "text/plain; charset=utf-8", api.notify(path.contains("wxpay"), p));
            } else if (path.equals("/outbox")) {
                send(x, 200, JSON, GSON.toJson(Map.of("code", String.valueOf(api.lastCode(p.get("phone"))))));
            } else if (path.equals("/staff/version")) {
                api.publishVersion(p.get("v"));
                send(x, 200, JSON, "{}");
            } else if (path.equals("/staff/finish")) {
                api.finishService(p.get("order_id"));
                send(x, 200, JSON, "{}");
            } else {
                send(x, 404, "text/plain; charset=utf-8", "not found");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                send(x, 200, JSON, "{\"status\":\"0\",\"msg\":\"服务器繁忙，请稍后再试\",\"data\":{}}");
            } catch (Exception ignored) {
            }
        } finally {
            x.close();
        }
    }

    private String api(String path, Map<String, String> p) {
        return GSON.toJson(api.call(path.replaceAll("/+$", ""), p));
    }

    /** Qiniu form upload: checks the token the app got from Public/getToken, stores the file, answers key and hash. */
    private void upload(HttpExchange x, Map<String, String> p, Map<String, byte[]> parts) throws Exception {
        x.getResponseHeaders().add("X-Reqid", Long.toHexString(System.nanoTime()));
        x.getResponseHeaders().add("X-Log", "stub");
        byte[] file = parts.get("file");
        if (!api.uploadTokenValid(p.get("token"))) {
            send(x, 401, JSON, "{\"error\":\"bad token\"}");
        } else if (file == null || file.length == 0) {
            send(x, 400, JSON, "{\"error\":\"file is empty\"}");
        } else {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            byte[] d = sha1.digest(file), e = new byte[21];
            // Qiniu's etag puts 0x16 before a SHA-1 of the whole file only for files up to 4 MB;
            // for larger files it uses 0x96 and a SHA-1 over the SHA-1s of each 4 MB block,
            // whereas this stub always hashes the whole file with 0x16.
            e[0] = 0x16;
            System.arraycopy(d, 0, e, 1, 20);
            String hash = Base64.getUrlEncoder().encodeToString(e);
            String key = p.get("key") == null || p.get("key").isEmpty() ? hash : p.get("key");
            // Uploaded files stay only in this in-memory map, unlike Qiniu storage, which keeps
            // them; they are lost when the JVM exits and are served back only under /qiniu/<key>.
            stored.put(key, file);
            send(x, 200, JSON, GSON.toJson(Map.of("key", key, "hash", hash)));
        }
    }

    private static void send(HttpExchange x, int code, String type, Object body) throws Exception {
        byte[] b = body instanceof byte[] ? (byte[]) body : String.valueOf(body).getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, b.length);
        try (OutputStream os = x.getResponseBody()) {
            os.write(b);
        }
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data: text fields go into p, every part's bytes into the map returned. */
    private static Map<String, byte[]> multipart(byte[] body, String type, Map<String, String> p) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String name = part.substring(0, head).replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            parts.put(name, bytes);
            p.put(name, new String(bytes, StandardCharsets.UTF_8));
        }
        return parts;
    }

    private static String fetch(String url, String method) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod(method);
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** A short H5 page for the names the answers use (w3g/WebView/view?name=..., /h5/...). */
    private String page(String name) {
        String title = api.pageTitle(name);
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h3>" + title + "</h3><p>" + api.pageText(name) + "</p></body></html>";
    }

    /** A solid placeholder PNG; "name_WxH.png" gives its size, the name its colour. */
    static byte[] png(String name) throws Exception {
        int w = 200, h = 200;
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("_(\\d{1,4})x(\\d{1,4})\\.png$").matcher(name);
        if (m.find()) {
            w = Math.max(1, Math.min(1000, Integer.parseInt(m.group(1))));
            h = Math.max(1, Math.min(1000, Integer.parseInt(m.group(2))));
        }
        int rgb = 0x808080 | (name.hashCode() & 0x7f7f7f);
        byte[] raw = new byte[(w * 3 + 1) * h];
        for (int y = 0; y < h; y++) {
            for (int i = 0; i < w; i++) {
                int o = y * (w * 3 + 1) + 1 + i * 3;
                raw[o] = (byte) (rgb >> 16);
                raw[o + 1] = (byte) (rgb >> 8);
                raw[o + 2] = (byte) rgb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put(new byte[3]).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
