package adserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hh.ad.webapp.dto.ADRequest;
import com.hh.ad.webapp.dto.ADResponse;
import com.squareup.wire.WireTypeAdapterFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN for the ad server behind Gconstants.REQ_URL, which can't be had here. Not the real
 * server: it answers from ads.json beside it, on loopback only.
 * <ul>
 * <li>POST of an encoded ADRequest to /api/getAD: the ADResponse with the ad space of that id
 * (none for an id it doesn't know).</li>
 * <li>GET /files/NAME: the files in files/ (banner and logo images, the video, the APK).</li>
 * <li>GET /clickdata: JSON with the real download link and a click id made up per request.</li>
 * <li>Any other GET (tracking): 200; it prints and keeps the path with its query.</li>
 * </ul>
 * Run alone: mvn -q test-compile exec:java [-Dexec.args=PORT]
 */
public class StandInAdServer {

    public static final String AD_PATH = "/api/getAD";
    private static final Path HOME = Paths.get("stubs", "adserver");

    private final HttpServer server;
    private final String base;
    private final Map<String, ADResponse.ADSpace> spaces = new HashMap<>();
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private final AtomicInteger clicks = new AtomicInteger();

    /**
     * Binds to loopback on port, or a free one for 0, and starts.
     */
    public StandInAdServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        String json = new String(Files.readAllBytes(HOME.resolve("ads.json")), StandardCharsets.UTF_8)
                .replace("{base}", base);
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new WireTypeAdapterFactory()).create();
        for (Map.Entry<String, JsonElement> e : gson.fromJson(json, JsonObject.class).entrySet()) {
            spaces.put(e.getKey(), gson.fromJson(e.getValue(), ADResponse.ADSpace.class));
        }
        server.createContext("/", this::handle);
        server.start();
    }

    /** The stand-in's own address, which the urls in ads.json point at. */
    public String base() {
        return base;
    }

    /** Where Gconstants.REQ_URL is to point. */
    public String reqUrl() {
        return base + AD_PATH;
    }

    /** The tracking paths with their queries, in the order received. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        byte[] body;
        String type = "application/octet-stream";
        if ("POST".equals(exchange.getRequestMethod()) && AD_PATH.equals(path)) {
            ADRequest request = ADRequest.ADAPTER.decode(exchange.getRequestBody());
            ADResponse.Builder response = new ADResponse.Builder();
            ADResponse.ADSpace space = spaces.get(request.adspace_id);
            if (space != null) {
                response.adspace(Collections.singletonList(space));
            }
            body = ADResponse.ADAPTER.encode(response.build());
        } else if (path.startsWith("/files/")) {
            Path file = HOME.resolve("files").resolve(path.substring("/files/".length())).normalize();
            if (!file.startsWith(HOME.resolve("files")) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            body = Files.readAllBytes(file);
        } else if (path.equals("/clickdata")) {
            body = ("{\"dstlink\":\"" + base + "/files/app.apk\",\"clickid\":\"click-" + clicks.incrementAndGet() + "\"}")
                    .getBytes(StandardCharsets.UTF_8);
            type = "application/json";
        } else {
            String tracked = query == null ? path : path + "?" + query;
            received.add(tracked);
            System.out.println("stand-in received " + tracked);
            body = new byte[0];
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        StandInAdServer server = new StandInAdServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stand-in ad server: REQ_URL " + server.reqUrl());
    }
}
