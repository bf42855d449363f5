/*
 * Hosts the app's single-activity fragment stack. On creation it restores recent emoji, installs
 * the Weibo SDK, loads MainFragment as the root, uploads any stored crash log, builds the
 * no-network, block/report and login-reward popups, and starts listening for connectivity changes.
 * Push extras arriving through onCreate or onNewIntent are parsed as JSON and routed to a market
 * or message fragment. Fragments call back into the public showAddBlackPop overloads and
 * setLoginRewardData, which rely on views built in onCreate. The network state in netMobile is
 * written by inspectNet and onNetChange and read by isNetConnect and onWindowFocusChanged.
 */
package com.brinevex.luncha_android;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.mabeijianxi.jianxiexpression.ExpressionGridFragment;
import com.mabeijianxi.jianxiexpression.ExpressionShowFragment;
import com.mabeijianxi.jianxiexpression.core.ExpressionCache;
import com.mabeijianxi.jianxiexpression.widget.ExpressionEditText;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.WholeUtils.WholeUtils;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.httpsUtils.NetBroadcastReceiver;
import com.brinevex.luncha_android.httpsUtils.NetUtil;
import com.brinevex.luncha_android.sina.SinaUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallbackForNoEncry;
import com.brinevex.luncha_android.ui.banner.FitStateUI;
import com.brinevex.luncha_android.ui.fragment.MainFragment;
import com.brinevex.luncha_android.ui.fragment.brand.adapter.ProductCommentListRvAdapter;
import com.brinevex.luncha_android.ui.fragment.brand.dataBean.ProductCommentListBean;
import com.brinevex.luncha_android.ui.fragment.first.adapter.FirstTabARvAdapter;
import com.brinevex.luncha_android.ui.fragment.first.adapter.FirstTabAddHeadRvAdapter;
import com.brinevex.luncha_android.ui.fragment.first.dataBean.Data;
import com.brinevex.luncha_android.ui.fragment.first.dataBean.GoldBean;
import com.brinevex.luncha_android.ui.fragment.five.FiveTabFragment;
import com.brinevex.luncha_android.ui.fragment.fourth.MsgContentAdapter;
import com.brinevex.luncha_android.ui.fragment.fourth.dataBean.NewsListBean;
import com.brinevex.luncha_android.ui.fragment.msg.MsgFragment;
import com.brinevex.luncha_android.ui.fragment.second.SecondTabFragmentChild;
import com.brinevex.luncha_android.ui.fragment.third.adapter.PostListRvAdapter;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.ListPostBean;
import com.brinevex.luncha_android.ui.view.PfrTextView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the emoji grid listeners so taps in an expression grid edit whatever box emoji_input
 * points at. It also implements NetBroadcastReceiver.NetEvent, so the registered receiver can
 * report each connectivity change through onNetChange.
 */
public class MainActivity extends SupportActivity implements Handler.Callback, ExpressionGridFragment.ExpressionClickListener, ExpressionGridFragment.ExpressionDeleteClickListener, NetBroadcastReceiver.NetEvent {
    private String TAG = "MainActivity";
    public static final String TEMP_CODE = "1319972";
    /**
     * Copied from MyApplication.USER_ID once, when this class is initialised; being a primitive
     * copy, it does not follow later changes to MyApplication.USER_ID unless it is assigned again.
     */
    public static int USER_ID = MyApplication.USER_ID;
    /**
     * Both expression handlers do nothing while this is null, so it must point at the active input
     * before emoji taps have any effect.
     */
    public static ExpressionEditText emoji_input;

    public NetBroadcastReceiver netBroadcastReceiver;
    /**
     * Holds 1 for wifi, 0 for mobile data and -1 for no network, matching onNetChange; it stays 0
     * until inspectNet runs in onCreate.
     */
    private int netMobile;
    private PopupWindow no_network_pop;

    private static final String crash_url = "debug/info"; // 上传错误日志

    /*新浪微博分享*/
    private static final String SHARE_CALLBACK = "Share/callback";

    private LinearLayout root_line_one_ll, root_line_two_ll;


    private TextView add_black_one_pf, add_black_two_pf, add_black_cancel_pf;
    private PopupWindow add_black_pop;
    /**
     * Written by every showAddBlackPop call and read later by the block-user button, so it always
     * refers to the item of the most recent popup.
     */
    private int black_user_id;

    /**
     * Both report paths are the same string; addBlackPost and addBlackPerson differ only in the
     * model and content they send.
     */
    private final String ADD_BLACK_POST = "feedback/report";
    private final String ADD_BLACK_PERSON = "feedback/report";
    public PopupWindow login_reward_pop;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A token is requested only when the shared one is the empty string, so an existing token
        // is reused across activity instances.
        if (HttpsUtils.ACCESS_TOKEN.equals("")) {
            HttpsUtils.getNewInstance().getACCESS_TOKEN(true, this);
        }
        FiveTabFragment.userHeadImgPath = "";
        Log.i(TAG, ">>>>emoji+onCreate");
        // A null result means nothing usable was stored, and in that case the expression cache
        // keeps its own defaults.
        String[] s = getSaveRecentEmoji();
        if (s != null) {
            ExpressionCache.setRecentExpression(s);
        }

        // The theme must be set before setContentView inflates the layout, or the inflated views
        // would not pick it up.
        setTheme(R.style.AppThemes);

        WbSdk.install(this, new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.app.example/weibo_auth",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));

        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.activity_main);

        //接收bundle消息，区分行情预警；
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            receiveWarning(bundle);
        }
        // After recreation the fragment manager restores MainFragment itself, so loading it only
        // when none is found keeps a second root from being stacked on top.
        if (findFragment(MainFragment.class) == null) {
            loadRootFragment(R.id.fl_container, MainFragment.newInstance());
        }
        // The upload runs on each creation, and a log file is removed only after the server
        // accepts it.
        sendCrashInfo();

        // These popups must exist before any fragment calls showAddBlackPop or setLoginRewardData,
        // since those methods use the popup fields directly.
        initNetWorkPopup();
        initAddBlackPop();
        initLoginRewardPop();
        /*注册网络广播*/
        inspectNet();
        // inspectNet has already seeded netMobile from the current state; from here on the
        // receiver updates it through onNetChange, and it is unregistered again in onDestroy.
        netBroadcastReceiver = new NetBroadcastReceiver();
        netBroadcastReceiver.setEventListener(this);
        registerReceiver(netBroadcastReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; leaving the receiver registered would keep this
        // destroyed activity reachable from the system.
        unregisterReceiver(netBroadcastReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(TAG, "event=onNewIntent");
        // A new push intent is routed the same way as the launch intent; the same intent is then
        // offered to the Weibo share handler below.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            Log.i(TAG, "event=onNewIntent,bundle=null?+" + (bundle == null));
            receiveWarning(bundle);
        }
        // Only a successful share triggers the reward callback; cancel and failure are
        // deliberately left empty.
        SinaUtils.getInstance(this).doResultIntent(intent, new WbShareCallback() {
            @Override
            public void onWbShareSuccess() {
                WholeUtils.shareWeiBoCallBack();
            }

            @Override
            public void onWbShareCancel() {
            }

            @Override
            public void onWbShareFail() {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to the Weibo auth handler, which is expected to
        // ignore request codes it does not own.
        SinaUtils.getInstance(this).authorizeCallBack(requestCode, resultCode, data);
    }

    /**
     * Reports a share of one record on one platform. The response body is ignored, and errors fall
     * through to the callback's default handling.
     */
    private static void shareCallBack(final String moodel, final int id, final String platform) {
        OkGo.<GankResponse<GoldBean>>post("https://api.app.example/" + SHARE_CALLBACK)
                .cacheMode(CacheMode.NO_CACHE)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .params("user_id", USER_ID)
                .params("model", moodel)
                .params("record_id", id)
                .params("platform", platform)
                .execute(new NewsCallbackForNoEncry<GankResponse<GoldBean>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<GoldBean>> response) {
                    }

                    @Override
                    public void onError(Response<GankResponse<GoldBean>> response) {
                        super.onError(response);
                    }
                });

    }

    /**
     * Reads the push payload stored under the cn.jpush.android.EXTRA key as a JSON object and
     * picks a destination from its event field. A missing key or malformed JSON raises
     * JSONException, which is logged and otherwise ignored, so the app simply stays on its current
     * screen.
     */
    private void receiveWarning(Bundle bundle) {

        if (bundle != null) {
            String jpushJsonContent = bundle.getString("cn.jpush.android.EXTRA");
            Log.i(TAG, "event=jpushJsonContent=" + jpushJsonContent);
            if (jpushJsonContent != null && !jpushJsonContent.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(jpushJsonContent);
                    String event = jsonObject.getString("event");
                    // For a payload like
                    // {"event":"market_early_warning","exchanger":"x","symbol":"s","coin":"c"},
                    // the fragment is started as newInstance("x","c","s"); note the coin comes
                    // before the symbol in that call.
                    if (event.equals("market_early_warning")) {
                        String exchanger = jsonObject.getString("exchanger");
                        String symbol = jsonObject.getString("symbol");
                        String coin = jsonObject.getString("coin");
                        Log.i(TAG, "event=" + event + ";exchanger=" + exchanger + ";symbol=" + symbol + ";coin=" + coin);
                        start(SecondTabFragmentChild.newInstance(exchanger, coin, symbol));
                    } else if (event.equals("message") || event.equals("private_letter")) {
                        if (event.equals("message")) {
                            start(MsgFragment.newInstance());
                        } else if (event.equals("private_letter")) {
                            start(MsgFragment.newInstance(true));
                        }
                        // Opening messages from a push also clears the unread markers on the main
                        // tabs, but only when MainFragment (and, for the count, FiveTabFragment)
                        // is already in the stack.
                        if (findFragment(MainFragment.class) != null) {
                            findFragment(MainFragment.class).setMsgTabCanSee(0);
                            if (findFragment(MainFragment.class).findChildFragment(FiveTabFragment.class) != null) {
                                findFragment(MainFragment.class).findChildFragment(FiveTabFragment.class).setUnreadMsgNum(0);
                            }
                        }
                    } else {
                        Log.i(TAG, "event = " + event);
                    }
                } catch (JSONException e) {
                    Log.i(TAG, "event=error," + e.getMessage().toString());
                }
            }
        } else {
            Log.i(TAG, "event=bundle==null");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Looks up a setStatusBarIconDark(boolean) method on the window's runtime class by reflection.
     * On windows that do not declare it, the exception is caught and logged, so the call quietly
     * does nothing.
     */
    private void setStatusBarIconDark(boolean dark) {
        try {
            Window win = getWindow();
            Class<?> cls = win.getClass();
            Method method = cls.getDeclaredMethod("setStatusBarIconDark", boolean.class);
            method.invoke(win, dark);
        } catch (Exception e) {
            Log.v("ff", "statusBarIconDark,e=" + e);
        }
    }

    @Override
    public ISupportFragment getTopFragment() {
        // Only adds a log line; the result is exactly what the base class returns.
        ISupportFragment topFragment = super.getTopFragment();
        Log.i(TAG, "生命周期>>>getTopFragment" + (topFragment == null ? null : topFragment.getClass().getName()));
        return topFragment;
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
        Log.i(TAG, "生命周期>>>onBackPressedSupport");
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        // Every fragment transition in this activity uses the horizontal slide animator.
        return new DefaultHorizontalAnimator();
    }

    /*=========================表情被点击时======================================*/
    @Override
    public void expressionClick(String str) {
        if (emoji_input != null) {
            // Inserts the tapped expression into the current input box.
            ExpressionShowFragment.input(emoji_input, str);
        }
    }

    @Override
    public void expressionDeleteClick(View v) {
        if (emoji_input != null) {
            // Removes the last expression or character from the current input box.
            ExpressionShowFragment.delete(emoji_input);
        }
    }

    /*=========================表情被点击结束==================================*/
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        /*保存最近使用的表情至本地*/
        if (!hasFocus) {
            String[] recentExpression = ExpressionCache.getRecentExpression();
            SharedPreferences sp = getSharedPreferences("emoji_save_sp_key", MODE_PRIVATE);
            SharedPreferences.Editor et = sp.edit();
            String save_content = "[";
            for (int i = 0; i < recentExpression.length; i++) {
                if (recentExpression[i] != null) {
                    if (i == 0) {
                        save_content += "\"" + recentExpression[i] + "\"";
                    } else {
                        save_content += ",\"" + recentExpression[i] + "\"";
                    }
                    Log.i(TAG, ">>>>>emoji:" + recentExpression[i] + ">>i:" + i);
                }
            }
            save_content += "]";
            Log.i(TAG, ">>>emoji_save_content:" + save_content);
            et.putString("emoji_save_key", save_content);
            et.commit();
        }
        /*处理网络*/
        if (hasFocus && netMobile == -1) {
            Toast.makeText(this, "没有网络连接", Toast.LENGTH_SHORT).show();
            if (no_network_pop != null) {
                no_network_pop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, getResources().getDimensionPixelOffset(R.dimen.y98) + DensityUtil.getVirtualBarHeight(this));
            }
        }
    }

    /**
     * The crash-log path is stored under CRASH_FILENAME, and the literal "false" is used when the
     * key is absent. The upload happens only if a file exists at the resulting path.
     */
    private void sendCrashInfo() {
        SharedPreferences sp = getSharedPreferences("CATCH_CRASH", MODE_PRIVATE);
        String crash_filename = sp.getString("CRASH_FILENAME", "false");
        final File file = new File(crash_filename);
        Log.i(TAG, ">>错误日志目录：" + file.exists() + crash_filename);
        if (file.exists()) {
            OkGo.<String>post("https://api.app.example/" + crash_url)
                    .params("error_log", file)
                    .params("event", "")
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            Toast.makeText(MainActivity.this, "之前程序崩溃日志，已上传服务器", Toast.LENGTH_LONG).show();
                            Log.i(TAG, ">>错误日志目录>onSuccess:" + response.body());
                            // The file is deleted only on success, so a failed upload is tried
                            // again on the next onCreate.
                            file.delete();
                        }
                    });

        }
    }

    /**
     * Builds the shared block/report popup once. Per-item behaviour is attached later by
     * showAddBlackPop, while the block-user and cancel buttons are bound here because they depend
     * only on black_user_id.
     */
    private void initAddBlackPop() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_add_black_post, null, false);
        add_black_one_pf = (TextView) view.findViewById(R.id.add_black_one_pt);
        add_black_two_pf = (TextView) view.findViewById(R.id.add_black_two_pt);
        add_black_cancel_pf = (TextView) view.findViewById(R.id.add_black_cancel_pt);
        add_black_pop = new PopupWindow(view);
        add_black_pop.setContentView(view);
        add_black_pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        add_black_pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        add_black_pop.setOutsideTouchable(true);
        add_black_pop.setTouchable(true);
        // Being focusable with a non-null background lets an outside touch or the back key dismiss
        // the popup, which triggers the listener below.
        add_black_pop.setFocusable(true);
        add_black_pop.setBackgroundDrawable(new BitmapDrawable());
        add_black_pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full window opacity, undoing the 0.3 dim that showAddBlackPop applies
                // before showing.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });

        add_black_two_pf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // black_user_id comes from the most recent showAddBlackPop call (0 when it had no
                // user info).
                if (USER_ID == black_user_id) {
                    Toast.makeText(MainActivity.this, "自己不能拉黑自己", Toast.LENGTH_SHORT).show();
                } else {
                    addBlackPerson("user", black_user_id);
                    add_black_pop.dismiss();
                }

            }
        });

        add_black_cancel_pf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                add_black_pop.dismiss();
            }
        });


    }

    /**
     * This is the first of five overloads, one per list type, that all share the same popup. Each
     * one sets the block-user label and black_user_id, rebinds the report button to this item
     * (replacing any earlier listener), dims the window and shows the popup at the bottom.
     */
    public void showAddBlackPop(final Data data, final int position, final FirstTabAddHeadRvAdapter firstTabAddHeadRvAdapter) {
        if (data.getUser_info() != null) {
            add_black_two_pf.setText("拉黑作者:" + data.getUser_info().getNickname());
            black_user_id = data.getUser_info().getId();
        } else {
            add_black_two_pf.setText("用户不存在");
            black_user_id = 0;
        }
        add_black_one_pf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The report is sent with the item's own type as the model, and the row at
                // position is removed from the adapter before the popup closes.
                addBlackPost(data.getType(), data.getId());
                firstTabAddHeadRvAdapter.setDeleteItem(position);
                add_black_pop.dismiss();
            }
        });
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.3f;
        getWindow().setAttributes(lp);
        add_black_pop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Same as the overload above, for items shown through FirstTabARvAdapter.
     */
    public void showAddBlackPop(final Data data, final int position, final FirstTabARvAdapter firstTabAddHeadRvAdapter) {
        if (data.getUser_info() != null) {
            add_black_two_pf.setText("拉黑作者:" + data.getUser_info().getNickname());
            black_user_id = data.getUser_info().getId();
        } else {
            add_black_two_pf.setText("用户不存在");
            black_user_id = 0;
        }
        add_black_one_pf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addBlackPost(data.getType(), data.getId());
                firstTabAddHeadRvAdapter.setDeleteItem(position);
                add_black_pop.dismiss();
            }
        });
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.3f;
        getWindow().setAttributes(lp);
        add_black_pop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * News items are always reported with model "news". The row is removed and the popup closed
     * before the request is sent.
     */
    public void showAddBlackPop(final int position, final NewsListBean newsListBean, final MsgContentAdapter firstTabAddHeadRvAdapter) {
        if (newsListBean.getUser_info() != null) {
            add_black_two_pf.setText("拉黑作者:" + newsListBean.getUser_info().getNickname());
            black_user_id = newsListBean.getUser_info().getId();
        } else {
            add_black_two_pf.setText("用户不存在");
            black_user_id = 0;
        }
        add_black_one_pf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                firstTabAddHeadRvAdapter.setDeleteItem(position);
                add_black_pop.dismiss();
                addBlackPost("news", newsListBean.getId());
            }
        });
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.3f;
        getWindow().setAttributes(lp);
        add_black_pop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Posts from the post list are reported with model "topic".
     */
    public void showAddBlackPop(final int position, final ListPostBean listPostBean, final PostListRvAdapter firstTabAddHeadRvAdapter) {
        if (listPostBean.getUser_info() != null) {
            add_black_two_pf.setText("拉黑作者:" + listPostBean.getUser_info().getNickname());
            black_user_id = listPostBean.getUser_info().getId();
        } else {
            add_black_two_pf.setText("用户不存在");
            black_user_id = 0;
        }
        add_black_one_pf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                firstTabAddHeadRvAdapter.setDeleteItem(position);
                add_black_pop.dismiss();
                addBlackPost("topic", listPostBean.getId());
            }
        });
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.3f;
        getWindow().setAttributes(lp);
        add_black_pop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Product comments are also reported with model "topic", and their rows are removed from the
     * comment adapter.
     */
    public void showAddBlackPop(final int position, final ProductCommentListBean listPostBean, final ProductCommentListRvAdapter productCommentListRvAdapter) {
        if (listPostBean.getUser_info() != null) {
            add_black_two_pf.setText("拉黑作者:" + listPostBean.getUser_info().getNickname());
            black_user_id = listPostBean.getUser_info().getId();
        } else {
            add_black_two_pf.setText("用户不存在");
            black_user_id = 0;
        }
        add_black_one_pf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                productCommentListRvAdapter.setDeleteItem(position);
                add_black_pop.dismiss();
                addBlackPost("topic", listPostBean.getId());
            }
        });
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.3f;
        getWindow().setAttributes(lp);
        add_black_pop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Reports one record with fixed content and type 11, together with the current user id and
     * token. Only onSuccess is overridden, and it just logs the body; the caller has already
     * removed the row locally whatever the outcome.
     */
    private void addBlackPost(String type, int id) {
        OkGo.<String>post("https://api.app.example/" + ADD_BLACK_POST)
                .params("model", type)
                .params("record_id", id)
                .params("content", "屏蔽")
                .params("type", 11)
                .params("user_id", USER_ID)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i(TAG, ">>>屏蔽" + response.body());
                    }
                });
    }

    /**
     * Sends to the same endpoint as addBlackPost with the same fields, but with the "拉黑" content
     * and the model supplied by the caller.
     */
    private void addBlackPerson(String model, int person_id) {
        OkGo.<String>post("https://api.app.example/" + ADD_BLACK_PERSON)
                .params("model", model)
                .params("record_id", person_id)
                .params("content", "拉黑")
                .params("type", 11)
                .params("user_id", USER_ID)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i(TAG, ">>>拉黑" + response.body());
                    }
                });
    }

    /**
     * The no-network popup is neither focusable nor outside-touchable, so it stays up until
     * onNetChange dismisses it on a return to wifi or mobile data. Its button opens the wifi
     * settings.
     */
    private void initNetWorkPopup() {
        View view = LayoutInflater.from(this).inflate(R.layout.popup_no_network, null, false);
        no_network_pop = new PopupWindow(this);
        no_network_pop.setContentView(view);
        no_network_pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        no_network_pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        no_network_pop.setBackgroundDrawable(new BitmapDrawable());
        no_network_pop.setTouchable(true);
        PfrTextView net = (PfrTextView) view.findViewById(R.id.setnet_pf);
        net.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setWifi();
            }
        });

    }

    /**
     * Holds six day cells in order, index 0 for day 1 through index 5 for day 6.
     * initLoginRewardPop fills the list and setLoginRewardData relies on all six being present.
     */
    private List<View> login_reward_views = new ArrayList<>();

    /**
     * Builds the login-reward popup once and lays out its six day cells over two rows of three.
     * Cells start in their inflated state, and setLoginRewardData changes them later.
     */
    private void initLoginRewardPop() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_reward_login, null);
        login_reward_pop = new PopupWindow(this);
        login_reward_pop.setContentView(view);
        login_reward_pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        login_reward_pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        login_reward_pop.setTouchable(true);
        login_reward_pop.setOutsideTouchable(true);
        login_reward_pop.setBackgroundDrawable(new BitmapDrawable());
        root_line_one_ll = (LinearLayout) view.findViewById(R.id.root_line_one_ll);
        root_line_two_ll = (LinearLayout) view.findViewById(R.id.root_line_two_ll);

        login_reward_pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        ImageView exit_iv = (ImageView) view.findViewById(R.id.exit_pop_iv);
        TextView sure_tv = (TextView) view.findViewById(R.id.tv_sure_pop_reward);
        sure_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login_reward_pop.dismiss();
            }
        });
        exit_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login_reward_pop.dismiss();
            }
        });
        // Days 1 and 2 use the simpler item layout. Day 2 also hides its current-day highlight and
        // gets the shared reward background.
        View view_item1 = LayoutInflater.from(this).inflate(R.layout.pop_reward_login_item_two, null);
        ((TextView) view_item1.findViewById(R.id.day_tv)).setText("第1天");
        ((TextView) view_item1.findViewById(R.id.exp_tv)).setText("x1");

        View view_item2 = LayoutInflater.from(this).inflate(R.layout.pop_reward_login_item_two, null);
        ((TextView) view_item2.findViewById(R.id.day_tv)).setText("第2天");
        ((TextView) view_item2.findViewById(R.id.exp_tv)).setText("x2");
        ((ImageView) view_item2.findViewById(R.id.current_day_bg)).setVisibility(View.GONE);
        ((RelativeLayout) view_item2.findViewById(R.id.exp_rl)).setBackgroundResource(R.drawable.bg_login_reward);

        login_reward_views.add(view_item1);
        login_reward_views.add(view_item2);

        // i runs from 2 to 5, giving days 3 to 6. exp is capped at 5 and leaves at 3, so days 3,
        // 4, 5 and 6 get exp 3, 4, 5, 5 and leaves 1, 2, 3, 3. For example, at i = 5, i + 1 = 6 >
        // 5 gives 5, and i - 1 = 4 > 3 gives 3.
        for (int i = 2; i < 6; i++) {
            View view_item = LayoutInflater.from(this).inflate(R.layout.pop_reward_login_item, null);
            ((TextView) view_item.findViewById(R.id.day_tv)).setText("第" + (i + 1) + "天");
            int exp;
            if (i + 1 > 5) {
                exp = 5;
            } else {
                exp = i + 1;
            }
            int leaves;
            if (i - 1 > 3) {
                leaves = 3;
            } else {
                leaves = i - 1;
            }
            ((TextView) view_item.findViewById(R.id.exp_tv)).setText("x" + exp);
            ((TextView) view_item.findViewById(R.id.leaves_tv)).setText("x" + leaves);
            login_reward_views.add(view_item);
        }

        // Zero-width spacers with weight 1 sit between the cells so each row of three is spread
        // evenly. One params object is shared by all four spacers.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 1);
        lp.weight = 1;
        root_line_one_ll.addView(login_reward_views.get(0));
        View view1 = new View(this);
        view1.setLayoutParams(lp);
        root_line_one_ll.addView(view1);
        root_line_one_ll.addView(login_reward_views.get(1));
        View view2 = new View(this);
        view2.setLayoutParams(lp);
        root_line_one_ll.addView(view2);
        root_line_one_ll.addView(login_reward_views.get(2));

        root_line_two_ll.addView(login_reward_views.get(3));
        View view3 = new View(this);
        view3.setLayoutParams(lp);
        root_line_two_ll.addView(view3);
        root_line_two_ll.addView(login_reward_views.get(4));
        View view4 = new View(this);
        view4.setLayoutParams(lp);
        root_line_two_ll.addView(view4);
        root_line_two_ll.addView(login_reward_views.get(5));

    }

    /**
     * For a day from 2 to 6, every earlier cell is marked as claimed and cell day - 1 is
     * highlighted as current. For example, day 4 claims cells 0 to 2 and highlights cell 3. Any
     * other day up to 6 changes no cells but still dims the window and shows the popup.
     */
    public void setLoginRewardData(int day) {
        if (day == 2) {
            setAlreadyDay(login_reward_views.get(0));
            setCurrentDay(login_reward_views.get(1));
        } else if (day == 3) {
            setAlreadyDay(login_reward_views.get(0));
            setAlreadyDay(login_reward_views.get(1));
            setCurrentDay(login_reward_views.get(2));
        } else if (day == 4) {
            setAlreadyDay(login_reward_views.get(0));
            setAlreadyDay(login_reward_views.get(1));
            setAlreadyDay(login_reward_views.get(2));
            setCurrentDay(login_reward_views.get(3));
        } else if (day == 5) {
            setAlreadyDay(login_reward_views.get(0));
            setAlreadyDay(login_reward_views.get(1));
            setAlreadyDay(login_reward_views.get(2));
            setAlreadyDay(login_reward_views.get(3));
            setCurrentDay(login_reward_views.get(4));
        } else if (day == 6) {
            setAlreadyDay(login_reward_views.get(0));
            setAlreadyDay(login_reward_views.get(1));
            setAlreadyDay(login_reward_views.get(2));
            setAlreadyDay(login_reward_views.get(3));
            setAlreadyDay(login_reward_views.get(4));
            setCurrentDay(login_reward_views.get(5));
        } else if (day > 6) {
            // Past day 6, the cells are relabelled backwards from the current day. For day 9, cell
            // 5 becomes day 9, cell 4 day 8, and so on down to cell 0 as day 4. All are marked
            // claimed, and then the last cell is switched to current.
            for (int i = 5; i >= 0; i--) {
                ((TextView) login_reward_views.get(i).findViewById(R.id.day_tv)).setText("第" + String.valueOf(day--) + "天");
                setAlreadyDay(login_reward_views.get(i));
            }
            setCurrentDay(login_reward_views.get(5));
        }
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.3f;
        getWindow().setAttributes(lp);
        login_reward_pop.setAnimationStyle(R.style.market_pop_anim);
        login_reward_pop.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

    }

    /**
     * Shows the highlight, hides the claimed icon and sets a white background.
     */
    private void setCurrentDay(View view) {
        ((ImageView) view.findViewById(R.id.current_day_bg)).setVisibility(View.VISIBLE);
        view.findViewById(R.id.getted_reward_iv).setVisibility(View.GONE);
        ((RelativeLayout) view.findViewById(R.id.exp_rl)).setBackgroundColor(0xffffffff);
    }

    /**
     * The reverse of setCurrentDay: hides the highlight and shows the claimed icon on a white
     * background.
     */
    private void setAlreadyDay(View view) {
        ((ImageView) view.findViewById(R.id.current_day_bg)).setVisibility(View.GONE);
        ((RelativeLayout) view.findViewById(R.id.exp_rl)).setBackgroundColor(0xffffffff);
        view.findViewById(R.id.getted_reward_iv).setVisibility(View.VISIBLE);
    }

    /**
     * Parses the string saved in onWindowFocusChanged into a fixed array of 21 slots, leaving
     * unused slots null. For example, ["a","b"] yields a, b and then 19 nulls. The method returns
     * null when the stored value has at most one character (including the empty default) or does
     * not parse.
     */
    private String[] getSaveRecentEmoji() {
        String[] recentExpression = new String[21];
        SharedPreferences sp = getSharedPreferences("emoji_save_sp_key", MODE_PRIVATE);
        String json_xml = sp.getString("emoji_save_key", "");
        if (json_xml.length() > 1) {
            try {
                JSONArray jsonArray = new JSONArray(json_xml);
                Log.i(TAG, ">>>emoji:jsonArray" + jsonArray.length());
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        recentExpression[i] = jsonArray.getString(i);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                recentExpression = null;
            }
        } else {
            recentExpression = null;
        }
        return recentExpression;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onNetChange(int netMobile) {
        this.netMobile = netMobile;
        if (netMobile == 1) {//wifi
            if (no_network_pop != null && no_network_pop.isShowing()) {
                no_network_pop.dismiss();
            }
        } else if (netMobile == 0) {//不是wifi但是有网
            Toast.makeText(this, "正在使用流量", Toast.LENGTH_SHORT).show();
            if (no_network_pop != null && no_network_pop.isShowing()) {
                no_network_pop.dismiss();
            }
        } else if (netMobile == -1) {//没网
            Toast.makeText(this, "没有网络连接", Toast.LENGTH_SHORT).show();
        }
        Log.i(TAG, ">>>>网络监听:" + netMobile + ">>>" + isNetConnect());
    }

    /**
     * 跳转到网络连接界面
     */
    private void setWifi() {
        // Targets the system wifi settings screen by explicit component: the
        // Settings$WifiSettingsActivity class from API 11, and the older wifi.WifiSettings class
        // below that.
        Intent i = new Intent();
        if (Build.VERSION.SDK_INT >= 11) {
            i.setClassName("com.android.settings", "com.android.settings.Settings$WifiSettingsActivity");
        } else {
            i.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
        }
        startActivity(i);
    }

    /**
     * 检测网络连接
     */
    public boolean inspectNet() {
        // Reads the current state directly, independent of the broadcast receiver, so netMobile is
        // valid before the first change event arrives.
        this.netMobile = NetUtil.getNetWorkState(this);
        if (netMobile == 1) {
            Log.i(TAG, "inspectNet：连接wifi");
        } else if (netMobile == 0) {
            Log.i(TAG, "inspectNet:连接移动数据");
        } else if (netMobile == -1) {
            Log.i(TAG, "inspectNet:当前没有网络");
        }
        return isNetConnect();
    }

    /**
     * 判断是否存在网络链接
     */
    public boolean isNetConnect() {
        // Reports a connection for wifi (1) or mobile data (0). Every other value, including -1,
        // counts as offline.
        if (netMobile == 1) {
            return true;
        } else if (netMobile == 0) {
            return true;
        } else if (netMobile == -1) {
            return false;
        }
        return false;
    }

    /*广点通Banner展示*/
    public BannerView getBanner(ViewGroup bannerContainer) {
        // Creates a banner that rotates every 30 seconds, attaches a listener that only logs, adds
        // the banner to the given container and returns it. No ad request is made here; that is
        // left to the caller.
        String posId = "YOUR_BANNER_POS_ID";
        //a）创建Banner广告组件
        BannerView bv = new BannerView(this, ADSize.BANNER, "YOUR_GDT_APP_ID", posId);
        bv.setRefresh(30); //设置广告轮播时的切换时间间隔
        //b) 设置广告监听器
        bv.setADListener(new AbstractBannerADListener() {

            @Override
            public void onNoAD(AdError error) {
                Log.i(
                        "AD_DEMO",
                        String.format("Banner onNoAD，eCode = %d, eMsg = %s", error.getErrorCode(),
                                error.getErrorMsg()));
            }

            @Override
            public void onADReceiv() {
                Log.i("AD_DEMO", "ONBannerReceive");
            }
        });
        // c) 将广告组件加入到容器中
        bannerContainer.addView(bv);
        return bv;
    }

}
