// Part of the stand-in for the app's web API: the market pair page.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Candles are computed from each pair's seed row (price, volume, listing time) as a function of the market clock
 * (real time plus the offset in the table market_clock), so the newest candle changes as time goes on and a new one
 * starts at each period boundary. The same candles go out over the websocket (MarketSocket).
 */
final class MarketRoutes {
    static final int SAMPLES = 12;

    static void register(Routes routes, State state) {
        routes.add("index/get_kline", req -> {
            JsonObject pair = pair(state, req.param("exchanger"), req.param("symbol"));
            long step = step(req.param("type"));
            if (pair == null || step == 0) return Answer.of(1, "没有该交易对", new JsonArray());
            long last = now(state) / step * step;
            return Answer.ok(candles(pair, step, last - (req.intParam("limit", 300) - 1) * step, last, now(state)));
        });
        // the `limit` candles that start before `since`, back to the pair's listing
        routes.add("index/get_kline_history", req -> {
            JsonObject pair = pair(state, req.param("exchanger"), req.param("symbol"));
            long step = step(req.param("type"));
            if (pair == null || step == 0) return Answer.of(1, "没有该交易对", new JsonArray());
            long since = Long.parseLong(req.param("since"));
            long last = (since - 1) / step * step;
            return Answer.ok(candles(pair, step, last - (req.intParam("limit", 300) - 1) * step, last, now(state)));
        });
        routes.add("index/get_parities", req -> Answer.ok(state.table("market_parities").get(0)));
        routes.add("market/favorite", req -> {
            int user = req.intParam("user_id", 0);
            String exchanger = req.param("exchanger"), symbol = req.param("symbol");
            boolean favorite = state.table("market_favorites").removeIf(f -> f.get("user_id").getAsInt() == user
                    && f.get("exchanger").getAsString().equals(exchanger) && f.get("symbol").getAsString().equals(symbol));
            if ("POST".equals(req.method)) {
                if (user == 0) return Answer.of(1, "请先登录", null);
                if (pair(state, exchanger, symbol) == null) return Answer.of(1, "没有该交易对", null);
                favorite = !favorite;
            }
            if (favorite) {
                JsonObject row = new JsonObject();
                row.addProperty("user_id", user);
                row.addProperty("exchanger", exchanger);
                row.addProperty("symbol", symbol);
                state.table("market_favorites").add(row);
            }
            JsonObject data = new JsonObject();
            data.addProperty("isFavorite", favorite ? 1 : 0);
            return Answer.ok(data);
        });
        // one vote a user for each coin of an exchange (the coin in any case); arrow 1 rise, 0 fall
        routes.add("market/vote", req -> {
            String exchanger = req.param("exchanger"), symbol = req.param("symbol");
            if ("POST".equals(req.method)) {
                int user = req.intParam("user_id", 0);
                if (user == 0) return Answer.of(1, "请先登录", null);
                for (JsonObject v : state.table("market_votes")) {
                    if (v.get("user_id").getAsInt() == user && v.get("exchanger").getAsString().equals(exchanger)
                            && v.get("symbol").getAsString().equalsIgnoreCase(symbol)) return Answer.of(0, "您已经投过票了", null);
                }
                JsonObject vote = new JsonObject();
                vote.addProperty("exchanger", exchanger);
                vote.addProperty("symbol", symbol);
                vote.addProperty("user_id", user);
                vote.addProperty("arrow", req.intParam("arrow", 1) == 1 ? 1 : 0);
                state.table("market_votes").add(vote);
            }
            int rise = 0, fall = 0;
            for (JsonObject v : state.table("market_votes")) {
                if (!v.get("exchanger").getAsString().equals(exchanger) || !v.get("symbol").getAsString().equalsIgnoreCase(symbol)) continue;
                if (v.get("arrow").getAsInt() == 1) rise++;
                else fall++;
            }
            JsonObject data = new JsonObject();
            data.addProperty("rise", rise);
            data.addProperty("fall", fall);
            return Answer.ok(data);
        });
        // high/low: USD prices (0 = off); rate_up/rate_down: percents (0 = off)
        routes.add("market/early_warning", req -> {
            int user = req.intParam("user_id", 0);
            String exchanger = req.param("exchanger"), symbol = req.param("symbol");
            JsonObject warning = null;
            for (JsonObject w : state.table("market_warnings")) {
                if (w.get("user_id").getAsInt() == user && w.get("exchanger").getAsString().equals(exchanger)
                        && w.get("symbol").getAsString().equals(symbol)) warning = w;
            }
            if ("POST".equals(req.method)) {
                if (user == 0) return Answer.of(1, "请先登录", null);
                if (warning == null) {
                    warning = new JsonObject();
                    warning.addProperty("user_id", user);
                    warning.addProperty("exchanger", exchanger);
                    warning.addProperty("symbol", symbol);
                    state.table("market_warnings").add(warning);
                }
                warning.addProperty("coin", req.param("coin"));
                for (String key : new String[]{"high", "low", "rate_up", "rate_down"}) {
                    warning.addProperty(key, Float.parseFloat(req.params.getOrDefault(key, "0")));
                }
            }
            return Answer.ok(warning);
        });
        routes.add("index/get_coininfo", req -> {
            for (JsonObject info : state.table("market_coininfo")) {
                if (info.get("symbol").getAsString().equalsIgnoreCase(req.param("symbol"))) return Answer.ok(info);
            }
            return Answer.of(1, "没有该币种", null);
        });
        // the posts of the coin's board, newest first
        routes.add("market/forum", req -> {
            List<JsonObject> posts = new ArrayList<>();
            for (JsonObject board : state.table("forums")) {
                if (!board.has("coin") || !board.get("coin").getAsString().equalsIgnoreCase(req.param("symbol"))) continue;
                for (JsonObject topic : state.table("topics")) {
                    if (topic.has("forum_id") && topic.get("forum_id").getAsInt() == board.get("id").getAsInt()) posts.add(FeedRoutes.item(state, topic, "topic", 0));
                }
            }
            posts.sort((a, b) -> Long.compare(b.get("create_time").getAsLong(), a.get("create_time").getAsLong()));
            return Answer.ok(FeedRoutes.page(posts, req.intParam("page", 1)));
        });
    }

    /** The pair row by exchanger and pair (e.g. binance, btc_usdt), or null. */
    static JsonObject pair(State state, String exchanger, String pair) {
        for (JsonObject row : state.table("market_pairs")) {
            if (row.get("exchanger").getAsString().equals(exchanger) && row.get("pair").getAsString().equalsIgnoreCase(pair)) return row;
        }
        return null;
    }

    /** The market clock in ms: real time moved on by the offset a test may set (MarketSocket.skip). */
    static long now(State state) {
        return System.currentTimeMillis() + state.find("market_clock", 1).get("offset").getAsLong();
    }

    /** The length of a candle of this type in ms, 0 for an unknown type. */
    static long step(String type) {
        if (type == null) return 0;
        switch (type) {
            case "1min": return 60_000L;
            case "5min": return 300_000L;
            case "15min": return 900_000L;
            case "30min": return 1_800_000L;
            case "1hour": return 3_600_000L;
            case "1day": return 86_400_000L;
            case "1week": return 7 * 86_400_000L;
            default: return 0;
        }
    }

    /** The candles starting from `first` to `last` (both aligned to step), none before the listing, none after now. */
    static JsonArray candles(JsonObject pair, long step, long first, long last, long now) {
        JsonArray rows = new JsonArray();
        long listed = pair.get("listed").getAsLong() / step * step;
        for (long start = Math.max(first, listed); start <= Math.min(last, now); start += step) rows.add(candle(pair, step, start, now));
        return rows;
    }

    /** ["ms", open, high, low, close, volume], the prices sampled over the candle's time up to now. */
    static JsonArray candle(JsonObject pair, long step, long start, long now) {
        long end = Math.min(start + step, now);
        double open = price(pair, start), close = price(pair, end), high = Math.max(open, close), low = Math.min(open, close);
        for (int i = 1; i < SAMPLES; i++) {
            double p = price(pair, start + (end - start) * i / SAMPLES);
            high = Math.max(high, p);
            low = Math.min(low, p);
        }
        double volume = pair.get("volume").getAsDouble() * step / 86_400_000d * (1.2 + Math.sin(start / 7_200_000d)) * (end - start) / step;
        JsonArray row = new JsonArray();
        row.add(String.valueOf(start));
        for (double v : new double[]{open, high, low, close}) row.add(String.format(Locale.ROOT, "%.2f", v));
        row.add(String.format(Locale.ROOT, "%.4f", volume));
        return row;
    }

    /** The pair's price at time t: its seed price moved by waves of a week, a day, an hour and a few minutes. */
    static double price(JsonObject pair, long t) {
        double base = pair.get("price").getAsDouble();
        double phase = pair.get("id").getAsInt();
        return base * (1 + 0.08 * Math.sin(t / 96_000_000d + phase) + 0.03 * Math.sin(t / 13_750_000d + 2 * phase)
                + 0.008 * Math.sin(t / 573_000d + phase) + 0.002 * Math.sin(t / 37_000d + 3 * phase));
    }
}
