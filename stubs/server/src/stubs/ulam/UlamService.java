/*
 * Stand-in for the game maker's mediation service, which the ULAM SDK reaches through Hubble:
 * stubs.hubble.HubbleHandler hands it the content requests and events of the schemas that start
 * with "ulam_". It answers from ulam/ of the data directory:
 *   the content request "ulam_configurations" with the content items of configurations.json (a
 *        JSON array: an item of type "ulam_configurations" lists the networks with their app keys,
 *        one of type "ulam_settings" holds the mediation's settings);
 *   each event "ulam_waterfall_request" (its data names the ad type and carries the bidding
 *        networks' tokens) with a content item of type "ulam_waterfall": the line items of
 *        waterfall.json (a JSON array of flat objects: "ad_type", "id", "network", "price_floor")
 *        for the ad type, in the file's order. An item marked "bid": true is a bidding
 *        network's bid: it is given only when that network sent a token, with a bid payload made
 *        from the token.
 */
package stubs.ulam;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UlamService {

    private static final Pattern ENTRY = Pattern.compile("\\{[^{}]*\\}");
    private static final Pattern REQUEST = Pattern.compile("\"schema\":\"ulam_waterfall_request\",\"key\":\"[^\"]*\",\"data\":\"((?:[^\"\\\\]++|\\\\.)*+)\"");
    private static final Pattern TOKEN = Pattern.compile("\\{\"network\":\"([^\"]*)\",\"token\":\"([^\"]*)\"\\}");
    private static final Pattern BID = Pattern.compile("\"bid\"\\s*:\\s*true");

    private final Path dataDir;

    public UlamService(Path dataDir) {
        this.dataDir = dataDir.resolve("ulam");
    }

    /** The content items that answer a request (body) of the schema. */
    public List<String> answer(String schema, String body) throws IOException {
        List<String> items = new ArrayList<>();
        if (schema.equals("ulam_configurations")) {
            String configurations = read("configurations.json").trim();
            if (configurations.length() > 2) {
                items.add(configurations.substring(1, configurations.length() - 1));
            }
        } else if (schema.equals("ulam_waterfall_request")) {
            Matcher request = REQUEST.matcher(body);
            while (request.find()) {
                items.add(waterfall(request.group(1).replaceAll("\\\\(.)", "$1")));
            }
        }
        return items;
    }

    private String waterfall(String request) throws IOException {
        String adType = field(request, "ad_type");
        Map<String, String> tokens = new HashMap<>();
        Matcher token = TOKEN.matcher(request);
        while (token.find()) {
            tokens.put(token.group(1), token.group(2));
        }
        List<String> lineItems = new ArrayList<>();
        Matcher entry = ENTRY.matcher(read("waterfall.json"));
        while (entry.find()) {
            String item = entry.group();
            String network = field(item, "network");
            if (!String.valueOf(adType).equals(field(item, "ad_type"))) {
                continue;
            }
            if (!BID.matcher(item).find()) {
                lineItems.add(item);
            } else if (tokens.containsKey(network)) {
                lineItems.add(item.substring(0, item.lastIndexOf('}')) + ",\"bid_payload\":\"" + network + "-bid:" + tokens.get(network) + "\"}");
            }
        }
        String list = "interstitial".equals(adType) ? "interstitials" : adType;
        return "{\"type\":\"ulam_waterfall\",\"name\":\"ulam_waterfall\",\"value\":\"" + adType + "\",\"" + list + "\":["
                + String.join(",", lineItems) + "]}";
    }

    private String read(String name) throws IOException {
        Path file = dataDir.resolve(name);
        return Files.exists(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : "";
    }

    private static String field(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return matcher.find() ? matcher.group(1) : null;
    }
}
