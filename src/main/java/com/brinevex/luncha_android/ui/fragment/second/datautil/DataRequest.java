/*
 * getALL parses a response into KLineEntity rows, then runs calculate on them, so returned candles
 * already carry their indicators. calculate makes one pass from oldest to newest. MACD, KDJ, RSI
 * and OBV carry running state from candle to candle, so the list must be in time order and any
 * change means rerunning from index 0.
 */
package com.brinevex.luncha_android.ui.fragment.second.datautil;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the candle JSON of the kline endpoints and pushes, and computes the chart's indicators.
 */
public class DataRequest {

    /**
     * Reads {"code":0,"msg":"…","data":[["ms","open","high","low","close","vol"],…]}, oldest first.
     * Anything else gives an empty list, never null.
     */
    public static List<KLineEntity> getALL(String json) {
        List<KLineEntity> list = new ArrayList<>();
        try {
            // Malformed text makes parse throw JsonSyntaxException, a RuntimeException, which the
            // catch turns into an empty list.
            JsonElement root = new JsonParser().parse(json);
            if (!root.isJsonObject()) {
                return list;
            }
            JsonObject object = root.getAsJsonObject();
            if (!object.has("data") || !object.get("data").isJsonArray()) {
                return list;
            }
            for (JsonElement element : object.getAsJsonArray("data")) {
                // A row that is not an array, has fewer than six items or holds a non-numeric
                // value throws, and then the whole list is dropped, not just that row.
                JsonArray row = element.getAsJsonArray();
                list.add(new KLineEntity(row.get(0).getAsString(),
                        Float.parseFloat(row.get(1).getAsString()),
                        Float.parseFloat(row.get(2).getAsString()),
                        Float.parseFloat(row.get(3).getAsString()),
                        Float.parseFloat(row.get(4).getAsString()),
                        Float.parseFloat(row.get(5).getAsString())));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            // Clearing removes rows parsed before the failure, so a partial list never comes back.
            list.clear();
        }
        calculate(list);
        return list;
    }

    /**
     * MA5/10/20, volume MA5/10, BOLL(20,2), MACD(12,26,9), KDJ(9,3,3), RSI(6,12,24), WR(14), OBV,
     * CCI(14) and ROC(12) with its MA6. Windows at the start of the list use the candles there are.
     */
    public static void calculate(List<KLineEntity> list) {
        // k and d start at 50; the EMAs and DEA are seeded from the first candle below.
        float ema12 = 0, ema26 = 0, dea = 0, k = 50, d = 50, obv = 0;
        float[] rsiUp = new float[3], rsiDown = new float[3];
        int[] rsiN = {6, 12, 24};
        for (int i = 0; i < list.size(); i++) {
            KLineEntity e = list.get(i);
            float close = e.getClosePrice();
            e.MA5Price = average(list, i, 5, 0);
            e.MA10Price = average(list, i, 10, 0);
            e.MA20Price = average(list, i, 20, 0);
            e.MA5Volume = average(list, i, 5, 1);
            e.MA10Volume = average(list, i, 10, 1);

            // Population standard deviation over the same up-to-20 closes as MA20; e.g. at i=2 the
            // squared gaps of closes 0..2 are divided by 3.
            int from = Math.max(0, i - 19);
            float sum = 0;
            for (int n = from; n <= i; n++) {
                float diff = list.get(n).getClosePrice() - e.MA20Price;
                sum += diff * diff;
            }
            float sd = (float) Math.sqrt(sum / (i - from + 1));
            e.mb = e.MA20Price;
            e.up = e.mb + 2 * sd;
            e.dn = e.mb - 2 * sd;

            if (i == 0) {
                ema12 = close;
                ema26 = close;
            } else {
                ema12 = ema12 * 11f / 13f + close * 2f / 13f;
                ema26 = ema26 * 25f / 27f + close * 2f / 27f;
            }
            e.dif = ema12 - ema26;
            dea = i == 0 ? e.dif : dea * 8f / 10f + e.dif * 2f / 10f;
            e.dea = dea;
            e.macd = (e.dif - dea) * 2f;

            float high9 = highest(list, i, 9), low9 = lowest(list, i, 9);
            // A flat 9-candle range would divide by zero, so RSV takes the midpoint 50.
            float rsv = high9 == low9 ? 50 : (close - low9) / (high9 - low9) * 100f;
            // e.g. from K=D=50 with RSV 80: K = 33.33 + 26.67 = 60, then D = 33.33 + 20 = 53.33.
            k = k * 2f / 3f + rsv / 3f;
            d = d * 2f / 3f + k / 3f;
            e.k = k;
            e.d = d;
            e.j = 3 * k - 2 * d;

            // The first candle has no previous close, so change is 0: OBV stays put and all three
            // RSIs read 50.
            float change = i == 0 ? 0 : close - list.get(i - 1).getClosePrice();
            float[] rsi = new float[3];
            for (int r = 0; r < 3; r++) {
                // Wilder smoothing keeps (N-1)/N of the old average; e.g. N=6, old gain 1.2, new
                // gain 0.6 gives (6 + 0.6) / 6 = 1.1.
                rsiUp[r] = (rsiUp[r] * (rsiN[r] - 1) + Math.max(change, 0)) / rsiN[r];
                rsiDown[r] = (rsiDown[r] * (rsiN[r] - 1) + Math.max(-change, 0)) / rsiN[r];
                rsi[r] = rsiUp[r] + rsiDown[r] == 0 ? 50 : rsiUp[r] / (rsiUp[r] + rsiDown[r]) * 100f;
            }
            e.rsi1 = rsi[0];
            e.rsi2 = rsi[1];
            e.rsi3 = rsi[2];

            float high14 = highest(list, i, 14), low14 = lowest(list, i, 14);
            e.wr = high14 == low14 ? 0 : (high14 - close) / (high14 - low14) * 100f;

            if (change > 0) {
                obv += e.getVolume();
            } else if (change < 0) {
                obv -= e.getVolume();
            }
            e.obv = obv;

            // Mean deviation of up to 14 typical prices; when it is 0, CCI is 0 instead of
            // dividing by zero.
            from = Math.max(0, i - 13);
            float tpSum = 0;
            for (int n = from; n <= i; n++) {
                tpSum += typical(list.get(n));
            }
            float tpMa = tpSum / (i - from + 1);
            float md = 0;
            for (int n = from; n <= i; n++) {
                md += Math.abs(typical(list.get(n)) - tpMa);
            }
            md /= (i - from + 1);
            e.cci = md == 0 ? 0 : (typical(e) - tpMa) / (0.015f * md);

            // Early on the base is the first close; e.g. base 100 and close 105 give ROC 5.
            float base = list.get(Math.max(0, i - 12)).getClosePrice();
            e.roc = base == 0 ? 0 : (close - base) / base * 100f;
            from = Math.max(0, i - 5);
            float rocSum = 0;
            // Reads the roc of earlier candles set by this same loop, and of this candle set just
            // above.
            for (int n = from; n <= i; n++) {
                rocSum += list.get(n).roc;
            }
            e.maroc = rocSum / (i - from + 1);
        }
    }

    /**
     * Field 0 averages closes, any other value averages volumes; e.g. i=2, n=5 averages candles
     * 0..2 over 3.
     */
    private static float average(List<KLineEntity> list, int i, int n, int field) {
        int from = Math.max(0, i - n + 1);
        float sum = 0;
        for (int m = from; m <= i; m++) {
            sum += field == 0 ? list.get(m).getClosePrice() : list.get(m).getVolume();
        }
        return sum / (i - from + 1);
    }

    /**
     * Starting from candle i keeps the window from being empty; lowest mirrors this for lows.
     */
    private static float highest(List<KLineEntity> list, int i, int n) {
        float max = list.get(i).getHighPrice();
        for (int m = Math.max(0, i - n + 1); m < i; m++) {
            max = Math.max(max, list.get(m).getHighPrice());
        }
        return max;
    }

    private static float lowest(List<KLineEntity> list, int i, int n) {
        float min = list.get(i).getLowPrice();
        for (int m = Math.max(0, i - n + 1); m < i; m++) {
            min = Math.min(min, list.get(m).getLowPrice());
        }
        return min;
    }

    private static float typical(KLineEntity e) {
        return (e.getHighPrice() + e.getLowPrice() + e.getClosePrice()) / 3f;
    }
}
