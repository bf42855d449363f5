// Part of the stand-in for the app's web API: home, profiles, search and the app-wide popups.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

final class HomeRoutes {
    static final ZoneId SERVER_ZONE = ZoneId.of("Asia/Shanghai");
    /** leaves a user may take once an hour from the home tab */
    static final int RECEIVE_GOLD = 1;
    static final int RECEIVE_SECONDS = 3600;

    static void register(Routes routes, State state) {
        // the leaves and the daily sign: the first call of a day signs the user in (the app then shows the login reward)
        routes.add("users/gold_state", req -> {
            JsonObject user = state.find("users", req.intParam("user_id", 0));
            if (user == null) return Answer.of(1, "请先登录", null);
            String today = LocalDate.now(SERVER_ZONE).toString();
            boolean signedToday = today.equals(string(user, "sign_date"));
            if (!signedToday) {
                boolean yesterday = LocalDate.now(SERVER_ZONE).minusDays(1).toString().equals(string(user, "sign_date"));
                user.addProperty("login_series", yesterday ? number(user, "login_series") + 1 : 1);
                user.addProperty("sign_date", today);
            }
            long now = System.currentTimeMillis() / 1000;
            JsonObject gold = new JsonObject();
            gold.addProperty("gold", user.get("gold").getAsFloat());
            gold.addProperty("score", number(user, "score"));
            gold.addProperty("login_series", number(user, "login_series"));
            gold.addProperty("sign_today", signedToday ? 1 : 0);
            gold.addProperty("gold_receive_num", RECEIVE_GOLD);
            gold.addProperty("gold_receive_status", 1);
            gold.addProperty("server_timestamp", now);
            gold.addProperty("gold_receive_time", user.has("gold_received") ? user.get("gold_received").getAsLong() + RECEIVE_SECONDS : now);
            return Answer.ok(gold);
        });
        routes.add("users/receive_gold", req -> {
            JsonObject user = state.find("users", req.intParam("user_id", 0));
            if (user == null) return Answer.of(1, "请先登录", null);
            long now = System.currentTimeMillis() / 1000;
            if (user.has("gold_received") && user.get("gold_received").getAsLong() + RECEIVE_SECONDS > now) return Answer.of(1, "还不能领取", null);
            user.addProperty("gold_received", now);
            user.addProperty("gold", user.get("gold").getAsFloat() + RECEIVE_GOLD);
            JsonObject data = new JsonObject();
            data.addProperty("gold", user.get("gold").getAsFloat());
            return Answer.ok(data);
        });
        // a profile as another user (login_user_id) sees it
        routes.add("users/get_userinfo", req -> {
            int id = req.intParam("user_id", 0), viewer = req.intParam("login_user_id", 0);
            JsonObject user = state.find("users", id);
            if (user == null) return Answer.of(1, "用户不存在", null);
            JsonObject info = new JsonObject();
            for (String key : new String[]{"id", "nickname", "avatar", "level", "title", "gold", "score"}) info.add(key, user.get(key));
            int follows = 0, fans = 0;
            for (JsonObject f : state.table("follows")) {
                if (f.get("user_id").getAsInt() == id) follows++;
                if (f.get("target_uid").getAsInt() == id) fans++;
            }
            info.addProperty("follow_number", follows);
            info.addProperty("fans_number", fans);
            info.addProperty("is_follow", state.follows(viewer, id) ? 1 : 0);
            info.addProperty("is_fans", state.follows(id, viewer) ? 1 : 0);
            return Answer.ok(info);
        });
        // what a user did, newest first: posts, comments (with their voice clips) and likes
        routes.add("users/dynamic", req -> {
            int id = req.intParam("user_id", 0);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject topic : state.table("topics")) {
                if (topic.get("uid").getAsInt() != id) continue;
                JsonObject info = new JsonObject();
                info.add("id", topic.get("id"));
                info.add("title", topic.get("title"));
                info.add("description", topic.get("content"));
                info.addProperty("type", "topic");
                rows.add(dynamic("topic", "发表了帖子", time(topic), info));
            }
            for (JsonObject comment : state.table("comments")) {
                JsonObject topic = comment.has("topic_id") ? state.find("topics", comment.get("topic_id").getAsInt()) : null;
                if (number(comment, "uid") != id || topic == null) continue;
                JsonObject info = new JsonObject();
                info.add("id", comment.get("id"));
                info.addProperty("type", "topic_comment");
                info.add("content", comment.get("content"));
                info.addProperty("picture", string(comment, "picture"));
                String voice = string(comment, "voice");
                info.addProperty("voice", voice.startsWith("/") ? state.baseUrl + voice : voice);
                info.addProperty("voice_time", number(comment, "voice_time"));
                info.add("root", root(state, topic));
                rows.add(dynamic("topic_comment", "评论了帖子", time(comment), info));
            }
            for (JsonObject praise : state.table("praises")) {
                JsonObject topic = "topic".equals(praise.get("model").getAsString()) ? state.find("topics", praise.get("record_id").getAsInt()) : null;
                if (praise.get("user_id").getAsInt() != id || topic == null) continue;
                JsonObject info = new JsonObject();
                info.add("id", topic.get("id"));
                info.addProperty("type", "praise_topic");
                info.add("root", root(state, topic));
                rows.add(dynamic("praise", "赞了", time(praise), info));
            }
            rows.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
            return Answer.ok(FeedRoutes.page(rows, req.intParam("page", 1)));
        });
        // who liked a topic (or a comment), each with whether the viewer follows them
        routes.add("forum/get_topic_praise", req -> Answer.ok(likers(state, "topic", req.intParam("topic_id", 0), req.intParam("user_id", 0))));
        routes.add("forum/get_topic_comments_praise", req -> Answer.ok(likers(state, "comment", req.intParam("comment_id", 0), req.intParam("user_id", 0))));
        // every pair of every exchange, for the coin search
        routes.add("index/get_all_coin_sep", req -> {
            JsonArray coins = new JsonArray();
            for (JsonObject coin : state.table("coins")) {
                JsonObject row = new JsonObject();
                for (String key : new String[]{"name", "exchanger", "symbol", "pair"}) row.add(key, coin.get(key));
                coins.add(row);
            }
            return Answer.ok(coins);
        });
    }

    static JsonArray likers(State state, String model, int recordId, int viewer) {
        JsonArray users = new JsonArray();
        for (JsonObject praise : state.table("praises")) {
            if (!model.equals(praise.get("model").getAsString()) || praise.get("record_id").getAsInt() != recordId) continue;
            JsonObject user = FeedRoutes.userInfo(state, praise.get("user_id").getAsInt());
            if (user == null) continue;
            user.addProperty("is_follow", state.follows(viewer, user.get("id").getAsInt()) ? 1 : 0);
            users.add(user);
        }
        return users;
    }

    static JsonObject dynamic(String model, String remark, long time, JsonObject info) {
        JsonObject row = new JsonObject();
        row.addProperty("model", model);
        row.addProperty("remark", remark);
        row.addProperty("time", time);
        row.addProperty("create_time", LocalDate.ofEpochDay(time / 86400).toString());
        row.add("info", info);
        return row;
    }

    static JsonObject root(State state, JsonObject topic) {
        JsonObject root = new JsonObject();
        root.add("id", topic.get("id"));
        root.add("title", topic.get("title"));
        root.add("user_info", FeedRoutes.userInfo(state, topic.get("uid").getAsInt()));
        return root;
    }

    static String string(JsonObject row, String key) {
        JsonElement value = row.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** The row's create_time in seconds, or 0 when it has none as a number. */
    static long time(JsonObject row) {
        JsonElement value = row.get("create_time");
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber() ? value.getAsLong() : 0;
    }

    static int number(JsonObject row, String key) {
        JsonElement value = row.get(key);
        return value == null || value.isJsonNull() ? 0 : value.getAsInt();
    }
}
