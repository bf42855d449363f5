package com.brinevex.luncha_android;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.lzy.okgo.OkGo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts the stub server, points the app at it (luncha.server) and launches MainActivity as the manifest does. */
public final class AppHarness extends org.junit.rules.ExternalResource {
    public StubServer server;
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    /** As a test's @Rule: a stub server on a free port for each test, stopped after it. */
    @Override
    protected void before() throws IOException {
        open(StubServer.start(0));
    }

    @Override
    protected void after() {
        stop();
    }

    private void open(StubServer server) {
        this.server = server;
        HttpsUtils.ACCESS_TOKEN = "";
        MainActivity.USER_ID = MyApplication.USER_ID;
        MyApplication.isAddAlias = false;
        System.setProperty("luncha.server", server.url());
    }

    public static AppHarness start(int port) throws IOException {
        AppHarness app = new AppHarness();
        app.open(StubServer.start(port));
        return app;
    }

    /** Signs the user in before launch, leaving what LoginFragment leaves after a login (the id, kept in prefs). */
    public void signIn(int userId) {
        RuntimeEnvironment.getApplication().getSharedPreferences("SP_USER_ID", 0).edit().putInt("KEY_USER_ID", userId).commit();
        MyApplication.USER_ID = userId;
        MainActivity.USER_ID = userId;
    }

    public MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /**
     * Runs the main looper, its clock moving with real time (answers arrive from OkHttp's threads, delayed posts fall
     * due), until the condition holds or the time is up.
     */
    public boolean waitUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until no request is in flight, then delivers the answers to the screens. */
    public boolean answered(long millis) {
        okhttp3.Dispatcher requests = OkGo.getInstance().getOkHttpClient().dispatcher();
        boolean done = waitUntil(() -> requests.runningCallsCount() == 0, millis);
        idle();
        return done;
    }

    /** Waits until some window shows the text. */
    public boolean waitForText(String text, long millis) {
        return waitUntil(() -> windowTexts().contains(text), millis);
    }

    /** Taps the shown view with this text (the top-most window first), or its nearest clickable parent. */
    public void clickText(String text) {
        View view = null;
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View found = findText(windows.getRootView(name), text);
            if (found != null) view = found;
        }
        if (view == null) throw new AssertionError("no view shows " + text + " in " + windowTexts());
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    private static View findText(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The screen on top of the stack. */
    public Object top() {
        return activity.getTopFragment();
    }

    /** The texts shown in every window (the activity's and each popup's). */
    public static List<String> windowTexts() {
        List<String> out = new ArrayList<>();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) out.addAll(texts(windows.getRootView(name)));
        return out;
    }

    /** The texts of the shown TextViews under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** The view and all views under it, parents first. */
    public static List<View> descendants(View root) {
        List<View> out = new ArrayList<>();
        out.add(root);
        for (int i = 0; i < out.size(); i++) {
            if (out.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) out.get(i);
                for (int j = 0; j < group.getChildCount(); j++) out.add(group.getChildAt(j));
            }
        }
        return out;
    }

    /** A touch of the given action at (1, 1) of the view. */
    public static void touch(View view, int action) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
    }

    /** The device's microphone: a recording that stops leaves sound bytes in the file the recorder was pointed at. */
    @org.robolectric.annotation.Implements(android.media.MediaRecorder.class)
    public static class Microphone extends org.robolectric.shadows.ShadowMediaRecorder {
        @org.robolectric.annotation.Implementation
        @Override
        protected void stop() {
            super.stop();
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(getOutputPath())) {
                out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' '});
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Saves a solid-colour PNG in the Pictures folder, where the album stand-in looks. */
    public static java.io.File addPicture(String name, int color) throws IOException {
        java.io.File dir = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        java.io.File file = new java.io.File(dir, name);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Answers the album the app just opened (EasyPhotos stand-in) with these pictures, as the album returns them. The
     * album's own screen is not shown: a second window under the paused looper keeps the editor's layout busy.
     */
    public void pickPictures(java.io.File... files) {
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (request == null) throw new AssertionError("the album was not opened");
        ArrayList<com.huantansheng.easyphotos.models.album.entity.Photo> photos = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();
        for (java.io.File f : files) {
            photos.add(new com.huantansheng.easyphotos.models.album.entity.Photo(f.getPath(), f.length(), 48, "image/png"));
            paths.add(f.getPath());
        }
        android.content.Intent result = new android.content.Intent()
                .putParcelableArrayListExtra(com.huantansheng.easyphotos.EasyPhotos.RESULT_PHOTOS, photos)
                .putStringArrayListExtra(com.huantansheng.easyphotos.EasyPhotos.RESULT_PATHS, paths);
        shadowOf(activity).receiveResult(request.intent, android.app.Activity.RESULT_OK, result);
        idle();
    }

    public void stop() {
        if (controller != null) controller.pause().stop().destroy();
        // answers still on their way are delivered now, not into the next test's looper
        okhttp3.Dispatcher requests = OkGo.getInstance().getOkHttpClient().dispatcher();
        requests.cancelAll();
        long end = System.currentTimeMillis() + 3000;
        while (requests.runningCallsCount() > 0 && System.currentTimeMillis() < end) {
            try {
                waitUntil(() -> requests.runningCallsCount() == 0, 3000);
            } catch (RuntimeException leftScreen) {
                // a callback of a screen already gone
            }
        }
        server.stop();
        // a new install: no answers kept from another test's server, no Weibo account held
        OkGo.getInstance().cache().clear();
        com.sina.weibo.sdk.auth.sso.SsoHandler.account = null;
        System.clearProperty("luncha.server");
    }

    /** Drags a finger down (dy > 0, pull to refresh) or up (dy < 0, load more) across the view, as a person pulls. */
    public void pull(View view, int dy) {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, x, y + dy, 0));
        idle();
    }

    /** The shown view with this id in the top-most window that has one (popups included), or null. */
    public static View windowView(int id) {
        View view = null;
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View found = windows.getRootView(name).findViewById(id);
            if (found != null && found.isShown()) view = found;
        }
        return view;
    }
}
