// Stand-in for the elevation web service that GoogleElevationApi asks, which can't be reached
// here: a loopback HTTP server that answers /maps/api/elevation/xml?locations=LAT,LNG with the
// elevation of the nearest point of the table it is started with. Runs and tests point the JVM's
// proxy settings (http.proxyHost=127.0.0.1, http.proxyPort) at it; GoogleElevationApi's URL stays.
package elevation;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class ElevationServer {
    private final HttpServer server;
    /** Rows of latitude, longitude, elevation in meters. */
    private final double[][] points;

    public ElevationServer(double[][] points) throws IOException {
        this.points = points;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/maps/api/elevation/xml", this::answer);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String body;
        double[] point = null;
        String query = exchange.getRequestURI().getQuery();
        for (String parameter : query == null ? new String[0] : query.split("&")) {
            if (parameter.startsWith("locations=")) {
                String[] latLng = parameter.substring("locations=".length()).split(",");
                point = nearest(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]));
            }
        }
        if (point == null) {
            body = "<ElevationResponse>\n <status>ZERO_RESULTS</status>\n</ElevationResponse>\n";
        } else {
            body = String.format(Locale.ROOT, "<ElevationResponse>\n <status>OK</status>\n <result>\n"
                    + "  <location>\n   <lat>%s</lat>\n   <lng>%s</lng>\n  </location>\n"
                    + "  <elevation>%s</elevation>\n </result>\n</ElevationResponse>\n", point[0], point[1], point[2]);
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private double[] nearest(double latitude, double longitude) {
        double[] best = null;
        double bestDistance = Double.MAX_VALUE;
        for (double[] point : points) {
            double distance = Math.pow(point[0] - latitude, 2) + Math.pow(point[1] - longitude, 2);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = point;
            }
        }
        return best;
    }
}
