/*
 * Drives the app's brand screens end to end under Robolectric through the AppHarness rule. Each
 * test first writes rows into the server's tables through state().table(...), signs in when it
 * needs a user, opens the brand tab and taps its way to a screen. It then checks both what the
 * views show and what the server's tables now hold. Screens are reached by class: find walks the
 * activity's fragment tree, fragmentAt picks a pager page by its tag, and row or rowTitles lay a
 * RecyclerView out so the holders they read are bound. Seeding has to happen before launch, which
 * openBrandTab and the helpers built on it perform.
 */
package com.brinevex.luncha_android;

import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinevex.luncha_android.ui.fragment.first.SameTabFragment;
import com.brinevex.luncha_android.ui.fragment.brand.BrandAddProductFragment;
import com.brinevex.luncha_android.ui.fragment.brand.BrandCommentDetailFragment;
import com.brinevex.luncha_android.ui.fragment.brand.BrandDetailFragment;
import com.brinevex.luncha_android.ui.fragment.brand.BrandDetailItemFragment;
import com.brinevex.luncha_android.ui.fragment.brand.BrandDetailProductItemFragment;
import com.brinevex.luncha_android.ui.fragment.brand.BrandFragment;
import com.brinevex.luncha_android.ui.fragment.brand.BrandFragmentListItem;
import com.brinevex.luncha_android.ui.fragment.brand.BrandPostingFragment;
import com.brinevex.luncha_android.ui.fragment.brand.BrandProductDetailFragment;
import com.brinevex.luncha_android.ui.fragment.first.FriendsFragment;
import com.brinevex.luncha_android.ui.fragment.first.PraiseListFragment;
import com.brinevex.luncha_android.ui.fragment.first.ReportFragment;
import com.brinevex.luncha_android.ui.fragment.msg.SeeBigPicFragment;
import com.brinevex.luncha_android.ui.fragment.third.ReplyPostFragment;
import com.brinevex.luncha_android.ui.fragment.five.LoginFragment;
import com.brinevex.luncha_android.ui.view.WaveSideBar;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The brand tab (third tab): brands, products and reviews, from MainActivity against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class BrandJobsTest {
    /**
     * One harness per test. Its server state, activity and windows are what every helper below
     * reads, so none of them can be used outside a running test.
     */
    @Rule
    public final AppHarness app = new AppHarness();

    @Test
    public void categoriesBrandsAtoZAndSearch() {
        // Each seeded red brand gets id 20 plus its index, so 安化红 is 20 and 滇红金芽 is 26. They give
        // the red page enough names to check both the A–Z order and the side index.
        String[] red = {"安化红", "白琳工夫", "茗香阁", "梅占红", "祁门红茶", "正山小种", "滇红金芽"};
        for (int i = 0; i < red.length; i++) {
            // The row is built as JSON text. category 2 puts the brand on the second category
            // page, and description and cover stay empty strings.
            app.server.state().table("brands").add(new JsonParser().parse("{\"id\": " + (20 + i) + ", \"name\": \"" + red[i] + "\", \"description\": \"\", \"cover\": \"\", \"category\": 2}").getAsJsonObject());
        }
        // Launch comes after seeding so that the first brand list the app loads already holds the
        // seven rows.
        app.launch();
        app.clickText("品牌");
        // The green category label is the sign that the category tabs have loaded. The larger
        // limit leaves room for the cold start of the activity.
        assertTrue(app.waitForText("绿茶品牌", 10000));
        assertTrue(AppHarness.windowTexts().containsAll(List.of("关注的", "红茶品牌")));
        // The tab fragment is found by class anywhere in the fragment tree, and find fails the
        // test if it is absent.
        BrandFragment brand = find(BrandFragment.class);
        // a guest follows nothing: the pager moves once to the first category
        assertTrue(app.waitUntil(() -> brand.content_vp.getCurrentItem() == 1, 5000));
        // Page 0 of the pager is the followed page, so page 1 is the first category. The cast
        // fails the test if another fragment type holds that page.
        BrandFragmentListItem green = (BrandFragmentListItem) fragmentAt(brand, 1);
        RecyclerView list = green.getView().findViewById(R.id.third_tab_child_two_content_rv);
        assertTrue(app.waitUntil(() -> rowTitles(list).size() == 3, 5000));
        // These three names come from the server's own data, in the order the server serves them,
        // before any sorting.
        assertEquals(List.of("山间茶园", "八马茶业", "竹叶青"), rowTitles(list));

        // a tap on the current tab sorts A–Z and shows the side index
        app.clickText("绿茶品牌");
        // After the tap the same names come back sorted by pinyin initial: 八 (bā), 山 (shān), 竹
        // (zhú) give B, S, Z.
        assertEquals(List.of("八马茶业", "山间茶园", "竹叶青"), rowTitles(list));
        WaveSideBar side = green.getView().findViewById(R.id.side_bar);
        assertEquals(View.VISIBLE, side.getVisibility());
        // a pull to refresh keeps the A–Z order
        app.pull(green.getView().findViewById(R.id.brand_list_content_root_ns), 800);
        assertTrue(app.answered(5000));
        assertEquals(List.of("八马茶业", "山间茶园", "竹叶青"), rowTitles(list));
        // a tap in the A–Z list opens the brand shown there
        app.clickText("八马茶业");
        assertTrue(app.waitUntil(() -> app.top() instanceof BrandDetailFragment, 5000));
        // Either the brand's text shows, or the header already holds the name. The next assertion
        // then insists on the name itself.
        assertTrue(app.waitForText("铁观音与绿茶", 5000) || headerTitle().equals("八马茶业"));
        assertEquals("八马茶业", headerTitle());
        back();
        // a first tap on another tab only opens it: its brands load in their own order, a tap opens one
        app.clickText("红茶品牌");
        // The red category is pager page 2. Its list is looked up only after the tap, once that
        // page is the one shown.
        RecyclerView reds = fragmentAt(brand, 2).getView().findViewById(R.id.third_tab_child_two_content_rv);
        // Only the head is checked: 红韵茶坊 has to lead the server order even though seven seeded
        // names were added to the category.
        assertTrue(app.waitUntil(() -> rowTitles(reds).indexOf("红韵茶坊") == 0, 5000));
        app.clickText("红韵茶坊");
        assertTrue(app.waitUntil(() -> app.top() instanceof BrandDetailFragment && headerTitle().equals("红韵茶坊"), 5000));
        back();
        // in A–Z every Chinese name goes under its pinyin initial, 茗 (míng) too, and the index letter M scrolls to the M names
        app.clickText("红茶品牌");
        // With A–Z on, the first three names take the initials A, B and D: 安 (ān), 白 (bái), 滇
        // (diān).
        assertEquals(List.of("安化红", "白琳工夫", "滇红金芽"), rowTitles(reds).subList(0, 3));
        View index = fragmentAt(brand, 2).getView().findViewById(R.id.side_bar);
        // A synthetic ACTION_DOWN at the bar's horizontal middle. Its y of height × 12.5 / 27 is
        // the middle of the thirteenth of 27 equal bands, e.g. 250 px on a 540 px bar.
        long t = android.os.SystemClock.uptimeMillis();
        index.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, index.getWidth() / 2f, index.getHeight() * 12.5f / 27, 0));
        // After the jump the list's first shown rows are the two M names, followed by 祁 (qí) from
        // the next initial.
        assertEquals(List.of("茗香阁", "梅占红", "祁门红茶"), rowTitles(reds).subList(0, 3));

        // local name search over the loaded brands
        EditText search = brand.getView().findViewById(R.id.send_mode_content_et);
        search.setText("竹");
        RecyclerView results = brand.getView().findViewById(R.id.send_mode_search_result_rc);
        // A one-character query keeps only the loaded name that contains it.
        assertEquals(List.of("竹叶青"), rowTitles(results));
        search.setText("乌龙");
        // A query that matches no loaded brand leaves the result list hidden. The window texts go
        // into the failure message.
        assertTrue(AppHarness.windowTexts().toString(), results.getVisibility() != View.VISIBLE);
    }

    @Test
    public void followAndUnfollowBrandFromListsAndHeader() {
        // Signing in before openBrandTab means the first launch already runs as user 1.
        app.signIn(1);
        BrandFragment brand = openBrandTab();
        // As for a guest, the pager settles on page 1, the first category.
        assertTrue(app.waitUntil(() -> brand.content_vp.getCurrentItem() == 1, 5000));
        RecyclerView list = fragmentAt(brand, 1).getView().findViewById(R.id.third_tab_child_two_content_rv);
        assertTrue(app.waitUntil(() -> rowTitles(list).size() == 3, 5000));
        // in the A–Z view the second row is 山间茶园: its button follows that brand
        app.clickText("绿茶品牌");
        // Position 1 of the sorted list is 山间茶园, whose brand id the followsBrand check below takes
        // to be 1.
        TextView join = row(list, 1).findViewById(R.id.third_tab_child_one_item_join_tv);
        join.performClick();
        assertTrue(app.waitUntil(() -> followsBrand(1, 1), 5000));
        assertEquals("已关注", join.getText().toString());
        // Brand 3 stays unfollowed, so only the tapped row's brand changed on the server.
        assertFalse(followsBrand(1, 3));

        // the brand header shows the follow; its button unfollows, then follows again
        app.clickText("山间茶园");
        // Both conditions are awaited together, as the header title is filled in after the page is
        // already on top.
        assertTrue(app.waitUntil(() -> app.top() instanceof BrandDetailFragment && headerTitle().equals("山间茶园"), 5000));
        View header = ((Fragment) app.top()).getView();
        TextView headerJoin = header.findViewById(R.id.third_tab_class_item_join_tv);
        assertEquals("已关注", headerJoin.getText().toString());
        // The follower count on the header reads 1 after the single follow made above.
        assertEquals("1", ((TextView) header.findViewById(R.id.third_tab_child_class_join_counts_tv)).getText().toString());
        // Each header tap flips the follow on the server, and the label follows: 关注 after
        // unfollowing, then following again.
        headerJoin.performClick();
        assertTrue(app.waitUntil(() -> !followsBrand(1, 1), 5000));
        assertEquals("关注", headerJoin.getText().toString());
        headerJoin.performClick();
        assertTrue(app.waitUntil(() -> followsBrand(1, 1), 5000));
        back();

        // the followed page lists it; its button unfollows and the row goes
        app.clickText("关注的");
        // Page 0 is the followed page. Its list uses a different RecyclerView id from the category
        // pages.
        RecyclerView followed = fragmentAt(brand, 0).getView().findViewById(R.id.third_tab_child_one_content_rv);
        assertTrue(app.waitUntil(() -> rowTitles(followed).equals(List.of("山间茶园")), 5000));
        row(followed, 0).findViewById(R.id.third_tab_child_one_item_join_tv).performClick();
        assertTrue(app.waitUntil(() -> !followsBrand(1, 1), 5000));
        // Unfollowing from this page removes the row itself, not only the button state.
        assertTrue(app.waitUntil(() -> rowTitles(followed).isEmpty(), 5000));
    }

    @Test
    public void brandDetailReviewsPagingPinnedLikeShareBlockAndOpen() {
        // Eleven reviews of product 1 by user 2, each graded 4, created at 1700100001 through
        // 1700100011. Together with the two below, the brand has 13 reviews.
        for (int i = 1; i <= 11; i++) addReview(2, 1, "评测" + i, 4, 0, 1700100000 + i);
        // settop 1 marks the pinned review. Its time is older than every other, so only the flag
        // can put it at the head.
        int pinned = addReview(2, 1, "置顶评测", 5, 1, 1700000001);
        // User 3's review has the newest time, 1700200000, so it is the first ordinary row, at
        // position 1 just after the head.
        int one = addReview(3, 1, "好", 3, 0, 1700200000);
        app.signIn(1);
        BrandFragment brand = openBrandTab();
        RecyclerView list = fragmentAt(brand, 1).getView().findViewById(R.id.third_tab_child_two_content_rv);
        assertTrue(app.waitUntil(() -> rowTitles(list).size() == 3, 5000));
        app.clickText("山间茶园");
        assertTrue(app.waitUntil(() -> app.top() instanceof BrandDetailFragment, 5000));
        BrandDetailFragment detail = (BrandDetailFragment) app.top();
        // The reviews tab is a child fragment of the detail page, found by class in the detail's
        // own child manager.
        BrandDetailItemFragment reviewsTab = find(detail.getChildFragmentManager().getFragments(), BrandDetailItemFragment.class);
        RecyclerView reviews = reviewsTab.getView().findViewById(R.id.third_tab_class_child_rv);
        // the pinned review heads the list; the one-character title is a row like the others
        assertTrue(app.waitUntil(() -> reviews.getAdapter().getItemCount() == 11, 8000));
        assertTrue(app.waitForText("置顶", 3000));
        assertTrue(AppHarness.windowTexts().contains("置顶评测"));
        // Laid out first so that row 1 is bound. The row's texts go into the failure message.
        layout(reviews);
        assertTrue(texts(row(reviews, 1)).toString(), texts(row(reviews, 1)).stream().anyMatch(t -> t.contains("好")));
        // paging: the end of the list loads page 2 (13 reviews: 10 + 3)
        scrollToEnd(reviews);
        // 14 items: all 13 reviews plus the extra item.
        assertTrue(app.waitUntil(() -> reviews.getAdapter().getItemCount() == 14, 8000));

        // like the newest review from its row
        reviews.scrollToPosition(0);
        layout(reviews);
        row(reviews, 1).findViewById(R.id.one_tab_rv_item_sub_ll).performClick();
        assertTrue(app.waitUntil(() -> app.server.state().praised("topic", one, 1), 5000));
        // The row's like count turns to 1 once the praise is stored.
        assertEquals("1", ((TextView) row(reviews, 1).findViewById(R.id.one_tab_rv_item_sup_tv)).getText().toString());

        // share it to WeChat: the share reward call follows
        installApp("com.tencent.mm");
        row(reviews, 1).findViewById(R.id.one_tab_rv_item_share_ll).performClick();
        app.clickText("微信");
        // The share table is matched as text, and record_id is stored there as a string.
        assertTrue(app.waitUntil(() -> app.server.state().table("shares").toString().contains("\"record_id\":\"" + one + "\""), 5000));

        // block it: the row goes and the server keeps the report (type 11)
        int reports = app.server.state().table("reports").size();
        row(reviews, 1).findViewById(R.id.add_black_iv).performClick();
        app.clickText("不感兴趣");
        assertTrue(app.waitUntil(() -> app.server.state().table("reports").size() == reports + 1, 5000));
        JsonObject report = app.server.state().table("reports").get(reports);
        assertEquals(one, report.get("record_id").getAsInt());
        assertEquals(11, report.get("type").getAsInt());
        // One row fewer after the block: 14 − 1 = 13.
        assertEquals(13, reviews.getAdapter().getItemCount());

        // open the pinned review from the header
        row(reviews, 0);
        app.clickText("置顶评测");
        assertTrue(app.waitUntil(() -> app.top() instanceof BrandCommentDetailFragment, 5000));
        // The opened page receives the pinned review's id in its TOPIC_ID argument.
        assertEquals(pinned, ((Fragment) app.top()).getArguments().getInt("TOPIC_ID"));
        back();
        // open the author's page and a label from a row
        layout(reviews);
        row(reviews, 1).findViewById(R.id.one_tab_rv_item_head_iv).performClick();
        assertTrue(app.waitUntil(() -> app.top() instanceof FriendsFragment, 5000));
        back();
        layout(reviews);
        ViewGroup labels = row(reviews, 1).findViewById(R.id.ll_tab_item_one_tab);
        // The first label is the 高山 keyword that addReview writes on every review.
        labels.getChildAt(0).performClick();
        assertTrue(app.waitUntil(() -> app.top() instanceof SameTabFragment, 5000));
    }

    @Test
    public void productsDetailReviewsFavouriteAndQuickGrade() {
        // Two reviews of product 1, graded 4 and 2. The product's average is therefore (4 + 2) / 2
        // = 3.0 over 2 graders.
        addReview(2, 1, "云雾初尝", 4, 0, 1700100001);
        addReview(3, 1, "一般般", 2, 0, 1700100002);
        // A product of brand 1 with no craft or size fields. The end of the test opens it.
        app.server.state().table("products").add(new JsonParser().parse("{\"id\": 9, \"brand_id\": 1, \"title\": \"野生白茶\", \"description\": \"散茶\", \"picture\": \"\"}").getAsJsonObject());
        app.signIn(1);
        BrandProductDetailFragment product = openProduct("山间茶园", "高山云雾");
        View head = product.getView();
        RecyclerView reviews = head.findViewById(R.id.tea_detail_list);
        // The grade line is awaited first: the 3.0 comes from the two seeded grades.
        assertTrue(app.waitUntil(() -> AppHarness.windowTexts().contains("综合评分：3.0分"), 5000));
        List<String> shown = AppHarness.windowTexts();
        // All window texts go into the failure message if any of the header lines is missing.
        assertTrue(shown.toString(), shown.containsAll(List.of("高山云雾", "工艺：手工炒青", "品牌：山间茶园", "2人评分", "规格：250g/罐", "高山，清香")));
        // its reviews under the header
        assertTrue(app.waitUntil(() -> reviews.getAdapter().getItemCount() == 3, 5000));
        // the picture opens the viewer
        layout(reviews);
        // Position 0 is the header, and its picture view opens the viewer.
        row(reviews, 0).findViewById(R.id.tea_detail_img).performClick();
        assertTrue(app.waitUntil(() -> app.top() instanceof SeeBigPicFragment, 5000));
        back();

        // favourite, then take it back (or the other way round, when a seed row holds the favourite already)
        boolean favourite = favourited(1, "product", 1);
        head.findViewById(R.id.brand_tea_detail_collection_ll).performClick();
        assertTrue(app.waitUntil(() -> favourited(1, "product", 1) != favourite, 5000));
        head.findViewById(R.id.brand_tea_detail_collection_ll).performClick();
        assertTrue(app.waitUntil(() -> favourited(1, "product", 1) == favourite, 5000));

        // quick grade: five stars and 20 characters; the header and the reviews reload
        head.findViewById(R.id.brand_tea_detail_point_ll).performClick();
        // The quick-grade popup names the product with a leading @.
        assertTrue(app.waitForText("@高山云雾", 3000));
        clickId(R.id.pop_point_start_five);
        EditText text = findInWindows(R.id.pop_point_content_et);
        text.setText("香气高扬，滋味鲜爽，叶底嫩绿，耐泡度也不错。");
        clickId(R.id.pop_point_send_tv);
        // Four items: the header and three reviews after the reload.
        assertTrue(app.waitUntil(() -> reviews.getAdapter().getItemCount() == 4, 5000));
        // The last row of topics is the grade just sent: user 1, five stars, product 1.
        JsonObject graded = app.server.state().table("topics").get(app.server.state().table("topics").size() - 1);
        assertEquals(1, graded.get("uid").getAsInt());
        assertEquals(5, graded.get("grade").getAsInt());
        assertEquals(1, graded.get("product_id").getAsInt());
        // The new average is (4 + 2 + 5) / 3 = 3.67, shown with one decimal as 3.7.
        assertTrue(app.waitUntil(() -> AppHarness.windowTexts().contains("综合评分：3.7分"), 5000));
        assertTrue(AppHarness.windowTexts().contains("3人评分"));

        // a product given without craft or size shows them empty, not null
        back();
        // After going back, the brand page is on top. Its product tab fragment is found by class
        // among that page's children.
        RecyclerView list = find(((Fragment) app.top()).getChildFragmentManager().getFragments(), BrandDetailProductItemFragment.class).getView().findViewById(R.id.third_tab_class_child_rv);
        // Three product rows: the brand's existing products plus 野生白茶.
        assertTrue(app.waitUntil(() -> list.getAdapter().getItemCount() == 3, 5000));
        // Row 2 is taken to be the product seeded above, the last of the three.
        row(list, 2).performClick();
        assertTrue(app.waitUntil(() -> app.top() instanceof BrandProductDetailFragment && texts(((Fragment) app.top()).getView()).contains("品牌：山间茶园"), 5000));
        // The craft and size labels show with nothing after the colon.
        assertTrue(texts(((Fragment) app.top()).getView()).containsAll(List.of("野生白茶", "工艺：", "规格：")));
    }

    @Test
    public void productReviewsPageAgainAfterAGrade() {
        // Eleven reviews whose author alternates: 2 + i % 2 gives user 3 for odd i and user 2 for
        // even i.
        for (int i = 1; i <= 11; i++) addReview(2 + i % 2, 1, "评测" + i, 4, 0, 1700100000 + i);
        app.signIn(1);
        BrandProductDetailFragment product = openProduct("山间茶园", "高山云雾");
        RecyclerView reviews = product.getView().findViewById(R.id.tea_detail_list);
        // 11 items: a first page of 10 reviews plus the extra item.
        assertTrue(app.waitUntil(() -> reviews.getAdapter().getItemCount() == 11, 5000));
        scrollToEnd(reviews);
        // Scrolling alone is not enough. The drag goes to the list's parent, which handles the
        // load-more gesture.
        pullUp((View) reviews.getParent());
        // 12 items: all 11 reviews plus the extra item.
        assertTrue(app.waitUntil(() -> reviews.getAdapter().getItemCount() == 12, 5000));
        // a quick grade reloads page 1 (10 of 12 reviews); the end loads page 2 again
        product.getView().findViewById(R.id.brand_tea_detail_point_ll).performClick();
        clickId(R.id.pop_point_start_five);
        ((EditText) findInWindows(R.id.pop_point_content_et)).setText("香气高扬，滋味鲜爽，叶底嫩绿，耐泡度也不错。");
        clickId(R.id.pop_point_send_tv);
        // With the new grade there are 12 reviews. Page 1 again holds 10, which makes 11 items.
        assertTrue(app.waitUntil(() -> reviews.getAdapter().getItemCount() == 11, 5000));
        scrollToEnd(reviews);
        pullUp((View) reviews.getParent());
        // 13 items: all 12 reviews plus the extra item, so page 2 loads again after the reset.
        assertTrue(app.waitUntil(() -> reviews.getAdapter().getItemCount() == 13, 5000));
    }

    @Test
    public void reviewDetailCommentsLikesFavouriteFollowRewardReplyReportShare() {
        // The review's author is user 2, and its grade is 5.
        int review = addReview(2, 1, "回甘明显的高山茶", 5, 0, 1700300000);
        int[] added = new int[18];
        // Comments 1 to 17 on the review. Every third one (3, 6, 9, 12, 15) is by user 2, the
        // author, and the rest are by user 3. added is sized 18 so that added[i] is comment i's
        // id.
        for (int i = 1; i <= 17; i++) added[i] = addComment(review, i % 3 == 0 ? 2 : 3, "第" + i + "条评论", 0);
        // other areas' seed rows may already hold user 1's follow of the author
        boolean following = app.server.state().follows(1, 2);
        // Baselines: the reply will be comments row comments0, and the leaf gifts will raise
        // rewards to rewards + 1 and rewards + 2.
        int comments0 = app.server.state().table("comments").size(), rewards = app.server.state().table("rewards").size();
        app.signIn(1);
        BrandCommentDetailFragment detail = openReview("山间茶园");
        View root = detail.getView();
        assertTrue(app.waitUntil(() -> text(root, R.id.tv_title_first_tab_child).equals("回甘明显的高山茶"), 5000));
        assertTrue(text(root, R.id.webview_content_first_tab_child).contains("汤色清亮"));
        // comments: page 1 of 2 under the header, the page label opens its picker, the end loads page 2
        RecyclerView comments = root.findViewById(R.id.first_tab_child_coms_rv);
        // 16 items: the header and a first page of 15 comments.
        assertTrue(app.waitUntil(() -> comments.getAdapter().getItemCount() == 16, 5000));
        // The label reads 1/2: 17 comments at 15 a page fill two pages.
        assertEquals("1/2", text(root, R.id.first_tab_child_page_tv));
        root.findViewById(R.id.first_tab_child_page_tv).performClick();
        // The page picker popup shows its first-page and last-page entries.
        assertTrue(AppHarness.windowTexts().toString(), AppHarness.windowTexts().containsAll(List.of("首页", "尾页")));
        scrollToEnd(comments);
        pullUp((View) comments.getParent());
        // 18 items: all 17 comments plus the header.
        assertTrue(app.waitUntil(() -> comments.getAdapter().getItemCount() == 18, 5000));
        assertEquals("2/2", text(root, R.id.first_tab_child_page_tv));

        // the author's tab: a reply there quotes the author's comment
        row(comments, 0);
        root.findViewById(R.id.first_tab_child_com_user_tv).performClick();
        // The author's tab holds 6 items: the 5 comments by user 2 plus the header.
        assertTrue(app.waitUntil(() -> comments.getAdapter().getItemCount() == 6, 5000));
        // Row 1 is the author's first comment, 第3条评论. That is why the reply's parent has to be
        // added[3].
        row(comments, 1).findViewById(R.id.iv_comment_item_first_tab_child).performClick();
        assertTrue(app.waitUntil(() -> app.top() instanceof ReplyPostFragment, 5000));
        View reply = ((Fragment) app.top()).getView();
        assertTrue(text(reply, R.id.reply_user_name_tv).contains("茶馆编辑"));
        assertTrue(text(reply, R.id.reply_user_content_tv).contains("第3条评论"));
        ((EditText) reply.findViewById(R.id.et_title_fragment_post)).setText("同意，这款茶的回甘确实好");
        reply.findViewById(R.id.tv_send_fragment_post).performClick();
        // Sending closes the editor, and the detail page is on top again.
        assertTrue(app.waitUntil(() -> app.top() == detail, 5000));
        // The first comments row written after the baseline is the reply.
        JsonObject sent = app.server.state().table("comments").get(comments0);
        assertEquals("同意，这款茶的回甘确实好", sent.get("content").getAsString());
        assertEquals(added[3], sent.get("parent_id").getAsInt());
        assertEquals(1, sent.get("uid").getAsInt());

        // like a comment of the 全部 tab, once the comments have come back after the reply
        // both reloads of the author's tab (return and reply) must be in: a late one would fill the 全部 list
        assertTrue(app.waitUntil(() -> comments.getAdapter().getItemCount() > 0, 5000));
        assertTrue(app.answered(5000));
        row(comments, 0);
        // Back to the 全部 tab once both reloads are in.
        root.findViewById(R.id.first_tab_child_com_all_tv).performClick();
        // the reply emptied the 全部 list; its page 1 comes back (the author's tab holds fewer rows)
        assertTrue(app.waitUntil(() -> comments.getAdapter().getItemCount() >= 16, 5000));
        // The like goes to the first comment row, under the header.
        row(comments, 1).findViewById(R.id.iv_like_item_first_tab_child).performClick();
        // The praises table is matched as text for a praise on a comment.
        assertTrue(app.waitUntil(() -> app.server.state().table("praises").toString().contains("\"model\":\"comment\""), 5000));
        // a title shows in the quote box beside the quoted name (茶馆编辑's 官方编辑); a row without a quote shows none,
        // also when the author's tab reuses the rows
        assertTrue(texts(row(comments, 1).findViewById(R.id.ll_quote_item_first_tab_child)).containsAll(List.of("茶馆编辑", "官方编辑")));
        // Checked over every row of the 全部 list first, then again on the author's tab, where the
        // row views are bound anew.
        assertTrue(titlesOnlyInQuotes(comments));
        row(comments, 0);
        root.findViewById(R.id.first_tab_child_com_user_tv).performClick();
        assertTrue(app.waitUntil(() -> comments.getAdapter().getItemCount() == 6, 5000));
        assertTrue(titlesOnlyInQuotes(comments));

        // like the review: the leaf popup opens; 5 leaves go from the reader to the author
        int readerLeaves = app.server.state().find("users", 1).get("score").getAsInt(), authorLeaves = app.server.state().find("users", 2).get("score").getAsInt();
        // Liking the review stores the praise and opens the leaf popup.
        root.findViewById(R.id.iv_like_first_tab_child).performClick();
        assertTrue(app.waitUntil(() -> app.server.state().praised("topic", review, 1), 5000));
        assertEquals("1", text(root, R.id.tv_likenum_first_tab_child));
        // Five leaves are chosen, then confirmed.
        clickId(R.id.ll_give_five_pop_giveleaf);
        clickId(R.id.tv_sure_pop_giveleaf);
        assertTrue(app.waitUntil(() -> app.server.state().table("rewards").size() == rewards + 1, 5000));
        // Scrolls to the top again so that the header's leaf count is bound before it is read.
        row(comments, 0);
        // The gift moves exactly 5: the reader's score drops by 5 and the author's rises by 5.
        assertEquals(readerLeaves - 5, app.server.state().find("users", 1).get("score").getAsInt());
        assertEquals(authorLeaves + 5, app.server.state().find("users", 2).get("score").getAsInt());
        assertTrue(app.waitUntil(() -> text(root, R.id.post_detail_leaves_pt).equals("5"), 3000));
        // a second gift adds to the total shown
        root.findViewById(R.id.post_detail_give_leave_pt).performClick();
        clickId(R.id.ll_give_ten_pop_giveleaf);
        clickId(R.id.tv_sure_pop_giveleaf);
        assertTrue(app.waitUntil(() -> app.server.state().table("rewards").size() == rewards + 2, 5000));
        // The header total adds up: 5 + 10 = 15.
        assertTrue(app.waitUntil(() -> text(root, R.id.post_detail_leaves_pt).equals("15"), 3000));
        // closed and opened again, the popup shows no amount chosen, as its confirm would send none
        root.findViewById(R.id.post_detail_give_leave_pt).performClick();
        clickId(R.id.iv_exit_pop_giveleaf);
        root.findViewById(R.id.post_detail_give_leave_pt).performClick();
        int unchosen = app.activity.getResources().getColor(R.color.color_nogive_leaf);
        // The ten-leaf label shows the unchosen colour, so the earlier choice of ten was not kept.
        assertEquals(unchosen, ((TextView) findInWindows(R.id.tv_give_ten_pop_giveleaf)).getCurrentTextColor());
        // Closes the popup without sending.
        clickId(R.id.tv_nexttime_pop_giveleaf);

        // favourite the review, follow (or unfollow) its author
        root.findViewById(R.id.first_tab_child_collection_iv).performClick();
        assertTrue(app.waitUntil(() -> favourited(1, "topic", review), 5000));
        // The favourite count on the page reads 1.
        assertEquals("1", text(root, R.id.tv_collection_num_first_tab_child));
        root.findViewById(R.id.tv_atention_first_tab_child).performClick();
        // The follow is checked against the state read at the start, since the tap may follow or
        // unfollow.
        assertTrue(app.waitUntil(() -> app.server.state().follows(1, 2) != following, 5000));

        // the likers, the report page
        root.findViewById(R.id.ll_praise_first_tab_child).performClick();
        // The praise row opens the list of likers.
        assertTrue(app.waitUntil(() -> app.top() instanceof PraiseListFragment, 5000));
        back();
        root.findViewById(R.id.tv_report_first_tab_child).performClick();
        assertTrue(app.waitUntil(() -> app.top() instanceof ReportFragment, 5000));
        back();

        // link share to WeChat, then the long screenshot
        root.findViewById(R.id.first_tab_child_share_iv).performClick();
        clickId(R.id.ll_weixin_pop_share);
        assertTrue(app.waitUntil(() -> app.server.state().table("shares").toString().contains("\"model\":\"topic\",\"record_id\":\"" + review + "\""), 5000));
        // The screenshot path: its popup shows a save action and the review title.
        root.findViewById(R.id.first_tab_child_share_iv).performClick();
        app.clickText("截图分享");
        assertTrue(app.waitForText("保存图片", 5000));
        assertTrue(AppHarness.windowTexts().contains("回甘明显的高山茶"));
    }

    @Test
    @org.robolectric.annotation.Config(shadows = AppHarness.Microphone.class)
    public void fullGradedReviewDraftPublishResultAndOpen() throws Exception {
        app.signIn(1);
        BrandProductDetailFragment product = openProduct("山间茶园", "高山云雾");
        assertTrue(app.waitForText("高山云雾", 5000));
        // from the quick-grade popup: four stars and one character carried to the full review
        product.getView().findViewById(R.id.brand_tea_detail_point_ll).performClick();
        // Four stars and one character. send_post carries them to the full editor instead of
        // sending.
        clickId(R.id.pop_point_start_four);
        ((EditText) findInWindows(R.id.pop_point_content_et)).setText("好");
        clickId(R.id.pop_point_send_post);
        assertTrue(app.waitUntil(() -> app.top() instanceof BrandPostingFragment, 5000));
        View posting = ((Fragment) app.top()).getView();
        RecyclerView blocks = posting.findViewById(R.id.post_bbs_edit_content_rv);
        // The first content block holds the carried text.
        assertEquals("好", ((EditText) row(blocks, 0).findViewById(R.id.edit_content)).getText().toString());
        assertEquals("@高山云雾", text(posting, R.id.product_name_tv));
        // leaving keeps a draft
        ((EditText) posting.findViewById(R.id.et_title_fragment_post)).setText("草稿标题");
        // Leaving the editor asks about the draft, and 保存草稿 keeps it.
        posting.findViewById(R.id.ib_back_fragment_post).performClick();
        app.clickText("保存草稿");
        assertTrue(app.waitUntil(() -> app.top() == product, 3000));
        // Drafts are files in the app's external SavePost folder, and exactly one exists after the
        // save.
        File[] drafts = new File(app.activity.getExternalFilesDir(null), "SavePost").listFiles();
        assertEquals(1, drafts.length);
        // The draft file's text goes into the failure message when the title is missing.
        assertTrue(readText(drafts[0]), readText(drafts[0]).contains("草稿标题"));

        // 写评论: no grade yet, so publishing is refused until a star is tapped
        int topics = app.server.state().table("topics").size(), files = app.server.state().files.size();
        // A picture file filled with the given ARGB colour.
        File cup = AppHarness.addPicture("cup.png", 0xff8d6e63);
        product.getView().findViewById(R.id.brand_tea_detail_commit_ll).performClick();
        assertTrue(app.waitUntil(() -> app.top() instanceof BrandPostingFragment, 5000));
        View second = ((Fragment) app.top()).getView();
        ((EditText) second.findViewById(R.id.et_title_fragment_post)).setText("高山云雾长评");
        RecyclerView secondBlocks = second.findViewById(R.id.post_bbs_edit_content_rv);
        ((EditText) row(secondBlocks, 0).findViewById(R.id.edit_content)).setText("豆香浓郁，三泡之后依然有回甘。");
        second.findViewById(R.id.ib_image).performClick();
        app.pickPictures(cup);
        // The picked picture is uploaded on its own, before anything is published.
        assertTrue(app.waitUntil(() -> app.server.state().files.size() == files + 1, 5000));
        // a clip held over two seconds goes with the review
        shadowOf(app.activity.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        second.findViewById(R.id.ib_voice).performClick();
        // Runs pending work so the voice panel and its hold button are shown.
        app.idle();
        View hold = second.findViewById(R.id.voice_view_tv);
        AppHarness.touch(hold, MotionEvent.ACTION_DOWN);
        // A condition that never holds makes waitUntil a fixed pause. 2100 ms keeps the finger
        // down past two seconds.
        app.waitUntil(() -> false, 2100);
        AppHarness.touch(hold, MotionEvent.ACTION_UP);
        // The clip's length shows as 2″.
        assertEquals("2″", text(second, R.id.show_voice_time_tv));
        // Waits for the clip's upload answer.
        assertTrue(app.answered(5000));
        second.findViewById(R.id.ib_label).performClick();
        app.clickText("乌龙");
        second.findViewById(R.id.tv_send_fragment_post).performClick();
        // Without stars, publishing is refused with a toast, and no topic is stored.
        assertEquals("请先打分", ShadowToast.getTextOfLatestToast());
        assertEquals(topics, app.server.state().table("topics").size());
        // the refusal leaves the editor free: no "posting" overlay stays over it
        assertFalse(second.findViewById(R.id.spin_kit_loading_fl).isShown());
        // The stars on the editor page itself count as the grade.
        second.findViewById(R.id.pop_point_start_five).performClick();
        second.findViewById(R.id.tv_send_fragment_post).performClick();
        assertTrue(app.waitUntil(() -> app.server.state().table("topics").size() == topics + 1, 5000));
        // The new topic is the row at index topics, the first one after the baseline.
        JsonObject published = app.server.state().table("topics").get(topics);
        assertEquals("高山云雾长评", published.get("title").getAsString());
        assertEquals(5, published.get("grade").getAsInt());
        assertEquals(1, published.get("product_id").getAsInt());
        assertTrue(published.get("content").getAsString().contains("豆香浓郁"));
        // The uploaded picture is placed in the content as an img tag pointing at the server's
        // /files/ path.
        assertTrue(published.get("content").getAsString(), published.get("content").getAsString().contains("<img src=\"" + app.server.url() + "/files/"));
        // The chosen label goes out as a one-element JSON array.
        assertEquals("[\"乌龙\"]", published.get("keywords").toString());
        // The clip's length goes out as the string "2".
        assertEquals("2", published.get("voice_time").getAsString());
        String voice = published.get("voice").getAsString();
        // voice is a URL. Its last path segment keys the server's files map, and that upload has
        // to be 12 bytes long.
        assertEquals(12, app.server.state().files.get(voice.substring(voice.lastIndexOf('/') + 1)).length);
        // the result popup opens the new review
        assertTrue(app.waitUntil(() -> AppHarness.windowView(R.id.tv_seepost_fragment_sendpostresult) != null, 5000));
        clickId(R.id.tv_seepost_fragment_sendpostresult);
        assertTrue(app.waitUntil(() -> app.top() instanceof BrandCommentDetailFragment, 5000));
        assertTrue(app.waitUntil(() -> AppHarness.windowTexts().contains("高山云雾长评"), 5000));
        // the published review is no draft: only the first one is kept
        assertEquals(1, new File(app.activity.getExternalFilesDir(null), "SavePost").listFiles().length);
    }

    @Test
    public void reviewPicturesDeletedThenAddedArePublishedOnceEach() throws Exception {
        app.signIn(1);
        BrandProductDetailFragment product = openProduct("山间茶园", "高山云雾");
        int topics = app.server.state().table("topics").size(), files = app.server.state().files.size();
        // Three pictures in distinct colours, so each upload is a separate file.
        File[] cups = {AppHarness.addPicture("cup1.png", 0xff8d6e63), AppHarness.addPicture("cup2.png", 0xff6d4c41), AppHarness.addPicture("cup3.png", 0xff4e342e)};
        product.getView().findViewById(R.id.brand_tea_detail_commit_ll).performClick();
        assertTrue(app.waitUntil(() -> app.top() instanceof BrandPostingFragment, 5000));
        View posting = ((Fragment) app.top()).getView();
        ((EditText) posting.findViewById(R.id.et_title_fragment_post)).setText("三张图删两张");
        posting.findViewById(R.id.ib_image).performClick();
        app.pickPictures(cups);
        // All three uploads are stored, and app.answered has to report the server's replies before
        // the blocks are touched.
        assertTrue(app.waitUntil(() -> app.server.state().files.size() == files + 3, 5000));
        assertTrue(app.answered(5000));
        // blocks: text, then each picture with a text under it; delete the first picture, then the last
        RecyclerView blocks = posting.findViewById(R.id.post_bbs_edit_content_rv);
        // Position 1 is the first picture, after the opening text. The test takes the last picture
        // to be at position 4 once the first is gone.
        row(blocks, 1).findViewById(R.id.img_toprecycle_delete).performClick();
        row(blocks, 4).findViewById(R.id.img_toprecycle_delete).performClick();
        // The picture counter reads 1: one of the three is kept.
        assertEquals("1", text(posting, R.id.ib_image_count));
        // one more picture, then publish: the kept picture and the new one, each once
        posting.findViewById(R.id.ib_image).performClick();
        app.pickPictures(AppHarness.addPicture("cup4.png", 0xff3e2723));
        // The fourth picture makes a fourth upload.
        assertTrue(app.waitUntil(() -> app.server.state().files.size() == files + 4, 5000));
        assertTrue(app.answered(5000));
        // Four stars, so publishing is not refused for a missing grade.
        posting.findViewById(R.id.pop_point_start_four).performClick();
        posting.findViewById(R.id.tv_send_fragment_post).performClick();
        assertTrue(app.waitUntil(() -> app.server.state().table("topics").size() == topics + 1, 5000));
        String content = app.server.state().table("topics").get(topics).get("content").getAsString();
        // Collects the src of every img tag in the published content.
        java.util.regex.Matcher img = java.util.regex.Pattern.compile("<img src=\"([^\"]*)\"").matcher(content);
        List<String> images = new ArrayList<>();
        while (img.find()) images.add(img.group(1));
        // Two pictures, the kept one and the new one. The set of size 2 shows neither appears
        // twice.
        assertEquals(content, 2, images.size());
        assertEquals(content, 2, new java.util.HashSet<>(images).size());
    }

    /**
     * Reads the whole file as UTF-8. An IOException becomes an AssertionError, so the test fails
     * with the cause attached.
     */
    private static String readText(File file) {
        try {
            return new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void addProductBehindLoginGate() {
        app.signIn(1);
        BrandFragment brand = openBrandTab();
        // The add button on the tab header opens the add-product form for a signed-in user.
        brand.getView().findViewById(R.id.brand_add_product_iv).performClick();
        assertTrue(app.waitUntil(() -> app.top() instanceof BrandAddProductFragment, 5000));
        View form = ((Fragment) app.top()).getView();
        form.findViewById(R.id.tv_submit_fragment_add_product).performClick();
        // Submitting the empty form is refused with a toast before any request.
        assertEquals("请输入品牌名称", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_brand_fragment_add_product)).setText("八马茶业");
        ((EditText) form.findViewById(R.id.et_product_fragment_add_product)).setText("赛珍珠铁观音");
        ((EditText) form.findViewById(R.id.et_desc_fragment_add_product)).setText("清香型，250g");
        form.findViewById(R.id.tv_submit_fragment_add_product).performClick();
        // Success closes the form and shows the submitted toast.
        assertTrue(app.waitUntil(() -> !(app.top() instanceof BrandAddProductFragment), 5000));
        assertEquals("提交成功，审核后收录", ShadowToast.getTextOfLatestToast());
        // Index 0 takes the request table to be empty before this test, so the request is its
        // first row.
        JsonObject request = app.server.state().table("product_requests").get(0);
        assertEquals("八马茶业", request.get("brand_name").getAsString());
        assertEquals("赛珍珠铁观音", request.get("title").getAsString());
        assertEquals(1, request.get("user_id").getAsInt());
    }

    @Test
    public void shareProductLinkRewardAndScreenshotWithQrCode() {
        app.signIn(1);
        installApp("com.tencent.mm");
        BrandProductDetailFragment product = openProduct("山间茶园", "高山云雾");
        assertTrue(app.waitForText("工艺：手工炒青", 5000));
        // Waiting for the craft line above makes sure the product's details are in before the
        // share popup opens.
        product.getView().findViewById(R.id.tea_datail_share_iv).performClick();
        clickId(R.id.ll_weixin_pop_share);
        // the share reward: once a day for the record, gold 120 + 2
        assertTrue(app.waitUntil(() -> app.server.state().table("shares").size() == 1, 5000));
        // The stored share names the platform, and has product 1's id as the string "1".
        JsonObject share = app.server.state().table("shares").get(0);
        assertEquals("wechat", share.get("platform").getAsString());
        assertEquals("1", share.get("record_id").getAsString());
        // Gold reaches 122 through the reward the comment above gives.
        assertEquals(122, app.server.state().find("users", 1).get("gold").getAsInt());

        // the screenshot: the page and a QR code, then shared as an image
        product.getView().findViewById(R.id.tea_datail_share_iv).performClick();
        // The report entry of the share popup opens the screenshot view.
        clickId(R.id.ll_report_pop_share);
        ImageView code = findInWindows(R.id.shoot_code_img);
        // The QR code image has a drawable once the screenshot view is built.
        assertNotNull(code.getDrawable());
        clickId(R.id.shoot_kline_share);
        clickId(R.id.ll_weixin_pop_share);
        // Sharing the screenshot adds no second share row: the count stays 1.
        assertEquals(1, app.server.state().table("shares").size());
    }

    @Test
    public void guestGatesAndCommentLimit() {
        // A review and seven comments by user 3, seen without signing in.
        int review = addReview(2, 1, "游客看到的评测", 4, 0, 1700300000);
        for (int i = 1; i <= 7; i++) addComment(review, 3, "游客评论" + i, 0);
        BrandFragment brand = openBrandTab();
        RecyclerView list = fragmentAt(brand, 1).getView().findViewById(R.id.third_tab_child_two_content_rv);
        assertTrue(app.waitUntil(() -> rowTitles(list).size() == 3, 5000));
        // following a brand asks for a login first
        row(list, 0).findViewById(R.id.third_tab_child_one_item_join_tv).performClick();
        assertTrue(app.waitUntil(() -> app.top() instanceof LoginFragment, 5000));
        // brand_follows keeps its single existing row, so nothing was stored.
        assertEquals(1, app.server.state().table("brand_follows").size());
        back();
        // so does adding a product
        brand.getView().findViewById(R.id.brand_add_product_iv).performClick();
        assertTrue(app.waitUntil(() -> app.top() instanceof LoginFragment, 5000));
        back();
        // Opens the first brand's first review from the list already shown.
        View root = reviewOf("山间茶园").getView();
        RecyclerView comments = root.findViewById(R.id.first_tab_child_coms_rv);
        // a guest sees the header, five comments and the login footer
        assertTrue(app.waitUntil(() -> comments.getAdapter().getItemCount() == 7, 5000));
        // liking the review asks for a login
        root.findViewById(R.id.iv_like_first_tab_child).performClick();
        assertTrue(app.waitUntil(() -> app.top() instanceof LoginFragment, 5000));
        // No praise on the review is stored under user 0.
        assertFalse(app.server.state().praised("topic", review, 0));
    }

    @Test
    public void gradeAndTextMinimumAndSelfFollowRefused() {
        // A review written by user 1, the user who signs in next.
        int own = addReview(1, 1, "我自己的评测", 4, 0, 1700300000);
        app.signIn(1);
        BrandProductDetailFragment product = openProduct("山间茶园", "高山云雾");
        assertTrue(app.waitForText("工艺：手工炒青", 5000));
        // Baseline, so that every refusal below can be shown to store nothing.
        int topics = app.server.state().table("topics").size();
        // no stars: refused; stars but 19 characters: refused
        product.getView().findViewById(R.id.brand_tea_detail_point_ll).performClick();
        EditText text = findInWindows(R.id.pop_point_content_et);
        // Long enough text but no stars: the grade check refuses first.
        text.setText("这是一段足够长的评价内容，超过二十个字符了吧？");
        clickId(R.id.pop_point_send_tv);
        assertEquals("请先打分", ShadowToast.getTextOfLatestToast());
        clickId(R.id.pop_point_start_three);
        // Exactly 19 characters. The notice counts down to the minimum of 20, so it shows 1
        // missing.
        text.setText("一二三四五六七八九十一二三四五六七八九");
        assertEquals("还需要1字", ((TextView) findInWindows(R.id.pop_point_input_notice_pt)).getText().toString());
        clickId(R.id.pop_point_send_tv);
        assertEquals("评论内容至少20个字", ShadowToast.getTextOfLatestToast());
        // A fixed 300 ms pause. Any stray send would reach the server before the topic count is
        // compared.
        app.waitUntil(() -> false, 300);
        assertEquals(topics, app.server.state().table("topics").size());
        // Closes the popup without sending.
        clickId(R.id.pop_point_exit);

        // one's own review: following its author is refused
        RecyclerView reviews = product.getView().findViewById(R.id.tea_detail_list);
        // 2 items: the header and the one review of user 1.
        assertTrue(app.waitUntil(() -> reviews.getAdapter().getItemCount() == 2, 5000));
        // Row 1 is user 1's own review.
        row(reviews, 1).performClick();
        assertTrue(app.waitUntil(() -> app.top() instanceof BrandCommentDetailFragment, 5000));
        View root = ((Fragment) app.top()).getView();
        assertTrue(app.waitUntil(() -> text(root, R.id.tv_title_first_tab_child).equals("我自己的评测"), 5000));
        root.findViewById(R.id.tv_atention_first_tab_child).performClick();
        // Following oneself is refused with a toast, and no follow row is stored.
        assertEquals("自己不能关注自己", ShadowToast.getTextOfLatestToast());
        assertFalse(app.server.state().follows(1, 1));
        // leaves for one's own review: refused, and the review is not liked either
        root.findViewById(R.id.post_detail_give_leave_pt).performClick();
        clickId(R.id.ll_give_five_pop_giveleaf);
        clickId(R.id.tv_sure_pop_giveleaf);
        // The toast is awaited, since the refusal arrives after the server's answer.
        assertTrue(app.waitUntil(() -> "不能打赏自己".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(app.answered(5000));
        // The refused gift leaves no praise by user 1 on the review.
        assertFalse(app.server.state().praised("topic", own, 1));
    }

    /** From the brand tab: the first category's brand, then its newest review. */
    private BrandCommentDetailFragment openReview(String brandName) {
        // Opens the tab, waits until the first category page shows its three brands, then goes
        // through reviewOf.
        BrandFragment brand = openBrandTab();
        RecyclerView list = fragmentAt(brand, 1).getView().findViewById(R.id.third_tab_child_two_content_rv);
        assertTrue(app.waitUntil(() -> rowTitles(list).size() == 3, 5000));
        return reviewOf(brandName);
    }

    /** From the brand list shown: the brand's newest review. */
    private BrandCommentDetailFragment reviewOf(String brandName) {
        // Taps the brand name among the rows shown, then waits for the brand page.
        app.clickText(brandName);
        assertTrue(app.waitUntil(() -> app.top() instanceof BrandDetailFragment, 5000));
        // The reviews tab is found by class among the brand page's child fragments.
        BrandDetailItemFragment reviewsTab = find(((Fragment) app.top()).getChildFragmentManager().getFragments(), BrandDetailItemFragment.class);
        RecyclerView reviews = reviewsTab.getView().findViewById(R.id.third_tab_class_child_rv);
        // Waits for at least one review and taps position 0. When a review is pinned, that row is
        // the pinned one.
        assertTrue(app.waitUntil(() -> reviews.getAdapter().getItemCount() > 0, 5000));
        row(reviews, 0).performClick();
        assertTrue(app.waitUntil(() -> app.top() instanceof BrandCommentDetailFragment, 5000));
        return (BrandCommentDetailFragment) app.top();
    }

    /**
     * Adds one comment row straight into the server's table and returns its id. parent 0 is passed
     * for top-level comments. Picture and voice stay empty, and praise starts at 0.
     */
    private int addComment(int topic, int uid, String content, int parent) {
        JsonObject comment = new JsonObject();
        int id = nextId("comments");
        comment.addProperty("id", id);
        comment.addProperty("topic_id", topic);
        comment.addProperty("uid", uid);
        comment.addProperty("parent_id", parent);
        comment.addProperty("content", content);
        comment.addProperty("picture", "");
        comment.addProperty("voice", "");
        comment.addProperty("voice_time", 0);
        comment.addProperty("praise", 0);
        // create_time is 1700400000 + id, so later comments get later times: id 5 gets 1700400005.
        comment.addProperty("create_time", 1700400000 + id);
        app.server.state().table("comments").add(comment);
        return id;
    }

    /**
     * Reads a TextView's text. A view of another type fails the cast.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** From the brand tab: the brand of the first category, its 产品 tab, then the product. */
    private BrandProductDetailFragment openProduct(String brandName, String productTitle) {
        // Follows the path tab, first category, brand page, 产品 tab, product. Each step waits for
        // the one before it.
        BrandFragment brand = openBrandTab();
        RecyclerView list = fragmentAt(brand, 1).getView().findViewById(R.id.third_tab_child_two_content_rv);
        assertTrue(app.waitUntil(() -> rowTitles(list).size() == 3, 5000));
        app.clickText(brandName);
        assertTrue(app.waitUntil(() -> app.top() instanceof BrandDetailFragment, 5000));
        assertTrue(app.waitForText("产品", 5000));
        app.clickText("产品");
        // The 产品 page is a child fragment of the brand page, found by class.
        Fragment products = find(((Fragment) app.top()).getChildFragmentManager().getFragments(), BrandDetailProductItemFragment.class);
        RecyclerView list2 = products.getView().findViewById(R.id.third_tab_class_child_rv);
        assertTrue(app.waitUntil(() -> productTitles(list2).contains(productTitle), 5000));
        // The index is taken among the rows laid out, so the product has to be on screen in the
        // list.
        row(list2, productTitles(list2).indexOf(productTitle)).performClick();
        assertTrue(app.waitUntil(() -> app.top() instanceof BrandProductDetailFragment, 5000));
        // the page's own answer has come: its grade line shows
        assertTrue(app.waitUntil(() -> AppHarness.windowTexts().stream().anyMatch(text -> text.startsWith("综合评分")), 5000));
        return (BrandProductDetailFragment) app.top();
    }

    /** The titles and grades the product rows of a brand show. */
    private List<String> productTitles(RecyclerView list) {
        layout(list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.product_name_tv)).getText().toString());
        }
        return titles;
    }

    /** Taps the shown view with this id in the top-most window that has one (popups included). */
    private void clickId(int id) {
        // Taps, then runs pending work so the click's effects are in before the caller goes on.
        findInWindows(id).performClick();
        app.idle();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T findInWindows(int id) {
        View found = AppHarness.windowView(id);
        assertNotNull("no shown view " + id, found);
        return (T) found;
    }

    /** Opens the brand tab from the bottom bar and waits for its category tabs. */
    private BrandFragment openBrandTab() {
        // Launches the activity, so every seed row has to be in place before this call.
        app.launch();
        app.clickText("品牌");
        assertTrue(app.waitForText("绿茶品牌", 10000));
        return find(BrandFragment.class);
    }

    /** A review of a product, as products/grade stores it (a topic with brand_id, product_id and grade). */
    private int addReview(int uid, int productId, String title, int grade, int settop, long created) {
        JsonObject review = new JsonObject();
        int id = nextId("topics");
        review.addProperty("id", id);
        review.addProperty("uid", uid);
        // brand_id is copied from the product's own row, so the review shows under that product's
        // brand.
        review.addProperty("brand_id", app.server.state().find("products", productId).get("brand_id").getAsInt());
        review.addProperty("product_id", productId);
        review.addProperty("grade", grade);
        review.addProperty("settop", settop);
        review.addProperty("title", title);
        // The content is the title followed by a fixed sentence, so every seeded review contains
        // 汤色清亮.
        review.addProperty("content", title + "：汤色清亮，回甘明显，值得一试。");
        JsonArray keywords = new JsonArray();
        // Each review gets the one keyword 高山, which is the label a review row shows first.
        keywords.add("高山");
        review.add("keywords", keywords);
        review.addProperty("create_time", created);
        app.server.state().table("topics").add(review);
        return id;
    }

    /** An id no row of the table has yet. */
    private int nextId(String table) {
        int max = 0;
        for (JsonObject row : app.server.state().table(table)) max = Math.max(max, row.get("id").getAsInt());
        return max + 1;
    }

    /**
     * True when a favourite row matches all three fields: user, model and record.
     */
    private boolean favourited(int user, String model, int record) {
        return app.server.state().table("favorites").stream().anyMatch(f -> f.get("user_id").getAsInt() == user && model.equals(f.get("model").getAsString()) && f.get("record_id").getAsInt() == record);
    }

    private boolean followsBrand(int user, int brandId) {
        // Reads the table under the state object's monitor, so any writer locking the same object
        // cannot change it mid-scan.
        synchronized (app.server.state()) {
            return app.server.state().table("brand_follows").stream().anyMatch(f -> f.get("user_id").getAsInt() == user && f.get("brand_id").getAsInt() == brandId);
        }
    }

    /** Makes the phone report the app (WeChat, QQ) as installed. */
    private void installApp(String packageName) {
        // A bare PackageInfo with only the name set is enough for the shadow package manager to
        // list the app.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** A finger drag upwards over the view (a refresh layout at its end loads more). */
    private void pullUp(View view) {
        // Starts 10 px above the view's bottom. Twenty moves of 40 px, 10 ms apart, go 800 px up,
        // and the lift at +220 ms ends at y − 800.
        long time = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 220, MotionEvent.ACTION_UP, x, y - 800, 0));
        app.idle();
    }

    /**
     * Ten scrolls of 3000 px, 30000 px in all, with pending work run after each so that a load
     * started on the way can react.
     */
    private void scrollToEnd(RecyclerView list) {
        for (int i = 0; i < 10; i++) {
            list.scrollBy(0, 3000);
            app.idle();
        }
    }

    /** Lays the list out at its size on screen, so that its shown rows are bound. */
    private void layout(RecyclerView list) {
        app.idle();
        // A list not yet sized falls back to 1080 × 1920, so measure and layout always get a
        // non-zero size.
        int width = list.getWidth() > 0 ? list.getWidth() : 1080, height = list.getHeight() > 0 ? list.getHeight() : 1920;
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getLeft() + width, list.getTop() + height);
    }

    /** The view shown at this adapter position. */
    private View row(RecyclerView list, int position) {
        // Scrolls first so that the position is among the bound rows. A position that still has no
        // holder fails the test.
        list.scrollToPosition(position);
        layout(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /** Whether every comment row that shows a title shows its quote box too. */
    private boolean titlesOnlyInQuotes(RecyclerView comments) {
        // Starts at 1, skipping position 0. Returns false at the first row that shows a title
        // without its quote box.
        for (int i = 1; i < comments.getAdapter().getItemCount(); i++) {
            View comment = row(comments, i);
            if (comment.findViewById(R.id.tv_identity_item_first_tab_child).isShown() && !comment.findViewById(R.id.ll_quote_item_first_tab_child).isShown()) return false;
        }
        return true;
    }

    private static List<String> texts(View view) {
        // Delegates to the harness's text collector.
        return AppHarness.texts(view);
    }

    /** Lets the screen on top get its answers (other areas' paths), then goes back. */
    private void back() {
        // A fixed 500 ms pause, using a condition that never holds, before the back press.
        app.waitUntil(() -> false, 500);
        app.activity.onBackPressed();
        app.idle();
    }

    private String headerTitle() {
        // Fails unless the top screen is a fragment whose view has the brand header title.
        return ((android.widget.TextView) ((Fragment) app.top()).getView().findViewById(R.id.third_tab_child_class_title_tv)).getText().toString();
    }

    /** The brand names of the rows a brand list shows, in order. */
    private List<String> rowTitles(RecyclerView list) {
        // Rows without the title view are skipped, so only brand rows are listed, in screen order.
        layout(list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.TextView title = list.getChildAt(i).findViewById(R.id.third_tab_child_one_item_title_tv);
            if (title != null) titles.add(title.getText().toString());
        }
        return titles;
    }

    private Fragment fragmentAt(BrandFragment brand, int page) {
        // The pager's pages are children of the tab fragment. A page's tag ends in ":" and its
        // position.
        ViewPager pager = brand.content_vp;
        for (Fragment f : brand.getChildFragmentManager().getFragments()) {
            // A page counts only if its view sits directly in this pager, so fragments from other
            // screens are not picked up.
            if (f.getTag() != null && f.getTag().endsWith(":" + page) && f.getView() != null && f.getView().getParent() == pager) return f;
        }
        throw new AssertionError("no page " + page);
    }

    /** The first fragment of this class anywhere in the activity's fragment tree. */
    private <T extends Fragment> T find(Class<T> type) {
        // Searches from the activity's top-level fragments and fails the test when none is of the
        // type.
        T found = find(app.activity.getSupportFragmentManager().getFragments(), type);
        assertNotNull(type.getSimpleName(), found);
        return found;
    }

    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        // Depth first: each fragment is checked, then its children, before the next sibling, so
        // the first match in that order wins.
        for (Fragment f : fragments) {
            if (type.isInstance(f)) return type.cast(f);
            T inner = find(f.getChildFragmentManager().getFragments(), type);
            if (inner != null) return inner;
        }
        return null;
    }
}
