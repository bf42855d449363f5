// Part of the stand-in for the app's web API: the home tab (banner, mixed feed of posts and news, hot keywords, search).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Registers the home-tab handlers and supplies the row and page helpers that the other route
 * classes use. feed() gathers topics, news and dated flashes, and item() fills each copy with
 * defaults, the caller's is_praised, both times and the author from userInfo(). feed() then
 * filters the list by keyword and sorts it newest first, and page() cuts any list into the
 * data/last_page/current_page shape. These handlers only read State.
 */
final class FeedRoutes {
    static final int PAGE_SIZE = 10;
    /** comment lists (topics, reviews, news, flashes) answer 15 a page, as the detail screens expect */
    static final int COMMENT_PAGE_SIZE = 15;

    static void register(Routes routes, State state) {
        routes.add("index/advert", req -> {
            List<JsonObject> adverts = state.table("adverts");
            // num defaults to all adverts and is clamped to the table size: with 5 adverts, num 3
            // gives the first three and num 9 gives all five.
            return Answer.ok(adverts.subList(0, Math.min(req.intParam("num", adverts.size()), adverts.size())));
        });
        routes.add("index/topic", req -> Answer.ok(page(feed(state, req.intParam("user_id", 0), null), req.intParam("page", 1))));
        routes.add("search/index", req -> {
            JsonArray words = new JsonArray();
            for (JsonObject row : state.table("hot_keywords")) words.add(row);
            return Answer.ok(words);
        });
        // type "topic" searches posts only, "article" news only, "all" posts and news
        routes.add("search/search", req -> {
            List<JsonObject> items = feed(state, req.intParam("user_id", 0), req.param("keyword"));
            // "article" is read as news. Any other type, "all" or none, keeps every item, flashes
            // included.
            String only = "article".equals(req.param("type")) ? "news" : req.param("type");
            if ("topic".equals(only) || "news".equals(only)) items.removeIf(item -> !only.equals(item.get("type").getAsString()));
            return Answer.ok(page(items, req.intParam("page", 1)));
        });
    }

    /** Posts, news and flashes, newest first, as the feed rows (first.dataBean.Data) read them; keyword filters (any case) when given. */
    static List<JsonObject> feed(State state, int userId, String keyword) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject topic : state.table("topics")) items.add(item(state, topic, "topic", userId));
        for (JsonObject news : state.table("news")) items.add(item(state, news, "news", userId));
        // Only flashes with a numeric create_time are included, and they get type "fast".
        for (JsonObject flash : state.table("flashes")) if (flash.has("create_time") && flash.getAsJsonPrimitive("create_time").isNumber()) items.add(item(state, flash, "fast", userId));
        // The match runs on the item's whole JSON text, including keys and the nested user_info
        // and forum, lower-cased on both sides. A null or empty keyword filters nothing.
        if (keyword != null && !keyword.isEmpty()) items.removeIf(item -> !item.toString().toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT)));
        // create_time is a string after item(), and getAsLong parses it.
        items.sort((a, b) -> Long.compare(b.get("create_time").getAsLong(), a.get("create_time").getAsLong()));
        return items;
    }

    static JsonObject item(State state, JsonObject row, String type, int userId) {
        // Works on a deep copy, so the defaults and rewrites below never change the stored row.
        JsonObject item = row.deepCopy();
        item.addProperty("type", type);
        if (!item.has("description") && item.has("content")) item.add("description", item.get("content"));
        if (!item.has("picture_lists")) item.add("picture_lists", new JsonArray());
        if (!item.has("keywords")) item.add("keywords", new JsonArray());
        for (String counter : new String[]{"praise", "reply", "picked", "pictured", "grade"}) {
            if (!item.has(counter)) item.addProperty(counter, 0);
        }
        // is_praised is looked up by this row type, the stored row's id and the caller.
        item.addProperty("is_praised", state.praised(type, row.get("id").getAsInt(), userId) ? 1 : 0);
        long created = row.get("create_time").getAsLong();
        item.addProperty("create_time", String.valueOf(created));
        // Seconds are multiplied by 1000 for Date and formatted in the JVM's default time zone;
        // Locale.CHINA only sets the formatter's locale.
        item.addProperty("update_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(created * 1000)));
        // A row without uid, or with an unknown user, gets user_info as JSON null.
        item.add("user_info", row.has("uid") ? userInfo(state, row.get("uid").getAsInt()) : null);
        if (row.has("forum_id")) item.add("forum", state.find("forums", row.get("forum_id").getAsInt()));
        if (row.has("category")) {
            JsonObject category = new JsonObject();
            category.add("name", row.get("category"));
            item.add("category", category);
        }
        return item;
    }

    /** The user as the rows show their author: id, nickname, avatar, level, title. */
    static JsonObject userInfo(State state, int id) {
        JsonObject user = state.find("users", id);
        if (user == null) return null;
        JsonObject info = new JsonObject();
        for (String key : new String[]{"id", "nickname", "avatar", "level", "title"}) info.add(key, user.get(key));
        return info;
    }

    /** One page of rows as PageRootBean / DataRoot read it: data, last_page, current_page. */
    static JsonObject page(List<? extends JsonElement> rows, int page) {
        return page(rows, page, PAGE_SIZE);
    }

    static JsonObject page(List<? extends JsonElement> rows, int page, int size) {
        // Ceiling division with at least one page: 23 rows at 10 a page give (23 + 9) / 10 = 3,
        // and no rows give 1.
        int lastPage = Math.max(1, (rows.size() + size - 1) / size);
        JsonArray data = new JsonArray();
        // Page 2 of 23 rows copies indexes 10 to 19. Page 0 or below starts at a negative index
        // and copies nothing, as does a page past the last; current_page still echoes the
        // requested page.
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(rows.size(), page * size); i++) data.add(rows.get(i));
        JsonObject root = new JsonObject();
        root.add("data", data);
        root.addProperty("last_page", lastPage);
        root.addProperty("current_page", page);
        return root;
    }
}
