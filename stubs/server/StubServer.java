// Stand-in for every host the app talks to: its REST API, its account (OAuth2) server, the terms
// host, Vimeo's API, Google/Firebase storage and the vendor's web pages. One local HTTPS server on
// 127.0.0.1 serves them all by path from one in-memory Model (handlers: Account, Posts, People,
// Media). StubServer.start() starts it once per process; pointApp(context) points the app at it.
package server;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.valdavo.andauthclientproject.AuthClientManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class StubServer {
    private static final String PASSWORD = "stubserver";
    private static StubServer running;

    /** For tests: while set, the encoding service's progress calls answer 503 (it is unavailable). */
    public static volatile boolean encodingUnavailable;

    final Model model = new Model();
    private final HttpsServer http;
    private final List<Route> routes = new ArrayList<>();

    /** Starts the server on 127.0.0.1 (port from -Dstub.server.port, else a free one) once; returns its port. */
    public static synchronized int start() {
        if (running == null) {
            try {
                running = new StubServer(Integer.getInteger("stub.server.port", 0));
            } catch (Exception e) {
                throw new IllegalStateException("stub server failed to start", e);
            }
        }
        return running.http.getAddress().getPort();
    }

    /** "127.0.0.1:PORT", the one host the app is pointed at. */
    public static String host() {
        return "127.0.0.1:" + start();
    }

    /** The running server's data, for tests that check what the app did. */
    public static Model model() {
        start();
        return running.model;
    }

    /**
     * Points the app at this server: UrlHelper's host setting ("serverHost" in the "UrlType"
     * preferences) and the account server's base URL.
     */
    public static void pointApp(Context context) {
        context.getSharedPreferences("UrlType", Context.MODE_PRIVATE).edit().putString("serverHost", host()).commit();
        AuthClientManager.setBaseUrl(context, "https://" + host());
    }

    public static void main(String[] args) throws Exception {
        System.out.println("stub server on https://" + host());
    }

    private StubServer(int port) throws Exception {
        File keyStore = keyStore();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        // The process's preferred TLS provider: under Robolectric that is Conscrypt, which breaks
        // the JDK's own TLS once it is first in the provider list.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext serverTls = SSLContext.getInstance("TLS");
        serverTls.init(kmf.getKeyManagers(), null, null);
        trustInThisProcess(keyStore, ks);

        http = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 64);
        http.setHttpsConfigurator(new HttpsConfigurator(serverTls));
        http.setExecutor(Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::exchange);
        model.setBase("https://127.0.0.1:" + http.getAddress().getPort());
        new Account(model).routes(this);
        new Posts(model).routes(this);
        new People(model).routes(this);
        new Media(model).routes(this);
        http.start();
    }

    // ---- TLS ----------------------------------------------------------------------------------

    /**
     * A self-signed key pair for 127.0.0.1, made once by the JDK's keytool under target/ (the JDK
     * has no public API for certificates) and reused by later runs.
     */
    private static File keyStore() throws IOException, InterruptedException {
        File dir = new File(System.getProperty("stub.server.dir", "target/stub-server"));
        File file = new File(dir, "server.p12");
        if (file.isFile()) return file;
        dir.mkdirs();
        File tmp = File.createTempFile("server", ".p12", dir);
        tmp.delete();
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-keystore", tmp.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD,
                "-keypass", PASSWORD, "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1,dns:localhost").redirectErrorStream(true).start();
        String out = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
        Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.ATOMIC_MOVE);
        return file;
    }

    /**
     * Makes every HTTPS client of this process trust the certificate: the trust store that OkHttp
     * (Retrofit, Glide) reads through the platform TrustManagerFactory, the default SSLContext, and
     * HttpsURLConnection's default factory (Volley, AppAuth). Only this certificate is trusted, so
     * nothing in the process can reach an outside HTTPS host.
     */
    private static void trustInThisProcess(File file, KeyStore ks) throws Exception {
        System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(client);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
    }

    // ---- routing ------------------------------------------------------------------------------

    interface Handler {
        Res handle(Req r) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    /** Adds a route; "{x}" matches one path segment, a trailing "**" the rest of the path. */
    void on(String method, String path, Handler handler) {
        String regex = Pattern.quote(path).replace("**", "\\E(.+)\\Q").replaceAll("\\{[a-zA-Z]+\\}", "\\\\E([^/]+)\\\\Q");
        routes.add(new Route(method, Pattern.compile(regex), handler));
    }

    private void exchange(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req req = new Req(ex);
            synchronized (model) {
                res = dispatch(req);
            }
        } catch (Fail f) {
            res = Res.json(f.status, Json.obj("code", f.status, "message", f.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            res = Res.json(500, Json.obj("code", 500, "message", String.valueOf(e)));
        }
        res.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        if (res.type != null) ex.getResponseHeaders().set("Content-Type", res.type);
        ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(res.body);
        }
    }

    private Res dispatch(Req req) throws Exception {
        for (Route route : routes) {
            if (!route.method.equals(req.method)) continue;
            Matcher m = route.pattern.matcher(req.path);
            if (!m.matches()) continue;
            req.args = new String[m.groupCount()];
            for (int i = 0; i < req.args.length; i++) req.args[i] = m.group(i + 1);
            return route.handler.handle(req);
        }
        throw new Fail(404, "no " + req.method + " " + req.path);
    }

    // ---- request and response -----------------------------------------------------------------

    /** A request: "//" runs in the path are collapsed, query and form fields read into one map. */
    static final class Req {
        final String method, path, host;
        final Map<String, String> query = new LinkedHashMap<>(), form = new LinkedHashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Headers headers;
        final byte[] body;
        String[] args;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            // "//posts/v1/…" parses as authority "posts"; put it back before collapsing the slashes.
            java.net.URI uri = ex.getRequestURI();
            String rawPath = uri.getScheme() == null && uri.getRawAuthority() != null
                    ? "//" + uri.getRawAuthority() + uri.getRawPath() : uri.getRawPath();
            path = URLDecoder.decode(rawPath.replace("+", "%2B"), StandardCharsets.UTF_8).replaceAll("/{2,}", "/");
            headers = ex.getRequestHeaders();
            String h = headers.getFirst("Host");
            host = h == null ? "127.0.0.1" : h;
            body = readAll(ex.getRequestBody());
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) parse(raw.replace("+", "%2B"), query);
            String type = headers.getFirst("Content-Type");
            type = type == null ? "" : type.toLowerCase(Locale.ROOT);
            if (type.startsWith("application/x-www-form-urlencoded")) parse(new String(body, StandardCharsets.UTF_8), form);
            else if (type.startsWith("multipart/form-data")) multipart(type);
        }

        private static void parse(String text, Map<String, String> into) {
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        private void multipart(String type) {
            Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(headers.getFirst("Content-Type"));
            if (!bm.find()) return;
            byte[] boundary = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, boundary, 0);
            while (pos >= 0) {
                int headStart = pos + boundary.length + 2;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
                int next = indexOf(body, boundary, headStart);
                if (headEnd < 0 || next < 0) break;
                String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                if (name.find()) {
                    if (head.contains("filename=")) files.put(name.group(1), content);
                    else form.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }

        private static int indexOf(byte[] data, byte[] what, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
                for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
                return i;
            }
            return -1;
        }

        String arg(int i) {
            return args[i];
        }

        /** A form field, else a query field, else null. */
        String param(String name) {
            String v = form.get(name);
            return v != null ? v : query.get(name);
        }

        String param(String name, String otherwise) {
            String v = param(name);
            return v == null ? otherwise : v;
        }

        int intParam(String name, int otherwise) {
            try {
                return Integer.parseInt(param(name, "").trim());
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }

        /** A toggle field: 1/0, true/false and Y/N are all accepted. */
        boolean flag(String name) {
            String v = param(name, "").trim().toLowerCase(Locale.ROOT);
            return v.equals("1") || v.equals("true") || v.equals("y");
        }

        /** The Bearer token: null without the header, "" for "Bearer " with nothing after it. */
        String bearer() {
            String a = headers.getFirst("Authorization");
            if (a == null) return null;
            return a.regionMatches(true, 0, "Bearer", 0, 6) ? a.substring(6).trim() : a.trim();
        }

        /**
         * The signed-in user (guest or member); null for an anonymous viewer; 401 for a bad token.
         * A token of an account closed without revoking it still verifies (its channel answers 411).
         */
        Model.User viewer(Model m) {
            String token = bearer();
            if (token == null || token.isEmpty()) return null;
            Model.User u = m.byAccessToken(token);
            if (u == null) throw new Fail(401, "invalid or expired token");
            return u;
        }

        /** A signed-in user, guest or member. */
        Model.User account(Model m) {
            Model.User u = viewer(m);
            if (u == null) throw new Fail(401, "sign-in required");
            return u;
        }

        /** A signed-in member (writes need one). */
        Model.User member(Model m) {
            Model.User u = account(m);
            if (!"member".equals(u.kind)) throw new Fail(403, "members only");
            return u;
        }

        /** "https://host:port" as the client addressed this server. */
        String origin() {
            return "https://" + host;
        }
    }

    static final class Res {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Res json(JsonElement body) {
            return json(200, body);
        }

        static Res json(int status, JsonElement body) {
            return new Res(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        }

        /** 200 with an empty JSON object, for calls whose body the app ignores. */
        static Res ok() {
            return json(new JsonObject());
        }

        static Res html(int status, String html) {
            return new Res(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        static Res bytes(Model.Blob blob) {
            return new Res(200, blob.type, blob.bytes);
        }

        static Res redirect(String location) {
            Res r = html(302, "<a href=\"" + location + "\">continue</a>");
            r.headers.put("Location", location);
            return r;
        }
    }

    /** Ends a request with a status code the app branches on. */
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
