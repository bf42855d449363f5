// Part of the stand-in for the app's web API: the paths of the app shell (access token, version check, crash log upload).
package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * Registers the app-shell handlers on the shared Routes table. A token request mints a random
 * token, remembers it in State.accessTokens and returns the token JSON encrypted by Rsa.encrypt. A
 * version check compares the stored appVersion with the client's version through compareVersions.
 * A crash upload collects the parameters and the optional log file into one entry of
 * State.crashLogs.
 */
final class CoreRoutes {
    static final int TOKEN_SECONDS = 7200;
    static final int CODE_NEW_VERSION = 10001;

    static void register(Routes routes, State state) {
        // The token JSON is RSA-encoded: the app decodes it with WholeUtils.decryptString.
        routes.add("token/get_access_token", req -> {
            // A random UUID with its dashes removed gives a 32-hex-digit token.
            String token = UUID.randomUUID().toString().replace("-", "");
            state.accessTokens.add(token);
            JsonObject json = new JsonObject();
            json.addProperty("access_token", token);
            json.addProperty("expires_in", TOKEN_SECONDS);
            return Answer.ok(Rsa.encrypt(json.toString()));
        });
        routes.add("index/check_version", req -> {
            // Only a strictly newer stored version answers CODE_NEW_VERSION, with the whole
            // appVersion object as data. A client that sends no version counts as 0, so any stored
            // version above 0 is newer.
            if (compareVersions(state.appVersion.get("version").getAsString(), req.param("version")) > 0) {
                return Answer.of(CODE_NEW_VERSION, "发现新版本", state.appVersion);
            }
            return Answer.of(0, "已是最新版本", null);
        });
        routes.add("debug/info", req -> {
            JsonObject log = new JsonObject();
            for (Map.Entry<String, String> p : req.params.entrySet()) log.addProperty(p.getKey(), p.getValue());
            Req.Upload file = req.files.get("error_log");
            // The file's bytes are decoded as UTF-8 and stored as text beside the parameters.
            if (file != null) log.addProperty("error_log", new String(file.bytes, StandardCharsets.UTF_8));
            state.crashLogs.add(log);
            return Answer.ok(null);
        });
    }

    /** Compares dotted versions number by number ("1.10" > "1.9"); a missing version counts as 0. */
    static int compareVersions(String a, String b) {
        // "1.10" against "1.9" compares 1 with 1, then 10 with 9, and returns a positive number.
        // "2" against "2.0" returns 0, because a missing part counts as 0.
        String[] x = a == null ? new String[0] : a.split("\\.");
        String[] y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(number(x, i), number(y, i));
            if (diff != 0) return diff;
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        try {
            // Non-digits are stripped first, so "3b" reads as 3. A part with no digits, or one too
            // long for an int, throws and reads as 0.
            return i < parts.length ? Integer.parseInt(parts[i].replaceAll("\\D", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
