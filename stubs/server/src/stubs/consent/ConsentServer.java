/*
 * Stand-in for the game maker's consent back-end, the host that ConsentHostUtils names
 * (consent.example / consent-test.example). The app is pointed at it through the system property
 * com.lorrafen.consent.host. It answers the three requests of the consent module:
 *   GET  /api/v3/applies      region detection: the region (a setting), the vendor list version
 *                             of the served list, the GDPR force flag (a setting) and the post force
 *                             flag (set when the device reports a consent date but nothing was
 *                             synced for its app id yet);
 *   GET  /api/v3/vendor_list  the vendor list from the data directory, in the first language of
 *                             Accept-Language;
 *   POST /api/v3/applies      consent sync: stores the body under sync/<app id>.json and answers
 *                             with the IAB values worked out from it (TCF v2 core string, purpose
 *                             consents, GPP string and section ids, US privacy string).
 *   GET  /setup               the privacy settings page (data/setup.html; its do-not-sell links only
 *                             for California, X-Easy-Applies 2), and /setup/delete its delete
 *                             question (data/setup_delete.html), whose delete link carries the
 *                             restart link that the app sends (X-Easy-Restart-Deeplink);
 * It also takes the ETS tracker's posts (/track, /pack, see stubs.ets.EtsHandler) and Hubble's
 * (/hubble/, see stubs.hubble.HubbleHandler); every other path goes to
 * stubs.analytics.AnalyticsHandler (the analytics back-ends).
 * Usage: java stubs.consent.ConsentServer <data dir>. The data dir holds vendor_list.json, the setup pages and
 * settings.properties (region=-1|0|1|2, delayMs, gdprForce=true|false), read on every request.
 * It listens on a free local port and prints "port=<n>" once started.
 */
package stubs.consent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import stubs.analytics.AnalyticsHandler;
import stubs.ets.EtsHandler;
import stubs.hubble.HubbleHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ConsentServer {

    private final Path dataDir;

    private ConsentServer(Path dataDir) {
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws IOException {
        ConsentServer server = new ConsentServer(Paths.get(args[0]));
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/api/v3/applies", exchange -> server.handle(exchange, server::applies));
        http.createContext("/api/v3/vendor_list", exchange -> server.handle(exchange, server::vendorList));
        http.createContext("/setup", exchange -> server.handle(exchange, server::setup));
        EtsHandler ets = new EtsHandler(server.dataDir);
        AnalyticsHandler analytics = new AnalyticsHandler(server.dataDir);
        http.createContext("/track", ets);
        http.createContext("/pack", ets);
        HubbleHandler hubble = new HubbleHandler(server.dataDir);
        http.createContext("/hubble/", exchange -> server.handle(exchange, hubble));
        http.createContext("/", exchange -> server.handle(exchange, analytics));
        // Answers are delayed by a setting: each request gets its own thread.
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        System.out.println("port=" + http.getAddress().getPort());
        System.out.flush();
    }

    /** Runs a handler; a failure is printed and answered with 500. */
    private void handle(HttpExchange exchange, HttpHandler handler) throws IOException {
        try {
            handler.handle(exchange);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            respond(exchange, 500, null);
        }
    }

    /** The settings of the data directory, read anew on every request. */
    public static Properties settings(Path dataDir) throws IOException {
        Properties settings = new Properties();
        Path file = dataDir.resolve("settings.properties");
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                settings.load(reader);
            }
        }
        return settings;
    }

    private void delay(Properties settings) {
        try {
            Thread.sleep(Long.parseLong(settings.getProperty("delayMs", "0")));
        } catch (InterruptedException ignored) {
        }
    }

    private String vendorListJson() throws IOException {
        return new String(Files.readAllBytes(dataDir.resolve("vendor_list.json")), StandardCharsets.UTF_8);
    }

    private Path syncFile(HttpExchange exchange) {
        String appId = exchange.getRequestHeaders().getFirst("X-Easy-Eaid");
        return dataDir.resolve("sync").resolve((appId == null || appId.isEmpty() ? "unknown" : appId) + ".json");
    }

    private void applies(HttpExchange exchange) throws IOException {
        Properties settings = settings(dataDir);
        delay(settings);
        if ("POST".equals(exchange.getRequestMethod())) {
            sync(exchange);
            return;
        }
        int region = Integer.parseInt(settings.getProperty("region", "0"));
        Matcher version = Pattern.compile("\"vendorListVersion\"\\s*:\\s*(\\d+)").matcher(vendorListJson());
        boolean hasConsentDate = exchange.getRequestHeaders().getFirst("X-Easy-TCF-Date") != null;
        exchange.getResponseHeaders().add("X-Easy-Applies", String.valueOf(region));
        exchange.getResponseHeaders().add("X-Easy-Vendor-List-Version", version.find() ? version.group(1) : "0");
        exchange.getResponseHeaders().add("X-Easy-GDPR-Force", Boolean.parseBoolean(settings.getProperty("gdprForce")) ? "1" : "0");
        exchange.getResponseHeaders().add("X-Easy-Post-Force", hasConsentDate && !Files.exists(syncFile(exchange)) ? "1" : "0");
        respond(exchange, 200, "application/json", "{}");
    }

    private void vendorList(HttpExchange exchange) throws IOException {
        delay(settings(dataDir));
        String acceptLanguage = exchange.getRequestHeaders().getFirst("Accept-Language");
        String language = acceptLanguage == null ? "en" : acceptLanguage.split("[,;_-]")[0].trim().toLowerCase(Locale.US);
        exchange.getResponseHeaders().add("X-Easy-Consent-Language", language.isEmpty() ? "en" : language);
        respond(exchange, 200, "application/json", vendorListJson());
    }

    private void setup(HttpExchange exchange) throws IOException {
        String deeplink = exchange.getRequestHeaders().getFirst("X-Easy-Restart-Deeplink");
        String query = exchange.getRequestURI().getRawQuery();
        if (deeplink == null && query != null && query.startsWith("deeplink=")) {
            deeplink = URLDecoder.decode(query.substring("deeplink=".length()), StandardCharsets.UTF_8);
        }
        boolean delete = exchange.getRequestURI().getPath().equals("/setup/delete");
        String page = new String(Files.readAllBytes(dataDir.resolve(delete ? "setup_delete.html" : "setup.html")), StandardCharsets.UTF_8)
                .replace("{deeplink}", URLEncoder.encode(deeplink == null ? "" : deeplink, StandardCharsets.UTF_8));
        if (!"2".equals(exchange.getRequestHeaders().getFirst("X-Easy-Applies"))) {
            page = page.replaceAll("(?s)<!--ccpa-->.*<!--/ccpa-->", "");
        }
        respond(exchange, 200, "text/html; charset=utf-8", page);
    }

    private void sync(HttpExchange exchange) throws IOException {
        byte[] raw = exchange.getRequestBody().readAllBytes();
        String body = new String(raw, StandardCharsets.UTF_8);
        Path file = syncFile(exchange);
        Files.createDirectories(file.getParent());
        Files.write(file, raw);

        StringBuilder answer = new StringBuilder("{\"consent_ads\":{");
        String gdpr = section(body, "gdpr");
        if (gdpr != null) {
            byte[] purposes = bits(string(gdpr, "purpose_consents"));
            String tcString = tcString(gdpr, purposes);
            StringBuilder purposeConsents = new StringBuilder();
            int purposeCount = section(vendorListJson(), "purposes").split("\"id\"").length - 1;
            for (int id = 1; id <= purposeCount; id++) {
                purposeConsents.append(bit(purposes, id) ? '1' : '0');
            }
            answer.append("\"IABTCF_TCString\":\"").append(tcString).append("\",")
                    .append("\"IABTCF_PurposeConsents\":\"").append(purposeConsents).append("\",")
                    .append("\"IABTCF_gdprApplies\":1,")
                    .append("\"IABGPP_HDR_GppString\":\"DBABMA~").append(tcString).append("\",")
                    .append("\"IABGPP_GppSID\":\"2\"");
        } else {
            answer.append("\"IABTCF_gdprApplies\":").append(number(body, "applies") == 1 ? 1 : 0);
        }
        String ccpa = section(body, "ccpa");
        if (ccpa != null) {
            answer.append(",\"IABUSPrivacy_String\":\"1Y").append(number(ccpa, "state") == 1 ? 'Y' : 'N').append("N\"");
        }
        answer.append("}}");
        respond(exchange, 200, "application/json", answer.toString());
    }

    /** TCF v2 core segment: the fields of the sync body, the rest fixed; base64url, no padding. */
    private static String tcString(String gdpr, byte[] purposes) {
        long deciseconds = date(string(gdpr, "date")) / 100;
        String language = string(gdpr, "consent_language").toUpperCase(Locale.US) + "EN";
        byte[] purposesLi = bits(string(gdpr, "purpose_legitimate_interests"));
        byte[] vendors = bits(string(gdpr, "vendor_consents"));
        byte[] vendorsLi = bits(string(gdpr, "vendor_legitimate_interests"));
        BitWriter out = new BitWriter();
        out.write(2, 6);
        out.write(deciseconds, 36);
        out.write(deciseconds, 36);
        out.write(1, 12); // CMP id
        out.write(1, 12); // CMP version
        out.write(1, 6); // consent screen
        out.write(language.charAt(0) - 'A', 6);
        out.write(language.charAt(1) - 'A', 6);
        out.write(number(gdpr, "vendor_list_version"), 12);
        out.write(4, 6); // TCF policy version
        out.write(1, 1); // service specific
        out.write(0, 1);
        out.write(0, 12); // special feature opt-ins
        for (int id = 1; id <= 24; id++) out.write(bit(purposes, id) ? 1 : 0, 1);
        for (int id = 1; id <= 24; id++) out.write(bit(purposesLi, id) ? 1 : 0, 1);
        out.write(0, 1);
        out.write(0, 6); // publisher country "AA"
        out.write(0, 6);
        for (byte[] set : new byte[][]{vendors, vendorsLi}) {
            int maxId = 0;
            for (int id = 1; id <= set.length * 8; id++) if (bit(set, id)) maxId = id;
            out.write(maxId, 16);
            out.write(0, 1); // bit field
            for (int id = 1; id <= maxId; id++) out.write(bit(set, id) ? 1 : 0, 1);
        }
        out.write(0, 12); // publisher restrictions
        return Base64.getUrlEncoder().withoutPadding().encodeToString(out.toByteArray());
    }

    private static final class BitWriter {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private int current;
        private int count;

        void write(long value, int width) {
            for (int i = width - 1; i >= 0; i--) {
                current = (current << 1) | (int) ((value >> i) & 1);
                if (++count == 8) {
                    bytes.write(current);
                    current = 0;
                    count = 0;
                }
            }
        }

        byte[] toByteArray() {
            if (count > 0) write(0, 8 - count);
            return bytes.toByteArray();
        }
    }

    /** Bit sets of the sync body: id n is bit (n-1)%8 of byte (n-1)/8, lowest bit first. */
    private static byte[] bits(String base64) {
        return base64 == null ? new byte[0] : Base64.getDecoder().decode(base64);
    }

    private static boolean bit(byte[] set, int id) {
        int index = id - 1;
        return index / 8 < set.length && (set[index / 8] >> (index % 8) & 1) == 1;
    }

    private static long date(String value) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(value).getTime();
        } catch (ParseException | NullPointerException e) {
            return System.currentTimeMillis();
        }
    }

    /** The JSON object under "name", or null when it is null or missing (sections hold no objects). */
    private static String section(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\\{([^{}]*(\\{[^{}]*\\}[^{}]*)*)\\}").matcher(json);
        return matcher.find() ? matcher.group(1) : null;
    }

    /** A string member, with the unicode escapes that Gson writes (e.g. for '=') decoded. */
    private static String string(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        if (!matcher.find()) return null;
        Matcher escape = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(matcher.group(1));
        StringBuilder value = new StringBuilder();
        while (escape.find()) {
            escape.appendReplacement(value, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(escape.group(1), 16))));
        }
        return escape.appendTail(value).toString();
    }

    private static int number(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*(-?\\d+)").matcher(json);
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
    }

    private static void respond(HttpExchange exchange, int code, String type, String body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        respond(exchange, code, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Sends the answer and ends the exchange; a null body sends none. */
    public static void respond(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }
}
