/*
 * A screen that shows whether phone, QQ and WeChat accounts are bound and starts binding for the
 * ones that are not. Bound state comes from FiveTabFragment's static strings in initView and from
 * this class's static wxName and phoneNum in onSupportVisible; three boolean flags then decide
 * whether a row's click does anything. The phone row opens BindPhoneFragment. The QQ and WeChat
 * rows run a ShareSDK authorization, export the platform's stored data and post it to the bind
 * endpoint with the user id, type and access token. A QQ reply updates the label directly. A
 * WeChat reply goes through a callback registered on the WholeUtils singleton in onCreateView and
 * removed in onDestroyView.
 */
package com.brinevex.luncha_android.ui.fragment.five;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.WholeUtils;
import com.brinevex.luncha_android.base.BaseBackFragment;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.ui.view.PfrTextView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定页面
 */
public class BindFragment extends BaseBackFragment implements View.OnClickListener {
    private ImageView iv_back;
    private PfrTextView tv_phoneNum, tv_qqName, tv_wxName;
    private LinearLayout ll_bindPhone, ll_bindQQ, ll_bindWx;
    /**
     * Static and empty by default; onSupportVisible copies a non-empty value into the matching
     * label only while that label is still blank.
     */
    public static String wxName = "";
    public static String phoneNum = "";
    /**
     * True means the row is already bound and its click does nothing. These flags are set from
     * filled labels and from a successful QQ reply; nothing in this class sets them back to false.
     */
    private boolean isBindPhone = false;
    private boolean isBindQq = false;
    private boolean isBindWeach = false;
    private final String TAG = "BindFragment";
    /**
     * Path shared by the QQ and WeChat bind requests; the type field in the request tells them
     * apart.
     */
    private final String BIND_LOGIN = "users/bind_user";
    private WholeUtils.BindWechatCallBack bindWechatCallBack;

    public static BindFragment newInstance() {
        BindFragment fragment = new BindFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bind, container, false);
        initView(view);
        // Called by sendWechatLoginInfoToServer after a code-0 WeChat reply with a non-empty name.
        // It fills the label and shows a toast only if both the view and the name exist.
        bindWechatCallBack = new WholeUtils.BindWechatCallBack() {
            @Override
            public void onBindWechatCallBack(String wechatName) {
                    if(tv_wxName!=null&&wechatName!=null){
                        tv_wxName.setText(wechatName);
                        Toast.makeText(_mActivity, "绑定微信成功", Toast.LENGTH_SHORT).show();
                        // Keeps FiveTabFragment's copy current, so a later BindFragment's initView
                        // shows the name and treats WeChat as bound.
                        FiveTabFragment.wechat=wechatName;
                    }
            }
        };
        WholeUtils.getNewStance().setBindWechatCallBack(bindWechatCallBack);
        return attachToSwipeBack(view);
    }

    @Override
    public void onDestroyView() {
        // The callback is cleared only if it is still this instance's own. A newer BindFragment
        // that has already registered its callback stays hooked up.
        if (WholeUtils.getNewStance().bindWechatCallBack == bindWechatCallBack) {
            WholeUtils.getNewStance().setBindWechatCallBack(null);
        }
        super.onDestroyView();
    }

    private void initView(View view) {
        iv_back = (ImageView) view.findViewById(R.id.ib_back_fragment_bind);

        tv_phoneNum = (PfrTextView) view.findViewById(R.id.tv_phonenum_fragment_bind);
        tv_qqName = (PfrTextView) view.findViewById(R.id.tv_qqname_fragment_bind);
        tv_wxName = (PfrTextView) view.findViewById(R.id.tv_wxname_fragment_bind);
        ll_bindPhone = (LinearLayout) view.findViewById(R.id.ll_bindphone_fragment_bind);
        ll_bindQQ = (LinearLayout) view.findViewById(R.id.ll_bindqq_fragment_bind);
        ll_bindWx = (LinearLayout) view.findViewById(R.id.ll_bindwx_fragment_bind);
        // An empty string means not bound. Any other value is shown and disables that row's click.
        if (!"".equals(FiveTabFragment.phoneNum)) {
            tv_phoneNum.setText(FiveTabFragment.phoneNum);
            isBindPhone = true;
        }
        if (!"".equals(FiveTabFragment.qq)) {
            tv_qqName.setText(FiveTabFragment.qq);
            isBindQq = true;
        }
        if (!"".equals(FiveTabFragment.wechat)) {
            tv_wxName.setText(FiveTabFragment.wechat);
            isBindWeach = true;
        }

        iv_back.setOnClickListener(this);
        ll_bindPhone.setOnClickListener(this);
        ll_bindQQ.setOnClickListener(this);
        ll_bindWx.setOnClickListener(this);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        Log.i(TAG, "wxName=" + wxName);
        // wxName and phoneNum (set when a bind finished on another screen) fill a label that is
        // still blank.
        if (!wxName.equals("") && "".equals(tv_wxName.getText().toString().trim())) {
            isBindWeach = true;
            tv_wxName.setText(wxName);
        }
        if (!phoneNum.equals("") && "".equals(tv_phoneNum.getText().toString().trim())) {
            isBindPhone = true;
            tv_phoneNum.setText(phoneNum);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back_fragment_bind:
                pop();
                break;
            case R.id.ll_bindphone_fragment_bind:
                if (!isBindPhone) {
                    start(BindPhoneFragment.newInstance());
                }
                break;
            case R.id.ll_bindqq_fragment_bind:
                if (!isBindQq) {
                    loginToQQ();
                }
                break;
            case R.id.ll_bindwx_fragment_bind:
                if (!isBindWeach) {
                    // Set before WeChat authorization begins. sendWechatLoginInfoToServer resets
                    // it only on a reply with code 0.
                    WholeUtils.isBind=true;
                    loginTowechatMob();
                }
                break;
        }
    }

    private void loginToQQ() {
        Toast.makeText(_mActivity, "QQ登录开始", Toast.LENGTH_SHORT).show();
        final Platform qq = ShareSDK.getPlatform(QQ.NAME);
        if (!qq.isClientValid()) {

            Toast.makeText(_mActivity, "未安装qq客户端", Toast.LENGTH_SHORT).show();
        }
        // Removing a stored authorization makes showUser run a new authorization rather than reuse
        // the old account.
        if (qq.isAuthValid()) {
            qq.removeAccount(true);
        }
        // The listener is attached from a new thread, while SSOSetting and showUser below run on
        // the calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                qq.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        Log.i(TAG, "onComplete ---->  qq登录成功");
                        Object icon = hashMap.get("icon");
                        String nickName = platform.getDb().getUserId();
                        String openId = platform.getDb().get("openid");
                        // exportData turns the platform's stored account data into a string, sent
                        // as the data field. The "qq" type is checked again when the reply
                        // arrives.
                        sendLoginInfoToServer(MainActivity.USER_ID, "qq", platform.getDb().exportData());
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        Log.i(TAG, "onError ----> qq 登录失败" + throwable.toString());
                        Log.i(TAG, "onError ---->  qq" + "登录失败" + throwable.getStackTrace().toString());
                        Log.i(TAG, "onError ---->  qq" + "登录失败" + throwable.getMessage());
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        Log.i(TAG, "onCancel ---->  qq登录取消");
                    }
                });
            }
        }).start();
        qq.SSOSetting(false);  //设置false表示使用SSO授权方式
        qq.showUser(null);
    }

    private void loginTowechatMob() {
        Toast.makeText(_mActivity, "微信登录开始", Toast.LENGTH_SHORT).show();
        final Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        if (!wechat.isClientValid()) {

            Toast.makeText(_mActivity, "未安装微信客户端", Toast.LENGTH_SHORT).show();
        }
        if (wechat.isAuthValid()) {
            wechat.removeAccount(true);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                wechat.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        Log.i(TAG, "onComplete ---->  wechat登录成功");
                        Object icon = hashMap.get("icon");
                        String nickName = platform.getDb().getUserId();
                        String openId = platform.getDb().get("openid");
                        sendWechatLoginInfoToServer(MainActivity.USER_ID, "wechat", platform.getDb().exportData());
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        Log.i(TAG, "onError ----> wechat登录失败" + throwable.toString());
                        Log.i(TAG, "onError ---->  wechat" + "登录失败" + throwable.getStackTrace().toString());
                        Log.i(TAG, "onError ----> wechat" + "登录失败" + throwable.getMessage());
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        Log.i(TAG, "onCancel ---->  wechat登录取消");
                    }
                });
            }
        }).start();
        wechat.SSOSetting(false);  //设置false表示使用SSO授权方式
        wechat.showUser(null);
    }

    /**
     * Sends the QQ bind request. A body that is not JSON is ignored. Code 0 with a non-empty
     * data.qq, and a type of "qq", marks QQ as bound, shows the name and copies it to
     * FiveTabFragment.qq. Code 412 shows an "already bound" toast. Any other code does nothing. A
     * missing code, data or qq field throws JSONException, which is swallowed.
     */
    private void sendLoginInfoToServer(int uid, final String type, String data) {
        OkGo.<String>post("https://api.app.example/" + BIND_LOGIN)
                .cacheMode(CacheMode.NO_CACHE)
                .params("user_id", uid)
                .params("type", type)
                .params("data", data)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i(TAG, type + ">>>>sendLoginInfoToServer:" + response.body());
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response.body());
                        } catch (JSONException e) {
                            return;
                        }
                        try {
                            int resultCode = jsonObject.getInt("code");
                            if (resultCode == 0) {
                                JSONObject jdata = jsonObject.getJSONObject("data");
                                String qq = jdata.getString("qq");
                                // The type check means only a QQ request can update the QQ row,
                                // even though the method accepts any type string.
                                if (qq != null && !qq.equals("") && type.equals("qq")) {
                                    isBindQq = true;
                                    tv_qqName.setText(qq);
                                    Toast.makeText(_mActivity, "QQ绑定成功", Toast.LENGTH_SHORT).show();
                                    FiveTabFragment.qq = qq;
                                }
                            } else if (resultCode == 412) {
                                Toast.makeText(_mActivity, "该账号已经被绑定", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Toast.makeText(_mActivity, "绑定QQ失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Sends the WeChat bind request to the same endpoint. Unlike the QQ path, it reads data.wechat
     * and hands the name to the callback registered on WholeUtils instead of touching views. It
     * also closes the screen after every successful HTTP response.
     */
    private void sendWechatLoginInfoToServer(int uid, final String type, String data) {
        OkGo.<String>post("https://api.app.example/" + BIND_LOGIN)
                .cacheMode(CacheMode.NO_CACHE)
                .params("user_id", uid)
                .params("type", type)
                .params("data", data)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i(TAG, type + ">>>>sendLoginInfoToServer:" + response.body());
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response.body());
                            int resultCode = jsonObject.getInt("code");
                            if (resultCode == 0) {
                                JSONObject jdata = jsonObject.getJSONObject("data");
                                String wechat = jdata.getString("wechat");
                                // Reset on any code-0 reply, even when the returned name is empty.
                                WholeUtils.isBind=false;
                                if (wechat != null && !wechat.equals("")) {
                                    // No callback is registered once the BindFragment that set it
                                    // has destroyed its view; the name is then dropped.
                                    if(WholeUtils.getNewStance().bindWechatCallBack!=null){
                                        WholeUtils.getNewStance().bindWechatCallBack.onBindWechatCallBack(wechat);
                                    }
                                }
                            } else if (resultCode == 412) {
                                Toast.makeText(_mActivity, "该账号已经被绑定", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                        }
                        // Runs for every successful HTTP response, including code 412 and bodies
                        // that fail to parse. A network error goes to onError and leaves the
                        // screen open.
                        pop();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Only a toast is shown, so WholeUtils.isBind stays true after a failed
                        // request.
                        Toast.makeText(_mActivity, "绑定微信失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
