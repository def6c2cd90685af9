// Stub of the analytics collector (the real one can't be had here): it receives the library's
// uploads, checks each one's "sign" header against md5("HDC" + body + key), prints each event and
// answers 200, or 403 for a bad sign. Run it with
//   java stubs/server/stubserver/Collector.java [port] [key]      (defaults 8701 and "demo-key")
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class Collector {

    private final String key;
    private final List<String> received = new ArrayList<>();
    private HttpServer server;

    public Collector(String key) {
        this.key = key;
    }

    public static void main(String[] args) throws IOException {
        Collector collector = new Collector(args.length > 1 ? args[1] : "demo-key");
        int port = collector.start(args.length > 0 ? Integer.parseInt(args[0]) : 8701);
        System.out.println("Collector on http://127.0.0.1:" + port + "/hdc");
    }

    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The bodies accepted so far, each an event object or an array of them. */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String sign = exchange.getRequestHeaders().getFirst("sign");
        boolean good = md5("HDC" + body + key).equals(sign);
        System.out.println("Collector gameid=" + exchange.getRequestHeaders().getFirst("gameid")
                + " sign " + (good ? "ok" : "BAD") + ": " + body);
        if (good) {
            synchronized (this) {
                received.add(body);
            }
        }
        exchange.sendResponseHeaders(good ? 200 : 403, -1);
        exchange.close();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
