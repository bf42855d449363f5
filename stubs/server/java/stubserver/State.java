// Part of the stand-in for the app's web API: the server's data, in memory, loaded at start from stubserver/seed.json.
// Tests may read and change it (e.g. setLatestVersion).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class State {
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    /** the latest app version: {version, info[], download_url} */
    public JsonObject appVersion;
    public final Set<String> accessTokens = new HashSet<>();
    /** uploaded crash reports: the params of each debug/info call, the file's text as error_log */
    public final List<JsonObject> crashLogs = new ArrayList<>();
    /** uploaded files by name, served at baseUrl + "/files/" + name */
    public final Map<String, byte[]> files = new HashMap<>();
    /** http://127.0.0.1:PORT, set when the server starts */
    public String baseUrl = "";
    /** each area may add its own tables in stubserver/seed-AREA.json */
    private static final String[] AREAS = {"users", "home", "forum", "brand", "news", "msg", "market"};

    static State fromSeed() {
        State state = new State();
        state.load("seed.json");
        for (String area : AREAS) if (State.class.getResource("seed-" + area + ".json") != null) state.load("seed-" + area + ".json");
        return state;
    }

    private void load(String file) {
        try (Reader reader = new InputStreamReader(State.class.getResourceAsStream(file), StandardCharsets.UTF_8)) {
            JsonObject seed = new JsonParser().parse(reader).getAsJsonObject();
            if (seed.has("app_version")) appVersion = seed.remove("app_version").getAsJsonObject();
            for (Map.Entry<String, JsonElement> table : seed.entrySet()) {
                for (JsonElement row : table.getValue().getAsJsonArray()) table(table.getKey()).add(row.getAsJsonObject());
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read stubserver/" + file, e);
        }
    }

    /** The rows of a table (users, forums, topics, brands, products, news, coins, ...), created empty if new. */
    public List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The row of a table with this id, or null. */
    public JsonObject find(String table, int id) {
        for (JsonObject row : table(table)) if (row.get("id").getAsInt() == id) return row;
        return null;
    }

    /** Whether the user liked the record (model "topic", "news", ...); kept in the table "praises". */
    public boolean praised(String model, int id, int userId) {
        for (JsonObject p : table("praises")) {
            if (p.get("model").getAsString().equals(model) && p.get("record_id").getAsInt() == id && p.get("user_id").getAsInt() == userId) return true;
        }
        return false;
    }

    /** Whether user follows target; kept in the table "follows" {user_id, target_uid}. */
    public boolean follows(int user, int target) {
        for (JsonObject f : table("follows")) {
            if (f.get("user_id").getAsInt() == user && f.get("target_uid").getAsInt() == target) return true;
        }
        return false;
    }

    public synchronized void setLatestVersion(String version) {
        appVersion.addProperty("version", version);
    }
}
