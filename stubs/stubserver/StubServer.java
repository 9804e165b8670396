// Stand-in server for the weather service and the licence/stat server, on the loopback address.
// Run: java stubs/stubserver/StubServer.java <port> <lat,lon,tempCelsius,icon>...
// or from a test: StubServer.start(0, "48.85,2.35,-3,5") ... getPort() ... stop().
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class StubServer {
    private record Reading(double lat, double lon, double celsius, int icon) {
    }

    private final HttpServer server;
    private final List<Reading> readings = new ArrayList<>();
    private final List<String> activations = Collections.synchronizedList(new ArrayList<>());

    private StubServer(int port, String... readings) throws IOException {
        for (String reading : readings) {
            String[] parts = reading.split(",");
            this.readings.add(new Reading(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]),
                    Double.parseDouble(parts[2]), Integer.parseInt(parts[3])));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/weather", exchange -> handle(exchange, this::weather));
        server.createContext("/wcw_unlock.php", exchange -> handle(exchange, query -> "refused"));
        server.createContext("/wcw_activation.php", exchange -> handle(exchange, this::activation));
        server.start();
    }

    public static StubServer start(int port, String... readings) throws IOException {
        return new StubServer(port, readings);
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public List<String> getActivations() {
        return new ArrayList<>(activations);
    }

    /** A request the endpoint cannot answer gets an empty answer. */
    private static void handle(HttpExchange exchange, Function<Map<String, String>, String> endpoint)
            throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        byte[] body = endpoint.apply(query).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String weather(Map<String, String> query) {
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(query.get("lat"));
            lon = Double.parseDouble(query.get("lon"));
        } catch (NullPointerException | NumberFormatException e) {
            return "";
        }
        Reading nearest = null;
        double best = Double.MAX_VALUE;
        for (Reading reading : readings) {
            double d = Math.pow(reading.lat() - lat, 2) + Math.pow(reading.lon() - lon, 2);
            if (d < best) {
                best = d;
                nearest = reading;
            }
        }
        if (nearest == null) {
            return "";
        }
        double c = nearest.celsius();
        long temperature = "1".equals(query.get("unit")) ? Math.round(c) : Math.round(c * 9 / 5.0 + 32);
        return temperature + ";" + nearest.icon();
    }

    private String activation(Map<String, String> query) {
        String id = query.get("id_customer");
        activations.add(id);
        System.out.println("activation recorded: " + id);
        return "ok";
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        System.out.println("stub server on http://localhost:" + server.getPort() + "/");
    }
}
