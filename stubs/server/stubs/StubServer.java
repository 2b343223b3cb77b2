/*
 * Stand-in for the outside servers the app calls (its own MobileApplicationServlet host, the news feeds,
 * the broker). Not part of the app: it runs beside it, on this machine only. The JVM that runs the app is
 * pointed at it by a setting (http.proxyHost/http.proxyPort), so the app's own URLs stay as they are and
 * every request reaches this proxy with an absolute URI; it is answered by the handler routed to that
 * host and path prefix. Start: StubServer.start() (tests, the start command) or main().
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StubServer {

    private static HttpServer server;
    private static final Map<String, HttpHandler> routes = new ConcurrentHashMap<>();

    /** Starts the proxy once, on http.proxyPort (default 18080), and registers every stand-in's routes. */
    public static synchronized void start() throws IOException {
        if (server != null)
            return;
        int port = Integer.parseInt(System.getProperty("http.proxyPort", "18080"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StubServer::dispatch);
        server.setExecutor(Executors.newCachedThreadPool());
        AppServer.register();
        ChartServlet.register();
        NewsServer.register();
        BrokerServer.register();
        server.start();
    }

    /** Routes requests for host whose path starts with pathPrefix to handler (the longest prefix wins). */
    public static void route(String host, String pathPrefix, HttpHandler handler) {
        routes.put(host + pathPrefix, handler);
    }

    private static void dispatch(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host").split(":")[0];
        String key = host + uri.getPath();
        HttpHandler best = null;
        int bestLen = -1;
        for (Map.Entry<String, HttpHandler> e : routes.entrySet()) {
            if (key.startsWith(e.getKey()) && e.getKey().length() > bestLen) {
                best = e.getValue();
                bestLen = e.getKey().length();
            }
        }
        try {
            if (best == null)
                reply(ex, 404, "");
            else
                best.handle(ex);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, "");
        }
    }

    /** The query parameters and, for a form POST, the body's parameters (decoded). */
    public static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        in.transferTo(buf);
        parse(buf.toString(StandardCharsets.UTF_8), p);
        return p;
    }

    private static void parse(String s, Map<String, String> p) {
        if (s == null || s.isEmpty())
            return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    public static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0)
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        ex.close();
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("stub server on 127.0.0.1:" + System.getProperty("http.proxyPort", "18080"));
    }
}
