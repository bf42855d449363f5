package com.brinevex.luncha_android;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brinevex.luncha_android.ui.fragment.MainFragment;
import com.brinevex.luncha_android.ui.fragment.five.FiveTabFragment;
import com.brinevex.luncha_android.ui.fragment.five.LoginFragment;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The "me" tab (issue 15): login, registration, account, favourites and my lists, from MainActivity on the stub server. */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {
    private AppHarness app;

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        app = AppHarness.start(0);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void newNumberLogsInBySmsCodeThroughThreeStepRegistration() {
        openLogin();
        String phone = "16600000009";
        type(R.id.et_phonenumber_fragment_login, phone);
        tap(R.id.tv_verification_fragment_login);
        assertTrue(app.waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 5000));
        type(R.id.et_password_fragment_login, smsCode(phone, "login"));
        tap(R.id.tv_tologin_fragment_login);
        // a new number: the nickname popup (step 1 sent)
        assertTrue(app.waitForText("请设置您的昵称", 5000));
        assertTrue(app.waitUntil(() -> registration(phone) != null && registration(phone).get("step").getAsInt() == 1, 5000));

        // a taken nickname: refused, a free one suggested, and step 2 not sent
        typeIn(R.id.et_newname_fragment_nickname, "清茶一杯");
        app.clickText("保存");
        assertTrue(app.waitUntil(() -> "昵称已存在".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("清茶一杯1", text(R.id.et_newname_fragment_nickname));
        assertEquals(1, registration(phone).get("step").getAsInt());

        app.clickText("保存");
        assertTrue(app.waitForText("为" + phone + "设置6-20位", 5000));
        typeIn(R.id.et_psw_fragment_password, "abc12345");
        app.clickText("完成");
        assertTrue(app.waitUntil(() -> MainActivity.USER_ID != 0, 5000));
        JsonObject user = app.server.state().find("users", MainActivity.USER_ID);
        assertEquals("清茶一杯1", user.get("nickname").getAsString());
        assertEquals("abc12345", user.get("password").getAsString());
        assertEquals(phone, user.get("username").getAsString());
        assertLoggedInEverywhere(user.get("id").getAsInt());
        assertTrue(app.waitForText("清茶一杯1", 5000));
        assertTrue(app.top() instanceof MainFragment);
    }

    // --- helpers of this class ---

    /** Starts the app logged out, opens the "me" tab and its login link. */
    private void openLogin() {
        app.launch();
        app.clickText("我的");
        app.clickText("立即登录");
        assertTrue(app.waitUntil(() -> app.top() instanceof LoginFragment, 3000));
    }

    private void assertLoggedInEverywhere(int id) {
        assertEquals(id, MainActivity.USER_ID);
        assertEquals(id, MyApplication.USER_ID);
        assertEquals(id, RuntimeEnvironment.getApplication().getSharedPreferences("SP_USER_ID", 0).getInt("KEY_USER_ID", 0));
    }

    private String smsCode(String phone, String type) {
        for (JsonObject c : app.server.state().table("sms_codes")) {
            if (c.get("username").getAsString().equals(phone) && c.get("type").getAsString().equals(type)) return c.get("code").getAsString();
        }
        return null;
    }

    private JsonObject registration(String phone) {
        for (JsonObject r : app.server.state().table("registrations")) if (r.get("username").getAsString().equals(phone)) return r;
        return null;
    }

    /** The view with this id in the top screen's view. */
    private View view(int id) {
        View found = ((android.support.v4.app.Fragment) app.top()).getView().findViewById(id);
        assertNotNull("no view " + id, found);
        return found;
    }

    /** The shown view with this id in any window (popups included). */
    private View anyView(int id) {
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View found = windows.getRootView(name).findViewById(id);
            if (found != null && found.isShown()) return found;
        }
        throw new AssertionError("no shown view " + id);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
        app.idle();
    }

    private void typeIn(int id, String text) {
        ((EditText) anyView(id)).setText(text);
        app.idle();
    }

    private String text(int id) {
        return ((TextView) anyView(id)).getText().toString();
    }

    private void tap(int id) {
        view(id).performClick();
        app.idle();
    }
}
