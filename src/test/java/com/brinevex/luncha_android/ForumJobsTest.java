package com.brinevex.luncha_android;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brinevex.luncha_android.ui.fragment.brand.BrandCommentDetailFragment;
import com.brinevex.luncha_android.ui.fragment.third.ThirdTabFocusModelFragment;
import com.brinevex.luncha_android.ui.fragment.third.ThirdTabFragment;
import com.brinevex.luncha_android.ui.fragment.third.ThirdTabModelDetailsFragment;
import com.brinevex.luncha_android.ui.fragment.third.ThirdTabModelDetailsFragmentChild;
import com.brinevex.luncha_android.ui.fragment.third.ThirdTabOtherModelFragment;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.Predicate;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The forum tab (issue 17): boards, topics, posting and replying, from MainActivity on the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ForumJobsTest {
    private AppHarness app;
    private State state;

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        app = AppHarness.start(0);
        state = app.server.state();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Launches (signed in as user, or a guest with 0) and opens the forum tab. */
    private ThirdTabFragment openForum(int user) {
        if (user != 0) app.signIn(user);
        app.launch();
        app.clickText("社区");
        assertTrue(AppHarness.windowTexts().toString(), app.waitForText("茶类", 10000));
        return fragment(ThirdTabFragment.class, f -> true);
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T fragment(Class<T> type, Predicate<T> which) {
        return (T) find(app.activity.getSupportFragmentManager().getFragments(), type, (Predicate<Fragment>) which);
    }

    private static Fragment find(List<Fragment> fragments, Class<?> type, Predicate<Fragment> which) {
        for (Fragment f : fragments) {
            if (type.isInstance(f) && which.test(f)) return f;
            Fragment inner = f.getHost() == null ? null : find(f.getChildFragmentManager().getFragments(), type, which);
            if (inner != null) return inner;
        }
        return null;
    }

    /** The row of the list whose texts include text. */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHarness.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row shows " + text);
    }

    private boolean followsForum(int user, int forum) {
        for (JsonObject f : state.table("forum_follows")) {
            if (f.get("user_id").getAsInt() == user && f.get("forum_id").getAsInt() == forum) return true;
        }
        return false;
    }

    private RecyclerView boardList(String type) {
        ThirdTabModelDetailsFragmentChild child = fragment(ThirdTabModelDetailsFragmentChild.class, f -> type.equals(f.getArguments().getString("MODEL_TYPE")));
        return child.getView().findViewById(R.id.third_tab_class_child_rv);
    }

    @Test
    public void forumTabShowsHotTopicsCategoriesSearchAndGatesPosting() {
        ThirdTabFragment forum = openForum(0);
        // the most liked and replied topic heads the carousel
        assertTrue(app.waitForText("冲泡绿茶的水温", 5000));
        assertTrue(AppHarness.windowTexts().containsAll(List.of("关注的", "茶类", "茶事", "TOP 1")));
        // a guest starts on the first category, whose boards come from the server
        ViewPager pager = forum.getView().findViewById(R.id.third_tab_content_vp);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(app.waitForText("红茶", 5000));
        assertTrue(AppHarness.windowTexts().containsAll(List.of("绿茶", "龙井、碧螺春与各地绿茶", "祁门、滇红与正山小种")));

        app.clickText("搜索帖子、板块");
        assertEquals("SearchFragment", app.top().getClass().getSimpleName());
        app.activity.onBackPressed();
        app.idle();
        // posting asks a guest to log in first
        forum.getView().findViewById(R.id.ib_post_fragment_third_tab).performClick();
        app.idle();
        assertEquals("LoginFragment", app.top().getClass().getSimpleName());
    }

    @Test
    public void followAndUnfollowBoardsFromListsAndHeader() {
        openForum(1);
        ThirdTabFocusModelFragment focus = fragment(ThirdTabFocusModelFragment.class, f -> true);
        RecyclerView followed = focus.getView().findViewById(R.id.third_tab_child_one_content_rv);
        assertTrue(app.waitUntil(() -> followed.getAdapter() != null && followed.getAdapter().getItemCount() == 1, 5000));
        assertTrue(AppHarness.texts(row(followed, "绿茶")).contains("已关注"));

        // follow 红茶 from its category's list
        app.clickText("茶类");
        ThirdTabOtherModelFragment teas = fragment(ThirdTabOtherModelFragment.class, f -> f.getView() != null && f.getArguments().getInt("MODEL_ID", 0) == 101);
        RecyclerView boards = teas.getView().findViewById(R.id.third_tab_child_two_content_rv);
        assertTrue(app.waitUntil(() -> boards.getAdapter() != null && boards.getAdapter().getItemCount() == 2, 5000));
        TextView join = row(boards, "红茶").findViewById(R.id.third_tab_child_one_item_join_tv);
        assertEquals("关注", join.getText().toString());
        join.performClick();
        assertTrue(app.waitUntil(() -> followsForum(1, 2), 5000));
        assertEquals("已关注", join.getText().toString());
        // the followed page hears of it
        assertTrue(app.waitUntil(() -> followed.getAdapter().getItemCount() == 2, 5000));

        // unfollow 红茶 from its header
        app.clickText("茶类");
        row(boards, "红茶").performClick();
        app.idle();
        ThirdTabModelDetailsFragment board = (ThirdTabModelDetailsFragment) app.top();
        TextView headerJoin = board.getView().findViewById(R.id.third_tab_class_item_join_tv);
        assertTrue(app.waitUntil(() -> "已关注".contentEquals(headerJoin.getText()), 5000));
        assertEquals("1", ((TextView) board.getView().findViewById(R.id.third_tab_child_class_join_counts_tv)).getText().toString());
        headerJoin.performClick();
        assertTrue(app.waitUntil(() -> !followsForum(1, 2), 5000));
        assertEquals("关注", headerJoin.getText().toString());

        // unfollow 绿茶 from the followed page: its row goes
        app.activity.onBackPressed();
        app.idle();
        app.clickText("关注的");
        assertTrue(app.waitUntil(() -> followed.getChildCount() > 0, 5000));
        row(followed, "绿茶").findViewById(R.id.third_tab_child_one_item_join_tv).performClick();
        assertTrue(app.waitUntil(() -> !followsForum(1, 1), 5000));
        assertFalse(AppHarness.texts(followed).contains("绿茶"));
    }
}
