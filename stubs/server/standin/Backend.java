/*
 * Test-side stand-in for the app's backend. One HTTP server on 127.0.0.1:80 answers for all three
 * host names the app uses (stubs/hosts maps them to 127.0.0.1):
 *   api.example                - the JSON API (/user!login.action and so on)
 *   image.avatar-host.example  - avatar upload (/image!upload.action) and images (/qdrimage/...)
 *   downloads.example          - /version/version.txt and /version/app<version>.apk
 * State is kept in memory (Store), loaded from stubs/backend-data.json and changed by requests.
 * SMS codes are not sent: they are printed ("[sms] <phone> code <code>") and kept per phone.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Backend {
    /** Where the data file is, relative to the working directory (the project root). */
    static Path dataFile() {
        return Paths.get(System.getProperty("backend.data", "stubs/backend-data.json"));
    }

    /*
     * The running server is registered in the system properties with JDK-typed hooks, so that a
     * second class loader (e.g. another Robolectric sandbox) reaches the same server and state
     * instead of binding the port again.
     */
    private static final String KEY = "standin.backend.hooks";
    private static Store store;
    private static volatile String version = "1-1.0";
    private static volatile String versionNote = "当前已是最新版本";

    public static synchronized void start() {
        if (hooks() != null) return;
        String v = System.getProperty("backend.version");
        if (v != null && !v.isBlank()) {
            String[] vn = v.split("&", 2);
            setLocalVersion(vn[0].trim(), vn.length > 1 ? vn[1] : null);
        }
        HttpServer server;
        try {
            store = Store.load(dataFile());
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            server.createContext("/", Backend::handle);
            server.setExecutor(Executors.newFixedThreadPool(8, r -> {
                Thread t = new Thread(r, "standin-backend");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in could not start", e);
        }
        Map<String, Object> h = new HashMap<>();
        h.put("reset", (Runnable) Backend::localReset);
        h.put("stop", (Runnable) () -> {
            server.stop(0);
            System.getProperties().remove(KEY);
        });
        h.put("sms", (Function<String, String>) p -> store.smsCode(p));
        h.put("version", (BiConsumer<String, String>) Backend::setLocalVersion);
        h.put("stall", (Consumer<Runnable>) r -> {
            synchronized (store) {
                r.run();
            }
        });
        System.getProperties().put(KEY, h);
        System.out.println("[backend] listening on 127.0.0.1:80, data " + dataFile().toAbsolutePath());
    }

    /** Reloads the data file into fresh state (uploads, tokens and codes are dropped). */
    public static synchronized void reset() {
        start();
        ((Runnable) hooks().get("reset")).run();
    }

    /** Stops the server, so the app meets a host that does not answer; start() starts it again. */
    public static synchronized void stop() {
        if (hooks() != null) ((Runnable) hooks().get("stop")).run();
    }

    /** The code last "sent" to that phone, or null. */
    @SuppressWarnings("unchecked")
    public static String smsCode(String phone) {
        start();
        return ((Function<String, String>) hooks().get("sms")).apply(phone);
    }

    /** Sets what /version/version.txt announces, e.g. ("2-1.1", "修复问题|提升速度"). */
    @SuppressWarnings("unchecked")
    public static void setVersion(String version, String note) {
        start();
        ((BiConsumer<String, String>) hooks().get("version")).accept(version, note);
    }

    /** Runs r while the server answers nothing (a slow network): requests wait until r returns. */
    @SuppressWarnings("unchecked")
    public static void stalled(Runnable r) {
        start();
        ((Consumer<Runnable>) hooks().get("stall")).accept(r);
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> hooks() {
        return (Map<String, Object>) System.getProperties().get(KEY);
    }

    private static synchronized void localReset() {
        try {
            store = Store.load(dataFile());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        setLocalVersion(null, null);
    }

    private static void setLocalVersion(String v, String note) {
        version = v == null || v.isBlank() ? "1-1.0" : v.trim();
        versionNote = note == null || note.isBlank() ? "当前已是最新版本" : note;
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.toLowerCase().startsWith("multipart/")) {
                parseMultipart(body, ct, p, files);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            }
            System.out.println("[backend] " + ex.getRequestMethod() + " " + path + " " + p.keySet());
            Object reply;
            Store s = store;
            synchronized (s) {
                reply = route(s, path, p, files);
            }
            if (reply == null) {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (reply instanceof byte[] b) {
                send(ex, 200, path.endsWith(".apk") ? "application/vnd.android.package-archive"
                        : "image/png", b);
            } else if (reply instanceof String str) {
                send(ex, 200, (path.endsWith(".html") ? "text/html" : "text/plain") + "; charset=utf-8",
                        str.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8",
                        reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static Object route(Store s, String path, Map<String, String> p, Map<String, byte[]> files)
            throws Exception {
        if (path.equals("/version/version.txt")) return version + "&" + versionNote;
        if (path.startsWith("/version/app") && path.endsWith(".apk")) return fakeApk(path);
        if (path.equals("/image!upload.action")) return s.upload(p.get("app"), files.get("file"));
        if (path.endsWith(".action")) return s.api(path.substring(1, path.length() - 7), p);
        if (path.equals("/share.html")) return s.sharePage();
        return s.image(path.substring(1));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    /** a=1&b=2 into p; URL-decoded where possible, else the raw text (the app does not encode). */
    static void parseForm(String s, Map<String, String> p) {
        if (s == null) return;
        for (String part : s.split("&")) {
            if (part.isEmpty()) continue;
            int i = part.indexOf('=');
            String k = i < 0 ? part : part.substring(0, i), v = i < 0 ? "" : part.substring(i + 1);
            p.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            s = URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            // keep the raw text
        }
        // UTF-8 bytes read as ISO-8859-1 chars (raw non-ASCII in a request line): read them again
        if (s.chars().anyMatch(c -> c >= 0x80) && s.chars().allMatch(c -> c <= 0xFF)) {
            String u = new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            if (!u.contains("\uFFFD")) s = u;
        }
        return s;
    }

    /** multipart/form-data: string parts into p, parts with a filename into files. */
    static void parseMultipart(byte[] body, String ct, Map<String, String> p, Map<String, byte[]> files) {
        int bi = ct.indexOf("boundary=");
        if (bi < 0) return;
        String boundary = ct.substring(bi + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2; // the CRLF before the delimiter
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, dataEnd));
            String name = attr(head, "name"), filename = attr(head, "filename");
            if (name != null) {
                if (filename != null) files.put(name, data);
                else p.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String a) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + a + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] b, byte[] t, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - t.length; i++) {
            for (int j = 0; j < t.length; j++) if (b[i + j] != t[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** A few KB of zip that names its version; not a signed package, so the app must refuse it. */
    private static byte[] fakeApk(String path) throws IOException {
        String v = path.substring("/version/app".length(), path.length() - 4);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bos)) {
            zip.setLevel(0);
            zip.putNextEntry(new ZipEntry("README.txt"));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 60; i++) sb.append("stand-in download for version ").append(v).append('\n');
            zip.write(sb.toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bos.toByteArray();
    }
}
