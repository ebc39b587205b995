/*
 * Stand-in for the remote hosts the app names (cdn.example, downloads.example,
 * cdn.stickers.example, cdn.keyboard.example) and for the Imoji sticker service
 * (api.imoji.example), which can't be had here. One local HTTP (port 80) and HTTPS (port 443)
 * server: a request for http(s)://HOST/PATH gets the file stubs/hosts/HOST/PATH; the Imoji host
 * also answers the Imoji stand-in's API from the data in stubs/hosts/api.imoji.example/data.
 * Runs and tests map the host names to this machine (stubs/hosts.txt).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers each request from one handler: the Host header, without its port, picks a folder under
 * the root and the path picks a file in it. On the Imoji host the API paths are answered instead,
 * from JSON loaded at start plus imojis created since, which are held in memory under the lock on
 * created and lost when the process ends.
 */
public final class StubServer implements HttpHandler {
    private static final String IMOJI_HOST = "api.imoji.example";
    private static boolean started;

    private final File root;
    private final JSONArray imojis;
    private final JSONArray categories;
    /** The user's created imojis by id, and their pictures. */
    private final Map<String, JSONObject> created = new LinkedHashMap<>();
    private final Map<String, byte[]> createdImages = new LinkedHashMap<>();

    private StubServer(File root) throws Exception {
        this.root = root;
        File data = new File(root, IMOJI_HOST + "/data");
        imojis = new JSONArray(read(new File(data, "imojis.json")));
        categories = new JSONArray(read(new File(data, "categories.json")));
    }

    /**
     * Starts the server once per process, on the ports given by stub.http.port and stub.https.port
     * (80 and 443 by default), serving stub.root with the key in stub.keystore.
     */
    public static synchronized void start() throws Exception {
        // A later call in the same process does nothing, even when the ports were found taken.
        if (started) {
            return;
        }
        StubServer handler = new StubServer(new File(System.getProperty("stub.root", "stubs/hosts")));
        InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        try {
            HttpServer http = HttpServer.create(
                    new InetSocketAddress(loopback, Integer.getInteger("stub.http.port", 80)), 50);
            HttpsServer https = HttpsServer.create(
                    new InetSocketAddress(loopback, Integer.getInteger("stub.https.port", 443)), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext(System.getProperty("stub.keystore"))));
            for (HttpServer server : new HttpServer[] {http, https}) {
                server.createContext("/", handler);
                server.setExecutor(Executors.newFixedThreadPool(4, r -> {
                    Thread thread = new Thread(r, "stub-server");
                    thread.setDaemon(true);
                    return thread;
                }));
                server.start();
            }
        } catch (BindException e) {
            System.err.println("stub server: ports taken, using the server already there: " + e.getMessage());
        }
        started = true;
    }

    private static SSLContext sslContext(String keystore) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, "stubpass".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "stubpass".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
            if (IMOJI_HOST.equals(host) && imoji(exchange, path)) {
                return;
            }
            File file = new File(root, host + path);
            // The canonical-path check keeps a host or path with .. from reaching files outside
            // the root; a folder or a missing file gives 404.
            if (!file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator) || !file.isFile()) {
                send(exchange, 404, "text/plain", ("not found: " + host + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The Imoji stand-in's API; false for a path that is a plain file. */
    private boolean imoji(HttpExchange exchange, String path) throws Exception {
        String method = exchange.getRequestMethod();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String base = (exchange instanceof com.sun.net.httpserver.HttpsExchange ? "https://" : "http://") + IMOJI_HOST + "/";
        JSONArray result = new JSONArray();
        String key = "imojis";
        if (path.equals("/categories")) {
            key = "categories";
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.getJSONObject(i);
                if (category.getString("classification").equalsIgnoreCase(query.getOrDefault("classification", "trending"))) {
                    result.put(new JSONObject().put("id", category.getString("id"))
                            .put("title", category.getString("title"))
                            .put("preview", withUrls(byId(category.getString("preview")), base)));
                }
            }
        } else if (path.equals("/search")) {
            String term = query.getOrDefault("term", "").toLowerCase();
            for (JSONObject imoji : all()) {
                // Matches a whole tag, not part of one, and ignores case: the tags array as JSON
                // text must contain the term in quotes, so term cat finds tag "cat" but not
                // "catnip".
                if (imoji.getJSONArray("tags").toString().toLowerCase().contains("\"" + term + "\"")) {
                    result.put(withUrls(imoji, base));
                }
            }
        } else if (path.equals("/featured")) {
            int count = Integer.parseInt(query.getOrDefault("count", "30"));
            for (int i = 0; i < imojis.length() && i < count; i++) {
                result.put(withUrls(imojis.getJSONObject(i), base));
            }
        } else if (path.equals("/collection")) {
            synchronized (created) {
                for (JSONObject imoji : created.values()) {
                    result.put(withUrls(imoji, base));
                }
            }
        } else if (path.equals("/imoji") && method.equals("POST")) {
            byte[] image = readAll(exchange.getRequestBody());
            JSONArray tags = new JSONArray();
            for (String tag : query.getOrDefault("tags", "").split(",")) {
                if (!tag.isEmpty()) {
                    tags.put(tag);
                }
            }
            JSONObject imoji;
            synchronized (created) {
                // Ids run created-1-..., created-2-...; the size alone could repeat after a
                // delete, so the nanosecond clock is added.
                imoji = new JSONObject().put("id", "created-" + (created.size() + 1) + "-" + System.nanoTime())
                        .put("tags", tags).put("animated", false);
                created.put(imoji.getString("id"), imoji);
                createdImages.put(imoji.getString("id"), image);
            }
            sendJson(exchange, withUrls(imoji, base));
            return true;
        } else if (path.startsWith("/imoji/") && method.equals("DELETE")) {
            String id = URLDecoder.decode(path.substring("/imoji/".length()), "UTF-8");
            boolean removed;
            synchronized (created) {
                removed = created.remove(id) != null;
                createdImages.remove(id);
            }
            if (removed) {
                sendJson(exchange, new JSONObject().put("removed", id));
            } else {
                send(exchange, 404, "text/plain", ("no imoji " + id).getBytes(StandardCharsets.UTF_8));
            }
            return true;
        } else if (path.startsWith("/img/")) {
            // /img/<id>_<size>.<png|gif>: every size is the one picture of that imoji
            String name = path.substring("/img/".length());
            // lastIndexOf keeps ids that contain underscores whole: created-1-5_full.png gives id
            // created-1-5 and extension png. A name with no underscore throws here and becomes a
            // 500.
            String id = name.substring(0, name.lastIndexOf('_'));
            String extension = name.substring(name.lastIndexOf('.') + 1);
            byte[] image;
            synchronized (created) {
                image = createdImages.get(id);
            }
            File file = new File(root, IMOJI_HOST + "/img/" + id + "." + extension);
            if (image == null && file.isFile()) {
                image = Files.readAllBytes(file.toPath());
            }
            if (image == null) {
                send(exchange, 404, "text/plain", ("no image " + name).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, contentType(file.getName()), image);
            }
            return true;
        } else {
            return false;
        }
        sendJson(exchange, new JSONObject().put(key, result));
        return true;
    }

    private List<JSONObject> all() throws Exception {
        List<JSONObject> all = new ArrayList<>();
        for (int i = 0; i < imojis.length(); i++) {
            all.add(imojis.getJSONObject(i));
        }
        synchronized (created) {
            all.addAll(created.values());
        }
        return all;
    }

    private JSONObject byId(String id) throws Exception {
        for (JSONObject imoji : all()) {
            if (imoji.getString("id").equals(id)) {
                return imoji;
            }
        }
        throw new IllegalStateException("no imoji " + id);
    }

    /** The imoji with the URL of each size and format. */
    private static JSONObject withUrls(JSONObject imoji, String base) throws Exception {
        JSONObject urls = new JSONObject();
        String id = imoji.getString("id");
        for (String size : new String[] {"thumbnail", "resolution320", "full"}) {
            urls.put(size + "_png", base + "img/" + id + "_" + size + ".png");
            if (imoji.getBoolean("animated")) {
                urls.put(size + "_gif", base + "img/" + id + "_" + size + ".gif");
            }
        }
        // Copies the imoji before adding urls, so the stored data and the created map never gain a
        // urls field.
        return new JSONObject(imoji.toString()).put("urls", urls);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) {
            return "application/json";
        } else if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".gif")) {
            return "image/gif";
        } else if (name.endsWith(".jpg")) {
            return "image/jpeg";
        }
        return "application/octet-stream";
    }

    private static void sendJson(HttpExchange exchange, JSONObject json) throws IOException {
        send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the server alone, for trying the app by hand: java stubserver.StubServer */
    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }
}
