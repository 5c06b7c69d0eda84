// Stand-in for the video SDK's analytics servers (the reporter's primary and fallback hosts): a local HTTPS server on
// port 443 of the loopback address, to which the tests' hosts file resolves both names, with a self-signed certificate
// for them (analytics.p12 next to this file; surefire's argLine makes it the tests' JVM's trust store). It keeps each
// report it is sent, read from the Base64 of the SDK's payload encoding stand-in, and answers 200.
package host.valsafen;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class AnalyticsServer implements AutoCloseable {
    private static final char[] PASSWORD = "analytics".toCharArray();

    private final HttpsServer server;
    /** The reports received, as the JSON the SDK serialized. */
    public final List<String> reports = new CopyOnWriteArrayList<>();

    public AnalyticsServer() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore())) {
            store.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            reports.add(new String(Base64.getUrlDecoder().decode(body), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    private static File keyStore() {
        for (String path : new String[]{"../stubs/host/valsafen/analytics.p12", "stubs/host/valsafen/analytics.p12"}) {
            if (new File(path).isFile()) return new File(path);
        }
        throw new IllegalStateException("analytics.p12 not found");
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
