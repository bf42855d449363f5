/*
 * Hosts five tab fragments under a bottom bar, showing one at a time, and covers them with a
 * loading screen that is hidden six seconds after the view is created. onCreateView binds the
 * views and builds the update popup. onActivityCreated then creates the tabs on a fresh start, or
 * looks up the restored ones, and fills mFragments so that bar positions map to slots. Hiding the
 * loading screen starts a version check; a reply with code 10001 fills and shows the update popup,
 * whose button opens the store page or falls back to the reply's download URL. Public methods let
 * other code switch tabs, set the unread badge and refresh tabs after login.
 */
package com.brinevex.luncha_android.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.github.ybq.android.spinkit.SpinKitView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.AnimationUtils;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallbackOtherCode;
import com.brinevex.luncha_android.ui.fragment.brand.BrandFragment;
import com.brinevex.luncha_android.ui.fragment.commonBean.UpdateAppBean;
import com.brinevex.luncha_android.ui.fragment.first.FirstTabFragment;
import com.brinevex.luncha_android.ui.fragment.five.FiveTabFragment;
import com.brinevex.luncha_android.ui.fragment.fourth.FourthTabFragment;
import com.brinevex.luncha_android.ui.fragment.third.ThirdTabFragment;
import com.brinevex.luncha_android.ui.view.BottomBar;
import com.brinevex.luncha_android.ui.view.BottomBarTab;
import com.brinevex.luncha_android.ui.view.PfmTextView;
import com.brinevex.luncha_android.ui.view.PfrTextView;

import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

public class MainFragment extends SupportFragment {

    /**
     * Positions shared by mFragments and the bottom bar; onActivityCreated loads the tabs in this
     * order, so SECOND holds ThirdTabFragment and THIRD holds BrandFragment.
     */
    public static final int FIRST = 0;
    public static final int SECOND = 1;
    public static final int THIRD = 2;
    public static final int FOURTH = 3;
    public static final int FIVE = 4;
    private static final int REQ_MSG = 10;

    private String TAG = "MainFragment";

    /**
     * One slot per tab, filled in onActivityCreated either with new instances or with the ones the
     * fragment manager restored.
     */
    private SupportFragment[] mFragments = new SupportFragment[5];

    private BottomBar mBottomBar;

    /*启动页面加载设置*/
    //新启动页面加载布局
    private ImageView loading_img_iv;
    /**
     * Loading overlay shown over the tabs until homeLoadingComplete fades it out over 400 ms.
     */
    private FrameLayout loading_fl;
    private TextView loading_tv;
    private SpinKitView loading_sk;

    //检测版本更新
    private static final String crash_url = "debug/info";
    /**
     * Path appended to the API host in checkVersion.
     */
    private final String CHECK_APP_VERSION = "index/check_version";
    /**
     * Set false once the update popup has actually been shown, so later calls to
     * homeLoadingComplete skip the check; it stays true when the popup was blocked, so the check
     * can run again.
     */
    private boolean show_update_pop_bl = true;

    //一些弹出框
    public static int fromType = 1;
    private ImageView update_app_pop_exit;//版本更新
    private PfrTextView update_app_version;
    private PfmTextView update_app_start;
    private LinearLayout update_app_info;
    private PopupWindow update_app_pop;
    /**
     * Download URL from the latest reply with code 10001, empty until one arrives;
     * openApplicationMarket uses it only when no store app handles the market link.
     */
    private String down_app_url = "";

    public MainFragment() {
    }

    public static MainFragment newInstance() {
        Bundle args = new Bundle();
        MainFragment fragment = new MainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        Log.i(TAG, ">>>network:" + isConnected(_mActivity));
        if (isConnected(_mActivity)) {
            Log.i(TAG, ">>>>top" + getTopFragment());
        }
    }

    /**
     * Returns false both when there is no active network and when the active one is not connected.
     */
    public boolean isConnected(final Context context) {
        final NetworkInfo net = getConnectivityManager(context).getActiveNetworkInfo();
        return net != null && net.isConnected();
    }

    static public ConnectivityManager getConnectivityManager(Context context) {

        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // Views must be bound here first, because the delayed task and initUpdatePopup both use
        // these fields.
        initView(view);
        // The overlay is dismissed on a fixed 6000 ms timer posted to its own view, not on any
        // signal that tab content has loaded.
        loading_fl.postDelayed(new Runnable() {
            @Override
            public void run() {
                homeLoadingComplete();
            }
        }, 6000);
        // Built up front so the checkVersion callback can fill the popup and read isShowing on it.
        initUpdatePopup();
        return view;
    }

    public static void setFromTyp(int fromTyp) {
        fromType = fromTyp;
    }

    /**
     * Called by the delayed task in onCreateView; because it is public, other callers can run it
     * again, and each run repeats the version check while show_update_pop_bl is still true.
     */
    public void homeLoadingComplete() {
        loading_img_iv.setVisibility(View.GONE);
        AnimationUtils.showAndHiddenAnimation(loading_fl, AnimationUtils.AnimationState.STATE_HIDDEN, 400);
        if (show_update_pop_bl) {
            checkVersion(DensityUtil.getVerName(_mActivity));
        }
        Log.i(TAG, ">>>首页加载数据完成");
    }

    public void refreshLoginInfo() {
        Log.i(TAG, ">>>>five:" + findChildFragment(FiveTabFragment.class) + ">>" + findFragment(FiveTabFragment.class) + ">>" + (mFragments[FIVE] == null));
        // Tabs are looked up by class in the child fragment manager rather than read from
        // mFragments, and each step is skipped when that tab is not attached.
        if (findChildFragment(FiveTabFragment.class) != null) {
            findChildFragment(FiveTabFragment.class).refreshUserInfo();
        }
        if (findChildFragment(FirstTabFragment.class) != null) {
            findChildFragment(FirstTabFragment.class).getGoldState();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A FirstTabFragment already present means the fragment manager restored the tabs, so they
        // are only looked up here instead of being loaded a second time.
        SupportFragment firstFragment = findChildFragment(FirstTabFragment.class);
        if (firstFragment == null) {
            mFragments[FIRST] = FirstTabFragment.newInstance();
            mFragments[SECOND] = ThirdTabFragment.newInstance();
            mFragments[THIRD] = BrandFragment.newInstance();
            mFragments[FOURTH] = FourthTabFragment.newInstance();
            mFragments[FIVE] = FiveTabFragment.newInstance();
            // Adds all five fragments to fl_tab_container and shows the one at index FIRST,
            // leaving the rest hidden until a tab is selected.
            loadMultipleRootFragment(R.id.fl_tab_container, FIRST,
                    mFragments[FIRST],
                    mFragments[SECOND],
                    mFragments[THIRD],
                    mFragments[FOURTH],
                    mFragments[FIVE]);
        } else {
            // 这里我们需要拿到mFragments的引用
            mFragments[FIRST] = firstFragment;
            mFragments[SECOND] = findChildFragment(ThirdTabFragment.class);
            mFragments[THIRD] = findChildFragment(BrandFragment.class);
            mFragments[FOURTH] = findChildFragment(FourthTabFragment.class);
            mFragments[FIVE] = findChildFragment(FiveTabFragment.class);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, ">>>>onActivityResult>" + requestCode + ">>>result:" + resultCode);
        // Request code 101 gets no handling beyond a second log line.
        if (requestCode == 101) {
            Log.i(TAG, ">>>>onActivityResult>" + requestCode + ">>>result:" + resultCode);
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        Log.i(TAG,">>onBackPressedSupport>>"+(update_app_pop!=null)+update_app_pop.isShowing());
        // An open update popup takes the back press: it is dismissed and true is returned to
        // consume the press; otherwise the default handling runs.
        if (update_app_pop!=null&&update_app_pop.isShowing()){
            update_app_pop.dismiss();
            return true;
        }else {
            return super.onBackPressedSupport();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "生命周期>>>>onResume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "生命周期>>>>onDestroy");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "生命周期>>>>onPause");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i(TAG, "生命周期>>>>onDetach");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, "生命周期>>>>onDestroyView");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i(TAG, "生命周期>>>>onHiddenChanged");
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        Log.i(TAG, "生命周期>>>>onSupportInvisible");
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // When the bar reports -1, the layout goes fullscreen and stable; otherwise, from API 23
        // (M), dark status-bar icons are requested over a fullscreen layout, and below M the flags
        // are left as they are.
        if (mBottomBar.getCurrentItemPosition() == -1) {
            Log.i(TAG, "生命周期>>>>onSupportVisible1");
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            Log.i(TAG, "生命周期>>>>onSupportVisible2");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
    }

    private void initView(View view) {
        mBottomBar = (BottomBar) view.findViewById(R.id.bottomBar);
        loading_img_iv = (ImageView) view.findViewById(R.id.loading_image_iv);
        loading_fl = (FrameLayout) view.findViewById(R.id.spin_kit_loading_fl);
        loading_tv = (TextView) view.findViewById(R.id.loading_tv);
        loading_sk = (SpinKitView) view.findViewById(R.id.spin_kit_loading);

        // Tabs are added in the same order as the position constants, so each tab's position
        // matches its mFragments slot.
        mBottomBar
                .addItem(new BottomBarTab(_mActivity, R.drawable.home_icon, R.drawable.home_icon_click, getString(R.string.home_page)))
                .addItem(new BottomBarTab(_mActivity, R.drawable.community_icon, R.drawable.community_icon_click, getString(R.string.bbs_page)))
                .addItem(new BottomBarTab(_mActivity, R.drawable.market_icon, R.drawable.market_icon_click, getString(R.string.quotation_page)))
                .addItem(new BottomBarTab(_mActivity, R.drawable.information_icon, R.drawable.information_icon_click, getString(R.string.message_page)))
                .addItem(new BottomBarTab(_mActivity, R.drawable.mine_icon, R.drawable.mine_icon_click, getString(R.string.user_page)));

        mBottomBar.setOnTabSelectedListener(new BottomBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position, int prePosition) {
                // Both positions index mFragments directly, so the array must be filled by
                // onActivityCreated before any tab is selected.
                MainFragment.this.showHideFragment(mFragments[position], mFragments[prePosition]);
                if (position == -1) {
                    // Uses the same status-bar rule as onSupportVisible, chosen by the newly
                    // selected position.
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    }
                }
            }

            @Override
            public void onTabUnselected(int position) {

            }

            @Override
            public void onTabReselected(int position) {

            }
        });

    }


    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        Log.i(TAG, "生命周期>>>>onFragmentResult");
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        Log.i(TAG, "生命周期>>>>onLazyInitView");
    }


    public void startBrotherFragment(SupportFragment targetFragment) {
        // Starting from this fragment instead of from a child puts the target in this fragment's
        // own container rather than inside one tab.
        start(targetFragment);
    }

    /**
     * Selecting FOURTH on the bar makes its listener show that tab, and FourthTabFragment is then
     * asked to show the news tab named tabName.
     */
    public void selectFourthFragment(int position, String tabName) {
        // The FOURTH slot holds FourthTabFragment, so the cast below depends on that order.
        mBottomBar.setCurrentItem(FOURTH);
        ((FourthTabFragment) mFragments[FOURTH]).showNewsFragment(tabName);
    }

    //设置第五个Tab的未读消息数
    public void setMsgTabCanSee(int unreadNum) {
        // FIVE is the last tab; the unread count is shown on it.
        BottomBarTab tab = mBottomBar.getItem(FIVE);
        tab.setUnreadCount(unreadNum);
    }

    public void selectThirdFragment() {
        // Slot SECOND holds ThirdTabFragment.
        mBottomBar.setCurrentItem(SECOND);
    }


    private void initUpdatePopup() {
        //获取自定义布局文件 .xml的视图
        View view = LayoutInflater.from(_mActivity).inflate(R.layout.popup_update_app_layout, null);
        update_app_pop_exit = (ImageView) view.findViewById(R.id.update_app_exit_iv);
        update_app_version = (PfrTextView) view.findViewById(R.id.update_app_version_pf);
        update_app_start = (PfmTextView) view.findViewById(R.id.update_app_start_pf);
        update_app_info = (LinearLayout) view.findViewById(R.id.update_app_info_ll);
        update_app_pop = new PopupWindow(_mActivity);
        update_app_pop.setContentView(view);

        // Full width; the height follows the number of info lines that showUpdatePop adds.
        update_app_pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        update_app_pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Setting a background drawable together with outside touchability lets a tap outside the
        // popup dismiss it, and each dismissal runs the listener below.
        update_app_pop.setBackgroundDrawable(new BitmapDrawable());
        update_app_pop.setTouchable(true);
        update_app_pop.setOutsideTouchable(true);

        update_app_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store page for this app's own package; the reply's download URL is
                // only the fallback when no store app is installed.
                openApplicationMarket(_mActivity.getPackageName());
            }
        });

        update_app_pop_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (update_app_pop != null && update_app_pop.isShowing()) {
                    update_app_pop.dismiss();
                }
            }
        });
        // Restores full window opacity on every dismissal, whether from the exit icon, an outside
        // tap or a back press, undoing the 0.3 dim set in showUpdatePop.
        update_app_pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = _mActivity.getWindow().getAttributes();
                lp.alpha = 1f;
                _mActivity.getWindow().setAttributes(lp);
            }
        });
    }

    private void checkVersion(String version) {
        Log.i(TAG, ">>>>>version:" + version);
        // Sends the platform, the token and the current version name as query params with caching
        // off, so every check goes to the network; only code 10001 with non-null data counts as an
        // update, and any other reply is ignored here.
        OkGo.<GankResponse<UpdateAppBean>>get("https://api.app.example/" + CHECK_APP_VERSION)
                .cacheMode(CacheMode.NO_CACHE)
                .params("platform", "android")
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .params("version", version)
                .execute(new NewsCallbackOtherCode<GankResponse<UpdateAppBean>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<UpdateAppBean>> response) {
                        if (response.body().code == 10001 && response.body().data != null) {
                            // Saved before the popup is shown, so the store fallback has the URL
                            // even if the popup is then blocked.
                            down_app_url = response.body().data.getDownload_url();
                            showUpdatePop(response.body().data);
                            show_update_pop_bl = !update_app_pop.isShowing();
                        }
                    }
                });
    }

    private void showUpdatePop(UpdateAppBean updateAppBean) {
        // The popup content is refreshed on every call, even when the popup ends up not being
        // shown.
        update_app_version.setText(updateAppBean.getVersion());

        List<String> infos = updateAppBean.getInfo();
        // Clears the lines from an earlier reply so repeated checks do not stack duplicates; each
        // info string becomes one gray line whose pixel size comes from dimension x30.
        update_app_info.removeAllViews();
        for (int i = 0; i < infos.size(); i++) {
            PfrTextView pfrTextView = new PfrTextView(_mActivity);
            pfrTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.x30));
            pfrTextView.setTextColor(Color.GRAY);
            pfrTextView.setText(infos.get(i));
            update_app_info.addView(pfrTextView);
        }

        // Shows only when the popup is not already open and MainActivity's login_reward_pop exists
        // and is closed; if that popup is null or open, nothing is shown and show_update_pop_bl
        // stays true.
        if (update_app_pop != null && !update_app_pop.isShowing() && getActivity() != null && ((MainActivity) getActivity()).login_reward_pop != null && !((MainActivity) getActivity()).login_reward_pop.isShowing()) {
            // Dims the window to 0.3 alpha behind the popup; the dismiss listener sets it back to
            // 1.
            WindowManager.LayoutParams lp = _mActivity.getWindow().getAttributes();
            lp.alpha = 0.3f;
            _mActivity.getWindow().setAttributes(lp);
            update_app_pop.setAnimationStyle(R.style.market_pop_anim);
            update_app_pop.showAtLocation(_mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }

    }

    private void openApplicationMarket(String packageName) {
        try {
            // The market scheme is handled by an installed store app; with none installed,
            // startActivity throws ActivityNotFoundException and the browser fallback below runs.
            String str = "market://details?id=" + packageName;
            Intent localIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
            startActivity(localIntent);
        } catch (ActivityNotFoundException localActivityNotFoundException) {
            // 打开应用商店失败 可能是没有手机没有安装应用市场
            Toast.makeText(_mActivity, "您的手机没有安装Android应用市场,即将跳转官网下载", Toast.LENGTH_SHORT).show();
            try {
                // 调用系统浏览器进入商城
                String url = down_app_url;
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                startActivity(intent);

            } catch (ActivityNotFoundException activityNotFoundException) {
                // 打开应用商店失败 可能是没有找到浏览器
                Toast.makeText(_mActivity, "没有浏览器", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
