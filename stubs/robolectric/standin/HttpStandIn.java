package standin;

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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Base of the local server stand-ins (tests and examples only): an HTTP or HTTPS server on
 * 127.0.0.1 that reads the query and form parameters of each request (a JSON body as the
 * parameter "json") and answers with the text that the subclass returns. HTTPS uses the self-signed certificate that the build makes in
 * target/tls (trusted by the test JVM through its trust store).
 */
public abstract class HttpStandIn {
    private static final String KEYSTORE = "target/tls/server.p12";

    /** Parameters of the last request per path, so a caller can see what reached the server. */
    public final Map<String, Map<String, String>> lastParams = new ConcurrentHashMap<>();
    /** Every request's path, in order. */
    public final List<String> paths = new CopyOnWriteArrayList<>();
    private HttpServer server;

    /** An answer with another HTTP status than 200. */
    protected static class HttpError extends RuntimeException {
        final int status;

        protected HttpError(int status, String body) {
            super(body);
            this.status = status;
        }
    }

    protected abstract String answer(String method, String path, Map<String, String> params, String authorization);

    /** Starts on the port (0: any free one); returns the port. */
    public int start(int port, boolean tls) throws Exception {
        // A stand-in left by an earlier Robolectric sandbox (another class loader) gives up its port
        String key = "standin." + getClass().getSimpleName();
        Object earlier = System.getProperties().remove(key);
        if (earlier instanceof HttpServer) {
            ((HttpServer) earlier).stop(0);
        }
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
        if (tls) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(KEYSTORE)) {
                keyStore.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, "changeit".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server = https;
        } else {
            server = HttpServer.create(address, 0);
        }
        server.createContext("/", this::handle);
        server.start();
        System.getProperties().put(key, server);
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            System.getProperties().remove("standin." + getClass().getSimpleName(), server);
            server = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new TreeMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(body);
        String content = body.toString(StandardCharsets.UTF_8);
        if (content.startsWith("{")) {
            params.put("json", content);
        } else {
            parse(content, params);
        }
        String path = exchange.getRequestURI().getPath();
        lastParams.put(path, params);
        paths.add(path);
        int status = 200;
        String text;
        try {
            text = answer(exchange.getRequestMethod(), path, params,
                    exchange.getRequestHeaders().getFirst("Authorization"));
        } catch (HttpError e) {
            status = e.status;
            text = e.getMessage();
        } catch (RuntimeException e) {
            status = 500;
            text = String.valueOf(e);
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parse(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
