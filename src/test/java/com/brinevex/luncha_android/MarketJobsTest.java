/*
 * Drives the market pair page through the app as a market-warning push opens it, against the stub
 * server and its market socket, and checks candles, live updates, prices, favourites, votes,
 * warnings, sharing, the bottom pages and the indicator maths. openPush builds a fresh
 * MainActivity from a push intent and stores the page it lands on in the shared page field; every
 * view helper reads through that field, so a test must open a pair before it calls them. chart()
 * reaches the chart's adapter by reflection. touch and dragToOldest send hand-built gestures to
 * the chart, and inRow finds the warning popup's fields by their row labels. Several tests change
 * the server's tables before opening the page so that the first answers already carry the change.
 */
package com.brinevex.luncha_android;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinevex.luncha_android.kchartlib.chart.KChartView;
import com.brinevex.luncha_android.ui.fragment.brand.BrandCommentDetailFragment;
import com.brinevex.luncha_android.ui.fragment.five.LoginFragment;
import com.brinevex.luncha_android.ui.fragment.search.SearchFragment;
import com.brinevex.luncha_android.ui.fragment.second.SecondTabFragmentChild;
import com.brinevex.luncha_android.ui.fragment.second.datautil.DataRequest;
import com.brinevex.luncha_android.ui.fragment.second.datautil.KChartAdapter;
import com.brinevex.luncha_android.ui.fragment.second.datautil.KLineEntity;
import com.brinevex.luncha_android.ui.fragment.third.ThirdTabModelDetailsFragment;
import com.brinevex.luncha_android.ui.view.SwitchButton;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The market pair page (SecondTabFragmentChild), opened as the market-warning push opens it, on the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MarketJobsTest {
    /**
     * One hour in milliseconds; HOUR / 4 is the 15-minute step of the period the page opens on,
     * which the 15min subscription checks below confirm.
     */
    private static final long HOUR = 3_600_000L;
    @Rule
    public final AppHarness app = new AppHarness();
    /**
     * Set by openPush and replaced each time a pair is opened again, so after a reopen the helpers
     * act on the new page.
     */
    private SecondTabFragmentChild page;

    /** Launches MainActivity as a tap on the market-warning notification does, and waits for the pair's candles. */
    private SecondTabFragmentChild openPair() {
        openPush("btc_usdt", "BTC");
        // The quarter-hour check makes sure the 300 candles are the 15-minute series. For example,
        // a newest time of 1_800_000 ms passes because it is two steps of 900_000, while 1_000_000
        // fails.
        assertTrue("candles", app.waitUntil(() -> chart().getCount() == 300 && last().getLongDate() % (HOUR / 4) == 0, 30000));
        return (SecondTabFragmentChild) app.top();
    }

    private void openPush(String pair, String coin) {
        // The payload is built by string concatenation, so pair and coin must hold no quote marks
        // or the JSON breaks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("cn.jpush.android.EXTRA", "{\"event\":\"market_early_warning\",\"exchanger\":\"binance\",\"symbol\":\"" + pair + "\",\"coin\":\"" + coin + "\"}");
        // setup() runs the activity through create, start and resume. The harness's controller and
        // activity are replaced so that its idle, top and back helpers act on this activity.
        app.controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        app.activity = app.controller.get();
        assertTrue(app.waitUntil(() -> app.top() instanceof SecondTabFragmentChild, 15000));
        page = (SecondTabFragmentChild) app.top();
    }

    private KChartView k1() {
        // Finds the chart view by id in the page's own view, so it fails if called before the page
        // is shown.
        return page.getView().findViewById(R.id.second_tab_child_add_k_fl);
    }

    private KChartAdapter chart() {
        // Reads the chart view's private field by name; renaming that field breaks every chart
        // check only when the tests run.
        return org.robolectric.util.ReflectionHelpers.getField(k1(), "mAdapter");
    }

    private KLineEntity last() {
        // The newest candle is at the highest index, so at least one candle must be loaded.
        return chart().getItem(chart().getCount() - 1);
    }

    private String text(int id) {
        // The cast throws if the id names a view that is not a TextView.
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    private static String dollars(float value) {
        // Formats with two decimals the way the page's prices are compared, for example 65000.5f
        // becomes "$65000.50".
        return "$" + new DecimalFormat("0.00").format(value);
    }

    private void touch(int action, float x, long downTime) {
        // Every event is placed a third of the way down the chart and shares the caller's
        // downTime, so the view reads the sequence as one gesture.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, k1().getHeight() / 3f, 0);
        k1().dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags the chart from left to right, back in time, past its oldest candle. */
    private void dragToOldest() {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 5, down);
        touch(MotionEvent.ACTION_MOVE, 60, down);
        // Six moves of 20000 px each carry x from 60 to 120060, far wider than any screen, so the
        // chart scrolls past its oldest candle and asks for more.
        for (int i = 0; i < 6; i++) touch(MotionEvent.ACTION_MOVE, 60 + 20000 * (i + 1), down);
        touch(MotionEvent.ACTION_UP, 120005, down);
        app.idle();
    }

    private JsonArray serverCandles(String type) throws Exception {
        // Asks the stub server for the same 300-candle page the app requests, so the test can
        // compare the app's candles with the server's own rows.
        URL url = new URL(app.server.url() + "/index/get_kline?exchanger=binance&symbol=btc_usdt&limit=300&type=" + type);
        try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            // Each row is an array; the checks below read index 0 as the datetime, 2 as the high
            // and 4 as the close.
            return new JsonParser().parse(in).getAsJsonObject().getAsJsonArray("data");
        }
    }

    private List<JsonObject> table(String name) {
        // Returns the server's live list, so adding or changing rows here changes what the server
        // answers next.
        return app.server.state().table(name);
    }

    @Test
    public void klineSwitchesPeriodsLoadsOlderCandlesSwitchesIndicatorsAndShowsCrosshairCandle() throws Exception {
        openPair();
        assertEquals("BTC(binance)", text(R.id.second_tab_child_stock_name_tv));
        // The small title shows the newest candle's close in dollars.
        assertEquals(dollars(last().getClosePrice()), text(R.id.second_tab_child_small_title_tv));

        app.clickText("60分");
        // The period has switched once neighbouring candles lie exactly one hour apart.
        assertTrue(app.waitUntil(() -> chart().getCount() == 300 && chart().getItem(1).getLongDate() - chart().getItem(0).getLongDate() == HOUR, 8000));
        // The second-newest candle is used because the newest may still change from live ticks
        // before it is compared.
        KLineEntity shown = chart().getItem(298);
        JsonArray closed = null;
        for (JsonElement row : serverCandles("1hour")) {
            if (row.getAsJsonArray().get(0).getAsString().equals(shown.getDatetime())) closed = row.getAsJsonArray();
        }
        // If no server row matched the shown datetime, closed stays null and this line fails the
        // test.
        assertEquals(Float.parseFloat(closed.get(4).getAsString()), shown.getClosePrice(), 0.001f);
        assertEquals(Float.parseFloat(closed.get(2).getAsString()), shown.getHighPrice(), 0.001f);
        // The app has to leave the 15min channel first; the next check requires exactly one
        // subscription left, the hourly one.
        assertTrue(app.server.market.received.contains("{\"event\":\"removechannel\",\"type\":\"kline\",\"symbol\":\"btc_usdt\",\"exchanger\":\"binance\",\"klinetype\":\"15min\"}"));
        assertTrue(app.waitUntil(() -> app.server.market.subscriptions().equals(List.of("binance|btc_usdt|1hour")), 3000));

        long oldest = chart().getItem(0).getLongDate();
        dragToOldest();
        assertTrue("older candles", app.waitUntil(() -> chart().getCount() == 600, 8000));
        // With oldest = T, the 300 older candles run from T − 300 h at index 0 to T − 1 h at index
        // 299, and T moves to index 300.
        assertEquals(oldest - 300 * HOUR, chart().getItem(0).getLongDate());
        assertEquals(oldest - HOUR, chart().getItem(299).getLongDate());
        // The page's static start_time follows the earliest candle it has loaded.
        assertEquals(oldest - 300 * HOUR, SecondTabFragmentChild.start_time);

        // weeks since the pair's listing are fewer than 300: the first page holds them all, there is nothing older
        app.clickText("周K");
        // Fewer than 300 weekly candles means the first page already reached the pair's start, so
        // the drag below can find nothing older.
        assertTrue(app.waitUntil(() -> chart().getCount() > 100 && chart().getCount() < 300, 8000));
        dragToOldest();
        assertTrue(app.waitUntil(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()), 8000));

        app.clickText("更多");
        // "更多" opens the grid popup that holds the other periods.
        clickGridItem("5分");
        // 300_000 ms is five minutes, the spacing of the chosen period.
        assertTrue(app.waitUntil(() -> chart().getCount() == 300 && chart().getItem(1).getLongDate() - chart().getItem(0).getLongDate() == 300_000L, 8000));
        assertTrue(app.waitUntil(() -> app.server.market.subscriptions().equals(List.of("binance|btc_usdt|5min")), 3000));

        // The indicator label on the chart opens the same grid popup, this time with indicators.
        k1().socket_model_tv.performClick();
        app.idle();
        clickGridItem("MACD");
        assertEquals("MACD", k1().socket_model_tv.getText().toString());

        // a long press on the chart's left shows that candle in the top panel; letting go shows the newest again
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 3, down);
        app.waitUntil(() -> k1().isLongPress(), 1500);
        assertTrue(k1().isLongPress());
        // A candle is 7 dp wide. With a width of 1080 px and a density of 3, pointWidth is 21, and
        // (1080 − 10.5 − 3) / 21 rounds to 51, so the press at x = 3 lands 51 candles left of the
        // newest.
        float pointWidth = 7 * app.activity.getResources().getDisplayMetrics().density;
        KLineEntity pressed = chart().getItem(chart().getCount() - 1 - Math.round((k1().getWidth() - pointWidth / 2 - 3) / pointWidth));
        assertEquals(dollars(pressed.getOpenPrice()), text(R.id.kline_stock_open_tv));
        assertEquals(dollars(pressed.getHighPrice()), text(R.id.kline_stock_high_tv));
        touch(MotionEvent.ACTION_UP, 3, down);
        app.idle();
        // After the finger lifts, the open price shown belongs to the newest candle again.
        assertEquals(dollars(last().getOpenPrice()), text(R.id.kline_stock_open_tv));
    }

    @Test
    public void liveCandlesUpdateTheLastOneThenAddNewOnesAndResubscribeAfterADrop() throws Exception {
        openPair();
        assertTrue(app.waitUntil(() -> app.server.market.subscriptions().equals(List.of("binance|btc_usdt|15min")), 5000));
        long newest = last().getLongDate();
        float volume = last().getVolume();
        // Live ticks update the newest candle in place, so its volume grows while its time stays
        // the same.
        assertTrue("last candle updated", app.waitUntil(() -> last().getVolume() > volume, 5000));

        app.server.market.skip(HOUR / 4);
        // The count must grow by one for each quarter hour the newest time has advanced. For
        // example, one step past newest gives 301, so no candle is lost or doubled.
        assertTrue("new candle", app.waitUntil(() -> last().getLongDate() > newest && chart().getCount() == 300 + (last().getLongDate() - newest) / (HOUR / 4), 5000));
        assertEquals(dollars(last().getClosePrice()), text(R.id.second_tab_child_small_title_tv));

        app.server.market.drop();
        // The second opened connection shows a reconnect, and it must carry the same single
        // subscription as before.
        assertTrue("reconnected", app.waitUntil(() -> app.server.market.opened.get() == 2 && app.server.market.subscriptions().equals(List.of("binance|btc_usdt|15min")), 8000));
        int count = chart().getCount();
        app.server.market.skip(HOUR / 4);
        assertTrue(app.waitUntil(() -> chart().getCount() > count, 5000));

        app.activity.onBackPressed();
        // Leaving the page must clear every subscription on the socket server.
        assertTrue("unsubscribed on leave", app.waitUntil(() -> app.server.market.subscriptions().isEmpty(), 5000));
    }

    @Test
    public void priceInYuanUsesTheServersRate() {
        // The rate is set before the page opens, so its first rate request already gets 6.5.
        table("market_parities").get(0).addProperty("usd_cny", 6.5);
        // The yuan title uses the pattern "0". For example, a close of 65000.4 × 6.5 = 422502.6 is
        // shown as "￥422503".
        openPair();
        // the rate has its own answer; until it lands, and ticks come, the title may use the app's default
        assertTrue(app.waitUntil(() -> text(R.id.second_tab_child_big_title_tv).equals("￥" + new DecimalFormat("0").format(last().getClosePrice() * 6.5f)), 5000));
    }

    @Test
    public void favouriteTogglesOnTheServer() {
        app.signIn(1);
        // Copies the seed favourite and gives it to user 1, so the signed-in user starts with this
        // pair favourited; deepCopy leaves the seed row unchanged.
        JsonObject mine = table("market_favorites").get(0).deepCopy();
        mine.addProperty("user_id", 1);
        table("market_favorites").add(mine);
        openPair();
        // the page's own check answers before any tap (a tap before it would race its late answer)
        assertTrue(app.waitUntil(() -> "已自选".equals(text(R.id.add_favorite_pt)), 5000));
        app.clickText("已自选");
        assertTrue(app.waitUntil(() -> "取消自选".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("加自选", text(R.id.add_favorite_pt));
        // Removing the user's favourite leaves only the seed row.
        assertEquals(1, table("market_favorites").size());

        app.clickText("加自选");
        assertTrue(app.waitUntil(() -> "已加自选".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("已自选", text(R.id.add_favorite_pt));
        // The new row stores the pair in lower case with the exchanger, not the coin name.
        assertTrue(table("market_favorites").toString(), table("market_favorites").toString().contains("{\"user_id\":1,\"exchanger\":\"binance\",\"symbol\":\"btc_usdt\"}"));
    }

    @Test
    public void voteCountsComeFromTheServer() {
        app.signIn(1);
        // a vote to fall cast from the coin search's page, which names the coin in lower case
        table("market_votes").add(new JsonParser().parse("{\"exchanger\":\"binance\",\"symbol\":\"btc\",\"user_id\":4,\"arrow\":0}").getAsJsonObject());
        openPair();
        // two votes to rise, one to fall; kine mode 0 puts 看空 on the left bar
        assertTrue(app.waitUntil(() -> text(R.id.kline_see_rise_per_tv).equals("33.33%") && text(R.id.kline_see_fall_per_tv).equals("66.67%"), 5000));
        assertEquals("看空", text(R.id.kline_see_rise_tv));
        app.clickText("看空");
        assertTrue(app.waitUntil(() -> text(R.id.kline_see_rise_per_tv).equals("50%") && text(R.id.kline_see_fall_per_tv).equals("50%"), 5000));
        // The page writes the coin in upper case, unlike the row added above; after this vote it
        // is two against two.
        assertTrue(table("market_votes").toString().contains("{\"exchanger\":\"binance\",\"symbol\":\"BTC\",\"user_id\":1,\"arrow\":0}"));

        app.clickText("看涨");
        assertTrue(app.waitUntil(() -> "您已经投过票了".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Five rows: the three seeded, the one added above and the user's vote; the refused second
        // vote adds none.
        assertEquals(5, table("market_votes").size());
    }

    /** Taps the item with this text in the shown popup grid. */
    private void clickGridItem(String text) {
        GridView grid = (GridView) AppHarness.windowView(R.id.popup_market_more_choice_gv);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Child i is taken to be the view at position i, which holds only while the whole grid
            // is laid out from its first item; a text that matches nothing taps nothing and does
            // not fail.
            if (text.equals(grid.getAdapter().getItem(i))) grid.performItemClick(grid.getChildAt(i), i, i);
        }
        app.idle();
    }

    /** The field of the warning popup's row with this label, as a person finds it. */
    private EditText field(String label) {
        return inRow(label, EditText.class);
    }

    private SwitchButton toggle(String label) {
        return inRow(label, SwitchButton.class);
    }

    private <T> T inRow(String label, Class<T> type) {
        // The popup's root is found as the parent of the save button.
        ViewGroup popup = (ViewGroup) AppHarness.windowView(R.id.warn_pop_save_pt).getParent();
        for (int i = 0; i < popup.getChildCount(); i++) {
            View row = popup.getChildAt(i);
            // Only direct children of that root that hold the label text count as rows.
            if (!(row instanceof ViewGroup) || !AppHarness.texts(row).contains(label)) continue;
            for (int j = 0; j < ((ViewGroup) row).getChildCount(); j++) {
                // Returns the first direct child of the row with the wanted type; a view nested
                // deeper in the row is not found.
                if (type.isInstance(((ViewGroup) row).getChildAt(j))) return type.cast(((ViewGroup) row).getChildAt(j));
            }
        }
        throw new AssertionError("no row " + label);
    }

    @Test
    public void priceWarningIsSavedAndReadBack() {
        app.signIn(1);
        openPair();
        float close = last().getClosePrice();
        app.clickText("预警");
        assertTrue(AppHarness.windowTexts().contains("BTC(binance)预警设置"));
        app.clickText("USD");
        // The high is set 100 above the whole part of the close, for example 65100 for a close of
        // 65000.7, so it passes the check against the close.
        field("价格高于").setText(String.valueOf((int) close + 100));
        field("涨幅超过").setText("5");
        toggle("价格高于").setChecked(true);
        toggle("涨幅超过").setChecked(true);
        app.clickText("保存");
        assertTrue(app.waitUntil(() -> "设置预警成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        JsonObject saved = table("market_warnings").get(0);
        assertEquals((int) close + 100, saved.get("high").getAsFloat(), 0.01f);
        assertEquals(5f, saved.get("rate_up").getAsFloat(), 0.001f);
        // The low, never set or switched on, is saved as 0.
        assertEquals(0f, saved.get("low").getAsFloat(), 0.001f);
        assertEquals("BTC", saved.get("coin").getAsString());

        // the page opened again reads the warning back: its switches on, its values in the fields
        app.controller.pause().stop().destroy();
        openPair();
        // the page asks for its warning when it opens; let the answer land
        app.answered(5000);
        app.clickText("预警");
        // The saved rate comes back as the float 5.0 and is shown that way.
        assertTrue(app.waitUntil(() -> "5.0".equals(field("涨幅超过").getText().toString()), 5000));
        assertTrue(toggle("价格高于").isChecked());
        assertFalse(toggle("价格低于").isChecked());
    }

    @Test
    public void screenshotCardWithQrCodeIsSharedToWechatAndQq() {
        for (String name : new String[]{"com.tencent.mm", "com.tencent.mobileqq"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            // Registering both packages with the shadow package manager lets the share popup find
            // them installed.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        openPair();
        page.getView().findViewById(R.id.second_tab_child_shoot_iv).performClick();
        app.idle();
        // The card popup has to hold both a QR code image and a chart image.
        assertNotNull(((ImageView) AppHarness.windowView(R.id.shoot_code_img)).getDrawable());
        assertNotNull(((ImageView) AppHarness.windowView(R.id.shoot_kline_img)).getDrawable());
        assertEquals("BTC(binance)", ((TextView) AppHarness.windowView(R.id.shoot_kline_name_pt)).getText().toString());
        app.clickText("分享");
        app.clickText("QQ");
        // Sharing writes exactly one picture under the app's external "shoot" folder, and it must
        // decode as a bitmap.
        File[] shots = app.activity.getExternalFilesDir("shoot").listFiles();
        assertEquals(1, shots.length);
        assertNotNull(BitmapFactory.decodeFile(shots[0].getPath()));
        // Once shared, the card popup is gone, so windowView finds nothing.
        assertEquals(null, AppHarness.windowView(R.id.shoot_kline_share));

        page.getView().findViewById(R.id.second_tab_child_shoot_iv).performClick();
        app.idle();
        app.clickText("分享");
        app.clickText("微信");
        // The share choices close after a pick, so the label is no longer in any window.
        assertFalse(AppHarness.windowTexts().contains("微信"));
    }

    @Test
    public void bottomPagesShowTheCoinsPostsAndOverviewAndLeadToItsBoardAndSearch() {
        app.signIn(1);
        // a post elsewhere that names the coin in lower case is news of the coin too
        JsonObject lower = table("topics").get(0).deepCopy();
        // A fresh id keeps the copy from clashing with the seed post it came from.
        lower.addProperty("id", 2199);
        lower.addProperty("title", "btc 减半之后");
        table("topics").add(lower);
        openPair();
        assertTrue(app.waitUntil(() -> AppHarness.windowTexts().containsAll(List.of("新手问 BTC 定投", "BTC 周线站稳了吗")), 5000));
        // The page takes its forum id from the pair's data; the board and praise checks below use
        // it.
        assertEquals(2101, page.forum_id);

        RecyclerView posts = page.getView().findViewById(R.id.kline_bbs_rc);
        View row = posts.getChildAt(1);
        row.findViewById(R.id.one_tab_rv_item_sub_ll).performClick();
        // Tapping the second row's praise area raises its shown count to 4, and the server has to
        // record user 1's praise for that topic.
        assertTrue(app.waitUntil(() -> "4".equals(((TextView) posts.getChildAt(1).findViewById(R.id.one_tab_rv_item_sup_tv)).getText().toString()), 2000));
        assertTrue(app.waitUntil(() -> app.server.state().praised("topic", 2101, 1), 5000));

        app.clickText("BTC 周线站稳了吗");
        assertTrue(app.top() instanceof BrandCommentDetailFragment);
        assertTrue(app.waitForText("周线收在均线上方，大家怎么看？", 5000));
        app.activity.onBackPressed();
        // Back returns to the same page instance, not a new one.
        assertTrue(app.waitUntil(() -> app.top() == page, 3000));

        page.getView().findViewById(R.id.tv_community).performClick();
        app.idle();
        assertTrue(String.valueOf(app.top()), app.waitUntil(() -> app.top() instanceof ThirdTabModelDetailsFragment, 3000));
        // The board opens with its PARENT_ID set to the page's forum id.
        assertEquals(2101, ((ThirdTabModelDetailsFragment) app.top()).getArguments().getInt("PARENT_ID"));
        assertTrue(app.waitUntil(() -> AppHarness.windowTexts().containsAll(List.of("精华", "新手问 BTC 定投")), 5000));
        app.activity.onBackPressed();
        app.idle();

        app.clickText("新闻/公告");
        // The news list lives in the page's second child fragment, and the seed gives it three
        // rows.
        RecyclerView news = page.fragments.get(1).getView().findViewById(R.id.kline_bbs_rc);
        assertTrue(app.waitUntil(() -> news.getAdapter() != null && news.getAdapter().getItemCount() == 3, 5000));

        app.clickText("概况");
        assertTrue(app.waitUntil(() -> AppHarness.windowTexts().containsAll(List.of("$585000000000", "2009-01-03", "比特币是第一种去中心化的数字货币。")), 5000));

        page.getView().findViewById(R.id.second_tab_child_search_iv).performClick();
        app.idle();
        assertTrue(app.top() instanceof SearchFragment);
    }

    @Test
    public void pairTheServerLacksLeavesATapToRetryThatLoadsOnceItIsListed() {
        // The stub server has no row for this pair, so the candle request finds nothing.
        openPush("doge_usdt", "DOGE");
        View spinner = page.getView().findViewById(R.id.kline_loading_sk);
        // The spinner gets a click listener once the load has failed, and a tap retries it.
        assertTrue(app.waitUntil(() -> spinner.hasOnClickListeners(), 10000));
        assertEquals(0, chart().getCount());
        // no candle of its own: the top panel shows no price (none of another pair)
        assertEquals("", text(R.id.second_tab_child_small_title_tv));
        // A copy of the second seed pair is renamed to this pair and priced at 0.1, so the retry
        // finds it.
        JsonObject doge = table("market_pairs").get(1).deepCopy();
        doge.addProperty("id", 3);
        doge.addProperty("coin", "DOGE");
        doge.addProperty("pair", "doge_usdt");
        doge.addProperty("price", 0.1);
        table("market_pairs").add(doge);
        spinner.performClick();
        assertTrue(app.waitUntil(() -> chart().getCount() == 300 && spinner.getVisibility() == View.GONE, 8000));
        // A close under 0.2 shows the candles come from the new row's price, not another pair's.
        assertTrue(last().getClosePrice() < 0.2f);
    }

    @Test
    public void rulesIndicatorsWarningChecksAndLoginGates() {
        // indicators on known candles: closes 10, 11, 12, 13, 14 (rising by 1), volume 100 each
        StringBuilder json = new StringBuilder("{\"code\":0,\"msg\":\"\",\"data\":[");
        for (int i = 0; i < 5; i++) {
            // Each row holds time, open, high, low, close and volume: open and close are 10 + i,
            // high 10.5 + i, low 9.5 + i, volume 100, a minute apart.
            json.append(i == 0 ? "" : ",").append("[\"").append(1_000_000L + i * 60_000L).append("\",\"").append(10 + i)
                    .append("\",\"").append(10.5 + i).append("\",\"").append(9.5 + i).append("\",\"").append(10 + i).append("\",\"100\"]");
        }
        List<KLineEntity> candles = DataRequest.getALL(json.append("]}").toString());
        // The fifth candle closes at 14; MA5 is (10 + 11 + 12 + 13 + 14) / 5 = 12, and every
        // change is a gain, so RSI is 100.
        KLineEntity e = candles.get(4);
        assertEquals(12f, e.MA5Price, 0.0001f);
        assertEquals(100f, e.MA5Volume, 0.0001f);
        assertEquals(100f, e.rsi1, 0.0001f);
        // Four rising closes of volume 100 add up to an OBV of 400.
        assertEquals(400f, e.obv, 0.0001f);
        // The window's high is 14.5 and its low 9.5, so (14.5 − 14) / 5 × 100 = 10.
        assertEquals(10f, e.wr, 0.0001f);
        // (14 − 10) / 10 × 100 = 40.
        assertEquals(40f, e.roc, 0.0001f);
        assertEquals(12f, e.mb, 0.0001f);
        // The middle band is the mean of 12; the population deviation of 10 to 14 is √2, so the
        // upper band is 12 + 2√2.
        assertEquals(12f + 2f * (float) Math.sqrt(2), e.up, 0.0001f);
        assertTrue(e.dif > 0 && e.macd > 0);
        // Text that is not JSON gives an empty list rather than an exception.
        assertTrue(DataRequest.getALL("not json").isEmpty());

        // logged out: favourite, vote and warning open the login page
        openPair();
        // Each gated button, pressed while logged out, has to put LoginFragment on top; back
        // returns to the page before the next press.
        for (String gated : new String[]{"加自选", "看涨", "预警"}) {
            app.clickText(gated);
            assertTrue(gated, app.top() instanceof LoginFragment);
            app.activity.onBackPressed();
            app.idle();
        }
        // No gated press changed the server: one favourite and three votes, as seeded.
        assertTrue(table("market_favorites").size() == 1 && table("market_votes").size() == 3);

        // the warning's checks against the last close, in USD and in yuan
        app.signIn(1);
        float close = last().getClosePrice();
        app.clickText("预警");
        app.clickText("保存");
        // Saving with every switch off is refused before any value is read.
        assertEquals("请打开开关", ShadowToast.getTextOfLatestToast());
        // a lone decimal point is no number: the page says so instead of failing
        field("价格高于").setText(".");
        toggle("价格高于").setChecked(true);
        app.clickText("保存");
        assertEquals("请输入有效数字", ShadowToast.getTextOfLatestToast());
        // USD is chosen so the checks below compare dollar fields with the close directly.
        app.clickText("USD");
        field("价格高于").setText(String.valueOf((int) close - 100));
        toggle("价格高于").setChecked(true);
        app.clickText("保存");
        // A high below the close is refused, and the message ends with the close in dollars.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("上涨金额不能低于当前收盘价$"));
        field("价格高于").setText(String.valueOf((int) close + 100));
        field("价格低于").setText(String.valueOf((int) close + 100));
        toggle("价格低于").setChecked(true);
        app.clickText("保存");
        // The high is now valid, so the refusal comes from a low above the close.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("下跌金额不能高于当前收盘价$"));
        // yuan: the prices shown are converted by the rate and checked after dividing by it
        app.clickText("CNY");
        // Switching to yuan multiplies the shown high by this test's rate of 7.1 and shows the
        // float's text.
        assertEquals(String.valueOf(7.1f * ((int) close + 100)), field("价格高于").getText().toString());
        // The low is 1000 yuan below the close in yuan. For example, a close of 65000 gives 461500
        // − 1000 = 460500.
        field("价格低于").setText(String.valueOf((int) (close * 7.1f) - 1000));
        app.clickText("保存");
        assertTrue(app.waitUntil(() -> "设置预警成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        JsonObject saved = table("market_warnings").get(0);
        assertEquals((int) close + 100, saved.get("high").getAsFloat(), 1f);
        // Values are divided by the rate before saving, so 460500 / 7.1 ≈ 64859.2, checked to
        // within 1.
        assertEquals(((int) (close * 7.1f) - 1000) / 7.1f, saved.get("low").getAsFloat(), 1f);
    }
}
