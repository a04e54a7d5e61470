/*
 * Stand-in for the store's backend, which can't be had here: a small working HTTP server on
 * 127.0.0.1 (port from the "store.port" system property, 0 for any free one). It answers the
 * API URL's form POSTs by their controller and action, and the web paths AppConfig appends to the
 * store's web URL, from the data files in stubs/stubstore/data and the state it keeps in memory.
 * Run it alone with the README's command; tests and the example start it in-process.
 */
package stubstore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StoreServer {

    /** Answers one request: its form and query fields in, the reply's body out. */
    public interface Handler {
        String handle(Map<String, String> fields) throws JSONException;
    }

    /** Where the API URL is served; web paths are served under "/" beside it. */
    public static final String API_PATH = "/api";

    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final Map<String, String> contentTypes = new ConcurrentHashMap<>();
    /** The catalogue: the top-level keys of every data file, merged. */
    public final JSONObject data = new JSONObject();
    /** The state kept while the server runs, by area. */
    public final StoreState state = new StoreState();
    private HttpServer server;
    private final File dataDir = new File(System.getProperty("store.data", "stubs/stubstore/data"));
    /** Every catalogue image is this one placeholder picture, read once. */
    private final byte[] placeholder;

    public StoreServer() throws IOException, JSONException {
        File[] files = dataDir.listFiles((d, name) -> name.endsWith(".json"));
        if (files == null) {
            throw new IOException("no store data in " + dataDir.getAbsolutePath());
        }
        for (File file : files) {
            JSONObject part = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (java.util.Iterator<String> keys = part.keys(); keys.hasNext(); ) {
                String key = keys.next();
                data.put(key, part.get(key));
            }
        }
        placeholder = Files.readAllBytes(new File(dataDir, "placeholder.png").toPath());
        // each area of the store registers its actions and paths here
        StorePayments.register(this);
        StoreCashfree.register(this);
        StoreAccount.register(this);
        StoreHome.register(this);
        StoreCategories.register(this);
        StoreCart.register(this);
        StoreProduct.register(this);
        StoreCheckout.register(this);
    }

    /** Serves an API action ("controller/action") or a web path ("app/page"). */
    public void on(String name, Handler handler) {
        handlers.put(name, handler);
    }

    /** Serves a web path as a page of the given content type instead of JSON. */
    public void onPage(String name, String contentType, Handler handler) {
        contentTypes.put(name, contentType);
        handlers.put(name, handler);
    }

    public StoreServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The API URL a caller passes to the loaders. */
    public String apiUrl() {
        return "http://127.0.0.1:" + port() + API_PATH;
    }

    /** The store's web URL, to which AppConfig's paths are appended. */
    public String webUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().startsWith(data.optString("image_base", "/images/"))) {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, placeholder.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(placeholder);
            }
            return;
        }
        Map<String, String> fields = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), fields);
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String text = new String(body, StandardCharsets.UTF_8);
        if (contentType != null && contentType.startsWith("application/json")) {
            fields.put("json", text);
        } else {
            parseForm(text, fields);
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization != null) {
            fields.put("authorization", authorization);
        }
        String path = exchange.getRequestURI().getPath();
        String name = path.equals(API_PATH) ? fields.get("controller") + "/" + fields.get("action") : path.substring(1);
        fields.put("path", name);
        Handler handler = handlers.get(name);
        int code = 200;
        String reply;
        try {
            if (handler == null) {
                code = 404;
                reply = Replies.error("Unknown request " + name).toString();
            } else {
                reply = handler.handle(fields);
            }
        } catch (Exception e) {
            code = 500;
            reply = Replies.error(String.valueOf(e.getMessage())).toString();
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentTypes.getOrDefault(name, "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> fields) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            fields.put(key, value);
        }
    }

    /** Starts the server until the process is stopped: the README's command. */
    public static void main(String[] args) throws Exception {
        StoreServer store = new StoreServer().start(Integer.getInteger("store.port", 8089));
        System.out.println("Stand-in store: API URL " + store.apiUrl() + ", web URL " + store.webUrl());
    }
}
