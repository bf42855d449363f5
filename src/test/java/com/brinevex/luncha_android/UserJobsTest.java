/*
 * End-to-end Robolectric tests of the personal tab and the screens it opens. Each test drives real
 * fragments through the AppHarness rule (launch, sign-in, taps by text or id, idling, and polling
 * with waitUntil), then checks both what is on screen and the server's tables reached through
 * app.server.state(). A login is checked in three places at once: MainActivity.USER_ID,
 * MyApplication.USER_ID and the SP_USER_ID preference, through assertLoggedInEverywhere. SMS codes
 * are never guessed; sentCode reads the code the server stored in sms_codes. Several tests hold
 * the state object's monitor to keep a server answer back while a screen closes, then wait for
 * app.answered once the lock is released.
 */
package com.brinevex.luncha_android;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.TextView;

import com.brinevex.luncha_android.ui.fragment.MainFragment;
import com.brinevex.luncha_android.ui.fragment.first.FriendsFragment;
import com.brinevex.luncha_android.ui.fragment.five.AdvanceFragment;
import com.brinevex.luncha_android.ui.fragment.fourth.NewsDetailsFragmentForWebView;
import com.brinevex.luncha_android.ui.fragment.five.BindFragment;
import com.brinevex.luncha_android.ui.fragment.five.BindPhoneFragment;
import com.brinevex.luncha_android.ui.fragment.five.FindPswFragment;
import com.brinevex.luncha_android.ui.fragment.five.FiveTabFragment;
import com.brinevex.luncha_android.ui.fragment.five.InviteFriendsFragment;
import com.brinevex.luncha_android.ui.fragment.five.LoginFragment;
import com.brinevex.luncha_android.ui.fragment.five.MyAtentionFragment;
import com.brinevex.luncha_android.ui.fragment.five.MyCointsFragment;
import com.brinevex.luncha_android.ui.fragment.five.MyFavoriteBBSFragment;
import com.brinevex.luncha_android.ui.fragment.five.MyFavoriteFragment;
import com.brinevex.luncha_android.ui.fragment.five.MyPostFragment;
import com.brinevex.luncha_android.ui.fragment.five.MyReplyFragment;
import com.brinevex.luncha_android.ui.fragment.five.SettingFragment;
import com.brinevex.luncha_android.ui.fragment.five.ScanZxingFragment;
import com.brinevex.luncha_android.ui.fragment.five.SettingInfoFragment;
import com.brinevex.luncha_android.ui.fragment.five.search.SearchResultFragment;
import com.brinevex.luncha_android.ui.fragment.msg.SendMsgFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import static com.brinevex.luncha_android.AppHarness.descendants;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "me" tab: login, registration, account, favourites and my lists, from MainActivity on the stub server. */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {
    /**
     * JUnit builds a new instance of this class for each test method, so each test gets its own
     * harness and its own server state to change (added rows, removed follows, a stopped server).
     */
    @Rule
    public final AppHarness app = new AppHarness();

    /**
     * A number with no account logs in by SMS code and lands in the three-step registration. Step
     * 1 is recorded when the nickname popup opens. Step 2 is accepted only for a free nickname.
     * The password completes the account and logs it in.
     */
    @Test
    public void newNumberLogsInBySmsCodeThroughThreeStepRegistration() {
        openLogin();
        String phone = "13600000009";
        type(R.id.et_phonenumber_fragment_login, phone);
        tap(R.id.tv_verification_fragment_login);
        // The code is typed only after the app has confirmed the send with this toast.
        assertTrue(app.waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 5000));
        type(R.id.et_password_fragment_login, sentCode(phone, "login"));
        tap(R.id.tv_tologin_fragment_login);
        // a new number: the nickname popup (step 1 sent)
        assertTrue(app.waitForText("请设置您的昵称", 5000));
        // registration(phone) is null until the popup's step 1 reaches the server, so the null
        // check must come before reading the step.
        assertTrue(app.waitUntil(() -> registration(phone) != null && registration(phone).get("step").getAsInt() == 1, 5000));

        // a taken nickname: step 2, sent with the check, is refused; the check suggests a free one
        typeIn(R.id.et_newname_fragment_nickname, "清茶一杯");
        app.clickText("保存");
        assertTrue(app.waitUntil(() -> "昵称已存在".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Once the refusal has been answered, the field holds the suggestion, which is the taken
        // name with 1 appended ("清茶一杯" becomes "清茶一杯1"). The registration row stays at step 1.
        assertTrue(app.answered(5000));
        assertEquals("清茶一杯1", text(R.id.et_newname_fragment_nickname));
        assertEquals(1, registration(phone).get("step").getAsInt());

        // the free one: step 2 accepted, the password popup opened by the check
        app.clickText("保存");
        // The password popup's prompt contains the phone number, so matching it shows the popup
        // was opened for this registration and not for another one.
        assertTrue(app.waitForText("为" + phone + "设置6-20位", 5000));
        assertTrue(app.waitUntil(() -> registration(phone).get("step").getAsInt() == 2, 5000));
        typeIn(R.id.et_psw_fragment_password, "abc12345");
        app.clickText("完成");
        // The new user's id is not known in advance. It is read back from MainActivity once it is
        // non-zero and then used to find the user row.
        assertTrue(app.waitUntil(() -> MainActivity.USER_ID != 0, 5000));
        JsonObject user = app.server.state().find("users", MainActivity.USER_ID);
        assertEquals("清茶一杯1", user.get("nickname").getAsString());
        assertEquals("abc12345", user.get("password").getAsString());
        assertEquals(phone, user.get("username").getAsString());
        assertLoggedInEverywhere(user.get("id").getAsInt());
        assertTrue(app.waitForText("清茶一杯1", 5000));
        // The login screen has closed, and the main container is on top again.
        assertTrue(app.top() instanceof MainFragment);
    }

    @Test
    public void logsInWithPhoneAndPassword() {
        // Switches to password mode; the seed's user 1 logs in with this phone and the password
        // 123456.
        openLogin();
        tap(R.id.tv_acountLogin_fragment_login);
        type(R.id.et_phonenumber_fragment_login, "13800000001");
        type(R.id.et_password_fragment_login, "123456");
        tap(R.id.tv_tologin_fragment_login);
        assertTrue(app.waitUntil(() -> MainActivity.USER_ID == 1, 5000));
        assertLoggedInEverywhere(1);
        // The toast is read after the ids are set, by which time the app has handled the login
        // answer.
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // back on the tab, which now shows the profile
        assertTrue(app.waitForText("清茶一杯", 5000));
        assertTrue(app.top() instanceof MainFragment);
    }

    @Test
    public void quickRegistersFromItsPopup() {
        // Quick registration collects number, code, nickname and password in one popup. The
        // popup's views are not in the top fragment's tree, so typeIn and anyView search every
        // window.
        openLogin();
        app.clickText("快速注册");
        String phone = "13500000005";
        typeIn(R.id.quick_register_number_et, phone);
        // The button that requests the code lives in the popup window, so it is found with anyView
        // rather than view.
        anyView(R.id.quick_register_get_number_et).performClick();
        typeIn(R.id.quick_register_auth_number_et, sentCode(phone, "login"));
        typeIn(R.id.quick_register_nick_name_et, "雨前");
        typeIn(R.id.quick_register_password_et, "pass1234");
        app.clickText("注册并登录");
        // The new user's id is only known once the login lands, so it is read from MainActivity
        // and looked up on the server.
        assertTrue(app.waitUntil(() -> MainActivity.USER_ID != 0, 5000));
        JsonObject user = app.server.state().find("users", MainActivity.USER_ID);
        assertEquals("雨前", user.get("nickname").getAsString());
        assertEquals(phone, user.get("username").getAsString());
        assertEquals("pass1234", user.get("password").getAsString());
        assertLoggedInEverywhere(user.get("id").getAsInt());
        assertTrue(app.waitForText("雨前", 5000));
        // The popup has closed: its button text is no longer in any window.
        assertFalse(AppHarness.windowTexts().contains("注册并登录"));
    }

    @Test
    public void logsInWithWechatAndQqThenAgainFromSavedAccount() throws Exception {
        // The platform's db is filled with the account an authorisation would return: an openid, a
        // nickname and an empty icon. Any listener set earlier is cleared.
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.getDb().put("userID", "wx-openid-77");
        wechat.getDb().put("nickname", "微信茶友");
        wechat.getDb().put("icon", "");
        wechat.setPlatformActionListener(null);
        openLogin();
        app.clickText("微信");
        // once the account went to the server (and was saved), hold the tab's profile back: the login alone sets both ids
        assertTrue(app.waitUntil(() -> RuntimeEnvironment.getApplication().getSharedPreferences("wechat_login_sp_key", 0).contains("wechat_login_key"), 5000));
        long end = System.currentTimeMillis() + 5000;
        while (app.server.state().table("oauth").isEmpty() && System.currentTimeMillis() < end) Thread.sleep(10);
        // While this lock is held, the server cannot answer the tab's profile request, so both ids
        // compared here can only have come from the login answer itself.
        synchronized (app.server.state()) {
            assertTrue(app.waitUntil(() -> MainActivity.USER_ID != 0, 5000));
            assertEquals(MainActivity.USER_ID, MyApplication.USER_ID);
        }
        // id is the user created for the WeChat account; the steps below check that the saved
        // account logs this same user in again.
        int id = MainActivity.USER_ID;
        // a new account: a new user, bound to the WeChat account
        assertEquals("微信茶友", app.server.state().find("users", id).get("nickname").getAsString());
        assertLoggedInEverywhere(id);
        assertTrue(app.waitForText("微信茶友", 5000));

        logOut();
        app.clickText("立即登录");
        assertTrue(app.waitUntil(() -> app.top() instanceof LoginFragment, 3000));
        // the saved account is offered; a tap logs in again without a new authorisation
        wechat.getDb().put("userID", "someone-else");
        wechat.setPlatformActionListener(null);
        app.clickText("微信");
        assertTrue(app.waitForText("微信茶友", 3000));
        // history_account_ll is the saved account's row, which shows its nickname; tapping it logs
        // in.
        anyView(R.id.history_account_ll).performClick();
        assertTrue(app.waitUntil(() -> MainActivity.USER_ID == id, 5000));
        assertLoggedInEverywhere(id);
        // The user count is taken here so the QQ login below can be shown to add no user.
        int users = app.server.state().table("users").size();

        // QQ, the same way, for an account the server knows is user 2's
        logOut();
        // This oauth row binds the QQ openid to user 2 before the login, so the server finds an
        // existing user for it.
        JsonObject bound = new JsonObject();
        bound.addProperty("type", "qq");
        bound.addProperty("openid", "qq-openid-2");
        bound.addProperty("user_id", 2);
        app.server.state().table("oauth").add(bound);
        ShareSDK.getPlatform(QQ.NAME).getDb().put("userID", "qq-openid-2");
        ShareSDK.getPlatform(QQ.NAME).getDb().put("nickname", "QQ茶友");
        ShareSDK.getPlatform(QQ.NAME).setPlatformActionListener(null);
        app.clickText("立即登录");
        app.clickText("QQ");
        assertTrue(app.waitUntil(() -> MainActivity.USER_ID == 2, 5000));
        assertLoggedInEverywhere(2);
        // The count is unchanged: the QQ login reused user 2 and created no one.
        assertEquals(users, app.server.state().table("users").size());
    }

    @Test
    public void logsInWithWeiboThroughItsProfile() {
        // the account the Weibo client hands over; its profile is the server's (seed weibo_users)
        SsoHandler.account = new Oauth2AccessToken("wb-token-6001", "6001", "wb-refresh-6001", System.currentTimeMillis() + 3_600_000L);
        openLogin();
        app.clickText("微博");
        assertTrue(app.waitUntil(() -> MainActivity.USER_ID != 0, 5000));
        int id = MainActivity.USER_ID;
        // The created user takes the Weibo profile's nickname.
        assertEquals("微博茶友", app.server.state().find("users", id).get("nickname").getAsString());
        assertTrue(app.waitForText("微博茶友", 5000));
        assertLoggedInEverywhere(id);
    }

    @Test
    public void resetsPasswordBySmsCode() {
        // Forgot-password flow. The phone typed on the login screen is carried over to the
        // find-password screen. The code is of type reset_password. A mismatched confirmation is
        // refused on the tap, before any request is sent.
        openLogin();
        tap(R.id.tv_acountLogin_fragment_login);
        type(R.id.et_phonenumber_fragment_login, "13800000003");
        app.clickText("忘记密码？");
        assertTrue(app.waitUntil(() -> app.top() instanceof FindPswFragment, 3000));
        assertEquals("13800000003", text(R.id.et_phone_fragment_findpsw));
        tap(R.id.tv_sendverify_fragment_findpsw);
        type(R.id.et_verifycode_fragment_findpsw, sentCode("13800000003", "reset_password"));
        type(R.id.et_newpsw_fragment_findpsw, "newpass1");
        type(R.id.et_psw_fragment_findpsw, "newpass2");
        tap(R.id.tv_ok_fragment_findpsw);
        // The mismatch is checked right after the tap with no wait, because the refusal happens on
        // the tap itself.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(R.id.et_psw_fragment_findpsw, "newpass1");
        tap(R.id.tv_ok_fragment_findpsw);
        // Success returns to the login screen with the phone still filled in, so only the new
        // password is typed before logging in as user 3.
        assertTrue(app.waitUntil(() -> app.top() instanceof LoginFragment, 5000));
        assertEquals("修改密码成功，请登录", ShadowToast.getTextOfLatestToast());
        // The server now holds the new password for user 3.
        assertEquals("newpass1", app.server.state().find("users", 3).get("password").getAsString());
        // and the new password logs in
        type(R.id.et_password_fragment_login, "newpass1");
        tap(R.id.tv_tologin_fragment_login);
        assertTrue(app.waitUntil(() -> MainActivity.USER_ID == 3, 5000));
    }

    @Test
    @Config(shadows = ShadowImagesMedia.class)
    public void tabShowsProfileSetsAliasBadgesQrCardAndIntents() throws Exception {
        // ShadowImagesMedia replaces MediaStore.Images.Media for this test only, so the QR card's
        // album save can be observed. Camera and storage permissions are granted before the tab
        // opens.
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // One file in the external SavePost folder makes the expected draft count 1. mkdirs
        // returns true only if the folder did not exist before.
        File drafts = new File(context.getExternalFilesDir(null), "SavePost");
        assertTrue(drafts.mkdirs());
        Files.write(new File(drafts, "draft1").toPath(), "{}".getBytes());
        // Cleared so the assertion below shows that the tab set the alias during this run.
        MyApplication.isAddAlias = false;
        openTab(1);
        assertTrue(app.waitForText("清茶一杯", 5000));
        // gold, score, following, fans from the server's state; the title; one draft
        assertEquals("120.0", text(R.id.tv_coinNum_fragment_personal));
        assertEquals("35", text(R.id.tv_integralNum_fragment_personal));
        assertEquals("1", text(R.id.tv_focusnum_fragment_personal));
        assertEquals("1", text(R.id.tv_fansnumber_fragment_personal));
        assertEquals("资深茶友", text(R.id.tv_identify_fragment_personal));
        assertEquals("1", text(R.id.tv_draft_fragment_personal));
        // the push alias is the user id
        assertEquals("1", context.getSharedPreferences("jpush_alias_sp_key", 0).getString("alias", null));
        assertTrue(MyApplication.isAddAlias);
        // the unread badge follows the push broadcast
        Intent unread = new Intent("REFRESH_MSG_UNREAD");
        unread.putExtra("EVENT", "message");
        unread.putExtra("UNREAD_NUM", 150);
        LocalBroadcastManager.getInstance(context).sendBroadcast(unread);
        app.idle();
        assertEquals("99+", text(R.id.tv_unreadnum_fragment_personal));

        // the QR card names the user and encodes the invite link; saving writes it to the album
        app.activity.findViewById(R.id.ib_scaning_fragment_personal).performClick();
        app.idle();
        assertTrue(app.waitForText("保存图片", 3000));
        assertEquals("清茶一杯", text(R.id.tv_name_pop_zxing));
        // The bitmap comes from the card's ImageView drawable and is decoded with ZXing. It must
        // hold user 1's invite link.
        Bitmap qr = ((BitmapDrawable) ((ImageView) anyView(R.id.iv_zxing_pop_zxing)).getDrawable()).getBitmap();
        assertEquals("https://api.app.example//users/invite?user_id=1", decode(qr));
        app.clickText("保存图片");
        assertTrue(app.waitUntil(() -> "已成功保存到相册".equals(ShadowToast.getTextOfLatestToast()), 3000));
        // Saving leaves exactly one file in the external tea folder and passes that same path to
        // insertImage, which the shadow records.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "tea").listFiles();
        assertEquals(1, saved.length);
        assertEquals(saved[0].getPath(), ShadowImagesMedia.inserted);
        anyView(R.id.iv_exit_pop_zxing).performClick();
        app.idle();

        // feedback by mail (with the nickname) and rating in the market
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@mail.example"));
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "Compose";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(mail, mailApp);
        app.activity.findViewById(R.id.rl_suggest_fragment_personal).performClick();
        // getNextStartedActivity hands back the started intents in order. The next one must be the
        // feedback mail, whose text carries the nickname.
        Intent sent = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("mailto:feedback@mail.example", sent.getDataString());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("用户名：清茶一杯"));
        app.activity.findViewById(R.id.ll_grade_fragment_personal).performClick();
        // The rating row opens the market page for the app's own package id.
        assertEquals("market://details?id=com.brinevex.luncha_android", shadowOf(app.activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void settingsEditInfoAndBindQqWechatAndPhone() throws Exception {
        // Emptying user 1's mobile lets the phone binding below set a number from nothing.
        app.server.state().find("users", 1).addProperty("mobile", "");
        openTab(1);
        assertTrue(app.waitForText("清茶一杯", 5000));
        app.activity.findViewById(R.id.iv_circle_fragment_personal).performClick();
        assertTrue(app.waitUntil(() -> app.top() instanceof SettingInfoFragment, 3000));
        // The info screen starts with the current nickname filled in.
        assertEquals("清茶一杯", text(R.id.et_nickname_fragment_setting_info));
        // a new avatar picked from the album, uploaded
        File head = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.png");
        // The avatar file holds only the four PNG signature bytes. The server stores it as
        // /files/1_head.png, as asserted further down.
        Files.write(head.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        tap(R.id.rl_head_fragment_setting_info);
        // The head row starts the album picker for a result; receiveResult returns one Photo under
        // EasyPhotos.RESULT_PHOTOS, as the picker would.
        Intent album = shadowOf(app.activity).getNextStartedActivityForResult().intent;
        ArrayList<Photo> picked = new ArrayList<>();
        picked.add(new Photo(head.getPath(), head.length(), 0, "image/png"));
        shadowOf(app.activity).receiveResult(album, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS, picked));
        // The upload has arrived when the server holds exactly one file.
        assertTrue(app.waitUntil(() -> app.server.state().files.size() == 1, 5000));
        // the screen has the upload's answer before it saves
        assertTrue(app.waitUntil(() -> String.valueOf((Object) org.robolectric.util.ReflectionHelpers.getField(app.top(), "avatar")).startsWith("http"), 5000));
        type(R.id.et_nickname_fragment_setting_info, "清茶两杯");
        app.clickText("保存");
        // Saving closes the info screen and returns to the tab.
        assertTrue(app.waitUntil(() -> app.top() instanceof MainFragment, 5000));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        JsonObject user = app.server.state().find("users", 1);
        assertEquals("清茶两杯", user.get("nickname").getAsString());
        // The stored avatar is the server URL, then /files/, then the stored file name.
        assertEquals(app.server.url() + "/files/1_head.png", user.get("avatar").getAsString());
        assertTrue(app.waitForText("清茶两杯", 5000));

        // The tab's gear button opens settings, where account binding is a text row.
        app.activity.findViewById(R.id.ib_setting_fragment_personal).performClick();
        app.clickText("账号绑定");
        assertTrue(app.waitUntil(() -> app.top() instanceof BindFragment, 3000));
        // The QQ account the authorisation returns. Binding shows its nickname on the bind screen
        // and stores it in user 1's qq field.
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.getDb().put("userID", "qq-openid-1");
        qq.getDb().put("nickname", "QQ一号");
        qq.setPlatformActionListener(null);
        tap(R.id.ll_bindqq_fragment_bind);
        assertTrue(app.waitUntil(() -> "QQ一号".equals(text(R.id.tv_qqname_fragment_bind)), 5000));
        assertEquals("QQ一号", app.server.state().find("users", 1).get("qq").getAsString());

        // the phone: a code of type "bind" for the new number
        tap(R.id.ll_bindphone_fragment_bind);
        assertTrue(app.waitUntil(() -> app.top() instanceof BindPhoneFragment, 3000));
        type(R.id.et_phone_fragment_bind_phone, "17700000001");
        tap(R.id.tv_getcode_fragment_bind_phone);
        type(R.id.et_code_fragment_bind_phone, sentCode("17700000001", "bind"));
        tap(R.id.tv_ok_fragment_bind_phone);
        assertTrue(app.waitUntil(() -> app.top() instanceof BindFragment, 5000));
        // showedToast looks through every toast shown, not only the latest, so a later toast
        // cannot hide this one.
        assertTrue(ShadowToast.showedToast("绑定手机成功"));
        assertEquals("17700000001", app.server.state().find("users", 1).get("mobile").getAsString());
        // The bind screen shows the number just bound.
        assertEquals("17700000001", text(R.id.tv_phonenum_fragment_bind));

        // WeChat: bound, then the screen closes
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.getDb().put("userID", "wx-openid-1");
        wechat.getDb().put("nickname", "微信一号");
        wechat.setPlatformActionListener(null);
        tap(R.id.ll_bindwx_fragment_bind);
        // Unlike QQ, a WeChat bind closes the bind screen and lands on settings. The nickname also
        // goes into the static FiveTabFragment.wechat.
        assertTrue(app.waitUntil(() -> app.top() instanceof SettingFragment, 5000));
        assertEquals("绑定微信成功", ShadowToast.getTextOfLatestToast());
        assertEquals("微信一号", app.server.state().find("users", 1).get("wechat").getAsString());
        assertEquals("微信一号", FiveTabFragment.wechat);
    }

    @Test
    public void feedbackThenLogOutClearsStateAndGatesAskForLogin() {
        // Feedback is sent twice. The first time, the screen is left before the answer arrives, to
        // show a late answer does not break the app. The second time it is answered normally.
        // Logging out then clears every login mark, and the gated rows lead to login.
        openTab(1);
        assertTrue(app.waitForText("清茶一杯", 5000));
        app.activity.findViewById(R.id.ib_setting_fragment_personal).performClick();
        app.clickText("意见反馈");
        assertTrue(app.waitUntil(() -> app.top() instanceof AdvanceFragment, 3000));
        type(R.id.et_content_fragment_advance, "希望增加夜间模式");
        // left before the server answers (it holds its answer until the screen is closed): the app runs on
        synchronized (app.server.state()) {
            app.clickText("提交");
            app.activity.onBackPressed();
            assertTrue(app.waitUntil(() -> app.top() instanceof SettingFragment, 3000));
        }
        // After the lock is released, the held answer is delivered; settings must still be on top
        // afterwards.
        assertTrue(app.answered(5000));
        assertTrue(app.top() instanceof SettingFragment);
        app.clickText("意见反馈");
        assertTrue(app.waitUntil(() -> app.top() instanceof AdvanceFragment, 3000));
        type(R.id.et_content_fragment_advance, "希望增加夜间模式");
        app.clickText("提交");
        assertTrue(app.waitUntil(() -> app.top() instanceof SettingFragment, 5000));
        assertEquals("建议成功", ShadowToast.getTextOfLatestToast());
        // Both submissions carry the same text and user, so row 0 holds them whichever submission
        // was stored first.
        JsonObject feedback = app.server.state().table("feedbacks").get(0);
        assertEquals(1, feedback.get("user_id").getAsInt());
        assertEquals("希望增加夜间模式", feedback.get("content").getAsString());

        app.clickText("退出登录");
        assertTrue(app.waitForText("立即登录", 3000));
        // Logout resets both static ids to 0, removes the stored id preference and clears the
        // alias flag.
        assertEquals(0, MainActivity.USER_ID);
        assertEquals(0, MyApplication.USER_ID);
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("SP_USER_ID", 0).contains("KEY_USER_ID"));
        assertFalse(MyApplication.isAddAlias);
        // The old nickname is gone from every window.
        assertFalse(AppHarness.windowTexts().contains("清茶一杯"));
        // the gated rows ask for login again
        for (int row : new int[]{R.id.rl_collection_fragment_personal, R.id.rl_coins_fragment_personal, R.id.rl_post_fragment_personal}) {
            app.activity.findViewById(row).performClick();
            assertTrue(app.waitUntil(() -> app.top() instanceof LoginFragment, 3000));
            tap(R.id.ib_back_fragment_login);
            assertTrue(app.waitUntil(() -> app.top() instanceof MainFragment, 3000));
        }
    }

    @Test
    public void coinLogPagesWithoutRepeats() {
        openTab(1);
        assertTrue(app.waitForText("清茶一杯", 5000));
        app.activity.findViewById(R.id.rl_coins_fragment_personal).performClick();
        assertTrue(app.waitUntil(() -> app.top() instanceof MyCointsFragment, 3000));
        RecyclerView log = (RecyclerView) view(R.id.rv_coindetail_fragment_coints);
        assertTrue(app.waitUntil(() -> log.getAdapter().getItemCount() == 10, 5000));
        // newest first: +3.0 每日签到 ... ; the second page brings the last three, then no more
        assertTrue(AppHarness.windowTexts().contains("+3.0"));
        // scrollToEnd starts from the top and moves a little first, so the list sees a real scroll
        // before it reaches the end.
        scrollToEnd(log);
        assertTrue(app.waitUntil(() -> log.getAdapter().getItemCount() == 13, 5000));
        scrollToEnd(log);
        // A 300 ms pause whose result is ignored. It gives any wrongly repeated page time to land
        // before the count is checked.
        app.waitUntil(() -> false, 300);
        assertEquals(13, log.getAdapter().getItemCount());
        assertTrue(AppHarness.windowTexts().contains("+1.0"));
    }

    @Test
    public void coinLogClosedBeforeItsRequestFailsLeavesTheAppRunning() {
        openTab(1);
        assertTrue(app.waitForText("清茶一杯", 5000));
        // a log row the server cannot answer makes the log's request fail
        JsonObject broken = new JsonObject();
        broken.addProperty("user_id", 1);
        app.server.state().table("gold_logs").add(broken);
        // the server holds its answer until the screen is closed
        synchronized (app.server.state()) {
            app.activity.findViewById(R.id.rl_coins_fragment_personal).performClick();
            assertTrue(app.waitUntil(() -> app.top() instanceof MyCointsFragment, 3000));
            app.activity.onBackPressed();
            assertTrue(app.waitUntil(() -> app.top() instanceof MainFragment, 3000));
        }
        // answered waits for the app to take the held failing answer, which lands after the log
        // screen is gone; the tab must still be on top.
        assertTrue(app.answered(5000));
        assertTrue(app.top() instanceof MainFragment);
    }

    @Test
    public void favouritesListPostsNewsProductsAndCommunities() {
        // communities are the boards and brands the user follows (user 1 follows board 1 in the seed)
        app.server.state().table("brand_follows").add(new JsonParser().parse("{\"user_id\": 1, \"brand_id\": 3}").getAsJsonObject());
        openTab(1);
        assertTrue(app.waitForText("清茶一杯", 5000));
        app.activity.findViewById(R.id.rl_collection_fragment_personal).performClick();
        assertTrue(app.waitUntil(() -> app.top() instanceof MyFavoriteFragment, 3000));
        assertTrue(app.waitForText("新手求推荐入门红茶", 5000));
        assertTrue(AppHarness.windowTexts().contains("冲泡绿茶的水温"));
        // A post user 1 has not favourited must not be listed.
        assertFalse(AppHarness.windowTexts().contains("今年的明前龙井怎么样"));
        // tab finds the strip's title text and clicks its clickable parent, then idles so the page
        // can load.
        tab(R.id.tab_fragment_favorite, "有料");
        assertTrue(app.waitForText("春茶开采季到来", 5000));
        assertTrue(AppHarness.windowTexts().contains("三分钟学会盖碗泡茶"));
        tab(R.id.tab_fragment_favorite, "茶品");
        assertTrue(app.waitForText("高山云雾", 5000));
        tab(R.id.tab_fragment_favorite, "社区");
        assertTrue(app.waitForText("八马茶业", 5000));
        assertTrue(AppHarness.windowTexts().contains("龙井、碧螺春与各地绿茶"));
        // unfollowed here (the board's row is first), it is gone on the next visit
        app.clickText("已关注");
        assertTrue(app.waitUntil(() -> app.server.state().table("forum_follows").stream().noneMatch(f -> f.get("user_id").getAsInt() == 1), 5000));
        // Leaving and reopening loads the lists again, which shows the unfollow was kept on the
        // server.
        tap(R.id.ib_back_fragment_favorite);
        app.activity.findViewById(R.id.rl_collection_fragment_personal).performClick();
        assertTrue(app.waitUntil(() -> app.top() instanceof MyFavoriteFragment, 3000));
        tab(R.id.tab_fragment_favorite, "社区");
        assertTrue(app.waitForText("八马茶业", 5000));
        assertFalse(AppHarness.windowTexts().contains("龙井、碧螺春与各地绿茶"));
    }

    @Test
    public void favouriteCommunitiesSayWhenNoneIsFollowed() {
        // All of user 1's forum follows are removed before the tab opens.
        app.server.state().table("forum_follows").removeIf(f -> f.get("user_id").getAsInt() == 1);
        openTab(1);
        assertTrue(app.waitForText("清茶一杯", 5000));
        app.activity.findViewById(R.id.rl_collection_fragment_personal).performClick();
        assertTrue(app.waitUntil(() -> app.top() instanceof MyFavoriteFragment, 3000));
        tab(R.id.tab_fragment_favorite, "社区");
        // The empty text is looked for only inside the communities child fragment's view, so text
        // from another page cannot match.
        MyFavoriteBBSFragment communities = ((MyFavoriteFragment) app.top()).findChildFragment(MyFavoriteBBSFragment.class);
        assertTrue(app.waitUntil(() -> AppHarness.texts(communities.getView()).contains("还没有收藏的社区"), 5000));
    }

    @Test
    public void favouriteInSendModeGoesIntoTheChat() {
        // Favourites in send mode are opened from a chat. Tapping a post goes back to the chat,
        // which sends that post.
        openTab(1);
        assertTrue(app.waitForText("清茶一杯", 5000));
        // the chat with user 2, as its screen opens it (the chat's own paths are MsgJobsTest's)
        ((MainFragment) app.top()).startBrotherFragment(SendMsgFragment.newInstance("茶馆编辑", 2));
        assertTrue(app.waitUntil(() -> app.top() instanceof SendMsgFragment, 3000));
        tap(R.id.rl_collection_fragment_sendmsg);
        assertTrue(app.waitUntil(() -> app.top() instanceof MyFavoriteFragment, 3000));
        assertTrue(app.waitForText("新手求推荐入门红茶", 5000));
        app.clickText("新手求推荐入门红茶");
        assertTrue(app.waitUntil(() -> app.top() instanceof SendMsgFragment, 3000));
        // the chat got the post as a message and sent it (the chat's own path answers 发送成功 or 发送失败)
        assertTrue(app.waitUntil(() -> List.of("发送成功", "发送失败").contains(String.valueOf(ShadowToast.getTextOfLatestToast())), 5000));
    }

    @Test
    public void myPostsAndMyRepliesWithVoicePlayback() {
        // My posts list only user 1's posts. My replies show each reply with what it answers, and
        // can play a reply's clip.
        openTab(1);
        assertTrue(app.waitForText("清茶一杯", 5000));
        app.activity.findViewById(R.id.rl_post_fragment_personal).performClick();
        assertTrue(app.waitUntil(() -> app.top() instanceof MyPostFragment, 3000));
        assertTrue(app.waitForText("今年的明前龙井怎么样", 5000));
        assertFalse(AppHarness.windowTexts().contains("您还没有发过帖子"));
        assertFalse(AppHarness.windowTexts().contains("冲泡绿茶的水温"));
        tap(R.id.ib_back_fragment_mypost);

        // a reply to a news item is a row of news_comments (the news area's table); its clip is kept under /files
        app.server.state().table("news_comments").add(new JsonParser().parse("{\"id\": 201, \"model\": \"news\", \"record_id\": 1, \"uid\": 1, \"parent_id\": 0, \"content\": \"期待今年的春茶\", \"picture\": \"\", \"voice\": \"/files/seed_voice.mp3\", \"voice_time\": 3, \"praise\": 0, \"create_time\": 1700300200}").getAsJsonObject());
        app.server.state().table("news_comments").add(new JsonParser().parse("{\"id\": 202, \"model\": \"flash\", \"record_id\": 1, \"uid\": 1, \"parent_id\": 0, \"content\": \"开采价格稳就好\", \"create_time\": 1700300100}").getAsJsonObject());
        String voice = app.server.url() + "/files/seed_voice.mp3";
        // ShadowMediaPlayer needs media info for the exact URL the app will play: 6000 ms long,
        // prepared after 0 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(6000, 0));
        app.activity.findViewById(R.id.rl_Reply_fragment_personal).performClick();
        assertTrue(app.waitUntil(() -> app.top() instanceof MyReplyFragment, 3000));
        assertTrue(app.waitForText("会的，绿茶怕烫", 5000));
        List<String> shown = AppHarness.windowTexts();
        // each reply with what it answers: the parent reply, or the post / news title
        assertTrue(shown.toString(), shown.containsAll(List.of("期待今年的春茶", "春茶开采季到来", "水温太高会苦吗？", "新手小白发表于", "6″")));
        // a reply to news quotes no reply: no quoted picture or clip shows
        View replies = view(R.id.rcv_fragment_myreply);
        // The reply to news is picked out as a direct child row of the list whose texts include
        // its content.
        View toNews = descendants(replies).stream().filter(v -> v.getParent() == replies && AppHarness.texts(v).contains("期待今年的春茶")).findFirst().get();
        assertFalse(toNews.findViewById(R.id.iv_img_quote_item_reply).isShown() || toNews.findViewById(R.id.ll_sound_quote_item_reply).isShown());
        View play = anyView(R.id.ib_sound_item_reply);
        play.performClick();
        app.idle();
        // The player is read by reflection. Playback has started once the field is set and
        // playing.
        assertTrue(app.waitUntil(() -> player() != null && player().isPlaying(), 3000));
        assertEquals(DataSource.toDataSource(voice), shadowOf(player()).getDataSource());
        // a second tap stops it
        play.performClick();
        app.idle();
        // Stopping releases the player and sets the field back to null.
        assertNull(player());
        // a reply to a flash item opens that flash item
        ((RecyclerView) replies).scrollToPosition(2);
        app.idle();
        app.clickText("开采价格稳就好");
        assertTrue(app.waitUntil(() -> app.top() instanceof NewsDetailsFragmentForWebView, 3000));
        // The details screen opened from a reply to a flash item has isFromSeven set.
        assertTrue((Boolean) ReflectionHelpers.getField(app.top(), "isFromSeven"));
    }

    @Test
    public void fansFollowBackFollowingUnfollowAndBlacklistRemove() {
        // user 2 moderates a forum (so the blacklist row shows), has user 1 as a fan and blocked user 3;
        // fifteen more fans, followed back, make the lists scroll and reuse their rows
        List<JsonObject> users = app.server.state().table("users"), follows = app.server.state().table("follows");
        // Copies of user 3 with ids 100 to 114 become fifteen more fans of user 2, so each list is
        // longer than the screen.
        for (int id = 100; id < 115; id++) {
            JsonObject fan = app.server.state().find("users", 3).deepCopy();
            fan.addProperty("id", id);
            fan.addProperty("nickname", "茶友" + id);
            users.add(fan);
            follows.add(new JsonParser().parse("{\"user_id\": " + id + ", \"target_uid\": 2}").getAsJsonObject());
        }
        openTab(2);
        assertTrue(app.waitForText("绿茶版主", 5000));
        app.activity.findViewById(R.id.rl_fans_fragment_personal).performClick();
        assertTrue(app.waitUntil(() -> app.top() instanceof MyAtentionFragment, 3000));
        assertTrue(app.waitForText("清茶一杯", 5000));
        // User 2 does not yet follow back fan user 1, so the button offers 关注.
        assertEquals("关注", text(R.id.tv_atention_item_ation));
        anyView(R.id.tv_atention_item_ation).performClick();
        // follows(2, 1) turns true once user 2 follows user 1; the button then reads 已关注.
        assertTrue(app.waitUntil(() -> app.server.state().follows(2, 1), 5000));
        assertTrue(app.waitUntil(() -> "已关注".equals(text(R.id.tv_atention_item_ation)), 3000));
        RecyclerView fans = (RecyclerView) view(R.id.rcv_content_fragment_myatention);
        // The row's state must survive being bound again after scrolling away and back.
        scrollAwayAndBack(fans);
        assertEquals("已关注", followButton(fans, "清茶一杯"));
        app.activity.onBackPressed();
        assertTrue(app.waitUntil(() -> app.top() instanceof MainFragment, 3000));
        // User 2 now follows all fifteen fans as well, so the following list holds them plus user
        // 1.
        for (int id = 100; id < 115; id++) follows.add(new JsonParser().parse("{\"user_id\": 2, \"target_uid\": " + id + "}").getAsJsonObject());
        app.activity.findViewById(R.id.rl_focus_fragment_personal).performClick();
        assertTrue(app.waitUntil(() -> app.top() instanceof MyAtentionFragment, 3000));
        assertTrue(app.waitForText("清茶一杯", 5000));
        anyView(R.id.tv_atention_item_ation).performClick();
        assertTrue(app.waitUntil(() -> !app.server.state().follows(2, 1), 5000));
        // The label after unfollowing is "关  注", with two spaces, unlike the fans list's "关注".
        assertTrue(app.waitUntil(() -> "关  注".equals(text(R.id.tv_atention_item_ation)), 3000));
        RecyclerView following = (RecyclerView) view(R.id.rcv_content_fragment_myatention);
        // At position 15, every visible row is a followed fan and must still read 已关注, so the
        // unfollowed label is not carried over onto reused rows.
        following.scrollToPosition(15);
        app.idle();
        for (int i = 0; i < following.getChildCount(); i++) {
            assertEquals("已关注", ((TextView) following.getChildAt(i).findViewById(R.id.tv_atention_item_ation)).getText().toString());
        }
        following.scrollToPosition(0);
        app.idle();
        assertEquals("关  注", followButton(following, "清茶一杯"));
        app.activity.onBackPressed();
        assertTrue(app.waitUntil(() -> app.top() instanceof MainFragment, 3000));

        // The blacklist row shows only because user 2 moderates a forum.
        app.clickText("黑名单");
        assertTrue(app.waitUntil(() -> app.top() instanceof MyAtentionFragment, 3000));
        assertTrue(app.waitForText("新手小白", 5000));
        app.clickText("移除");
        // Removing the blocked user deletes its reports row. The check expects the table to be
        // empty, so this must be its only row.
        assertTrue(app.waitUntil(() -> app.server.state().table("reports").isEmpty(), 5000));
        assertTrue(app.waitUntil(() -> !AppHarness.windowTexts().contains("新手小白"), 3000));
    }

    @Test
    public void inviteSharesThroughWechatAndFollowsRecommendedUsers() {
        // Installing a package under WeChat's package name makes the WeChat client count as
        // present. No QQ package is installed, so the QQ invite is refused with a toast.
        PackageInfo wechatApp = new PackageInfo();
        wechatApp.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechatApp);
        openTab(1);
        assertTrue(app.waitForText("清茶一杯", 5000));
        app.activity.findViewById(R.id.ib_initfriends_fragment_personal).performClick();
        assertTrue(app.waitUntil(() -> app.top() instanceof InviteFriendsFragment, 3000));
        // recommended: the users user 1 does not follow yet
        assertTrue(app.waitForText("新手小白", 5000));
        // 茶馆编辑 is user 2, whom user 1 already follows, so it is not recommended.
        assertFalse(AppHarness.windowTexts().contains("茶馆编辑"));
        anyView(R.id.tv_atention_item_ation).performClick();
        // The first recommended row's button follows that user, and the server then has user 1
        // following user 3.
        assertTrue(app.waitUntil(() -> app.server.state().follows(1, 3), 5000));

        // A one-element array, so the anonymous listener can set a flag that the lambda below
        // reads.
        boolean[] shared = new boolean[1];
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                shared[0] = true;
            }

            @Override
            public void onError(Platform platform, int action, Throwable error) {
            }

            @Override
            public void onCancel(Platform platform, int action) {
            }
        });
        app.clickText("邀请微信好友");
        assertTrue(app.waitUntil(() -> shared[0], 3000));
        // no QQ here
        app.clickText("邀请QQ好友");
        assertTrue(ShadowToast.showedToast("你未安装该应用"));
    }

    @Test
    public void scansQrCodeFromAlbumImageAndOpensTheUser() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // A QR code for user 2's invite link is written to a PNG with ZXing and ImageIO. The image
        // is picked from the album, the scan screen decodes it, and user 2's profile opens.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File image = new File(context.getCacheDir(), "card.png");
        BitMatrix matrix = new QRCodeWriter().encode("https://api.scanapp.example//users/invite?user_id=2", BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage png = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        // Dark modules become black pixels (0) and light modules white (0xffffff), one pixel each
        // on the 300 x 300 image.
        for (int x = 0; x < 300; x++) for (int y = 0; y < 300; y++) png.setRGB(x, y, matrix.get(x, y) ? 0 : 0xffffff);
        ImageIO.write(png, "png", image);

        openTab(1);
        app.clickText("扫一扫");
        assertTrue(app.waitUntil(() -> app.top() instanceof ScanZxingFragment, 3000));
        // the camera view shows, without a camera
        assertTrue(anyView(R.id.fl_my_container).isShown());
        app.clickText("相册");
        Intent pick = shadowOf(app.activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked image comes back as a file Uri in the result's data.
        shadowOf(app.activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        app.idle();
        // the link names user 2: their profile opens (its own paths are HomeJobsTest's)
        assertTrue(app.waitUntil(() -> app.top() instanceof FriendsFragment, 5000));
    }

    @Test
    public void searchResultsPageAndANewSearchStartsFromPageOne() {
        // Twelve topics titled 白茶笔记1 to 白茶笔记12, the first three also copied as news, give 15
        // results for 白茶 on the combined tab: a first page of 10, then 5 more after a pull.
        for (int i = 1; i <= 12; i++) {
            JsonObject topic = new JsonObject();
            topic.addProperty("id", 100 + i);
            topic.addProperty("uid", 3);
            topic.addProperty("forum_id", 2);
            topic.addProperty("title", "白茶笔记" + i);
            topic.addProperty("content", "第" + i + "次喝白茶");
            topic.addProperty("create_time", 1700500000 + i);
            app.server.state().table("topics").add(topic);
            // The news copy drops forum_id and gets a category and a later create_time than its
            // topic.
            JsonObject news = topic.deepCopy();
            news.remove("forum_id");
            news.addProperty("category", "茶讯");
            news.addProperty("create_time", 1700600000 + i);
            if (i <= 3) app.server.state().table("news").add(news);
        }
        app.launch();
        app.activity.findViewById(R.id.first_tab_search_rl).performClick();
        app.idle();
        type(R.id.search_content_et, "白茶");
        tap(R.id.iv_search_fragment_search);
        assertTrue(app.waitUntil(() -> app.top() instanceof SearchResultFragment, 3000));
        assertTrue(app.waitForText("白茶笔记12", 5000));
        // The pager keeps neighbouring pages alive, so the list is picked by being on screen.
        RecyclerView all = shownList(R.id.rcv_fragment_searchcontent);
        assertTrue(app.waitUntil(() -> all.getAdapter().getItemCount() == 10, 5000));
        // This list loads more only on a pull at its end, which pullUpAtEnd sends as touch events.
        pullUpAtEnd(all);
        assertTrue(app.waitUntil(() -> all.getAdapter().getItemCount() == 15, 5000));

        // a new keyword from the top bar: every tab searches again from page 1
        type(R.id.search_content_et_fragment_result_search, "春茶");
        tap(R.id.iv_seach_fragment_searchresult);
        assertTrue(app.waitForText("春茶开采季到来", 5000));
        // The expected count for 春茶 is counted from the rows in topics, news and flashes whose
        // JSON contains it.
        long spring = Stream.of("topics", "news", "flashes").flatMap(t -> app.server.state().table(t).stream()).filter(row -> row.toString().contains("春茶")).count();
        assertTrue(app.waitUntil(() -> all.getAdapter().getItemCount() == spring, 5000));
        type(R.id.search_content_et_fragment_result_search, "白茶");
        tap(R.id.iv_seach_fragment_searchresult);
        // Searching 白茶 again starts the combined tab at its first page of 10 rather than keeping
        // 15.
        assertTrue(app.waitUntil(() -> all.getAdapter().getItemCount() == 10, 5000));
        pullUpAtEnd(all);
        assertTrue(app.waitUntil(() -> all.getAdapter().getItemCount() == 15, 5000));
        // the posts tab, searched again too: its own first page; 有料 lists the 3 news alone
        tab(R.id.xtl_fragment_result_search, "帖子");
        assertEquals(1, ((ViewPager) view(R.id.vp_fragment_result_search)).getCurrentItem());
        List<Integer> counts = new java.util.ArrayList<>();
        for (View list : descendants(view(R.id.vp_fragment_result_search))) {
            if (list.getId() == R.id.rcv_fragment_searchcontent) counts.add(((RecyclerView) list).getAdapter().getItemCount());
        }
        counts.sort(null);
        assertEquals(List.of(3, 10, 15), counts);
    }

    @Test
    public void aLikeThatFailsInSearchResultsIsTakenBack() {
        // A like whose request fails is taken back, and the count returns to 5.
        app.signIn(1);
        app.launch();
        app.activity.findViewById(R.id.first_tab_search_rl).performClick();
        app.idle();
        type(R.id.search_content_et, "水温");
        tap(R.id.iv_search_fragment_search);
        assertTrue(app.waitUntil(() -> app.top() instanceof SearchResultFragment, 3000));
        assertTrue(app.waitForText("冲泡绿茶的水温", 5000));
        assertTrue(app.answered(5000));
        RecyclerView all = shownList(R.id.rcv_fragment_searchcontent);
        // row finds the row again on each call, since the list may bind it again after the click.
        java.util.function.Supplier<View> row = () -> descendants(all).stream().filter(v -> v.getParent() == all && AppHarness.texts(v).contains("冲泡绿茶的水温")).findFirst().get();
        assertEquals("5", ((TextView) row.get().findViewById(R.id.one_tab_rv_item_sup_tv)).getText().toString());
        // the phone goes offline
        app.server.stop();
        com.lzy.okgo.OkGo.getInstance().getOkHttpClient().connectionPool().evictAll();
        row.get().findViewById(R.id.one_tab_rv_item_sup_iv).performClick();
        app.idle();
        assertTrue(app.waitUntil(() -> ShadowToast.showedToast("点赞失败"), 5000));
        app.idle();
        // The extra idle lets the rollback be drawn before the count is read.
        assertEquals("5", ((TextView) row.get().findViewById(R.id.one_tab_rv_item_sup_tv)).getText().toString());
    }

    // --- the rules these jobs rest on ---

    @Test
    public void phoneCodeAndPasswordChecksRefuse() {
        // In code mode the phone is checked on the tap. An empty field and each malformed number
        // are refused, and no code is stored on the server.
        openLogin();
        // code mode: the phone is checked before a code is asked for
        tap(R.id.tv_verification_fragment_login);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        for (String wrong : new String[]{"1380000000", "12345678901", "1540000000a"}) {
            type(R.id.et_phonenumber_fragment_login, wrong);
            tap(R.id.tv_verification_fragment_login);
            assertEquals(wrong, "手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        }
        assertTrue(app.server.state().table("sms_codes").isEmpty());
        // a wrong code is refused; the code the server sent logs in
        type(R.id.et_phonenumber_fragment_login, "13800000002");
        tap(R.id.tv_verification_fragment_login);
        String code = sentCode("13800000002", "login");
        // The wrong code is chosen to differ from the real one: 000000, or 111111 if the real code
        // happens to be 000000.
        type(R.id.et_password_fragment_login, code.equals("000000") ? "111111" : "000000");
        tap(R.id.tv_tologin_fragment_login);
        assertTrue(app.waitUntil(() -> ShadowToast.showedToast("验证码错误"), 5000));
        assertEquals(0, MainActivity.USER_ID);

        // password mode: the button waits for both fields; wrong password, unknown number
        tap(R.id.tv_acountLogin_fragment_login);
        // In password mode the login button is not clickable until the password is filled. The
        // phone is still there from code mode.
        assertFalse(view(R.id.tv_tologin_fragment_login).isClickable());
        type(R.id.et_password_fragment_login, "654321");
        assertTrue(view(R.id.tv_tologin_fragment_login).isClickable());
        tap(R.id.tv_tologin_fragment_login);
        assertTrue(app.waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        type(R.id.et_phonenumber_fragment_login, "13900000000");
        tap(R.id.tv_tologin_fragment_login);
        // An unregistered number gets its own refusal, not the wrong-password one.
        assertTrue(app.waitUntil(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(0, MainActivity.USER_ID);
        assertTrue(app.top() instanceof LoginFragment);

        // back to code mode: the code sent before still logs user 2 in
        tap(R.id.tv_quickLogin_fragment_login);
        type(R.id.et_phonenumber_fragment_login, "13800000002");
        type(R.id.et_password_fragment_login, code);
        tap(R.id.tv_tologin_fragment_login);
        assertTrue(app.waitUntil(() -> MainActivity.USER_ID == 2, 5000));
        assertLoggedInEverywhere(2);
    }

    @Test
    public void failedQuickRegisterRefusalsDoNotSwallowALaterRegistration() {
        // Three refused quick registrations must not stop a later three-step registration of the
        // same number. The seed's three users stay at three, and the new user gets id 4.
        openLogin();
        app.clickText("快速注册");
        // refused: a number already registered, a taken nickname, a wrong code
        String phone = "18800000008";
        typeIn(R.id.quick_register_number_et, "13800000001");
        typeIn(R.id.quick_register_auth_number_et, "123456");
        typeIn(R.id.quick_register_nick_name_et, "新昵称");
        typeIn(R.id.quick_register_password_et, "pass1234");
        app.clickText("注册并登录");
        assertTrue(app.waitUntil(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()), 5000));
        typeIn(R.id.quick_register_number_et, phone);
        typeIn(R.id.quick_register_nick_name_et, "茶馆编辑");
        app.clickText("注册并登录");
        assertTrue(app.waitUntil(() -> "昵称已被占用".equals(ShadowToast.getTextOfLatestToast()), 5000));
        typeIn(R.id.quick_register_nick_name_et, "新昵称");
        app.clickText("注册并登录");
        assertTrue(app.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The refusals added no user.
        assertEquals(3, app.server.state().table("users").size());
        anyView(R.id.quick_register_back_iv).performClick();
        app.idle();

        // the same number through the 3-step registration: its success is taken
        type(R.id.et_phonenumber_fragment_login, phone);
        tap(R.id.tv_verification_fragment_login);
        type(R.id.et_password_fragment_login, sentCode(phone, "login"));
        tap(R.id.tv_tologin_fragment_login);
        assertTrue(app.waitForText("请设置您的昵称", 5000));
        // step 1 (sent as the popup opens) is in before the nickname's step 2
        assertTrue(app.answered(5000));
        typeIn(R.id.et_newname_fragment_nickname, "新昵称");
        app.clickText("保存");
        assertTrue(app.waitForText("完成", 5000));
        // too short a password is refused by the server
        typeIn(R.id.et_psw_fragment_password, "12345");
        app.clickText("完成");
        assertTrue(app.waitUntil(() -> "注册失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
        typeIn(R.id.et_psw_fragment_password, "123456");
        app.clickText("完成");
        assertTrue(app.waitUntil(() -> MainActivity.USER_ID == 4, 5000));
        assertLoggedInEverywhere(4);
        assertTrue(app.waitUntil(() -> app.top() instanceof MainFragment, 3000));
    }

    @Test
    public void accountSwitchShowsOnlyTheNewUsersListsAndAlias() {
        // Switching from user 1 to user 2 must not show user 1's favourites or keep user 1's push
        // alias.
        openTab(1);
        assertTrue(app.waitForText("清茶一杯", 5000));
        app.activity.findViewById(R.id.rl_collection_fragment_personal).performClick();
        assertTrue(app.waitForText("新手求推荐入门红茶", 5000));
        app.activity.onBackPressed();
        assertTrue(app.waitUntil(() -> app.top() instanceof MainFragment, 3000));
        // the tab reloads the profile when it shows again; let that answer land before logging out
        app.waitUntil(() -> false, 500);
        logOut();
        // logged out: the settings' own gates ask for login too
        app.activity.findViewById(R.id.ib_setting_fragment_personal).performClick();
        app.clickText("账号绑定");
        assertTrue(app.waitUntil(() -> app.top() instanceof LoginFragment, 3000));
        tap(R.id.tv_acountLogin_fragment_login);
        type(R.id.et_phonenumber_fragment_login, "13800000002");
        type(R.id.et_password_fragment_login, "123456");
        tap(R.id.tv_tologin_fragment_login);
        assertTrue(app.waitUntil(() -> MainActivity.USER_ID == 2, 5000));
        app.activity.onBackPressed();
        assertTrue(app.waitUntil(() -> app.top() instanceof MainFragment, 3000));
        assertTrue(app.waitForText("茶馆编辑", 5000));
        // The push alias follows the newly logged-in user.
        assertTrue(app.waitUntil(() -> "2".equals(RuntimeEnvironment.getApplication().getSharedPreferences("jpush_alias_sp_key", 0).getString("alias", null)), 5000));

        // user 2's favourites: never user 1's cached ones, not even on the first draw (the server held back meanwhile)
        synchronized (app.server.state()) {
            app.activity.findViewById(R.id.rl_collection_fragment_personal).performClick();
            // A one-second pause inside the lock, so anything the favourites screen draws now
            // cannot come from user 2's answer.
            app.waitUntil(() -> false, 1000);
            assertFalse(AppHarness.windowTexts().contains("新手求推荐入门红茶"));
        }
        assertTrue(app.waitForText("今年的明前龙井怎么样", 5000));
        assertFalse(AppHarness.windowTexts().contains("新手求推荐入门红茶"));
    }

    @Test
    public void bindingRefusesAnAccountBoundToAnotherUser() {
        // Binding refuses a QQ openid that is already bound to user 2, and a phone number that
        // belongs to user 2. User 1 stays unbound, and the bind-phone screen stays open.
        JsonObject bound = new JsonObject();
        bound.addProperty("type", "qq");
        bound.addProperty("openid", "qq-openid-2");
        bound.addProperty("user_id", 2);
        app.server.state().table("oauth").add(bound);
        app.server.state().find("users", 1).addProperty("mobile", "");
        openTab(1);
        assertTrue(app.waitForText("清茶一杯", 5000));
        app.activity.findViewById(R.id.ib_setting_fragment_personal).performClick();
        app.clickText("账号绑定");
        assertTrue(app.waitUntil(() -> app.top() instanceof BindFragment, 3000));
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.getDb().put("userID", "qq-openid-2");
        qq.getDb().put("nickname", "QQ二号");
        qq.setPlatformActionListener(null);
        tap(R.id.ll_bindqq_fragment_bind);
        assertTrue(app.waitUntil(() -> "该账号已经被绑定".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The QQ name label stays blank, and user 1 gets no qq field.
        assertEquals("", text(R.id.tv_qqname_fragment_bind).trim());
        assertFalse(app.server.state().find("users", 1).has("qq"));
        // a phone number that is another user's
        tap(R.id.ll_bindphone_fragment_bind);
        type(R.id.et_phone_fragment_bind_phone, "13800000002");
        tap(R.id.tv_getcode_fragment_bind_phone);
        type(R.id.et_code_fragment_bind_phone, sentCode("13800000002", "bind"));
        tap(R.id.tv_ok_fragment_bind_phone);
        // Only the 已经被绑定 part of the toast is checked.
        assertTrue(app.waitUntil(() -> ShadowToast.getTextOfLatestToast().contains("已经被绑定"), 5000));
        assertEquals("", app.server.state().find("users", 1).get("mobile").getAsString());
        assertTrue(app.top() instanceof BindPhoneFragment);
    }

    // --- helpers of this class ---

    /** Starts the app logged out, opens the "me" tab and its login link. */
    private void openLogin() {
        // Nothing here signs in first, so the tab offers its login link.
        app.launch();
        app.clickText("我的");
        app.clickText("立即登录");
        assertTrue(app.waitUntil(() -> app.top() instanceof LoginFragment, 3000));
    }

    /** The media store's insertImage, which Robolectric's image decoder cannot run: it notes the file it was given. */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowImagesMedia {
        /**
         * The path passed to the latest insertImage. It is static because the shadowed method is
         * static.
         */
        static String inserted;

        @Implementation
        protected static String insertImage(ContentResolver resolver, String imagePath, String name, String description) throws FileNotFoundException {
            // A missing file throws FileNotFoundException, as the platform method declares.
            // Otherwise the path is recorded and the external images URI is returned with the name
            // appended.
            if (!new File(imagePath).isFile()) throw new FileNotFoundException(imagePath);
            inserted = imagePath;
            return MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + name;
        }
    }

    /** The reply screen's player (private to it; no other sign of playback here). */
    private MediaPlayer player() {
        try {
            // play_voice_mp is read from the top fragment, which must be the MyReplyFragment. A
            // missing field fails the test with an AssertionError.
            java.lang.reflect.Field field = MyReplyFragment.class.getDeclaredField("play_voice_mp");
            field.setAccessible(true);
            return (MediaPlayer) field.get(app.top());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the tab with this title inside the tab strip. */
    private void tab(int strip, String title) {
        ViewGroup tabs = (ViewGroup) view(strip);
        for (View child : descendants(tabs)) {
            if (child instanceof TextView && title.contentEquals(((TextView) child).getText())) {
                View target = child;
                while (!target.hasOnClickListeners() && target.getParent() != tabs && target.getParent() instanceof View) target = (View) target.getParent();
                target.performClick();
                app.idle();
                return;
            }
        }
        // No tab with exactly this title fails the test.
        throw new AssertionError("no tab " + title);
    }

    /** The list with this id on the page shown now (a pager keeps its neighbours alive too). */
    private RecyclerView shownList(int id) {
        for (View found : descendants(app.activity.getWindow().getDecorView())) {
            // isShown alone is not enough: an off-screen pager page can be visible yet have no
            // visible rectangle.
            if (found.getId() == id && found.isShown() && found.getGlobalVisibleRect(new android.graphics.Rect())) return (RecyclerView) found;
        }
        throw new AssertionError("no shown list " + id);
    }

    /** Scrolls the list to its end and drags it up there (for lists that load more only on a pull). */
    private void pullUpAtEnd(RecyclerView list) {
        // The large scroll reaches the end of any list used here. The drag then goes to the list's
        // parent, which handles the pull.
        list.scrollBy(0, 100000);
        app.idle();
        View layout = (View) list.getParent();
        // The drag starts at 80% of the parent's height and moves up 60 px in each of ten steps,
        // 600 px in all, 10 ms apart, with the release at 120 ms.
        float x = layout.getWidth() / 2f, y = layout.getHeight() * 0.8f;
        long time = android.os.SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            layout.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + step * 10, android.view.MotionEvent.ACTION_MOVE, x, y - step * 60, 0));
        }
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 120, android.view.MotionEvent.ACTION_UP, x, y - 600, 0));
        app.idle();
    }

    /** Shows the list's last row, then its first: the rows are bound again on reused views. */
    private void scrollAwayAndBack(RecyclerView list) {
        // Rows bound at the end reuse the first rows' views, so returning to position 0 binds them
        // again.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        app.idle();
        list.scrollToPosition(0);
        app.idle();
    }

    /** The follow button's text on the shown row of this user. */
    private static String followButton(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only rows attached now are searched; a user scrolled out of view fails the test.
            if (AppHarness.texts(row).contains(name)) return ((TextView) row.findViewById(R.id.tv_atention_item_ation)).getText().toString();
        }
        throw new AssertionError("no shown row of " + name);
    }

    /** Scrolls the list to its top, then to its end, as a finger would. */
    private void scrollToEnd(RecyclerView list) {
        // Top first, then a 1 px move, then the end, so the list sees a real scroll even when it
        // starts at the end.
        list.scrollBy(0, -100000);
        app.idle();
        list.scrollBy(0, 1);
        app.idle();
        list.scrollBy(0, 100000);
        app.idle();
    }

    /** Starts the app signed in as the user and opens the "me" tab. */
    private void openTab(int userId) {
        // signIn comes before launch so the app starts already logged in as this user.
        app.signIn(userId);
        app.launch();
        app.clickText("我的");
    }

    private static String decode(Bitmap bitmap) throws Exception {
        // The ARGB pixels become a luminance source, and HybridBinarizer turns it into black and
        // white. MultiFormatReader returns the text, or throws NotFoundException if no code is
        // found.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        LuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /** From the tab: settings, log out, back on the tab. */
    private void logOut() {
        app.activity.findViewById(R.id.ib_setting_fragment_personal).performClick();
        app.idle();
        assertTrue(app.waitUntil(() -> app.top() instanceof SettingFragment, 3000));
        app.clickText("退出登录");
        // Logout returns to the tab, which then offers its login link again.
        assertTrue(app.waitUntil(() -> app.top() instanceof MainFragment, 3000));
        assertTrue(app.waitForText("立即登录", 3000));
    }

    private void assertLoggedInEverywhere(int id) {
        // Both static ids and the stored preference must all hold the same id.
        assertEquals(id, MainActivity.USER_ID);
        assertEquals(id, MyApplication.USER_ID);
        assertEquals(id, RuntimeEnvironment.getApplication().getSharedPreferences("SP_USER_ID", 0).getInt("KEY_USER_ID", 0));
    }

    /** The code the server sent, once the app has its answer to the send too (a late "验证码已发送" toast would hide the next one). */
    private String sentCode(String phone, String type) {
        // The code row appears when the server handles the send. answered then waits for the app
        // to take that reply, so its toast cannot arrive later and replace one the test reads.
        assertTrue(app.waitUntil(() -> smsCode(phone, type) != null, 5000));
        app.answered(5000);
        return smsCode(phone, type);
    }

    private String smsCode(String phone, String type) {
        // The first row with this phone and type wins; if there is none, null is returned.
        for (JsonObject c : app.server.state().table("sms_codes")) {
            if (c.get("username").getAsString().equals(phone) && c.get("type").getAsString().equals(type)) return c.get("code").getAsString();
        }
        return null;
    }

    private JsonObject registration(String phone) {
        // null until the first registration step has been stored.
        for (JsonObject r : app.server.state().table("registrations")) if (r.get("username").getAsString().equals(phone)) return r;
        return null;
    }

    /** The view with this id in the top screen's view. */
    private View view(int id) {
        // Searches only the top fragment's view; popups and dialogs need anyView.
        View found = ((android.support.v4.app.Fragment) app.top()).getView().findViewById(id);
        assertNotNull("no view " + id, found);
        return found;
    }

    /** The shown view with this id in any window (popups included). */
    private View anyView(int id) {
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        // Walks every window root, popups and dialogs included, and returns the first shown view
        // with this id.
        for (String name : windows.getViewRootNames()) {
            for (View found : descendants(windows.getRootView(name))) if (found.getId() == id && found.isShown()) return found;
        }
        throw new AssertionError("no shown view " + id);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
        // setText runs the field's text watchers, and idle lets what they posted run before the
        // next step.
        app.idle();
    }

    private void typeIn(int id, String text) {
        ((EditText) anyView(id)).setText(text);
        // The same as type, but the field may be in a popup window.
        app.idle();
    }

    private String text(int id) {
        // Reads from any window, so a popup's text views count too.
        return ((TextView) anyView(id)).getText().toString();
    }

    private void tap(int id) {
        // Clicks, then idles so the click's work runs before the next step.
        view(id).performClick();
        app.idle();
    }
}
