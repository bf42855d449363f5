// Part of the stand-in for the app's web API: news, flashes and courses.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * News rows are seed.json's "news" (category by name; courses are those of 课程), flashes "flashes", categories "news_categories";
 * comments of both are "news_comments" {model news|flash, record_id, uid, parent_id, ...}, favourites "favorites".
 */
final class NewsRoutes {
    static final int COMMENT_SCORE = 1;

    static void register(Routes routes, State state) {
        routes.add("news/category", req -> Answer.ok(state.table("news_categories")));
        // the news of one category, newest first
        routes.add("news/lists", req -> {
            JsonObject category = state.find("news_categories", req.intParam("cateid", 0));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject news : state.table("news")) {
                if (category != null && category.get("name").equals(news.get("category"))) rows.add(listItem(state, news, "news"));
            }
            rows.sort(Comparator.comparingLong((JsonObject row) -> row.get("create_time").getAsLong()).reversed());
            return Answer.ok(FeedRoutes.page(rows, req.intParam("page", 1)));
        });
        routes.add("flash/lists", req -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject flash : state.table("flashes")) rows.add(listItem(state, flash, "flash"));
            rows.sort(Comparator.comparingLong((JsonObject row) -> row.get("create_time").getAsLong()).reversed());
            return Answer.ok(FeedRoutes.page(rows, req.intParam("page", 1)));
        });
        // courses are the news of the category 课程 (opened as articles by their id); order is "FIELD ASC" or "FIELD DESC"
        routes.add("news/courses", req -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject news : state.table("news")) if (new JsonPrimitive("课程").equals(news.get("category"))) rows.add(news);
            String[] order = (req.param("order") == null ? "id ASC" : req.param("order")).split(" ");
            String field = order[0];
            Comparator<JsonObject> by = Comparator.comparingDouble(row -> row.has(field) ? row.get(field).getAsDouble() : row.get("id").getAsDouble());
            rows.sort(order.length > 1 && order[1].equalsIgnoreCase("DESC") ? by.reversed() : by);
            return Answer.ok(FeedRoutes.page(rows, req.intParam("page", 1)));
        });
        for (String model : new String[]{"news", "flash"}) {
            String table = table(model);
            routes.add(model + "/detail", req -> {
                JsonObject row = state.find(table, req.intParam("news_id", 0));
                if (row == null) return Answer.of(410, "资源已经不存在", null);
                int user = req.intParam("user_id", 0);
                JsonObject data = listItem(state, row, model);
                data.addProperty("favorite", favorites(state, model, row, 0));
                data.addProperty("is_favorite", user != 0 && favorites(state, model, row, user) > 0 ? 1 : 0);
                data.addProperty("is_follow", state.follows(user, row.get("uid").getAsInt()) ? 1 : 0);
                if ("flash".equals(model)) data.addProperty("title", row.get("content").getAsString());
                data.addProperty("post_time", data.get("update_time").getAsString());
                data.addProperty("create_time", row.get("create_time").getAsLong());
                return Answer.ok(data);
            });
            // oldest first, as floors
            routes.add(model + "/comment_list", req -> {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject comment : comments(state, model, req.intParam("news_id", 0))) rows.add(comment(state, comment, req.intParam("user_id", 0)));
                return Answer.ok(FeedRoutes.page(rows, req.intParam("page", 1), FeedRoutes.COMMENT_PAGE_SIZE));
            });
            routes.add(model + "/comment", req -> {
                JsonObject user = state.find("users", req.intParam("user_id", 0));
                JsonObject row = state.find(table, req.intParam("news_id", 0));
                if (user == null) return Answer.of(1, "请先登录", new JsonObject());
                if (row == null) return Answer.of(1, "资源已经不存在", new JsonObject());
                JsonObject comment = new JsonObject();
                comment.addProperty("id", state.table("news_comments").size() + 1);
                comment.addProperty("model", model);
                comment.addProperty("record_id", row.get("id").getAsInt());
                comment.addProperty("uid", user.get("id").getAsInt());
                comment.addProperty("parent_id", req.intParam("parent_id", 0));
                comment.addProperty("content", req.param("content") == null ? "" : req.param("content"));
                comment.addProperty("picture", ForumRoutes.store(state, req.files.get("picture"), "picture"));
                comment.addProperty("voice", ForumRoutes.store(state, req.files.get("voice"), "voice"));
                comment.addProperty("voice_time", req.intParam("voice_time", 0));
                comment.addProperty("praise", 0);
                comment.addProperty("create_time", System.currentTimeMillis() / 1000);
                state.table("news_comments").add(comment);
                row.addProperty("reply", comments(state, model, row.get("id").getAsInt()).size());
                user.addProperty("score", user.get("score").getAsInt() + COMMENT_SCORE);
                JsonObject data = comment(state, comment, user.get("id").getAsInt());
                data.addProperty("add_score", COMMENT_SCORE);
                return Answer.of(0, "评论成功", data);
            });
            // one call likes, the next takes the like back
            routes.add(model + "/praise_comment", req -> {
                int user = req.intParam("user_id", 0);
                JsonObject comment = state.find("news_comments", req.intParam("comment_id", 0));
                if (user == 0) return Answer.of(1, "请先登录", null);
                if (comment == null || !model.equals(comment.get("model").getAsString())) return Answer.of(1, "评论不存在", null);
                boolean praised = state.praised(model + "_comment", comment.get("id").getAsInt(), user);
                if (praised) {
                    state.table("praises").removeIf(p -> p.get("model").getAsString().equals(model + "_comment")
                            && p.get("record_id").getAsInt() == comment.get("id").getAsInt() && p.get("user_id").getAsInt() == user);
                } else {
                    JsonObject praise = new JsonObject();
                    praise.addProperty("model", model + "_comment");
                    praise.addProperty("record_id", comment.get("id").getAsInt());
                    praise.addProperty("user_id", user);
                    state.table("praises").add(praise);
                }
                comment.addProperty("praise", comment.get("praise").getAsInt() + (praised ? -1 : 1));
                JsonObject data = new JsonObject();
                data.addProperty("praise", comment.get("praise").getAsInt());
                return Answer.of(0, praised ? "取消点赞" : "点赞成功", data);
            });
            // one call adds the favourite, the next removes it; msg tells which (the app looks for 成功)
            routes.add(model + "/favorite", req -> {
                int user = req.intParam("user_id", 0);
                JsonObject row = state.find(table, req.intParam("news_id", 0));
                if (user == 0) return Answer.of(1, "请先登录", null);
                if (row == null) return Answer.of(1, "资源已经不存在", null);
                boolean had = favorites(state, model, row, user) > 0;
                if (had) {
                    state.table("favorites").removeIf(f -> f.get("user_id").getAsInt() == user && f.get("model").getAsString().equals(model)
                            && f.get("record_id").getAsInt() == row.get("id").getAsInt());
                } else {
                    JsonObject favorite = new JsonObject();
                    favorite.addProperty("user_id", user);
                    favorite.addProperty("model", model);
                    favorite.addProperty("record_id", row.get("id").getAsInt());
                    favorite.addProperty("create_time", System.currentTimeMillis() / 1000);
                    state.table("favorites").add(favorite);
                }
                JsonObject data = new JsonObject();
                data.addProperty("favorite", favorites(state, model, row, 0));
                return Answer.of(0, had ? "取消收藏" : "收藏成功", data);
            });
        }
    }

    private static String table(String model) {
        return "news".equals(model) ? "news" : "flashes";
    }

    /** A news or flash row as the lists read it: update_time, reply, category, user_info, and for news the feed fields. */
    private static JsonObject listItem(State state, JsonObject row, String model) {
        JsonObject item = "news".equals(model) ? FeedRoutes.item(state, row, "news", 0) : row.deepCopy();
        item.addProperty("update_time", time(row.get("create_time").getAsLong()));
        item.addProperty("reply", comments(state, model, row.get("id").getAsInt()).size());
        if (!item.has("user_info") && row.has("uid")) item.add("user_info", FeedRoutes.userInfo(state, row.get("uid").getAsInt()));
        if (!item.has("important")) item.addProperty("important", 0);
        return item;
    }

    private static List<JsonObject> comments(State state, String model, int recordId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : state.table("news_comments")) {
            if (c.get("model").getAsString().equals(model) && c.get("record_id").getAsInt() == recordId) rows.add(c);
        }
        return rows;
    }

    /** A comment as PostDetailsReplyBean reads it, with its floor, the likes and the comment it answers. */
    private static JsonObject comment(State state, JsonObject row, int userId) {
        JsonObject item = new JsonObject();
        List<JsonObject> siblings = comments(state, row.get("model").getAsString(), row.get("record_id").getAsInt());
        item.addProperty("id", row.get("id").getAsInt());
        item.addProperty("floor", siblings.indexOf(row) + 1);
        for (String key : new String[]{"content", "picture", "voice", "voice_time", "praise"}) item.add(key, row.get(key));
        item.addProperty("voice", url(state, row.get("voice").getAsString()));
        item.addProperty("picture", url(state, row.get("picture").getAsString()));
        item.addProperty("update_time", time(row.get("create_time").getAsLong()));
        String model = row.get("model").getAsString() + "_comment";
        item.addProperty("is_praised", state.praised(model, row.get("id").getAsInt(), userId) ? 1 : 0);
        JsonArray likers = new JsonArray();
        for (JsonObject p : state.table("praises")) {
            if (p.get("model").getAsString().equals(model) && p.get("record_id").getAsInt() == row.get("id").getAsInt()) {
                likers.add(FeedRoutes.userInfo(state, p.get("user_id").getAsInt()));
            }
        }
        item.add("praise_comment", likers);
        item.add("user_info", FeedRoutes.userInfo(state, row.get("uid").getAsInt()));
        JsonObject parent = state.find("news_comments", row.get("parent_id").getAsInt());
        if (parent != null) {
            JsonObject quoted = new JsonObject();
            quoted.add("user_info", FeedRoutes.userInfo(state, parent.get("uid").getAsInt()));
            quoted.addProperty("update_time", time(parent.get("create_time").getAsLong()));
            quoted.add("content", parent.get("content"));
            quoted.addProperty("picture", url(state, parent.get("picture").getAsString()));
            quoted.addProperty("voice", url(state, parent.get("voice").getAsString()));
            quoted.add("voice_time", parent.get("voice_time"));
            item.add("parent_content", quoted);
        }
        return item;
    }

    /** How many favourites the row has (user 0), or whether this user has it (1 or 0). */
    private static int favorites(State state, String model, JsonObject row, int userId) {
        int n = 0;
        for (JsonObject f : state.table("favorites")) {
            if (f.get("model").getAsString().equals(model) && f.get("record_id").getAsInt() == row.get("id").getAsInt()
                    && (userId == 0 || f.get("user_id").getAsInt() == userId)) n++;
        }
        return n;
    }

    /** A seed's path under /files as a full URL; full URLs stay as they are. */
    static String url(State state, String path) {
        return path.startsWith("/files/") ? state.baseUrl + path : path;
    }

    private static String time(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(seconds * 1000));
    }
}
