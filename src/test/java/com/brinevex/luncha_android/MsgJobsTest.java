package com.brinevex.luncha_android;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinevex.luncha_android.ui.fragment.first.FriendsFragment;
import com.brinevex.luncha_android.ui.fragment.five.MyFavoriteFragment;
import com.brinevex.luncha_android.ui.fragment.fourth.NewsDetailsFragmentForWebView;
import com.brinevex.luncha_android.ui.fragment.msg.MsgFragment;
import com.brinevex.luncha_android.ui.fragment.msg.NewNoticeFragment;
import com.brinevex.luncha_android.ui.fragment.msg.SeeBigPicFragment;
import com.brinevex.luncha_android.ui.fragment.msg.SendMsgFragment;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.huantansheng.easyphotos.ui.EasyPhotosActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages (notices, likes, private letters), chat and the big picture viewer, on the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MsgJobsTest {
    private static final long WAIT = 8000;
    /** PNGs of one colour, the bytes a phone's Pictures folder would hold */
    private static final byte[] PNG = png(0x4CAF50), PNG2 = png(0x795548);
    @Rule
    public final AppHarness app = new AppHarness();

    /** Job 1: the me tab's messages entry clears the badges; notices page; likes and new notices; letters open a chat. */
    @Test
    public void messagesScreenShowsNoticesLikesAndLettersAndClearsBadges() {
        praise("topic", 1, 2);
        praise("topic", 1, 3);
        app.signIn(1);
        app.launch();
        app.clickText("我的");
        // the push service's custom message tells the me tab of 3 unread messages
        push(RECEIVED, "{\"event\":\"message\",\"num\":3}");
        TextView badge = app.activity.findViewById(R.id.tv_unreadnum_fragment_personal);
        View bar = app.activity.findViewById(R.id.bottomBar);
        assertTrue(badge.isShown());
        assertEquals("3", badge.getText().toString());
        assertTrue(AppHarness.texts(bar).contains("3"));

        app.clickText("我的消息");
        assertTrue(app.top() instanceof MsgFragment);
        assertEquals(View.GONE, badge.getVisibility());
        assertFalse(AppHarness.texts(bar).contains("3"));

        // notices: the first page of ten, newest first, then the last two by load-more (the official one last)
        RecyclerView notices = app.activity.findViewById(R.id.rv_content_fragment_notice);
        assertTrue(app.waitUntil(() -> count(notices) == 10, WAIT));
        assertTrue(AppHarness.windowTexts().contains("回复了你的帖子 第12条"));
        assertTrue(whole(notices.getChildAt(0).findViewById(R.id.tv_content_item_message)));
        assertFalse(AppHarness.windowTexts().contains("官方消息"));
        loadMore(app.activity.findViewById(R.id.srl_fragment_notice));
        assertTrue(app.waitUntil(() -> count(notices) == 12, WAIT));
        assertTrue(app.waitForText("官方消息", WAIT));
        assertTrue(AppHarness.windowTexts().contains("欢迎来到茶馆，先去社区看看吧"));

        // likes received: computed from the likes on user 1's post
        app.clickText("收到的赞");
        assertTrue(app.top() instanceof NewNoticeFragment);
        assertTrue(app.waitForText("新手小白", WAIT));
        List<String> likes = AppHarness.windowTexts();
        assertTrue(likes.toString(), likes.containsAll(List.of("茶馆编辑", "赞了你的帖子", "今年的明前龙井怎么样")));
        ((SupportFragment) app.top()).pop();
        app.idle();

        // the "新通知" row opens the notices list; coming back to it from a detail does not repeat its rows
        app.clickText("新通知");
        assertTrue(app.top() instanceof NewNoticeFragment);
        RecyclerView newNotices = app.activity.findViewById(R.id.rv_content_fragment_newnotice);
        assertTrue(app.waitUntil(() -> count(newNotices) == 10, WAIT));
        app.clickText("三分钟学会盖碗泡茶");
        assertTrue(app.top() instanceof NewsDetailsFragmentForWebView);
        settle();
        ((SupportFragment) app.top()).pop();
        app.waitUntil(() -> false, 600);
        assertEquals(10, count(newNotices));
        // scrolled to its end, the list loads the next page
        newNotices.scrollToPosition(9);
        assertTrue(app.waitUntil(() -> count(newNotices) == 12, WAIT));
        assertEquals("下拉更多成功，12", ShadowToast.getTextOfLatestToast());
        ((SupportFragment) app.top()).pop();
        app.idle();
        // left before its next page arrives: the late answer finds no screen and is dropped
        app.clickText("新通知");
        RecyclerView leaving = ((SupportFragment) app.top()).getView().findViewById(R.id.rv_content_fragment_newnotice);
        assertTrue(app.waitUntil(() -> count(leaving) == 10, WAIT));
        synchronized (app.server.state()) { // the server answers once the screen has gone
            leaving.scrollToPosition(9);
            app.idle();
            ((SupportFragment) app.top()).pop();
            app.idle();
        }
        assertTrue(app.answered(WAIT));
        assertTrue(app.top() instanceof MsgFragment);

        // letters: one conversation a person, the latest letter, the unread count; reading it clears the count
        app.clickText("私信");
        assertTrue(app.waitForText("茶馆编辑", WAIT));
        List<String> letters = AppHarness.windowTexts();
        assertTrue(letters.toString(), letters.containsAll(List.of("【链接】三分钟学会盖碗泡茶", "2", "新手小白", "欢迎入坑")));
        app.clickText("茶馆编辑");
        assertTrue(app.top() instanceof SendMsgFragment);
        assertTrue(app.waitUntil(() -> count(app.activity.findViewById(R.id.rv_content_fragment_sendmsg)) == 3, WAIT));
        for (JsonObject letter : app.server.state().table("letters")) assertEquals(1, letter.get("read").getAsInt());
        ((SupportFragment) app.top()).pop();
        assertTrue(app.waitUntil(() -> !AppHarness.windowTexts().contains("2"), WAIT));
        assertTrue(AppHarness.windowTexts().contains("茶馆编辑"));

        // the push of a new notice, tapped, opens the notices tab and clears the badges again
        push(RECEIVED, "{\"event\":\"message\",\"num\":1}");
        assertEquals(View.VISIBLE, badge.getVisibility());
        push("cn.jpush.android.intent.NOTIFICATION_OPENED", "{\"event\":\"message\"}");
        Intent opened = shadowOf(app.activity.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        app.controller.newIntent(opened);
        app.idle();
        assertTrue(app.top() instanceof MsgFragment);
        assertTrue(app.waitForText("回复了你的帖子 第12条", WAIT));
        assertEquals(View.GONE, badge.getVisibility());

        // a level-up push shows the upgrade popup
        app.activity.login_reward_pop.dismiss();
        push(RECEIVED, "{\"event\":\"level\",\"num\":4}");
        assertTrue(AppHarness.windowTexts().contains("等级升级至LV.4"));
    }

    /** The leaf and level-up popups, shown again after the app's window is made anew, light the new window when closed. */
    @Test
    public void popupsOfANewWindowLightItWhenClosed() {
        app.signIn(1);
        for (int window = 0; window < 2; window++) {
            if (window == 1) app.controller.pause().stop().destroy();
            app.launch();
            app.clickText("我的");
            app.activity.login_reward_pop.dismiss();
            push(RECEIVED, "{\"event\":\"fans\",\"num\":1}");
            AppHarness.windowView(R.id.iv_exit_pop_token).performClick();
            assertEquals(1f, app.activity.getWindow().getAttributes().alpha, 0f);
            push(RECEIVED, "{\"event\":\"level\",\"num\":4}");
            AppHarness.windowView(R.id.iv_exit_pop_upgrade).performClick();
            assertEquals(1f, app.activity.getWindow().getAttributes().alpha, 0f);
        }
    }

    /** A refresh of the notices that finds none leaves no rows of the old list behind. */
    @Test
    public void noticesRefreshedToNoneShowNoRows() {
        app.signIn(1);
        app.launch();
        app.clickText("我的");
        app.clickText("我的消息");
        RecyclerView notices = app.activity.findViewById(R.id.rv_content_fragment_notice);
        assertTrue(app.waitUntil(() -> count(notices) == 10, WAIT));
        app.server.state().table("notices").clear();
        pull(app.activity.findViewById(R.id.srl_fragment_notice), 600);
        assertTrue(app.waitUntil(() -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        // the stored list answers first (with the same toast); the server's empty one follows
        assertTrue(app.answered(WAIT));
        assertEquals(0, count(notices));
    }

    private static final String RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";

    /** What the push SDK broadcasts to the app for a custom message or a tapped notification. */
    private void push(String action, String extras) {
        app.activity.sendBroadcast(new Intent(action).putExtra("cn.jpush.android.EXTRA", extras));
        app.idle();
    }

    /** Whether the view shows whole in its list row: no layout up to the row cuts it off. */
    private static boolean whole(View view) {
        for (View v = view; !(v.getParent() instanceof RecyclerView); v = (View) v.getParent()) {
            View parent = (View) v.getParent();
            if (v.getHeight() == 0 || v.getBottom() > parent.getHeight() - parent.getPaddingBottom()) return false;
        }
        return true;
    }

    /** Job 2: user 1 chats with user 2 (text with emoji, pictures, a favourite as a link card, a card opened); user 2 reads it. */
    @Test
    public void chatSendsTextPicturesAndLinkCardsThatTheOtherUserReads() throws Exception {
        app.signIn(1);
        app.launch();
        // the push for a private letter opens the letters tab
        app.controller.newIntent(new Intent().putExtra("cn.jpush.android.EXTRA", "{\"event\":\"private_letter\"}"));
        app.idle();
        assertTrue(app.top() instanceof MsgFragment);
        RecyclerView chat = openChat("茶馆编辑", 3);
        assertEquals(List.of("R:你好，想请教冲泡绿茶的水温", "L:80 到 85 度就好", "L:【链接】三分钟学会盖碗泡茶"), bubbles(chat));

        // text with an emoji from the panel
        EditText input = app.activity.findViewById(R.id.et_content_fragment_sendmsg);
        input.setText("好的");
        input.setSelection(2);
        app.activity.findViewById(R.id.ib_emoji_framgmet_sendmsg).performClick();
        app.idle();
        tapEmoji("[茶]");
        assertEquals("好的[茶]", input.getText().toString());
        app.activity.findViewById(R.id.ib_more_fragment_sendmsg).performClick();
        assertTrue(app.waitUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        assertEquals("R:好的[茶]", last(bubbles(chat)));
        assertEquals("", input.getText().toString());
        JsonObject text = lastLetter();
        assertEquals(List.of(1, 2), List.of(text.get("uid").getAsInt(), text.get("to_uid").getAsInt()));
        assertEquals("好的[茶]", text.get("content").getAsString());

        // two pictures from the album: bubbles at once, then compressed, uploaded and sent as image letters
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        Files.write(new File(pictures, "tea1.png").toPath(), PNG);
        Files.write(new File(pictures, "tea2.png").toPath(), PNG2);
        app.activity.findViewById(R.id.ib_more_fragment_sendmsg).performClick();
        app.clickText("图片");
        pickPhotos(2);
        assertEquals(List.of("R:[image]", "R:[image]"), bubbles(chat).subList(4, 6));
        // each bubble shows whole, text and picture
        chat.scrollToPosition(1);
        assertTrue(app.waitUntil(() -> chat.findViewHolderForAdapterPosition(1) != null, WAIT));
        assertTrue(whole(chat.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_txcontent_item_leftmsg)));
        chat.scrollToPosition(4);
        assertTrue(app.waitUntil(() -> chat.findViewHolderForAdapterPosition(4) != null, WAIT));
        assertTrue(whole(chat.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.iv_imgcontent_item_rightmsg)));
        assertTrue(app.waitUntil(() -> app.server.state().table("letters").size() == 7, WAIT));
        assertEquals(2, app.server.state().files.size());
        // what Compressor made: a JPEG named <millis>compress.png
        for (java.util.Map.Entry<String, byte[]> file : app.server.state().files.entrySet()) {
            assertTrue(file.getKey(), file.getKey().endsWith("compress.png"));
            assertEquals(0xFFD8, (file.getValue()[0] & 0xFF) << 8 | file.getValue()[1] & 0xFF);
        }
        JsonObject image = lastLetter();
        assertEquals("image", image.get("type").getAsString());
        assertTrue(image.get("content").getAsString().startsWith(app.server.url() + "/files/"));
        assertTrue(app.server.state().files.keySet().stream().anyMatch(name -> image.get("content").getAsString().endsWith("/files/" + name)));

        // a favourite: the collection button opens MyFavoriteFragment in send mode; the item it hands back is sent as a card
        app.activity.findViewById(R.id.ib_more_fragment_sendmsg).performClick();
        app.clickText("收藏");
        assertTrue(app.top() instanceof MyFavoriteFragment);
        MyFavoriteFragment favorites = (MyFavoriteFragment) app.top();
        settle(); // its lists have answered (users/favorite is the "me" tab's path)
        // what MyFavoriteNews does on a tap in send mode
        favorites.pop();
        favorites.findFragment(SendMsgFragment.class).sendMsg("news", "【链接】春茶开采季到来", 1);
        app.idle();
        assertTrue(app.top() instanceof SendMsgFragment);
        assertTrue(app.waitUntil(() -> app.server.state().table("letters").size() == 8, WAIT));
        JsonObject card = lastLetter();
        assertEquals(List.of("news", "1", "【链接】春茶开采季到来"), List.of(card.get("type").getAsString(), card.get("sid").getAsString(), card.get("content").getAsString()));
        assertEquals("R:【链接】春茶开采季到来", last(bubbles(chat)));

        // the other's avatar opens their profile, a card opens what it links to
        chat.scrollToPosition(1);
        assertTrue(app.waitUntil(() -> chat.findViewHolderForAdapterPosition(1) != null, WAIT));
        chat.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_head_item_leftmsg).performClick();
        app.idle();
        assertTrue(app.top() instanceof FriendsFragment);
        settle();
        ((SupportFragment) app.top()).pop();
        app.idle();
        chat.scrollToPosition(2);
        assertTrue(app.waitUntil(() -> chat.findViewHolderForAdapterPosition(2) != null, WAIT));
        chat.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_txcontent_item_leftmsg).performClick();
        app.idle();
        assertTrue(app.top() instanceof NewsDetailsFragmentForWebView);
        settle();

        // user 2 reads it: the letters tab counts four unread, the chat shows user 1's letters on the left
        relaunchAs(2);
        app.controller.newIntent(new Intent().putExtra("cn.jpush.android.EXTRA", "{\"event\":\"private_letter\"}"));
        assertTrue(app.waitForText("清茶一杯", WAIT));
        assertTrue(AppHarness.windowTexts().toString(), AppHarness.windowTexts().containsAll(List.of("【链接】春茶开采季到来", "4")));
        app.clickText("清茶一杯");
        RecyclerView chat2 = app.activity.findViewById(R.id.rv_content_fragment_sendmsg);
        assertTrue(app.waitUntil(() -> count(chat2) == 7, WAIT));
        assertEquals(List.of("L:你好，想请教冲泡绿茶的水温", "R:80 到 85 度就好", "R:【链接】三分钟学会盖碗泡茶", "L:好的[茶]",
                "L:[image]", "L:[image]", "L:【链接】春茶开采季到来"), bubbles(chat2));
    }

    /** Job 3: a chat's pictures in the big viewer: the tapped one first, swipe to the next, save it; one picture by its URL. */
    @Test
    @Config(shadows = MsgJobsTest.Gallery.class)
    public void bigPictureViewerSwipesAndSavesToTheDevice() throws Exception {
        app.server.state().files.put("1_tea1.png", PNG);
        app.server.state().files.put("2_tea2.png", PNG2);
        letter(1, 2, "image", app.server.url() + "/files/1_tea1.png", 1700300001);
        letter(1, 2, "image", app.server.url() + "/files/2_tea2.png", 1700300002);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.signIn(2);
        app.launch();
        app.controller.newIntent(new Intent().putExtra("cn.jpush.android.EXTRA", "{\"event\":\"private_letter\"}"));
        assertTrue(app.waitForText("清茶一杯", WAIT));
        app.clickText("清茶一杯");
        RecyclerView chat = app.activity.findViewById(R.id.rv_content_fragment_sendmsg);
        assertTrue(app.waitUntil(() -> count(chat) == 5, WAIT));
        app.waitUntil(() -> false, 200);
        chat.scrollToPosition(3);
        assertTrue(app.waitUntil(() -> chat.findViewHolderForAdapterPosition(3) != null, WAIT));
        RecyclerView.ViewHolder first = chat.findViewHolderForAdapterPosition(3);
        first.itemView.findViewById(R.id.iv_imgcontent_item_leftmsg).performClick();
        app.idle();
        assertTrue(app.top() instanceof SeeBigPicFragment);
        TextView counter = app.activity.findViewById(R.id.tv_position_fragment_bigpic);
        assertEquals("1/2", counter.getText().toString());

        ViewPager pager = app.activity.findViewById(R.id.vp_seepic_fragment_bigpic);
        pager.setCurrentItem(1);
        app.idle();
        assertEquals("2/2", counter.getText().toString());
        app.activity.findViewById(R.id.ib_download_fragment_bigpic).performClick();
        assertTrue(app.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("成功下载到："), WAIT));
        File[] saved = app.activity.getExternalFilesDir("pic").listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(PNG2, Files.readAllBytes(saved[0].toPath()));
        assertEquals(List.of(saved[0].getPath()), Gallery.added);

        // one picture by its URL (as the brand comment screen opens it)
        ((SupportFragment) app.top()).start(SeeBigPicFragment.newInstance(app.server.url() + "/files/1_tea1.png"));
        app.idle();
        TextView single = ((SupportFragment) app.top()).getView().findViewById(R.id.tv_position_fragment_bigpic);
        assertEquals("1/1", single.getText().toString());
        ((SupportFragment) app.top()).getView().findViewById(R.id.ib_download_fragment_bigpic).performClick();
        assertTrue(app.waitUntil(() -> Gallery.added.size() == 2, WAIT));
        assertArrayEquals(PNG, Files.readAllBytes(new File(Gallery.added.get(1)).toPath()));
    }

    /** Job 2's conversation comes ten letters a page, the newest at the bottom; pulling down puts the older ones above. */
    @Test
    public void chatLoadsOlderLettersOnPullDown() {
        for (int i = 1; i <= 10; i++) letter(2, 1, "text", "旧消息" + i, 1700000000 + i);
        app.signIn(1);
        app.launch();
        app.controller.newIntent(new Intent().putExtra("cn.jpush.android.EXTRA", "{\"event\":\"private_letter\"}"));
        RecyclerView chat = openChat("茶馆编辑", 10);
        assertEquals("L:旧消息4", bubbles(chat).get(0));
        assertEquals("L:【链接】三分钟学会盖碗泡茶", last(bubbles(chat)));

        View refresh = app.activity.findViewById(R.id.srl_fragment_sendmsg);
        chat.scrollToPosition(0);
        app.idle();
        pull(refresh, 600);
        assertTrue(app.waitUntil(() -> count(chat) == 13, WAIT));
        assertEquals(List.of("L:旧消息1", "L:旧消息2", "L:旧消息3", "L:旧消息4"), bubbles(chat).subList(0, 4));
        app.waitUntil(() -> false, 300);
        chat.scrollToPosition(0);
        app.idle();
        pull(refresh, 600);
        assertTrue(app.waitUntil(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        assertEquals(13, count(chat));
    }

    /** The rules the chat rests on: empty text refused, a blank one refused by the server, the banned answer, bubbles by the logged-in user. */
    @Test
    public void chatRefusesEmptyAndBannedLettersAndPlacesBubblesByTheLoggedInUser() {
        app.signIn(1);
        app.launch();
        app.controller.newIntent(new Intent().putExtra("cn.jpush.android.EXTRA", "{\"event\":\"private_letter\"}"));
        RecyclerView chat = openChat("茶馆编辑", 3);
        assertEquals(List.of("R:你好，想请教冲泡绿茶的水温", "L:80 到 85 度就好", "L:【链接】三分钟学会盖碗泡茶"), bubbles(chat));

        // empty: refused before sending
        TextView input = app.activity.findViewById(R.id.et_content_fragment_sendmsg);
        enter(input);
        assertEquals("发送内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(3, count(chat));

        // blank, then another letter at once: the server refuses the blank one and only its bubble goes
        input.setText("   ");
        enter(input);
        input.setText("明天见");
        enter(input);
        assertEquals(5, count(chat));
        assertTrue(app.waitUntil(() -> count(chat) == 4 && app.server.state().table("letters").size() == 5, WAIT));
        app.waitUntil(() -> false, 300);
        assertEquals("R:明天见", last(bubbles(chat)));
        assertEquals("明天见", lastLetter().get("content").getAsString());

        // banned: the server's answer drops the bubble and tells the user
        JsonObject ban = new JsonObject();
        ban.addProperty("user_id", 1);
        app.server.state().table("letter_bans").add(ban);
        input.setText("还在吗");
        enter(input);
        assertEquals(5, count(chat));
        assertTrue(app.waitUntil(() -> "您的私信已被禁言".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        assertEquals(4, count(chat));
        assertEquals("R:明天见", last(bubbles(chat)));
        assertEquals(5, app.server.state().table("letters").size());
    }

    /** The device's gallery (this host's ImageDecoder cannot read files): keeps the paths of the pictures added to it. */
    @Implements(MediaStore.Images.Media.class)
    public static class Gallery {
        static final List<String> added = new ArrayList<>();

        @Implementation
        protected static String insertImage(ContentResolver resolver, String imagePath, String name, String description) {
            added.add(imagePath);
            return "content://media/external/images/media/" + added.size();
        }
    }

    private static byte[] png(int rgb) {
        try {
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 6, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 8; x++) for (int y = 0; y < 6; y++) image.setRGB(x, y, rgb);
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void praise(String model, int recordId, int userId) {
        JsonObject praise = new JsonObject();
        praise.addProperty("model", model);
        praise.addProperty("record_id", recordId);
        praise.addProperty("user_id", userId);
        praise.addProperty("create_time", 1700300000 + userId);
        app.server.state().table("praises").add(praise);
    }

    private void letter(int from, int to, String type, String content, long createTime) {
        List<JsonObject> letters = app.server.state().table("letters");
        JsonObject letter = new JsonObject();
        letter.addProperty("id", letters.size() + 1);
        letter.addProperty("uid", from);
        letter.addProperty("to_uid", to);
        letter.addProperty("content", content);
        letter.addProperty("type", type);
        letter.addProperty("sid", 0);
        letter.addProperty("read", 0);
        letter.addProperty("create_time", createTime);
        letters.add(letter);
    }

    private JsonObject lastLetter() {
        List<JsonObject> letters = app.server.state().table("letters");
        return letters.get(letters.size() - 1);
    }

    /** Lets the screen's requests answer, as a person waits for it before going on. */
    private void settle() {
        app.waitUntil(() -> false, 500);
        assertTrue(app.waitUntil(() -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0, WAIT));
        app.idle();
    }

    private void relaunchAs(int userId) {
        app.controller.pause().stop().destroy();
        app.signIn(userId);
        app.launch();
    }

    private static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static String last(List<String> items) {
        return items.get(items.size() - 1);
    }

    /** Opens the letters' conversation with this person once it is listed, and waits for this many letters. */
    private RecyclerView openChat(String person, int letters) {
        assertTrue(app.waitForText(person, WAIT));
        app.clickText(person);
        RecyclerView chat = app.activity.findViewById(R.id.rv_content_fragment_sendmsg);
        assertTrue(app.waitUntil(() -> count(chat) == letters, WAIT));
        return chat;
    }

    /** Each bubble as the chat would show it: side (L/R) and text, or [image]. */
    private static List<String> bubbles(RecyclerView chat) {
        List<String> out = new ArrayList<>();
        RecyclerView.Adapter adapter = chat.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(chat, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            View view = holder.itemView;
            boolean right = view.findViewById(R.id.tv_txcontent_item_rightmsg) != null;
            TextView text = view.findViewById(right ? R.id.tv_txcontent_item_rightmsg : R.id.tv_txcontent_item_leftmsg);
            ImageView image = view.findViewById(right ? R.id.iv_imgcontent_item_rightmsg : R.id.iv_imgcontent_item_leftmsg);
            out.add((right ? "R:" : "L:") + (image.getVisibility() == View.VISIBLE ? "[image]" : text.getText().toString()));
        }
        return out;
    }

    private void tapEmoji(String code) {
        GridView grid = (GridView) find(app.activity.findViewById(R.id.fl_emogi_fragment_sendmsg), GridView.class);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (code.equals(grid.getAdapter().getItem(i))) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                app.idle();
                return;
            }
        }
        throw new AssertionError("no emoji " + code);
    }

    /** The album stand-in the chat started: tick the first photos, tap done, hand the result back to the chat. */
    private void pickPhotos(int n) {
        ShadowActivity.IntentForResult request = shadowOf(app.activity).getNextStartedActivityForResult();
        ActivityController<EasyPhotosActivity> album = Robolectric.buildActivity(EasyPhotosActivity.class, request.intent).setup();
        GridView grid = (GridView) find(album.get().getWindow().getDecorView(), GridView.class);
        for (int i = 0; i < n; i++) grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        findText(album.get().getWindow().getDecorView(), "完成(" + n + "/12)").performClick();
        assertTrue(album.get().isFinishing());
        shadowOf(app.activity).receiveResult(request.intent, shadowOf(album.get()).getResultCode(), shadowOf(album.get()).getResultIntent());
        app.idle();
        album.destroy();
    }

    /** Pulls the list up past its end, as a finger does, to load the next page. */
    private void loadMore(View refresh) {
        View scroller = find(refresh, android.support.v4.widget.NestedScrollView.class);
        scroller.scrollTo(0, 100000);
        app.idle();
        pull(refresh, -600);
    }

    /** A finger's drag on the view: down (dy > 0) from its top, up from its bottom. */
    private void pull(View refresh, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f, y = dy > 0 ? 10f : refresh.getHeight() - 10f;
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * dy / 10f, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
        app.idle();
    }

    private static void enter(TextView input) {
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static View find(View root, Class<?> type) {
        if (type.isInstance(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
