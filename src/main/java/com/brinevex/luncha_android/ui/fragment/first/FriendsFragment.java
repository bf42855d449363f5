/*
 * Shows another user's profile, opened with a user id through newInstance, with follow,
 * private-message, report and block actions. onCreateView reads the id and binds the views, and
 * hides the bottom action bar when the id is the logged-in user's. onEnterAnimationEnd then
 * fetches the profile (cached copy first, then network), builds the two tabs and builds the
 * report/block popup. The fetched userInfBean drives the follow button, the message check, the
 * popup and the pager pages, and the pager adapter is only created once that data arrives.
 * Scrolling the app bar fades in a white header.
 */
package com.brinevex.luncha_android.ui.fragment.first;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.MyApplication;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.WholeUtils;
import com.brinevex.luncha_android.base.BaseBackFragment;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallback;
import com.brinevex.luncha_android.ui.fragment.MainFragment;
import com.brinevex.luncha_android.ui.fragment.first.dataBean.AtentionBean;
import com.brinevex.luncha_android.ui.fragment.five.dataBean.UserInfBean;
import com.brinevex.luncha_android.ui.fragment.fourth.NewsDetailsFragmentForWebView;
import com.brinevex.luncha_android.ui.fragment.msg.SendMsgFragment;
import com.brinevex.luncha_android.ui.view.PagerIndicator;

import jp.wasabeef.glide.transformations.BlurTransformation;

import me.yokeyword.fragmentation.SupportFragment;

public class FriendsFragment extends BaseBackFragment implements  View.OnClickListener{

    private FriendsFragmentAdapter friendsFragmentAdapter;
    private ImageView iv_back,iv_head,iv_bg;
    private TextView tv_sendMsg,tv_atention, tv_name,tv_level,tv_coinNum,tv_integral,tv_atentionNum,tv_focus,
            tv_fansNum,tv_fans,tv_identety;
    /**
     * Id of the profile being shown, read from the arguments in onCreateView. It is 0 when the key
     * is missing.
     */
    private int friends_id;
    private LinearLayout rl_bootom;
    private View lineView;
    private static final String FriendsIdKey = "FriendsIdKey";
    /**
     * Local copy of the follow state behind the follow button. It is set from is_follow on each
     * successful load, flipped on click and flipped back on request error.
     */
    private boolean isFocus = false;
    private ViewPager viewPager;
    private ImageView add_black_iv,iv_topHead,iv_star;//iv_star 是等级的星星
    private PopupWindow add_black_pop;//拉黑的弹框
    private TextView add_black_name;//拉黑的名字
    private RelativeLayout rl_back;
    private AppBarLayout appBarLayout;
    /**
     * xml添加的tab
     */
    private PagerIndicator mTab;
    /**
     * Stays null until the first cached or network response carries data. The click handlers, the
     * popup and the pager pages all read it, and most of them check for null first.
     */
    private UserInfBean userInfBean;

    public FriendsFragment() {
    }

    /**
     * The id travels in the arguments bundle, so it is still there when the framework recreates
     * the fragment.
     */
    public static FriendsFragment newInstance(int friends_id) {
        FriendsFragment fragment= new FriendsFragment();
        Bundle args = new Bundle();
        args.putInt(FriendsIdKey,friends_id);
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friends,container,false);
        friends_id = getArguments().getInt(FriendsIdKey,0);
        initView(view);
        return attachToSwipeBack(view);
    }


    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        // Runs after the enter animation. A profile already loaded, for example when this method
        // runs again, is not fetched a second time.
        Log.i(TAG, ">>onEnterAnimationEnd");
        super.onEnterAnimationEnd(savedInstanceState);
        /**还没有用户信息时才请求**/
        if(userInfBean==null){
            getFriendInf(friends_id, MainActivity.USER_ID);
        }
        // The tab factory is installed before the indicator is bound to the pager. The pager only
        // gets an adapter later, inside the profile success callback.
        initTab();
        mTab.setViewPager(viewPager);
        initAddBlackPop();
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        Log.i("LOG","friends_id="+friends_id);
        hideSoftInput();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.iv_back_fragment_friends:
                /**点击返回**/
                pop();
                break;
            case R.id.tv_atention_fragment_friends:
                /**点击关注**/
                if(!WholeUtils.NoLogin(this)){
                    // The self-check here uses friends_id, while the send-message branch compares
                    // the loaded profile's own id.
                    if(friends_id==MainActivity.USER_ID){
                        Toast.makeText(_mActivity, "自己不能关注自己", Toast.LENGTH_SHORT).show();
                    }else if(userInfBean!=null){
                        // The button, isFocus and is_follow are flipped locally before the request
                        // is sent. The same follow request is sent in both directions, and onError
                        // shows a toast and flips the local state back.
                        if(isFocus){
                            /**已经关注 点击后取消关注**/
                            tv_focus.setText("关  注");
                            userInfBean.setIs_follow(0);
                            tv_focus.setBackgroundResource(R.drawable.bg_foucs_bbs);
                            tv_focus.setTextColor(getResources().getColor(R.color.white));
                            isFocus = false;
                        }else{
                            /**未关注 点击后关注**/
                            tv_focus.setText("取消关注");
                            userInfBean.setIs_follow(1);
                            tv_focus.setBackgroundResource(R.drawable.bg_no_foucs_bbs);
                            tv_focus.setTextColor(getResources().getColor(R.color.color_noatention));
                            isFocus = true;
                        }
                        // Fragments further down the stack are told the new state right away, so
                        // their follow display matches before the server answers.
                        if(findFragment(NewsDetailsFragmentForWebView.class)!=null){
                            findFragment(NewsDetailsFragmentForWebView.class).refreshAtentionState(userInfBean.getIs_follow());
                        }
                        if(findFragment(MainFragment.class)!=null){
                            findFragment(MainFragment.class).refreshLoginInfo();
                        }
                        /**请求关注接口**/
                        atentionUser();
                    }
                }
                break;
            case R.id.tv_sendmsg_fragment_friends:
                /**点击发送消息**/
                if(!WholeUtils.NoLogin(this)){
                    if(userInfBean!=null){
                        if(userInfBean.getId()==MainActivity.USER_ID){
                            Toast.makeText(_mActivity, "自己不能给自己发送私信", Toast.LENGTH_SHORT).show();
                        }else{
                            // A private message is allowed only when either side follows the
                            // other. is_follow is the viewer following this user and is_fans is
                            // the reverse.
                            if(userInfBean.getIs_follow()==1||userInfBean.getIs_fans()==1){
                                if(userInfBean!=null){
                                    start(SendMsgFragment.newInstance(userInfBean.getNickname(),userInfBean.getId()));
                                }
                            }else{
                                Toast.makeText(_mActivity, "请先关注", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                break;
            case  R.id.add_black_iv:
                if(userInfBean==null){
                    Toast.makeText(_mActivity, "用户不存在", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The whole activity window is dimmed to 30% while the popup shows. The popup's
                // dismiss listener restores full opacity.
                setWindowBackground(0.3f);
                add_black_name.setText(userInfBean.getNickname());
                add_black_pop.setAnimationStyle(R.style.market_pop_anim);
                add_black_pop.showAtLocation(_mActivity.getWindow().getDecorView(), Gravity.BOTTOM,0,0);
                break;
        }
    }

    private void initView(View view){
        add_black_iv = view.findViewById(R.id.add_black_iv);
        rl_bootom = view.findViewById(R.id.ll_botoom_fragment_friends);
        iv_star = view.findViewById(R.id.iv_star_fragment_friends);
        iv_back = view.findViewById(R.id.iv_back_fragment_friends);
        iv_head = view.findViewById(R.id.iv_head_fragment_friends);
        iv_bg = view.findViewById(R.id.iv_bg_fragment_friends);
        tv_name = view.findViewById(R.id.tv_name_fragment_friends);
        tv_level = view.findViewById(R.id.tv_level_fragment_friends);
        tv_coinNum = view.findViewById(R.id.tv_coinNum_fragment_friends);
        tv_integral = view.findViewById(R.id.tv_integralNum_fragment__friends);
        tv_atentionNum = view.findViewById(R.id.tv_focusnum_fragment_friends);
        tv_atention = view.findViewById(R.id.tv_focus_fragment_friends);
        tv_fansNum = view.findViewById(R.id.tv_fansnumber_fragment_friends);
        tv_fans = view.findViewById(R.id.tv_fans_fragment_iv_line_fragment_friends);
        viewPager = view.findViewById(R.id.vp_fragment_friends);
        mTab = (PagerIndicator) view.findViewById(R.id.tab_fragment_friends);
        tv_focus = view.findViewById(R.id.tv_atention_fragment_friends);
        tv_sendMsg = view.findViewById(R.id.tv_sendmsg_fragment_friends);
        tv_identety = view.findViewById(R.id.tv_identity_fragment_friends);
        rl_back = view.findViewById(R.id.rl_back_fragment_friends);
        iv_topHead = view.findViewById(R.id.iv_tophead_fragment_friends);
        appBarLayout = view.findViewById(R.id.ab_fragment_friends);
        lineView = view.findViewById(R.id.lineview_framgment_friends);
        // The top bar starts fully transparent (alpha 0). The offset listener below raises the
        // alpha as the header collapses.
        rl_back.setBackgroundColor(Color.argb(0,0xff,0xff,0xff));
        // A user viewing their own profile gets no follow or message bar.
        if(friends_id==MainActivity.USER_ID){
            rl_bootom.setVisibility(View.GONE);
        }else{
            rl_bootom.setVisibility(View.VISIBLE);
        }
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Maps the collapse distance onto 0..255 alpha, with 550 px of scroll giving full
                // opacity. For example, an offset of -275 gives 127.5, and -700 gives 318, which
                // is clamped to 255.
                float v = Math.abs(verticalOffset * (255f/550f));
                /**当滑动的距离大于255时候 填充色为255 保持不变**/
                if(v>255){
                    v = 255;
                }
                int color = Color.argb((int)v, 0xff, 0xff, 0xff);
                rl_back.setBackgroundColor(color);
                Log.i(TAG,"verticalOffset="+verticalOffset+";offset="+v);
                // From about half opacity, a v of 125, which is an offset near -270, the small
                // avatar, the divider and the alternate back icon appear. Below that, the original
                // look comes back.
                if(v>=125){
                    iv_topHead.setVisibility(View.VISIBLE);
                    iv_back.setImageResource(R.mipmap.eturn_icon);
                    lineView.setVisibility(View.VISIBLE);
                }else{
                    iv_topHead.setVisibility(View.GONE);
                    iv_back.setImageResource(R.mipmap.eturn1_icon);
                    lineView.setVisibility(View.GONE);
                }
            }
        });
        tv_focus.setOnClickListener(this);
        tv_sendMsg.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        add_black_iv.setOnClickListener(this);
    }

    private void initTab(){
        mTab.setTabViewFactory(new PagerIndicator.TabViewFactory() {
            @Override
            public void addTabs(ViewGroup parent, int currentItemPosition) {
                // Clearing first keeps repeated factory calls from stacking duplicate tabs.
                parent.removeAllViews();
                TextView tab1=new TextView(_mActivity);
                //剩余宽度三等分：首尾各占一份，两个Tab之间各占半份
                int mg1=(int)((_mActivity.getWindow().getDecorView().getWidth()-tab1.getPaint().measureText("动态")*2)/3);
                int mg2=mg1/2;
                LinearLayout.LayoutParams tab1Lp= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tab1Lp.setMargins(mg1,0,mg2,0);
                tab1.setLayoutParams(tab1Lp);
                tab1.setTextSize(TypedValue.COMPLEX_UNIT_PX,_mActivity.getResources().getDimensionPixelSize(R.dimen.x36));
                tab1.setGravity(Gravity.CENTER);
                tab1.setText("动态");
                parent.addView(tab1);
                TextView tab2=new TextView(_mActivity);
                LinearLayout.LayoutParams tab2Lp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tab2Lp.setMargins(mg2,0,mg1,0);
                tab2.setTextSize(TypedValue.COMPLEX_UNIT_PX,_mActivity.getResources().getDimensionPixelSize(R.dimen.x36));
                tab2.setGravity(Gravity.CENTER);
                tab2.setLayoutParams(tab2Lp);
                tab2.setText("帖子");
                parent.addView(tab2);

            }

        });
    }


    private void initAddBlackPop() {
        // Inflated with no parent, since the popup window becomes its container.
        View view1 = LayoutInflater.from(_mActivity).inflate(R.layout.pop_add_black_person, null, false);
        add_black_pop = new PopupWindow(_mActivity);
        add_black_pop.setContentView(view1);
        add_black_pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        add_black_pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside touches dismiss the popup, and focus lets the back key close it. The empty
        // BitmapDrawable background is what makes outside-touch dismissal work on older Android
        // versions.
        add_black_pop.setOutsideTouchable(true);

        add_black_pop.setTouchable(true);
        add_black_pop.setFocusable(true);
        add_black_pop.setBackgroundDrawable(new BitmapDrawable());
        add_black_name = view1.findViewById(R.id.add_black_name_pt);
        view1.findViewById(R.id.add_black_one_pt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //投诉
                if(userInfBean!=null){
                    // Opens the report screen for this user under the "user" model.
                    start(ReportFragment.newInstance("user",userInfBean.getId()));
                }
                add_black_pop.dismiss();
            }
        });
        view1.findViewById(R.id.add_black_two_pt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //加入黑名单
                if(userInfBean.getId() != MainActivity.USER_ID){
                    addBlackPerson("user",userInfBean.getId(), MainActivity.USER_ID);
                }else{
                    Toast.makeText(_mActivity, "不能自己拉黑自己", Toast.LENGTH_SHORT).show();
                }
                add_black_pop.dismiss();
            }
        });

        view1.findViewById(R.id.add_black_cancel_pt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add_black_pop.dismiss();
            }
        });
        add_black_pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every way the popup closes, whether by a button, an outside touch or back, ends
                // here and undoes the 0.3 dimming.
                setWindowBackground(1.0f);
            }
        });
    }


    /**
     * 设置窗口的透明度
     * @param alpha
     */
    private void setWindowBackground(float alpha){
        // The alpha applies to the whole activity window, not just this fragment's view.
        WindowManager.LayoutParams lp = _mActivity.getWindow().getAttributes();
        lp.alpha = alpha;
        _mActivity.getWindow().setAttributes(lp);
    }
    private final String TAG = "FriendsFragment";
    /**
     * Endpoint paths are appended to the fixed API host in the request methods.
     */
    private final String FRIENDSINF_URL = "users/get_userinfo";
    private boolean initFriendsInfCache = false;
    private final String ATENTION_URL = "users/follow";
    private boolean initAtentionCache = false;

    /**
     * Builds the profile's pages. Position 0 is a DynamicFragment and every other position is a
     * FriendsPostFragment. Both get the id and whatever userInfBean holds when getItem runs, which
     * FragmentPagerAdapter only calls when that page is not already in the child fragment manager.
     */
    class FriendsFragmentAdapter extends FragmentPagerAdapter{
        private String[] mTitles;
        private int firendsId;
        public FriendsFragmentAdapter(FragmentManager fm,int firendsId, String... titles) {
            super(fm);
            mTitles = titles;
            this.firendsId = firendsId;
        }

        @Override
        public Fragment getItem(int position) {
            SupportFragment fragment;
            if (position == 0) {
                fragment = DynamicFragment.newInstance(firendsId, userInfBean);
            } else {
                Log.i(TAG,"userInfBean==null?"+ (userInfBean==null));
                fragment = FriendsPostFragment.newInstance(firendsId, userInfBean);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // One page per title. The success callback passes two.
            return mTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }
    }


    /**
     * 头像是否已经加载
     */
    private boolean isAddHeadView = false;
    /**
     * The first avatar path seen. Together with isAddHeadView it lets the success callback skip
     * reloading the large avatar and blurred background when the same path comes again.
     */
    private String headViewPath = "";
    /**
     * 请求关注接口
     */
    private void atentionUser() {
        // The follow request sends the logged-in id from MyApplication and the target friends_id,
        // with no caching.
        OkGo.<GankResponse<AtentionBean>>post("https://api.sample-host.example/"+ATENTION_URL)// 请求方式和请求url
                .cacheMode(CacheMode.NO_CACHE)
                .params("user_id", MyApplication.USER_ID)
                .params("target_uid",friends_id)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<AtentionBean>>() {

                    // Nothing to do on success, since the button and state were already updated
                    // before sending.
                    @Override
                    public void onSuccess(Response<GankResponse<AtentionBean>> response) {

                    }

                    @Override
                    public void onError(Response<GankResponse<AtentionBean>> response) {
                        super.onError(response);
                        Toast.makeText(_mActivity, "关注失败", Toast.LENGTH_SHORT).show();
                        // Reverts the flip made in onClick: the state goes back to what it was
                        // before the click, and the button, is_follow and the other fragments are
                        // set to match.
                        isFocus = !isFocus;
                        if(userInfBean!=null){
                            userInfBean.setIs_follow(isFocus?1:0);
                        }
                        tv_focus.setText(isFocus?"取消关注":"关  注");
                        tv_focus.setBackgroundResource(isFocus?R.drawable.bg_no_foucs_bbs:R.drawable.bg_foucs_bbs);
                        tv_focus.setTextColor(_mActivity.getResources().getColor(isFocus?R.color.color_noatention:R.color.white));
                        // findFragment needs the fragment to still be attached, so other screens
                        // are only refreshed then.
                        if(isAdded()){
                            if(findFragment(NewsDetailsFragmentForWebView.class)!=null){
                                findFragment(NewsDetailsFragmentForWebView.class).refreshAtentionState(isFocus?1:0);
                            }
                            if(findFragment(MainFragment.class)!=null){
                                findFragment(MainFragment.class).refreshLoginInfo();
                            }
                        }
                    }

                });
    }

    private final String ADD_BLACK_PERSON = "feedback/report";
    private void addBlackPerson(String model,final int person_id,int user_id){
        // Blocking is sent to the feedback/report endpoint as a "user" record with type 11 and
        // content "拉黑". The target goes in record_id and the current user in user_id.
        OkGo.<String>post("https://api.sample-host.example/"+ADD_BLACK_PERSON)
                .params("model",model)
                .params("record_id",person_id)
                .params("content","拉黑")
                .params("type",11)
                .params("user_id",user_id)
                .params("access_token",HttpsUtils.ACCESS_TOKEN)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The reply is only logged, and the screen does not change after blocking.
                        Log.i(TAG,">>>拉黑"+response.body());
                    }
                });
    }

    /**
     * 获取好友信息
     * @param friends_id
     */
    private void getFriendInf(int friends_id, int login_user_id) {
        // The cache key includes the friend id, so each profile is cached on its own.
        // FIRST_CACHE_THEN_REQUEST can deliver a stored copy through onCacheSuccess before the
        // network result reaches onSuccess.
        OkGo.<GankResponse<UserInfBean>>get("https://api.sample-host.example/"+FRIENDSINF_URL)// 请求方式和请求url
                .cacheKey(TAG+FRIENDSINF_URL+friends_id)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params("user_id",friends_id)
                .params("login_user_id",login_user_id)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<UserInfBean>>() {

                    @Override
                    public void onSuccess(Response<GankResponse<UserInfBean>> response) {
                        // A response whose data is null, or one arriving after the fragment is
                        // detached, leaves the screen unchanged.
                        userInfBean = response.body().data;
                        if(userInfBean!=null&&isAdded()){
                            // A new adapter is built on every success, so a cached result followed
                            // by a network result sets the pager's adapter twice.
                            friendsFragmentAdapter = new FriendsFragmentAdapter(getChildFragmentManager() ,friends_id,"动态","帖子");
                            viewPager.setAdapter(friendsFragmentAdapter);
                            tv_name.setText(userInfBean.getNickname());
                            tv_coinNum.setText(userInfBean.getGold()+"");
                            tv_integral.setText(userInfBean.getScore()+"");
                            tv_atentionNum.setText(userInfBean.getFollow_number()+"");
                            tv_fansNum.setText(userInfBean.getFans_number()+"");
                            WholeUtils.setUserLever(tv_level,userInfBean.getLevel(),iv_star);
                            // Only the values 0 and 1 update the button. Any other value leaves
                            // the text and isFocus as they were.
                            if(userInfBean.getIs_follow()==0){
                                tv_focus.setText("关  注");
                                tv_focus.setBackgroundResource(R.drawable.bg_foucs_bbs);
                                tv_focus.setTextColor(_mActivity.getResources().getColor(R.color.personal_text_white));
                                isFocus = false;
                            }else if(userInfBean.getIs_follow()==1){
                                tv_focus.setText("取消关注");
                                tv_focus.setBackgroundResource(R.drawable.bg_no_foucs_bbs);
                                tv_focus.setTextColor(_mActivity.getResources().getColor(R.color.color_noatention));
                                isFocus = true;
                            }
                            /**防止重复创建RequsetOption**/
                            String headPath = userInfBean.getAvatar();
                            // headViewPath keeps the first avatar path and is never updated after
                            // that. For example, cache A then network A loads once, while a later
                            // path B is reloaded each time it arrives.
                            if(headViewPath.equals(""))
                                headViewPath = headPath;
                            if(!isAddHeadView||!headViewPath.equals(headPath)){
                                RequestOptions requestOptions = RequestOptions.circleCropTransform().error(R.drawable.head_default).placeholder(R.drawable.head_default);
                                Glide.with(_mActivity).load(userInfBean.getAvatar()).apply(requestOptions).into(iv_head);
                                // The background is the same avatar blurred with radius 8.
                                Glide.with(_mActivity).load(userInfBean.getAvatar()).apply(RequestOptions.bitmapTransform(new BlurTransformation(8))).into(iv_bg);
                                isAddHeadView = true;
                            }
                            RequestOptions requestOptions1 = RequestOptions.circleCropTransform().error(R.drawable.head_default);
                            // The collapsed-header avatar is reloaded on every success, without
                            // the path check.
                            Glide.with(_mActivity).load(userInfBean.getAvatar()).apply(requestOptions1).into(iv_topHead);
                            // A title that is null or empty hides the identity label. It is not
                            // restored if a later response has a title.
                            if(userInfBean.getTitle()!=null&&!"".equals(userInfBean.getTitle())){
                                tv_identety.setText(userInfBean.getTitle());
                            }else{
                                tv_identety.setVisibility(View.GONE);
                            }

                        }
                    }

                    @Override
                    public void onError(Response<GankResponse<UserInfBean>> response) {
                        super.onError(response);
                        // Only a toast is shown. Any state from an earlier cached response stays
                        // on screen.
                        Toast.makeText(_mActivity, "获取用户信息失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCacheSuccess(Response<GankResponse<UserInfBean>> response) {
                        super.onCacheSuccess(response);
                        Log.i(TAG, "onCacheSuccess>advert:" + response.body());
                        // A cached copy is applied at most once per fragment instance. Later cache
                        // hits, for example from a repeat getFriendInf call, are only logged.
                        if(!initFriendsInfCache){
                            onSuccess(response);
                            initFriendsInfCache = true;
                        }
                    }
                });
    }


}
