/*
 * Stand-in for the game maker's Hubble back-ends, served by the stub server under /hubble/. The
 * system property hubble.server (<stub server>/hubble) points Hubble's hosts at it: a request for
 * https://<host>/<path> comes in as /hubble/<host>/<path>. It answers:
 *   POST /hubble/<app>-orion.<env>.telemetry.example/[v1/]events   the event service: a batch
 *        {"version":"1","events":[{"schema": name, "key": user id, "data": payload, ...}, ...]};
 *        answered with the status that the setting hubbleStatus names (default 200), on success
 *        with {"request_id": id, "content": [...]}, the content stored for the batch's schemas;
 *   POST /hubble/<app>-cassio.<env>.telemetry.example/[v1/]data     the content service: a request
 *        {"serverContentSchema": name, "filters": [{"type": t, "keys": [names]}], ...}; answered
 *        with the content stored for the schema that passes the filters, as a JSON array (an
 *        entry passes when there are no filters, or a filter of its type names no keys or its
 *        name);
 *   POST /hubble/metrics.example/client_metrics                     the metrics endpoint.
 * The event and content services check the X-Client-Token header, Base64 of "<api key>:<hmac
 * key>" with both parts set and, when the setting hubbleClientToken names one, equal to it; else
 * 401. Content is stored in hubble/content/<schema>.json, a JSON array of flat objects with
 * "type", "name" and "value". Each accepted request is kept as a line "<service> <body>" in
 * hubble/requests.log. The setting delayMs delays each answer. The schemas that start with "ulam_"
 * are answered by the mediation service's stand-in, stubs.ulam.UlamService.
 */
package stubs.hubble;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import stubs.consent.ConsentServer;
import stubs.ulam.UlamService;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubs.consent.ConsentServer.respond;

public final class HubbleHandler implements HttpHandler {

    private static final Pattern ENTRY = Pattern.compile("\\{[^{}]*\\}");
    private static final Pattern FILTER = Pattern.compile("\\{\"type\":\"([^\"]*)\",\"keys\":\\[([^\\]]*)\\]\\}");
    private static final Pattern QUOTED = Pattern.compile("\"([^\"]*)\"");

    private final Path dataDir;
    private final UlamService ulam;

    public HubbleHandler(Path dataDir) {
        this.dataDir = dataDir.resolve("hubble");
        this.ulam = new UlamService(dataDir);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Properties settings = ConsentServer.settings(dataDir.getParent());
        try {
            Thread.sleep(Long.parseLong(settings.getProperty("delayMs", "0")));
        } catch (InterruptedException ignored) {
        }
        String service = path.endsWith("/client_metrics") ? "metrics"
                : path.contains("-orion.") && path.endsWith("/events") ? "events"
                : path.contains("-cassio.") && path.endsWith("/data") ? "content" : null;
        if (service == null) {
            respond(exchange, 404, null);
            return;
        }
        if (!service.equals("metrics") && !validToken(exchange.getRequestHeaders().getFirst("X-Client-Token"), settings)) {
            respond(exchange, 401, null);
            return;
        }
        keep(service + " " + body);
        if (service.equals("metrics")) {
            respond(exchange, 200, null);
        } else if (service.equals("content")) {
            respond(exchange, 200, ("[" + String.join(",", content(field(body, "serverContentSchema"), body)) + "]").getBytes(StandardCharsets.UTF_8));
        } else {
            int status = Integer.parseInt(settings.getProperty("hubbleStatus", "200"));
            if (status / 100 != 2) {
                respond(exchange, status, null);
                return;
            }
            Set<String> schemas = new LinkedHashSet<>(values(body, "schema"));
            List<String> content = new ArrayList<>();
            for (String schema : schemas) {
                content.addAll(schema.startsWith("ulam_") ? ulam.answer(schema, body) : content(schema, null));
            }
            String answer = "{\"request_id\":\"" + UUID.randomUUID() + "\",\"content\":[" + String.join(",", content) + "]}";
            respond(exchange, status, answer.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static boolean validToken(String header, Properties settings) {
        try {
            String token = new String(Base64.getDecoder().decode(header), StandardCharsets.UTF_8);
            String accepted = settings.getProperty("hubbleClientToken");
            return token.matches("[^:]+:.+") && (accepted == null || accepted.equals(token));
        } catch (IllegalArgumentException | NullPointerException e) {
            return false;
        }
    }

    /** The entries stored for the schema; with a request, those that pass its filters. */
    private List<String> content(String schema, String request) throws IOException {
        if (schema != null && schema.startsWith("ulam_")) {
            return ulam.answer(schema, request);
        }
        List<String> entries = new ArrayList<>();
        Path file = dataDir.resolve("content").resolve(schema + ".json");
        if (schema == null || !Files.exists(file)) {
            return entries;
        }
        List<String[]> filters = new ArrayList<>();
        if (request != null) {
            Matcher filter = FILTER.matcher(request);
            while (filter.find()) {
                filters.add(new String[]{filter.group(1), filter.group(2)});
            }
        }
        Matcher entry = ENTRY.matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        while (entry.find()) {
            boolean passes = filters.isEmpty();
            for (String[] filter : filters) {
                List<String> keys = values(filter[1]);
                passes |= filter[0].equals(field(entry.group(), "type")) && (keys.isEmpty() || keys.contains(field(entry.group(), "name")));
            }
            if (passes) {
                entries.add(entry.group());
            }
        }
        return entries;
    }

    private synchronized void keep(String line) throws IOException {
        Files.createDirectories(dataDir);
        Files.write(dataDir.resolve("requests.log"), (line + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /** A string member of a JSON object (not of the strings it holds), or null. */
    private static String field(String json, String name) {
        List<String> values = values(json, name);
        return values.isEmpty() ? null : values.get(0);
    }

    private static List<String> values(String json, String name) {
        List<String> values = new ArrayList<>();
        Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        while (matcher.find()) {
            values.add(matcher.group(1));
        }
        return values;
    }

    /** The quoted strings of a JSON array's inside. */
    private static List<String> values(String list) {
        List<String> values = new ArrayList<>();
        Matcher matcher = QUOTED.matcher(list);
        while (matcher.find()) {
            values.add(matcher.group(1));
        }
        return values;
    }
}
