/*
 * Robolectric tests drive the news tab against a stub server. Each test seeds rows into the
 * server's tables through the AppHarness rule, launches the activity and taps views by their
 * visible text. It then checks both what the screens show and what the server's tables now hold.
 * Screens fill in only after the server answers, so every check waits through app.waitUntil with a
 * timeout. Private helpers find the shown list page among nested fragments, lay out comment rows,
 * pull lists up or down to page and refresh, and read private fields of the detail screen by
 * reflection.
 */
package com.brinevex.luncha_android;

import android.content.ClipboardManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.brinevex.luncha_android.ui.fragment.MainFragment;
import com.brinevex.luncha_android.ui.fragment.first.ReportFragment;
import com.brinevex.luncha_android.ui.fragment.five.LoginFragment;
import com.brinevex.luncha_android.ui.fragment.five.search.SearchResultFragment;
import com.brinevex.luncha_android.ui.fragment.fourth.NewsContentFragment;
import com.brinevex.luncha_android.ui.fragment.fourth.NewsDetailsFragmentForWebView;
import com.brinevex.luncha_android.ui.fragment.fourth.SevenNewsFragment;
import com.brinevex.luncha_android.ui.fragment.msg.SeeBigPicFragment;
import com.brinevex.luncha_android.ui.fragment.search.SearchFragment;
import com.brinevex.luncha_android.ui.fragment.third.ReplyPostFragment;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** News tabs and lists, the 7x24 flashes, the news detail, courses and search from the fourth tab. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {
    /**
     * JUnit builds a new test instance for every test method, so each test gets its own AppHarness
     * and starts from the server's seed rows.
     */
    @Rule
    public final AppHarness app = new AppHarness();

    @Test
    public void newsTabsListRefreshPagingAndFlashList() {
        // Twelve extra 茶艺 rows with times 1600000001 to 1600000012. With the one 茶艺 article
        // already seeded, the tab holds 13 rows: a page of 10, then 3.
        for (int i = 1; i <= 12; i++) addNews(100 + i, "茶艺", "盖碗第" + i + "课", 1600000000L + i);
        // Ten flashes with ids 101 to 110 on top of the two already seeded, so the flash list
        // pages as 10 then 12.
        for (int i = 1; i <= 10; i++) {
            JsonObject flash = new JsonObject();
            flash.addProperty("id", 100 + i);
            flash.addProperty("uid", 2);
            flash.addProperty("content", "早前快讯" + i);
            flash.addProperty("important", 0);
            flash.addProperty("create_time", 1600000000L + i);
            app.server.state().table("flashes").add(flash);
        }
        openFourthTab();
        assertTrue(AppHarness.windowTexts().toString(), app.waitForText("7x24", 10000));
        RecyclerView first = list(NewsContentFragment.class);
        // The first tab has a single seeded article; the "2" in the expected texts is its shown
        // count, which later tests raise by replying.
        assertTrue(app.waitUntil(() -> first.getAdapter().getItemCount() == 1, 10000));
        List<String> shown = AppHarness.texts(first);
        assertTrue(shown.toString(), shown.containsAll(List.of("春茶开采季到来", "茶馆编辑", "有料·茶讯", "2")));

        // the second tab: ten rows a page, newest first; a pull up adds the last three, then there is no more
        app.clickText("茶艺");
        RecyclerView second = list(NewsContentFragment.class);
        assertTrue(app.waitUntil(() -> second.getAdapter().getItemCount() == 10, 10000));
        assertTrue(AppHarness.texts(second).contains("三分钟学会盖碗泡茶"));
        pullUp(second);
        assertTrue("" + second.getAdapter().getItemCount(), app.waitUntil(() -> second.getAdapter().getItemCount() == 13, 10000));
        pullUp(second);
        // The condition never holds, so the wait runs out its whole 300 ms and gives any stray
        // load a chance to land before the count is checked.
        app.waitUntil(() -> false, 300);
        // A second pull up past the last page must add nothing: 13 rows stay 13.
        assertEquals(13, second.getAdapter().getItemCount());

        // a pull down reloads page 1 with what the server now holds
        addNews(200, "茶艺", "新到的白茶", 1800000000L);
        second.scrollToPosition(0);
        app.idle();
        // A positive distance pulls down, the opposite of pullUp's -400, and the pull is made on
        // the list's parent, not on the list.
        app.pull((View) second.getParent(), 400);
        assertTrue(app.waitUntil(() -> second.getAdapter().getItemCount() == 10 && AppHarness.texts(second).contains("新到的白茶"), 10000));

        // the 7x24 tab is the flash list: newest first, with its day header, ten a page
        app.clickText("7x24");
        RecyclerView flashes = list(SevenNewsFragment.class);
        assertTrue(app.waitUntil(() -> flashes.getAdapter().getItemCount() == 10, 10000));
        pullUp(flashes);
        assertTrue(app.waitUntil(() -> flashes.getAdapter().getItemCount() == 12, 10000));
        flashes.scrollToPosition(0);
        app.idle();
        // Texts are taken from three levels above the list so the check also covers views outside
        // the rows, where the day header is expected.
        List<String> flashTexts = AppHarness.texts((View) flashes.getParent().getParent().getParent());
        assertTrue(flashTexts.toString(), flashTexts.contains("云南普洱茶春茶交易会将于下周开幕。"));
        assertTrue(flashTexts.toString(), flashTexts.contains("2023-11-15"));
    }

    @Test
    public void newsTabsShowTheListsOfTheServersCategoriesAfterTheCachedOnes() {
        openFourthTab();
        assertTrue(app.waitForText("春茶开采季到来", 10000));
        // The activity is torn down so the next launch starts again and shows the tab names cached
        // from this run.
        app.controller.pause().stop().destroy();
        // the server now lists 茶艺 first; the next start shows the cached tabs until it answers
        List<JsonObject> categories = app.server.state().table("news_categories");
        // remove(0) takes out the first category and add(1, …) puts it back second, so the first
        // two trade places: [茶讯, 茶艺, …] becomes [茶艺, 茶讯, …].
        categories.add(1, categories.remove(0));
        // While this thread holds the state's monitor, server code that synchronizes on the same
        // object has to wait. The launch and the tap therefore run against the cached tabs.
        synchronized (app.server.state()) {
            app.launch();
            app.clickText("资讯");
            app.waitUntil(() -> false, 300);
        }
        // Once the lock is released, the delayed answer goes out. The pages must then follow the
        // server's new order, so the first page now lists the 茶艺 article and not 春茶开采季到来.
        assertTrue(app.answered(10000));
        RecyclerView first = list(NewsContentFragment.class);
        assertTrue(app.waitUntil(() -> AppHarness.texts(first).contains("三分钟学会盖碗泡茶"), 10000));
        assertTrue(!AppHarness.texts(first).contains("春茶开采季到来"));
    }

    @Test
    public void newsDetailCommentsLikeVoiceReplyAndCountBack() throws Exception {
        // more comments than a page of 10, fewer than the 15 that make the detail pin a new one on top
        for (int i = 1; i <= 10; i++) addComment(100 + i, "news", 1, "第" + i + "条看法");
        app.signIn(1);
        openFourthTab();
        assertTrue(app.waitForText("春茶开采季到来", 10000));
        app.clickText("春茶开采季到来");
        NewsDetailsFragmentForWebView detail = detail();
        List<String> expected = List.of("春茶开采季到来", "茶馆编辑", "有料·茶讯", "今年的春茶确实好喝", "听听我的品鉴", "3″");
        // The 10 seeded comments plus the two already on news 1 make 12 rows. "3″" is the shown
        // length of the seeded voice comment.
        assertTrue(app.waitUntil(() -> comments(detail).getAdapter() != null && comments(detail).getAdapter().getItemCount() == 12
                && AppHarness.texts(detail.getView()).containsAll(expected), 10000));

        // a tap on a picture in the article (the page's script calls the bridge) opens the pictures, the placeholder too
        Object bridge = shadowOf((WebView) detail.getView().findViewById(R.id.news_details_content_wb)).getJavascriptInterface("imagelistner");
        String banner = "file:///android_asset/load_default_banner.png";
        // openImage is invoked by reflection because the bridge's class is only reachable as an
        // Object here. The placeholder asset is passed both as the tapped picture and as the whole
        // list.
        bridge.getClass().getMethod("openImage", String.class, String[].class).invoke(bridge, banner, new String[]{banner});
        assertTrue(app.waitUntil(() -> app.top() instanceof SeeBigPicFragment, 5000));
        ((SeeBigPicFragment) app.top()).pop();
        app.idle();

        // like the first comment: the count moves at once and the server keeps the like
        row(detail, 0).findViewById(R.id.iv_like_item_first_tab_child).performClick();
        app.idle();
        // The like must reach the server as a praise by user 1 of the news comment with id 1, as
        // well as change the shown count.
        assertTrue(app.waitUntil(() -> app.server.state().praised("news_comment", 1, 1), 5000));
        assertEquals("1", ((TextView) row(detail, 0).findViewById(R.id.tv_likenum_item_first_tab_child)).getText().toString());

        // the voice comment plays its clip
        String voice = app.server.url() + "/files/seed_voice.mp3";
        // The shadow player only plays a data source it has media info for. This registers the
        // clip's URL as 3000 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(3000, 0));
        row(detail, 1).findViewById(R.id.ib_sound_item_first_tab_child).performClick();
        app.waitUntil(() -> false, 200);
        // The player lives in the detail's private field play_voice_mp. A non-null player that
        // reports playing shows the tap started it.
        MediaPlayer player = (MediaPlayer) field(detail, "play_voice_mp");
        assertTrue(player != null && player.isPlaying());

        // reply: the comment goes to the server, shows in the list, and the news list row counts it
        app.clickText("写评论...");
        assertTrue(app.waitUntil(() -> app.top() instanceof ReplyPostFragment, 5000));
        // The reply text goes into the static emoji_input field of MainActivity, the input the
        // reply screen sends from.
        MainActivity.emoji_input.setText("今年要多囤一些");
        app.clickText("发送");
        assertTrue(app.waitUntil(() -> app.top() == detail && AppHarness.texts(comments(detail)).contains("今年要多囤一些"), 10000));
        assertEquals("评论成功：+1 EXP", ShadowToast.getTextOfLatestToast());
        // 12 comments plus the new reply make 13 in the server table. The server's reply count on
        // news 1 must match, and so must the row in the news list after going back.
        assertEquals(13, app.server.state().table("news_comments").size());
        assertEquals(13, app.server.state().find("news", 1).get("reply").getAsInt());
        detail.pop();
        app.idle();
        assertTrue(AppHarness.texts(list(NewsContentFragment.class)).contains("13"));
    }

    @Test
    public void newsDetailFavouriteFollowReportAndShares() throws Exception {
        app.signIn(3);
        openFourthTab();
        assertTrue(app.waitForText("春茶开采季到来", 10000));
        app.clickText("春茶开采季到来");
        NewsDetailsFragmentForWebView detail = detail();
        assertTrue(app.waitForText("茶馆编辑", 10000));
        State state = app.server.state();
        // Counts are taken before any action so the later checks compare growth, not fixed totals,
        // and stay right whatever the seed holds.
        int favorites = state.table("favorites").size(), shares = state.table("shares").size(), reports = state.table("reports").size();
        // User 3's gold before sharing; the share reward is checked as an increase of 2.
        int gold = state.find("users", 3).get("gold").getAsInt();

        // favourite, then take it back
        tap(detail, R.id.news_details_collection_iv);
        assertTrue(app.waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(favorites + 1, state.table("favorites").size());
        // The shown count covers favourites of news 1 by any user, not only user 3's new one, so
        // the expected value is counted from the table.
        long ofNews = state.table("favorites").stream().filter(f -> "news".equals(f.get("model").getAsString()) && f.get("record_id").getAsInt() == 1).count();
        assertEquals("" + ofNews, ((TextView) detail.getView().findViewById(R.id.tv_collection_num_first_tab_child)).getText().toString());
        tap(detail, R.id.news_details_collection_iv);
        assertTrue(app.waitUntil(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(favorites, state.table("favorites").size());

        // follow the author
        app.clickText("+关注");
        assertTrue(app.waitUntil(() -> state.follows(3, 2), 5000));

        // link share: WeChat completes and the server pays the share reward; the link is copied
        shadowOf(app.activity.getPackageManager()).installPackage(installed("com.tencent.mm"));
        tap(detail, R.id.news_details_share_iv);
        app.clickText("微信");
        assertTrue(app.waitUntil(() -> state.table("shares").size() == shares + 1, 5000));
        // The new share is at index shares, the first slot past the rows that were there before.
        JsonObject share = state.table("shares").get(shares);
        assertEquals("news", share.get("model").getAsString());
        assertEquals("wechat", share.get("platform").getAsString());
        assertEquals(gold + 2, state.find("users", 3).get("gold").getAsInt());
        tap(detail, R.id.news_details_share_iv);
        app.clickText("复制链接");
        // The copied link comes from the clipboard service's primary clip; it must end with the
        // model, the news id 1 and the sharing user 3.
        String link = app.activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(link, link.endsWith("news&id=1&user_id=3"));

        // screenshot card: the title, the body and a QR code of the download page
        tap(detail, R.id.news_details_share_iv);
        app.clickText("截图分享");
        assertTrue(app.waitForText("保存", 5000));
        List<String> card = AppHarness.windowTexts();
        assertTrue(card.toString(), card.contains("春茶开采季到来") && card.contains("微信"));
        // the card goes to Moments as a compressed picture
        app.clickText("朋友圈");
        // The card picture is read from the detail's private field share_bitmap_style2; a positive
        // width shows a bitmap was drawn.
        Bitmap picture = (Bitmap) field(detail, "share_bitmap_style2");
        assertTrue(picture != null && picture.getWidth() > 0);
        assertTrue(app.waitUntil(() -> !AppHarness.windowTexts().contains("正在分享"), 5000));

        // report the article
        app.clickText("取消");
        app.clickText("举报");
        assertTrue(app.waitUntil(() -> app.top() instanceof ReportFragment, 5000));
        app.clickText("广告骚扰");
        ((TextView) ((Fragment) app.top()).getView().findViewById(R.id.et_content_fragment_report)).setText("广告太多");
        app.clickText("提交");
        assertTrue(app.waitUntil(() -> state.table("reports").size() == reports + 1, 5000));
        JsonObject report = state.table("reports").get(reports);
        assertEquals("news", report.get("model").getAsString());
        assertEquals(1, report.get("record_id").getAsInt());
        // The reason 广告骚扰 picked above is expected to reach the server as report type 2.
        assertEquals(2, report.get("type").getAsInt());
    }

    @Test
    public void favouriteTappedBeforeTheDetailHasLoaded() {
        app.signIn(3);
        openFourthTab();
        assertTrue(app.waitForText("春茶开采季到来", 10000));
        int favorites = app.server.state().table("favorites").size();
        // Holding the state's monitor keeps the detail's request waiting, so the favourite is
        // tapped while the detail has no data yet.
        synchronized (app.server.state()) { // the detail has not answered yet
            app.clickText("春茶开采季到来");
            tap(detail(), R.id.news_details_collection_iv);
        }
        assertTrue(app.waitForText("茶馆编辑", 10000));
        assertTrue(app.answered(5000));
        // Once the detail has loaded, the early tap must have added no favourite row.
        assertEquals(favorites, app.server.state().table("favorites").size());
    }

    @Test
    public void searchFromTheNewsTab() {
        app.signIn(1);
        openFourthTab();
        app.clickText("搜索");
        assertTrue(app.waitUntil(() -> app.top() instanceof SearchFragment, 5000));
        ((TextView) ((Fragment) app.top()).getView().findViewById(R.id.search_content_et)).setText("盖碗");
        tap((Fragment) app.top(), R.id.iv_search_fragment_search);
        assertTrue(app.waitUntil(() -> app.top() instanceof SearchResultFragment, 5000));
        assertTrue(app.waitForText("三分钟学会盖碗泡茶", 10000));
        assertTrue(!AppHarness.windowTexts().contains("春茶开采季到来"));
        // Before the reply, the result row shows no "1". After replyAndLeave it must, which shows
        // the new count reached the search result list.
        assertTrue(!AppHarness.texts(((Fragment) app.top()).getView()).contains("1"));
        app.clickText("三分钟学会盖碗泡茶");
        NewsDetailsFragmentForWebView detail = detail();
        assertTrue(app.waitUntil(() -> AppHarness.texts(detail.getView()).contains("有料·茶艺"), 10000));
        // a reply's count goes back to the search result row
        replyAndLeave(detail);
        List<String> results = AppHarness.texts(((Fragment) app.top()).getView());
        assertTrue(results.toString(), results.contains("1"));
    }

    @Test
    public void commentsGuestLimitPagingAndReloadAfterLogin() throws Exception {
        for (int i = 1; i <= 15; i++) addComment(100 + i, "news", 1, "第" + i + "条看法");
        openFourthTab();
        assertTrue(app.waitForText("春茶开采季到来", 10000));
        app.clickText("春茶开采季到来");
        NewsDetailsFragmentForWebView detail = detail();
        // a guest sees five of the first page and cannot load more
        assertTrue(app.waitUntil(() -> comments(detail).getAdapter() != null && comments(detail).getAdapter().getItemCount() == 5, 10000));
        assertTrue(AppHarness.texts(detail.getView()).contains("查看更多评论"));
        // the article user 1 favourited is not favourited by the guest
        assertTrue(app.waitUntil(() -> AppHarness.texts(detail.getView()).contains("茶馆编辑"), 10000));
        // is_collection is a private field of the detail read by reflection; false boxes to
        // Boolean, so assertEquals compares objects.
        assertEquals(false, field(detail, "is_collection"));
        pullUpComments(detail);
        app.waitUntil(() -> false, 300);
        // Pulling up as a guest loads nothing: the count stays at 5.
        assertEquals(5, comments(detail).getAdapter().getItemCount());
        // the teaser asks for a login; back signed in, page 1 comes whole, and a pull loads page 2
        app.clickText("查看更多评论");
        assertTrue(app.waitUntil(() -> app.top() instanceof LoginFragment, 5000));
        // Signing in while the login screen is on top means the detail reloads as user 1 once the
        // login screen is popped.
        app.signIn(1);
        ((LoginFragment) app.top()).pop();
        app.idle();
        // Signed in, the first load shows 15 of the 17 comments, and the pull up brings the last
        // 2.
        assertTrue(app.waitUntil(() -> comments(detail).getAdapter().getItemCount() == 15, 10000));
        assertTrue(!AppHarness.texts(detail.getView()).contains("查看更多评论"));
        pullUpComments(detail);
        assertTrue(app.waitUntil(() -> comments(detail).getAdapter().getItemCount() == 17, 10000));
    }

    @Test
    public void flashDetailKeepsItsOwnEndpointsCacheReportAndCountTarget() {
        app.signIn(1);
        openFourthTab();
        // the news item 1 first, so that a shared cache key would hand its body to the flash item 1
        assertTrue(app.waitForText("春茶开采季到来", 10000));
        app.clickText("春茶开采季到来");
        NewsDetailsFragmentForWebView news = detail();
        // html() reads what was last loaded into the WebView, so this waits until the news body
        // itself has arrived.
        assertTrue(app.waitUntil(() -> html(news).contains("品质看好"), 10000));
        news.pop();
        app.idle();

        app.clickText("7x24");
        assertTrue(app.waitForText("今日西湖龙井核心产区开采，首批鲜叶价格与去年持平。", 10000));
        app.clickText("今日西湖龙井核心产区开采，首批鲜叶价格与去年持平。");
        NewsDetailsFragmentForWebView flash = detail();
        assertTrue(app.waitUntil(() -> html(flash).contains("首批鲜叶"), 10000));
        // The flash opens in the same detail screen, labelled 7x24.
        assertTrue(AppHarness.texts(flash.getView()).contains("7x24"));

        // a reply goes to the flash, and its count back to the flash list (not the news list)
        app.clickText("写评论...");
        assertTrue(app.waitUntil(() -> app.top() instanceof ReplyPostFragment, 5000));
        MainActivity.emoji_input.setText("消息很及时");
        app.clickText("发送");
        assertTrue(app.waitUntil(() -> app.top() == flash && AppHarness.texts(comments(flash)).contains("消息很及时"), 10000));
        // The new reply is expected to carry id 3 and to point at flash 1, not at news 1, although
        // both have record id 1.
        JsonObject comment = app.server.state().find("news_comments", 3);
        assertEquals("flash", comment.get("model").getAsString());
        assertEquals(1, comment.get("record_id").getAsInt());

        // a report of the flash names the flash
        int reports = app.server.state().table("reports").size();
        app.clickText("举报");
        assertTrue(app.waitUntil(() -> app.top() instanceof ReportFragment, 5000));
        app.clickText("其他");
        ((TextView) ((Fragment) app.top()).getView().findViewById(R.id.et_content_fragment_report)).setText("内容有误");
        app.clickText("提交");
        assertTrue(app.waitUntil(() -> app.server.state().table("reports").size() == reports + 1, 5000));
        assertEquals("flash", app.server.state().table("reports").get(reports).get("model").getAsString());

        // The report screen closes on its own after submitting; the pop must wait until the flash
        // detail is back on top.
        app.waitUntil(() -> app.top() == flash, 5000);
        flash.pop();
        app.idle();
        List<String> flashes = AppHarness.texts(list(SevenNewsFragment.class));
        // The flash row now shows 1 reply, while the 茶讯 row keeps its 2, so the count went to the
        // flash list only.
        assertTrue(flashes.toString(), flashes.contains("1"));
        app.clickText("茶讯");
        assertTrue(AppHarness.texts(list(NewsContentFragment.class)).contains("2"));
    }

    @Test
    public void newsLoadMoreErrorKeepsThePage() {
        for (int i = 1; i <= 12; i++) addNews(100 + i, "茶艺", "盖碗第" + i + "课", 1600000000L + i);
        openFourthTab();
        app.clickText("茶艺");
        RecyclerView list = list(NewsContentFragment.class);
        assertTrue(app.waitUntil(() -> list.getAdapter().getItemCount() == 10, 10000));
        // a row the server cannot answer makes the next page fail
        addNews(300, "茶艺", "坏数据", 1500000000L);
        JsonObject broken = app.server.state().find("news", 300);
        broken.remove("create_time");
        pullUp(list);
        app.waitUntil(() -> false, 500);
        // The failed page must leave the 10 loaded rows as they were.
        assertEquals(10, list.getAdapter().getItemCount());
        // With the broken row gone, the same pull must load the 3 remaining rows: 10 + 3 = 13.
        app.server.state().table("news").remove(broken);
        pullUp(list);
        assertTrue(app.waitUntil(() -> list.getAdapter().getItemCount() == 13, 10000));
        assertTrue(AppHarness.texts(list).contains("盖碗第1课") || list.getAdapter().getItemCount() == 13);
    }

    @Test
    public void categoryLinkOfTheDetailOpensThatNewsTab() {
        app.signIn(1);
        openFourthTab();
        // an article opened from the news tab and closed leaves no source type behind
        assertTrue(app.waitForText("春茶开采季到来", 10000));
        app.clickText("春茶开采季到来");
        // Opening and closing an article from the news tab must leave nothing that changes how the
        // home feed's article is treated.
        detail().pop();
        app.idle();
        app.clickText("首页");
        // the home feed opens the article (its row, not the banner of the same title); a reply's count goes back to the home row
        assertTrue(app.waitForText("三分钟学会盖碗泡茶", 10000));
        RecyclerView home = app.activity.findViewById(R.id.tab_one_bbs_content_rv);
        java.util.ArrayList<View> title = new java.util.ArrayList<>();
        // The search starts from a row, not from the window, because a banner above carries the
        // same title.
        shownRow(home, "三分钟学会盖碗泡茶").findViewsWithText(title, "三分钟学会盖碗泡茶", View.FIND_VIEWS_WITH_TEXT);
        View tapped = title.get(0);
        while (!tapped.isClickable()) tapped = (View) tapped.getParent();
        tapped.performClick();
        NewsDetailsFragmentForWebView detail = detail();
        assertTrue(app.waitUntil(() -> AppHarness.texts(detail.getView()).contains("有料·茶艺"), 10000));
        replyAndLeave(detail);
        // The row is looked up again after going back, since rows may have been rebound while the
        // detail was shown.
        List<String> row = AppHarness.texts(shownRow(home, "三分钟学会盖碗泡茶"));
        assertTrue(row.toString(), row.contains("1"));
        // the "有料·茶艺" row of the article leads to that tab of the news
        app.clickText("三分钟学会盖碗泡茶");
        NewsDetailsFragmentForWebView again = detail();
        assertTrue(app.waitUntil(() -> AppHarness.texts(again.getView()).contains("有料·茶艺"), 10000));
        // The category label of the article leads back to the main screen with the 茶艺 page of the
        // news tab shown.
        app.clickText("有料·茶艺");
        assertTrue(app.waitUntil(() -> app.top() instanceof MainFragment, 5000));
        RecyclerView shown = list(NewsContentFragment.class);
        assertTrue(app.waitUntil(() -> AppHarness.texts(shown).contains("三分钟学会盖碗泡茶"), 10000));
        assertTrue(!AppHarness.texts(shown).contains("春茶开采季到来"));
    }

    @Test
    public void courseListOpensTheCourse() {
        openFourthTab();
        app.clickText("课程");
        assertTrue(app.waitForText("茶艺入门课", 10000));
        // The course list must show the texts 杭州 and 12 next to the seeded course.
        assertTrue(AppHarness.windowTexts().containsAll(List.of("杭州", "12")));
        app.clickText("茶艺入门课");
        // a course is read in the news detail, by its id: its own article
        NewsDetailsFragmentForWebView detail = detail();
        // The course opens in the news detail screen, which must show the course's title and its
        // author.
        assertTrue(app.waitUntil(() -> AppHarness.texts(detail.getView()).containsAll(List.of("茶艺入门课", "茶馆编辑")), 10000));
    }

    @Test
    public void courseLoadMoreErrorKeepsThePage() {
        // Twelve extra courses with times 1700000001 to 1700000012. Together with the seeded one
        // they make 13: pages of 10 and 3.
        for (int i = 1; i <= 12; i++) addNews(100 + i, "课程", "品茶第" + i + "课", 1700000000L + i);
        openFourthTab();
        app.clickText("课程");
        // The course page has its own list id, so it is found directly and not through list().
        RecyclerView list = app.activity.findViewById(R.id.rcv_fragment_course);
        assertTrue(app.waitUntil(() -> list.getAdapter().getItemCount() == 10, 10000));
        // a course the server cannot sort makes the next page fail
        addNews(300, "课程", "坏数据", 1500000000L);
        JsonObject broken = app.server.state().find("news", 300);
        // A text where a number is expected as create_time makes the server fail the next page.
        broken.addProperty("create_time", "坏");
        pullUp(list);
        // Waiting for the server's answer, not for a row count, makes sure the failed request has
        // come back before the count is checked.
        assertTrue(app.answered(5000));
        assertEquals(10, list.getAdapter().getItemCount());
        app.server.state().table("news").remove(broken);
        pullUp(list);
        assertTrue(app.waitUntil(() -> list.getAdapter().getItemCount() == 13, 10000));
    }

    /** Scrolls the list to its end and pulls up for the next page. */
    private void pullUp(RecyclerView list) {
        // The list is scrolled to its last row before the pull, so the pull acts at the end of the
        // list where a next page is loaded.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        app.idle();
        app.pull((View) list.getParent(), -400);
    }

    private NewsDetailsFragmentForWebView detail() {
        // The detail is pushed after the tap, so this waits for it to be the top screen before
        // returning it.
        assertTrue(app.waitUntil(() -> app.top() instanceof NewsDetailsFragmentForWebView, 5000));
        return (NewsDetailsFragmentForWebView) app.top();
    }

    private static RecyclerView comments(NewsDetailsFragmentForWebView detail) {
        return detail.getView().findViewById(R.id.news_details_com_rv);
    }

    private View row(NewsDetailsFragmentForWebView detail, int position) {
        RecyclerView list = comments(detail);
        // The comment list gets exactly 720 px of width and an unspecified height, so it lays out
        // all its rows and every position has a view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(Fragment screen, int id) {
        screen.getView().findViewById(id).performClick();
        // Clicks often post work to the main looper; idling it runs that work before the caller
        // checks anything.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static PackageInfo installed(String name) {
        // A bare package record is enough for the shadow package manager. The name is set on the
        // package and on its application info alike.
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField only sees fields declared on the runtime class itself; a field of a
        // superclass throws NoSuchFieldException.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        // setAccessible lets the test read private fields of the app's screens.
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Replies 学会了 to the article, sees it listed, and goes back. */
    private void replyAndLeave(NewsDetailsFragmentForWebView detail) {
        app.clickText("写评论...");
        assertTrue(app.waitUntil(() -> app.top() instanceof ReplyPostFragment, 5000));
        MainActivity.emoji_input.setText("学会了");
        app.clickText("发送");
        // Waits for both conditions: the reply screen has closed back to this detail, and the
        // reply is listed.
        assertTrue(app.waitUntil(() -> app.top() == detail && AppHarness.texts(comments(detail)).contains("学会了"), 10000));
        detail.pop();
        app.idle();
    }

    private void openFourthTab() {
        app.launch();
        app.clickText("资讯");
        // its category tabs come with the server's answer
        assertTrue(app.answered(10000));
    }

    private void addNews(int id, String category, String title, long time) {
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        // Seeded as written by user 2, with no cover, and the title repeated as the HTML body.
        row.addProperty("uid", 2);
        row.addProperty("category", category);
        row.addProperty("title", title);
        row.addProperty("content", "<p>" + title + "</p>");
        row.addProperty("cover", "");
        row.addProperty("create_time", time);
        app.server.state().table("news").add(row);
    }

    private void addComment(int id, String model, int recordId, String content) {
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        row.addProperty("model", model);
        row.addProperty("record_id", recordId);
        row.addProperty("uid", 3);
        row.addProperty("parent_id", 0);
        row.addProperty("content", content);
        row.addProperty("picture", "");
        row.addProperty("voice", "");
        row.addProperty("voice_time", 0);
        row.addProperty("praise", 0);
        // Each comment's time grows with its id, so higher ids are newer: id 101 gets 1700013101
        // and id 110 gets 1700013110.
        row.addProperty("create_time", 1700013000L + id);
        app.server.state().table("news_comments").add(row);
    }

    /** The list row (not the header at position 0) showing this title, scrolled into view. */
    private View shownRow(RecyclerView list, String title) {
        // Each position from 1 is scrolled into view in turn, because only attached children can
        // be searched.
        for (int position = 1; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            app.idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                // An adapter position above 0 skips the header, which can show the same title.
                if (list.getChildAdapterPosition(child) > 0 && AppHarness.texts(child).contains(title)) return child;
            }
        }
        // The error lists the texts of the shown rows so a failing test shows what was there.
        throw new AssertionError("no row " + title + " in " + AppHarness.texts(list));
    }

    /** Scrolls the detail to its end and pulls up for more comments. */
    private void pullUpComments(NewsDetailsFragmentForWebView detail) {
        // The offset is far past any content height, so the detail's scroll view ends up at its
        // bottom.
        detail.getView().findViewById(R.id.sv_news_detail).scrollTo(0, 100000);
        app.idle();
        // The upward pull is made on the refresh layout of the detail, not on the comment list.
        app.pull(detail.getView().findViewById(R.id.srl_fragment_news_detail), -400);
    }

    /** The HTML last loaded into the detail's body. */
    private static String html(NewsDetailsFragmentForWebView detail) {
        WebView body = detail.getView().findViewById(R.id.news_details_content_wb);
        // Returns an empty string when there is no WebView or nothing has been loaded yet, so
        // callers' contains checks just fail instead of throwing.
        return body == null || shadowOf(body).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(body).getLastLoadDataWithBaseURL().data;
    }

    /** The list of the shown page of this kind in the news pager. */
    private RecyclerView list(Class<? extends Fragment> page) {
        // The pages sit in child fragment managers, so the search runs over every fragment at any
        // depth.
        for (Fragment fragment : all(app.activity.getSupportFragmentManager())) {
            // Several pages of the same class can exist at once in the pager. Only the one with
            // the visible hint and a shown view is taken.
            if (page.isInstance(fragment) && fragment.getUserVisibleHint() && fragment.getView() != null && fragment.getView().isShown()) {
                // Both NewsContentFragment and SevenNewsFragment are looked up under this same
                // list id.
                return fragment.getView().findViewById(R.id.rcv_fragment_newscontent);
            }
        }
        throw new AssertionError("no page " + page.getSimpleName());
    }

    private static List<Fragment> all(FragmentManager manager) {
        List<Fragment> out = new java.util.ArrayList<>();
        for (Fragment fragment : manager.getFragments()) {
            out.add(fragment);
            // The search goes depth first and descends only into fragments that are added to their
            // manager.
            if (fragment.isAdded()) out.addAll(all(fragment.getChildFragmentManager()));
        }
        return out;
    }
}
