// Stand-in for AWS MediaTailor's endpoint: a local HTTP server (the JDK's com.sun.net.httpserver) under the default
// licence's domain, which the tests' hosts file resolves to the loopback address. A POST to /v1/session/<config>/<path>
// opens a session with the ads parameters of its JSON body and answers with the session's manifest URL
// (/v1/master/<session>/<path>); the session's manifest and the files it names are those of the origin directory,
// stitched with no ads. Unknown sessions and files are answered 404. It keeps each session's ads parameters.
package host.mediatailor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import host.web.MediaServer;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONException;
import org.json.JSONObject;

public final class MediaTailorServer implements AutoCloseable {
    /** The ads parameters of each session, in the order the sessions were opened (a session's id is its index). */
    public final List<JSONObject> sessions = new CopyOnWriteArrayList<>();
    private final File origin;
    private final HttpServer server;

    public MediaTailorServer(File origin) throws IOException {
        this.origin = origin;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v1/", this::serve);
        server.start();
    }

    /** The session initialization URL of a path of the origin, under one playback configuration. */
    public String sessionUrl(String config, String path) {
        return "http://" + MediaServer.HOST + ":" + server.getAddress().getPort() + "/v1/session/" + config + "/" + path;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/", 5);
        byte[] body = null;
        if (parts.length == 5 && parts[2].equals("session") && exchange.getRequestMethod().equals("POST")) {
            try {
                String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JSONObject params = request.isEmpty() ? new JSONObject() : new JSONObject(request);
                sessions.add(params.optJSONObject("adsParams") == null ? new JSONObject() : params.getJSONObject("adsParams"));
                String session = String.valueOf(sessions.size() - 1);
                body = new JSONObject().put("manifestUrl", "/v1/master/" + session + "/" + parts[4])
                    .put("trackingUrl", "/v1/tracking/" + session).toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                exchange.sendResponseHeaders(400, -1);
                exchange.close();
                return;
            }
        } else if (parts.length == 5 && parts[2].equals("master") && parts[3].matches("\\d+")
            && Integer.parseInt(parts[3]) < sessions.size() && !parts[4].contains("..")) {
            File file = new File(origin, parts[4]);
            if (file.isFile()) body = Files.readAllBytes(file.toPath());
        }
        MediaServer.respond(exchange, body);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
