// Common part of the stand-in servers on this machine (for the help bot, Drive and YouTube servers): an HTTP server at
// the address a setting names, with its request and reply plumbing.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class LocalServer {
    private LocalServer() {
    }

    /**
     * A new, empty server on the host and port of this address. One that an earlier start left on that port (in
     * this process) is stopped first, so each start begins with no state.
     */
    static HttpServer serve(String address) throws IOException {
        URI uri = URI.create(address);
        String key = "stand-in server " + uri.getPort();
        HttpServer earlier = (HttpServer) System.getProperties().remove(key);
        if (earlier != null) {
            earlier.stop(0);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.start();
        System.getProperties().put(key, server);
        return server;
    }

    static String path(String address) {
        return URI.create(address).getPath();
    }

    static byte[] body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
        }
        return out.toByteArray();
    }

    /** The query string's or a form body's fields. */
    static Map<String, String> fields(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return fields;
    }

    static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
