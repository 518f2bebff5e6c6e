// Replacement server (tests only) for the app's REST services, which cannot be reached here: one loopback port,
// a path prefix per service (hss/ board/ main/ faq/ ndr/ dts/ api/ res/ oauth/), files/ eval/ ks3/ for files.
package goots.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ReplacementServer {
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(8);
    private final Store db;
    private final Routes routes;

    private ReplacementServer(HttpServer http, Store db) {
        this.http = http;
        this.db = db;
        this.routes = new Routes(db);
    }

    public static ReplacementServer start(int port) throws IOException {
        Path data = Paths.get(System.getProperty("goots.server.data", "stubs/server/data.json"));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ReplacementServer s = new ReplacementServer(http, Store.load(data));
        http.createContext("/", s::handle);
        http.setExecutor(s.pool);
        http.start();
        return s;
    }

    /** The store's data, for tests that check what the server stored; a request's changes are made holding its lock. */
    public JsonObject data() {
        return db.root;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        ReplacementServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("goots replacement server on http://127.0.0.1:" + s.port() + "/");
        Thread.currentThread().join();
    }

    static final class Req {
        String svc, method, path, contentType;
        final Map<String, String> vars = new LinkedHashMap<>();
        final Map<String, List<String>> q = new LinkedHashMap<>();
        JsonElement json;
        byte[] raw;
        Headers headers;
        JsonObject user;

        String p(String k) {
            List<String> v = q.get(k);
            if (v != null && !v.isEmpty()) return v.get(0);
            if (json != null && json.isJsonObject()) {
                JsonElement e = json.getAsJsonObject().get(k);
                if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            return null;
        }

        String p(String k, String def) {
            String v = p(k);
            return v == null || v.isEmpty() ? def : v;
        }

        boolean has(String k) {
            String v = p(k);
            return v != null && !v.isEmpty();
        }

        int i(String k, int def) {
            try {
                return has(k) ? (int) Double.parseDouble(p(k)) : def;
            } catch (NumberFormatException e) {
                return def;
            }
        }

        List<String> all(String k) {
            return q.getOrDefault(k, Collections.emptyList());
        }

        JsonObject body() {
            return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        }

        String header(String k) {
            return headers.getFirst(k);
        }

        String uid() {
            return Store.str(user, "id");
        }
    }

    static final class Res {
        final int status;
        final byte[] bytes;
        final String type;

        Res(int status, byte[] bytes, String type) {
            this.status = status;
            this.bytes = bytes;
            this.type = type;
        }

        static Res json(int status, JsonElement e) {
            return new Res(status, e.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.headers = ex.getRequestHeaders();
            String path = ex.getRequestURI().getRawPath().substring(1);
            int slash = path.indexOf('/');
            r.svc = slash < 0 ? path : path.substring(0, slash);
            r.path = slash < 0 ? "" : URLDecoder.decode(path.substring(slash + 1).replace("+", "%2B"), "UTF-8");
            parse(ex.getRequestURI().getRawQuery(), r.q);
            r.raw = readAll(ex.getRequestBody());
            r.contentType = String.valueOf(r.headers.getFirst("Content-Type"));
            String body = new String(r.raw, StandardCharsets.UTF_8);
            if (r.contentType.contains("x-www-form-urlencoded")) parse(body, r.q);
            else if (r.contentType.contains("json") && !body.trim().isEmpty()) r.json = JsonParser.parseString(body);
            synchronized (db.root) {
                res = files(r);
                if (res == null) res = routes.dispatch(r);
            }
            if (res.type.startsWith("application/json")) {
                String base = "http://" + r.headers.getFirst("Host") + "/";
                res = new Res(res.status, new String(res.bytes, StandardCharsets.UTF_8).replace("{base}", base).getBytes(StandardCharsets.UTF_8), res.type);
            }
        } catch (Exception e) {
            e.printStackTrace();
            JsonObject err = new JsonObject();
            err.addProperty("code", "INTERNAL_ERROR");
            err.addProperty("message", String.valueOf(e));
            res = Res.json(500, err);
        }
        send(ex, res);
    }

    private static void send(HttpExchange ex, Res res) throws IOException {
        byte[] b = res.bytes;
        int status = res.status;
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Content-Type", res.type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (status == 200 && range != null && range.startsWith("bytes=") && !res.type.startsWith("application/json")) {
            String[] se = range.substring(6).split("-", 2);
            int from = se[0].isEmpty() ? 0 : Integer.parseInt(se[0]);
            int to = se.length > 1 && !se[1].isEmpty() ? Math.min(Integer.parseInt(se[1]), b.length - 1) : b.length - 1;
            if (from < b.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
                byte[] part = new byte[to - from + 1];
                System.arraycopy(b, from, part, 0, part.length);
                b = part;
                status = 206;
            }
        }
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : b.length == 0 ? -1 : b.length);
        if (!head && b.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(b);
            }
        }
        ex.close();
    }

    private static void parse(String s, Map<String, List<String>> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8");
            into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** files/ (downloads, policy pages and the questionnaire), eval/ (H5 pages, need ?auth=<access token>), ks3/ (object storage). */
    private Res files(Req r) throws Exception {
        boolean get = "GET".equals(r.method) || "HEAD".equals(r.method);
        if (r.path.contains("..")) return null;
        if ("files".equals(r.svc) && get) {
            if (r.path.startsWith("policy/") || r.path.equals("questionnaire.html")) return disk(db.dir.resolve("pages").resolve(r.path));
            Res up = blob("files/" + r.path);
            return up != null ? up : disk(db.dir.resolve("files").resolve(r.path));
        }
        if ("eval".equals(r.svc) && get) {
            if (routes.session("access", r.p("auth")) == null) return Routes.error(401, "UNAUTHORIZED", "auth is not a valid access token");
            return disk(db.dir.resolve("pages").resolve(r.path));
        }
        if ("ks3".equals(r.svc)) {
            if (get) return blob("ks3/" + r.path);
            if (!"PUT".equals(r.method)) return null;
            JsonObject ks3 = db.obj("ks3");
            String auth = String.valueOf(r.header("Authorization"));
            String ct = r.contentType == null || "null".equals(r.contentType) ? "" : r.contentType;
            String toSign = "PUT\n\n" + ct + "\n" + r.header("Date") + "\n/" + r.path;
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(Store.str(ks3, "secret_access_key").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String expect = "KSS " + Store.str(ks3, "access_key_id") + ":" + Base64.getEncoder().encodeToString(mac.doFinal(toSign.getBytes(StandardCharsets.UTF_8)));
            if (!expect.equals(auth)) return Routes.error(403, "SignatureDoesNotMatch", "KS3 signature does not match");
            db.blobs.put("ks3/" + r.path, r.raw);
            db.blobTypes.put("ks3/" + r.path, ct.isEmpty() ? "application/octet-stream" : ct);
            return new Res(200, new byte[0], "text/plain");
        }
        return null;
    }

    private Res blob(String key) {
        byte[] b = db.blobs.get(key);
        return b == null ? null : new Res(200, b, db.blobTypes.get(key));
    }

    private static Res disk(Path p) throws IOException {
        if (!Files.isRegularFile(p)) return Routes.error(404, "NOT_FOUND", "no such file");
        return new Res(200, Files.readAllBytes(p), type(p.getFileName().toString()));
    }

    static String type(String name) {
        String n = name.toLowerCase();
        String ext = n.substring(n.lastIndexOf('.') + 1);
        switch (ext) {
            case "html": return "text/html; charset=utf-8";
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "mp4": return "video/mp4";
            case "wav": return "audio/wav";
            case "pdf": return "application/pdf";
            case "txt": return "text/plain; charset=utf-8";
            default: return "application/octet-stream";
        }
    }
}
