/*
 * Stand-in for the game maker's ETS tracker (tracker.example), registered in the stubs server for
 * /track (one event, a JSON object) and /pack (a batch, a JSON array). The app is pointed at it
 * through the system property ets.server. Each post is unpacked (the tracker gzips its bodies) and
 * kept as one line of ets/requests.log in the data directory:
 *   <answered status> <path> <x-easy-appid> <x-easy-adid or -> <JSON body>
 * It answers with the status etsStatus of settings.properties (default 200), re-read on every
 * post, so server errors can be played.
 */
package stubs.ets;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import stubs.consent.ConsentServer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.zip.GZIPInputStream;

public final class EtsHandler implements HttpHandler {

    private final Path dataDir;

    public EtsHandler(Path dataDir) {
        this.dataDir = dataDir;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Headers headers = exchange.getRequestHeaders();
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(headers.getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);

        int status = Integer.parseInt(ConsentServer.settings(dataDir).getProperty("etsStatus", "200"));

        String adid = headers.getFirst("x-easy-adid");
        String line = status + " " + exchange.getRequestURI().getPath() + " " + headers.getFirst("x-easy-appid")
                + " " + (adid == null ? "-" : adid) + " " + body + "\n";
        Path log = dataDir.resolve("ets").resolve("requests.log");
        synchronized (EtsHandler.class) {
            Files.createDirectories(log.getParent());
            Files.write(log, line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        ConsentServer.respond(exchange, status, null);
    }
}
