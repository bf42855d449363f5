/*
 * Shows one brand's detail screen: a header with logo, name, follower and comment counts and a
 * follow toggle, above a pager of comment and product lists. onCreateView reads the brand id from
 * the arguments and binds the views; once the enter animation ends, initData and initEvent wire
 * the pager, tabs and click handlers, and getDetail fetches the brand. The fetched
 * BrandDetailInfoBean is then the state that posting, adding products and following all check
 * before acting. A loading overlay covers the screen until a fetch succeeds and offers
 * tap-to-retry when it fails. getModelInfo and setModelInfo fill the same header from forum data,
 * show up to three moderator avatars and append extra tabs to the titles list that the pager
 * adapter reads directly.
 */
package com.brinevex.luncha_android.ui.fragment.brand;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.ybq.android.spinkit.SpinKitView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.AnimationUtils;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.WholeUtils.WholeUtils;
import com.brinevex.luncha_android.base.BaseBackFragment;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallback;
import com.brinevex.luncha_android.ui.fragment.brand.dataBean.BrandDetailInfoBean;
import com.brinevex.luncha_android.ui.fragment.brand.dataBean.BrandDetailRootBean;
import com.brinevex.luncha_android.ui.fragment.first.FriendsFragment;
import com.brinevex.luncha_android.ui.fragment.search.SearchFragment;
import com.brinevex.luncha_android.ui.fragment.third.PostingFragment;
import com.brinevex.luncha_android.ui.fragment.third.ThirdTabModelDetailsFragmentChild;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.ModelInfoBean;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.ModelInfoRootBean;
import com.brinevex.luncha_android.ui.view.PagerIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener for the three moderator avatars only, which initView registers
 * with this instance; every other view gets its own anonymous listener.
 */
public class BrandDetailFragment extends BaseBackFragment implements View.OnClickListener {
    private String TAG = "BrandDetailFragment";
    private LinearLayout adminer_contennt_ll;
    private ImageView iv_admer_one, iv_admer_two, iv_admer_three;
    private TextView tv_admer_one, tv_admer_two, tv_admer_three;
    private ImageView back_icon;
    private TextView search_et;
    private RelativeLayout search_rl;
    private ImageView send_bbs_tv;
    private ImageButton post_ib;
    private TextView tv_title, tv_count_join, tv_counts_commit;
    private TextView tv_join;
    private TextView tv_administrator;
    private ImageView big_icon;
    private LinearLayout admer_icon_content;
    private ViewPager content_vp;
    /**
     * Relative path appended to the API host by getModelInfo; DETAIL_URL and CANCEL_URL are used
     * the same way.
     */
    private final String MODEL_INFO_URL = "forum/topic_forum_info";
    /**
     * Argument keys shared by both newInstance factories and onCreateView, so they must match
     * exactly or getInt falls back to 0.
     */
    private static final String PARENT_ID = "PARENT_ID";
    private static final String TAB_ID = "TAB_ID";

    private final String DETAIL_URL = "brands/detail";
    private int parent_id;
    private PagerIndicator vp_tab;
    /**
     * Fixed OkGo cache key for the forum-info request, so a cached copy is stored and found under
     * this string alone.
     */
    private String MODEL_INFO_CACHE_TAG = "ThirdTabModelDetailsFragment_model_info";
    private PagerFragmentAdapter pagerFragmentAdapter;
    private SpinKitView loading;
    private FrameLayout loading_fl;
    private TextView loading_notice_tv;
    /**
     * Chooses what the send button opens: 0 starts PostingFragment, any other value starts
     * BrandAddProductFragment.
     */
    private int post_type = 0;
    /**
     * Null until getModelInfo succeeds; the avatar click handler checks it before reading
     * moderators.
     */
    private ModelInfoRootBean modelInfoRootBean;
    /**
     * Null until getDetail receives info; the post, send and follow handlers all show a toast or
     * do nothing while it is null.
     */
    private BrandDetailInfoBean brandDetailInfoBean;

    /**
     * Puts both ids in the arguments bundle; onCreateView reads back only PARENT_ID.
     */
    public static BrandDetailFragment newInstance(int parent_id, int tab_id) {
        Bundle args = new Bundle();
        args.putInt(PARENT_ID, parent_id);
        args.putInt(TAB_ID, tab_id);
        BrandDetailFragment thirdTabModelDetailsFragment = new BrandDetailFragment();
        thirdTabModelDetailsFragment.setArguments(args);
        return thirdTabModelDetailsFragment;
    }


    /**
     * Without TAB_ID in the bundle; a later getInt(TAB_ID) on these arguments would return 0.
     */
    public static BrandDetailFragment newInstance(int parent_id) {
        Bundle args = new Bundle();
        args.putInt(PARENT_ID, parent_id);
        BrandDetailFragment thirdTabModelDetailsFragment = new BrandDetailFragment();
        thirdTabModelDetailsFragment.setArguments(args);
        return thirdTabModelDetailsFragment;
    }

    /**
     * Receiver for refreshSub and refreshCommentNum; while it is null those two methods only log
     * or return.
     */
    public ThirdTabModelDetailsFragmentChild thirdTabModelDetailsFragmentChild;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_brand_detail, container, false);
        // getArguments() must be non-null here, so the fragment has to be created through one of
        // the newInstance factories.
        parent_id = getArguments().getInt(PARENT_ID);
        initView(view);
        post_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The post action continues only when WholeUtils.NoLogin returns false.
                if (!WholeUtils.NoLogin(BrandDetailFragment.this)) {
                    // Posting needs the brand id and name, which exist only after getDetail has
                    // stored the info bean.
                    if (brandDetailInfoBean != null) {
                        start(PostingFragment.newInstance(brandDetailInfoBean.getBrand_id(), brandDetailInfoBean.getBrand_name(), true));
                    } else {
                        Toast.makeText(_mActivity, "未获取到板块信息", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Returns the view wrapped by BaseBackFragment so the screen can be swiped back; the
        // wrapper, not the raw layout, becomes the fragment's view.
        return attachToSwipeBack(view);
    }

    /**
     * Only finds views, sets fonts and registers the avatar clicks; the other listeners are
     * attached later in initData and initEvent, after the enter animation ends.
     */
    private void initView(View view) {
        back_icon = (ImageView) view.findViewById(R.id.third_tab_class_back_iv);
        post_ib = (ImageButton) view.findViewById(R.id.ib_mark_fragment_third_tab);
        big_icon = (ImageView) view.findViewById(R.id.third_tab_class_img_iv);
        vp_tab = (PagerIndicator) view.findViewById(R.id.third_mode_details_fragment_tab);
        content_vp = (ViewPager) view.findViewById(R.id.third_tab_class_content_vp);
        search_et = (TextView) view.findViewById(R.id.third_tab_class_content_et);
        search_rl = (RelativeLayout) view.findViewById(R.id.third_tab_class_content_rl);
        send_bbs_tv = (ImageView) view.findViewById(R.id.third_tab_class_send_bbs_tv);
        tv_title = (TextView) view.findViewById(R.id.third_tab_child_class_title_tv);
        tv_count_join = (TextView) view.findViewById(R.id.third_tab_child_class_join_counts_tv);
        tv_counts_commit = (TextView) view.findViewById(R.id.third_tab_child_class_commit_counts_tv);
        tv_join = (TextView) view.findViewById(R.id.third_tab_class_item_join_tv);
        tv_administrator = (TextView) view.findViewById(R.id.tv_administrator_fragment_third_tab_class);
        admer_icon_content = (LinearLayout) view.findViewById(R.id.third_tab_class_ad_content_ll);
        adminer_contennt_ll = (LinearLayout) view.findViewById(R.id.third_tab_class_ad_ll);
        iv_admer_one = (ImageView) view.findViewById(R.id.iv_head_administrator_one);
        iv_admer_two = (ImageView) view.findViewById(R.id.iv_head_administrator_two);
        iv_admer_three = (ImageView) view.findViewById(R.id.iv_head_administrator_three);
        tv_admer_one = (TextView) view.findViewById(R.id.tv_name_administrator_one);
        tv_admer_two = (TextView) view.findViewById(R.id.tv_name_administrator_two);
        tv_admer_three = (TextView) view.findViewById(R.id.tv_name_administrator_three);
        loading = (SpinKitView) view.findViewById(R.id.loading_sk);
        loading_fl = (FrameLayout) view.findViewById(R.id.loading_fl);
        loading_notice_tv = (TextView) view.findViewById(R.id.loading_tv);
        DensityUtil.setPingFangMedium(tv_admer_one, _mActivity);
        DensityUtil.setPingFangMedium(tv_admer_two, _mActivity);
        DensityUtil.setPingFangMedium(tv_admer_three, _mActivity);
        DensityUtil.setPingFangRegular(search_et, _mActivity);
        DensityUtil.setPingFangRegular(tv_title, _mActivity);
        DensityUtil.setPingFangRegular(tv_count_join, _mActivity);
        DensityUtil.setPingFangRegular(tv_counts_commit, _mActivity);
        DensityUtil.setPingFangRegular(tv_join, _mActivity);
        DensityUtil.setPingFangMedium(tv_administrator, _mActivity);
        iv_admer_one.setOnClickListener(this);
        iv_admer_two.setOnClickListener(this);
        iv_admer_three.setOnClickListener(this);
    }

    public void setIsRefresh(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    /**
     * The same list instance is handed to PagerFragmentAdapter, so tabs appended here by
     * setModelInfo are seen by the adapter once it is notified.
     */
    private List<Pair<String, String>> titles = new ArrayList<>();

    public boolean isRefresh = false;

    /**
     * Installs a factory that builds the two labelled tab views; each call replaces the previous
     * factory.
     */
    private void initTab() {
        vp_tab.setTabViewFactory(new PagerIndicator.TabViewFactory() {
            @Override
            public void addTabs(ViewGroup parent, int currentItemPosition) {
                TextView tab1 = new TextView(_mActivity);
                tab1.setTextSize(TypedValue.COMPLEX_UNIT_PX, _mActivity.getResources().getDimensionPixelSize(R.dimen.x36));
                // split the free width into three gaps: outer margins get a full gap, the space between tabs is shared
                float mg1 = (_mActivity.getWindow().getDecorView().getWidth() - tab1.getPaint().measureText("评论") - tab1.getPaint().measureText("产品")) / 3;
                // Example: a 1080 px wide window with two 72 px labels gives mg1 = (1080 - 72 -
                // 72) / 3 = 312 and mg2 = 156, so the outer margins are 312 and the gap between
                // tabs is 156 + 156 = 312.
                float mg2 = mg1 / 2;
                LinearLayout.LayoutParams tab1_lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tab1_lp.setMargins((int) mg1, 0, (int) mg2, 0);
                tab1.setLayoutParams(tab1_lp);
                tab1.setGravity(Gravity.CENTER);
                tab1.setText("评论");
                parent.addView(tab1);

                TextView tab2 = new TextView(_mActivity);
                LinearLayout.LayoutParams tab2_lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tab2_lp.setMargins((int) mg2, 0, (int) mg1, 0);
                tab2.setTextSize(TypedValue.COMPLEX_UNIT_PX, _mActivity.getResources().getDimensionPixelSize(R.dimen.x36));
                tab2.setGravity(Gravity.CENTER);
                tab2.setLayoutParams(tab2_lp);
                tab2.setText("产品");
                parent.addView(tab2);


            }
        });
    }

    private void initData() {

        // The second value of each pair is the list key passed to BrandDetailItemFragment;
        // position 0 therefore loads "all", while position 1 is always mapped to the product
        // fragment in getItem.
        titles.add(new Pair<String, String>("评论", "all"));
        titles.add(new Pair<String, String>("产品", "picked"));
        pagerFragmentAdapter = new PagerFragmentAdapter(getChildFragmentManager(), titles);
        // Keeps up to four pages on each side of the current one alive, so every tab's fragment
        // stays loaded while swiping among a handful of tabs.
        content_vp.setOffscreenPageLimit(4);
        content_vp.setAdapter(pagerFragmentAdapter);
        // The tab factory must be set before setViewPager, which presumably builds the tabs from
        // it.
        initTab();
        vp_tab.setViewPager(content_vp);

        back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
        search_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(SearchFragment.newInstance(1));
            }
        });
        // Same login and info checks as the post button, then branches on post_type.
        send_bbs_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WholeUtils.NoLogin(BrandDetailFragment.this)) {
                    if (brandDetailInfoBean != null) {
                        if (post_type == 0) {
                            start(PostingFragment.newInstance(brandDetailInfoBean.getBrand_id(), brandDetailInfoBean.getBrand_name(), true));
                        } else {
                            start(BrandAddProductFragment.newInstance());
                        }
                    } else {
                        Toast.makeText(_mActivity, "未获取到板块信息", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


    }

    /**
     * Wires the follow toggle and a page-change listener; both run only after the enter animation,
     * as called from onEnterAnimationEnd.
     */
    private void initEvent() {
        tv_join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WholeUtils.NoLogin(BrandDetailFragment.this)) {
                    if (brandDetailInfoBean != null) {
                        // The UI and the local flag flip first, before the request is sent; for
                        // example a followed brand (1) shows the follow label again and its flag
                        // becomes 0.
                        if (brandDetailInfoBean.getBrand_is_followed() == 1) {
                            tv_join.setText("关注");
                            tv_join.setTextColor(_mActivity.getResources().getColor(R.color.mode_join));
                            tv_join.setBackgroundResource(R.drawable.bg_join_1);
                            brandDetailInfoBean.setBrand_is_followed(0);
                        } else {
                            tv_join.setText("已关注");
                            tv_join.setTextColor(_mActivity.getResources().getColor(R.color.mode_joined));
                            tv_join.setBackgroundResource(R.drawable.bg_joined);
                            brandDetailInfoBean.setBrand_is_followed(1);
                        }
                        if (brandDetailInfoBean != null) {
                            // Sends the same request for follow and unfollow, so the server side
                            // is relied on to toggle the state for this brand and user.
                            setFocus(brandDetailInfoBean.getBrand_id());
                        }
                    }
                }
            }
        });

        content_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Pager setup, listeners and the detail request all wait until the transition has finished;
     * calling initData again would append the two fixed titles a second time.
     */
    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        initData();
        initEvent();
        // Uses the static MainActivity.USER_ID as it is at this moment; a login after this call
        // does not refetch.
        getDetail(parent_id, MainActivity.USER_ID);
    }

    /**
     * There is no cache here. The loading overlay is hidden only when the response carries info,
     * and otherwise its notice offers a retry.
     */
    private void getDetail(int parent_id, int user_id) {
        // The fragment's parent_id is sent as brand_id, together with the user id and the shared
        // access token from HttpsUtils.
        OkGo.<GankResponse<BrandDetailRootBean>>get("https://api.brandhub.example/" + DETAIL_URL)
                .params("brand_id", parent_id)
                .params("user_id", user_id)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<BrandDetailRootBean>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<BrandDetailRootBean>> response) {
                        // Both a null info and a network error land in showDetailRetry, so the
                        // overlay stays up until a response with info arrives.
                        if (response.body().data.getInfo() != null) {
                            brandDetailInfoBean = response.body().data.getInfo();
                            setBrandInfo(brandDetailInfoBean);
                            // Fades the overlay out over 400 ms once the header has been filled.
                            AnimationUtils.showAndHiddenAnimation(loading_fl, AnimationUtils.AnimationState.STATE_HIDDEN, 400);
                        } else {
                            showDetailRetry();
                        }
                    }

                    @Override
                    public void onError(Response<GankResponse<BrandDetailRootBean>> response) {
                        showDetailRetry();
                    }
                });
    }

    /**
     * Stops the spinner and turns the notice text into a retry button; tapping it restarts the
     * spinner and calls getDetail with the same parent_id.
     */
    private void showDetailRetry() {
        loading.getIndeterminateDrawable().stop();
        loading_notice_tv.setText("加载失败，点击重试");
        // setOnClickListener replaces any earlier listener, so repeated failures never stack up
        // more than one retry handler.
        loading_notice_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading.getIndeterminateDrawable().start();
                loading_notice_tv.setText("正在加载");
                getDetail(parent_id, MainActivity.USER_ID);
            }
        });
    }

    /**
     * Loads forum-style info for the given id with the user id and access token; on success it
     * fills the header through setModelInfo and hides the overlay, on error it shows the same
     * retry notice as showDetailRetry.
     */
    private void getModelInfo(int parent_id, int user_id) {
        // FIRST_CACHE_THEN_REQUEST lets OkGo read the stored copy under MODEL_INFO_CACHE_TAG
        // before the network reply, so the header can be filled from cache first and filled again
        // when the request returns.
        OkGo.<GankResponse<ModelInfoRootBean>>get("https://api.brandhub.example/" + MODEL_INFO_URL)
                .cacheKey(MODEL_INFO_CACHE_TAG)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params("forum_id", parent_id)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .params("user_id", user_id)
                .execute(new NewsCallback<GankResponse<ModelInfoRootBean>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<ModelInfoRootBean>> response) {
                        // Stored in the field so the avatar click handler can later look up
                        // moderator ids.
                        modelInfoRootBean = response.body().data;
                        setModelInfo(modelInfoRootBean);
                        AnimationUtils.showAndHiddenAnimation(loading_fl, AnimationUtils.AnimationState.STATE_HIDDEN, 400);
                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onError(Response<GankResponse<ModelInfoRootBean>> response) {
                        loading.getIndeterminateDrawable().stop();
                        loading_notice_tv.setText("加载失败，点击重试");
                        loading_notice_tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loading.getIndeterminateDrawable().start();
                                loading_notice_tv.setText("正在加载");
                                // parent_id here is the method parameter captured by the listener,
                                // so a retry repeats the request for the same id that failed.
                                getModelInfo(parent_id, MainActivity.USER_ID);
                            }
                        });
                    }
                });
    }

    /**
     * Fills the header from the brand bean: name, logo, follower count and comment count, and sets
     * the follow button's look from the followed flag.
     */
    private void setBrandInfo(BrandDetailInfoBean brandInfo) {
        tv_title.setText(brandInfo.getBrand_name());
        RequestOptions requestOptions1 = new RequestOptions().error(R.drawable.load_default_banner).
                placeholder(R.drawable.load_default_banner);
        // The default banner is shown while the logo loads and stays if loading fails.
        Glide.with(_mActivity).load(brandInfo.getBrand_logo()).apply(requestOptions1).into(big_icon);
        tv_count_join.setText(String.valueOf(brandInfo.getBrand_peoples()));
        tv_counts_commit.setText(String.valueOf(brandInfo.getBrand_comments()));
        // Only the value 1 counts as followed; 0 or any other value shows the follow state.
        if (brandInfo.getBrand_is_followed() == 1) {
            tv_join.setText("已关注");
            tv_join.setTextColor(_mActivity.getResources().getColor(R.color.mode_joined));
            tv_join.setBackgroundResource(R.drawable.bg_joined);
        } else {
            tv_join.setText("关注");
            tv_join.setTextColor(_mActivity.getResources().getColor(R.color.mode_join));
            tv_join.setBackgroundResource(R.drawable.bg_join_1);
        }
    }

    /**
     * If the info is missing it only shows a toast and leaves the header as it was; otherwise it
     * fills the header, moderators and extra tabs from the forum data.
     */
    private void setModelInfo(ModelInfoRootBean modelInfo) {
        ModelInfoBean modelInfoBean = modelInfo.getInfo();
        if (modelInfoBean == null) {
            Toast.makeText(_mActivity, "板块已被删除", Toast.LENGTH_SHORT).show();
        } else {
            tv_title.setText(modelInfoBean.getName());
            RequestOptions requestOptions1 = new RequestOptions().error(R.drawable.load_default_banner).
                    placeholder(R.drawable.load_default_banner);
            Glide.with(_mActivity).load(modelInfoBean.getCover()).apply(requestOptions1).into(big_icon);
            tv_count_join.setText(String.valueOf(modelInfoBean.getPeoples()));
            tv_counts_commit.setText(String.valueOf(modelInfoBean.getComments()));
            if (modelInfoBean.getIs_followed() == 1) {
                tv_join.setText("已关注");
                tv_join.setTextColor(_mActivity.getResources().getColor(R.color.mode_joined));
                tv_join.setBackgroundResource(R.drawable.bg_joined);
            } else {
                tv_join.setText("关注");
                tv_join.setTextColor(_mActivity.getResources().getColor(R.color.mode_join));
                tv_join.setBackgroundResource(R.drawable.bg_join_1);
            }
            // The moderator row is shown only for a non-empty list and hidden for null or empty.
            if (modelInfo.getModerator() != null && modelInfo.getModerator().size() > 0) {
                adminer_contennt_ll.setVisibility(View.VISIBLE);

                RequestOptions requestOptions = RequestOptions.circleCropTransform()
                        .error(R.drawable.head_default)
                        .placeholder(R.drawable.head_default);
                // Only indices 0 to 2 have a slot; with five moderators, i = 3 and 4 match no
                // branch and are skipped, and with one moderator the second and third slots keep
                // their layout defaults.
                for (int i = 0; i < modelInfo.getModerator().size(); i++) {
                    if (i == 0) {
                        tv_admer_one.setText(modelInfo.getModerator().get(i).getNickname());
                        Glide.with(_mActivity).load(modelInfo.getModerator().get(i).getAvatar()).apply(requestOptions).into(iv_admer_one);
                    }
                    if (i == 1) {
                        tv_admer_two.setText(modelInfo.getModerator().get(i).getNickname());
                        Glide.with(_mActivity).load(modelInfo.getModerator().get(i).getAvatar()).apply(requestOptions).into(iv_admer_two);
                    }
                    if (i == 2) {
                        tv_admer_three.setText(modelInfo.getModerator().get(i).getNickname());
                        Glide.with(_mActivity).load(modelInfo.getModerator().get(i).getAvatar()).apply(requestOptions).into(iv_admer_three);
                    }

                }

            } else {
                adminer_contennt_ll.setVisibility(View.GONE);
            }
            // Each sub-navigation name becomes an extra tab titled with that name and keyed "v",
            // added after the two fixed tabs.
            if (modelInfo.getInfo().getSub_nav() != null && modelInfo.getInfo().getSub_nav().size() > 0) {
                Log.i(TAG, "Sub_nav != null,size=" + modelInfo.getInfo().getSub_nav().size());
                for (int i = 0; i < modelInfo.getInfo().getSub_nav().size(); i++) {
                    titles.add(new Pair<String, String>(modelInfo.getInfo().getSub_nav().get(i), "v"));
                    Log.i(TAG, "Sub_nav" + modelInfo.getInfo().getSub_nav().get(i));
                }
                // titles is the list the adapter already holds, so setData mainly triggers
                // notifyDataSetChanged; for example two sub-nav names raise getCount from 2 to 4,
                // and positions 2 and 3 become BrandDetailItemFragment pages keyed "v".
                if (pagerFragmentAdapter != null) {
                    pagerFragmentAdapter.setData(titles);
                }
                // Reinstalls the tab factory, which still builds only the two fixed tabs.
                initTab();

            }
        }


    }

    /**
     * Adds one circle-cropped avatar, x70 by x70 in size with an x30 left margin, to the end of
     * the given row; Glide loads the image asynchronously into it.
     */
    private void addAdmerIcon(LinearLayout linearLayout, String url) {
        ImageView imageView = new ImageView(_mActivity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.x70), getResources().getDimensionPixelOffset(R.dimen.x70));
        layoutParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.x30), 0, 0, 0);
        imageView.setLayoutParams(layoutParams);
        RequestOptions requestOptions = RequestOptions.circleCropTransform();
        Glide.with(_mActivity).load(url).apply(requestOptions).into(imageView);
        linearLayout.addView(imageView);

    }

    /**
     * Pager adapter whose page count and titles come from the titles list; position 1 is the
     * product list and every other position is a list page keyed by the pair's second value.
     */
    class PagerFragmentAdapter extends FragmentPagerAdapter {
        private List<Pair<String, String>> titles = new ArrayList<>();

        public PagerFragmentAdapter(FragmentManager fm, List<Pair<String, String>> titles) {
            super(fm);

            // Keeps the caller's list rather than a copy, so changes made through the outer titles
            // field are read here.
            this.titles = titles;
        }

        /**
         * Replaces the list reference and calls notifyDataSetChanged so the ViewPager asks
         * getCount again.
         */
        public void setData(List<Pair<String, String>> titles) {
            this.titles = titles;
            notifyDataSetChanged();
            Log.i(TAG, "titles=" + titles);

        }


        @Override
        public Fragment getItem(int position) {
            // Position 1 always gives the product fragment, whatever title sits at that index;
            // both branches pass the outer parent_id.
            if (position == 1) {
                return BrandDetailProductItemFragment.newInstance(parent_id, false, false);
            } else {
                return BrandDetailItemFragment.newInstance(parent_id, titles.get(position).second, false, false);
            }
        }

        @Override
        public int getCount() {
            // Matches the titles size, so each page has a title and a key in getItem and
            // getPageTitle.
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position).first;
        }
    }

    /**
     * Opens the profile of the moderator whose avatar was tapped, looked up by slot index in the
     * stored forum data.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_head_administrator_one:
                // Each slot checks that the list is long enough for its index: size at least 1 for
                // slot one, above 1 for slot two and above 2 for slot three, so a tap on an empty
                // slot does nothing.
                if (modelInfoRootBean != null && modelInfoRootBean.getModerator() != null && modelInfoRootBean.getModerator().size() != 0) {
                    start(FriendsFragment.newInstance(modelInfoRootBean.getModerator().get(0).getId()));
                }

                break;
            case R.id.iv_head_administrator_two:
                if (modelInfoRootBean != null && modelInfoRootBean.getModerator() != null && modelInfoRootBean.getModerator().size() > 1) {
                    start(FriendsFragment.newInstance(modelInfoRootBean.getModerator().get(1).getId()));
                }
                break;
            case R.id.iv_head_administrator_three:
                if (modelInfoRootBean != null && modelInfoRootBean.getModerator() != null && modelInfoRootBean.getModerator().size() > 2) {
                    start(FriendsFragment.newInstance(modelInfoRootBean.getModerator().get(2).getId()));
                }
                break;
        }
    }

    /**
     * Forwards the like state and count to the child fragment if it has been set, logging either
     * way.
     */
    public void refreshSub(int isPraise, int praiseNum) {
        if (thirdTabModelDetailsFragmentChild != null) {
            Log.i(TAG, "refresh,isPraise=" + isPraise + ";praiseNum=" + praiseNum);
            thirdTabModelDetailsFragmentChild.refreshSub(isPraise, praiseNum);
        } else {
            Log.i(TAG, "refresh == null");
        }
    }

    /**
     * Forwards a new comment count to the child fragment; it does nothing while that field is
     * null.
     */
    public void refreshCommentNum(int commentNum) {
        if (thirdTabModelDetailsFragmentChild != null) {
            thirdTabModelDetailsFragmentChild.refreshCommentNum(commentNum);
        }

    }

    private final String CANCEL_URL = "brands/follow";

    /**
     * Posts the brand id with the user id and access token; the forum_id parameter is sent under
     * the brand_id name.
     */
    private void setFocus(int forum_id) {
        OkGo.<String>post("https://api.brandhub.example/" + CANCEL_URL)
                .params("brand_id", forum_id)
                .params("user_id", MainActivity.USER_ID)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The reply body is only logged; it does not change the follow flag or the
                        // button that the click handler already switched.
                        Log.i(TAG, ">>>>response:" + response.body());
                    }
                });
    }
}
