/*
 * Runs a forgot-password screen with fields for the phone number, a verification code, a new
 * password and its confirmation. Four text watchers keep an emptiness flag for each field, and the
 * confirm button looks enabled only while all four flags are false. The send-code button checks
 * the phone format, posts a code request and starts a shared sixty-second countdown that relabels
 * the button. The confirm button validates the fields in a fixed order, then posts the reset; a
 * response with code 0 shows a toast and pops the screen. The view must be inflated and wired in
 * initView before any listener or timer callback can run.
 */
package com.brinevex.luncha_android.ui.fragment.five;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.base.BaseBackFragment;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallbackForNoEncry;
import com.brinevex.luncha_android.ui.fragment.five.dataBean.UserInfBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen pops itself off the back stack after a successful reset or on back, and passes no
 * result to the screen below.
 */
public class FindPswFragment extends BaseBackFragment {
    private static final String TAG = "FindPswFragment";
    private ImageView iv_back;
    private EditText et_phone;
    private EditText et_verifyCode;
    private EditText et_newPsw;
    private EditText et_psw;
    private ImageButton ib_switchPsw;
    private ImageButton ib_psw;
    private TextView tv_ok,tv_sendVerify;
    /**
     * These two flags record whether each password field is in visible mode. They flip only when
     * the matching field has text.
     */
    private boolean isSeeNewPassWord=false;
    private boolean isSeePassWord=false;
    private String userName;
    /**
     * The four flags cache whether each field is empty. They start true, so the confirm button
     * stays disabled until every field has received text. The one exception is phone, which
     * initView clears at once when a username is supplied.
     */
    private boolean isPhoneNull=true;
    private boolean isVerifyNull=true;
    private boolean isNewPswNull=true;
    private boolean isPswNull=true;
    /**
     * Because the timer is static, every instance of this screen shares it, and it keeps counting
     * when the view is recreated. initView creates it only once and then points its callback at
     * the current views.
     */
    private static TimeCount timeCount;//用来记录重新获取验证码的时间


    /**
     * The username is stored under "USERNAME" and becomes the prefilled phone number. Passing null
     * leaves the phone field empty.
     */
    public static FindPswFragment newInstance(String userName){
        FindPswFragment findPswFragment=new FindPswFragment();
        Bundle args=new Bundle();
        args.putString("USERNAME",userName);
        findPswFragment.setArguments(args);
        return findPswFragment;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.findpsw_fragment,container,false);
        initView(view);
        // Returns the layout as wrapped by attachToSwipeBack, not the raw inflated view.
        return attachToSwipeBack(view);
    }

    private void initView(View view) {
        // The default null covers a missing key. In that case the phone field stays empty and
        // isPhoneNull stays true.
        userName=getArguments().getString("USERNAME",null);
        iv_back = (ImageView) view.findViewById(R.id.iv_back_fragment_findpsw);
        et_phone = (EditText) view.findViewById(R.id.et_phone_fragment_findpsw);
        if(userName!=null){
            et_phone.setText(userName);
            // The text is set before the phone watcher is attached, so no watcher runs for it and
            // the flag has to be cleared by hand.
            isPhoneNull=false;
        }
        et_verifyCode = (EditText) view.findViewById(R.id.et_verifycode_fragment_findpsw);
        et_newPsw = (EditText) view.findViewById(R.id.et_newpsw_fragment_findpsw);
        et_psw = (EditText) view.findViewById(R.id.et_psw_fragment_findpsw);
        tv_sendVerify = (TextView) view.findViewById(R.id.tv_sendverify_fragment_findpsw);
        tv_ok = view.findViewById(R.id.tv_ok_fragment_findpsw);
        ib_switchPsw = (ImageButton) view.findViewById(R.id.ib_pwswitch_fragment_findpsw);
        ib_psw = (ImageButton) view.findViewById(R.id.ib_psw_fragment_findpsw);
        DensityUtil.setPingFangRegular(et_phone, _mActivity);
        DensityUtil.setPingFangRegular(et_verifyCode, _mActivity);
        DensityUtil.setPingFangRegular(et_newPsw, _mActivity);
        DensityUtil.setPingFangRegular(et_psw, _mActivity);


        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The test is exact equality with "", so a field holding only a space counts as
                // filled.
                isPhoneNull= s.toString().equals("");
                // Each of the four watchers repeats this check. For example, with all four fields
                // filled the button is enabled. Deleting the last character of any one field sets
                // its flag to true, which greys the button again.
                if (!isPhoneNull&&!isVerifyNull&&!isNewPswNull&&!isPswNull) {
                    tv_ok.setClickable(true);
                    tv_ok.setBackgroundResource(R.drawable.orangeround_rect_login);
                } else {
                    tv_ok.setClickable(false);
                    tv_ok.setBackgroundResource(R.drawable.orangeround_rect_no_login);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Same pattern as the phone watcher, but it updates only isVerifyNull.
        et_verifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isVerifyNull= s.toString().equals("");
                if (!isPhoneNull&&!isVerifyNull&&!isNewPswNull&&!isPswNull) {
                    tv_ok.setClickable(true);
                    tv_ok.setBackgroundResource(R.drawable.orangeround_rect_login);
                } else {
                    tv_ok.setClickable(false);
                    tv_ok.setBackgroundResource(R.drawable.orangeround_rect_no_login);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Same pattern, updating only isNewPswNull.
        et_newPsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isNewPswNull= s.toString().equals("");
                if (!isPhoneNull&&!isVerifyNull&&!isNewPswNull&&!isPswNull) {
                    tv_ok.setClickable(true);
                    tv_ok.setBackgroundResource(R.drawable.orangeround_rect_login);
                } else {
                    tv_ok.setClickable(false);
                    tv_ok.setBackgroundResource(R.drawable.orangeround_rect_no_login);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Same pattern, updating only isPswNull.
        et_psw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isPswNull= s.toString().equals("");
                if (!isPhoneNull&&!isVerifyNull&&!isNewPswNull&&!isPswNull) {
                    tv_ok.setClickable(true);
                    tv_ok.setBackgroundResource(R.drawable.orangeround_rect_login);
                } else {
                    tv_ok.setClickable(false);
                    tv_ok.setBackgroundResource(R.drawable.orangeround_rect_no_login);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //发送验证码倒计时设置
        if (timeCount==null) {
            // The timer runs for 60000 ms with a tick every 1000 ms, that is sixty seconds ticking
            // about once per second.
            timeCount = new TimeCount(60000, 1000);
        }
        // The callback is replaced on every initView, so the shared timer drives the labels of the
        // view that is current now.
        timeCount.setRefreshCutDownTime(new refreshCutDownTime() {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_sendVerify.setClickable(false);
                // Integer division drops the fraction: 45300 ms left gives 45300 / 1000 = 45,
                // shown as "45s后重新发送".
                tv_sendVerify.setText(millisUntilFinished / 1000 + "s后重新发送");
                tv_sendVerify.setBackgroundResource(R.drawable.orangeround_rect_no_login);
            }

            @Override
            public void onFinish() {
                // When the countdown finishes, the label, clickability and orange background come
                // back, so a new code can be requested.
                tv_sendVerify.setText("发送验证码");
                tv_sendVerify.setClickable(true);
                tv_sendVerify.setBackgroundResource(R.drawable.orangeround_rect_login);
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The soft keyboard is closed before the fragment is popped.
                hideSoftInput();
                pop();
            }
        });

        tv_sendVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The format check reads the untrimmed text, while the request sends the trimmed
                // text.
                if (!LoginFragment.isMobileNO(et_phone.getText().toString())){
                    Toast.makeText(_mActivity,"手机号码格式不正确",Toast.LENGTH_SHORT).show();
                }else {
                    getVerificationCode(et_phone.getText().toString().trim(),"reset_password");
                    // The countdown starts as soon as the request is issued, not when the server
                    // answers. A failed request therefore still locks the button for the full
                    // sixty seconds.
                    timeCount.start();
                }
            }
        });

        ib_switchPsw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on an empty field does nothing, so the flag, icon and input type stay as
                // they were.
                if (!et_newPsw.getText().toString().equals("")){
                    if (isSeeNewPassWord){
                        isSeeNewPassWord=false;
                        ib_switchPsw.setImageResource(R.drawable.closedeyes);
                        et_newPsw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }else {
                        isSeeNewPassWord=true;
                        ib_switchPsw.setImageResource(R.drawable.login_eye);
                        // Visible mode sets only the visible-password variation, without
                        // TYPE_CLASS_TEXT.
                        et_newPsw.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                    }
                    // setInputType can replace the field's typeface, so the custom font is applied
                    // again. The next line then moves the cursor to the end of the text.
                    DensityUtil.setPingFangRegular(et_newPsw, _mActivity);
                    et_newPsw.setSelection(et_newPsw.getText().length());
                }
            }
        });
        // The same toggle as above, applied to the confirmation field with its own flag and icon.
        ib_psw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!et_psw.getText().toString().equals("")){
                    if (isSeePassWord){
                        isSeePassWord=false;
                        ib_psw.setImageResource(R.drawable.closedeyes);
                        et_psw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }else {
                        isSeePassWord=true;
                        ib_psw.setImageResource(R.drawable.login_eye);
                        et_psw.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    }
                    DensityUtil.setPingFangRegular(et_psw, _mActivity);
                    et_psw.setSelection(et_psw.getText().length());
                }
            }
        });

        //完成
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order and stop at the first failure, which shows a toast.
                // For example, with every field filled, a malformed phone number and mismatched
                // passwords, only the phone-format toast appears.
                if (et_phone.getText().toString().length()==0){
                    Toast.makeText(_mActivity,"请输入手机号",Toast.LENGTH_SHORT).show();
                }else if(et_verifyCode.getText().toString().length()==0){
                    Toast.makeText(_mActivity,"请输入验证码",Toast.LENGTH_SHORT).show();
                }else if (et_newPsw.getText().toString().length()==0){
                    Toast.makeText(_mActivity,"请输入新密码",Toast.LENGTH_SHORT).show();
                }else if (et_psw.getText().toString().length()==0){
                    Toast.makeText(_mActivity,"请输入确认密码",Toast.LENGTH_SHORT).show();
                }else if (!LoginFragment.isMobileNO(et_phone.getText().toString()) ){
                    Toast.makeText(_mActivity,"手机号码格式不正确",Toast.LENGTH_SHORT).show();
                }else if (!et_newPsw.getText().toString().equals(et_psw.getText().toString())){
                    Toast.makeText(_mActivity,"两次输入的密码不一致",Toast.LENGTH_SHORT).show();
                }else {
                    // The phone number and code are trimmed. Both passwords are sent exactly as
                    // typed, and both copies are sent.
                    resetPsw(et_phone.getText().toString().trim(),et_verifyCode.getText().toString().trim(),et_newPsw.getText().toString(),et_psw.getText().toString());
                }
            }
        });
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
    }

    //获取验证码
    private static final String VERFUCATUIB_CODE="users/verifyCode";
    /**
     * Posts the username, a purpose string (here always "reset_password") and the access token. On
     * success it only shows a toast; the response body is not read.
     */
    private void getVerificationCode(String username,String type){
        // The URL is the base address joined to the endpoint constant. NO_CACHE means each tap
        // sends a fresh request.
        OkGo.<GankResponse<UserInfBean>>post("https://api.teashop.example/"+VERFUCATUIB_CODE).cacheMode(CacheMode.NO_CACHE)
                .params("username",username)
                .params("type",type)
                .params("access_token",HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallbackForNoEncry<GankResponse<UserInfBean>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<UserInfBean>> response) {
                        Toast.makeText(_mActivity,"验证码已发送",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Response<GankResponse<UserInfBean>> response) {
                        super.onError(response);
                        // super.onError runs first, so the base callback's own error handling
                        // happens before the toast.
                        Toast.makeText(_mActivity,"获取验证码失败",Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //忘记密码修改密码
    private static final String RESET_PSW="users/reset_password";
    private void resetPsw(String username,String verify,String password, String repassword){
        Log.i(TAG,"username="+username);
        // The response is taken as a raw string and parsed by hand below.
        OkGo.<String>post("https://api.teashop.example/"+RESET_PSW).cacheMode(CacheMode.NO_CACHE)
                .params("username",username)
                .params("verify",verify)
                .params("password",password)
                .params("repassword",repassword)
                .params("access_token",HttpsUtils.ACCESS_TOKEN)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject=new JSONObject(response.body());
                            // getInt throws JSONException when "code" is missing or not a number.
                            // Control then goes to the catch block, which shows the generic
                            // failure toast.
                            if (jsonObject.getInt("code")==0){
                                Toast.makeText(_mActivity,"修改密码成功，请登录",Toast.LENGTH_SHORT).show();
                                // The screen pops only on success. On any failure it stays open so
                                // the user can correct the input.
                                pop();
                            }else {
                                // isNull is true both for a missing key and for a JSON null.
                                // Either case falls back to the generic failure message.
                                if (!jsonObject.isNull("msg")){
                                    String msg=jsonObject.getString("msg");
                                    Toast.makeText(_mActivity,msg,Toast.LENGTH_SHORT).show();
                                }else {
                                    Toast.makeText(_mActivity,"修改密码失败",Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(_mActivity,"修改密码失败",Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // Transport and HTTP errors show the same generic failure message as a bad
                        // response body.
                        Toast.makeText(_mActivity,"修改密码失败",Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //设置发送验证码倒计时
    class TimeCount extends CountDownTimer {//CountDownTimer是倒计时的控制类
        /**
         * This field is set through setRefreshCutDownTime. onTick and onFinish call it without a
         * null check, so it must be set before start().
         */
        FindPswFragment.refreshCutDownTime refreshCutDownTime;
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            // Both values pass straight to CountDownTimer. Here they are 60000 ms in total with a
            // 1000 ms tick.
            super(millisInFuture, countDownInterval);
        }

        public void setRefreshCutDownTime(FindPswFragment.refreshCutDownTime refreshCutDownTime) {
            this.refreshCutDownTime = refreshCutDownTime;
        }

        /**
         * Callback fired on regular interval.
         *
         * @param millisUntilFinished The amount of time until finished.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            // Forwards the remaining milliseconds unchanged to the current callback.
            refreshCutDownTime.onTick(millisUntilFinished);
        }

        /**
         * Callback fired when the time is up.
         */
        @Override
        public void onFinish() {
            // Forwards completion to the current callback, which re-enables the send button.
            refreshCutDownTime.onFinish();
        }
    }

    /**
     * The timer updates the screen only through this callback, so it never touches the views
     * directly. That lets initView swap in the views of each new instance.
     */
    interface refreshCutDownTime {
        void onTick(long millisUntilFinished);

        void onFinish();
    }
}
