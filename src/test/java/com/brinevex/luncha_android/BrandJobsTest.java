package com.brinevex.luncha_android;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.brinevex.luncha_android.ui.fragment.brand.BrandDetailFragment;
import com.brinevex.luncha_android.ui.fragment.brand.BrandFragment;
import com.brinevex.luncha_android.ui.fragment.brand.BrandFragmentListItem;
import com.brinevex.luncha_android.ui.fragment.five.LoginFragment;
import com.brinevex.luncha_android.ui.view.WaveSideBar;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The brand tab (third tab): brands, products and reviews, from MainActivity against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class BrandJobsTest {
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
    public void categoriesBrandsAtoZAndSearch() {
        app.launch();
        app.clickText("品牌");
        assertTrue(app.waitForText("绿茶品牌", 10000));
        assertTrue(AppHarness.windowTexts().containsAll(List.of("关注的", "红茶品牌")));
        BrandFragment brand = find(BrandFragment.class);
        // a guest follows nothing: the pager moves once to the first category
        assertTrue(app.waitUntil(() -> brand.content_vp.getCurrentItem() == 1, 5000));
        BrandFragmentListItem green = (BrandFragmentListItem) fragmentAt(brand, 1);
        RecyclerView list = green.getView().findViewById(R.id.third_tab_child_two_content_rv);
        assertTrue(app.waitUntil(() -> rowTitles(list).size() == 3, 5000));
        assertEquals(List.of("山间茶园", "八马茶业", "竹叶青"), rowTitles(list));

        // a tap on the current tab sorts A–Z and shows the side index
        app.clickText("绿茶品牌");
        assertEquals(List.of("八马茶业", "山间茶园", "竹叶青"), rowTitles(list));
        WaveSideBar side = green.getView().findViewById(R.id.side_bar);
        assertEquals(View.VISIBLE, side.getVisibility());
        // a tap in the A–Z list opens the brand shown there
        app.clickText("八马茶业");
        assertTrue(app.waitUntil(() -> app.top() instanceof BrandDetailFragment, 5000));
        assertTrue(app.waitForText("铁观音与绿茶", 5000) || headerTitle().equals("八马茶业"));
        assertEquals("八马茶业", headerTitle());
        app.activity.onBackPressed();
        app.idle();

        // local name search over the loaded brands
        EditText search = brand.getView().findViewById(R.id.send_mode_content_et);
        search.setText("竹");
        RecyclerView results = brand.getView().findViewById(R.id.send_mode_search_result_rc);
        assertEquals(List.of("竹叶青"), rowTitles(results));
        search.setText("乌龙");
        assertTrue(AppHarness.windowTexts().toString(), results.getVisibility() != View.VISIBLE);
    }

    private String headerTitle() {
        return ((android.widget.TextView) ((Fragment) app.top()).getView().findViewById(R.id.third_tab_child_class_title_tv)).getText().toString();
    }

    /** The brand names of the rows a brand list shows, in order. */
    private List<String> rowTitles(RecyclerView list) {
        app.idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.TextView title = list.getChildAt(i).findViewById(R.id.third_tab_child_one_item_title_tv);
            if (title != null) titles.add(title.getText().toString());
        }
        return titles;
    }

    private Fragment fragmentAt(BrandFragment brand, int page) {
        ViewPager pager = brand.content_vp;
        for (Fragment f : brand.getChildFragmentManager().getFragments()) {
            if (f.getTag() != null && f.getTag().endsWith(":" + page) && f.getView() != null && f.getView().getParent() == pager) return f;
        }
        throw new AssertionError("no page " + page);
    }

    /** The first fragment of this class anywhere in the activity's fragment tree. */
    private <T extends Fragment> T find(Class<T> type) {
        T found = find(app.activity.getSupportFragmentManager().getFragments(), type);
        assertNotNull(type.getSimpleName(), found);
        return found;
    }

    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) return type.cast(f);
            T inner = find(f.getChildFragmentManager().getFragments(), type);
            if (inner != null) return inner;
        }
        return null;
    }
}
