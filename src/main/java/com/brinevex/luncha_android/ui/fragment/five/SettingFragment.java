/*
 * Settings screen that opens account binding and the advance page, shows the app version and logs
 * out. The bind and advance entries open only when WholeUtils.NoLogin(this) returns false. The
 * logout label is hidden while the user id is 0 and is checked again each time the screen becomes
 * visible. Logout resets static user state shared by several fragments, removes the stored id, and
 * asks MainFragment to refresh before popping.
 */
package com.brinevex.luncha_android.ui.fragment.five;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.MyApplication;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.WholeUtils.WholeUtils;
import com.brinevex.luncha_android.base.BaseBackFragment;
import com.brinevex.luncha_android.ui.fragment.MainFragment;

/**
 * 设置：账号绑定、意见反馈、版本、退出登录
 */
public class SettingFragment extends BaseBackFragment implements View.OnClickListener {
    private TextView tv_logout;

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        tv_logout = view.findViewById(R.id.tv_logout_fragment_setting);
        ((TextView) view.findViewById(R.id.tv_version_fragment_setting)).setText("V" + DensityUtil.getVerName(_mActivity));
        view.findViewById(R.id.ib_back_fragment_setting).setOnClickListener(this);
        view.findViewById(R.id.ll_bind_fragment_setting).setOnClickListener(this);
        view.findViewById(R.id.ll_advance_fragment_setting).setOnClickListener(this);
        tv_logout.setOnClickListener(this);
        return attachToSwipeBack(view);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // 0 is the value logout writes, so coming back after logging in or out updates the label.
        tv_logout.setVisibility(MainActivity.USER_ID == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back_fragment_setting:
                pop();
                break;
            case R.id.ll_bind_fragment_setting:
                if (!WholeUtils.NoLogin(this)) {
                    start(BindFragment.newInstance());
                }
                break;
            case R.id.ll_advance_fragment_setting:
                if (!WholeUtils.NoLogin(this)) {
                    start(AdvanceFragment.newInstance());
                }
                break;
            case R.id.tv_logout_fragment_setting:
                logout();
                break;
        }
    }

    /**
     * 清除两处用户id与保存的登录，下次登录重新设置推送别名并重新加载头像，然后刷新各个tab
     */
    private void logout() {
        MainActivity.USER_ID = 0;
        MyApplication.USER_ID = 0;
        MyApplication.isAddAlias = false;
        FiveTabFragment.userHeadImgPath = "";
        BindFragment.phoneNum = "";
        BindFragment.wxName = "";
        // commit writes synchronously, so the stored id is gone before MainFragment refreshes
        // below; mode 0 is MODE_PRIVATE.
        _mActivity.getSharedPreferences("SP_USER_ID", 0).edit().remove("KEY_USER_ID").commit();
        // Raises the same flag a profile save raises, but not isChangeUserInf.
        SettingInfoFragment.isChangeUserInfForRefresh = true;
        // findFragment returns null when no MainFragment is present; it is looked up a second time
        // for the call.
        if (findFragment(MainFragment.class) != null) {
            findFragment(MainFragment.class).refreshLoginInfo();
        }
        Toast.makeText(_mActivity, "已退出登录", Toast.LENGTH_SHORT).show();
        pop();
    }
}
