/*
 * Runs a login screen that signs a user in by phone plus SMS code, by phone plus password, by a
 * three-step registration, by a quick-registration popup, or by Wechat, QQ or Sina Weibo
 * authorization. Every branch that succeeds sends its credentials to the app server with OkGo. It
 * then copies the returned user id into MainActivity.USER_ID and MyApplication.USER_ID, saves it
 * in the "SP_USER_ID" preferences under "KEY_USER_ID", and closes the fragment with pop().
 * Third-party logins also cache the exported profile string per platform, so the next tap can
 * offer that stored account in a history popup instead of authorizing again. Registration keeps
 * state in fields across several requests, chiefly reg_token and the popups built in initPopup.
 * Two static countdown timers limit how often an SMS code can be requested.
 */
package com.brinevex.luncha_android.ui.fragment.five;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.MyApplication;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.WholeUtils.WholeUtils;
import com.brinevex.luncha_android.base.BaseBackFragment;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.sina.SinaUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallback;
import com.brinevex.luncha_android.superCache.NewsCallbackForNoEncry;
import com.brinevex.luncha_android.ui.fragment.MainFragment;
import com.brinevex.luncha_android.ui.fragment.five.dataBean.DetectionNameBean;
import com.brinevex.luncha_android.ui.fragment.five.dataBean.LoginBean;
import com.brinevex.luncha_android.ui.fragment.five.dataBean.LoginRootBean;
import com.brinevex.luncha_android.ui.fragment.five.dataBean.SinaBean;
import com.brinevex.luncha_android.ui.fragment.five.dataBean.UserInfBean;
import com.brinevex.luncha_android.ui.view.PfrTextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于用户登录注册
 */
public class LoginFragment extends BaseBackFragment implements View.OnClickListener
{
    /**
     * The views below are looked up once in initView, initHistoryAccountPop or initPopup and are
     * then read by the click handlers and network callbacks.
     */
    private View tab1, tab2;
    private ImageView back_ib, iv_psw;
    private TextView tv_title;
    private PfrTextView tv_findPsw;
    private TextView tv_otherway, tv_weixin, tv_qq, tv_weibo, tv_numPre;
    private TextView get_code_tv, login_tv, quick_login_tv, account_login_tv;
    private EditText phone_number_et, code_et;
    /**
     * Each popup is built once. The history popup is built from onCreateView, and the others from
     * initPopup when lazy init runs, so they stay null until then.
     */
    private PopupWindow user_name_popup, password_popup, history_account_pop;
    private View user_name_popup_view, password_popup_view;
    private EditText nickname_et, password_et;
    private PfrTextView pfrtv_setNickName, pfrtv_setNewName, tv_setPsw, tv_setPswContent;
    private ImageView ib_backNickName, ib_backPsw, iv_changePswType;
    private PfrTextView getTv_setPswCommit;
    private TextView tv_setNickName, tv_setNickNameContent, tv_setNickNameSave;
    /**
     * Static, so the one 60-second timer outlives this fragment instance. Each initView call
     * replaces its listener, so ticks update the views of the newest instance.
     */
    private static TimeCount timeCount = null;
    /**
     * Filled by login() when the server answers code 6000 to an SMS-code login. It is then sent
     * with every registration step (1, 2 and 3), so those steps depend on that login attempt
     * having happened first.
     */
    private String reg_token;
    private ImageButton ib_switchPassWord;
    private ImageButton ib_seePswQuick;
    private TextView quick_register_tv; //快速注册，点击出现二级页面
    private PopupWindow quick_register_pop;
    private View quick_register_view;
    private EditText quick_register_number_et, quick_register_auth_number_et, quick_register_nickname_et, quick_register_password_et;
    private TextView quick_register_get_auth_number_tv, quick_register_login_tv, quick_register_remind_tv, quick_register_agreement_tv;
    private ImageView quick_back_iv;
    /**
     * Containers that start Wechat, QQ and Weibo login. Each click handler sets login_type before
     * it consults the cached account.
     */
    private LinearLayout wechat_login_ll, qq_login_ll, sina_login_ll;
    /**
     * Views inside the history popup. The two account rows show the choice state, and loading_fl
     * with its text loading_ft show the progress state. Only one of the two groups is visible at a
     * time.
     */
    private LinearLayout other_account_ll,history_account_ll,loading_fl;
    private ImageView history_account_icon_iv;
    private PfrTextView history_account_name_pf;
    /**
     * One of "wechat", "qq" or "sina_weibo". It is set by the platform click handlers and read by
     * the history popup rows to choose which platform to replay or re-authorize.
     */
    private String login_type;
    private  PfrTextView loading_ft;

    /**
     * Endpoint paths appended to the server base URL. LOGIN_POST_END and LOGIN hold the same path,
     * and so do VERIFYCODE and REGISTER_POST_END.
     */
    private final String LOGIN_POST_END = "users/login";
    private final String LOGIN = "users/login";
    private final String NICKNAME = "users/check_nickname";
    private final String TAG = "LoginFragment";
    private final String VERIFYCODE = "users/register";
    private static final String VERFUCATUIB_CODE = "users/verifyCode";
    private final String REGISTER_POST_END = "users/register";
    private final String REGISTER_QUICK = "users/fast_register";
    private final String OAUTH_LOGIN = "users/oauth_login";

    /**
     * Tracks whether code_et currently shows its password in plain text while the screen is in
     * account-login mode.
     */
    private boolean isSeePassWord = false;
    /**
     * Same visibility state for password_et in the registration password popup. Closing that popup
     * resets it to hidden.
     */
    private boolean isSeeSetPsw = false;
    /**
     * True while the main form is in SMS-code mode, where code_et holds a verification code and
     * login sends type "verify". False in password mode, where code_et holds the password and
     * login sends type "password".
     */
    private boolean is_quick_login = true;
    private boolean is_quick_loginByPhone = false;
    /**
     * These flags mean "field is empty", not "field was added". Both start true to match the empty
     * fields, and the login button is enabled only once both are false.
     */
    private boolean isAddPhoneNum = true;
    private boolean isAddVerification = true;
    /**
     * The same emptiness flags for the four fields of the quick-register popup. All four must be
     * false before its submit button takes the active background.
     */
    private boolean isAddPhoneNumQuick = true;
    private boolean isAddVerificationQuick = true;
    private boolean isAddNickNameQuick = true;
    private boolean isAddPswQuick = true;
    /**
     * Marks a quick registration in progress. registered() reads it to decide which popup to
     * close, and quickLogin clears it as soon as a response arrives.
     */
    private boolean isQuick_register = false;
    /**
     * Snapshot of the quick-register fields, taken when its submit button is pressed.
     */
    private String quick_register_number = "";
    private String quick_register_auth_number = "";
    private String quick_register_nickname = "";
    private String quick_register_password = "";
    private boolean isSeePassWordQuick = false;
    /**
     * Static 60-second timer for the quick-register code button. It is kept separate so the main
     * form and the popup can count down independently.
     */
    private static TimeCount timeCountForQuickRegister = null;
    /**
     * Declared but never filled or read within this class.
     */
    private ArrayList<ArrayList<String[]>> countries;
    /**
     * Phone number captured from the main phone field when a verification code has been sent. The
     * password popup shows it in its prompt text.
     */
    private String phoneNum;
    /**
     * Bundle key under which login results are put as a Serializable extra.
     */
    public static final String USERINF = "USERINF";
    /**
     * Cached third-party profile JSON, loaded by showHistoryAccountPop and replayed to the server
     * when the user picks the stored account.
     */
    private String send_message;

    /**
     * Creates the fragment with an empty argument bundle. The screen needs no arguments and
     * restores none.
     */
    public static LoginFragment newInstance() {
        Bundle args = new Bundle();
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_fragment, container, false);
        // Login results delivered through the WholeUtils singleton land here. A non-zero id means
        // a user is logged in, so the screen closes. A sign_today of 0 asks MainActivity to show
        // the login reward for the given login_series.
        WholeUtils.getNewStance().setSendIdInterface(new WholeUtils.SendIdInterface() {
            @Override
            public void sendId(int id,int login_series,int sign_today) {
                if(id != 0){
                    pop();
                }
                // The getActivity null check guards the cast when the callback arrives after the
                // fragment has detached.
                if(sign_today == 0 && getActivity() != null){
                    ((MainActivity) getActivity()).setLoginRewardData(login_series);
                }
            }
        });
        Log.i(TAG, ">>>findMain:" + (findFragment(MainFragment.class) == null));
        // initView may run before initHistoryAccountPop because the popup is only touched from
        // click handlers, which cannot fire before this method returns.
        initView(view);
        initHistoryAccountPop();
        return attachToSwipeBack(view);
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState)
    {
        super.onLazyInitView(savedInstanceState);
        // initPopup inflates three layouts and attaches many listeners. It is a one-time setup for
        // this fragment instance.
        initPopup();
    }


    /**
     * Builds the centered popup that either offers the previously used third-party account or
     * shows a loading message. Its dismissal undoes the window dimming applied when it is shown.
     */
    private void initHistoryAccountPop() {

        View pop_view = LayoutInflater.from(_mActivity).inflate(R.layout.popup_login_history, null, false);
        other_account_ll = pop_view.findViewById(R.id.other_account_ll);
        history_account_ll = pop_view.findViewById(R.id.history_account_ll);
        history_account_icon_iv = pop_view.findViewById(R.id.history_account_icon_iv);
        history_account_name_pf = pop_view.findViewById(R.id.history_account_name_pf);
        loading_fl = pop_view.findViewById(R.id.spin_kit_loading_fl);
        loading_ft = pop_view.findViewById(R.id.spin_kit_loading_notice_tv);

        history_account_pop = new PopupWindow(_mActivity);
        history_account_pop.setContentView(pop_view);
        history_account_pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        history_account_pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        history_account_pop.setBackgroundDrawable(new BitmapDrawable());
        // Outside touches do not close the popup, so it stays up until a login result, error or
        // cancel handler dismisses it, or the user presses back.
        history_account_pop.setOutsideTouchable(false);
        history_account_pop.setFocusable(true);
        // Reuses the cached profile string without authorizing again. The same type and data are
        // posted to the server as after a fresh SDK login.
        history_account_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendUserInfoMessLoading("正在连接服务器....");
                sendLoginInfoToServer(login_type,send_message);
            }
        });
        // Discards the cached account and starts a fresh authorization. Any login_type other than
        // "qq" or "wechat" goes to Weibo.
        other_account_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendUserInfoMessLoading("正在获取第三方信息....");
                if(login_type.equals("qq")){
                    loginToQQ();
                }else if (login_type.equals("wechat")){
                    loginToWeiXinMob();
                }else{
                    loginToSinaWeiBo();
                }
            }
        });
        // Dimming to 0.3 happens in each show path. This listener restores alpha 1 for every kind
        // of dismissal.
        history_account_pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = _mActivity.getWindow().getAttributes();
                lp.alpha = 1;
                _mActivity.getWindow().setAttributes(lp);
            }
        });
    }
    /**
     * Switches the history popup into its loading state with the given message, dims the activity
     * window and shows the popup centered on the decor view. When the popup is already open, the
     * visibility changes update it in place.
     */
    private void sendUserInfoMessLoading(String loading_mess) {

        loading_ft.setText(loading_mess);
        other_account_ll.setVisibility(View.GONE);
        history_account_ll.setVisibility(View.GONE);
        loading_fl.setVisibility(View.VISIBLE);
        WindowManager.LayoutParams lp = _mActivity.getWindow().getAttributes();
        lp.alpha = 0.3f;
        _mActivity.getWindow().setAttributes(lp);
        history_account_pop.setAnimationStyle(R.style.market_pop_anim);
        history_account_pop.showAtLocation(_mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
    /**
     * Reads the cached third-party profile from the SharedPreferences file key1 (mode 0, private)
     * under key2. Returns true when one exists and the account-choice popup was shown. Returns
     * false when nothing is cached, after showing the loading state, so the caller starts SDK
     * authorization itself.
     */
    private boolean showHistoryAccountPop(String key1, String key2) {

        boolean isHistoryLogin = true;
        SharedPreferences sp = _mActivity.getSharedPreferences(key1, 0);
        String login_mess  = sp.getString(key2,"");
        // The default for a missing entry is "", whose length 0 fails this check. Any stored JSON
        // is far longer than one character.
        if(login_mess.length() > 1){
            Log.i(TAG,">>>>key:"+key1);
            // Stored before parsing, so the history row can replay the data even if parsing the
            // icon or nickname fails below.
            send_message = login_mess;
            try {
                JSONObject  jsonObject = new JSONObject(login_mess);
                String head_icon_url  = jsonObject.getString("icon");
                String nick_name = jsonObject.getString("nickname");
                // Circle-cropped avatar, with head_default shown while loading and on load
                // failure.
                RequestOptions requestOptions = RequestOptions.circleCropTransform()
                                                                    .error(R.drawable.head_default)
                                                                    .placeholder(R.drawable.head_default);
                Glide.with(_mActivity).load(head_icon_url).apply(requestOptions).into(history_account_icon_iv);
                history_account_name_pf.setText(nick_name);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            other_account_ll.setVisibility(View.VISIBLE);
            history_account_ll.setVisibility(View.VISIBLE);
            loading_fl.setVisibility(View.GONE);
            WindowManager.LayoutParams lp = _mActivity.getWindow().getAttributes();
            lp.alpha = 0.3f;
            _mActivity.getWindow().setAttributes(lp);
            history_account_pop.setAnimationStyle(R.style.market_pop_anim);
            history_account_pop.showAtLocation(_mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        }else{

            // No cached account, so only the loading panel is shown. The return value tells the
            // caller to begin authorization.
            isHistoryLogin = false;
            loading_ft.setText("正在获取第三方信息...");
            other_account_ll.setVisibility(View.GONE);
            history_account_ll.setVisibility(View.GONE);
            loading_fl.setVisibility(View.VISIBLE);
            WindowManager.LayoutParams lp = _mActivity.getWindow().getAttributes();
            lp.alpha = 0.3f;
            _mActivity.getWindow().setAttributes(lp);
            history_account_pop.setAnimationStyle(R.style.market_pop_anim);
            history_account_pop.showAtLocation(_mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
        return isHistoryLogin;
    }
    /**
     * Looks up the main form views and attaches the text watchers, timers and click handlers. The
     * login button starts unclickable because both input fields are empty.
     */
    private void initView(View view) {

        tv_findPsw = view.findViewById(R.id.tv_findpsw_fragment_login);
        tv_title = view.findViewById(R.id.tv_login_fragment_login);
        tv_otherway = view.findViewById(R.id.tv_oherway_fragment_login);
        tv_weixin = view.findViewById(R.id.tv_weixin_fragment_login);
        tv_qq = view.findViewById(R.id.tv_qq_fragment_login);
        tv_weibo = view.findViewById(R.id.tv_weibo_fragment_login);
        back_ib = view.findViewById(R.id.ib_back_fragment_login);
        get_code_tv = view.findViewById(R.id.tv_verification_fragment_login);
        login_tv = view.findViewById(R.id.tv_tologin_fragment_login);
        login_tv.setClickable(false);
        code_et = view.findViewById(R.id.et_password_fragment_login);
        phone_number_et = view.findViewById(R.id.et_phonenumber_fragment_login);
        quick_login_tv = view.findViewById(R.id.tv_quickLogin_fragment_login);
        account_login_tv = view.findViewById(R.id.tv_acountLogin_fragment_login);
        iv_psw = view.findViewById(R.id.iv_password_fragment_login);
        ib_switchPassWord = view.findViewById(R.id.ib_pwswitch_fragment_login);
        tab1 = view.findViewById(R.id.view_tab1_login);
        tab2 = view.findViewById(R.id.view_tab2_login);
        tv_numPre = view.findViewById(R.id.tv_prenum_fragment_login);
        quick_register_tv = view.findViewById(R.id.tv_registerquikly_fra);
        wechat_login_ll = view.findViewById(R.id.ll_wx_fragment_login);
        qq_login_ll = view.findViewById(R.id.ll_qq_fragment_login);
        sina_login_ll = view.findViewById(R.id.ll_wb_fragment_login);

        // Opens the password-recovery screen, passing the typed phone number so that screen can
        // prefill it.
        tv_findPsw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(phone_number_et.getText()!=null){
                    start(FindPswFragment.newInstance(phone_number_et.getText().toString()));
                }else{
                    start(FindPswFragment.newInstance(null));
                }
            }
        });

        // Each platform button records its login_type first. The history popup handlers read that
        // field later.
        wechat_login_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login_type = "wechat";
                // When a cached Wechat account exists, the choice popup is already shown and the
                // user's next tap decides. Otherwise authorization starts right away.
                if(!showHistoryAccountPop("wechat_login_sp_key","wechat_login_key")){
                    loginToWeiXinMob();
                }

            }
        });
        qq_login_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login_type = "qq";
                if(!showHistoryAccountPop("qq_login_sp_key","qq_login_key")){
                    loginToQQ();
                }

            }
        });
        sina_login_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login_type = "sina_weibo";
                if(!showHistoryAccountPop("sina_login_sp_key","sina_login_key")){
                    loginToSinaWeiBo();
                }
            }
        });

        // The timer is shared across instances. A countdown started on a previous instance keeps
        // running and now reports to the listener set below.
        if (timeCount == null) {
            timeCount = new TimeCount(60000, 1000);
        }
        // Called about once per second with the time left. With millisUntilFinished = 59980,
        // integer division gives 59, so the label reads 59 seconds. The button also becomes
        // unclickable so no second code can be requested mid-countdown.
        timeCount.setRefreshCutDownTime(new refreshCutDownTime() {
            @Override
            public void onTick(long millisUntilFinished) {

                get_code_tv.setClickable(false);
                get_code_tv.setText(millisUntilFinished / 1000 + "s后重新发送");
                get_code_tv.setBackgroundResource(R.drawable.orangeround_rect_no_login);
            }

            // At the end of the 60 seconds, the button text, clickability and active background
            // are restored.
            @Override
            public void onFinish() {

                get_code_tv.setText("发送验证码");
                get_code_tv.setClickable(true);
                get_code_tv.setBackgroundResource(R.drawable.orangeround_rect_login);
            }
        });

        if (timeCountForQuickRegister == null) {
            timeCountForQuickRegister = new TimeCount(60000, 1000);
        }
        // Same countdown logic for the quick-register popup's code button.
        timeCountForQuickRegister.setRefreshCutDownTime(new refreshCutDownTime() {
            @Override
            public void onTick(long millisUntilFinished) {
                // The popup views are created in initPopup during lazy init. The check skips
                // updates while they do not exist yet.
                if (quick_register_get_auth_number_tv == null) {
                    return;
                }
                quick_register_get_auth_number_tv.setClickable(false);
                quick_register_get_auth_number_tv.setText(millisUntilFinished / 1000 + "s后重新发送");
                quick_register_get_auth_number_tv.setBackgroundResource(R.drawable.orangeround_rect_no_login);
            }

            @Override
            public void onFinish() {
                if (quick_register_get_auth_number_tv == null) {
                    return;
                }
                quick_register_get_auth_number_tv.setText("发送验证码");
                quick_register_get_auth_number_tv.setClickable(true);
                quick_register_get_auth_number_tv.setBackgroundResource(R.drawable.orangeround_rect_login);
            }
        });

        // Keeps the login button's state in sync with the phone field. It is enabled only when
        // both the phone and code fields are non-empty. Example: phone "138..." typed while code
        // is empty leaves isAddVerification true, so the button stays disabled.
        phone_number_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // True when the field is now empty.
                isAddPhoneNum = s.toString().equals("") ? true : false;
                if (isAddVerification || isAddPhoneNum) {
                    login_tv.setClickable(false);
                    login_tv.setBackgroundResource(R.drawable.orangeround_rect_no_login);
                } else {
                    login_tv.setClickable(true);
                    login_tv.setBackgroundResource(R.drawable.orangeround_rect_login);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The mirror watcher for the code or password field. It uses the same two-flag test so
        // either field can be the last one filled.
        code_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isAddVerification = s.toString().equals("") ? true : false;
                if (isAddVerification || isAddPhoneNum) {
                    login_tv.setClickable(false);
                    login_tv.setBackgroundResource(R.drawable.orangeround_rect_no_login);
                } else {
                    login_tv.setClickable(true);
                    login_tv.setBackgroundResource(R.drawable.orangeround_rect_login);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // DensityUtil applies the PingFang typefaces. Medium marks the selected mode tab and the
        // number prefix, and Regular is used elsewhere.
        DensityUtil.setPingFangRegular(phone_number_et, _mActivity);
        DensityUtil.setPingFangRegular(code_et, _mActivity);
        DensityUtil.setPingFangMedium(quick_login_tv, _mActivity);
        DensityUtil.setPingFangRegular(account_login_tv, _mActivity);
        DensityUtil.setPingFangRegular(get_code_tv, _mActivity);
        DensityUtil.setPingFangRegular(login_tv, _mActivity);
        DensityUtil.setPingFangRegular(tv_otherway, _mActivity);
        DensityUtil.setPingFangRegular(tv_weixin, _mActivity);
        DensityUtil.setPingFangRegular(tv_qq, _mActivity);
        DensityUtil.setPingFangRegular(tv_weibo, _mActivity);
        DensityUtil.setPingFangMedium(tv_numPre, _mActivity);
        DensityUtil.setPingFangRegular(quick_register_tv, _mActivity);
        // These views are routed to the onClick switch below. The platform and find-password
        // buttons use their own listeners above.
        quick_register_tv.setOnClickListener(this);
        ib_switchPassWord.setOnClickListener(this);
        quick_login_tv.setOnClickListener(this);
        account_login_tv.setOnClickListener(this);
        back_ib.setOnClickListener(this);
        get_code_tv.setOnClickListener(this);
        login_tv.setOnClickListener(this);
    }

    /**
     * Starts Wechat authorization through ShareSDK. Without the Wechat client it shows a toast and
     * closes the loading popup. Otherwise it removes any stored authorization so a fresh one takes
     * place, installs the result listener, and requests the user profile with showUser.
     */
    private void loginToWeiXinMob(){
        Toast.makeText(_mActivity, "微信登录开始", Toast.LENGTH_SHORT).show();
        final Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        if(!wechat.isClientValid()){
            Toast.makeText(_mActivity, "未安装微信客户端", Toast.LENGTH_SHORT).show();
            if(history_account_pop != null && history_account_pop.isShowing()){
                history_account_pop.dismiss();
            }
        }else {
            // Clearing an existing authorization forces showUser to authorize again instead of
            // reusing a previous token.
            if (wechat.isAuthValid()) {
                wechat.removeAccount(true);
            }
            // The listener is assigned on a new thread while showUser is called right after on the
            // calling thread. The listener methods use loading_ft.post to change the label text.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    wechat.setPlatformActionListener(new PlatformActionListener() {
                        @Override
                        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                            Log.i(TAG, "onComplete ----> " + " we登录成功");
                            hashMap.get("icon");
                            platform.getDb().getUserId();
                            platform.getDb().get("openid");
                            Log.i(TAG, "onComplete ---->  we登录成功2");
                            loading_ft.post(new Runnable() {
                                @Override
                                public void run() {
                                    loading_ft.setText("正在连接服务器...");
                                }
                            });
                            // The platform database exported as a string is both sent to the
                            // server and saved under "wechat_login_key". That saved string is what
                            // showHistoryAccountPop later parses for "icon" and "nickname".
                            sendLoginInfoToServer("wechat",platform.getDb().exportData());

                            SharedPreferences sp = _mActivity.getSharedPreferences("wechat_login_sp_key",0);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("wechat_login_key",platform.getDb().exportData());
                            // commit writes synchronously, so the cached account is on disk before
                            // this callback returns.
                            editor.commit();
                            Log.i(TAG, "onComplete ---->  we登录成功3");
                            Log.i(TAG, "onComplete ---->  we登录成功4");
                        }
                        @Override
                        public void onError(Platform platform, int i, Throwable throwable) {
                            Log.i(TAG, "onError ----> we" + " 登录失败" + throwable.toString());
                            Log.i(TAG, "onError ---->  we登录失败" + throwable.getStackTrace().toString());
                            Log.i(TAG, "onError ---->  we登录失败" + throwable.getMessage());
                            Toast.makeText(_mActivity, "微信登录失败", Toast.LENGTH_SHORT).show();
                            if(history_account_pop != null && history_account_pop.isShowing()){
                                history_account_pop.dismiss();
                            }
                        }
                        // A cancelled authorization is handled the same way as an error: a toast,
                        // then the popup closes.
                        @Override
                        public void onCancel(Platform platform, int i) {
                            Log.i(TAG, "onCancel ---->  we登录取消");
                            Toast.makeText(_mActivity, "微信登录取消", Toast.LENGTH_SHORT).show();
                            if(history_account_pop != null && history_account_pop.isShowing()){
                                history_account_pop.dismiss();
                            }
                        }
                    });
                }
            }).start();
            wechat.SSOSetting(false);
            wechat.showUser(null);
        }
    }
    /**
     * The QQ counterpart of loginToWeiXinMob. It follows the same steps: a client check, clearing
     * the old authorization, a listener on a new thread and showUser, with results cached under
     * "qq_login_sp_key" and "qq_login_key".
     */
    private void loginToQQ(){
        Toast.makeText(_mActivity, "QQ登录开始", Toast.LENGTH_SHORT).show();
        final Platform qq = ShareSDK.getPlatform(QQ.NAME);
        if(!qq.isClientValid()){
            Toast.makeText(_mActivity, "未安装QQ客户端", Toast.LENGTH_SHORT).show();
            if(history_account_pop != null && history_account_pop.isShowing()){
                history_account_pop.dismiss();
            }
        }else {
            if (qq.isAuthValid()) {
                qq.removeAccount(true);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    qq.setPlatformActionListener(new PlatformActionListener() {
                        @Override
                        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                            Log.i(TAG, "onComplete ----> " + " qq登录成功");
                            hashMap.get("icon");
                            platform.getDb().getUserId();
                            platform.getDb().get("openid");
                            loading_ft.post(new Runnable() {
                                @Override
                                public void run() {
                                    loading_ft.setText("正在连接服务器...");
                                }
                            });
                            // Sent with type "qq". The same exported string is then stored for the
                            // history popup.
                            sendLoginInfoToServer("qq",platform.getDb().exportData());
                            SharedPreferences sp = _mActivity.getSharedPreferences("qq_login_sp_key",0);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("qq_login_key",platform.getDb().exportData());
                            editor.commit();
                        }
                        @Override
                        public void onError(Platform platform, int i, Throwable throwable) {
                            Log.i(TAG, "onError ----> qq" + " 登录失败" + throwable.toString());
                            Log.i(TAG, "onError ---->  qq登录失败" + throwable.getStackTrace().toString());
                            Log.i(TAG, "onError ---->  qq登录失败" + throwable.getMessage());
                            Toast.makeText(_mActivity, "QQ登录失败", Toast.LENGTH_SHORT).show();
                            if(history_account_pop != null && history_account_pop.isShowing()){
                                history_account_pop.dismiss();
                            }
                        }
                        @Override
                        public void onCancel(Platform platform, int i) {
                            Log.i(TAG, "onCancel ---->  qq登录取消");
                            Toast.makeText(_mActivity, "QQ登录取消", Toast.LENGTH_SHORT).show();
                            if(history_account_pop != null && history_account_pop.isShowing()){
                                history_account_pop.dismiss();
                            }
                        }
                    });
                }
            }).start();
            qq.SSOSetting(false);
            qq.showUser(null);
        }
    }
    /**
     * Starts Weibo authorization through SinaUtils. On success it fetches the user's public
     * profile from the Weibo users/show API with the access token and uid. It turns that profile
     * into the cached JSON with sendSinaData, which also performs the server login.
     */
    private  void loginToSinaWeiBo(){
        Toast.makeText(_mActivity, "微博登录开始", Toast.LENGTH_SHORT).show();
        SinaUtils.getInstance(_mActivity).authorize(new WbAuthListener() {
            @Override
            public void onSuccess(final Oauth2AccessToken oauth2AccessToken) {
                // Runs the token check and the follow-up request on the UI thread.
                _mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final Oauth2AccessToken mAccessToken  = oauth2AccessToken;
                        // Only a token that isSessionValid accepts leads to the profile request.
                        if(mAccessToken.isSessionValid()){
                            OkGo.<String>get("https://api.weibo.com/2/users/show.json") .cacheMode(CacheMode.NO_CACHE)
                                    .params("access_token", mAccessToken.getToken())
                                    .params("uid", mAccessToken.getUid())
                                    .execute(new StringCallback() {
                                        @Override
                                        public void onSuccess(Response<String> response) {
                                            Log.i("sina;",">>>>sina:"+response.body().toString());
                                            loading_ft.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    loading_ft.setText("正在连接服务器...");
                                                }
                                            });
                                            try {
                                                Gson gson = new Gson();
                                                // Maps the profile response onto SinaBean. Only the
                                                // fields read in sendSinaData are used from it.
                                                SinaBean sinaBean = gson.fromJson(response.body(), SinaBean.class);
                                                sendSinaData(sinaBean,oauth2AccessToken);
                                            }catch (JsonIOException exception){
                                                Log.i("LoginFragment",">>sina>except:"+exception.getMessage());
                                            }
                                        }
                                    });
                        }
                    }
                });

            }

            // Cancel and failure only show a toast. They do not dismiss the loading popup.
            @Override
            public void cancel() {
                Toast.makeText(_mActivity, "取消授权", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
                Toast.makeText(_mActivity, "取消授权授权失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Builds a flat JSON object string from the Weibo profile and token. It sends that string to
     * the server as type "sina_weibo", then caches it under "sina_login_key" so the history popup
     * can show the avatar ("icon") and name ("nickname") next time.
     */
    private void sendSinaData(SinaBean sinaBean,Oauth2AccessToken mAccessToken) {

            // Every value is written as a JSON string, numeric counts included. For example, a
            // friends count of 12 becomes "favoriteCount":"12". The pairs are joined with commas
            // and wrapped in braces. secretType and gender are fixed to "0", snsregat is a fixed
            // number, and secret is empty.
            String sina_data = "{" + getBeanToString("userID",sinaBean.getIdstr())+","+//userID
                    getBeanToString("icon",sinaBean.getAvatar_large())+","+//icon
                    getBeanToString("resume",sinaBean.getDescription())+","+//resume
                    getBeanToString("nickname",sinaBean.getName())+","+//nickname
                    getBeanToString("token",mAccessToken.getToken())+","+//token
                    getBeanToString("secretType","0")+","+//secretType
                    getBeanToString("gender","0")+","+//gender
                    getBeanToString("snsregat","1362557653000")+","+//snsregat
                    getBeanToString("shareCount",sinaBean.getStatuses_count())+","+//shareCount
                    getBeanToString("refresh_token",mAccessToken.getRefreshToken())+","+//refresh_token
                    getBeanToString("snsUserUrl",sinaBean.getProfile_image_url())+","+//snsUserUrl
                    getBeanToString("secret","")+","+//secret
                    getBeanToString("favoriteCount",sinaBean.getFriends_count())+","+//favoriteCount
                    getBeanToString("followerCount",sinaBean.getFollowers_count())+//followerCount
                    "}";
        Log.i(TAG,">>>>sina_login");
        // Sent before caching. The preference write does not wait for the server result.
        sendLoginInfoToServer("sina_weibo",sina_data);
        SharedPreferences sp = _mActivity.getSharedPreferences("sina_login_sp_key",0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("sina_login_key",sina_data);
        editor.commit();
    }
    /**
     * Formats one JSON member as "key":"value". Example: ("gender","0") gives "gender":"0".
     */
    private String getBeanToString(String key,String value){
        return "\""+key+"\":\""+value+"\"";
    }
    /**
     * int overload with the same quoted output, so 12 becomes "12".
     */
    private String getBeanToString(String key,int value){
        return "\""+key+"\":\""+value+"\"";
    }
    /**
     * long overload with the same quoted output.
     */
    private String getBeanToString(String key,long value){
        return "\""+key+"\":\""+value+"\"";
    }
    /**
     * Posts a third-party login to the OAuth endpoint with the platform type and profile data. On
     * a response it takes data.id as the logged-in user, persists it, closes the history popup and
     * this fragment, and shows the login reward when sign_today is 0.
     */
    private void sendLoginInfoToServer(final String type,String data){
        Log.i(TAG,">>>type"+type);
        OkGo.<String>post("https://api.appserver.example/" +OAUTH_LOGIN)
                .params("type",type)
                .params("data",data)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i(TAG,type+">>>>sendLoginInfoToServer:"+response.body());
                        try {
                            // A body without a "data" object or an int "id" throws JSONException
                            // here. That exception is only printed, so no user id is stored and
                            // the loading popup stays open.
                            JSONObject jsonObject = new JSONObject(response.body());
                            JSONObject data = jsonObject.getJSONObject("data");
                            // Both static copies and the preference entry are kept in step. Other
                            // screens read one of these to know who is logged in.
                            MainActivity.USER_ID = data.getInt("id");
                            MyApplication.USER_ID = MainActivity.USER_ID;
                            SharedPreferences sharedPreferences = _mActivity.getSharedPreferences("SP_USER_ID",0);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putInt("KEY_USER_ID",MainActivity.USER_ID);
                            editor.commit();
                            if(history_account_pop != null && history_account_pop.isShowing()){
                                history_account_pop.dismiss();
                            }
                            pop();
                            // Asks MainActivity to show the reward for the login_series count only
                            // when the server reports the user has not signed in today.
                            if(data.getInt("sign_today") == 0 && getActivity() != null){
                                ((MainActivity) getActivity()).setLoginRewardData(data.getInt("login_series"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }



    /**
     * Adds nothing to the superclass handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        Log.i(TAG,">>onSupportVisible>>WXEntryActivity:"+MainActivity.USER_ID);
        if(MainActivity.USER_ID != 0){
            pop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG,">onPause>>>WXEntryActivity:"+MainActivity.USER_ID);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG,">onResume>>>WXEntryActivity:"+MainActivity.USER_ID);
    }

    /**
     * Builds three full-screen popups and their listeners: nickname entry (registration step 2),
     * password entry (step 3) and quick registration. Taps on them trigger the network calls of
     * the registration flow.
     */
    private void initPopup() {
        user_name_popup = new PopupWindow(_mActivity);
        password_popup = new PopupWindow(_mActivity);
        user_name_popup_view = LayoutInflater.from(_mActivity).inflate(R.layout.nickname_fragment, null, false);
        password_popup_view = LayoutInflater.from(_mActivity).inflate(R.layout.password_fragment, null, false);
        user_name_popup.setContentView(user_name_popup_view);
        password_popup.setContentView(password_popup_view);
        nickname_et = user_name_popup_view.findViewById(R.id.et_newname_fragment_nickname);
        pfrtv_setNickName = user_name_popup_view.findViewById(R.id.tv_setnickname_fragment_nickname);
        pfrtv_setNewName = user_name_popup_view.findViewById(R.id.tv_nickname_used_fragment_nickname);
        password_et = password_popup_view.findViewById(R.id.et_psw_fragment_password);

        // MATCH_PARENT in both directions makes these popups cover the whole screen like separate
        // pages.
        user_name_popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        user_name_popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        user_name_popup.setTouchable(true);
        user_name_popup.setFocusable(true);
        user_name_popup.setBackgroundDrawable(new BitmapDrawable());

        password_popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        password_popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        password_popup.setTouchable(true);
        password_popup.setFocusable(true);
        password_popup.setBackgroundDrawable(new BitmapDrawable());

        ib_backPsw = password_popup_view.findViewById(R.id.ib_back_fragment_password);
        tv_setPsw = password_popup_view.findViewById(R.id.tv_psw_fragment_password);
        tv_setPswContent = password_popup_view.findViewById(R.id.tv_setpsw_fragment_password);
        iv_changePswType = password_popup_view.findViewById(R.id.iv_eye_fragment_password);
        getTv_setPswCommit = password_popup_view.findViewById(R.id.tv_commit_fragment_password);
        // Closing the password popup also resets its visibility flag, so the next opening starts
        // from the hidden-password state.
        ib_backPsw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                password_popup.dismiss();
                isSeeSetPsw = false;
            }
        });
        // Toggles the password between hidden and visible, only when some text has been typed. The
        // typeface is applied again after the input-type change, and the cursor is moved to the
        // end of the text.
        iv_changePswType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!password_et.getText().toString().equals("")){
                    if(isSeeSetPsw){
                        isSeeSetPsw = false;
                        iv_changePswType.setImageResource(R.drawable.closedeyes);
                        password_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }else {
                        isSeeSetPsw = true;
                        iv_changePswType.setImageResource(R.drawable.login_eye);
                        password_et.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    }
                    DensityUtil.setPingFangRegular(password_et,_mActivity);
                    password_et.setSelection(password_et.getText().length());
                }
            }
        });

        ib_backNickName = user_name_popup_view.findViewById(R.id.ib_back_fragment_nickname);
        tv_setNickNameSave = user_name_popup_view.findViewById(R.id.tv_save_fragment_nickname);
        ib_backNickName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(user_name_popup!=null){
                    user_name_popup.dismiss();
                }
            }
        });
        // Saving a nickname posts registration step 2 and the nickname availability check at the
        // same time. nickName decides by its own response whether the password popup opens.
        user_name_popup_view.findViewById(R.id.tv_save_fragment_nickname).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                registerSecondStep(phone_number_et.getText().toString(),nickname_et.getText().toString());
                nickName(nickname_et.getText().toString());
            }
        });
        // Registration step 3 uses the phone from the main form, the nickname from the nickname
        // popup and the new password.
        password_popup_view.findViewById(R.id.tv_commit_fragment_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                registered(phone_number_et.getText().toString(), nickname_et.getText().toString(), password_et.getText().toString());
            }
        });


        quick_register_pop = new PopupWindow(_mActivity);
        quick_register_view = LayoutInflater.from(_mActivity).inflate(R.layout.popup_quick_register, null, false);
        quick_register_number_et = quick_register_view.findViewById(R.id.quick_register_number_et);
        quick_register_auth_number_et = quick_register_view.findViewById(R.id.quick_register_auth_number_et);
        quick_register_nickname_et = quick_register_view.findViewById(R.id.quick_register_nick_name_et);
        quick_register_password_et = quick_register_view.findViewById(R.id.quick_register_password_et);
        quick_register_get_auth_number_tv = quick_register_view.findViewById(R.id.quick_register_get_number_et);
        ib_seePswQuick = quick_register_view.findViewById(R.id.ib_pwswitch_fragment_quicklogin);
        // Toggles the quick-register password between hidden and visible. Unlike the other eye
        // buttons, it does so even when the field is empty.
        ib_seePswQuick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isSeePassWordQuick){
                    isSeePassWordQuick = false;
                    ib_seePswQuick.setImageResource(R.drawable.closedeyes);
                    quick_register_password_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }else {
                    isSeePassWordQuick = true;
                    ib_seePswQuick.setImageResource(R.drawable.login_eye);
                    quick_register_password_et.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                DensityUtil.setPingFangRegular(quick_register_password_et,_mActivity);
            }
        });
        quick_register_login_tv = quick_register_view.findViewById(R.id.quick_register_login_tv);
        quick_register_remind_tv = quick_register_view.findViewById(R.id.quick_register_remind_tv);
        quick_register_agreement_tv = quick_register_view.findViewById(R.id.quick_register_remind_agreement_tv);
        quick_back_iv = quick_register_view.findViewById(R.id.quick_register_back_iv);

        // The four quick-register watchers share one test: the submit button gets the active
        // background and becomes clickable only when phone, code, nickname and password all hold
        // text. Example: the first three filled with the password empty keeps the inactive
        // background.
        quick_register_number_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // True when the phone field is now empty.
                isAddPhoneNumQuick = s.toString().equals("") ? true : false;
                if (isAddPhoneNumQuick || isAddVerificationQuick || isAddNickNameQuick || isAddPswQuick) {
                    quick_register_login_tv.setBackgroundResource(R.drawable.orangeround_rect_no_login);
                } else {
                    quick_register_login_tv.setClickable(true);
                    quick_register_login_tv.setBackgroundResource(R.drawable.orangeround_rect_login);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        quick_register_auth_number_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // True when the code field is now empty.
                isAddVerificationQuick = s.toString().equals("") ? true : false;
                if (isAddPhoneNumQuick || isAddVerificationQuick || isAddNickNameQuick || isAddPswQuick) {
                    quick_register_login_tv.setBackgroundResource(R.drawable.orangeround_rect_no_login);
                } else {
                    quick_register_login_tv.setClickable(true);
                    quick_register_login_tv.setBackgroundResource(R.drawable.orangeround_rect_login);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        quick_register_nickname_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // True when the nickname field is now empty.
                isAddNickNameQuick = s.toString().equals("") ? true : false;
                if (isAddPhoneNumQuick || isAddVerificationQuick || isAddNickNameQuick || isAddPswQuick) {
                    quick_register_login_tv.setBackgroundResource(R.drawable.orangeround_rect_no_login);
                } else {
                    quick_register_login_tv.setClickable(true);
                    quick_register_login_tv.setBackgroundResource(R.drawable.orangeround_rect_login);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        quick_register_password_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // True when the password field is now empty.
                isAddPswQuick = s.toString().equals("") ? true : false;
                if (isAddPhoneNumQuick || isAddVerificationQuick || isAddNickNameQuick || isAddPswQuick) {
                    quick_register_login_tv.setBackgroundResource(R.drawable.orangeround_rect_no_login);
                } else {
                    quick_register_login_tv.setClickable(true);
                    quick_register_login_tv.setBackgroundResource(R.drawable.orangeround_rect_login);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Fonts are applied with getContext here, while the main form uses _mActivity.
        DensityUtil.setPingFangRegular(quick_register_number_et, getContext());
        DensityUtil.setPingFangRegular(quick_register_auth_number_et, getContext());
        DensityUtil.setPingFangRegular(quick_register_nickname_et, getContext());
        DensityUtil.setPingFangRegular(quick_register_password_et, getContext());

        // A focusable, full-screen popup that takes the keyboard input while it is shown.
        quick_register_pop.setContentView(quick_register_view);
        quick_register_pop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        quick_register_pop.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        quick_register_pop.setTouchable(true);
        quick_register_pop.setFocusable(true);
        quick_register_pop.setBackgroundDrawable(new BitmapDrawable());

        // Requests an SMS code for the quick-register phone after checking it is non-empty and
        // matches isMobileNO. It then starts the popup's own 60-second timer. The request uses
        // type "login", like the main form.
        quick_register_get_auth_number_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is_quick_loginByPhone = true;
                if (TextUtils.isEmpty(quick_register_number_et.getText().toString())) {
                    Toast.makeText(_mActivity, "phone can't be null", Toast.LENGTH_SHORT).show();
                    return;
                } else if (!isMobileNO(quick_register_number_et.getText().toString())) {
                    Toast.makeText(_mActivity, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    getVerificationCode(quick_register_number_et.getText().toString(), "login");
                    timeCountForQuickRegister.start();
                }
            }
        });
        // Reads all four fields and reports the first empty one in the order phone, code,
        // nickname, password. Only when none is empty does it mark a quick registration and call
        // quickLogin.
        quick_register_login_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quick_register_number = quick_register_number_et.getText().toString();
                quick_register_auth_number = quick_register_auth_number_et.getText().toString();
                quick_register_nickname = quick_register_nickname_et.getText().toString();
                quick_register_password = quick_register_password_et.getText().toString();
                if (quick_register_number.length() == 0) {
                    showError("请输入手机号");
                } else if (quick_register_auth_number.length() == 0) {
                    showError("请输入验证码");
                } else if (quick_register_nickname.length() == 0) {
                    showError("请输入昵称");
                } else if (quick_register_password.length() == 0) {
                    showError("请输入密码");
                } else {
                    isQuick_register = true;
                    quickLogin(quick_register_number, quick_register_nickname, quick_register_password, quick_register_auth_number);
                }
            }
        });
        // Closing the popup resets its password-visibility and phone-login flags. The field
        // contents are kept.
        quick_back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quick_register_pop.dismiss();
                isSeePassWordQuick = false;
                is_quick_loginByPhone = false;
            }
        });
    }

    /**
     * Shows any message as a short toast.
     */
    private void showError(String error) {
        Toast.makeText(_mActivity, error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Registration step 1: sends the username and the reg_token obtained from a code-6000 login
     * reply. The response is only logged, so the flow moves on through the nickname popup that is
     * already on screen.
     */
    private void registerFirstStep(String username) {
        OkGo.<String>post("https://api.appserver.example/" + REGISTER_POST_END)
                .params("username", username)
                .params("reg_token", reg_token)
                .params("step", 1)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i(TAG, ">>>>registerFirstStep:" + response.body());
                    }
                });
    }

    /**
     * 注册第二步：提交昵称
     *
     * @param username
     * @param nickName
     */
    private void registerSecondStep(String username, String nickName) {
        // Sends the chosen nickname with the same reg_token. The response is only logged.
        // nickName, posted at the same moment, controls the UI.
        OkGo.<String>post("https://api.appserver.example/" + REGISTER_POST_END)
                .params("username", username)
                .params("nickname", nickName)
                .params("reg_token", reg_token)
                .params("step", 2)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i(TAG, ">>>>registerSecondStep:" + response.body());
                    }
                });
    }

    /**
     * Asks the login endpoint, with type "verify" and only a username, whether the account exists.
     * A non-zero code opens the nickname popup and starts registration step 1. Code 0 logs the
     * user in from the returned data.
     */
    private void detectionLogin(final String username) {
        OkGo.<String>post("https://api.appserver.example/" + LOGIN)
                .params("username", username)
                .params("type", "verify")
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i(TAG, ">>>>detectionLogin:" + response.body());
                        Gson gson = new Gson();
                        LoginRootBean loginRootBean = gson.fromJson(response.body(), LoginRootBean.class);
                        Log.i(TAG, ">>>>detectionLogin:" + loginRootBean.getCode());
                        // A non-zero code leads to registration here. The reg_token field is used
                        // as it already stands.
                        if (loginRootBean.getCode() != 0) {
                            user_name_popup.setAnimationStyle(R.style.popupwindowannimo_bootom);//设置popupwindow弹出和销毁的效果
                            user_name_popup.showAtLocation(_mActivity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
                            pfrtv_setNewName.setVisibility(View.GONE);
                            registerFirstStep(username);
                        } else {
                            Toast.makeText(_mActivity, "登陆成功", Toast.LENGTH_SHORT).show();
                            // The same login bookkeeping as the other paths: both static ids, then
                            // the preference entry, then pop().
                            MainActivity.USER_ID = loginRootBean.getData().getId();
                            MyApplication.USER_ID = MainActivity.USER_ID;
                            Bundle bundle = new Bundle();
                            bundle.putSerializable(USERINF, loginRootBean);
                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            SharedPreferences sharedPreferences = _mActivity.getSharedPreferences("SP_USER_ID",0);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putInt("KEY_USER_ID",MainActivity.USER_ID);
                            editor.commit();
                            pop();
                        }
                    }
                });
    }

    /**
     * Registers and logs in through the fast-register endpoint in one request. It uses the phone,
     * nickname, password and SMS code from the quick-register popup.
     */
    private void quickLogin(String userName, String nikcName, String passWord, String verifyCode) {
        OkGo.<String>post("https://api.appserver.example/" + REGISTER_QUICK)
                .params("username", userName)
                .params("nickname", nikcName)
                .params("password", passWord)
                .params("verify", verifyCode)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i(TAG, ">>>>quickLogin:" + response.body());
                        Gson gson = new Gson();
                        LoginRootBean loginRootBean = gson.fromJson(response.body(), LoginRootBean.class);
                        // Cleared before the code is checked, so a failed attempt does not leave
                        // the flag set.
                        isQuick_register = false;
                        // Code 0 stores the returned id, closes the popup and the fragment. Any
                        // other code shows the server's message and leaves the popup open so the
                        // user can edit.
                        if (loginRootBean.getCode() == 0) {
                            MainActivity.USER_ID = loginRootBean.getData().getId();
                            MyApplication.USER_ID = MainActivity.USER_ID;
                            SharedPreferences sharedPreferences = _mActivity.getSharedPreferences("SP_USER_ID",0);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putInt("KEY_USER_ID",MainActivity.USER_ID);
                            editor.commit();
                            quick_register_pop.dismiss();
                            pop();
                        } else {
                            showError(loginRootBean.getMsg());
                        }
                    }
                });
    }

    /**
     * Checks a nickname for the quick-register flow. A taken nickname shows the "used name" label
     * of the nickname popup and a toast. An available one sets isQuick_register.
     */
    private void detectionQuickNickName(String quick_register_nickname, String quick_register_number, String quick_register_auth_number) {
        OkGo.<String>post("https://api.appserver.example/" + NICKNAME)
                .params("nickname", quick_register_nickname)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i(TAG, ">>>>nickName:" + response.body());
                        Gson gson = new Gson();
                        LoginRootBean loginRootBean = gson.fromJson(response.body(), LoginRootBean.class);
                        if (loginRootBean.getCode() != 0) {
                            pfrtv_setNewName.setVisibility(View.VISIBLE);
                            showError("昵称已存在");
                        } else {
                            isQuick_register = true;
                        }
                    }
                });

    }


    /**
     * Registration step 3: sends username, nickname, password and reg_token. On code 0 it logs the
     * user in and closes whichever registration popups are showing, then the fragment.
     */
    private void registered(final String username, String nickname, final String password) {
        Log.i(TAG, ">>>>username:" + username + ">>nickname:" + nickname);
        OkGo.<String>post("https://api.appserver.example/" + REGISTER_POST_END)
                .params("username", username)
                .params("nickname", nickname)
                .params("password", password)
                .params("reg_token", reg_token)
                .params("step", 3)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i(TAG, ">>>>registered:" + response.body());
                        Gson gson = new Gson();
                        LoginRootBean loginRootBean = gson.fromJson(response.body(), LoginRootBean.class);
                        // Any non-zero code produces the same generic failure message and leaves
                        // the popups open.
                        if (loginRootBean.getCode() == 0) {
                            // In the quick branch, the login bookkeeping runs only while the
                            // quick-register popup is still showing. With it closed, a successful
                            // response changes nothing.
                            if (isQuick_register) {
                                if (quick_register_pop != null && quick_register_pop.isShowing()) {
                                    Toast.makeText(_mActivity, loginRootBean.getMsg(), Toast.LENGTH_SHORT).show();
                                    MainActivity.USER_ID = loginRootBean.getData().getId();
                                    MyApplication.USER_ID = MainActivity.USER_ID;
                                    SharedPreferences sharedPreferences = _mActivity.getSharedPreferences("SP_USER_ID",0);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putInt("KEY_USER_ID",MainActivity.USER_ID);
                                    editor.commit();
                                    quick_register_pop.dismiss();
                                    showError("注册成功");
                                    pop();
                                }
                            } else {
                                Toast.makeText(_mActivity, loginRootBean.getMsg(), Toast.LENGTH_SHORT).show();
                                MainActivity.USER_ID = loginRootBean.getData().getId();
                                MyApplication.USER_ID = MainActivity.USER_ID;
                                SharedPreferences sharedPreferences = _mActivity.getSharedPreferences("SP_USER_ID",0);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putInt("KEY_USER_ID",MainActivity.USER_ID);
                                editor.commit();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable(USERINF, loginRootBean);
                                Intent intent = new Intent();
                                intent.putExtras(bundle);
                                // Each popup is checked before dismissing, since either may
                                // already be closed.
                                if (password_popup != null && password_popup.isShowing()) {
                                    password_popup.dismiss();
                                }
                                if (user_name_popup != null && user_name_popup.isShowing()) {
                                    user_name_popup.dismiss();
                                }
                                showError("注册成功");
                                pop();
                            }
                        } else {
                            showError("注册失败");
                        }
                    }
                });

    }

    /**
     * Checks whether the nickname is free (registration step 2). If taken, it explains this,
     * clears the field and fills in the first server-suggested name when a suggestion list is
     * present. If free, it opens the password popup with a prompt naming phoneNum.
     */
    private void nickName(final String nickname) {
        OkGo.<String>post("https://api.appserver.example/" + NICKNAME)
                .params("nickname", nickname)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i(TAG, ">>>>nickName:" + response.body());
                        Gson gson = new Gson();
                        DetectionNameBean detectionNameBean = gson.fromJson(response.body(), DetectionNameBean.class);
                        if (detectionNameBean.getCode() != 0) {
                            pfrtv_setNewName.setVisibility(View.VISIBLE);
                            pfrtv_setNewName.setText("当前昵称" + nickname + "已被占用，建议您使用其他昵称");
                            nickname_et.setText("");
                            Toast.makeText(_mActivity, "昵称已存在", Toast.LENGTH_SHORT).show();
                            // The suggestion list is read only when it is non-null. Its first
                            // entry is used, and the cursor is placed after it.
                            if (detectionNameBean.getData().getOptional() != null) {
                                nickname_et.setText(detectionNameBean.getData().getOptional().get(0));
                                nickname_et.setSelection(detectionNameBean.getData().getOptional().get(0).length());
                            }
                            // setText changes the content, so the typeface is applied again.
                            DensityUtil.setPingFangRegular(nickname_et, _mActivity);
                        } else {
                            password_popup.setAnimationStyle(R.style.popupwindowannimo_bootom);
                            password_popup.showAtLocation(_mActivity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
                            // phoneNum comes from the last successful getVerificationCode call, so
                            // the prompt shows the number that received the code.
                            tv_setPswContent.setText("为" + phoneNum + "设置6-20位");
                            DensityUtil.setPingFangRegular(password_et, _mActivity);
                        }

                    }
                });
    }

    /**
     * Password login parsed through NewsCallback into GankResponse<LoginBean>. That callback class
     * produces the typed body, and data is read straight from it.
     */
    private void login2(final String username, String password) {
        OkGo.<GankResponse<LoginBean>>post("https://api.appserver.example/" + LOGIN)
                .params("username", username)
                .params("password", password)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<LoginBean>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<LoginBean>> response) {
                        //登录成功
                        Log.i(TAG, "LoginActivity usrInf = " + String.valueOf(response.body()));

                        LoginBean loginRootBean = response.body().data;
                        Log.i(TAG, "LoginActivity usrInf code1 = " + loginRootBean.toString());

                        // The server's message is shown as given, then the id is stored the same
                        // way as in every other login path.
                        Toast.makeText(_mActivity, response.body().msg, Toast.LENGTH_SHORT).show();
                        MainActivity.USER_ID = loginRootBean.getId();
                        MyApplication.USER_ID = MainActivity.USER_ID;
                        SharedPreferences sharedPreferences = _mActivity.getSharedPreferences("SP_USER_ID",0);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("KEY_USER_ID",MainActivity.USER_ID);
                        editor.commit();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(USERINF, loginRootBean);
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        pop();
                    }

                    // The server message is shown only when an error response still carries a
                    // parsed body.
                    @Override
                    public void onError(Response<GankResponse<LoginBean>> response) {
                        super.onError(response);
                        if (response.body() != null) {
                            Toast.makeText(_mActivity, response.body().msg, Toast.LENGTH_SHORT).show();
                            Log.i(TAG, ">onError>账号登录：" + String.valueOf(response.body()));
                        }
                    }
                });
    }


    /**
     * Performs both main-form logins: type "verify" with an SMS code, or type "password" with a
     * password. The field not used by the chosen type is sent as null.
     */
    private void login(final String username, final String password, final String verify, final String type) {
        OkGo.<String>post("https://api.appserver.example/" + LOGIN)
                .params("username", username)
                .params("password", password)
                .params("verify", verify)
                .params("type", type)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i(TAG, "LoginActivity usrInf = " + String.valueOf(response.body()));


                        Gson gson = new Gson();
                        LoginRootBean loginRootBean = gson.fromJson(response.body(), LoginRootBean.class);


                        // Code 0 means logged in. The id is stored in both statics and the
                        // preferences, the fragment closes, and the reward is shown when
                        // sign_today is 0.
                        if (loginRootBean != null && loginRootBean.getCode() == 0) {
                            Toast.makeText(_mActivity, loginRootBean.getMsg(), Toast.LENGTH_SHORT).show();
                            MainActivity.USER_ID = loginRootBean.getData().getId();
                            MyApplication.USER_ID = MainActivity.USER_ID;
                            SharedPreferences sharedPreferences = _mActivity.getSharedPreferences("SP_USER_ID",0);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putInt("KEY_USER_ID",MainActivity.USER_ID);
                            editor.commit();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable(USERINF, loginRootBean);
                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            pop();
                            if(loginRootBean.getData().getSign_today() == 0 && getActivity() != null){
                                ((MainActivity) getActivity()).setLoginRewardData(loginRootBean.getData().getLogin_series());
                            }
                        } else if (loginRootBean != null) {
                            // Code 6000 on an SMS-code login starts registration. reg_token is
                            // saved for all three steps, then the nickname popup opens and step 1
                            // is posted. Example: a new phone number with a valid code reaches
                            // this branch. With type "password", code 6000 only shows the server
                            // message.
                            if (loginRootBean.getCode() == 6000 && "verify".equals(type)) {
                                reg_token = loginRootBean.getData().getReg_token();
                                user_name_popup.setAnimationStyle(R.style.popupwindowannimo_bootom);//设置popupwindow弹出和销毁的效果
                                user_name_popup.showAtLocation(_mActivity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
                                pfrtv_setNewName.setVisibility(View.GONE);
                                registerFirstStep(username);
                            } else {
                                Toast.makeText(_mActivity, loginRootBean.getMsg(), Toast.LENGTH_SHORT).show();
                            }

                        }
                    }

                    // Transport or parsing failures show a generic login-failed toast.
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Toast.makeText(_mActivity, "登录失败", Toast.LENGTH_SHORT).show();
                        Log.i(TAG, ">onError>账号登录：" + String.valueOf(response.body()));
                    }
                });

    }

    /**
     * Handles the main form's buttons. The phone text is read once up front for the branches that
     * validate it.
     */
    @Override
    public void onClick(View view) {
        String phone = phone_number_et.getText().toString();
        switch (view.getId()) {
            case R.id.ib_back_fragment_login:
                pop();
                break;
            // Switches the form to SMS-code mode. The title, tab highlight and underline change,
            // the code button is shown and the eye toggle is hidden. The field becomes numeric.
            case R.id.tv_quickLogin_fragment_login:
                tv_findPsw.setVisibility(View.GONE);
                DensityUtil.setPingFangMedium(quick_login_tv, _mActivity);
                DensityUtil.setPingFangRegular(account_login_tv, _mActivity);
                tv_title.setText("手机快速注册");
                quick_login_tv.setTextColor(getResources().getColor(R.color.orange));
                account_login_tv.setTextColor(getResources().getColor(R.color.color_five));
                is_quick_login = true;
                code_et.setInputType(InputType.TYPE_CLASS_NUMBER);
                DensityUtil.setPingFangRegular(code_et, getContext());
                tab1.setVisibility(View.VISIBLE);
                tab2.setVisibility(View.INVISIBLE);
                get_code_tv.setVisibility(View.VISIBLE);
                iv_psw.setImageResource(R.drawable.verificationcode);
                // Clearing the field fires its watcher, which sets isAddVerification to true and
                // disables the login button until a code is typed.
                code_et.setText("");
                code_et.setHint("请输入验证码");
                ib_switchPassWord.setVisibility(View.GONE);
                break;
            case R.id.tv_acountLogin_fragment_login:
                // Switches to password mode. The field becomes a masked text input, and the
                // find-password link and eye toggle are shown.
                tv_findPsw.setVisibility(View.VISIBLE);
                DensityUtil.setPingFangMedium(account_login_tv, _mActivity);
                DensityUtil.setPingFangRegular(quick_login_tv, _mActivity);
                tv_title.setText("登录");
                quick_login_tv.setTextColor(getResources().getColor(R.color.color_five));
                account_login_tv.setTextColor(getResources().getColor(R.color.orange));
                is_quick_login = false;
                code_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                DensityUtil.setPingFangRegular(code_et, _mActivity);
                tab1.setVisibility(View.INVISIBLE);
                tab2.setVisibility(View.VISIBLE);
                get_code_tv.setVisibility(View.GONE);
                iv_psw.setImageResource(R.drawable.login_password);
                // Clearing here also disables the login button through the watcher.
                code_et.setText("");
                code_et.setHint("请输入密码");
                ib_switchPassWord.setVisibility(View.VISIBLE);
                break;
            // Validates the phone before asking for a code. The shared timer then locks the button
            // for 60 seconds, whether or not the request succeeds.
            case R.id.tv_verification_fragment_login:
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(_mActivity, "手机号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else if (!isMobileNO(phone)) {
                    Toast.makeText(_mActivity, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    getVerificationCode(phone, "login");
                    timeCount.start();
                }
                break;
            // Toggles password visibility only when the field has text. The typeface is applied
            // again because the input type changed, and the cursor is kept at the end.
            case R.id.ib_pwswitch_fragment_login:
                if (!code_et.getText().toString().equals("")) {
                    if (isSeePassWord) {
                        isSeePassWord = false;
                        ib_switchPassWord.setImageResource(R.drawable.closedeyes);
                        code_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    } else {
                        isSeePassWord = true;
                        ib_switchPassWord.setImageResource(R.drawable.login_eye);
                        code_et.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    }
                    DensityUtil.setPingFangRegular(code_et, _mActivity);
                    code_et.setSelection(code_et.getText().length());
                }
                break;
            // The phone is checked again here because the button is enabled by emptiness alone,
            // not by format.
            case R.id.tv_tologin_fragment_login:
                if (!isMobileNO(phone)) {
                    Toast.makeText(_mActivity, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (is_quick_login) {
                    String number = code_et.getText().toString();

                    Log.i("ssss", phone);
                    // In SMS mode code_et's text is sent as the verify value with type "verify".
                    login(phone, null, number, "verify");
                } else {
                    String pass_word = code_et.getText().toString();
                    login(phone, pass_word, null, "password");
                }
                break;
            // Opens the quick-register page over the whole window. It exists only after initPopup
            // has run during lazy init.
            case R.id.tv_registerquikly_fra:
                quick_register_pop.setAnimationStyle(R.style.popupwindowannimo_bootom);//设置popupwindow弹出和销毁的效果
                quick_register_pop.showAtLocation(_mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Hides the keyboard and tells MainFragment, if it is in the stack, to refresh its login
     * display from the user id set here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hideSoftInput();
        if (findFragment(MainFragment.class) != null) {
            findFragment(MainFragment.class).refreshLoginInfo();
        }
    }

    /**
     * Asks the server to send an SMS code to username for the given purpose. NO_CACHE sends every
     * request to the server. Success records phoneNum and shows a toast. Failure shows an error
     * toast but does not stop a countdown that is already running.
     */
    private void getVerificationCode(String username, String type) {
        OkGo.<GankResponse<UserInfBean>>post("https://api.appserver.example/" + VERFUCATUIB_CODE)
                .cacheMode(CacheMode.NO_CACHE)
                .params("username", username)
                .params("type", type)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallbackForNoEncry<GankResponse<UserInfBean>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<UserInfBean>> response) {
                        // phoneNum is read from the main form's phone field, also when the request
                        // came from the quick-register popup.
                        phoneNum = phone_number_et.getText().toString();
                        Toast.makeText(_mActivity, "验证码已发送", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Response<GankResponse<UserInfBean>> response) {
                        super.onError(response);
                        Toast.makeText(_mActivity, "获取验证码失败", Toast.LENGTH_SHORT).show();
                    }
                });

    }



    /**
     * A CountDownTimer that forwards each tick and the finish to a replaceable refreshCutDownTime
     * listener. setRefreshCutDownTime must be called before start, or onTick has no listener to
     * call.
     */
    class TimeCount extends CountDownTimer {

        refreshCutDownTime refreshCutDownTime;

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void setRefreshCutDownTime(refreshCutDownTime refreshCutDownTime) {
            this.refreshCutDownTime = refreshCutDownTime;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Logs the phone-login flag with the remaining time for each tick.
            Log.i(TAG, "is_quick_loginByPhone=" + is_quick_loginByPhone + ";millisUntilFinished=" + millisUntilFinished);
            refreshCutDownTime.onTick(millisUntilFinished);
        }

        @Override
        public void onFinish() {
            refreshCutDownTime.onFinish();
        }
    }

    /**
     * Accepts an 11-digit number whose prefix matches the pattern: 13x, 14 with 5/7/9, 15 other
     * than 154, 18x, or 17 with 0/1/3/5/6/7/8, followed by exactly 8 more digits. Example:
     * "13812345678" passes, while "15412345678" and the 10-digit "1381234567" fail. Null or empty
     * input returns false before matching.
     */
    public static boolean isMobileNO(String mobileNums) {
        String telRegex = "^((13[0-9])|(14[5,7,9])|(15[^4])|(18[0-9])|(17[0,1,3,5,6,7,8]))\\d{8}$";

        if (TextUtils.isEmpty(mobileNums))
            return false;
        else
            return mobileNums.matches(telRegex);
    }

    /**
     * Listener through which TimeCount hands ticks and the finish to the screen that owns the code
     * button.
     */
    interface refreshCutDownTime {

        void onTick(long millisUntilFinished);

        void onFinish();
    }
}
