/*
 * Shows one forum board: a header with its name, cover, member and comment counts, follow button
 * and up to three moderators, above a swipeable pager of post lists. The board id is read from the
 * arguments in onCreateView. Once the enter animation ends, initData builds the pager with two
 * fixed tabs, getModelInfo loads the board, and setModelInfo fills the header and adds one tab for
 * each sub-navigation entry. The shared titles list drives both the tab strip and the adapter.
 * Once loaded, modelInfoRootBean backs the follow toggle, the posting button and the moderator
 * taps.
 */
package com.brinevex.luncha_android.ui.fragment.third;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.Pair;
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
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.WholeUtils.WholeUtils;
import com.brinevex.luncha_android.base.BaseBackFragment;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallback;
import com.brinevex.luncha_android.ui.fragment.MainFragment;
import com.brinevex.luncha_android.ui.fragment.first.FriendsFragment;
import com.brinevex.luncha_android.ui.fragment.search.SearchFragment;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.ModelInfoBean;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.ModelInfoRootBean;
import com.brinevex.luncha_android.ui.view.PagerIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs as a swipe-back fragment and acts as the click listener for the three moderator avatars;
 * the other buttons get their own anonymous listeners.
 */
public class ThirdTabModelDetailsFragment extends BaseBackFragment implements View.OnClickListener {
    private static final String TAB_ID = "TAB_ID";
    private static final String PARENT_ID = "PARENT_ID";
    private String TAG = "ThirdTabModelDetailsFragment";
    private ImageView back_icon;
    private TextView search_et;
    private RelativeLayout search_rl;
    private PagerIndicator vp_tab;
    private ViewPager content_vp;
    private ImageButton stock_bt;
    private PagerFragmentAdapter pagerFragmentAdapter;
    private TextView tv_title;
    private TextView tv_count_join;
    private TextView tv_counts_commit;
    private TextView tv_join;
    private ImageView big_icon;
    private LinearLayout admer_icon_content;
    private ImageView iv_admer_one;
    private ImageView iv_admer_two;
    private ImageView iv_admer_three;
    private TextView tv_admer_one;
    private TextView tv_admer_two;
    private TextView tv_admer_three;
    private LinearLayout adminer_content_ll;
    private TextView tv_administrator;
    /**
     * Board id taken from the PARENT_ID argument; fixed tabs and the loading retry both use it.
     */
    private int parent_id;
    /**
     * Stays null until the first successful load, so every handler that reads it checks for null
     * first or runs only after a load.
     */
    private ModelInfoRootBean modelInfoRootBean;
    private ImageView send_bbs_tv;
    /**
     * Public so another class can set it; refreshSub and refreshCommentNum forward to it only when
     * it is not null.
     */
    public ThirdTabModelDetailsFragmentChild thirdTabModelDetailsFragmentChild;
    private final String MODEL_INFO_URL = "forum/topic_forum_info";
    /**
     * Cache key for the board-info request, so a cached copy can be shown before the network
     * answer arrives.
     */
    private String MODEL_INFO_CACHE_TAG ="ThirdTabModelDetailsFragment_model_info";
    private FrameLayout loading_fl;
    private SpinKitView loading;
    private TextView loading_notice_tv;
    /**
     * Each pair holds a tab label and a key: "all" or "picked" for the fixed tabs, or the marker
     * "v" for a sub-navigation tab. The adapter holds this same list object, so entries added here
     * also reach the pager.
     */
    private List<Pair<String, String>> titles = new ArrayList<>();
    /**
     * Flag exposed through setIsRefresh and isRefresh so other code can mark that this screen
     * needs a refresh.
     */
    public boolean isRefresh = false;
    private final String CANCEL_URL = "forum/follow_forum";

    /**
     * Stores a tab id under TAB_ID next to the board id; onCreateView reads only PARENT_ID.
     */
    public static ThirdTabModelDetailsFragment newInstance(int parent_id, int tab_id) {

        Bundle args = new Bundle();
        args.putInt(PARENT_ID, parent_id);
        args.putInt(TAB_ID, tab_id);
        ThirdTabModelDetailsFragment fragment = new ThirdTabModelDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the two-argument factory but stores only the board id.
     */
    public static ThirdTabModelDetailsFragment newInstance(int parent_id) {
        Bundle args = new Bundle();
        args.putInt(PARENT_ID, parent_id);
        ThirdTabModelDetailsFragment fragment = new ThirdTabModelDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_third_tab_class, container, false);
        // getArguments must hold PARENT_ID; when it is absent, getInt returns 0 and the board is
        // requested with id 0.
        parent_id = getArguments().getInt(PARENT_ID);
        initView(view);
        stock_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the posting screen with -1 and no name, unlike send_bbs_tv, which passes
                // the loaded board's id and name.
                start(PostingFragment.newInstance(-1, null));
            }
        });
        // Wrapping the view lets the user close this screen with a swipe as well as the back icon.
        return attachToSwipeBack(view);
    }

    /**
     * Only finds views, sets fonts and attaches the avatar listeners; data and the other listeners
     * wait for onEnterAnimationEnd, so none of them act before the screen has appeared.
     */
    private void initView(View view) {
        back_icon = (ImageView) view.findViewById(R.id.third_tab_class_back_iv);
        stock_bt = (ImageButton) view.findViewById(R.id.ib_mark_fragment_third_tab);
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
        adminer_content_ll = (LinearLayout) view.findViewById(R.id.third_tab_class_ad_ll);
        iv_admer_one = (ImageView) view.findViewById(R.id.iv_head_administrator_one);
        iv_admer_two = (ImageView) view.findViewById(R.id.iv_head_administrator_two);
        iv_admer_three = (ImageView) view.findViewById(R.id.iv_head_administrator_three);
        tv_admer_one = (TextView) view.findViewById(R.id.tv_name_administrator_one);
        tv_admer_two = (TextView) view.findViewById(R.id.tv_name_administrator_two);
        tv_admer_three = (TextView) view.findViewById(R.id.tv_name_administrator_three);
        loading = (SpinKitView) view.findViewById(R.id.loading_sk);
        loading_fl = (FrameLayout) view.findViewById(R.id.loading_fl);
        loading_notice_tv = (TextView) view.findViewById(R.id.loading_tv);
        DensityUtil.setPingFangMedium(tv_admer_one,_mActivity);
        DensityUtil.setPingFangMedium(tv_admer_two,_mActivity);
        DensityUtil.setPingFangMedium(tv_admer_three,_mActivity);
        DensityUtil.setPingFangRegular(search_et,_mActivity);
        DensityUtil.setPingFangRegular(tv_title,_mActivity);
        DensityUtil.setPingFangRegular(tv_count_join,_mActivity);
        DensityUtil.setPingFangRegular(tv_counts_commit,_mActivity);
        DensityUtil.setPingFangRegular(tv_join,_mActivity);
        DensityUtil.setPingFangMedium(tv_administrator,_mActivity);

        // All three avatars go to this class's onClick, which uses the view id to pick the
        // moderator index.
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
     * Rebuilds the tab strip from titles, so it must run again whenever titles grows. addTabs
     * clears the parent first, so a rebuild does not duplicate tabs, and inflates one text tab for
     * each pair's label.
     */
    private void initTab() {
        vp_tab.setTabViewFactory(new PagerIndicator.TabViewFactory() {
            @Override
            public void addTabs(ViewGroup parent, int currentItemPosition) {
                parent.removeAllViews();
                LayoutInflater layoutInflater = LayoutInflater.from(_mActivity);
                for (int i = 0; i < titles.size(); i++) {
                    TextView tab = (TextView) layoutInflater.inflate(R.layout.home_page_vp_tab, parent, false);
                    tab.setText(titles.get(i).first);
                    parent.addView(tab);
                }
            }
        });
    }

    /**
     * Runs once the enter animation ends; it must run before setModelInfo, which appends to titles
     * and updates pagerFragmentAdapter.
     */
    private void initData() {
        // The two fixed tabs take positions 0 and 1; getItem relies on this when it subtracts 2 to
        // index sub_nav.
        titles.add(new Pair("全部", "all"));
        titles.add(new Pair("精华", "picked"));
        pagerFragmentAdapter = new PagerFragmentAdapter(getChildFragmentManager(), titles);
        // Keeps up to four pages on each side of the current one alive, so swiping between the few
        // tabs does not destroy and rebuild their lists.
        content_vp.setOffscreenPageLimit(4);
        content_vp.setAdapter(pagerFragmentAdapter);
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
        send_bbs_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WholeUtils.NoLogin returning true blocks the action; posting also needs a loaded
                // board so that its id and name can go to PostingFragment.
                if(!WholeUtils.NoLogin(ThirdTabModelDetailsFragment.this)){
                    if(modelInfoRootBean!=null&&modelInfoRootBean.getInfo()!=null)
                    start(PostingFragment.newInstance(modelInfoRootBean.getInfo().getId(),modelInfoRootBean.getInfo().getName()));
                    else Toast.makeText(_mActivity,"未获取到板块信息",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Set up after initData, so the follow button responds only once the screen has appeared.
     */
    private void initClickListener(){
        tv_join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!WholeUtils.NoLogin(ThirdTabModelDetailsFragment.this)){
                    if(modelInfoRootBean==null||modelInfoRootBean.getInfo()==null){
                        Toast.makeText(_mActivity,"板块不存在",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The button changes at once, before the server answers: is_followed 1 becomes
                    // "not followed" styling with flag 0, and 0 becomes "followed" styling with
                    // flag 1. setFocus then sends the request, and its onError flips the flag
                    // back.
                    if (modelInfoRootBean.getInfo().getIs_followed() == 1) {
                        tv_join.setText("关注");
                        tv_join.setTextColor(_mActivity.getResources().getColor(R.color.mode_join));
                        tv_join.setBackgroundResource(R.drawable.bg_join_1);
                        modelInfoRootBean.getInfo().setIs_followed(0);
                    } else {
                        tv_join.setText("已关注");
                        tv_join.setTextColor(_mActivity.getResources().getColor(R.color.mode_joined));
                        tv_join.setBackgroundResource(R.drawable.bg_joined);
                        modelInfoRootBean.getInfo().setIs_followed(1);
                    }
                    if(modelInfoRootBean!=null&&modelInfoRootBean.getInfo()!=null)
                        setFocus(modelInfoRootBean.getInfo().getId());
                }
            }
        });
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        initData();
        // Uses the current user id from MainActivity, so the server can report whether this user
        // already follows the board.
        getModelInfo(parent_id, MainActivity.USER_ID);
        initClickListener();
    }

    private void getModelInfo(int parent_id, int user_id) {
        // Sends forum_id, access_token and user_id as query parameters; the cache mode gives the
        // cached copy stored under MODEL_INFO_CACHE_TAG first, then the network result.
        OkGo.<GankResponse<ModelInfoRootBean>>get("https://api.forum-app.example/forum/topic_forum_info")
                .cacheKey(MODEL_INFO_CACHE_TAG)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params("forum_id",parent_id).params("access_token",HttpsUtils.ACCESS_TOKEN).params("user_id",user_id)
                .execute(new NewsCallback<GankResponse<ModelInfoRootBean>>() {

                    @Override
                    public void onFinish() {
                    }



                    @Override
                    public void onSuccess(Response<GankResponse<ModelInfoRootBean>> response) {
                        // The loaded board replaces any earlier copy before the header is filled,
                        // so the later click handlers use the newest data.
                        modelInfoRootBean = response.body().data;
                        setModelInfo(modelInfoRootBean);
                        loading_fl.setVisibility(View.GONE);
                        loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Response<GankResponse<ModelInfoRootBean>> response) {
                        // On failure the loading overlay stays up; the spinner stops and the
                        // notice text becomes a retry button.
                        loading.getIndeterminateDrawable().stop();
                        loading_notice_tv.setText("加载失败，点击重试");
                        loading_notice_tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loading.getIndeterminateDrawable().start();
                                loading_notice_tv.setText("正在加载");
                                // Retrying repeats the same request for the same board, and the
                                // same handlers hide the overlay if it succeeds.
                                getModelInfo(parent_id, MainActivity.USER_ID);
                            }
                        });
                    }
                });


    }

    /**
     * Fills the header from a loaded board. When info is null it shows a toast and returns before
     * touching any view, so the header keeps its layout defaults.
     */
    private void setModelInfo(ModelInfoRootBean modelInfo) {
       ModelInfoBean modelInfoBean=modelInfo.getInfo();
       if(modelInfoBean==null){
           Toast.makeText(_mActivity,"板块已被删除",Toast.LENGTH_SHORT).show();
           return;
       }
        tv_title.setText(modelInfoBean.getName());
        RequestOptions options = new RequestOptions()
                .error(R.drawable.load_default_banner).placeholder(R.drawable.load_default_banner);
        // The default banner shows while the cover loads and again if it fails.
        Glide.with(_mActivity).load(modelInfoBean.getCover()).apply(options).into(big_icon);
        tv_count_join.setText(String.valueOf(modelInfoBean.getPeoples()));
        tv_counts_commit.setText(String.valueOf(modelInfoBean.getComments()));
        // The button's text, colour and background follow is_followed, which is 1 for followed;
        // any other value gets the "not followed" look. onError in setFocus calls this method
        // again to restore the look.
        if (modelInfoBean.getIs_followed()== 1) {
            tv_join.setText("已关注");
            tv_join.setTextColor(_mActivity.getResources().getColor(R.color.mode_joined));
            tv_join.setBackgroundResource(R.drawable.bg_joined);
        }else{
            tv_join.setText("关注");
            tv_join.setTextColor(_mActivity.getResources().getColor(R.color.mode_join));
            tv_join.setBackgroundResource(R.drawable.bg_join_1);
        }
        // Shows the moderator row only when at least one moderator exists; an empty or null list
        // hides the whole row.
        if (modelInfo.getModerator() != null && modelInfo.getModerator().size() > 0) {
            adminer_content_ll.setVisibility(View.VISIBLE);
            RequestOptions options2 = RequestOptions.circleCropTransform()
                    .error(R.drawable.head_default).placeholder(R.drawable.head_default);
            // Only the first three moderators fill a slot. With five, slots one to three are
            // filled and the last two are skipped. With one, only slot one is filled and the other
            // two keep their layout defaults.
            for (int i = 0; i < modelInfo.getModerator().size(); i++) {
                if (i == 0) {
                    tv_admer_one.setText(modelInfo.getModerator().get(i).getNickname());
                    Glide.with(_mActivity).load(modelInfo.getModerator().get(i).getAvatar()).apply(options2).into(iv_admer_one);
                }
                if (i == 1) {
                    tv_admer_two.setText(modelInfo.getModerator().get(i).getNickname());
                    Glide.with(_mActivity).load(modelInfo.getModerator().get(i).getAvatar()).apply(options2).into(iv_admer_two);
                }
                if (i == 2) {
                    tv_admer_three.setText(modelInfo.getModerator().get(i).getNickname());
                    Glide.with(_mActivity).load(modelInfo.getModerator().get(i).getAvatar()).apply(options2).into(iv_admer_three);
                }
            }
        } else {
            adminer_content_ll.setVisibility(View.GONE);
        }
        // Each sub-navigation entry becomes one extra tab after the fixed ones. For sub_nav ["A",
        // "B"], titles becomes [all, picked, A/v, B/v], and page 3 loads sub_nav.get(1), which is
        // "B".
        if (modelInfo.getInfo().getSub_nav() != null && modelInfo.getInfo().getSub_nav().size() > 0) {
            Log.i(TAG, "Sub_nav != null,size=" + modelInfo.getInfo().getSub_nav().size());
            for (int i = 0; i < modelInfo.getInfo().getSub_nav().size(); i++) {
               titles.add(new Pair(modelInfo.getInfo().getSub_nav().get(i),"v"));
                Log.i(TAG, "Sub_nav" + modelInfo.getInfo().getSub_nav().get(i));
            }
            // Guards against a board that loads before initData has created the adapter.
            if(pagerFragmentAdapter!=null)
            pagerFragmentAdapter.setData(titles);
            // Rebuilds the tab strip so the new sub-navigation labels appear next to the fixed
            // tabs.
            initTab();

        }

    }

    /**
     * Creates a circular avatar of size x70 with an x30 left margin and appends it to the given
     * row.
     */
    private void addAdmerIcon(LinearLayout linearLayout, String url) {
        ImageView iv = new ImageView(_mActivity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.x70), getResources().getDimensionPixelOffset(R.dimen.x70));
        layoutParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.x30), 0, 0, 0);
        iv.setLayoutParams(layoutParams);
        RequestOptions options = RequestOptions.circleCropTransform();
        Glide.with(_mActivity).load(url)
                .apply(options).into(iv);
        linearLayout.addView(iv);
    }

    @Override
    public void onClick(View v) {
        // The view id maps each avatar to a moderator index, 0 to 2, and opens that user's
        // FriendsFragment.
        switch (v.getId()) {
            case R.id.iv_head_administrator_one:
                // Returns when the board has no moderators, so a tap on the empty first slot does
                // nothing.
                if(modelInfoRootBean.getModerator()==null||modelInfoRootBean.getModerator().size()==0) return;
                start(FriendsFragment.newInstance(modelInfoRootBean.getModerator().get(0).getId()));
                break;
            case R.id.iv_head_administrator_two:
                // Opens a profile only when a moderator exists at that index; with two moderators,
                // the third avatar does nothing.
                if (modelInfoRootBean.getModerator().size() > 1)
                    start(FriendsFragment.newInstance(modelInfoRootBean.getModerator().get(1).getId()));
                break;
            case R.id.iv_head_administrator_three:
                if (modelInfoRootBean.getModerator().size() > 2)
                    start(FriendsFragment.newInstance(modelInfoRootBean.getModerator().get(2).getId()));
                break;
        }
    }

    /**
     * Forwards praise state to the current child list so it can update the matching post; if no
     * child is set, it only logs.
     */
    public void refreshSub(int isPraise, int praiseNum) {
        if (thirdTabModelDetailsFragmentChild !=null) {
            Log.i(TAG, "refresh,isPraise="+isPraise+";praiseNum="+praiseNum);
            thirdTabModelDetailsFragmentChild.refreshSub(isPraise, praiseNum);
        } else {
            Log.i(TAG, "refresh == null");
        }
    }
    /**
     * Forwards a new comment count to the current child list; if no child is set, nothing happens.
     */
    public void refreshCommentNum(int commentNum){
        if(thirdTabModelDetailsFragmentChild!=null){
            thirdTabModelDetailsFragmentChild.refreshCommentNum(commentNum);
        }
    }

    /**
     * Posts the follow or unfollow request for the board; the local flag was already changed by
     * the click handler before this call.
     */
    private void setFocus(int forum_id) {
        OkGo.<String>post("https://api.forum-app.example/forum/follow_forum")
                .params("forum_id", forum_id)
                .params("user_id", MainActivity.USER_ID)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i(TAG, ">>>>response:" + response.body());
                        // Walks MainFragment, then ThirdTabFragment, then
                        // ThirdTabFocusModelFragment, and checks each step for null. This way the
                        // followed-boards list refreshes only when all three fragments exist.
                        if (findFragment(MainFragment.class) != null && findFragment(MainFragment.class).findChildFragment(ThirdTabFragment.class) !=null
                                && findFragment(MainFragment.class)
                                .findChildFragment(ThirdTabFragment.class).findChildFragment(ThirdTabFocusModelFragment.class) != null) {
                            findFragment(MainFragment.class)
                                    .findChildFragment(ThirdTabFragment.class).findChildFragment(ThirdTabFocusModelFragment.class).refreshFocusData();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // The change was not stored, so the local flag goes back and setModelInfo
                        // restyles the button from it.
                        if (modelInfoRootBean == null || modelInfoRootBean.getInfo() == null) return;
                        ModelInfoBean info = modelInfoRootBean.getInfo();
                        info.setIs_followed(info.getIs_followed() == 1 ? 0 : 1);
                        setModelInfo(modelInfoRootBean);
                    }
                });
    }

    /**
     * Builds one ThirdTabModelDetailsFragmentChild per titles entry; the number of pages and their
     * labels come straight from that list.
     */
    class PagerFragmentAdapter extends FragmentPagerAdapter {
        private List<Pair<String, String>> titles = new ArrayList<>();

        public PagerFragmentAdapter(FragmentManager fm, List<Pair<String, String>> titles) {
            super(fm);
            // Keeps the caller's list object, not a copy, so appends to the outer titles change
            // getCount at once.
            this.titles = titles;
        }

        /**
         * Replaces the list and notifies the pager so it picks up a new page count.
         * FragmentPagerAdapter calls getItem only for pages it has not created yet, so existing
         * pages stay as they are.
         */
        public void setData(List<Pair<String, String>> titles) {
            this.titles = titles;
            notifyDataSetChanged();
            Log.i(TAG, "titles=" + titles);

        }

        /**
         * "v" pages take the loaded board's id and their sub_nav label, with true as the last
         * argument. Fixed pages take parent_id and their "all" or "picked" key, with false.
         */
        @Override
        public Fragment getItem(int position) {
            // sub-navigation tabs follow the two fixed tabs ("all" and "picked")
            return  titles.get(position).second.equals("v") ? ThirdTabModelDetailsFragmentChild.newInstance(modelInfoRootBean.getInfo().getId(),modelInfoRootBean.getInfo().getSub_nav().get(position - 2), true) : ThirdTabModelDetailsFragmentChild.newInstance(parent_id, titles.get(position).second, false);
        }

        @Override
        public int getCount() {
            // The count is the size of the shared titles list: two before the board loads, and two
            // plus the sub-navigation count after.
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position).first;
        }
    }
}
