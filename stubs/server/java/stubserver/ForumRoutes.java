// Part of the stand-in for the app's web API: the forum: boards, topics, posting and replies.
// The topic detail paths (products/topicDetail, ...) serve every row of "topics", plain topics and brand reviews alike
// (reviews carry brand_id, product_id and grade; their forum is their brand, with is_brand 1).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ForumRoutes {
    /** the code the app reads as "contains forbidden words" */
    static final int CODE_FORBIDDEN = 9000;
    /** experience a reply earns its author */
    static final int REPLY_SCORE = 2;
    private static final Pattern IMG = Pattern.compile("<img[^>]*src=\"([^\"]+)\"");

    static void register(Routes routes, State state) {
        // the most liked and replied topics, as banner entries
        routes.add("forum/hot_topic", req -> {
            List<JsonObject> topics = new ArrayList<>(state.table("topics"));
            topics.sort((a, b) -> Integer.compare(b.get("praise").getAsInt() + b.get("reply").getAsInt(), a.get("praise").getAsInt() + a.get("reply").getAsInt()));
            JsonArray banner = new JsonArray();
            for (JsonObject topic : topics.subList(0, Math.min(req.intParam("num", 5), topics.size()))) {
                JsonObject url = new JsonObject();
                url.addProperty("model", "topic");
                url.add("id", topic.get("id"));
                JsonObject entry = new JsonObject();
                entry.addProperty("picture", pictures(topic).size() > 0 ? pictures(topic).get(0).getAsString() : "");
                entry.add("title", topic.get("title"));
                entry.add("url", url);
                banner.add(entry);
            }
            return Answer.ok(banner);
        });
        // parent_id 0: the categories; otherwise the boards of that category
        routes.add("forum/forum", req -> {
            int parent = req.intParam("parent_id", 0), user = req.intParam("user_id", 0);
            JsonArray out = new JsonArray();
            if (parent == 0) {
                for (JsonObject category : state.table("forum_categories")) out.add(category);
                return Answer.ok(out);
            }
            for (JsonObject board : state.table("forum_boards")) {
                if (board.get("parent_id").getAsInt() == parent) out.add(model(state, board.get("id").getAsInt(), user));
            }
            return Answer.ok(out);
        });
        // GET: the boards the user follows; POST: follows or unfollows one board
        routes.add("forum/follow_forum", req -> {
            int user = req.intParam("user_id", 0), forum = req.intParam("forum_id", 0);
            if (!"POST".equals(req.method)) {
                JsonArray out = new JsonArray();
                for (JsonObject follow : state.table("forum_follows")) {
                    if (follow.get("user_id").getAsInt() == user) out.add(model(state, follow.get("forum_id").getAsInt(), user));
                }
                return Answer.ok(out);
            }
            if (state.find("users", user) == null) return Answer.of(1, "请先登录", null);
            if (state.find("forums", forum) == null) return Answer.of(1, "版块不存在", null);
            boolean followed = followsForum(state, user, forum);
            if (followed) state.table("forum_follows").removeIf(f -> f.get("user_id").getAsInt() == user && f.get("forum_id").getAsInt() == forum);
            else {
                JsonObject row = new JsonObject();
                row.addProperty("user_id", user);
                row.addProperty("forum_id", forum);
                state.table("forum_follows").add(row);
            }
            return Answer.of(0, followed ? "取消关注" : "关注成功", null);
        });
        routes.add("forum/topic_forum_info", req -> {
            int forum = req.intParam("forum_id", 0), user = req.intParam("user_id", 0);
            JsonObject board = state.find("forum_boards", forum);
            if (board == null) return Answer.of(1, "版块不存在", null);
            JsonObject info = model(state, forum, user);
            info.addProperty("is_followed", info.remove("isFollowed").getAsInt());
            info.add("sub_nav", board.get("sub_nav"));
            JsonObject root = new JsonObject();
            root.add("info", info);
            root.add("moderator", users(state, board.getAsJsonArray("moderators")));
            root.add("vice_moderator", new JsonArray());
            return Answer.ok(root);
        });
        // type "all" or "picked" (the board's picked topics); newest first
        routes.add("forum/topic_forum_lists", req -> {
            boolean picked = "picked".equals(req.param("type"));
            List<JsonObject> rows = boardTopics(state, req.intParam("forum_id", 0), req.intParam("user_id", 0), null);
            if (picked) rows.removeIf(row -> row.get("picked").getAsInt() != 1);
            return Answer.ok(FeedRoutes.page(rows, req.intParam("page", 1)));
        });
        // a board's sub-nav tab: its topics that mention the tab's word (param type)
        routes.add("search/forum_topic", req ->
                Answer.ok(FeedRoutes.page(boardTopics(state, req.intParam("forum_id", 0), req.intParam("user_id", 0), req.param("type")), req.intParam("page", 1))));
        routes.add("forum/topic_forum_top", req -> {
            JsonArray out = new JsonArray();
            for (JsonObject row : boardTopics(state, req.intParam("forum_id", 0), 0, null)) {
                if (row.get("settop").getAsInt() != 1) continue;
                JsonObject top = new JsonObject();
                for (String key : new String[]{"id", "title", "settop", "picked", "pictured"}) top.add(key, row.get(key));
                out.add(top);
            }
            return Answer.ok(out);
        });
        routes.add("forum/get_topic_tag", req -> {
            JsonArray tags = new JsonArray();
            for (JsonObject tag : state.table("topic_tags")) if (tags.size() < req.intParam("num", 20)) tags.add(tag.get("name"));
            return Answer.ok(tags);
        });
        routes.add("forum/post_topic", req -> postTopic(state, req));
        Routes.Route praiseTopic = req -> praise(state, "topic", req.intParam("topic_id", 0), req.intParam("user_id", 0), state.find("topics", req.intParam("topic_id", 0)));
        routes.add("forum/praise_topic", praiseTopic);
        routes.add("products/praiseTopic", praiseTopic);
        routes.add("products/praiseComment", req -> praise(state, "comment", req.intParam("comment_id", 0), req.intParam("user_id", 0), state.find("comments", req.intParam("comment_id", 0))));
        Routes.Route comment = req -> comment(state, req);
        routes.add("forum/comment", comment);
        routes.add("products/replyComment", comment);
        routes.add("products/topicDetail", req -> {
            JsonObject topic = state.find("topics", req.intParam("topic_id", 0));
            if (topic == null) return Answer.of(1, "帖子不存在", null);
            return Answer.ok(detail(state, topic, req.intParam("user_id", 0)));
        });
        // type "all" or "floor" (the topic author's replies only), oldest first, with floor numbers
        routes.add("products/TopicCommentLists", req -> {
            JsonObject topic = state.find("topics", req.intParam("topic_id", 0));
            if (topic == null) return Answer.of(1, "帖子不存在", null);
            List<JsonObject> rows = new ArrayList<>();
            int floor = 0;
            for (JsonObject row : state.table("comments")) {
                if (!topic.get("id").equals(row.get("topic_id"))) continue;
                floor++;
                if ("floor".equals(req.param("type")) && row.get("uid").getAsInt() != topic.get("uid").getAsInt()) continue;
                rows.add(comment(state, row, floor, req.intParam("user_id", 0)));
            }
            return Answer.ok(FeedRoutes.page(rows, req.intParam("page", 1), FeedRoutes.COMMENT_PAGE_SIZE));
        });
        routes.add("products/favoriteTopic", req -> {
            int user = req.intParam("user_id", 0), topic = req.intParam("topic_id", 0);
            if (state.find("users", user) == null) return Answer.of(1, "请先登录", null);
            if (state.find("topics", topic) == null) return Answer.of(1, "帖子不存在", null);
            boolean favorited = favorited(state, topic, user);
            if (favorited) state.table("favorites").removeIf(f -> isFavorite(f, topic, user));
            else {
                JsonObject row = new JsonObject();
                row.addProperty("user_id", user);
                row.addProperty("model", "topic");
                row.addProperty("record_id", topic);
                row.addProperty("create_time", System.currentTimeMillis() / 1000);
                state.table("favorites").add(row);
            }
            return Answer.of(0, favorited ? "取消收藏" : "收藏成功", null);
        });
        // leaves (the user's score) given to the author of a topic
        routes.add("score/reward", req -> {
            JsonObject user = state.find("users", req.intParam("user_id", 0));
            int score = req.intParam("score", 0);
            if (user == null) return Answer.of(1, "请先登录", null);
            JsonObject topic = state.find("topics", req.intParam("record_id", 0));
            if (!"topic".equals(req.param("model")) || topic == null) return Answer.of(1, "帖子不存在", null);
            if (score <= 0) return Answer.of(1, "请选择叶子数量", null);
            if (topic.get("uid").getAsInt() == user.get("id").getAsInt()) return Answer.of(1, "不能打赏自己", null);
            if (user.get("score").getAsInt() < score) return Answer.of(1, "叶子不足", null);
            JsonObject author = state.find("users", topic.get("uid").getAsInt());
            user.addProperty("score", user.get("score").getAsInt() - score);
            author.addProperty("score", author.get("score").getAsInt() + score);
            JsonObject reward = new JsonObject();
            reward.add("user_id", user.get("id"));
            reward.addProperty("model", "topic");
            reward.add("record_id", topic.get("id"));
            reward.addProperty("score", score);
            state.table("rewards").add(reward);
            return Answer.of(0, "赠送成功", null);
        });
    }

    private static Answer postTopic(State state, Req req) {
        JsonObject user = state.find("users", req.intParam("user_id", 0));
        if (user == null) return Answer.of(1, "请先登录", null);
        JsonObject result = new JsonObject();
        if (banned(state, user.get("id").getAsInt())) return Answer.of(0, "用户被禁止发布帖子", result);
        int forum = req.intParam("forum_id", 0);
        if (state.find("forums", forum) == null) return Answer.of(1, "版块不存在", result);
        String title = req.param("title"), content = req.param("content");
        if (title == null || title.trim().isEmpty() || content == null || content.trim().isEmpty()) return Answer.of(1, "标题和内容不能为空", result);
        JsonArray words = forbidden(state, title + content);
        if (words.size() > 0) {
            result.add("forbidden_words", words);
            return Answer.of(CODE_FORBIDDEN, "含有屏蔽词", result);
        }
        JsonObject topic = new JsonObject();
        topic.addProperty("id", nextId(state.table("topics")));
        topic.add("uid", user.get("id"));
        topic.addProperty("forum_id", forum);
        topic.addProperty("title", title);
        topic.addProperty("content", content);
        topic.addProperty("description", content.replaceAll("<[^>]*>", "").trim());
        JsonArray keywords = new JsonArray();
        for (String keyword : String.valueOf(req.param("keywords")).split(",")) if (!keyword.trim().isEmpty() && !"null".equals(keyword)) keywords.add(keyword.trim());
        topic.add("keywords", keywords);
        JsonArray pictures = new JsonArray();
        Matcher img = IMG.matcher(content);
        while (img.find()) pictures.add(img.group(1));
        topic.add("picture_lists", pictures);
        topic.addProperty("pictured", pictures.size() > 0 ? 1 : 0);
        topic.addProperty("voice", store(state, req.files.get("voice"), "voice"));
        topic.addProperty("voice_time", req.files.get("voice") == null ? "0" : String.valueOf(req.intParam("voice_time", 0)));
        topic.addProperty("praise", 0);
        topic.addProperty("reply", 0);
        topic.addProperty("create_time", System.currentTimeMillis() / 1000);
        state.table("topics").add(topic);
        result.add("topic_id", topic.get("id"));
        return Answer.ok(result);
    }

    private static Answer comment(State state, Req req) {
        JsonObject user = state.find("users", req.intParam("user_id", 0));
        if (user == null) return Answer.of(1, "请先登录", new JsonObject());
        JsonObject topic = state.find("topics", req.intParam("topic_id", 0));
        if (topic == null) return Answer.of(1, "帖子不存在", new JsonObject());
        if (banned(state, user.get("id").getAsInt())) return Answer.of(0, "用户被禁止发布评论", new JsonObject());
        String content = req.param("content") == null ? "" : req.param("content");
        JsonArray words = forbidden(state, content);
        if (words.size() > 0) {
            JsonObject data = new JsonObject();
            data.add("forbidden_words", words);
            return Answer.of(CODE_FORBIDDEN, "含有屏蔽词", data);
        }
        String picture = store(state, req.files.get("picture"), "picture"), voice = store(state, req.files.get("voice"), "voice");
        if (content.trim().isEmpty() && picture.isEmpty() && voice.isEmpty()) return Answer.of(1, "评论不能为空", new JsonObject());
        JsonObject row = new JsonObject();
        row.addProperty("id", nextId(state.table("comments")));
        row.add("topic_id", topic.get("id"));
        row.add("uid", user.get("id"));
        row.addProperty("parent_id", req.intParam("parent_id", 0));
        row.addProperty("content", content);
        row.addProperty("picture", picture);
        row.addProperty("voice", voice);
        row.addProperty("voice_time", voice.isEmpty() ? 0 : req.intParam("voice_time", 0));
        row.addProperty("praise", 0);
        row.addProperty("create_time", System.currentTimeMillis() / 1000);
        state.table("comments").add(row);
        topic.addProperty("reply", (topic.has("reply") ? topic.get("reply").getAsInt() : 0) + 1);
        user.addProperty("score", user.get("score").getAsInt() + REPLY_SCORE);
        int floor = 0;
        for (JsonObject c : state.table("comments")) if (topic.get("id").equals(c.get("topic_id"))) floor++;
        JsonObject data = comment(state, row, floor, user.get("id").getAsInt());
        data.addProperty("add_score", REPLY_SCORE);
        return Answer.of(0, "评论成功", data);
    }

    /** Likes the record (model "topic" or "comment"), or takes the like back; its "praise" counter follows. */
    private static Answer praise(State state, String model, int id, int user, JsonObject record) {
        if (state.find("users", user) == null) return Answer.of(1, "请先登录", null);
        if (record == null) return Answer.of(1, "内容不存在", null);
        boolean praised = state.praised(model, id, user);
        if (praised) {
            state.table("praises").removeIf(p -> p.get("model").getAsString().equals(model) && p.get("record_id").getAsInt() == id && p.get("user_id").getAsInt() == user);
        } else {
            JsonObject row = new JsonObject();
            row.addProperty("model", model);
            row.addProperty("record_id", id);
            row.addProperty("user_id", user);
            row.addProperty("create_time", System.currentTimeMillis() / 1000);
            state.table("praises").add(row);
        }
        record.addProperty("praise", Math.max(0, (record.has("praise") ? record.get("praise").getAsInt() : 0) + (praised ? -1 : 1)));
        return Answer.of(0, praised ? "取消点赞" : "点赞成功", null);
    }

    /** A board as ModelBean reads it: id, name, cover, description, peoples (followers), comments (topics), isFollowed. */
    private static JsonObject model(State state, int forum, int user) {
        JsonObject row = state.find("forums", forum);
        JsonObject model = new JsonObject();
        for (String key : new String[]{"id", "name", "cover", "description"}) model.add(key, row.get(key));
        int peoples = 0, comments = 0;
        for (JsonObject f : state.table("forum_follows")) if (f.get("forum_id").getAsInt() == forum) peoples++;
        for (JsonObject t : state.table("topics")) if (t.has("forum_id") && t.get("forum_id").getAsInt() == forum) comments++;
        model.addProperty("peoples", peoples);
        model.addProperty("comments", comments);
        model.addProperty("isFollowed", followsForum(state, user, forum) ? 1 : 0);
        return model;
    }

    /** A board's topics as list rows, newest first, with their flags (settop, picked) from "topic_flags"; keyword filters. */
    private static List<JsonObject> boardTopics(State state, int forum, int user, String keyword) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject topic : state.table("topics")) {
            if (!topic.has("forum_id") || topic.get("forum_id").getAsInt() != forum) continue;
            if (keyword != null && !(topic.get("title").getAsString() + topic.get("content").getAsString() + topic.get("keywords")).contains(keyword)) continue;
            JsonObject row = FeedRoutes.item(state, topic, "topic", user);
            row.add("picture_lists", pictures(topic));
            row.addProperty("pictured", pictures(topic).size() > 0 ? 1 : 0);
            row.addProperty("settop", 0);
            JsonObject flags = state.find("topic_flags", topic.get("id").getAsInt());
            if (flags != null) for (String key : flags.keySet()) if (!"id".equals(key)) row.add(key, flags.get(key));
            rows.add(row);
        }
        rows.sort((a, b) -> Long.compare(Long.parseLong(b.get("create_time").getAsString()), Long.parseLong(a.get("create_time").getAsString())));
        return rows;
    }

    /** The topic as PostDetailsRootBean reads it. favorite_list holds the users who liked it, each with the leaves they gave. */
    private static JsonObject detail(State state, JsonObject topic, int user) {
        int id = topic.get("id").getAsInt();
        JsonObject detail = FeedRoutes.item(state, topic, "topic", user);
        detail.addProperty("cover", topic.has("cover") ? topic.get("cover").getAsString() : pictures(topic).size() > 0 ? pictures(topic).get(0).getAsString() : "");
        if (!detail.has("voice")) detail.addProperty("voice", "");
        detail.addProperty("voice_time", topic.has("voice_time") ? topic.get("voice_time").getAsString() : "0");
        JsonArray likers = new JsonArray();
        for (JsonObject p : state.table("praises")) {
            if (!"topic".equals(p.get("model").getAsString()) || p.get("record_id").getAsInt() != id) continue;
            JsonObject liker = FeedRoutes.userInfo(state, p.get("user_id").getAsInt());
            int given = 0;
            for (JsonObject r : state.table("rewards")) if (isReward(r, id) && r.get("user_id").getAsInt() == p.get("user_id").getAsInt()) given += r.get("score").getAsInt();
            liker.addProperty("reward", given);
            likers.add(liker);
        }
        detail.add("favorite_list", likers);
        int favorites = 0, reward = 0, replies = 0;
        for (JsonObject f : state.table("favorites")) if (isFavorite(f, id, f.get("user_id").getAsInt())) favorites++;
        for (JsonObject r : state.table("rewards")) if (isReward(r, id)) reward += r.get("score").getAsInt();
        for (JsonObject c : state.table("comments")) if (topic.get("id").equals(c.get("topic_id"))) replies++;
        detail.addProperty("reply", replies);
        detail.addProperty("favorite", favorites);
        detail.addProperty("is_favorited", favorited(state, id, user) ? 1 : 0);
        detail.addProperty("total_reward", reward);
        detail.addProperty("is_followed_user", state.follows(user, topic.get("uid").getAsInt()) ? 1 : 0);
        if (topic.has("brand_id")) {
            JsonObject brand = state.find("brands", topic.get("brand_id").getAsInt());
            JsonObject forum = new JsonObject();
            forum.add("id", brand.get("id"));
            forum.add("name", brand.get("name"));
            forum.addProperty("is_brand", 1);
            detail.add("forum", forum);
        }
        return detail;
    }

    /** A reply as PostDetailsReplyBean reads it, with the reply it answers as parent_content. */
    private static JsonObject comment(State state, JsonObject row, int floor, int user) {
        int id = row.get("id").getAsInt();
        JsonObject out = new JsonObject();
        out.add("id", row.get("id"));
        for (String key : new String[]{"content", "picture", "voice"}) out.addProperty(key, row.has(key) ? row.get(key).getAsString() : "");
        for (String key : new String[]{"voice_time", "praise", "parent_id"}) out.addProperty(key, row.has(key) ? row.get(key).getAsInt() : 0);
        out.addProperty("floor", floor);
        out.addProperty("update_time", time(row));
        out.addProperty("is_praised", state.praised("comment", id, user) ? 1 : 0);
        JsonArray likers = new JsonArray();
        for (JsonObject p : state.table("praises")) {
            if ("comment".equals(p.get("model").getAsString()) && p.get("record_id").getAsInt() == id) likers.add(FeedRoutes.userInfo(state, p.get("user_id").getAsInt()));
        }
        out.add("praise_comment", likers);
        out.add("user_info", FeedRoutes.userInfo(state, row.get("uid").getAsInt()));
        JsonObject parent = state.find("comments", out.get("parent_id").getAsInt());
        if (parent != null) {
            JsonObject quoted = new JsonObject();
            for (String key : new String[]{"content", "picture", "voice"}) quoted.addProperty(key, parent.has(key) ? parent.get(key).getAsString() : "");
            quoted.addProperty("voice_time", parent.has("voice_time") ? parent.get("voice_time").getAsInt() : 0);
            quoted.addProperty("update_time", time(parent));
            quoted.add("user_info", FeedRoutes.userInfo(state, parent.get("uid").getAsInt()));
            out.add("parent_content", quoted);
        }
        return out;
    }

    private static JsonArray users(State state, JsonArray ids) {
        JsonArray out = new JsonArray();
        for (JsonElement id : ids) out.add(FeedRoutes.userInfo(state, id.getAsInt()));
        return out;
    }

    /** The topic's pictures: its picture_lists, or the images of its content. */
    private static JsonArray pictures(JsonObject topic) {
        if (topic.has("picture_lists")) return topic.getAsJsonArray("picture_lists");
        JsonArray pictures = new JsonArray();
        Matcher img = IMG.matcher(topic.get("content").getAsString());
        while (img.find()) pictures.add(img.group(1));
        return pictures;
    }

    /** Keeps an uploaded file, served back at /files/NAME; "" when none. */
    static String store(State state, Req.Upload file, String kind) {
        if (file == null || file.bytes.length == 0) return "";
        String name = state.files.size() + 1 + "_" + kind + "_" + file.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        state.files.put(name, file.bytes);
        return state.baseUrl + "/files/" + name;
    }

    private static JsonArray forbidden(State state, String text) {
        JsonArray found = new JsonArray();
        for (JsonObject word : state.table("forbidden_words")) if (text.contains(word.get("word").getAsString())) found.add(word.get("word"));
        return found;
    }

    private static boolean banned(State state, int user) {
        for (JsonObject ban : state.table("forum_bans")) if (ban.get("user_id").getAsInt() == user) return true;
        return false;
    }

    private static boolean followsForum(State state, int user, int forum) {
        for (JsonObject f : state.table("forum_follows")) if (f.get("user_id").getAsInt() == user && f.get("forum_id").getAsInt() == forum) return true;
        return false;
    }

    private static boolean isFavorite(JsonObject row, int topic, int user) {
        return "topic".equals(row.get("model").getAsString()) && row.get("record_id").getAsInt() == topic && row.get("user_id").getAsInt() == user;
    }

    private static boolean isReward(JsonObject row, int topic) {
        return "topic".equals(row.get("model").getAsString()) && row.get("record_id").getAsInt() == topic;
    }

    private static boolean favorited(State state, int topic, int user) {
        for (JsonObject f : state.table("favorites")) if (isFavorite(f, topic, user)) return true;
        return false;
    }

    private static int nextId(List<JsonObject> table) {
        int max = 0;
        for (JsonObject row : table) max = Math.max(max, row.get("id").getAsInt());
        return max + 1;
    }

    private static String time(JsonObject row) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(row.get("create_time").getAsLong() * 1000));
    }
}
