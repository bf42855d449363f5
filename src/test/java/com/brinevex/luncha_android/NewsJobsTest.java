package com.brinevex.luncha_android;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brinevex.luncha_android.ui.fragment.fourth.CourseFragment;
import com.brinevex.luncha_android.ui.fragment.fourth.NewsContentFragment;
import com.brinevex.luncha_android.ui.fragment.fourth.NewsDetailsFragmentForWebView;
import com.brinevex.luncha_android.ui.fragment.fourth.SevenNewsFragment;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue 19: news tabs and lists, the 7x24 flashes, the news detail, courses and search from the fourth tab. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {
    private AppHarness app;

    @Before
    public void setUp() throws Exception {
        app = AppHarness.start(0);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void newsTabsListRefreshPagingAndFlashList() {
        for (int i = 1; i <= 12; i++) addNews(100 + i, "茶艺", "盖碗第" + i + "课", 1600000000L + i);
        openFourthTab();
        assertTrue(AppHarness.windowTexts().toString(), app.waitForText("7x24", 10000));
        RecyclerView first = list(NewsContentFragment.class);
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
        app.waitUntil(() -> false, 300);
        assertEquals(13, second.getAdapter().getItemCount());

        // a pull down reloads page 1 with what the server now holds
        addNews(200, "茶艺", "新到的白茶", 1800000000L);
        second.scrollToPosition(0);
        app.idle();
        app.drag((View) second.getParent(), 400);
        assertTrue(app.waitUntil(() -> second.getAdapter().getItemCount() == 10 && AppHarness.texts(second).contains("新到的白茶"), 10000));

        // the 7x24 tab is the flash list: newest first, with its day header
        app.clickText("7x24");
        RecyclerView flashes = list(SevenNewsFragment.class);
        assertTrue(app.waitUntil(() -> flashes.getAdapter().getItemCount() == 2, 10000));
        List<String> flashTexts = AppHarness.texts((View) flashes.getParent().getParent().getParent());
        assertTrue(flashTexts.toString(), flashTexts.contains("云南普洱茶春茶交易会将于下周开幕。"));
        assertTrue(flashTexts.toString(), flashTexts.contains("2023-11-15"));
    }

    @Test
    public void courseListOpensTheCourse() {
        openFourthTab();
        app.clickText("课程");
        assertTrue(app.waitForText("茶艺入门课", 10000));
        assertTrue(AppHarness.windowTexts().containsAll(List.of("杭州", "12")));
        app.clickText("茶艺入门课");
        // a course is read in the news detail, by its id
        assertTrue(app.waitUntil(() -> app.top() instanceof NewsDetailsFragmentForWebView, 5000));
        assertTrue(app.waitForText("三分钟学会盖碗泡茶", 10000));
    }

    /** Scrolls the list to its end and pulls up for the next page. */
    private void pullUp(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        app.idle();
        app.drag((View) list.getParent(), -400);
    }

    private void openFourthTab() {
        app.launch();
        app.clickText("资讯");
    }

    private void addNews(int id, String category, String title, long time) {
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        row.addProperty("uid", 2);
        row.addProperty("category", category);
        row.addProperty("title", title);
        row.addProperty("content", "<p>" + title + "</p>");
        row.addProperty("cover", "");
        row.addProperty("create_time", time);
        app.server.state().table("news").add(row);
    }

    /** The list of the shown page of this kind in the news pager. */
    private RecyclerView list(Class<? extends Fragment> page) {
        for (Fragment fragment : all(app.activity.getSupportFragmentManager())) {
            if (page.isInstance(fragment) && fragment.getUserVisibleHint() && fragment.getView() != null && fragment.getView().isShown()) {
                return fragment.getView().findViewById(R.id.rcv_fragment_newscontent);
            }
        }
        throw new AssertionError("no page " + page.getSimpleName());
    }

    private static List<Fragment> all(FragmentManager manager) {
        List<Fragment> out = new java.util.ArrayList<>();
        for (Fragment fragment : manager.getFragments()) {
            out.add(fragment);
            if (fragment.isAdded()) out.addAll(all(fragment.getChildFragmentManager()));
        }
        return out;
    }
}
