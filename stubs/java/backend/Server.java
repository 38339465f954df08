/*
 * Stand-in for the app's backend (the API hosts the code names, which cannot be had): a small
 * HTTP/HTTPS server on 127.0.0.1:80 and :443. It answers by the `c` and `a` parameters whatever
 * the host, from the data in stubs/data and from what the app posts, kept in memory.
 * Paths under /_stub/ let tests and the start command read what was posted (the SMS outbox, …).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Server {
    /** A call of the backend: answers a Map/List (sent as JSON) or a String (sent as it is). */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final Map<String, Handler> CALLS = new HashMap<>();
    private static HttpServer http;
    private static HttpsServer https;

    static {
        Pages.register();
        MyData.register();
        FindCar.register();
        SeriesData.register();
        NewsData.register();
        VideoData.register();
        Account.register();
        Comments.register();
        CarData.register();
        BenefitData.register();
        Version.register();
        Profile.register();
    }

    /** Registers the call answered for `c=controller&a=action`. */
    static void on(String controller, String action, Handler handler) {
        CALLS.put(controller + "/" + action, handler);
    }

    public static synchronized void start() throws Exception {
        if (http != null) {
            return;
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        http.createContext("/", Server::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", Server::serve);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/stubs.jks"))) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            Req req = new Req(ex.getRequestMethod(), ex.getRequestURI(), readAll(ex.getRequestBody()));
            Object answer;
            String type = "application/json; charset=utf-8";
            Handler handler = CALLS.get(req.get("c") + "/" + req.get("a"));
            if (req.path.startsWith("/_stub/")) {
                // GET reads what is kept under a name; POST adds the posted fields as a row (a test
                // publishing, say, a new app version); DELETE drops those rows again.
                if ("POST".equals(req.method)) {
                    Store.rows(req.path.substring(7)).add(req.params());
                } else if ("DELETE".equals(req.method)) {
                    Store.rows(req.path.substring(7)).clear();
                }
                // a copy, taken under the list's lock, so rows the app posts meanwhile do not break the JSON
                answer = new ArrayList<>(Store.rows(req.path.substring(7)));
            } else if (handler != null) {
                answer = handler.handle(req);
            } else if (Profile.avatar(req.path) != null) {
                send(ex, 200, "image/png", Profile.avatar(req.path));
                return;
            } else if (Pages.isImage(req.path)) {
                send(ex, 200, "image/png", Pages.image());
                return;
            } else if (req.path.endsWith(".apk")) {
                send(ex, 200, "application/vnd.android.package-archive", Pages.apk(req.path));
                return;
            } else if (req.has("c") || req.has("a")) {
                send(ex, 404, "text/plain", "no such call".getBytes(StandardCharsets.UTF_8));
                return;
            } else {
                answer = Pages.page(req);
                type = "text/html; charset=utf-8";
            }
            if (answer instanceof String) {
                if (!((String) answer).startsWith("{") && !((String) answer).startsWith("[")) {
                    type = ((String) answer).startsWith("<") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8";
                }
                send(ex, 200, type, ((String) answer).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, type, GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the stand-in alone until the process ends. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend stand-in on 127.0.0.1:80 and :443");
        Thread.currentThread().join();
    }
}
