// Part of the stand-in for the app's web API: the paths every area calls (follow a user, upload a picture and serve it
// back, the share reward, reports and blocks). The files uploaded are kept in State.files and served at /files/NAME.
package stubserver;

import com.google.gson.JsonObject;

final class SharedRoutes {
    static final int SHARE_GOLD = 2;

    static void register(Routes routes, State state) {
        // one call follows, the next unfollows; msg tells which (the app reads 关注成功 / 取消关注)
        routes.add("users/follow", req -> {
            int user = req.intParam("user_id", 0), target = req.intParam("target_uid", 0);
            if (user == 0) return Answer.of(1, "请先登录", null);
            if (user == target) return Answer.of(1, "不能关注自己", null);
            if (state.find("users", target) == null) return Answer.of(1, "用户不存在", null);
            boolean followed = state.follows(user, target);
            if (followed) state.table("follows").removeIf(f -> f.get("user_id").getAsInt() == user && f.get("target_uid").getAsInt() == target);
            else {
                JsonObject row = new JsonObject();
                row.addProperty("user_id", user);
                row.addProperty("target_uid", target);
                row.addProperty("create_time", System.currentTimeMillis() / 1000);
                state.table("follows").add(row);
            }
            JsonObject data = new JsonObject();
            data.addProperty("follow", followed ? 0 : 1);
            data.addProperty("each_follow", !followed && state.follows(target, user) ? 1 : 0);
            return Answer.of(0, followed ? "取消关注" : "关注成功", data);
        });
        routes.add("uploads/picture", req -> {
            Req.Upload picture = req.files.get("picture");
            if (picture == null || picture.bytes.length == 0) return Answer.of(1, "没有图片", null);
            String name = state.files.size() + 1 + "_" + picture.filename.replaceAll("[^A-Za-z0-9._-]", "_");
            state.files.put(name, picture.bytes);
            JsonObject data = new JsonObject();
            data.addProperty("url", state.baseUrl + "/files/" + name);
            return Answer.ok(data);
        });
        // the reward for a completed share, once a day for each record
        routes.add("Share/callback", req -> {
            JsonObject user = state.find("users", req.intParam("user_id", 0));
            if (user == null) return Answer.of(1, "请先登录", null);
            JsonObject share = new JsonObject();
            for (String key : new String[]{"user_id", "model", "record_id", "platform"}) share.addProperty(key, req.param(key));
            boolean first = !state.table("shares").contains(share);
            state.table("shares").add(share);
            if (first) user.addProperty("gold", user.get("gold").getAsFloat() + SHARE_GOLD);
            JsonObject gold = new JsonObject();
            gold.addProperty("gold", user.get("gold").getAsFloat());
            gold.addProperty("gold_receive_num", first ? SHARE_GOLD : 0);
            return Answer.ok(gold);
        });
        // a complaint (type 1..10 with the person's text) or, with type 11, hiding a record ("屏蔽") or blocking a user ("拉黑")
        routes.add("feedback/report", req -> {
            if (req.intParam("user_id", 0) == 0) return Answer.of(1, "请先登录", null);
            JsonObject report = new JsonObject();
            report.addProperty("id", state.table("reports").size() + 1);
            for (String key : new String[]{"model", "content"}) report.addProperty(key, req.param(key));
            for (String key : new String[]{"user_id", "record_id", "type"}) report.addProperty(key, req.intParam(key, 0));
            report.addProperty("create_time", System.currentTimeMillis() / 1000);
            state.table("reports").add(report);
            return Answer.ok(report);
        });
    }
}
