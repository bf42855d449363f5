// Part of the stand-in for the app's web API: brands, products and reviews.
// Reviews are rows of the "topics" table carrying brand_id, product_id and grade; their comments are rows of "comments".
// The review paths the forum's topics share (products/topicDetail, ...) are ForumRoutes' alone.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the brand, product and review handlers on the shared Routes table; each handler reads
 * and writes the in-memory State tables. The listing handlers build their rows through brandRow
 * and productRow, which count follows, favourites and reviews afresh on every call. reviews()
 * picks topics by brand_id or product_id and shapes each one with FeedRoutes.item, and
 * FeedRoutes.page then cuts out one page. Writes go straight into the tables: follows and
 * favourites toggle rows in place, a graded review appends a topic and a product request appends a
 * row, so later reads see them at once.
 */
final class BrandRoutes {

    static void register(Routes routes, State state) {
        routes.add("brands/category", req -> Answer.ok(state.table("brand_categories")));
        routes.add("brands/lists", req -> {
            // Brands without a category field are skipped, whatever category is asked for. The
            // user id only fills is_followed in each row.
            int category = req.intParam("category", 0), user = req.intParam("user_id", 0);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject brand : state.table("brands")) {
                if (brand.has("category") && brand.get("category").getAsInt() == category) rows.add(brandRow(state, brand, user));
            }
            // Hottest first. Heat is followers plus reviews, so a brand with 3 followers and 2
            // reviews (heat 5) sorts above one with 4 followers and no reviews.
            rows.sort((a, b) -> Integer.compare(b.get("heat").getAsInt(), a.get("heat").getAsInt()));
            return Answer.ok(rows);
        });
        // GET: the user's followed brands; POST: one call follows the brand, the next unfollows
        routes.add("brands/follow", req -> {
            int user = req.intParam("user_id", 0), brandId = req.intParam("brand_id", 0);
            // Any method other than GET falls through to the toggle below. GET lists the followed
            // brands in table order and asks for no login, so user 0 gets only rows stored under
            // user_id 0.
            if ("GET".equals(req.method)) {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject brand : state.table("brands")) if (followsBrand(state, user, brand.get("id").getAsInt())) rows.add(brandRow(state, brand, user));
                return Answer.ok(rows);
            }
            // The toggle needs a non-zero user id and an existing brand, but unlike toggle() it
            // does not look the user up in the users table.
            if (user == 0) return Answer.of(1, "请先登录", null);
            if (state.find("brands", brandId) == null) return Answer.of(1, "品牌不存在", null);
            // A follow that already exists is removed; otherwise a row is added. The message tells
            // the caller which of the two happened.
            boolean followed = followsBrand(state, user, brandId);
            if (followed) state.table("brand_follows").removeIf(f -> f.get("user_id").getAsInt() == user && f.get("brand_id").getAsInt() == brandId);
            else {
                JsonObject row = new JsonObject();
                row.addProperty("user_id", user);
                row.addProperty("brand_id", brandId);
                state.table("brand_follows").add(row);
            }
            return Answer.of(0, followed ? "取消关注" : "关注成功", null);
        });
        routes.add("brands/detail", req -> {
            JsonObject brand = state.find("brands", req.intParam("brand_id", 0));
            if (brand == null) return Answer.of(1, "品牌不存在", null);
            JsonObject data = new JsonObject();
            data.add("info", brandRow(state, brand, req.intParam("user_id", 0)));
            // Both moderator lists are always empty here.
            data.add("moderator", new JsonArray());
            data.add("vice_moderator", new JsonArray());
            return Answer.ok(data);
        });
        // Pages with PAGE_SIZE (10), not COMMENT_PAGE_SIZE. The user id only sets is_praised on
        // each review.
        routes.add("brands/topicLists", req -> Answer.ok(FeedRoutes.page(reviews(state, "brand_id", req.intParam("brand_id", 0), req.intParam("user_id", 0)), req.intParam("page", 1))));
        routes.add("brands/topTopic", req -> {
            JsonArray pinned = new JsonArray();
            // Reviews are built for user 0, not for the caller. The pinned ones (settop 1) come
            // back unpaged, in the newest-first order that reviews() gives.
            for (JsonObject review : reviews(state, "brand_id", req.intParam("brand_id", 0), 0)) {
                if (review.get("settop").getAsInt() == 1) pinned.add(review);
            }
            return Answer.ok(pinned);
        });
        routes.add("products/lists", req -> {
            int brandId = req.intParam("brand_id", 0);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject product : state.table("products")) {
                // Rows are built with user 0 instead of the caller, so is_favorited shows only
                // marks stored under user_id 0. products/detail passes the real user.
                if (product.get("brand_id").getAsInt() == brandId) rows.add(productRow(state, product, 0));
            }
            return Answer.ok(FeedRoutes.page(rows, req.intParam("page", 1)));
        });
        routes.add("products/detail", req -> {
            JsonObject product = state.find("products", req.intParam("product_id", 0));
            if (product == null) return Answer.of(1, "产品不存在", null);
            return Answer.ok(productRow(state, product, req.intParam("user_id", 0)));
        });
        routes.add("products/topicLists", req -> Answer.ok(FeedRoutes.page(reviews(state, "product_id", req.intParam("product_id", 0), req.intParam("user_id", 0)), req.intParam("page", 1))));
        // Favourites are toggle() rows with model "product". productRow reads the same table to
        // set is_favorited.
        routes.add("products/favorite", req -> toggle(state, "favorites", "product", req.intParam("product_id", 0), req.intParam("user_id", 0), "收藏成功", "取消收藏"));
        // a graded review of a product: grade 1..5, stored as a topic of the product's brand
        routes.add("products/grade", req -> {
            int user = req.intParam("user_id", 0), grade = req.intParam("grade", 0);
            JsonObject product = state.find("products", req.intParam("product_id", 0));
            // The checks run in this order, so an unknown user gets the login message even when
            // the product or the grade is also bad.
            if (state.find("users", user) == null) return Answer.of(1, "请先登录", null);
            if (product == null) return Answer.of(1, "产品不存在", null);
            if (grade < 1 || grade > 5) return Answer.of(1, "请先评分", null);
            // Missing content counts as empty, and content that is only whitespace is refused in
            // the same way.
            String content = req.param("content") == null ? "" : req.param("content");
            if (content.trim().isEmpty()) return Answer.of(1, "请输入评价内容", null);
            JsonObject review = new JsonObject();
            // The id is one above the highest id in the whole topics table; for example, ids 4 and
            // 9 give 10.
            review.addProperty("id", nextId(state.table("topics")));
            review.addProperty("uid", user);
            // The brand is taken from the product, not from a parameter, so reviews() finds the
            // review under both its brand and its product.
            review.add("brand_id", product.get("brand_id"));
            review.addProperty("product_id", product.get("id").getAsInt());
            review.addProperty("grade", grade);
            String title = req.param("title");
            // An absent or empty title falls back to the product's title.
            review.addProperty("title", title == null || title.isEmpty() ? product.get("title").getAsString() : title);
            review.addProperty("content", content);
            JsonArray keywords = new JsonArray();
            // Keywords arrive comma-separated; "a, ,b" becomes ["a","b"] after trimming each word
            // and dropping blanks.
            if (req.param("keywords") != null) for (String word : req.param("keywords").split(",")) if (!word.trim().isEmpty()) keywords.add(word.trim());
            review.add("keywords", keywords);
            review.addProperty("voice", ForumRoutes.store(state, req.files.get("voice"), "voice"));
            // voice_time is stored as a string. It is forced to "0" when no voice file was sent,
            // whatever the parameter says.
            review.addProperty("voice_time", req.files.get("voice") == null ? "0" : String.valueOf(req.intParam("voice_time", 0)));
            // Stored in epoch seconds, the unit that FeedRoutes.item multiplies by 1000 to format
            // update_time.
            review.addProperty("create_time", System.currentTimeMillis() / 1000);
            state.table("topics").add(review);
            JsonObject data = new JsonObject();
            data.addProperty("topic_id", review.get("id").getAsInt());
            // forbidden_words is always empty; the content is not screened here.
            data.add("forbidden_words", new JsonArray());
            return Answer.of(0, "发布成功", data);
        });
        routes.add("products/add_product", req -> {
            int user = req.intParam("user_id", 0);
            if (state.find("users", user) == null) return Answer.of(1, "请先登录", null);
            JsonObject row = new JsonObject();
            row.addProperty("id", nextId(state.table("product_requests")));
            row.addProperty("user_id", user);
            // Parameters that were not sent are stored as JSON null, because Gson's addProperty
            // turns a null string into JsonNull.
            for (String key : new String[]{"brand_name", "title", "description"}) row.addProperty(key, req.param(key));
            state.table("product_requests").add(row);
            return Answer.ok(row);
        });
    }

    /**
     * Scans brand_follows row by row. If a pair is stored twice this still answers true, and the
     * toggle's removeIf then drops both copies.
     */
    static boolean followsBrand(State state, int user, int brandId) {
        for (JsonObject f : state.table("brand_follows")) {
            if (f.get("user_id").getAsInt() == user && f.get("brand_id").getAsInt() == brandId) return true;
        }
        return false;
    }

    /** The brand as BrandListItemBean / BrandDetailInfoBean read it; peoples = followers, comments = reviews. */
    static JsonObject brandRow(State state, JsonObject brand, int user) {
        JsonObject row = new JsonObject();
        int id = brand.get("id").getAsInt();
        // Keys missing from the stored brand come out as JSON null rather than being left out.
        for (String key : new String[]{"id", "name", "cover", "description"}) row.add(key, brand.get(key));
        int peoples = 0;
        for (JsonObject f : state.table("brand_follows")) if (f.get("brand_id").getAsInt() == id) peoples++;
        row.addProperty("peoples", peoples);
        // comments counts every topic that carries this brand_id, whatever its product, built for
        // user 0.
        row.addProperty("comments", reviews(state, "brand_id", id, 0).size());
        row.addProperty("heat", peoples + row.get("comments").getAsInt());
        row.addProperty("is_followed", followsBrand(state, user, id) ? 1 : 0);
        return row;
    }

    /** The product as BrandProductBean and ProductDetailInfoBean read it; the grade is the mean of its reviews' grades. */
    static JsonObject productRow(State state, JsonObject product, int user) {
        int id = product.get("id").getAsInt();
        List<JsonObject> reviews = reviews(state, "product_id", id, 0);
        float sum = 0;
        for (JsonObject review : reviews) sum += review.get("grade").getAsInt();
        JsonObject row = new JsonObject();
        row.addProperty("product_id", id);
        row.add("product_title", product.get("title"));
        row.add("product_name", product.get("title"));
        row.add("product_picture", product.get("picture"));
        row.add("product_desc", product.get("description"));
        // The mean grade is rounded to one decimal. Grades 4, 5 and 5 give 14 / 3 = 4.667; times
        // 10 that is 46.67, which rounds to 47, so the grade is 4.7. A product with no reviews
        // shows 0.
        row.addProperty("product_grade", reviews.isEmpty() ? 0 : Math.round(sum / reviews.size() * 10) / 10f);
        row.addProperty("product_comments", reviews.size());
        // The brand is looked up by the product's brand_id, and only its id and name go into
        // product_brand.
        JsonObject brand = state.find("brands", product.get("brand_id").getAsInt());
        JsonObject productBrand = new JsonObject();
        productBrand.add("id", brand.get("id"));
        productBrand.add("name", brand.get("name"));
        row.add("product_brand", productBrand);
        // Optional product fields default to an empty string or an empty array instead of null.
        row.addProperty("technology", product.has("technology") ? product.get("technology").getAsString() : "");
        row.addProperty("specifications", product.has("specifications") ? product.get("specifications").getAsString() : "");
        row.add("product_keywords", product.has("keywords") ? product.get("keywords") : new JsonArray());
        row.addProperty("is_favorited", marked(state, "favorites", "product", id, user) ? 1 : 0);
        return row;
    }

    /** The reviews (topics with this brand_id or product_id), newest first, as ProductCommentListBean reads them. */
    static List<JsonObject> reviews(State state, String key, int id, int user) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject topic : state.table("topics")) {
            // Topics that lack this key are skipped.
            if (!topic.has(key) || topic.get(key).getAsInt() != id) continue;
            // item() works on a deep copy of the topic, so the defaults added below never reach
            // the stored table.
            JsonObject row = FeedRoutes.item(state, topic, "topic", user);
            if (!row.has("settop")) row.addProperty("settop", 0);
            // Every matched topic must carry a product_id. If that product is no longer found,
            // product.title is null.
            JsonObject product = state.find("products", topic.get("product_id").getAsInt());
            JsonObject productTitle = new JsonObject();
            productTitle.add("title", product == null ? null : product.get("title"));
            row.add("product", productTitle);
            // item() turned create_time into a string; this puts the stored number back, so
            // reviews carry a numeric create_time, unlike feed rows.
            row.addProperty("create_time", topic.get("create_time").getAsLong());
            rows.add(row);
        }
        // Newest first by create_time seconds. Equal times keep table order because List.sort is
        // stable.
        rows.sort((a, b) -> Long.compare(b.get("create_time").getAsLong(), a.get("create_time").getAsLong()));
        return rows;
    }

    /** One call marks the record for the user (a like, a favourite), the next unmarks it; rows {model, record_id, user_id, create_time}. */
    static Answer toggle(State state, String table, String model, int record, int user, String on, String off) {
        // Unlike brands/follow, the user must exist in users, so user 0 or an unknown id gets the
        // login message.
        if (state.find("users", user) == null) return Answer.of(1, "请先登录", null);
        boolean marked = marked(state, table, model, record, user);
        // Removes every row for this user and record, so duplicates are all cleared in one call.
        // The returned message is off when a mark was removed and on when one was added.
        if (marked) state.table(table).removeIf(row -> isRecord(row, model, record) && row.get("user_id").getAsInt() == user);
        else {
            JsonObject row = new JsonObject();
            row.addProperty("model", model);
            row.addProperty("record_id", record);
            row.addProperty("user_id", user);
            row.addProperty("create_time", System.currentTimeMillis() / 1000);
            state.table(table).add(row);
        }
        return Answer.of(0, marked ? off : on, null);
    }

    static boolean marked(State state, String table, String model, int record, int user) {
        for (JsonObject row : state.table(table)) if (isRecord(row, model, record) && row.get("user_id").getAsInt() == user) return true;
        return false;
    }

    private static boolean isRecord(JsonObject row, String model, int record) {
        // Every row in the table must carry model and record_id, or this throws.
        return row.get("model").getAsString().equals(model) && row.get("record_id").getAsInt() == record;
    }

    static int nextId(List<JsonObject> rows) {
        int max = 0;
        // Ids 3 and 7 give 8, and an empty table gives 1. If the highest row has been removed, its
        // id is handed out again.
        for (JsonElement row : rows) max = Math.max(max, row.getAsJsonObject().get("id").getAsInt());
        return max + 1;
    }
}
