// Part of the stand-in for the app's web API: messages and chat.
// Notices (table "notices", by recipient user_id), likes received (computed from "praises" on the user's posts and news),
// private letters (table "letters": uid sender, to_uid, content, type, sid, read) and the letter ban (table "letter_bans").
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class MsgRoutes {
    static final String BANNED = "用户被禁止发送私信";
    /** the letter types that carry a shared record (sid), with the table and the field shown as its title */
    static final String[][] LINKS = {{"topic", "topics", "title"}, {"news", "news", "title"}, {"product", "products", "title"},
            {"forum", "forums", "name"}, {"brand", "brands", "name"}};

    static void register(Routes routes, State state) {
        // the notices sent to the user, newest first; type 4 is an official notice (no extra)
        routes.add("Message/sys_notice", req -> {
            int user = req.intParam("user_id", 0);
            if (state.find("users", user) == null) return Answer.of(1, "请先登录", null);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject notice : state.table("notices")) {
                if (notice.get("user_id").getAsInt() != user) continue;
                JsonObject extra = null;
                if (notice.get("type").getAsInt() != 4) {
                    JsonObject event = new JsonObject();
                    event.addProperty("sid", notice.get("sid").getAsString());
                    event.addProperty("type", notice.get("model").getAsString());
                    event.addProperty("title", title(state, notice.get("model").getAsString(), notice.get("sid").getAsInt()));
                    extra = new JsonObject();
                    extra.add("event", event);
                    extra.add("post_user_info", FeedRoutes.userInfo(state, notice.get("uid").getAsInt()));
                }
                rows.add(notice(notice.get("type").getAsInt(), notice.get("uid").getAsInt(), notice.get("content").getAsString(),
                        notice.get("create_time").getAsLong(), extra));
            }
            return Answer.ok(FeedRoutes.page(newestFirst(rows), req.intParam("page", 1)));
        });
        // the likes others gave the user's posts and news, newest first
        routes.add("Message/praise_list", req -> {
            int user = req.intParam("user_id", 0);
            if (state.find("users", user) == null) return Answer.of(1, "请先登录", null);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject praise : state.table("praises")) {
                String model = praise.get("model").getAsString();
                int liker = praise.get("user_id").getAsInt();
                if (!"topic".equals(model) && !"news".equals(model)) continue;
                JsonObject record = state.find(table(model)[1], praise.get("record_id").getAsInt());
                if (record == null || record.get("uid").getAsInt() != user || liker == user) continue;
                JsonObject event = new JsonObject();
                event.addProperty("sid", record.get("id").getAsString());
                event.addProperty("type", model);
                event.addProperty("title", record.get("title").getAsString());
                JsonObject extra = new JsonObject();
                extra.add("event", event);
                extra.add("post_user_info", FeedRoutes.userInfo(state, liker));
                long time = praise.has("create_time") ? praise.get("create_time").getAsLong() : record.get("create_time").getAsLong();
                rows.add(notice(3, liker, "topic".equals(model) ? "赞了你的帖子" : "赞了你的文章", time, extra));
            }
            return Answer.ok(FeedRoutes.page(newestFirst(rows), req.intParam("page", 1)));
        });
        // the user's conversations, the latest letter of each first, with the count of letters the user has not read
        routes.add("Message/private_letter", req -> {
            int user = req.intParam("user_id", 0);
            if (state.find("users", user) == null) return Answer.of(1, "请先登录", null);
            Map<Integer, JsonObject> latest = new LinkedHashMap<>();
            Map<Integer, Integer> unread = new LinkedHashMap<>();
            for (JsonObject letter : state.table("letters")) {
                int from = letter.get("uid").getAsInt(), to = letter.get("to_uid").getAsInt();
                if (from != user && to != user) continue;
                int other = from == user ? to : from;
                JsonObject last = latest.get(other);
                if (last == null || last.get("id").getAsInt() < letter.get("id").getAsInt()) latest.put(other, letter);
                unread.merge(other, to == user && letter.get("read").getAsInt() == 0 ? 1 : 0, Integer::sum);
            }
            List<JsonObject> rows = new ArrayList<>();
            for (Map.Entry<Integer, JsonObject> conversation : latest.entrySet()) {
                JsonObject letter = conversation.getValue();
                JsonObject row = new JsonObject();
                row.addProperty("unread", unread.get(conversation.getKey()));
                row.addProperty("content", "image".equals(letter.get("type").getAsString()) ? "[图片]" : letter.get("content").getAsString());
                row.addProperty("create_time", letter.get("create_time").getAsLong());
                row.addProperty("update_time", time(letter.get("create_time").getAsLong()));
                row.add("sender_info", FeedRoutes.userInfo(state, letter.get("uid").getAsInt()));
                row.add("receiver_info", FeedRoutes.userInfo(state, letter.get("to_uid").getAsInt()));
                rows.add(row);
            }
            return Answer.ok(newestFirst(rows));
        });
        // one page of the conversation with from_user_id, newest first; reading it marks the other's letters read
        routes.add("Message/private_letter_detail", req -> {
            int user = req.intParam("user_id", 0), other = req.intParam("from_user_id", 0);
            if (state.find("users", user) == null) return Answer.of(1, "请先登录", null);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject letter : state.table("letters")) {
                int from = letter.get("uid").getAsInt(), to = letter.get("to_uid").getAsInt();
                if (!(from == user && to == other) && !(from == other && to == user)) continue;
                if (to == user) letter.addProperty("read", 1);
                rows.add(letter(state, letter));
            }
            rows.sort((a, b) -> a.get("create_time").getAsLong() != b.get("create_time").getAsLong()
                    ? Long.compare(b.get("create_time").getAsLong(), a.get("create_time").getAsLong()) : Integer.compare(b.get("id").getAsInt(), a.get("id").getAsInt()));
            return Answer.ok(FeedRoutes.page(rows, req.intParam("page", 1)));
        });
        routes.add("Message/send_letter", req -> {
            int user = req.intParam("user_id", 0), to = req.intParam("to_user_id", 0);
            String content = req.param("content"), type = req.param("type");
            if (state.find("users", user) == null) return Answer.of(1, "请先登录", null);
            if (state.find("users", to) == null) return Answer.of(1, "用户不存在", null);
            if (user == to) return Answer.of(1, "不能给自己发私信", null);
            if (content == null || content.trim().isEmpty()) return Answer.of(1, "发送内容不能为空", null);
            if (type == null || !("text".equals(type) || "image".equals(type) || table(type) != null)) return Answer.of(1, "消息类型不对", null);
            for (JsonObject ban : state.table("letter_bans")) {
                // the app reads this msg from a successful answer: it drops the bubble and says the user is banned
                if (ban.get("user_id").getAsInt() == user) return Answer.of(0, BANNED, null);
            }
            JsonObject letter = new JsonObject();
            letter.addProperty("id", state.table("letters").size() + 1);
            letter.addProperty("uid", user);
            letter.addProperty("to_uid", to);
            letter.addProperty("content", content);
            letter.addProperty("type", type);
            letter.addProperty("sid", table(type) == null ? 0 : req.intParam("sid", 0));
            letter.addProperty("read", 0);
            letter.addProperty("create_time", System.currentTimeMillis() / 1000);
            state.table("letters").add(letter);
            JsonObject data = new JsonObject();
            JsonArray list = new JsonArray();
            list.add(letter(state, letter));
            data.add("data", list);
            return Answer.of(0, "发送成功", data);
        });
    }

    /** A letter as ChatMsgBean reads it; extra.forword is the shared record, null once it is gone. */
    static JsonObject letter(State state, JsonObject letter) {
        JsonObject row = new JsonObject();
        row.add("id", letter.get("id"));
        row.add("uid", letter.get("uid"));
        row.add("content", letter.get("content"));
        row.add("create_time", letter.get("create_time"));
        row.addProperty("update_time", time(letter.get("create_time").getAsLong()));
        JsonObject extra = new JsonObject();
        String type = letter.get("type").getAsString();
        extra.addProperty("type", type);
        extra.add("sid", letter.get("sid"));
        String[] link = table(type);
        JsonObject record = link == null ? null : state.find(link[1], letter.get("sid").getAsInt());
        JsonObject forword = null;
        if (record != null) {
            forword = new JsonObject();
            forword.add("id", record.get("id"));
            forword.add("title", record.get(link[2]));
        }
        extra.add("forword", forword);
        row.add("extra", extra);
        row.add("sender_info", FeedRoutes.userInfo(state, letter.get("uid").getAsInt()));
        return row;
    }

    static String[] table(String type) {
        for (String[] link : LINKS) if (link[0].equals(type)) return link;
        return null;
    }

    static String title(State state, String type, int id) {
        String[] link = table(type);
        JsonObject record = link == null ? null : state.find(link[1], id);
        return record == null ? "" : record.get(link[2]).getAsString();
    }

    static JsonObject notice(int type, int uid, String content, long createTime, JsonObject extra) {
        JsonObject row = new JsonObject();
        row.addProperty("type", type);
        row.addProperty("uid", uid);
        row.addProperty("content", content);
        row.addProperty("create_time", createTime);
        row.addProperty("update_time", time(createTime));
        row.add("extra", extra);
        return row;
    }

    static List<JsonObject> newestFirst(List<JsonObject> rows) {
        rows.sort((a, b) -> Long.compare(b.get("create_time").getAsLong(), a.get("create_time").getAsLong()));
        return rows;
    }

    static String time(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(seconds * 1000));
    }
}
