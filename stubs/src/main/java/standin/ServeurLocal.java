// Stand-in for the game host (Minecraft 1.21.1): what the local stand-in services share: an HTTP server on 127.0.0.1 and the sending of a reply.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

final class ServeurLocal {
    private ServeurLocal() {
    }

    /** An HTTP server on 127.0.0.1 (port 0: any free one), handling requests on daemon threads of that name; not started. */
    static HttpServer ouvrir(int port, String nom) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, nom);
            t.setDaemon(true);
            return t;
        }));
        return http;
    }

    /** The server's base address. */
    static String url(HttpServer http) {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    static void envoyer(HttpExchange ex, int statut, String type, String corps) throws IOException {
        envoyer(ex, statut, type, corps.getBytes(StandardCharsets.UTF_8));
    }

    /** Sends the status, content type and body (none when empty). */
    static void envoyer(HttpExchange ex, int statut, String type, byte[] corps) throws IOException {
        ex.getResponseHeaders().set("content-type", type);
        ex.sendResponseHeaders(statut, corps.length == 0 ? -1 : corps.length);
        if (corps.length > 0) {
            try (OutputStream o = ex.getResponseBody()) {
                o.write(corps);
            }
        }
    }
}
