/*
 * Shows one category of brands in a RecyclerView inside a parent BrandFragment, fetching the list
 * whenever the page becomes visible, on pull-to-refresh, or when the retry text is tapped. The
 * response is kept in data in server order, and sortList switches the view between that list and
 * sort_data, a copy ordered by first letter. The adapter, the side bar jump and item taps all read
 * from whichever list sort_type selects, so positions stay consistent. Item taps either post an
 * unfollow request or open a detail page through the grandparent MainFragment. onCreateView must
 * run before the visibility callbacks, which use the views and adapter it builds.
 */
package com.brinevex.luncha_android.ui.fragment.brand;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.AnimationUtils;
import com.brinevex.luncha_android.WholeUtils.FirstCharUtil;
import com.brinevex.luncha_android.WholeUtils.WholeUtils;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallback;
import com.brinevex.luncha_android.ui.fragment.MainFragment;
import com.brinevex.luncha_android.ui.fragment.brand.adapter.BrandListRvAdapter;
import com.brinevex.luncha_android.ui.fragment.brand.dataBean.BrandListItemBean;
import com.brinevex.luncha_android.ui.fragment.third.ThirdTabFocusModelFragment;
import com.brinevex.luncha_android.ui.view.WaveSideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

public class BrandFragmentListItem extends SupportFragment {

  private String TAG = "BrandFragmentListItem";
  private static final String MODEL_ID = "MODEL_ID";
  private RecyclerView content_rv;
  private int parent_id;

  private SmartRefreshLayout smartRefreshLayout;
  private List<BrandListItemBean> data;
  private BrandListRvAdapter otherModelRvAdapter;
  private View tab;

  private final String CACHE_TAG = "ThirdTabOtherModelFragment_cache";
  private final String CANCEL_URL = "brands/follow";
  private FrameLayout fl_loading;
  private TextView tv_loadSatate;
  private WaveSideBar waveSideBar;
  /**
   * Makes the cached response reach onSuccess only once per fragment instance; later cache hits
   * are ignored and only network results update the list.
   */
  private boolean isCache = false;
  private View waveSideBar_bg;
  /**
   * Holds the letter-ordered copy built by sortByLetter; while sort_type is SORT_BY_EN, adapter
   * positions index into this list rather than data.
   */
  private List<BrandListItemBean> sort_data = new ArrayList<>();
  private final String MODEL_LIST_URL = "brands/lists";
  private int sort_type = 0;
  private final int SORT_BY_HOT = 0;
  private final int SORT_BY_EN = 1;
  /**
   * Mode codes passed back by the adapter's click callback; only JION is tested here, and every
   * other mode opens the detail page.
   */
  public static final int IMG_ICON = 1;
  public static final int BBS_CONTENT = 2;
  public static final int BBS_MODEL = 3;
  public static final int SUP_ICON = 4;
  public static final int COMMIT_ICON = 5;
  public static final int JION = 6;
  /**
   * Limits copying this category's items into the parent's total_data to the first successful
   * load, so refreshes do not add duplicates.
   */
  private boolean is_add_search_data = true;

  /**
   * The id goes into the arguments Bundle so onCreateView can read it back, including after the
   * system recreates the fragment.
   */
  public static BrandFragmentListItem newInstance(int parent_id) {
    Bundle args = new Bundle();
    args.putInt(MODEL_ID, parent_id);
    BrandFragmentListItem thirdTabFragmentChildOne = new BrandFragmentListItem();
    thirdTabFragmentChildOne.setArguments(args);
    return thirdTabFragmentChildOne;
  }


  /**
   * Reloads the list each time the page is shown and records itself as the parent BrandFragment's
   * current_item; the cast fails if the parent is another type.
   */
  @Override public void onSupportVisible() {
    super.onSupportVisible();
    Log.i(TAG, ">>onSupportVisible>>>parent_id:" + parent_id + "caonima");
    getModelList(parent_id, MainActivity.USER_ID);
    ((BrandFragment) getParentFragment()).current_item = this;
  }

  /**
   * Returns the page to server order when hidden: adapter back to data, side bar hidden, icon
   * reset and sort_type set to hot. tab stays null until sortList has been called.
   */
  @Override public void onSupportInvisible() {
    super.onSupportInvisible();
    Log.i(TAG, ">>onSupportInvisible>>>parent_id:" + parent_id);
    otherModelRvAdapter.setData(data);
    waveSideBar.setVisibility(View.GONE);
    waveSideBar_bg.setVisibility(View.GONE);
    if (tab != null) ((ImageView) tab.findViewById(R.id.tab_img)).
        setImageResource(R.mipmap.sort_default);
    sort_type = SORT_BY_HOT;
  }

  @Override public void onLazyInitView(@Nullable Bundle savedInstanceState) {
    super.onLazyInitView(savedInstanceState);
    Log.i(TAG, ">>onLazyInitView>>>parent_id:" + parent_id);
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.fragment_brand_list_item, container, false);
    // Depends on creation through newInstance, which supplies the MODEL_ID argument.
    parent_id = getArguments().getInt(MODEL_ID);
    Log.i(TAG, ">>parent_id:" + parent_id);
    // initView must come first because initData and initEvent use the views it looks up.
    initView(view);
    initData();
    initEvent();
    return view;
  }

  private void initView(View view) {
    waveSideBar = view.findViewById(R.id.side_bar);
    waveSideBar_bg = view.findViewById(R.id.side_bar_bg);
    smartRefreshLayout = view.findViewById(R.id.brand_list_content_root_ns);
    smartRefreshLayout.setNoMoreData(true);
    fl_loading = view.findViewById(R.id.loading_fl);
    tv_loadSatate = view.findViewById(R.id.loading_tv);
    content_rv = view.findViewById(R.id.third_tab_child_two_content_rv);
  }

  private void initEvent() {
    tv_loadSatate.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        tv_loadSatate.setText("正在加载");
        getModelList(parent_id, MainActivity.USER_ID);
      }
    });
    waveSideBar.setOnSelectIndexItemListener(new WaveSideBar.OnSelectIndexItemListener() {
      @Override public void onSelectIndexItem(String index) {
        Log.i(TAG, ">>>>onSelectIndexItem" + index);
        // Scans sort_data for the first brand whose first letter equals the chosen index and
        // scrolls it to the top. For [Apple, Bravo, Beta] and index B this is position 1; if
        // nothing matches, the list does not move.
        for (int i = 0; i < sort_data.size(); i++) {
          if (FirstCharUtil.first(sort_data.get(i).getBrand_name()).equals(index)) {
            Log.i(TAG, ">>>>onSelectIndexItem" + sort_data.get(i).getBrand_name());
            ((LinearLayoutManager) content_rv.getLayoutManager()).scrollToPositionWithOffset(i, 0);
            break;
          }
        }
      }
    });
    smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
      @Override public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        getModelList(parent_id, MainActivity.USER_ID);
        // finishRefresh runs right after the request is started, so the refresh indicator closes
        // before the response arrives.
        smartRefreshLayout.finishRefresh();
      }
    });
  }

  private void initData() {
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
    content_rv.setLayoutManager(linearLayoutManager);
    otherModelRvAdapter = new BrandListRvAdapter(_mActivity);
    content_rv.setAdapter(otherModelRvAdapter);
    otherModelRvAdapter.setRvItemOnClickInterface(new BrandListRvAdapter.RvItemOnClickInterface() {
      @Override public void RvItemOnClickListener(int mode, int position) {
        if (mode == JION) {
          if (!WholeUtils.NoLogin((MainFragment) getParentFragment().getParentFragment())) {
            // The tapped position belongs to the list currently shown, hence sort_data in letter
            // mode and data otherwise. The unfollow request is sent only when WholeUtils.NoLogin
            // returns false.
            cancelFocus((sort_type == SORT_BY_EN ? sort_data : data).get(position).getBrand_id(), MainActivity.USER_ID);
            Log.i(TAG, ">>>>cancelFocus" + findFragment(ThirdTabFocusModelFragment.class));
          }
        } else {
          ((MainFragment) getParentFragment().getParentFragment()).startBrotherFragment(
              BrandDetailFragment.newInstance((sort_type == SORT_BY_EN ? sort_data : data).get(position).getBrand_id(), parent_id));
        }
      }
    });
  }

  /**
   * Toggles between the two orders. The tab view is kept so onSupportInvisible can reset its icon
   * later.
   */
  public void sortList(View tab) {
    this.tab = tab;
    if (sort_type == SORT_BY_HOT) {
      sortByLetter(data);
      otherModelRvAdapter.setData(sort_data);
      sort_type = SORT_BY_EN;
      waveSideBar.setVisibility(View.VISIBLE);
      waveSideBar_bg.setVisibility(View.VISIBLE);
      ((ImageView) tab.findViewById(R.id.tab_img)).setImageResource(R.mipmap.sort_letter);
    } else {
      otherModelRvAdapter.setData(data);
      waveSideBar.setVisibility(View.GONE);
      waveSideBar_bg.setVisibility(View.GONE);
      ((ImageView) tab.findViewById(R.id.tab_img)).setImageResource(R.mipmap.sort_default);
      sort_type = SORT_BY_HOT;
    }
  }

  /**
   * Builds sort_data from data and orders it by first letter. A null list leaves sort_data as it
   * was.
   */
  private void sortByLetter(List<BrandListItemBean> data) {
    if (data != null) {
      sort_data.clear();
      sort_data.addAll(data);
      // The for-each loop has no index, so i tracks the position; sort_data.get(i) is the same
      // object as modelBean. addAll copies references, so setIndex also changes the beans held in
      // data.
      int i = 0;
      for (BrandListItemBean modelBean : sort_data) {
        Log.i(TAG,
            ">>排序>old:" + modelBean.getBrand_name() + ">>>首字母：" + FirstCharUtil.first(
                modelBean.getBrand_name()));
        sort_data.get(i).setIndex(FirstCharUtil.first(modelBean.getBrand_name()));
        i++;
      }
      //排序数据
      Comparator<BrandListItemBean> listComparator = new Comparator<BrandListItemBean>() {

        // Compares only the index letters and returns 0 for equal letters. Because
        // Collections.sort is stable, brands that share a letter keep their server order. For
        // example, Beta(B) and Apple(A) come out as Apple, Beta.
        @Override public int compare(BrandListItemBean o1, BrandListItemBean o2) {
          if (o1.getIndex().compareTo(o2.getIndex()) > 0) {
            Log.i(TAG, ">>>>排序>0：" + o1.getIndex() + ">>>" + o2.getIndex());
            return 1;
          } else if (o1.getIndex().compareTo(o2.getIndex()) == 0) {
            Log.i(TAG, ">>>>排序<0：" + o1.getIndex() + ">>>" + o2.getIndex());
            return 0;
          } else {
            return -1;
          }
        }
      };

      Collections.sort(sort_data, listComparator);
      for (int j = 0; j < sort_data.size(); j++) {
        Log.i(TAG, ">>>>排序后：" + j + ">>" + sort_data.get(j).getBrand_name());
      }
    }
  }

  public void getModelList(int category, int user_id) {
    // The cache key includes parent_id, so each category caches its own list.
    // FIRST_CACHE_THEN_REQUEST delivers a stored copy first and then the network result.
    OkGo.<GankResponse<List<BrandListItemBean>>>get("https://api.teashop.example/" + MODEL_LIST_URL).cacheKey(
        "brand_list" + String.valueOf(parent_id)).cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
        .params("category", category).params("user_id", user_id)
        .params("access_token", HttpsUtils.ACCESS_TOKEN)
        .execute(new NewsCallback<GankResponse<List<BrandListItemBean>>>() {

          @Override
          public void onSuccess(Response<GankResponse<List<BrandListItemBean>>> response) {
            // Hides the loading overlay with a 400 ms animation, only if it is still showing.
            if (fl_loading != null) {
              if (fl_loading.getVisibility() == View.VISIBLE) {
                AnimationUtils.showAndHiddenAnimation(fl_loading,
                    AnimationUtils.AnimationState.STATE_HIDDEN, 400L);
              }
            }
            data = response.body().data;
            // Re-sorts fresh data in letter mode so the adapter, side bar and click positions all
            // keep using the same list.
            if (sort_type == SORT_BY_EN) sortByLetter(data);
            otherModelRvAdapter.setData(sort_type == SORT_BY_EN ? sort_data : data);
            if (is_add_search_data) {
              ((BrandFragment) getParentFragment()).total_data.addAll(data);
              is_add_search_data = false;
            }
          }

          @Override
          public void onCacheSuccess(Response<GankResponse<List<BrandListItemBean>>> response) {
            super.onCacheSuccess(response);
            // Passes cached data through the normal success path once, so the page fills in before
            // the network reply.
            if (!isCache) {
              onSuccess(response);
              isCache = true;
            }
          }

          @Override
          public void onError(Response<GankResponse<List<BrandListItemBean>>> response) {
            super.onError(response);
            // On failure only the overlay text changes; the overlay stays visible so tapping it
            // can retry.
            tv_loadSatate.setText("加载失败，点击重试");
          }
        });
  }

  private void cancelFocus(int forum_id, int user_id) {
    // Posts the unfollow for one brand id. The reply is only logged, and the displayed list is not
    // reloaded.
    OkGo.<String>post("https://api.teashop.example/" + CANCEL_URL).params("brand_id", forum_id)
        .params("user_id", user_id).params("access_token", HttpsUtils.ACCESS_TOKEN)
        .execute(new StringCallback() {
          @Override public void onSuccess(Response<String> response) {
            Log.i(TAG, ">>>>response:" + response.body());
          }
        });
  }
}
