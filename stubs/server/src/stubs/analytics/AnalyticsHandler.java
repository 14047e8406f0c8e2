/*
 * Stand-in for the game maker's analytics back-ends, served by the stub server beside the consent
 * requests. The app is pointed at it through the system properties analytics.events.server and
 * server.events.server. It answers from the data directory:
 *   GET /{easyAppId}/{appVersion}/config.csv  the event-routing CSV stored under
 *                             analytics/{easyAppId}/{appVersion}/config.csv, with its SHA-256 as
 *                             ETag; 304 when If-None-Match carries that ETag, 404 when no CSV is
 *                             stored for the app id and version;
 *   GET /events               the server-side events stored under server_events/<advertising id>.json
 *                             (a JSON array of {"e": name or Adjust token, "p": params, "n":
 *                             network}) for the X-Easy-advertising-id header, as {"events": [...]},
 *                             each handed out once; none when nothing is stored.
 */
package stubs.analytics;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import static stubs.consent.ConsentServer.respond;

public final class AnalyticsHandler implements HttpHandler {

    private final Path dataDir;

    public AnalyticsHandler(Path dataDir) {
        this.dataDir = dataDir;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/events")) {
            Path file = dataDir.resolve("server_events")
                    .resolve(exchange.getRequestHeaders().getFirst("X-Easy-advertising-id") + ".json");
            String events = Files.exists(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : "[]";
            Files.deleteIfExists(file);
            respond(exchange, 200, ("{\"events\":" + events + "}").getBytes(StandardCharsets.UTF_8));
            return;
        }
        Path csv = dataDir.resolve("analytics").resolve(path.substring(1));
        if (!path.endsWith("/config.csv") || !Files.exists(csv)) {
            respond(exchange, 404, null);
            return;
        }
        byte[] body = Files.readAllBytes(csv);
        String etag = "\"" + sha256(body) + "\"";
        if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            respond(exchange, 304, null);
            return;
        }
        exchange.getResponseHeaders().add("ETag", etag);
        respond(exchange, 200, body);
    }

    private static String sha256(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
