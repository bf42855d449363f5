// Part of the stand-in for the app's web API: the "me" tab: login, registration, account, favourites, my lists.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Users log in with a password or with an SMS code the server makes for each number and type ("login",
 * "reset_password", "bind"), kept in the table sms_codes and printed to the server's log; a test reads it with
 * {@link #smsCode}. A new number logging in by code gets code 6000 and a reg_token for the 3-step registration.
 * Third-party accounts are kept in the table oauth {type, openid, user_id}; favourites in favorites
 * {user_id, model, record_id}; the coin log in gold_logs; replies in comments (posts) and news_comments (news); blocks are the reports of type 11.
 */
final class UserRoutes {
    static final int CODE_NOT_REGISTERED = 6000;
    static final int CODE_ALREADY_BOUND = 412;
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(Routes routes, State state) {
        routes.add("users/verifyCode", req -> {
            String username = req.param("username"), type = req.param("type");
            if (!isPhone(username)) return Answer.of(1, "手机号码格式不正确", null);
            if ("reset_password".equals(type) && byName(state, username) == null) return Answer.of(1, "该手机号未注册", null);
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            state.table("sms_codes").removeIf(c -> c.get("username").getAsString().equals(username) && c.get("type").getAsString().equals(type));
            JsonObject row = new JsonObject();
            row.addProperty("username", username);
            row.addProperty("type", type);
            row.addProperty("code", code);
            state.table("sms_codes").add(row);
            System.out.println("stubserver: SMS code for " + username + " (" + type + "): " + code);
            return Answer.of(0, "验证码已发送", null);
        });
        // type "password": username and password; type "verify": username and the SMS code of type "login"
        routes.add("users/login", req -> {
            String username = req.param("username");
            JsonObject user = byName(state, username);
            if ("verify".equals(req.param("type"))) {
                if (!takeCode(state, username, "login", req.param("verify"))) return Answer.of(1, "验证码错误", null);
                if (user == null) {
                    JsonObject registration = new JsonObject();
                    registration.addProperty("username", username);
                    registration.addProperty("reg_token", UUID.randomUUID().toString().replace("-", ""));
                    registration.addProperty("step", 0);
                    state.table("registrations").removeIf(r -> r.get("username").getAsString().equals(username));
                    state.table("registrations").add(registration);
                    JsonObject data = new JsonObject();
                    data.add("reg_token", registration.get("reg_token"));
                    return Answer.of(CODE_NOT_REGISTERED, "该手机号未注册", data);
                }
                return Answer.of(0, "登录成功", signIn(user));
            }
            if (user == null) return Answer.of(1, "该手机号未注册", null);
            if (!user.get("password").getAsString().equals(req.param("password"))) return Answer.of(1, "密码错误", null);
            return Answer.of(0, "登录成功", signIn(user));
        });
        // step 1 opens the registration of the number, step 2 keeps a free nickname, step 3 sets the password and makes the user
        routes.add("users/register", req -> {
            JsonObject registration = null;
            for (JsonObject r : state.table("registrations")) {
                if (r.get("username").getAsString().equals(req.param("username")) && r.get("reg_token").getAsString().equals(req.param("reg_token"))) registration = r;
            }
            if (registration == null) return Answer.of(1, "注册已失效，请重新获取验证码", null);
            int step = req.intParam("step", 0);
            if (step > registration.get("step").getAsInt() + 1) return Answer.of(1, "请按步骤注册", null);
            if (step == 2 || step == 3) {
                String nickname = req.param("nickname");
                if (nickname == null || nickname.trim().isEmpty()) return Answer.of(1, "请输入昵称", null);
                if (byNickname(state, nickname) != null) return Answer.of(1, "昵称已被占用", null);
                registration.addProperty("nickname", nickname);
            }
            if (step == 3) {
                String password = req.param("password");
                if (password == null || password.length() < 6 || password.length() > 20) return Answer.of(1, "密码为6-20位", null);
                state.table("registrations").remove(registration);
                JsonObject user = newUser(state, registration.get("username").getAsString(), registration.get("nickname").getAsString(), password);
                return Answer.of(0, "注册成功", signIn(user));
            }
            registration.addProperty("step", step);
            return Answer.of(0, "成功", null);
        });
        routes.add("users/check_nickname", req -> {
            String nickname = req.param("nickname");
            if (nickname == null || nickname.trim().isEmpty()) return Answer.of(1, "请输入昵称", null);
            JsonObject data = new JsonObject();
            JsonArray optional = new JsonArray();
            data.add("optional", optional);
            if (byNickname(state, nickname) == null) return Answer.of(0, "昵称可用", data);
            for (int n = 1; optional.size() < 3; n++) if (byNickname(state, nickname + n) == null) optional.add(nickname + n);
            return Answer.of(1, "昵称已被占用", data);
        });
        routes.add("users/fast_register", req -> {
            String username = req.param("username"), nickname = req.param("nickname"), password = req.param("password");
            if (!isPhone(username)) return Answer.of(1, "手机号码格式不正确", null);
            if (byName(state, username) != null) return Answer.of(1, "该手机号已注册", null);
            if (nickname == null || nickname.trim().isEmpty()) return Answer.of(1, "请输入昵称", null);
            if (byNickname(state, nickname) != null) return Answer.of(1, "昵称已被占用", null);
            if (password == null || password.length() < 6 || password.length() > 20) return Answer.of(1, "密码为6-20位", null);
            if (!takeCode(state, username, "login", req.param("verify"))) return Answer.of(1, "验证码错误", null);
            return Answer.of(0, "注册成功", signIn(newUser(state, username, nickname, password)));
        });
        // data is the platform's account as JSON (userID, nickname, icon, ...); a new account makes a new user
        routes.add("users/oauth_login", req -> {
            String type = req.param("type");
            JsonObject account = account(req.param("data"));
            if (account == null || !account.has("userID")) return Answer.of(1, "授权信息无效", null);
            JsonObject bound = oauth(state, type, account.get("userID").getAsString());
            JsonObject user;
            if (bound != null) user = state.find("users", bound.get("user_id").getAsInt());
            else {
                String nickname = account.has("nickname") ? account.get("nickname").getAsString() : type + "用户";
                String free = nickname;
                for (int n = 1; byNickname(state, free) != null; n++) free = nickname + n;
                user = newUser(state, "", free, "");
                if (account.has("icon")) user.add("avatar", account.get("icon"));
                bind(state, user, type, account);
            }
            return Answer.of(0, "登录成功", signIn(user));
        });
        // Weibo's own API, as the Weibo login reads it: the profile of the account the token was given for (table weibo_users), unwrapped
        routes.add("2/users/show.json", req -> {
            // Only the uid parameter is matched here, and only an account whose own stored token
            // equals access_token is returned; Weibo's users/show also accepts screen_name in
            // place of uid and, with any valid token, returns the profile of the user asked for.
            for (JsonObject account : state.table("weibo_users")) {
                if (!account.get("idstr").getAsString().equals(req.param("uid")) || !account.get("token").getAsString().equals(req.param("access_token"))) continue;
                JsonObject profile = account.deepCopy();
                profile.remove("token");
                return Answer.plain(profile);
            }
            return Answer.of(21332, "invalid_access_token", null);
        });
        routes.add("users/reset_password", req -> {
            String username = req.param("username"), password = req.param("password");
            JsonObject user = byName(state, username);
            if (user == null) return Answer.of(1, "该手机号未注册", null);
            if (password == null || password.length() < 6 || password.length() > 20) return Answer.of(1, "密码为6-20位", null);
            if (!password.equals(req.param("repassword"))) return Answer.of(1, "两次密码不一致", null);
            if (!takeCode(state, username, "reset_password", req.param("verify"))) return Answer.of(1, "验证码错误", null);
            user.addProperty("password", password);
            return Answer.of(0, "密码已重置", null);
        });
        routes.add("users/profile", req -> {
            JsonObject user = state.find("users", req.intParam("user_id", 0));
            if (user == null) return Answer.of(1, "用户不存在", null);
            return Answer.ok(profile(state, user));
        });
        routes.add("users/edit_profile", req -> {
            JsonObject user = state.find("users", req.intParam("user_id", 0));
            if (user == null) return Answer.of(1, "请先登录", null);
            String nickname = req.param("nickname");
            if (nickname == null || nickname.trim().isEmpty()) return Answer.of(1, "请输入昵称", null);
            JsonObject other = byNickname(state, nickname);
            if (other != null && other != user) return Answer.of(1, "昵称已被占用", null);
            user.addProperty("nickname", nickname);
            if (req.param("avatar") != null) user.addProperty("avatar", req.param("avatar"));
            return Answer.ok(profile(state, user));
        });
        // type "mobile" (data = the number, with the SMS code of type "bind"), "qq" or "wechat" (data = the account JSON)
        routes.add("users/bind_user", req -> {
            JsonObject user = state.find("users", req.intParam("user_id", 0));
            if (user == null) return Answer.of(1, "请先登录", null);
            String type = req.param("type");
            JsonObject data = new JsonObject();
            if ("mobile".equals(type)) {
                String phone = req.param("data");
                JsonObject other = byName(state, phone);
                if (other != null && other != user) return Answer.of(CODE_ALREADY_BOUND, "该手机号已经被绑定", null);
                if (!takeCode(state, phone, "bind", req.param("verify"))) return Answer.of(1, "验证码错误", null);
                user.addProperty("mobile", phone);
                user.addProperty("username", phone);
                data.addProperty("mobile", phone);
                return Answer.of(0, "绑定成功", data);
            }
            JsonObject account = account(req.param("data"));
            if (account == null || !account.has("userID") || !("qq".equals(type) || "wechat".equals(type))) return Answer.of(1, "授权信息无效", null);
            JsonObject bound = oauth(state, type, account.get("userID").getAsString());
            if (bound != null && bound.get("user_id").getAsInt() != user.get("id").getAsInt()) return Answer.of(CODE_ALREADY_BOUND, "已经被绑定", null);
            if (bound == null) bind(state, user, type, account);
            data.add(type, user.get(type));
            return Answer.of(0, "绑定成功", data);
        });
        routes.add("feedback/feedback", req -> {
            String content = req.param("content");
            if (req.intParam("user_id", 0) == 0) return Answer.of(1, "请先登录", null);
            if (content == null || content.trim().isEmpty()) return Answer.of(1, "请输入反馈内容", null);
            JsonObject row = new JsonObject();
            row.addProperty("id", state.table("feedbacks").size() + 1);
            row.addProperty("user_id", req.intParam("user_id", 0));
            row.addProperty("content", content);
            row.addProperty("create_time", System.currentTimeMillis() / 1000);
            state.table("feedbacks").add(row);
            return Answer.of(0, "感谢您的反馈", row);
        });
        routes.add("users/gold_log", req -> {
            int userId = req.intParam("user_id", 0);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject log : state.table("gold_logs")) {
                if (log.get("user_id").getAsInt() != userId) continue;
                JsonObject row = log.deepCopy();
                row.addProperty("create_time", time(log.get("create_time").getAsLong()));
                rows.add(row);
            }
            rows.sort((a, b) -> b.get("create_time").getAsString().compareTo(a.get("create_time").getAsString()));
            return Answer.ok(FeedRoutes.page(rows, req.intParam("page", 1)));
        });
        // type 1 news, 2 posts, 20 products (favorites, newest first), "forum" the boards and brands followed (forum_follows, brand_follows)
        routes.add("users/favorite", req -> {
            int userId = req.intParam("user_id", 0);
            String type = req.param("type");
            List<JsonObject> rows = new ArrayList<>();
            List<JsonObject> favorites = new ArrayList<>(state.table("favorites"));
            favorites.sort((a, b) -> Long.compare(b.get("create_time").getAsLong(), a.get("create_time").getAsLong()));
            for (JsonObject favorite : favorites) {
                if (favorite.get("user_id").getAsInt() != userId) continue;
                String model = favorite.get("model").getAsString();
                int id = favorite.get("record_id").getAsInt();
                if ("1".equals(type) && "news".equals(model) && state.find("news", id) != null) {
                    rows.add(FeedRoutes.item(state, state.find("news", id), "news", userId));
                } else if ("2".equals(type) && "topic".equals(model) && state.find("topics", id) != null) {
                    rows.add(FeedRoutes.item(state, state.find("topics", id), "topic", userId));
                } else if ("20".equals(type) && "product".equals(model) && state.find("products", id) != null) {
                    rows.add(product(state, state.find("products", id)));
                }
            }
            if ("forum".equals(type)) {
                for (JsonObject f : state.table("forum_follows")) if (f.get("user_id").getAsInt() == userId) rows.add(community(state, "forum", f.get("forum_id").getAsInt()));
                for (JsonObject f : state.table("brand_follows")) if (f.get("user_id").getAsInt() == userId) rows.add(community(state, "brand", f.get("brand_id").getAsInt()));
            }
            return Answer.ok(FeedRoutes.page(rows, req.intParam("page", 1)));
        });
        routes.add("users/post_topic", req -> {
            int userId = req.intParam("user_id", 0);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject item : FeedRoutes.feed(state, req.intParam("my_user_id", userId), null)) {
                if ("topic".equals(item.get("type").getAsString()) && item.get("uid").getAsInt() == userId) rows.add(item);
            }
            return Answer.ok(FeedRoutes.page(rows, req.intParam("page", 1)));
        });
        routes.add("users/post_comments", req -> {
            int userId = req.intParam("user_id", 0);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject comment : state.table("comments")) if (comment.get("uid").getAsInt() == userId) rows.add(reply(state, comment, "comments"));
            for (JsonObject comment : state.table("news_comments")) if (comment.get("uid").getAsInt() == userId) rows.add(reply(state, comment, "news_comments"));
            rows.sort((a, b) -> b.get("update_time").getAsString().compareTo(a.get("update_time").getAsString()));
            return Answer.ok(FeedRoutes.page(rows, req.intParam("page", 1)));
        });
        routes.add("users/follow_lists", req -> {
            int userId = req.intParam("user_id", 0);
            JsonArray rows = new JsonArray();
            for (JsonObject f : state.table("follows")) {
                if (f.get("user_id").getAsInt() != userId) continue;
                JsonObject row = new JsonObject();
                row.add("follower_info", FeedRoutes.userInfo(state, f.get("target_uid").getAsInt()));
                rows.add(row);
            }
            JsonObject root = new JsonObject();
            root.add("data", rows);
            return Answer.ok(root);
        });
        // uid and follower_info are the fan; eachFollow whether the user follows them back
        routes.add("users/fans_lists", req -> {
            int userId = req.intParam("user_id", 0);
            JsonArray rows = new JsonArray();
            for (JsonObject f : state.table("follows")) {
                if (f.get("target_uid").getAsInt() != userId) continue;
                int fan = f.get("user_id").getAsInt();
                JsonObject row = new JsonObject();
                row.addProperty("uid", fan);
                row.addProperty("eachFollow", state.follows(userId, fan));
                row.add("follower_info", FeedRoutes.userInfo(state, fan));
                rows.add(row);
            }
            JsonObject root = new JsonObject();
            root.add("data", rows);
            return Answer.ok(root);
        });
        // the users this user blocked (reports of type 11 with model "user"); id is the report's id
        routes.add("feedback/blacklist", req -> {
            int userId = req.intParam("user_id", 0);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject report : state.table("reports")) {
                if (!isBlock(report, userId)) continue;
                JsonObject row = new JsonObject();
                row.add("id", report.get("id"));
                row.add("reported_user_info", FeedRoutes.userInfo(state, report.get("record_id").getAsInt()));
                rows.add(row);
            }
            return Answer.ok(FeedRoutes.page(rows, req.intParam("page", 1)));
        });
        routes.add("feedback/remove_report", req -> {
            int userId = req.intParam("user_id", 0), id = req.intParam("record_id", 0);
            boolean removed = state.table("reports").removeIf(r -> r.get("id").getAsInt() == id && r.get("user_id").getAsInt() == userId);
            return removed ? Answer.of(0, "已移除", null) : Answer.of(1, "记录不存在", null);
        });
        // users the user does not follow yet, most fans first
        routes.add("invite/friends", req -> {
            int userId = req.intParam("user_id", 0);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject user : state.table("users")) {
                int id = user.get("id").getAsInt();
                if (id != userId && !state.follows(userId, id)) rows.add(FeedRoutes.userInfo(state, id));
            }
            rows.sort((a, b) -> Integer.compare(fans(state, b.get("id").getAsInt()), fans(state, a.get("id").getAsInt())));
            return Answer.ok(rows);
        });
        // the invite link on the QR card names the user
        routes.add("users/invite", req -> {
            JsonObject user = state.find("users", req.intParam("user_id", 0));
            if (user == null) return Answer.of(1, "用户不存在", null);
            JsonObject data = new JsonObject();
            data.addProperty("user_id", user.get("id").getAsString());
            return Answer.ok(data);
        });
        // a web page's login by QR: the token is the page's, used once
        routes.add("users/login_qrcode", req -> {
            int userId = req.intParam("user_id", 0);
            String token = req.param("login_token");
            if (state.find("users", userId) == null) return Answer.of(1, "请先登录", null);
            if (token == null || token.isEmpty()) return Answer.of(1, "二维码无效", null);
            for (JsonObject row : state.table("web_logins")) if (row.get("login_token").getAsString().equals(token)) return Answer.of(1, "二维码已失效", null);
            JsonObject row = new JsonObject();
            row.addProperty("login_token", token);
            row.addProperty("user_id", userId);
            state.table("web_logins").add(row);
            return Answer.of(0, "网页登录成功", token);
        });
    }

    /** The SMS code the server sent last to this number for this type, or null. */
    public static String smsCode(State state, String username, String type) {
        for (JsonObject c : state.table("sms_codes")) {
            if (c.get("username").getAsString().equals(username) && c.get("type").getAsString().equals(type)) return c.get("code").getAsString();
        }
        return null;
    }

    private static boolean takeCode(State state, String username, String type, String code) {
        String sent = smsCode(state, username, type);
        if (sent == null || !sent.equals(code)) return false;
        state.table("sms_codes").removeIf(c -> c.get("username").getAsString().equals(username) && c.get("type").getAsString().equals(type));
        return true;
    }

    static boolean isPhone(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    private static JsonObject byName(State state, String username) {
        if (username == null || username.isEmpty()) return null;
        for (JsonObject user : state.table("users")) if (username.equals(string(user, "username")) || username.equals(string(user, "mobile"))) return user;
        return null;
    }

    private static JsonObject byNickname(State state, String nickname) {
        for (JsonObject user : state.table("users")) if (nickname.equals(string(user, "nickname"))) return user;
        return null;
    }

    private static String string(JsonObject row, String key) {
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsString() : "";
    }

    private static JsonObject newUser(State state, String username, String nickname, String password) {
        int id = 0;
        for (JsonObject user : state.table("users")) id = Math.max(id, user.get("id").getAsInt());
        JsonObject user = new JsonObject();
        user.addProperty("id", id + 1);
        user.addProperty("username", username);
        user.addProperty("password", password);
        user.addProperty("nickname", nickname);
        user.addProperty("avatar", "");
        user.addProperty("level", 1);
        user.addProperty("title", "");
        user.addProperty("gold", 0);
        user.addProperty("score", 0);
        user.addProperty("mobile", username);
        state.table("users").add(user);
        return user;
    }

    /** A login: the first of a day gives sign_today 0 (the app shows the reward) and counts the days in a row. */
    private static JsonObject signIn(JsonObject user) {
        String today = LocalDate.now().toString();
        String last = string(user, "sign_date");
        int series = user.has("login_series") ? user.get("login_series").getAsInt() : 0;
        JsonObject data = new JsonObject();
        data.add("id", user.get("id"));
        data.addProperty("sign_today", today.equals(last) ? 1 : 0);
        if (!today.equals(last)) {
            series = LocalDate.now().minusDays(1).toString().equals(last) ? series + 1 : 1;
            user.addProperty("sign_date", today);
            user.addProperty("login_series", series);
        }
        data.addProperty("login_series", series);
        return data;
    }

    private static JsonObject account(String json) {
        try {
            JsonElement parsed = new JsonParser().parse(json);
            return parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject oauth(State state, String type, String openid) {
        for (JsonObject row : state.table("oauth")) {
            if (row.get("type").getAsString().equals(type) && row.get("openid").getAsString().equals(openid)) return row;
        }
        return null;
    }

    private static void bind(State state, JsonObject user, String type, JsonObject account) {
        JsonObject row = new JsonObject();
        row.addProperty("type", type);
        row.add("openid", account.get("userID"));
        row.add("user_id", user.get("id"));
        state.table("oauth").add(row);
        if ("qq".equals(type) || "wechat".equals(type)) user.addProperty(type, account.has("nickname") ? account.get("nickname").getAsString() : type);
    }

    private static int fans(State state, int userId) {
        int n = 0;
        for (JsonObject f : state.table("follows")) if (f.get("target_uid").getAsInt() == userId) n++;
        return n;
    }

    /** The tab's summary: the user row with counters, bindings and the forums they moderate (table moderators). */
    static JsonObject profile(State state, JsonObject user) {
        JsonObject profile = user.deepCopy();
        profile.remove("password");
        int id = user.get("id").getAsInt(), following = 0;
        for (JsonObject f : state.table("follows")) if (f.get("user_id").getAsInt() == id) following++;
        profile.addProperty("follow_number", following);
        profile.addProperty("fans_number", fans(state, id));
        for (String key : new String[]{"mobile", "wechat", "qq"}) profile.addProperty(key, string(user, key));
        for (String key : new String[]{"shares_view", "reward"}) if (!profile.has(key)) profile.addProperty(key, 0);
        JsonArray moderator = new JsonArray();
        for (JsonObject m : state.table("moderators")) {
            if (m.get("user_id").getAsInt() != id) continue;
            JsonObject row = new JsonObject();
            row.add("forum", state.find("forums", m.get("forum_id").getAsInt()));
            moderator.add(row);
        }
        profile.add("moderator", moderator);
        return profile;
    }

    private static JsonObject product(State state, JsonObject product) {
        JsonObject row = new JsonObject();
        row.add("product_id", product.get("id"));
        row.add("product_title", product.get("title"));
        row.add("product_picture", product.get("picture"));
        row.add("product_desc", product.get("description"));
        row.add("product_grade", product.get("grade"));
        int comments = 0;
        for (JsonObject c : state.table("comments")) if ("product".equals(string(c, "model")) && c.get("record_id").getAsInt() == product.get("id").getAsInt()) comments++;
        row.addProperty("product_comments", comments);
        JsonObject brand = state.find("brands", product.get("brand_id").getAsInt());
        JsonObject brandId = new JsonObject();
        brandId.add("id", product.get("brand_id"));
        brandId.add("name", brand == null ? null : brand.get("name"));
        row.add("product_brand", brandId);
        return row;
    }

    /** A followed board or brand as FavoriteBbsBean: peoples = its followers, comments = its posts, heat = both. */
    private static JsonObject community(State state, String model, int id) {
        JsonObject record = state.find("forum".equals(model) ? "forums" : "brands", id);
        if (record == null) return null;
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        row.addProperty("is_brand", "brand".equals(model) ? 1 : 0);
        for (String key : new String[]{"name", "cover", "description"}) row.addProperty(key, string(record, key));
        int peoples = 0, posts = 0;
        for (JsonObject f : state.table(model + "_follows")) if (f.get(model + "_id").getAsInt() == id) peoples++;
        int forumId = "forum".equals(model) ? id : record.has("forum_id") ? record.get("forum_id").getAsInt() : 0;
        for (JsonObject topic : state.table("topics")) if (topic.has("forum_id") && topic.get("forum_id").getAsInt() == forumId) posts++;
        row.addProperty("peoples", peoples);
        row.addProperty("comments", posts);
        row.addProperty("heat", peoples + posts);
        return row;
    }

    /** A reply as ReplyContent: sid and type name the post or news, parent the reply it answers, root the post. */
    private static JsonObject reply(State state, JsonObject comment, String table) {
        JsonObject row = new JsonObject();
        boolean topic = "comments".equals(table);
        row.add("sid", comment.get(topic ? "topic_id" : "record_id"));
        // the app's reply list calls a flash reply's type "fast"
        row.addProperty("type", topic ? "topic" : "flash".equals(string(comment, "model")) ? "fast" : string(comment, "model"));
        row.addProperty("update_time", time(comment.get("create_time").getAsLong()));
        for (String key : new String[]{"content", "picture", "voice"}) row.addProperty(key, string(comment, key));
        row.addProperty("voice", NewsRoutes.url(state, string(comment, "voice")));
        row.addProperty("voice_time", comment.has("voice_time") ? comment.get("voice_time").getAsInt() : 0);
        if (comment.has("parent_id") && comment.get("parent_id").getAsInt() != 0) {
            for (JsonObject p : state.table(table)) {
                if (p.get("id").getAsInt() != comment.get("parent_id").getAsInt()) continue;
                JsonObject parent = new JsonObject();
                parent.add("user_info", FeedRoutes.userInfo(state, p.get("uid").getAsInt()));
                for (String key : new String[]{"content", "picture", "voice"}) parent.addProperty(key, string(p, key));
                parent.addProperty("voice", NewsRoutes.url(state, string(p, "voice")));
                parent.addProperty("voice_time", p.has("voice_time") ? p.get("voice_time").getAsInt() : 0);
                row.add("parent", parent);
            }
        }
        String model = row.get("type").getAsString();
        JsonObject record = state.find("topic".equals(model) ? "topics" : "fast".equals(model) ? "flashes" : "news", row.get("sid").getAsInt());
        if (record != null) {
            JsonObject root = new JsonObject();
            root.add("user_info", FeedRoutes.userInfo(state, record.get("uid").getAsInt()));
            root.add("title", record.get("title"));
            row.add("root", root);
        }
        return row;
    }

    private static boolean isBlock(JsonObject report, int userId) {
        return report.get("user_id").getAsInt() == userId && report.get("type").getAsInt() == 11 && "user".equals(string(report, "model"));
    }

    private static String time(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(seconds * 1000));
    }
}
