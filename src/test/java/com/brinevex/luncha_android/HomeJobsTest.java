/*
 * Drives MainActivity under Robolectric against a local stub server, covering the home feed,
 * keyword tabs, likes, the share, report and block popups, label pages, profiles, the likers list,
 * search, the login reward, crash-log upload and push extras. Each test seeds rows into the
 * server's State tables, launches the app through the AppHarness rule, and acts through views and
 * popups. It then checks the fragment on top, toasts, shown counts and what the server recorded.
 * Some tests stop the server and start a new one on the same port to exercise error paths. The
 * helpers at the end find rows and fragments by shown text or type, and wait for the main looper
 * to go idle after each action.
 */
package com.brinevex.luncha_android;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brinevex.luncha_android.ui.fragment.MainFragment;
import com.brinevex.luncha_android.ui.fragment.brand.BrandCommentDetailFragment;
import com.brinevex.luncha_android.ui.fragment.first.DynamicFragment;
import com.brinevex.luncha_android.ui.fragment.first.FirstChildFragment;
import com.brinevex.luncha_android.ui.fragment.first.FirstChildNoHeadFragment;
import com.brinevex.luncha_android.ui.fragment.first.FriendsFragment;
import com.brinevex.luncha_android.ui.fragment.first.FriendsPostFragment;
import com.brinevex.luncha_android.ui.fragment.first.PraiseListFragment;
import com.brinevex.luncha_android.ui.fragment.first.ReportFragment;
import com.brinevex.luncha_android.ui.fragment.first.SameTabFragment;
import com.brinevex.luncha_android.ui.fragment.five.LoginFragment;
import com.brinevex.luncha_android.ui.fragment.five.search.SearchResultFragment;
import com.brinevex.luncha_android.ui.fragment.fourth.FourthTabFragment;
import com.brinevex.luncha_android.ui.fragment.fourth.NewsDetailsFragmentForWebView;
import com.brinevex.luncha_android.ui.fragment.msg.MsgFragment;
import com.brinevex.luncha_android.ui.fragment.msg.SendMsgFragment;
import com.brinevex.luncha_android.ui.fragment.search.SearchFragment;
import com.brinevex.luncha_android.ui.fragment.second.SecondTabFragmentChild;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home, profiles, search and the app-wide popups, from MainActivity on the stub server. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * JUnit creates a new test-class instance, and so a new rule, for every test method. The
     * server, the activity controller and the waiting helpers therefore never carry over from one
     * test to the next.
     */
    @Rule
    public final AppHarness app = new AppHarness();
    /**
     * Captured once per test from the first server. After a restart this field still refers to the
     * old server's tables, which is why the load-more error test copies rows into again.state()
     * rather than into this field.
     */
    private State state;

    @Before
    public void setUp() {
        // Read before any test body runs, so seeding calls such as addTopics write into the tables
        // the app will query. Every test seeds before app.launch, so the first request already
        // sees those rows.
        state = app.server.state();
    }

    @Test
    public void homeFeedShowsBannerPagesRefreshesAndOpensEachKindOfRow() {
        // Ten extra posts are added so the data spans more than one page of ten.
        addTopics(10, "茶具");
        addFlash(2, "快讯：明前茶价格回落");
        // rows counts every item the feed can page through. With the header, two pages give 1 +
        // min(rows, 20) items, so 25 rows would give 21 items and 15 rows would give 16.
        int rows = state.table("topics").size() + state.table("news").size() + state.table("flashes").size();
        MainActivity activity = app.launch();
        RecyclerView feed = activity.findViewById(R.id.tab_one_bbs_content_rv);
        // header + the first page of 10 (posts, news and flashes, newest first)
        assertTrue(app.waitUntil(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() == 11, 10000));
        // the banner comes with its own answer
        assertTrue(app.waitForText("春茶品鉴会", 5000));
        View layout = activity.findViewById(R.id.tab_one_root_ns);
        // load more: page 2 holds the older rows
        feed.scrollToPosition(10);
        app.idle();
        app.pull(layout, -800);
        assertTrue(app.waitUntil(() -> feed.getAdapter().getItemCount() == 1 + Math.min(rows, 20), 5000));
        // a new post shows after pull-to-refresh, and paging starts again from page 1
        state.table("topics").add(topic(200, 1, "刷新后的新帖", "茶具", now() + 10));
        feed.scrollToPosition(0);
        app.idle();
        app.pull(layout, 800);
        assertTrue(app.waitUntil(() -> feed.getAdapter().getItemCount() == 11 && rowWith(feed, "刷新后的新帖") != null, 5000));

        // Kept so the test can later check that the news tab became visible inside the main
        // fragment.
        MainFragment main = activity.findFragment(MainFragment.class);
        // a post
        click(rowWith(feed, "刷新后的新帖"));
        assertTop(BrandCommentDetailFragment.class);
        back();
        // the flash item
        click(scrollTo(feed, "快讯：明前茶价格回落"));
        assertTop(NewsDetailsFragmentForWebView.class);
        back();
        // a news item, and its category switches to the news tab
        click(scrollTo(feed, "三分钟学会盖碗泡茶").findViewById(R.id.tv_content_item_news));
        assertTop(NewsDetailsFragmentForWebView.class);
        back();
        click(scrollTo(feed, "三分钟学会盖碗泡茶").findViewById(R.id.tv_path_item_news));
        app.idle();
        assertTrue(main.findChildFragment(FourthTabFragment.class).isSupportVisible());
        // Going back to the home tab puts the feed on screen again, so the following scrollTo can
        // find rows.
        app.clickText("首页");
        // an author's profile
        click(scrollTo(feed, "刷新后的新帖").findViewById(R.id.one_tab_rv_item_head_iv));
        assertTop(FriendsFragment.class);
        assertTrue(app.waitForText("清茶一杯", 5000));
        back();
        // the banner opens its post
        feed.scrollToPosition(0);
        app.idle();
        app.clickText("春茶品鉴会");
        assertTop(BrandCommentDetailFragment.class);
    }

    @Test
    public void keywordTabListsSearchResultsAndRetriesAfterAnError() throws Exception {
        MainActivity activity = app.launch();
        assertTrue(app.waitForText("红茶", 10000));
        // The port is kept so the restarted server listens where the app already sends its
        // requests.
        int port = app.server.port();
        stop(app.server);
        // the 红茶 page is made (and asks the server) when its neighbour 绿茶 is shown; 绿茶 keeps its rows from the cache
        app.clickText("绿茶");
        app.clickText("红茶");
        // Several pages can carry the same keyword argument. keywordPage returns only the one
        // whose view is shown.
        FirstChildNoHeadFragment page = keywordPage("红茶");
        TextView loading = page.getView().findViewById(R.id.loading_tv);
        // contentEquals compares the characters of any CharSequence, so spans on the TextView's
        // text do not affect the match.
        assertTrue(app.waitUntil(() -> "加载失败，点击重试".contentEquals(loading.getText()), 5000));
        StubServer again = restart(port);
        try {
            // The never-true condition is used only to let about 400 ms pass after the restart
            // before the retry tap.
            app.waitUntil(() -> false, 400);
            clickIn(page.getView(), "加载失败，点击重试");
            RecyclerView list = page.getView().findViewById(R.id.tab_one_bbs_content_rv);
            assertTrue(app.waitUntil(() -> rowWith(list, "新手求推荐入门红茶") != null, 5000));
            // The 绿茶 post must be absent, which shows that the retried list holds only the
            // keyword's own rows.
            assertEquals(null, rowWith(list, "冲泡绿茶的水温"));
        } finally {
            // again is a different server from app.server, so it is stopped here even when an
            // assertion fails.
            again.stop();
        }
    }

    @Test
    public void likeFromTheFeedChangesTheShownAndTheServerCount() {
        // User 1 is the liker whose praise row is checked below.
        app.signIn(1);
        MainActivity activity = app.launch();
        RecyclerView feed = activity.findViewById(R.id.tab_one_bbs_content_rv);
        showRow(feed, "冲泡绿茶的水温");
        View row = rowWith(feed, "冲泡绿茶的水温");
        // Topic 3 starts with 5 likes in the seed data.
        assertEquals("5", text(row, R.id.one_tab_rv_item_sup_tv));
        click(row.findViewById(R.id.one_tab_rv_item_sup_iv));
        // The shown count is read right after the tap, before any wait on the server, so the row
        // must change to 6 without waiting for the answer.
        assertEquals("6", text(rowWith(feed, "冲泡绿茶的水温"), R.id.one_tab_rv_item_sup_tv));
        assertTrue(app.waitUntil(() -> state.praised("topic", 3, 1), 5000));
        assertEquals(6, state.find("topics", 3).get("praise").getAsInt());
        // a second tap takes the like back
        click(scrollTo(feed, "冲泡绿茶的水温").findViewById(R.id.one_tab_rv_item_sup_iv));
        assertEquals("5", text(rowWith(feed, "冲泡绿茶的水温"), R.id.one_tab_rv_item_sup_tv));
        assertTrue(app.waitUntil(() -> !state.praised("topic", 3, 1), 5000));
        assertEquals(5, state.find("topics", 3).get("praise").getAsInt());
    }

    @Test
    public void aLikeThatFailsIsTakenBackInTheFeed() {
        app.signIn(1);
        MainActivity activity = app.launch();
        RecyclerView feed = activity.findViewById(R.id.tab_one_bbs_content_rv);
        showRow(feed, "冲泡绿茶的水温");
        // Stopping the server before the tap makes the like request fail. The toast and the count
        // returning to 5 then show that the shown change was undone.
        stop(app.server);
        click(scrollTo(feed, "冲泡绿茶的水温").findViewById(R.id.one_tab_rv_item_sup_iv));
        assertTrue(app.waitUntil(() -> ShadowToast.showedToast("点赞失败"), 5000));
        assertEquals("5", text(scrollTo(feed, "冲泡绿茶的水温"), R.id.one_tab_rv_item_sup_tv));
    }

    @Test
    public void sharePopupSharesThroughEachPlatformAndTheServerRewardsOnce() {
        // Both packages are registered as installed before launch, ahead of the popup check below.
        installApp("com.tencent.mm");
        installApp("com.tencent.mobileqq");
        app.signIn(3);
        MainActivity activity = app.launch();
        RecyclerView feed = activity.findViewById(R.id.tab_one_bbs_content_rv);
        showRow(feed, "新手求推荐入门红茶");
        // Read before any share, so the rewards below are counted from this value.
        float gold = state.find("users", 3).get("gold").getAsFloat();
        share(feed, "新手求推荐入门红茶");
        assertTrue(AppHarness.windowTexts().containsAll(List.of("微信", "朋友圈", "QQ", "微博", "复制链接", "举报")));
        app.clickText("微信");
        // Only the first share is awaited on its own. The next two are awaited together by the
        // size-3 check.
        assertTrue(app.waitUntil(() -> state.table("shares").size() == 1, 5000));
        share(feed, "新手求推荐入门红茶");
        app.clickText("朋友圈");
        share(feed, "新手求推荐入门红茶");
        app.clickText("QQ");
        assertTrue(app.waitUntil(() -> state.table("shares").size() == 3, 5000));
        // Index 2 is the third share sent, the one made through QQ.
        JsonObject qq = state.table("shares").get(2);
        assertEquals("qq", qq.get("platform").getAsString());
        assertEquals("topic", qq.get("model").getAsString());
        assertEquals("2", qq.get("record_id").getAsString());
        // 2 leaves for each platform the record was shared to (Moments reports as wechat again: no second reward)
        assertEquals(gold + 4, state.find("users", 3).get("gold").getAsFloat(), 0.01);
        // Weibo: the client's answer comes back to the activity as a new intent (the host delivers it); the share is rewarded
        share(feed, "新手求推荐入门红茶");
        app.clickText("微博");
        // The intent the activity started is given back to it through the controller's newIntent.
        // The activity's new-intent handling then completes the share, which the server records as
        // the fourth row.
        app.controller.newIntent(shadowOf(activity).getNextStartedActivity());
        assertTrue(app.waitUntil(() -> state.table("shares").size() == 4, 5000));
        assertEquals("weibo", state.table("shares").get(3).get("platform").getAsString());
        // Weibo is a third platform for record 2, so another 2 are added: 4 + 2 = 6.
        assertEquals(gold + 6, state.find("users", 3).get("gold").getAsFloat(), 0.01);
        share(feed, "新手求推荐入门红茶");
        app.clickText("复制链接");
        // Checked right after the click with no wait, because copying needs no server round trip.
        assertTrue(ShadowToast.showedToast("复制链接成功"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link carries model topic, id 2 and the signed-in user id 3 as query
        // parameters.
        assertEquals("https://www.share-app.example/share?model=topic&id=2&user_id=3", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying the link adds no share row, so the table still holds four.
        assertEquals(4, state.table("shares").size());
        share(feed, "新手求推荐入门红茶");
        app.clickText("举报");
        assertTop(ReportFragment.class);
    }

    @Test
    public void reportChecksReasonAndTextThenSendsTheReport() {
        app.signIn(3);
        MainActivity activity = app.launch();
        RecyclerView feed = activity.findViewById(R.id.tab_one_bbs_content_rv);
        showRow(feed, "冲泡绿茶的水温");
        share(feed, "冲泡绿茶的水温");
        app.clickText("举报");
        assertTop(ReportFragment.class);
        // Submitting with nothing chosen shows the first check. It is about the reason, and the
        // text is only checked once a reason is picked.
        app.clickText("提交");
        assertTrue(ShadowToast.showedToast("请选择一条举报原因"));
        app.clickText("广告骚扰");
        app.clickText("提交");
        assertTrue(ShadowToast.showedToast("请输入举报原因"));
        ((EditText) activity.findViewById(R.id.et_content_fragment_report)).setText("帖子里全是广告链接");
        app.clickText("提交");
        assertTrue(app.waitUntil(() -> ShadowToast.showedToast("举报成功"), 5000));
        JsonObject report = last(state.table("reports"));
        assertEquals("topic", report.get("model").getAsString());
        assertEquals(3, report.get("record_id").getAsInt());
        assertEquals(3, report.get("user_id").getAsInt());
        // The reason 广告骚扰 is sent as type 2.
        assertEquals(2, report.get("type").getAsInt());
        assertEquals("帖子里全是广告链接", report.get("content").getAsString());
        // After success the report screen closes by itself, within two seconds.
        assertTrue(app.waitUntil(() -> !(app.top() instanceof ReportFragment), 2000));
        // a report answered after the user has left its screen leaves the app running
        Object reported = app.top();
        share(feed, "冲泡绿茶的水温");
        app.clickText("举报");
        app.clickText("广告骚扰");
        ((EditText) activity.findViewById(R.id.et_content_fragment_report)).setText("还是广告");
        // The test holds the state's monitor while the submit is sent and the screen is left with
        // back. app.answered then waits, after the monitor is released, for the server's reply to
        // arrive with the report screen already gone.
        synchronized (state) {
            app.clickText("提交");
            activity.onBackPressed();
            assertTrue(app.waitUntil(() -> app.top() == reported, 3000));
        }
        assertTrue(app.answered(5000));
        assertTrue(app.top() == reported);
    }

    @Test
    public void blockPopupHidesTheItemAndBlocksItsAuthorButNotOneself() {
        app.signIn(3);
        MainActivity activity = app.launch();
        RecyclerView feed = activity.findViewById(R.id.tab_one_bbs_content_rv);
        showRow(feed, "冲泡绿茶的水温");
        // Baseline count: hiding and blocking each add exactly one row, and the self-block adds
        // none.
        int reports = state.table("reports").size();
        click(scrollTo(feed, "冲泡绿茶的水温").findViewById(R.id.add_black_iv));
        app.clickText("不感兴趣");
        // The row is gone right after the tap, before the server has recorded anything.
        assertEquals(null, rowWith(feed, "冲泡绿茶的水温"));
        assertTrue(app.waitUntil(() -> state.table("reports").size() == reports + 1, 5000));
        JsonObject hide = last(state.table("reports"));
        assertEquals("topic", hide.get("model").getAsString());
        assertEquals(3, hide.get("record_id").getAsInt());
        // Hiding a post is sent as a report of type 11 with the content 屏蔽 on the topic itself.
        assertEquals(11, hide.get("type").getAsInt());
        assertEquals("屏蔽", hide.get("content").getAsString());

        click(scrollTo(feed, "今年的明前龙井怎么样").findViewById(R.id.add_black_iv));
        // The popup's block option names the author. Here the author is 清茶一杯, user 1, the
        // record_id checked below.
        app.clickText("拉黑作者:清茶一杯");
        assertTrue(app.waitUntil(() -> state.table("reports").size() == reports + 2, 5000));
        JsonObject block = last(state.table("reports"));
        assertEquals("user", block.get("model").getAsString());
        assertEquals(1, block.get("record_id").getAsInt());
        assertEquals("拉黑", block.get("content").getAsString());

        click(scrollTo(feed, "新手求推荐入门红茶").findViewById(R.id.add_black_iv));
        // The author 新手小白 is the signed-in user 3, so the refusal toast appears.
        app.clickText("拉黑作者:新手小白");
        assertTrue(ShadowToast.showedToast("自己不能拉黑自己"));
        // Waits about 300 ms so a wrongly sent request would have time to reach the server before
        // the count is checked.
        app.waitUntil(() -> false, 300);
        assertEquals(reports + 2, state.table("reports").size());
    }

    @Test
    public void labelPageListsPostsWithTheLabelAndLoadsMore() {
        addTopics(12, "绿茶");
        MainActivity activity = app.launch();
        RecyclerView feed = activity.findViewById(R.id.tab_one_bbs_content_rv);
        showRow(feed, "冲泡绿茶的水温");
        scrollTo(feed, "冲泡绿茶的水温");
        // Taps the 冲泡 label chip shown in that row.
        app.clickText("冲泡");
        SameTabFragment label = assertTop(SameTabFragment.class);
        RecyclerView list = label.getView().findViewById(R.id.rv_content_fragment_sametab);
        // the label 冲泡 has one post
        assertTrue(app.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2, 5000));
        assertTrue(rowWith(list, "冲泡绿茶的水温") != null);
        back();
        // the label 绿茶: 14 posts, 10 on the first page
        scrollTo(feed, "冲泡绿茶的水温");
        // clickLabel searches only the row's label container. The 绿茶 keyword tab elsewhere on
        // screen can't be hit instead, and the title isn't matched because find compares whole
        // texts.
        clickLabel(rowWith(feed, "冲泡绿茶的水温"), "绿茶");
        SameTabFragment green = assertTop(SameTabFragment.class);
        RecyclerView greenList = green.getView().findViewById(R.id.rv_content_fragment_sametab);
        // 12 added posts plus the seed's two make 14 with the label. The first page shows 10, plus
        // the header, for 11 items.
        assertTrue(app.waitUntil(() -> greenList.getAdapter() != null && greenList.getAdapter().getItemCount() == 11, 5000));
        greenList.scrollToPosition(10);
        app.idle();
        app.pull(green.getView().findViewById(R.id.sml_fragment_sametab), -800);
        // After page 2 all 14 posts are shown, plus the header, for 15 items.
        assertTrue(app.waitUntil(() -> greenList.getAdapter().getItemCount() == 15, 5000));
    }

    @Test
    public void labelPageShowsABrandReviewWithAOneCharacterTitle() {
        // brand 1's forum, and a review in it titled with one character
        JsonObject forum = new JsonObject();
        // Forum 3 is marked as a brand forum with is_brand set to 1.
        forum.addProperty("id", 3);
        forum.addProperty("name", "山间茶园");
        forum.addProperty("is_brand", 1);
        state.table("forums").add(forum);
        // The review's title is the one character 赞. topic() makes its content 赞，大家怎么看？, which is
        // the text searched for below.
        JsonObject review = topic(201, 2, "赞", "冲泡", 1600000000L);
        review.addProperty("forum_id", 3);
        state.table("topics").add(review);
        MainActivity activity = app.launch();
        // Opens the label page directly, without going through a feed row.
        activity.findFragment(MainFragment.class).startBrotherFragment(SameTabFragment.newInstance("冲泡"));
        SameTabFragment label = assertTop(SameTabFragment.class);
        RecyclerView list = label.getView().findViewById(R.id.rv_content_fragment_sametab);
        // Three items: the header, the seed's 冲泡 post and the review.
        assertTrue(app.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3, 5000));
        // scrollTo asserts that a row shows the review's content, so the step fails if the review
        // is not rendered.
        scrollTo(list, "赞，大家怎么看？");
    }

    @Test
    public void profileShowsInfoFollowsMessagesComplainsAndBlocks() {
        app.signIn(3);
        MainActivity activity = app.launch();
        RecyclerView feed = activity.findViewById(R.id.tab_one_bbs_content_rv);
        showRow(feed, "冲泡绿茶的水温");
        // Counts user 2's followers in the server table, so the shown fan number can be compared
        // without a fixed value.
        long fans = state.table("follows").stream().filter(f -> f.get("target_uid").getAsInt() == 2).count();
        int reports = state.table("reports").size();
        click(scrollTo(feed, "冲泡绿茶的水温").findViewById(R.id.one_tab_rv_item_head_iv));
        FriendsFragment profile = assertTop(FriendsFragment.class);
        assertTrue(app.waitForText("茶馆编辑", 5000));
        // The coin count is shown as a float string.
        assertEquals("300.0", text(profile.getView(), R.id.tv_coinNum_fragment_friends));
        assertEquals(String.valueOf(fans), text(profile.getView(), R.id.tv_fansnumber_fragment_friends));
        assertTrue(AppHarness.windowTexts().containsAll(List.of("官方编辑", "动态", "帖子")));
        // no follow either way yet: a private message is refused
        app.clickText("私信");
        assertTrue(ShadowToast.showedToast("请先关注"));
        // The button text has two spaces, exactly as the app shows it.
        app.clickText("关  注");
        // state.follows(3, 2) reports whether user 3 follows user 2.
        assertTrue(app.waitUntil(() -> state.follows(3, 2), 5000));
        assertTrue(AppHarness.windowTexts().contains("取消关注"));
        app.clickText("私信");
        assertTop(SendMsgFragment.class);
        back();
        app.clickText("取消关注");
        assertTrue(app.waitUntil(() -> !state.follows(3, 2), 5000));
        // complain, then blacklist, from the profile's popup
        click(profile.getView().findViewById(R.id.add_black_iv));
        app.clickText("投诉");
        assertTop(ReportFragment.class);
        back();
        click(profile.getView().findViewById(R.id.add_black_iv));
        app.clickText("加入黑名单");
        assertTrue(app.waitUntil(() -> state.table("reports").size() == reports + 1, 5000));
        JsonObject block = last(state.table("reports"));
        assertEquals("user", block.get("model").getAsString());
        assertEquals(2, block.get("record_id").getAsInt());
        assertEquals(3, block.get("user_id").getAsInt());
        // Blacklisting from a profile is sent as type 11 on model user, with record 2 and the
        // signed-in user 3.
        assertEquals(11, block.get("type").getAsInt());
    }

    @Test
    public void followOnAProfileThatDidNotLoadDoesNothing() {
        app.signIn(3);
        MainActivity activity = app.launch();
        RecyclerView feed = activity.findViewById(R.id.tab_one_bbs_content_rv);
        showRow(feed, "冲泡绿茶的水温");
        // The server is stopped before the profile opens, so the profile's data never loads.
        stop(app.server);
        click(scrollTo(feed, "冲泡绿茶的水温").findViewById(R.id.one_tab_rv_item_head_iv));
        FriendsFragment profile = assertTop(FriendsFragment.class);
        // Lets the failed profile request finish before the follow tap.
        app.waitUntil(() -> false, 500);
        click(profile.getView().findViewById(R.id.tv_atention_fragment_friends));
        // The follow tap on the unloaded profile leaves the profile on top, with no login screen
        // and no other screen opened.
        assertTop(FriendsFragment.class);
    }

    @Test
    public void profilePagesShowActivityWithVoiceAndPostsWithLikeAndShare() {
        app.signIn(3);
        // The voice file's address is built from the stub server's base URL.
        String voice = state.baseUrl + "/files/voice-101.amr";
        // Registers the voice source with a 5000 ms duration, which the row shows as 5″.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(5000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer the app creates is collected, so the test can check the one started by
        // the tap.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        MainActivity activity = app.launch();
        RecyclerView feed = activity.findViewById(R.id.tab_one_bbs_content_rv);
        showRow(feed, "冲泡绿茶的水温");
        click(scrollTo(feed, "冲泡绿茶的水温").findViewById(R.id.one_tab_rv_item_head_iv));
        FriendsFragment profile = assertTop(FriendsFragment.class);
        // 动态: user 2's posts and comments, among them the voice comment 101
        assertTrue(app.waitUntil(() -> fragment(profile.getChildFragmentManager(), DynamicFragment.class) != null, 5000));
        DynamicFragment dynamic = fragment(profile.getChildFragmentManager(), DynamicFragment.class);
        RecyclerView activityList = dynamic.getView().findViewById(R.id.rcv_fragment_dynamic);
        assertTrue(app.waitUntil(() -> rowWith(activityList, "明前龙井豆香足") != null, 5000));
        View comment = rowWith(activityList, "明前龙井豆香足");
        assertTrue(AppHarness.texts(comment).contains("评论了帖子"));
        // The message argument prints the row's texts if the duration is missing.
        assertTrue(AppHarness.texts(comment).toString(), AppHarness.texts(comment).contains("5″"));
        // the voice plays; a second tap stops it
        click(comment.findViewById(R.id.ib_sound_item_dynamic));
        assertTrue(app.waitUntil(() -> players.size() == 1 && players.get(0).isPlaying(), 3000));
        click(rowWith(activityList, "明前龙井豆香足").findViewById(R.id.ib_sound_item_dynamic));
        // The second tap leaves the player in END, so it was released and not merely paused.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        // 帖子: user 2's posts, liked and shared from the list
        app.clickText("帖子");
        assertTrue(app.waitUntil(() -> fragment(profile.getChildFragmentManager(), FriendsPostFragment.class) != null, 5000));
        FriendsPostFragment posts = fragment(profile.getChildFragmentManager(), FriendsPostFragment.class);
        RecyclerView postList = posts.getView().findViewById(R.id.rcv_fragment_friendspost);
        assertTrue(app.waitUntil(() -> rowWith(postList, "冲泡绿茶的水温") != null, 5000));
        // Signed in as user 3 here, so the like is recorded for user 3 and the count goes from 5
        // to 6.
        click(rowWith(postList, "冲泡绿茶的水温").findViewById(R.id.one_tab_rv_item_sup_iv));
        assertEquals("6", text(rowWith(postList, "冲泡绿茶的水温"), R.id.one_tab_rv_item_sup_tv));
        assertTrue(app.waitUntil(() -> state.praised("topic", 3, 3), 5000));
        assertEquals(6, state.find("topics", 3).get("praise").getAsInt());
        click(rowWith(postList, "冲泡绿茶的水温").findViewById(R.id.one_tab_rv_item_share_ll));
        app.clickText("复制链接");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The same share popup used in the feed copies a link with record id 3 and user id 3.
        assertEquals("https://www.share-app.example/share?model=topic&id=3&user_id=3", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void praiseListShowsWhoLikedInBothModesAndFollowsFromARow() {
        // Topic 1 is liked by users 2 and 3, and comment 101 by user 1. These are the two lists
        // opened below.
        state.table("praises").add(praise("topic", 1, 2));
        state.table("praises").add(praise("topic", 1, 3));
        state.table("praises").add(praise("comment", 101, 1));
        app.signIn(1);
        MainActivity activity = app.launch();
        MainFragment main = activity.findFragment(MainFragment.class);
        // the topic detail opens it with the topic's id (the forum's screen); here it starts the same way
        main.startBrotherFragment(PraiseListFragment.newInstance(1, false));
        app.idle();
        PraiseListFragment list = assertTop(PraiseListFragment.class);
        assertTrue(app.waitForText("茶馆编辑", 5000));
        assertTrue(AppHarness.windowTexts().contains("新手小白"));
        View row = rowWith(list.getView().findViewById(R.id.rcv_content_fragment_myatention), "新手小白");
        click(((TextView) row.findViewById(R.id.tv_atention_item_ation)));
        assertTrue(app.waitUntil(() -> state.follows(1, 3), 5000));
        assertTrue(app.waitUntil(() -> ShadowToast.showedToast("关注成功"), 5000));
        // The row's button text changes to 已关注 once the follow has succeeded.
        assertEquals("已关注", text(rowWith(list.getView().findViewById(R.id.rcv_content_fragment_myatention), "新手小白"), R.id.tv_atention_item_ation));
        app.clickText("茶馆编辑");
        assertTop(FriendsFragment.class);
        // Two backs: first the profile, then the likers list.
        back();
        back();
        // comment mode: who liked comment 101
        main.startBrotherFragment(PraiseListFragment.newInstance(101, true));
        app.idle();
        // In comment mode the list shows user 1, 清茶一杯, the only liker of comment 101.
        assertTrue(app.waitForText("清茶一杯", 5000));
    }

    @Test
    public void searchShowsHotWordsKeepsHistoryAndFindsCoins() {
        MainActivity activity = app.launch();
        assertTrue(app.waitForText("最新", 10000));
        click(activity.findViewById(R.id.first_tab_search_rl));
        app.idle();
        SearchFragment search = assertTop(SearchFragment.class);
        assertTrue(app.waitForText("绿茶", 5000));
        // a hot word opens its results and goes into the history
        clickIn(search.getView().findViewById(R.id.search_hot_search_fl), "红茶");
        assertTop(SearchResultFragment.class);
        back();
        EditText input = search.getView().findViewById(R.id.search_content_et);
        input.setText("龙井");
        click(search.getView().findViewById(R.id.iv_search_fragment_search));
        assertTop(SearchResultFragment.class);
        back();
        // newest first
        assertEquals(List.of("龙井", "红茶"), AppHarness.texts(search.getView().findViewById(R.id.search_history_search_fl)));
        // kept for the next visit
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("HISTORY_DATA", 0).getString("HISTORY_DATA_KEY", "").contains("龙井"));
        // delete one by a long press, through the confirm popup
        List<View> chips = new ArrayList<>();
        // Finds the 红茶 chip inside the history container. Its long press opens the confirm popup.
        find(search.getView().findViewById(R.id.search_history_search_fl), "红茶", chips);
        chips.get(0).performLongClick();
        assertTrue(AppHarness.windowTexts().contains("是否删除 红茶 记录"));
        app.clickText("删除");
        assertEquals(List.of("龙井"), AppHarness.texts(search.getView().findViewById(R.id.search_history_search_fl)));
        // delete all, through the confirm popup
        click(search.getView().findViewById(R.id.search_delete_iv));
        assertTrue(AppHarness.windowTexts().contains("是否删除全部记录"));
        app.clickText("删除");
        assertEquals(List.of(), AppHarness.texts(search.getView().findViewById(R.id.search_history_search_fl)));
        back();

        // coin search: the list is filtered as typed, a row opens the pair page
        activity.findFragment(MainFragment.class).startBrotherFragment(SearchFragment.newInstance(2));
        app.idle();
        SearchFragment coins = assertTop(SearchFragment.class);
        // Lets the coin list load before typing, since the filter runs over what is already
        // loaded.
        app.waitUntil(() -> false, 300);
        EditText coinInput = coins.getView().findViewById(R.id.search_content_et);
        // Typing eth alone must show the Ethereum pair and hide the Bitcoin one, with no search
        // button tap.
        coinInput.setText("eth");
        assertTrue(app.waitForText("Ethereum-binance", 3000));
        assertFalse(AppHarness.windowTexts().contains("Bitcoin-binance"));
        app.clickText("Ethereum-binance");
        SecondTabFragmentChild pair = assertTop(SecondTabFragmentChild.class);
        // The pair page gets the symbol eth and the pair eth_usdt as arguments.
        assertEquals("eth", pair.getArguments().getString("Symbol"));
        assertEquals("eth_usdt", pair.getArguments().getString("pair"));
    }

    @Test
    public void loginRewardCrashLogAndPushExtras() throws Exception {
        // a crash log left by an earlier run
        File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crash.log");
        Files.write(log.toPath(), "java.lang.IllegalStateException: boom".getBytes(StandardCharsets.UTF_8));
        // Stores the log's path under the preference key the app reads at start. commit writes it
        // at once, before launch reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("CATCH_CRASH", 0).edit().putString("CRASH_FILENAME", log.getPath()).commit();
        app.signIn(1);
        MainActivity activity = app.launch();
        assertTrue(app.waitUntil(() -> state.crashLogs.size() == 1, 5000));
        assertTrue(state.crashLogs.get(0).get("error_log").getAsString().contains("boom"));
        // After a successful upload the app deletes the log file.
        assertTrue(app.waitUntil(() -> !log.exists(), 5000));
        assertTrue(ShadowToast.showedToast("之前程序崩溃日志，已上传服务器"));
        // the first visit of the day signs in: the login reward shows day 1
        assertTrue(app.waitUntil(() -> activity.login_reward_pop.isShowing(), 5000));
        assertTrue(AppHarness.windowTexts().contains("第1天"));
        // only today's slot is marked
        View days = activity.login_reward_pop.getContentView();
        // Exactly one day slot shows the current-day background.
        assertEquals(1, AppHarness.descendants(days).stream().filter(v -> v.getId() == R.id.current_day_bg && v.isShown()).count());
        // On this first day the server's login series for user 1 is 1.
        assertEquals(1, state.find("users", 1).get("login_series").getAsInt());

        // push: a market warning opens the pair page
        Intent warning = new Intent(activity, MainActivity.class);
        // The push extra is a JSON string. Its event field chooses the screen, and the other
        // fields become the pair page's arguments.
        warning.putExtra("cn.jpush.android.EXTRA", "{\"event\":\"market_early_warning\",\"exchanger\":\"binance\",\"symbol\":\"btc_usdt\",\"coin\":\"btc\"}");
        app.controller.newIntent(warning);
        app.idle();
        SecondTabFragmentChild pair = assertTop(SecondTabFragmentChild.class);
        assertEquals("binance", pair.getArguments().getString("Exchanger"));
        assertEquals("btc", pair.getArguments().getString("Symbol"));
        assertEquals("btc_usdt", pair.getArguments().getString("pair"));
        back();
        // a private letter opens the messages and clears the badge
        MainFragment main = activity.findFragment(MainFragment.class);
        // Sets the message badge to 3, so the bottom bar shows the number before the push arrives.
        main.setMsgTabCanSee(3);
        View bar = main.getView().findViewById(R.id.bottomBar);
        assertTrue(AppHarness.texts(bar).contains("3"));
        Intent letter = new Intent(activity, MainActivity.class);
        letter.putExtra("cn.jpush.android.EXTRA", "{\"event\":\"private_letter\"}");
        app.controller.newIntent(letter);
        app.idle();
        assertTop(MsgFragment.class);
        // Opening the messages from the push removes the 3 from the bottom bar.
        assertFalse(AppHarness.texts(bar).contains("3"));
        back();
        Intent message = new Intent(activity, MainActivity.class);
        // The message event opens the same messages screen.
        message.putExtra("cn.jpush.android.EXTRA", "{\"event\":\"message\"}");
        app.controller.newIntent(message);
        app.idle();
        assertTop(MsgFragment.class);
    }

    @Test
    public void gatesAndRefusals() {
        addTopics(12, "绿茶");
        // Baseline counts: nothing below may add a like or a follow while logged out.
        int praises = state.table("praises").size(), follows = state.table("follows").size();
        MainActivity activity = app.launch();
        RecyclerView feed = activity.findViewById(R.id.tab_one_bbs_content_rv);
        showRow(feed, "冲泡绿茶的水温");
        // logged out: liking from the feed opens the login screen and sends nothing
        click(scrollTo(feed, "冲泡绿茶的水温").findViewById(R.id.one_tab_rv_item_sup_iv));
        assertTop(LoginFragment.class);
        back();
        // logged out: liking on a label page opens the login screen too
        clickLabel(scrollTo(feed, "冲泡绿茶的水温"), "绿茶");
        SameTabFragment label = assertTop(SameTabFragment.class);
        RecyclerView list = label.getView().findViewById(R.id.rv_content_fragment_sametab);
        assertTrue(app.waitUntil(() -> rowWith(list, "冲泡绿茶的水温") != null, 5000));
        click(rowWith(list, "冲泡绿茶的水温").findViewById(R.id.one_tab_rv_item_sup_iv));
        assertTop(LoginFragment.class);
        back();
        // Two backs: first the login screen, then the label page.
        back();
        // logged out: following from a profile opens the login screen
        click(scrollTo(feed, "冲泡绿茶的水温").findViewById(R.id.one_tab_rv_item_head_iv));
        assertTop(FriendsFragment.class);
        assertTrue(app.waitForText("茶馆编辑", 5000));
        app.clickText("关  注");
        assertTop(LoginFragment.class);
        // Waits about 300 ms so any request wrongly sent would reach the server before the counts
        // are compared.
        app.waitUntil(() -> false, 300);
        assertEquals(praises, state.table("praises").size());
        assertEquals(follows, state.table("follows").size());
        back();
        back();

        // an empty search is refused
        click(activity.findViewById(R.id.first_tab_search_rl));
        app.idle();
        SearchFragment search = assertTop(SearchFragment.class);
        ((EditText) search.getView().findViewById(R.id.search_content_et)).setText("  ");
        click(search.getView().findViewById(R.id.iv_search_fragment_search));
        assertTrue(ShadowToast.showedToast("请输入搜索内容"));
        assertTop(SearchFragment.class);
    }

    @Test
    public void selfFollowIsRefusedInTheLikersList() {
        // User 1 liked topic 1 and is also the one signed in, so their own row appears in the
        // likers list with a follow button.
        state.table("praises").add(praise("topic", 1, 1));
        int follows = state.table("follows").size();
        app.signIn(1);
        MainActivity activity = app.launch();
        // (the own profile hides its follow and message bar)
        activity.findFragment(MainFragment.class).startBrotherFragment(PraiseListFragment.newInstance(1, false));
        app.idle();
        assertTrue(app.waitForText("清茶一杯", 5000));
        app.clickText("关  注");
        assertTrue(ShadowToast.showedToast("自己不能关注自己"));
        app.waitUntil(() -> false, 300);
        // No follow row was added, so the refusal happened in the app.
        assertEquals(follows, state.table("follows").size());
    }

    @Test
    public void loadMoreErrorAsksForTheSamePageAgain() throws Exception {
        addTopics(12, "绿茶");
        MainActivity activity = app.launch();
        RecyclerView feed = activity.findViewById(R.id.tab_one_bbs_content_rv);
        showRow(feed, "冲泡绿茶的水温");
        clickLabel(scrollTo(feed, "冲泡绿茶的水温"), "绿茶");
        SameTabFragment label = assertTop(SameTabFragment.class);
        RecyclerView list = label.getView().findViewById(R.id.rv_content_fragment_sametab);
        assertTrue(app.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 11, 5000));
        int port = app.server.port();
        // The server is stopped after the first page has loaded, so only the load-more request
        // fails.
        stop(app.server);
        list.scrollToPosition(10);
        app.idle();
        View layout = label.getView().findViewById(R.id.sml_fragment_sametab);
        app.pull(layout, -800);
        assertTrue(app.waitUntil(() -> ShadowToast.showedToast("加载更多失败"), 5000));
        StubServer again = restart(port);
        try {
            // Copies the old table's rows from index 3 on into the new server's fresh state. The
            // twelve posts added by addTopics are at the end of the table, so they are among the
            // copied rows.
            again.state().table("topics").addAll(state.table("topics").subList(3, state.table("topics").size()));
            // Lets the restarted server settle before the second pull.
            app.waitUntil(() -> false, 400);
            app.pull(layout, -800);
            // page 2 (the 4 oldest), not page 3
            assertTrue(app.waitUntil(() -> list.getAdapter().getItemCount() == 15, 5000));
        } finally {
            again.stop();
        }
    }

    // ---- helpers ----

    /** The server goes away; the phone's open connections to it are dropped with it. */
    private static void stop(StubServer server) {
        server.stop();
        // Stopping the server leaves idle keep-alive connections in the OkHttp pool used by OkGo.
        // Evicting them makes the next request open a new connection and fail, instead of reusing
        // a dead socket.
        com.lzy.okgo.OkGo.getInstance().getOkHttpClient().connectionPool().evictAll();
    }

    /** The server comes back on the same port. */
    private static StubServer restart(int port) throws Exception {
        // Evicts again before the new server starts, so no connection pooled while the server was
        // down is reused.
        com.lzy.okgo.OkGo.getInstance().getOkHttpClient().connectionPool().evictAll();
        return StubServer.start(port);
    }

    private static long now() {
        // Seconds since the epoch, the same unit as the create_time values such as 1600000000L
        // used in the seeds.
        return System.currentTimeMillis() / 1000;
    }

    private static JsonObject topic(int id, int uid, String title, String keyword, long time) {
        // Every built topic is in forum 1 with zero likes and replies, one keyword, and content
        // made from the title plus the fixed suffix. Callers that need another forum overwrite
        // forum_id afterwards.
        JsonObject topic = new JsonObject();
        topic.addProperty("id", id);
        topic.addProperty("uid", uid);
        topic.addProperty("forum_id", 1);
        topic.addProperty("title", title);
        topic.addProperty("content", title + "，大家怎么看？");
        JsonArray keywords = new JsonArray();
        keywords.add(keyword);
        topic.add("keywords", keywords);
        topic.addProperty("praise", 0);
        topic.addProperty("reply", 0);
        topic.addProperty("create_time", time);
        return topic;
    }

    /** Older posts than the seed's, so the seed's rows stay on page 1. */
    private void addTopics(int count, String keyword) {
        // Ids run from 100 to 99 + count. Times fall one second per post below 1600000000, so post
        // 100 is the newest of them and each later one is older.
        for (int i = 0; i < count; i++) state.table("topics").add(topic(100 + i, 1, "旧帖" + i, keyword, 1600000000L - i));
    }

    private void addFlash(int uid, String content) {
        // The id is always 101, so one flash per test keeps ids unique.
        JsonObject flash = new JsonObject();
        flash.addProperty("id", 101);
        flash.addProperty("uid", uid);
        flash.addProperty("title", "");
        flash.addProperty("content", content);
        flash.addProperty("create_time", 1700030000L);
        state.table("flashes").add(flash);
    }

    private static JsonObject praise(String model, int recordId, int userId) {
        // Builds a praise row in the shape that the state.praised checks and the likers list read:
        // model, record id, user id, and a fixed time.
        JsonObject praise = new JsonObject();
        praise.addProperty("model", model);
        praise.addProperty("record_id", recordId);
        praise.addProperty("user_id", userId);
        praise.addProperty("create_time", 1700040000L);
        return praise;
    }

    private static JsonObject last(List<JsonObject> rows) {
        // Assumes at least one row, since an empty list makes get(-1) throw.
        return rows.get(rows.size() - 1);
    }

    private static void installApp(String packageName) {
        // Registers a bare PackageInfo with the shadow package manager, so lookups for that
        // package name find it installed.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private <T> T assertTop(Class<T> type) {
        // Idles first, so pending fragment transactions have run before the top fragment is read.
        // On failure the message names what was on top instead.
        app.idle();
        Object top = app.top();
        assertTrue("top is " + top, type.isInstance(top));
        return type.cast(top);
    }

    private void back() {
        // Goes through the activity's back handling, as a key press would, then runs what it
        // posted.
        app.activity.onBackPressed();
        app.idle();
    }

    private void click(View view) {
        // performClick runs the listener at once. The idle then runs any fragment start or message
        // it posted.
        view.performClick();
        app.idle();
    }

    /** Waits for the list's first page, then scrolls to the row that shows the text. */
    private View showRow(RecyclerView list, String text) {
        // More than one item means the header plus at least one row, so the first page has
        // arrived.
        assertTrue(app.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1, 10000));
        return scrollTo(list, text);
    }

    private void share(RecyclerView feed, String title) {
        // Opens the share popup from the row's share view, which app.clickText then acts on.
        click(scrollTo(feed, title).findViewById(R.id.one_tab_rv_item_share_ll));
    }

    /** The shown row of the list whose texts include the text, or null. */
    private static View rowWith(RecyclerView list, String text) {
        // Only attached children are checked, so a row scrolled off screen is not found. The match
        // is by substring, so a title also matches a row whose text only contains it.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            for (String shown : AppHarness.texts(child)) if (shown.contains(text)) return child;
        }
        return null;
    }

    /** Scrolls the list until a row shows the text. */
    private View scrollTo(RecyclerView list, String text) {
        // Scrolls one position at a time from the top and stops as soon as a row shows the text. A
        // list of n items costs at most n scrolls and idles.
        for (int position = 0; position < list.getAdapter().getItemCount() && rowWith(list, text) == null; position++) {
            list.scrollToPosition(position);
            app.idle();
        }
        View row = rowWith(list, text);
        assertNotNull("no row shows " + text + " in " + AppHarness.texts(list), row);
        return row;
    }

    private void clickLabel(View row, String label) {
        // Searches only inside the row's label container and clicks the exact label text there.
        clickIn(row.findViewById(R.id.ll_tab_item_one_tab), label);
    }

    private void clickIn(View group, String text) {
        // Matches are collected in depth-first order, and only the first one is clicked.
        List<View> found = new ArrayList<>();
        find(group, text, found);
        assertFalse("no " + text + " in " + AppHarness.texts(group), found.isEmpty());
        click(found.get(0));
        app.idle();
    }

    private static void find(View view, String text, List<View> out) {
        // contentEquals needs the whole text to match, unlike rowWith's substring test. The
        // recursion visits children in index order.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), text, out);
        }
    }

    private static String text(View root, int id) {
        // Throws if the id is absent under root or the view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private FirstChildNoHeadFragment keywordPage(String keyword) {
        // Searched from the activity's manager down through every added child manager. Only a page
        // with a view that is shown is returned.
        for (FirstChildNoHeadFragment page : fragments(app.activity.getSupportFragmentManager(), FirstChildNoHeadFragment.class)) {
            if (keyword.equals(page.getArguments().getString("KEYWORD_SEARCH")) && page.getView() != null && page.getView().isShown()) return page;
        }
        throw new AssertionError("no page for " + keyword);
    }

    private static <T> T fragment(FragmentManager manager, Class<T> type) {
        // Returns the first match in the depth-first order of fragments, or null so that callers
        // can poll it with waitUntil.
        List<T> found = fragments(manager, type);
        return found.isEmpty() ? null : found.get(0);
    }

    private static <T> List<T> fragments(FragmentManager manager, Class<T> type) {
        // Child managers are searched only for fragments that are added. A fragment's own match
        // comes before the matches among its children.
        List<T> out = new ArrayList<>();
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) out.add(type.cast(f));
            if (f.isAdded()) out.addAll(fragments(f.getChildFragmentManager(), type));
        }
        return out;
    }
}
