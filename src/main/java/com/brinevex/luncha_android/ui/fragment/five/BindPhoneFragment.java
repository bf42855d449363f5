/*
 * Binds a mobile number to the logged-in account in two steps: the user requests an SMS code, then
 * submits the number together with that code. Both request branches of onClick check the number
 * with LoginFragment.isMobileNO before anything is sent. Asking for a code disables the get-code
 * label and starts a 60-second countdown before the request goes out, and onDestroyView cancels
 * that timer. A successful bind writes the number into the static phoneNum fields of
 * FiveTabFragment and BindFragment, then pops this fragment.
 */
package com.brinevex.luncha_android.ui.fragment.five;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.base.BaseBackFragment;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallback;
import com.brinevex.luncha_android.superCache.NewsCallbackForNoEncry;
import com.brinevex.luncha_android.ui.fragment.five.dataBean.UserInfBean;

/**
 * 绑定手机号：短信验证码 + users/bind_user（type mobile）
 */
public class BindPhoneFragment extends BaseBackFragment implements View.OnClickListener {
    private final String VERIFY_URL = "users/verifyCode";
    private final String BIND_URL = "users/bind_user";
    private EditText et_phone, et_code;
    private TextView tv_getCode;
    /**
     * Kept only so onDestroyView can cancel it; each accepted code request replaces it with a new
     * timer.
     */
    private CountDownTimer countDownTimer;

    public static BindPhoneFragment newInstance() {
        return new BindPhoneFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bind_phone, container, false);
        et_phone = view.findViewById(R.id.et_phone_fragment_bind_phone);
        et_code = view.findViewById(R.id.et_code_fragment_bind_phone);
        tv_getCode = view.findViewById(R.id.tv_getcode_fragment_bind_phone);
        view.findViewById(R.id.ib_back_fragment_bind_phone).setOnClickListener(this);
        view.findViewById(R.id.tv_ok_fragment_bind_phone).setOnClickListener(this);
        tv_getCode.setOnClickListener(this);
        return attachToSwipeBack(view);
    }

    @Override
    public void onClick(View v) {
        // Read once for every branch, even back, which ignores it; trimming means surrounding
        // spaces don't fail the format check.
        String phone = et_phone.getText().toString().trim();
        switch (v.getId()) {
            case R.id.ib_back_fragment_bind_phone:
                hideSoftInput();
                pop();
                break;
            case R.id.tv_getcode_fragment_bind_phone:
                // The number is checked before getVerificationCode runs, so an invalid number
                // never disables the label or starts the countdown.
                if (!LoginFragment.isMobileNO(phone)) {
                    Toast.makeText(_mActivity, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
                } else {
                    getVerificationCode(phone);
                }
                break;
            case R.id.tv_ok_fragment_bind_phone:
                if (!LoginFragment.isMobileNO(phone)) {
                    Toast.makeText(_mActivity, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
                } else if (et_code.getText().toString().trim().length() == 0) {
                    Toast.makeText(_mActivity, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else {
                    // The user id is read from MainActivity at submit time, and the code is read
                    // and trimmed again rather than reused from the check above.
                    bindPhone(MainActivity.USER_ID, phone, et_code.getText().toString().trim());
                }
                break;
        }
    }

    private void getVerificationCode(String phone) {
        // Disabled before the request so repeated taps can't start overlapping timers; only
        // onFinish re-enables it, so a failed request still waits out the full minute.
        tv_getCode.setEnabled(false);
        // 60000 ms in total with 1000 ms ticks; onTick gets the remaining milliseconds and integer
        // division drops the fraction, e.g. 45300 ms left shows "45s".
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_getCode.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                tv_getCode.setEnabled(true);
                tv_getCode.setText("获取验证码");
            }
        }.start();
        // NO_CACHE makes every tap a real request; the reply body is never read, and only success
        // or failure picks the toast.
        OkGo.<GankResponse<UserInfBean>>post("https://api.app.example/" + VERIFY_URL)
                .cacheMode(CacheMode.NO_CACHE)
                .params("username", phone)
                .params("type", "bind")
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallbackForNoEncry<GankResponse<UserInfBean>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<UserInfBean>> response) {
                        Toast.makeText(_mActivity, "验证码已发送", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Response<GankResponse<UserInfBean>> response) {
                        // The base callback's onError runs first, then the fixed failure toast is
                        // shown.
                        super.onError(response);
                        Toast.makeText(_mActivity, "获取验证码失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * phone is final because the anonymous callback captures it and stores it on success.
     */
    private void bindPhone(int user_id, final String phone, String verify) {
        OkGo.<GankResponse<UserInfBean>>post("https://api.app.example/" + BIND_URL)
                .cacheMode(CacheMode.NO_CACHE)
                .params("user_id", user_id)
                .params("type", "mobile")
                .params("data", phone)
                .params("verify", verify)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<UserInfBean>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<UserInfBean>> response) {
                        // Both statics are set here; SettingFragment.logout resets
                        // BindFragment.phoneNum to an empty string.
                        FiveTabFragment.phoneNum = phone;
                        BindFragment.phoneNum = phone;
                        Toast.makeText(_mActivity, "绑定手机成功", Toast.LENGTH_SHORT).show();
                        // The keyboard is hidden before pop so it does not stay open over the
                        // previous screen.
                        hideSoftInput();
                        pop();
                    }

                    @Override
                    public void onError(Response<GankResponse<UserInfBean>> response) {
                        super.onError(response);
                        GankResponse<UserInfBean> body = response.body();
                        String msg = "绑定手机失败";
                        // Message precedence: code 412 gives the already-bound text, otherwise the
                        // server's msg, otherwise the generic failure text; a null body always
                        // gets the generic text.
                        if (body != null && body.code == 412) {
                            msg = "该手机号已经被绑定";
                        } else if (body != null && body.msg != null) {
                            msg = body.msg;
                        }
                        Toast.makeText(_mActivity, msg, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null when no code was ever requested; cancelling stops onTick and onFinish from writing
        // to tv_getCode after the view is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
