/*
 * Stand-in for the broker's web API (an outside server that trades), not the broker: a plain recorder.
 * The basket form's orders are kept in memory and answered with the redirect to the app's redirect URL;
 * session/token checks the checksum and hands out an access token; orders lists the recorded orders of
 * today; a DELETE cancels one. Nothing is ever filled: an order waits (OPEN, TRIGGER PENDING, AMO REQ
 * RECEIVED) until it is cancelled. It also answers the app server's GetZMappingSpecificContentServlet
 * (scrip -> broker trading symbol and lot) from the shipped scrip data.
 * HTTPS: the JVM's https.proxyHost/https.proxyPort send a CONNECT to a small listener here, which ends
 * the tunnel with the stub certificate (keystore = javax.net.ssl.trustStore) and pipes the plain bytes
 * to the StubServer port, where the Host header picks the handler.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class BrokerServer {

    /** The app's key and secret as registered with the broker, and its registered redirect URL. */
    static final String API_KEY = "YOUR_API_KEY", API_SECRET = "YOUR_API_SECRET";
    static final String REDIRECT = "http://stockapp.example/india/kite";
    /** F&O lot sizes by underlying. */
    static final Map<String, Integer> LOTS = Map.of("NIFTY", 50, "BANKNIFTY", 15, "SBIN", 1500);

    static final List<Map<String, Object>> orders = new ArrayList<>();
    static final Set<String> requestTokens = ConcurrentHashMap.newKeySet(), accessTokens = ConcurrentHashMap.newKeySet();
    private static final SecureRandom random = new SecureRandom();
    private static long orderSeq;

    public static void register() {
        StubServer.route("stockapp.example", "/MobileApplicationServlet/GetZMappingSpecificContentServlet", BrokerServer::mapping);
        StubServer.route("kite.trade", "/connect/basket", BrokerServer::basket);
        StubServer.route("api.kite.trade", "/session/token", BrokerServer::session);
        StubServer.route("api.kite.trade", "/orders", BrokerServer::orders);
        int plain = Integer.parseInt(System.getProperty("http.proxyPort", "18080"));
        tlsProxy(Integer.parseInt(System.getProperty("https.proxyPort", String.valueOf(plain + 1))), plain);
    }

    /** script_name as ZerodhaManager.getModifyScrip makes it: "SBIN", "NIFTY-JAN24" or "NIFTY-JAN24-p-q". */
    static void mapping(HttpExchange ex) throws IOException {
        String s = StubServer.params(ex).getOrDefault("script_name", "");
        String[] p = s.split("-");
        String symbol = null;
        Integer lot = 1;
        if (p.length == 1 && MarketData.symbols().contains(s) && !MarketData.indices().contains(s)) {
            symbol = s;
        } else if ((p.length == 2 || p.length == 4) && p[1].matches("[A-Z]{3}\\d{2}") && LOTS.containsKey(p[0])
                && MarketData.symbols().contains(p[0])) {
            symbol = p[0] + p[1].substring(3) + p[1].substring(0, 3) + (p.length == 2 ? "FUT" : p[2] + p[3]);
            lot = LOTS.get(p[0]);
        }
        StubServer.reply(ex, 200, symbol == null ? "" : "{\"" + s + "\":\"" + symbol + "," + lot + "\"}");
    }

    static void basket(HttpExchange ex) throws IOException {
        Map<String, String> p = StubServer.params(ex);
        if (!API_KEY.equals(p.get("api_key"))) {
            StubServer.reply(ex, 400, "Invalid api_key");
            return;
        }
        List<Map<String, String>> basket = parseObjects(p.getOrDefault("data", ""));
        if (basket.isEmpty()) {
            StubServer.reply(ex, 400, "Empty basket");
            return;
        }
        synchronized (orders) {
            for (Map<String, String> o : basket)
                orders.add(newOrder(o));
        }
        String token = token();
        requestTokens.add(token);
        // The broker's basket page first has the user log in and confirm the orders; here they are
        // recorded and the redirect with a request_token follows straight away.
        ex.getResponseHeaders().set("Location", REDIRECT + "?request_token=" + token + "&status=success");
        StubServer.reply(ex, 302, "");
    }

    static Map<String, Object> newOrder(Map<String, String> o) {
        Map<String, Object> r = new LinkedHashMap<>();
        String type = o.getOrDefault("order_type", "MARKET"), variety = o.getOrDefault("variety", "regular");
        r.put("order_id", new SimpleDateFormat("yyMMdd").format(new Date()) + String.format("%06d", ++orderSeq));
        r.put("order_timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        r.put("status", variety.equals("amo") ? "AMO REQ RECEIVED" : type.startsWith("SL") ? "TRIGGER PENDING" : "OPEN");
        for (String k : new String[] {"tradingsymbol", "exchange", "transaction_type", "order_type", "product", "validity", "variety"})
            r.put(k, o.getOrDefault(k, ""));
        r.put("quantity", (int) number(o.get("quantity")));
        r.put("disclosed_quantity", (int) number(o.get("disclosed_quantity")));
        r.put("price", number(o.get("price")));
        r.put("trigger_price", number(o.get("trigger_price")));
        // These orders never get the fields the broker's order list adds as the exchange works on
        // an order, such as filled and pending quantity or status_message.
        r.put("average_price", 0.0);
        return r;
    }

    static void session(HttpExchange ex) throws IOException {
        Map<String, String> p = StubServer.params(ex);
        String rt = p.getOrDefault("request_token", "");
        if (!API_KEY.equals(p.get("api_key")) || !requestTokens.remove(rt)
                || !sha256(API_KEY + rt + API_SECRET).equals(p.get("checksum"))) {
            StubServer.reply(ex, 403, "{\"status\": \"error\", \"message\": \"Invalid request token or checksum\"}");
            return;
        }
        String at = token();
        accessTokens.add(at);
        // The broker's session answer also carries the user's id, name, e-mail and further tokens;
        // only access_token and user_type are given here.
        StubServer.reply(ex, 200, "{\"status\": \"success\", \"data\": {\"access_token\": \"" + at + "\", \"user_type\": \"individual\"}}");
    }

    /** GET /orders lists today's orders; DELETE /orders/<variety>/<order_id> cancels one. */
    static void orders(HttpExchange ex) throws IOException {
        Map<String, String> p = StubServer.params(ex);
        if (!API_KEY.equals(p.get("api_key")) || !accessTokens.contains(p.get("access_token"))) {
            // The broker's error bodies also name an error_type, such as TokenException; the ones
            // here carry only status and message.
            StubServer.reply(ex, 403, "{\"status\": \"error\", \"message\": \"Invalid api_key or access_token\"}");
            return;
        }
        String[] path = ex.getRequestURI().getPath().split("/");
        synchronized (orders) {
            if (ex.getRequestMethod().equals("GET") && path.length == 2) {
                String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                StringBuilder b = new StringBuilder("{\"status\": \"success\", \"data\": [");
                for (Map<String, Object> o : orders)
                    if (((String) o.get("order_timestamp")).startsWith(today))
                        b.append(b.charAt(b.length() - 1) == '[' ? "" : ", ").append(json(o));
                StubServer.reply(ex, 200, b.append("]}").toString());
                return;
            }
            if (ex.getRequestMethod().equals("DELETE") && path.length == 4)
                for (Map<String, Object> o : orders)
                    if (o.get("order_id").equals(path[3]) && o.get("variety").equals(path[2])) {
                        if (!o.get("status").toString().matches("OPEN|TRIGGER PENDING|AMO REQ RECEIVED"))
                            break;
                        o.put("status", "CANCELLED");
                        StubServer.reply(ex, 200, "{\"status\": \"success\", \"data\": {\"order_id\": \"" + path[3] + "\"}}");
                        return;
                    }
        }
        StubServer.reply(ex, 400, "{\"status\": \"error\", \"message\": \"No open order " + ex.getRequestURI().getPath() + "\"}");
    }

    /** The flat objects of a JSON array such as the basket's data: string and number values. */
    static List<Map<String, String>> parseObjects(String json) {
        List<Map<String, String>> list = new ArrayList<>();
        Matcher obj = Pattern.compile("\\{([^{}]*)\\}").matcher(json);
        Pattern pair = Pattern.compile("\"([^\"]*)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,\\s}]+))");
        while (obj.find()) {
            Map<String, String> m = new LinkedHashMap<>();
            Matcher f = pair.matcher(obj.group(1));
            while (f.find())
                m.put(f.group(1), f.group(2) != null ? f.group(2).replaceAll("\\\\(.)", "$1") : f.group(3));
            list.add(m);
        }
        return list;
    }

    static String json(Map<String, Object> o) {
        StringBuilder b = new StringBuilder("{");
        for (Map.Entry<String, Object> e : o.entrySet()) {
            b.append(b.length() > 1 ? ", " : "").append('"').append(e.getKey()).append("\": ");
            b.append(e.getValue() instanceof String ? "\"" + ((String) e.getValue()).replace("\\", "\\\\").replace("\"", "\\\"") + "\"" : e.getValue());
        }
        return b.append('}').toString();
    }

    static double number(String s) {
        try {
            return s == null || s.isEmpty() ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String token() {
        String abc = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 32; i++)
            b.append(abc.charAt(random.nextInt(abc.length())));
        return b.toString();
    }

    static String sha256(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)))
                b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Listens for CONNECT host:443, ends the TLS there and pipes the plain bytes to the StubServer port. */
    static void tlsProxy(int port, int plainPort) {
        SSLContext ctx;
        ServerSocket ss;
        try {
            KeyStore ks = KeyStore.getInstance("JKS");
            char[] pw = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                ks.load(in, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            ss = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        } catch (Exception e) {
            System.err.println("BrokerServer: no HTTPS on port " + port + ": " + e);
            return;
        }
        daemon(() -> {
            while (true) {
                try {
                    Socket s = ss.accept();
                    daemon(() -> tunnel(s, ctx, plainPort));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    static void tunnel(Socket s, SSLContext ctx, int plainPort) {
        try {
            InputStream in = s.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
                int c = in.read();
                if (c < 0)
                    throw new IOException("closed");
                head.write(c);
            }
            if (!head.toString(StandardCharsets.ISO_8859_1).startsWith("CONNECT ")) {
                s.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                s.close();
                return;
            }
            s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            s.getOutputStream().flush();
            SSLSocket tls = (SSLSocket) ctx.getSocketFactory().createSocket(s, "127.0.0.1", s.getPort(), true);
            tls.setUseClientMode(false);
            Socket plain = new Socket("127.0.0.1", plainPort);
            daemon(() -> pipe(tls, plain));
            pipe(plain, tls);
        } catch (Exception e) {
            close(s);
        }
    }

    static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException e) {
            // either side closed
        }
        close(from);
        close(to);
    }

    static void close(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            // already closed
        }
    }

    static void daemon(Runnable r) {
        Thread t = new Thread(r, "broker-tls");
        t.setDaemon(true);
        t.start();
    }
}
