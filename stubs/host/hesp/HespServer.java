// Stand-in for a HESP live stream's origin: a local HTTP server (the JDK's com.sun.net.httpserver) under the default
// licence's domain, which the tests' hosts file resolves to the loopback address. It loops one fragmented MP4 segment
// (an initialization file and one media segment starting on a key frame) as a live stream that began when the server
// started, and answers, from the request and the time it comes: the HESP manifest (/hesp/manifest.json, its current
// time and sequence numbers now), the time source (/hesp/time, epoch seconds), initialization segments
// (<initId>/init: the initialization file, an emsg with the next continuation index, and the segment holding that
// frame) and continuation segments (<segmentId>/cont), each segment's decode time set to its place in the stream.
package host.hesp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import host.web.MediaServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HespServer implements AutoCloseable {
    /** The paths of the requests, in the order they came. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final byte[] init;
    private final byte[] segment;
    private final int framesPerSecond;
    private final int framesPerSegment;
    private final long start = System.currentTimeMillis();
    private final HttpServer server;

    /** Loops [segment] ([framesPerSegment] frames at [framesPerSecond]) after the initialization file [init]. */
    public HespServer(File init, File segment, int framesPerSecond, int framesPerSegment) throws IOException {
        this.init = Files.readAllBytes(init.toPath());
        this.segment = Files.readAllBytes(segment.toPath());
        this.framesPerSecond = framesPerSecond;
        this.framesPerSegment = framesPerSegment;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/hesp/", this::serve);
        server.start();
    }

    public String manifestUrl() {
        return base() + "manifest.json";
    }

    private String base() {
        return "http://" + MediaServer.HOST + ":" + server.getAddress().getPort() + "/hesp/";
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().normalize().getPath().replaceAll("/+", "/");
        requests.add(path);
        long now = System.currentTimeMillis();
        String[] parts = path.split("/");
        String last = parts[parts.length - 1];
        byte[] body = null;
        if (path.equals("/hesp/manifest.json")) {
            body = manifest(now).getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/hesp/time")) {
            body = String.valueOf(now / 1000.0).getBytes(StandardCharsets.UTF_8);
        } else if (parts.length > 2 && parts[parts.length - 2].matches("\\d+") && (last.equals("init") || last.equals("cont"))) {
            long index = Long.parseLong(parts[parts.length - 2]);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (last.equals("init")) {
                index /= framesPerSegment;
                out.write(init);
                out.write(emsg("{\"index\":" + (index + 1) + ",\"offset\":0}"));
            }
            out.write(segmentAt(index));
            body = out.toByteArray();
        }
        MediaServer.respond(exchange, body);
    }

    private String manifest(long now) {
        double seconds = (now - start) / 1000.0;
        long frame = (long) (seconds * framesPerSecond);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String quality = "{\"bandwidth\":16000,\"id\":\"q0\",\"resolution\":{\"width\":64,\"height\":48},\"segments\":[],"
            + "\"activeSegment\":" + frame / framesPerSegment + ",\"activeSequenceNumber\":" + frame
            + ",\"codecs\":\"avc1.42c00a\",\"frameRate\":{\"value\":" + framesPerSecond + ",\"scale\":1},"
            + "\"segmentDuration\":{\"value\":" + framesPerSegment + ",\"scale\":" + framesPerSecond + "}}";
        return "{\"availabilityDuration\":{\"value\":30,\"scale\":1},\"creationDate\":\"" + format.format(new Date(now))
            + "\",\"fallbackPollRate\":1000,\"manifestVersion\":\"1.0.0\",\"streamType\":\"live\","
            + "\"presentations\":[{\"id\":\"p0\",\"timeBounds\":{\"startTime\":0,\"scale\":1},\"audio\":[],"
            + "\"video\":[{\"id\":\"v0\",\"tracks\":[" + quality + "],\"continuationPattern\":\"{segmentId}/cont\","
            + "\"initializationPattern\":\"{initId}/init\"}],\"currentTime\":{\"value\":" + (now - start) + ",\"scale\":1000}}],"
            + "\"activePresentation\":\"p0\",\"timeSource\":{\"scheme\":\"urn:mpeg:dash:utc:http-xsdate:2014\",\"url\":\""
            + base() + "time\"}}";
    }

    /** The media segment as the [index]th of the stream: its decode time moved to index segments in. */
    private byte[] segmentAt(long index) {
        byte[] copy = segment.clone();
        ByteBuffer initBuffer = ByteBuffer.wrap(init);
        int mdhd = find(init, "mdhd");
        long timescale = init[mdhd + 4] == 1 ? initBuffer.getInt(mdhd + 24) : initBuffer.getInt(mdhd + 16);
        int tfdt = find(copy, "tfdt");
        long time = index * framesPerSegment * timescale / framesPerSecond;
        if (copy[tfdt + 4] == 1) ByteBuffer.wrap(copy).putLong(tfdt + 8, time);
        else ByteBuffer.wrap(copy).putInt(tfdt + 8, (int) time);
        return copy;
    }

    /** The offset of a box's type in an MP4 (the box starts 4 bytes earlier). */
    private static int find(byte[] mp4, String type) {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        for (int i = 4; i + 4 <= mp4.length; i++) {
            if (mp4[i] == name[0] && mp4[i + 1] == name[1] && mp4[i + 2] == name[2] && mp4[i + 3] == name[3]) return i;
        }
        throw new IllegalArgumentException("no " + type + " box");
    }

    /** A version 0 emsg box of the HESP scheme carrying its init data. */
    private static byte[] emsg(String initData) {
        byte[] scheme = "urn:theo:hesp:2020\0initdata\0".getBytes(StandardCharsets.US_ASCII);
        byte[] data = initData.getBytes(StandardCharsets.UTF_8);
        ByteBuffer box = ByteBuffer.allocate(12 + scheme.length + 16 + data.length);
        box.putInt(box.capacity()).put("emsg".getBytes(StandardCharsets.US_ASCII)).putInt(0).put(scheme)
            .putInt(1000).putInt(0).putInt(0).putInt(1).put(data);
        return box.array();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
