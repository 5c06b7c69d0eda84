// Stand-in for the video SDK's licence server: a local HTTP server (loopback, a free port) that
// refuses every licence request with 403 and no licence in its body.
package host.valsafen;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LicenseServer implements AutoCloseable {

    private final HttpServer server;
    /** Paths of the requests received. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public LicenseServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
        });
        server.start();
    }

    /** The URL a player is given as its licence URL. */
    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/license";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
