package com.brinevex.luncha_android;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.ui.view.BottomBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: MainActivity on the stub server, as the manifest launches it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final AppHarness app = new AppHarness();

    @Test
    public void startFetchesTokenShowsTabsAndLoadsHomeFeed() {
        MainActivity activity = app.launch();
        assertTrue("token", app.waitUntil(() -> !HttpsUtils.ACCESS_TOKEN.isEmpty(), 10000));
        assertTrue(app.server.state().accessTokens.contains(HttpsUtils.ACCESS_TOKEN));

        BottomBar bar = activity.findViewById(R.id.bottomBar);
        assertEquals(List.of("首页", "社区", "品牌", "资讯", "我的"), AppHarness.texts(bar));

        RecyclerView feed = activity.findViewById(R.id.tab_one_bbs_content_rv);
        // the header, then the first page of the seed's posts, news and flashes
        int rows = app.server.state().table("topics").size() + app.server.state().table("news").size() + app.server.state().table("flashes").size();
        assertTrue(app.waitUntil(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() == 1 + Math.min(rows, 10), 10000));
        // the banner, and the keyword tabs from the server's hot keywords
        View screen = activity.getWindow().getDecorView();
        assertTrue(AppHarness.texts(screen).toString(), app.waitUntil(() -> AppHarness.texts(screen).containsAll(List.of("春茶品鉴会", "最新", "绿茶", "红茶")), 5000));
        // a seed news row, with its category, further down the page
        for (int position = 0; position < feed.getAdapter().getItemCount() && !AppHarness.texts(feed).contains("三分钟学会盖碗泡茶"); position++) {
            feed.scrollToPosition(position);
            app.idle();
        }
        List<String> shown = AppHarness.texts(feed);
        assertTrue(shown.toString(), shown.containsAll(List.of("三分钟学会盖碗泡茶", "有料·茶艺")));
        // the startup overlay goes once the feed has answered
        assertTrue(app.waitUntil(() -> activity.findViewById(R.id.loading_fl).getVisibility() != View.VISIBLE, 7000));
    }

    @Test
    public void updatePopupShowsWhenServerHasNewerVersion() {
        app.server.state().setLatestVersion("9.9.9");
        app.launch();
        // the version check runs when the startup overlay goes
        assertTrue(app.waitUntil(() -> AppHarness.windowTexts().contains("9.9.9"), 12000));
        assertTrue(AppHarness.windowTexts().contains("修复已知问题"));
    }

    @Test
    public void noUpdatePopupWhenVersionIsCurrent() {
        MainActivity activity = app.launch();
        app.waitUntil(() -> activity.findViewById(R.id.loading_fl).getVisibility() != View.VISIBLE, 12000);
        app.waitUntil(() -> false, 500);
        assertFalse(AppHarness.windowTexts().contains("修复已知问题"));
    }

    @Test
    public void noNetworkPopupWhenConnectivityDrops() {
        MainActivity activity = app.launch();
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.idle();
        assertTrue(ShadowToast.showedToast("没有网络连接"));
        // back to the app: the window regains focus with no network
        app.controller.windowFocusChanged(false).windowFocusChanged(true);
        app.idle();
        assertTrue(AppHarness.windowTexts().contains("网络连接不可用"));
    }
}
