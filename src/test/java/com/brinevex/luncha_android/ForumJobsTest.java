/*
 * Tests the app's forum tab end to end under Robolectric, against a stub server whose State tables
 * the tests fill before launch and read afterwards. Every test starts through openForum, which may
 * sign in, launches the app, taps the forum tab and waits for a category label. Small helpers then
 * find fragments by walking fragment managers recursively, pick list rows by their visible text
 * and look up follow rows on the server. Checks pair what the screen shows (window texts, toasts,
 * the top fragment's class) with what the server recorded (topics, comments, follows, files,
 * bans).
 */
package com.brinevex.luncha_android;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinevex.luncha_android.ui.fragment.brand.BrandCommentDetailFragment;
import com.brinevex.luncha_android.ui.fragment.third.ThirdTabFocusModelFragment;
import com.brinevex.luncha_android.ui.fragment.third.ThirdTabFragment;
import com.brinevex.luncha_android.ui.fragment.third.ThirdTabModelDetailsFragment;
import com.brinevex.luncha_android.ui.fragment.third.ThirdTabModelDetailsFragmentChild;
import com.brinevex.luncha_android.ui.fragment.third.ThirdTabOtherModelFragment;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.function.Predicate;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The forum tab: boards, topics, posting and replying, from MainActivity on the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ForumJobsTest {
    /**
     * JUnit builds a new test instance for every test method, so each test gets its own harness
     * field; the tests rely on the server already holding the boards 绿茶 and 红茶 and topic 3.
     */
    @Rule
    public final AppHarness app = new AppHarness();
    /**
     * The stub server's tables, shared by the helpers and tests: rows are added here to set up a
     * case and queried later to confirm what the app sent.
     */
    private State state;

    @Before
    public void setUp() {
        // Read in setUp rather than at construction because rules wrap @Before methods, so the
        // harness has its server by the time this runs.
        state = app.server.state();
    }

    /** Launches (signed in as user, or a guest with 0) and opens the forum tab. */
    private ThirdTabFragment openForum(int user) {
        // Signing in comes before launch, so the forum tab first opens as that user; user 0 skips
        // it and the app runs as a guest.
        if (user != 0) app.signIn(user);
        app.launch();
        app.clickText("社区");
        // The 10 second wait covers launch plus the first server answers; if it fails, the message
        // lists every window text.
        assertTrue(AppHarness.windowTexts().toString(), app.waitForText("茶类", 10000));
        // Any ThirdTabFragment qualifies, so the first one found in the recursive search is
        // returned.
        return fragment(ThirdTabFragment.class, f -> true);
    }

    /**
     * Returns the first fragment of the given class that also passes the predicate, or null. The
     * unchecked cast of the predicate works because find calls which.test only after
     * type.isInstance(f) has passed, so the predicate only ever receives a T.
     */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T fragment(Class<T> type, Predicate<T> which) {
        return (T) find(app.activity.getSupportFragmentManager().getFragments(), type, (Predicate<Fragment>) which);
    }

    /**
     * Depth-first search in pre-order: a fragment is tested before its children, and its children
     * before its later siblings, so an outer match wins over a nested one.
     */
    private static Fragment find(List<Fragment> fragments, Class<?> type, Predicate<Fragment> which) {
        for (Fragment f : fragments) {
            if (type.isInstance(f) && which.test(f)) return f;
            // Fragments without a host are not attached, and their child managers are skipped
            // rather than searched.
            Fragment inner = f.getHost() == null ? null : find(f.getChildFragmentManager().getFragments(), type, which);
            if (inner != null) return inner;
        }
        return null;
    }

    /** The row of the list whose texts include text. */
    private static View row(RecyclerView list, String text) {
        // RecyclerView.getChildCount counts only the row views currently laid out, not all adapter
        // items, so a row must be on screen to be found; the tests scroll before looking rows up.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHarness.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        // Failing with an AssertionError that names the text makes a missing row read as a test
        // failure, not as an error.
        throw new AssertionError("no row shows " + text);
    }

    /**
     * Collects a topic row's label chips: the TextView children of its tab container, in layout
     * order; child views of other kinds are left out.
     */
    private static List<View> chips(View row) {
        List<View> out = new java.util.ArrayList<>();
        ViewGroup tabs = row.findViewById(R.id.ll_tab_item_one_tab);
        for (int i = 0; i < tabs.getChildCount(); i++) if (tabs.getChildAt(i) instanceof TextView) out.add(tabs.getChildAt(i));
        return out;
    }

    /**
     * Checks the server, not the screen: true once forum_follows has a row pairing the user and
     * the forum. For example, after user 1 taps 关注 on 红茶, followsForum(1, 2) turns true.
     */
    private boolean followsForum(int user, int forum) {
        for (JsonObject f : state.table("forum_follows")) {
            if (f.get("user_id").getAsInt() == user && f.get("forum_id").getAsInt() == forum) return true;
        }
        return false;
    }

    private RecyclerView boardList(String type) {
        // A board's detail holds one child page per tab, told apart by the MODEL_TYPE argument:
        // "all", "picked", or a sub-nav word such as "龙井"; the first matching page's list is
        // returned.
        ThirdTabModelDetailsFragmentChild child = fragment(ThirdTabModelDetailsFragmentChild.class, f -> type.equals(f.getArguments().getString("MODEL_TYPE")));
        return child.getView().findViewById(R.id.third_tab_class_child_rv);
    }

    @Test
    public void forumTabShowsHotTopicsCategoriesSearchAndGatesPosting() {
        // Opened as a guest (user 0), so posting later has to be refused.
        ThirdTabFragment forum = openForum(0);
        // the most liked and replied topic heads the carousel
        assertTrue(app.waitForText("冲泡绿茶的水温", 5000));
        assertTrue(AppHarness.windowTexts().containsAll(List.of("关注的", "茶类", "茶事", "TOP 1")));
        // a guest starts on the first category, whose boards come from the server
        ViewPager pager = forum.getView().findViewById(R.id.third_tab_content_vp);
        // A guest's pager starts on page 1, not page 0.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(app.waitForText("红茶", 5000));
        assertTrue(AppHarness.windowTexts().containsAll(List.of("绿茶", "龙井、碧螺春与各地绿茶", "祁门、滇红与正山小种")));

        // Tapping the search bar's hint opens SearchFragment; going back returns to the forum
        // before the post button is tried.
        app.clickText("搜索帖子、板块");
        assertEquals("SearchFragment", app.top().getClass().getSimpleName());
        app.activity.onBackPressed();
        // idle runs the pending main-thread work so the back navigation finishes before the next
        // tap.
        app.idle();
        // posting asks a guest to log in first
        forum.getView().findViewById(R.id.ib_post_fragment_third_tab).performClick();
        app.idle();
        // For a guest the post button opens LoginFragment instead of an editor.
        assertEquals("LoginFragment", app.top().getClass().getSimpleName());
    }

    @Test
    public void followAndUnfollowBoardsFromListsAndHeader() {
        // User 1 is signed in; the followed page should list one board, 绿茶, before anything
        // changes.
        openForum(1);
        ThirdTabFocusModelFragment focus = fragment(ThirdTabFocusModelFragment.class, f -> true);
        RecyclerView followed = focus.getView().findViewById(R.id.third_tab_child_one_content_rv);
        assertTrue(app.waitUntil(() -> followed.getAdapter() != null && followed.getAdapter().getItemCount() == 1, 5000));
        assertTrue(AppHarness.texts(row(followed, "绿茶")).contains("已关注"));

        // follow 红茶 from its category's list
        app.clickText("茶类");
        // Only pages whose view exists are considered, and MODEL_ID 101 singles out the page
        // opened by the 茶类 tab among its siblings.
        ThirdTabOtherModelFragment teas = fragment(ThirdTabOtherModelFragment.class, f -> f.getView() != null && f.getArguments().getInt("MODEL_ID", 0) == 101);
        RecyclerView boards = teas.getView().findViewById(R.id.third_tab_child_two_content_rv);
        // Two boards in this category, 绿茶 and 红茶.
        assertTrue(app.waitUntil(() -> boards.getAdapter() != null && boards.getAdapter().getItemCount() == 2, 5000));
        TextView join = row(boards, "红茶").findViewById(R.id.third_tab_child_one_item_join_tv);
        assertEquals("关注", join.getText().toString());
        join.performClick();
        // Waiting on the server row first means the button's label is checked only after the
        // follow answer has come back.
        assertTrue(app.waitUntil(() -> followsForum(1, 2), 5000));
        assertEquals("已关注", join.getText().toString());
        // the followed page hears of it
        assertTrue(app.waitUntil(() -> followed.getAdapter().getItemCount() == 2, 5000));

        // unfollow 红茶 from its header
        app.clickText("茶类");
        // Tapping the row itself, not its join button, opens the board's detail with its own
        // header.
        row(boards, "红茶").performClick();
        app.idle();
        ThirdTabModelDetailsFragment board = (ThirdTabModelDetailsFragment) app.top();
        TextView headerJoin = board.getView().findViewById(R.id.third_tab_class_item_join_tv);
        // The header learns the follow state from the server, so its label is awaited rather than
        // read at once.
        assertTrue(app.waitUntil(() -> "已关注".contentEquals(headerJoin.getText()), 5000));
        // The header's follower count reads 1 at this point.
        assertEquals("1", ((TextView) board.getView().findViewById(R.id.third_tab_child_class_join_counts_tv)).getText().toString());
        headerJoin.performClick();
        // The header's button unfollows just as the list's button followed: the forum_follows row
        // for user 1 and forum 2 disappears.
        assertTrue(app.waitUntil(() -> !followsForum(1, 2), 5000));
        assertEquals("关注", headerJoin.getText().toString());
        // the followed page reloads: 绿茶 alone
        assertTrue(app.waitUntil(() -> followed.getAdapter().getItemCount() == 1, 5000));

        // unfollow 绿茶 from the followed page: its row goes
        app.activity.onBackPressed();
        app.idle();
        // Switches back to the followed page, which reloads its list each time it is shown.
        app.clickText("关注的");
        assertTrue(app.waitUntil(() -> AppHarness.texts(followed).contains("绿茶"), 5000));
        // the page reloads each time it shows: let that answer land first
        app.waitUntil(() -> false, 500);
        // Tapping 已关注 on a followed row unfollows that board.
        row(followed, "绿茶").findViewById(R.id.third_tab_child_one_item_join_tv).performClick();
        assertTrue(app.waitUntil(() -> !followsForum(1, 1), 5000));
        // The row goes from the list, not just its label.
        assertTrue(app.waitUntil(() -> !AppHarness.texts(followed).contains("绿茶"), 5000));
    }

    @Test
    public void boardDetailPagesPinsFiltersAndRowActions() {
        // eleven new topics in 绿茶 make two pages (13 topics)
        for (int i = 1; i <= 11; i++) {
            // Eleven extra topics with ids 101 to 111, all by user 2 in forum 1; topic 111, titled
            // 绿茶闲聊11, is the one later liked through the UI.
            JsonObject topic = new JsonObject();
            topic.addProperty("id", 100 + i);
            topic.addProperty("uid", 2);
            topic.addProperty("forum_id", 1);
            topic.addProperty("title", "绿茶闲聊" + i);
            topic.addProperty("content", "第" + i + "泡");
            topic.add("keywords", new com.google.gson.JsonArray());
            topic.addProperty("praise", 0);
            topic.addProperty("reply", 0);
            // create_time grows with i, so 绿茶闲聊11 is the newest and heads the unpinned rows.
            topic.addProperty("create_time", 1800000000 + i);
            state.table("topics").add(topic);
        }
        // The extra topics are added before launch, so the board's first load already includes
        // them.
        openForum(1);
        assertTrue(app.waitForText("绿茶", 5000));
        app.clickText("绿茶");
        assertTrue(app.top() instanceof ThirdTabModelDetailsFragment);
        ThirdTabModelDetailsFragment board = (ThirdTabModelDetailsFragment) app.top();
        assertTrue(app.waitForText("版主", 5000));
        assertTrue(AppHarness.windowTexts().containsAll(List.of("茶馆编辑", "全部", "精华", "龙井", "冲泡")));
        // The "all" tab's list: it holds the newest topics plus the pinned ones.
        RecyclerView all = boardList("all");
        // newest first; the pinned topic heads the list
        // the pinned topics come with their own answer
        assertTrue(app.waitUntil(() -> AppHarness.texts(all).containsAll(List.of("绿茶闲聊11", "置顶", "冲泡绿茶的水温")), 5000));
        // The first page's size is taken from the adapter after loading and not fixed in the test,
        // since it also holds the pinned rows.
        int firstPage = all.getAdapter().getItemCount();
        // Scrolls to the last row so the load-more pull starts from the end of the list.
        all.scrollToPosition(firstPage - 1);
        app.idle();
        // A drag on the list's parent with a negative distance triggers loading the next page.
        app.pull((View) all.getParent(), -600);
        // The second page adds exactly three rows to whatever the first page held.
        assertTrue(app.waitUntil(() -> all.getAdapter().getItemCount() == firstPage + 3, 5000));

        // like a row: the count shows 1, the server keeps the like
        all.scrollToPosition(0);
        // Back at the top, the 绿茶闲聊11 row is laid out again and can be found by row().
        app.idle();
        View row = row(all, "绿茶闲聊11");
        // The like control is the row's sub_ll container, not its count text.
        row.findViewById(R.id.one_tab_rv_item_sub_ll).performClick();
        // The server records the like as a praise of topic 111 by user 1.
        assertTrue(app.waitUntil(() -> state.praised("topic", 111, 1), 5000));
        // The row is looked up again instead of reusing the earlier view, since the list may
        // rebind rows after the change.
        assertEquals("1", ((TextView) row(all, "绿茶闲聊11").findViewById(R.id.one_tab_rv_item_sup_tv)).getText().toString());
        // share and block open their popups
        row(all, "绿茶闲聊11").findViewById(R.id.one_tab_rv_item_share_ll).performClick();
        app.idle();
        // The share popup lists its targets and a copy-link choice; 取消 closes it.
        assertTrue(AppHarness.windowTexts().containsAll(List.of("微信", "朋友圈", "复制链接")));
        app.clickText("取消");
        // The block button's popup names the author shown on the row.
        row(all, "绿茶闲聊11").findViewById(R.id.add_black_iv).performClick();
        app.idle();
        assertTrue(AppHarness.windowTexts().contains("拉黑作者:茶馆编辑"));
        app.clickText("取消");
        // the author, then the post
        row(all, "绿茶闲聊11").findViewById(R.id.one_tab_rv_item_head_iv).performClick();
        // The author's avatar opens FriendsFragment.
        app.idle();
        assertEquals("FriendsFragment", app.top().getClass().getSimpleName());
        app.activity.onBackPressed();
        app.idle();
        // A tap on the row body opens the topic's detail.
        row(all, "绿茶闲聊11").performClick();
        app.idle();
        assertTrue(app.top() instanceof BrandCommentDetailFragment);
        app.activity.onBackPressed();
        app.idle();

        // the picked tab holds the picked topic only; a sub-nav tab the topics with its word
        app.clickText("精华");
        // The 精华 tab's list holds only the picked topic, whose content text is checked next.
        RecyclerView picked = boardList("picked");
        assertTrue(app.waitUntil(() -> AppHarness.texts(picked).contains("80 到 85 度的水最合适，避免闷黄。"), 5000));
        assertFalse(AppHarness.texts(picked).contains("绿茶闲聊11"));
        app.clickText("龙井");
        // Sub-nav tabs use their own word as MODEL_TYPE, so this list is looked up by "龙井".
        RecyclerView longjing = boardList("龙井");
        assertTrue(app.waitUntil(() -> AppHarness.texts(longjing).contains("今年的明前龙井怎么样"), 5000));
        assertFalse(AppHarness.texts(longjing).contains("绿茶闲聊11"));
        // a label chip opens the topics with that label
        for (View chip : chips(row(longjing, "今年的明前龙井怎么样"))) if ("龙井".contentEquals(((TextView) chip).getText())) chip.performClick();
        // Only the chip whose text is 龙井 was tapped, and it opens SameTabFragment.
        app.idle();
        assertEquals("SameTabFragment", app.top().getClass().getSimpleName());
        assertNotNull(board);
    }

    /** Adds n replies to the topic, alternately by its author (2) and user 3; the first reply's id is returned. */
    private int addComments(int topic, int n) {
        // Comment ids run from 1000 upward, and the first id is returned whatever n is. Even i
        // goes to user 2, odd i to user 3; parent_id 0 makes each a top-level reply, and
        // create_time grows with i. For example, n = 3 gives ids 1000, 1001 and 1002 by users 2, 3
        // and 2.
        int first = 1000;
        for (int i = 0; i < n; i++) {
            JsonObject c = new JsonObject();
            c.addProperty("id", first + i);
            c.addProperty("topic_id", topic);
            c.addProperty("uid", i % 2 == 0 ? 2 : 3);
            c.addProperty("parent_id", 0);
            c.addProperty("content", "回复" + i);
            c.addProperty("picture", "");
            c.addProperty("voice", "");
            c.addProperty("voice_time", 0);
            c.addProperty("praise", 0);
            c.addProperty("create_time", 1800000000 + i);
            state.table("comments").add(c);
        }
        return first;
    }

    /** Opens the hot topic 3 (by user 2, in 绿茶) from the carousel. */
    private BrandCommentDetailFragment openHotTopic(int user) {
        openForum(user);
        // The carousel shows this topic because it is the hot one, and its title is tapped.
        assertTrue(app.waitForText("冲泡绿茶的水温", 5000));
        app.clickText("冲泡绿茶的水温");
        // On failure, the message names the fragment actually on top.
        assertTrue(String.valueOf(app.top()), app.top() instanceof BrandCommentDetailFragment);
        BrandCommentDetailFragment detail = (BrandCommentDetailFragment) app.top();
        // The body text appears only after the detail's answer arrives, so this wait confirms the
        // page has loaded.
        assertTrue(app.waitForText("80 到 85 度的水最合适，避免闷黄。", 5000));
        return detail;
    }

    /** The detail screen's comments, likes, favourite, share and report are BrandJobsTest's review detail; a post adds its board and the top bar's follow. */
    @Test
    public void topicDetailNamesItsBoardAndFollowsTheAuthorFromTheTopBar() {
        // other areas' seed rows may already hold user 1's follow of the author
        boolean following = state.follows(1, 2);
        // following was captured before launch, so it reflects the server before this screen
        // loads.
        BrandCommentDetailFragment detail = openHotTopic(1);
        View view = detail.getView();
        assertTrue(AppHarness.texts(view).containsAll(List.of("冲泡绿茶的水温", "茶馆编辑", "绿茶", "举报")));
        // The top bar shows +关注 only while user 1 does not yet follow the author.
        assertEquals(!following, AppHarness.texts(view).contains("+关注"));
        view.findViewById(R.id.tv_atention_top_first_tab_child).performClick();
        // Tapping toggles the follow, so the test waits for the state to flip in either direction.
        assertTrue(app.waitUntil(() -> state.follows(1, 2) != following, 5000));
    }

    @Test
    public void replyWithTextAndPictureShowsOnTheDetail() throws Exception {
        // A solid-colour test picture is made available to the picture picker.
        java.io.File tea = AppHarness.addPicture("tea.png", 0xff2e7d32);
        // more replies than a page of 10, fewer than the 15 that make the detail pin a new one on top
        addComments(3, 10);
        // The row count before the reply is kept, so the new comment can be found at that index
        // later.
        int comments = state.table("comments").size(), replies = 0;
        // Counts topic 3's replies, including rows already present; rows without topic_id are
        // skipped.
        for (JsonObject c : state.table("comments")) if (c.has("topic_id") && c.get("topic_id").getAsInt() == 3) replies++;
        // Two rows beyond the replies are expected: the detail's header and the new reply. For
        // example, 12 replies give 14 rows.
        int shown = replies + 2;
        BrandCommentDetailFragment detail = openHotTopic(1);
        // Tapping the comment box opens ReplyPostFragment instead of typing inline.
        detail.getView().findViewById(R.id.first_tab_child_commit_et).performClick();
        app.idle();
        assertEquals("ReplyPostFragment", app.top().getClass().getSimpleName());
        View reply = ((Fragment) app.top()).getView();
        ((TextView) reply.findViewById(R.id.et_title_fragment_post)).setText("水温很关键");
        reply.findViewById(R.id.ib_image).performClick();
        app.pickPictures(tea);
        // A fixed pause lets the picture-pick callback finish before sending.
        app.waitUntil(() -> false, 500);
        // while banned, the reply is refused with the post wording
        JsonObject ban = new JsonObject();
        // A forum_bans row holding only user_id 1 is enough to ban user 1 from replying.
        ban.addProperty("user_id", 1);
        state.table("forum_bans").add(ban);
        reply.findViewById(R.id.tv_send_fragment_post).performClick();
        assertTrue(app.waitUntil(() -> "您的帖子评论已被禁言".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The refused reply adds no comment.
        assertEquals(comments, state.table("comments").size());
        state.table("forum_bans").clear();
        // The same form is sent again after the ban is cleared, with text and picture still in
        // place.
        reply.findViewById(R.id.tv_send_fragment_post).performClick();
        assertTrue(app.waitUntil(() -> state.table("comments").size() == comments + 1, 5000));
        // The new comment is appended, so it sits at the index equal to the old row count.
        JsonObject saved = state.table("comments").get(comments);
        assertEquals("水温很关键", saved.get("content").getAsString());
        assertEquals(3, saved.get("topic_id").getAsInt());
        // the picture is kept and served back
        String picture = saved.get("picture").getAsString();
        // The picture field holds a URL under the stub server's /files/ path.
        assertTrue(picture, picture.startsWith(app.server.url() + "/files/"));
        // The file name is the part after the last '/'; the server keeps non-empty bytes under it.
        assertTrue(state.files.get(picture.substring(picture.lastIndexOf('/') + 1)).length > 0);
        assertTrue(app.waitUntil(() -> "评论成功：+2 EXP".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The reply's reward is also stored on the user's row.
        assertEquals(37, state.find("users", 1).get("score").getAsInt());
        // back on the detail, the new reply is listed last, under the header and the replies there were
        assertTrue(app.top() instanceof BrandCommentDetailFragment);
        RecyclerView list = detail.getView().findViewById(R.id.first_tab_child_coms_rv);
        // The list reaches the expected row count, shown, when the new reply is in.
        assertTrue(app.waitUntil(() -> list.getAdapter().getItemCount() == shown, 5000));
        // Scrolling to the last row lays it out so its text can be read.
        list.scrollToPosition(shown - 1);
        app.idle();
        assertTrue(AppHarness.texts(list).toString(), AppHarness.texts(list).contains("水温很关键"));
    }

    /** Opens the editor from the forum tab's post button. */
    private View openEditor(int user) {
        // The post button on the forum tab opens PostingFragment for a signed-in user.
        ThirdTabFragment forum = openForum(user);
        forum.getView().findViewById(R.id.ib_post_fragment_third_tab).performClick();
        app.idle();
        assertEquals("PostingFragment", app.top().getClass().getSimpleName());
        return ((Fragment) app.top()).getView();
    }

    /** Types into the editor's first text block. */
    private void typeBody(View editor, String text) {
        // The editor body is a list of blocks; only the first block's text field is typed into.
        RecyclerView blocks = editor.findViewById(R.id.post_bbs_edit_content_rv);
        // the emoji panel that opens with the editor leaves the small test screen no room: fold it
        app.idle();
        // A zero height means the list got no room; folding the panel with ib_hide gives it space
        // so its blocks can be laid out.
        if (blocks.getHeight() == 0) editor.findViewById(R.id.ib_hide).performClick();
        // The first block view has to exist before its text can be set.
        assertTrue(app.waitUntil(() -> blocks.getChildCount() > 0, 3000));
        ((TextView) blocks.getChildAt(0).findViewById(R.id.edit_content)).setText(text);
    }

    @Test
    public void postTopicWithBoardLabelAndPictureThenView() throws Exception {
        java.io.File tea = AppHarness.addPicture("cup.png", 0xff8d6e63);
        // The editor opened from the forum tab has no board chosen yet.
        View editor = openEditor(1);
        // pick the board: the picker opens on the followed boards
        editor.findViewById(R.id.rl_sendto_fragment_post).performClick();
        // SendModeFragment lists the followed boards, and 绿茶 is among them.
        app.idle();
        assertEquals("SendModeFragment", app.top().getClass().getSimpleName());
        assertTrue(app.waitForText("绿茶", 5000));
        app.clickText("绿茶");
        // Choosing a board returns to the editor and writes the board's name into the path line.
        assertEquals("PostingFragment", app.top().getClass().getSimpleName());
        assertEquals("绿茶", ((TextView) editor.findViewById(R.id.tv_sendpath_fragment_post)).getText().toString());
        // a label from the server's list, once the editor has it
        assertTrue(app.answered(5000));
        editor.findViewById(R.id.ib_label).performClick();
        assertTrue(app.waitForText("白茶", 5000));
        // 冲泡 is one of the labels the server offers.
        app.clickText("冲泡");
        // a picture, compressed and uploaded
        editor.findViewById(R.id.ib_image).performClick();
        app.pickPictures(tea);
        // The picture is uploaded while still being edited, so the server's file store gets one
        // entry before sending.
        assertTrue(app.waitUntil(() -> state.files.size() == 1, 10000));
        // the app's callback takes the answer on its next turn
        app.waitUntil(() -> false, 500);
        ((TextView) editor.findViewById(R.id.et_title_fragment_post)).setText("新买的盖碗");
        // The body is typed after the picture has been added.
        typeBody(editor, "白瓷盖碗，出汤很快。");
        editor.findViewById(R.id.tv_send_fragment_post).performClick();
        assertTrue(app.waitForText("发布成功", 5000));
        // The new topic is the last row of the topics table.
        JsonObject topic = state.table("topics").get(state.table("topics").size() - 1);
        assertEquals("新买的盖碗", topic.get("title").getAsString());
        assertEquals(1, topic.get("forum_id").getAsInt());
        assertEquals(1, topic.get("uid").getAsInt());
        // keywords is stored as a JSON array holding exactly the chosen label.
        assertEquals("[\"冲泡\"]", topic.get("keywords").toString());
        assertEquals(topic.toString(), 1, topic.getAsJsonArray("picture_lists").size());
        String picture = topic.getAsJsonArray("picture_lists").get(0).getAsString();
        // The stored content is the typed text, then two <br> breaks, then an img tag whose src
        // begins with the uploaded picture's URL.
        assertTrue(topic.get("content").getAsString(), topic.get("content").getAsString().startsWith("白瓷盖碗，出汤很快。<br><br><img src=\"" + picture));
        // The same picture URL points at a file the server really stored.
        assertTrue(state.files.containsKey(picture.substring(picture.lastIndexOf('/') + 1)));
        // view the new topic
        app.clickText("查看帖子");
        // 查看帖子 on the success screen opens the new topic's detail.
        assertTrue(app.top() instanceof BrandCommentDetailFragment);
        assertTrue(app.waitForText("新买的盖碗", 5000));
        // the published post is not kept as a draft
        File[] drafts = new File(app.activity.getExternalFilesDir(null), "SavePost").listFiles();
        // Drafts live in the SavePost folder under the app's external files; listFiles returns
        // null when that folder is missing, which counts as no drafts.
        for (File draft : drafts == null ? new File[0] : drafts) assertFalse(new String(java.nio.file.Files.readAllBytes(draft.toPath()), "UTF-8").contains("新买的盖碗"));
    }

    @Test
    public void editorChecksTitleContentWordsBansAndVoiceLength() {
        openForum(1);
        assertTrue(app.waitForText("绿茶", 5000));
        app.clickText("绿茶");
        ThirdTabModelDetailsFragment board = (ThirdTabModelDetailsFragment) app.top();
        assertTrue(app.waitForText("版主", 5000));
        // The board header's post button opens the editor with the board already set to 绿茶.
        board.getView().findViewById(R.id.third_tab_class_send_bbs_tv).performClick();
        app.idle();
        View editor = ((Fragment) app.top()).getView();
        assertEquals("绿茶", ((TextView) editor.findViewById(R.id.tv_sendpath_fragment_post)).getText().toString());
        View send = editor.findViewById(R.id.tv_send_fragment_post);
        // The topic count before any send attempt; none of the refused sends may change it.
        int topics = state.table("topics").size();
        send.performClick();
        // The missing title is reported at once, with no wait, so the title check happens before
        // anything is sent.
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        ((TextView) editor.findViewById(R.id.et_title_fragment_post)).setText("周末茶会");
        send.performClick();
        // With a title, the next check is the empty body.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        // a forbidden word: the server refuses and names it
        typeBody(editor, "有人赌博吗");
        send.performClick();
        // Words are checked by the server, so its toast is awaited before its exact wording is
        // compared.
        assertTrue(app.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("屏蔽词"), 5000));
        assertEquals("您当前发布的帖子中含有屏蔽词，‘赌博',请您重新编辑", ShadowToast.getTextOfLatestToast());
        // a banned user is told so
        JsonObject ban = new JsonObject();
        // Banning user 1 turns the next send into a refusal.
        ban.addProperty("user_id", 1);
        state.table("forum_bans").add(ban);
        // typeBody replaces the first block's text, removing the forbidden word before the banned
        // send.
        typeBody(editor, "周六下午，西湖边。");
        send.performClick();
        assertTrue(app.waitUntil(() -> "您的发帖功能已被禁用".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Neither the forbidden word nor the ban lets a topic through.
        assertEquals(topics, state.table("topics").size());

        // a voice clip must last over two seconds
        org.robolectric.Shadows.shadowOf(app.activity.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        // With RECORD_AUDIO granted, the voice button opens the recorder with no permission
        // prompt.
        editor.findViewById(R.id.ib_voice).performClick();
        app.idle();
        View hold = editor.findViewById(R.id.voice_view_tv);
        // A press released at once is too short: a toast appears and the voice strip stays hidden.
        AppHarness.touch(hold, android.view.MotionEvent.ACTION_DOWN);
        AppHarness.touch(hold, android.view.MotionEvent.ACTION_UP);
        assertEquals("时长太短", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, editor.findViewById(R.id.show_voice_ll).getVisibility());
        // A fixed pause separates the first recording from the second.
        app.waitUntil(() -> false, 600);
        AppHarness.touch(hold, android.view.MotionEvent.ACTION_DOWN);
        // The second press is held 2.1 seconds, over the two-second minimum.
        app.waitUntil(() -> false, 2100);
        AppHarness.touch(hold, android.view.MotionEvent.ACTION_UP);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.show_voice_ll).getVisibility());
        // The 2.1 second hold shows as 2″.
        assertEquals("2″", ((TextView) editor.findViewById(R.id.show_voice_time_tv)).getText().toString());
    }

    @Test
    public void draftSavedOnExitListedAndReopened() throws Exception {
        View editor = openEditor(1);
        ((TextView) editor.findViewById(R.id.et_title_fragment_post)).setText("未完的茶记");
        // Title, body and label are all set so the draft can be checked for each later.
        typeBody(editor, "第一泡偏淡。");
        assertTrue(app.answered(5000));
        editor.findViewById(R.id.ib_label).performClick();
        assertTrue(app.waitForText("白茶", 5000));
        app.clickText("冲泡");
        // a clip recorded, then deleted: the draft must not bring it back
        org.robolectric.Shadows.shadowOf(app.activity.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        editor.findViewById(R.id.ib_voice).performClick();
        app.idle();
        View hold = editor.findViewById(R.id.voice_view_tv);
        // A 2.1 second hold records a clip long enough to be kept and shown.
        AppHarness.touch(hold, android.view.MotionEvent.ACTION_DOWN);
        app.waitUntil(() -> false, 2100);
        AppHarness.touch(hold, android.view.MotionEvent.ACTION_UP);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.show_voice_ll).getVisibility());
        // Deleting the clip hides it again; the reopened draft must not show it.
        editor.findViewById(R.id.show_voice_delete_iv).performClick();
        // leave: the popup offers to save the draft
        editor.findViewById(R.id.ib_back_fragment_post).performClick();
        // The back button brings up a popup with a save-draft choice.
        app.idle();
        app.clickText("保存草稿");
        // Saving the draft leaves the editor and returns to MainFragment.
        assertEquals("MainFragment", app.top().getClass().getSimpleName());

        app.clickText("我的");
        // The drafts list is reached from the 我的 tab.
        app.clickText("草稿箱");
        assertEquals("DraftFragment", app.top().getClass().getSimpleName());
        assertTrue(app.waitForText("未完的茶记", 3000));
        app.clickText("未完的茶记");
        assertEquals("PostingFragment", app.top().getClass().getSimpleName());
        View reopened = ((Fragment) app.top()).getView();
        // The draft fills the editor asynchronously, so the title is awaited.
        assertTrue(app.waitUntil(() -> "未完的茶记".contentEquals(((TextView) reopened.findViewById(R.id.et_title_fragment_post)).getText()), 3000));
        RecyclerView blocks = reopened.findViewById(R.id.post_bbs_edit_content_rv);
        app.idle();
        // The same fold as in typeBody, so the blocks get room to lay out.
        if (blocks.getHeight() == 0) reopened.findViewById(R.id.ib_hide).performClick();
        assertTrue(app.waitUntil(() -> AppHarness.texts(blocks).contains("第一泡偏淡。"), 3000));
        // The deleted clip stays gone after reopening.
        assertEquals(View.GONE, reopened.findViewById(R.id.show_voice_ll).getVisibility());
        // saved again without opening the label panel, the draft keeps its label
        reopened.findViewById(R.id.save_draft_iv).performClick();
        File[] drafts = new File(app.activity.getExternalFilesDir(null), "SavePost").listFiles();
        // After saving on exit and saving again, the test expects one file, so saving a reopened
        // draft must not add a second.
        assertEquals(1, drafts.length);
        // The label chosen before the first save is still in the file, though its panel was never
        // opened after reopening.
        assertTrue(new String(java.nio.file.Files.readAllBytes(drafts[0].toPath()), "UTF-8").contains("冲泡"));
    }
}
