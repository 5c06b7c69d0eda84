// Stand-in for IMA's ad server: a local HTTP server (the JDK's com.sun.net.httpserver) on the default licence's domain
// that answers an ad tag request (/vast?creative=<file>) with a VAST document built from it: one linear ad whose media
// file is that file on the media server, with the duration and size of its MP4 header. A creative that the media
// directory does not hold gets a VAST without ads, as an ad server without a fill answers.
package host.ima;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import host.web.MediaServer;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdServer implements AutoCloseable {
    /** The ad tag URLs requested, with their query. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final File dir;
    private final MediaServer media;
    private final HttpServer server;

    public AdServer(File dir, MediaServer media) throws IOException {
        this.dir = dir;
        this.media = media;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/vast", this::serve);
        server.start();
    }

    /** The ad tag URL of an ad with the given creative (a file of the media directory). */
    public String adTag(String creative) {
        return "http://" + MediaServer.HOST + ":" + server.getAddress().getPort() + "/vast?creative=" + creative;
    }

    private void serve(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().toString());
        String query = exchange.getRequestURI().getQuery();
        String creative = query != null && query.startsWith("creative=") ? query.substring(9) : "";
        File file = new File(dir, creative);
        StringBuilder vast = new StringBuilder("<VAST version=\"3.0\">");
        if (!creative.isEmpty() && !creative.contains("..") && file.isFile()) {
            ByteBuffer mp4 = ByteBuffer.wrap(Files.readAllBytes(file.toPath()));
            // mvhd (version 0): timescale and duration; tkhd (version 0): width and height in 16.16 fixed point.
            int mvhd = find(mp4, "mvhd") + 4, tkhd = find(mp4, "tkhd") + 4;
            double seconds = (double) mp4.getInt(mvhd + 16) / mp4.getInt(mvhd + 12);
            int width = mp4.getInt(tkhd + 76) >> 16, height = mp4.getInt(tkhd + 80) >> 16;
            String id = Integer.toHexString(creative.hashCode());
            vast.append("<Ad id=\"").append(id).append("\"><InLine><AdSystem>stand-in</AdSystem><AdTitle>")
                .append(creative).append("</AdTitle><Creatives><Creative id=\"").append(id)
                .append("\"><Linear><Duration>")
                .append(String.format(Locale.ROOT, "%02d:%02d:%06.3f", (int) seconds / 3600, (int) seconds / 60 % 60, seconds % 60))
                .append("</Duration><MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"")
                .append(width).append("\" height=\"").append(height).append("\"><![CDATA[")
                .append(media.url(creative)).append("]]></MediaFile></MediaFiles></Linear></Creative></Creatives>")
                .append("</InLine></Ad>");
        }
        byte[] body = vast.append("</VAST>").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        MediaServer.respond(exchange, body);
    }

    private static int find(ByteBuffer mp4, String box) {
        return new String(mp4.array(), StandardCharsets.ISO_8859_1).indexOf(box);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
