/*
 * Runs once at process start and sets up state the rest of the app reads through static fields. It
 * restores the saved user id into USER_ID and loads the one bundled font into both typeface
 * fields. It gives OkGo an OkHttp client whose interceptor passes each request URL through
 * toServer. It then installs a crash handler that writes the stack trace to a file before handing
 * the crash on. These fields, and the app reference that saveCrash needs, are valid only after
 * onCreate has run.
 */
package com.brinevex.luncha_android;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import com.lzy.okgo.OkGo;

import java.io.File;
import java.io.PrintWriter;

import okhttp3.OkHttpClient;

/**
 * 应用入口：恢复登录的用户 id、加载字体、配置 OkGo，并记录崩溃日志（下次启动时 MainActivity 上传）
 */
public class MyApplication extends Application {

    /**
     * Logged-in user id, read in onCreate from the preferences SP_USER_ID under KEY_USER_ID. It is
     * 0 when nothing is saved.
     */
    public static int USER_ID = 0;
    /** 解密服务器 RSA 加密回答（access token）用的私钥，base64 的 PKCS#8 */
    public static final String PRIVATE_KEY = "MIICeAIBADANBgkqhkiG9w0BAQEFAASCAmIwggJeAgZGNfGEZPYOzOZHi0xQKOguMyBvMfCDB7jELM07jp1CjYlPOVk7w3YFj2z4USw6JHqvMrn9EuUN0hWXDGNMiOCF2Vlbta1Hd9wRaOOqKOaNym02leLSFbmzZSt9eMBxcnBV7j9KSMinYtO01ae7UeDQAu683eTWUScTAbSJKVr3argc1KFvVvQXKJBCcPScnEle7vmq7m2SEwVCWaeT0lX4Uc+4D/tdOYvKHmgN6+CN4JeIVtkQ4DDdXQ6DTsBIM6HHhhReZBXlGt1x8yNeI6l2/x8cymLZRiWEtue91gxDrjr12IaciF7cDonPejcBkWTia/xcCelc2327y9JETi3d+XDOtEp9Xe2gf88mWWRSPCxTR7jXxH+YxT762fN6htmLIUMGVHqlebBkTPkA/ACQSI2T7KGBbrzek0/aSLuE2alnL+Gu1T82nvQZcnWquBeEFDLSMXDOnFCKVuvexBja5u+TF0Dgzs/ja7k9PyzrA+HFs79zxD8JHCokDUusnS6L26QohNq0LnAHkhtFevNWrLyPNsEN0RrmakR3py6RfOZgI9AMlUPjzj0KedF0wzSL21jHVG7v/+46Od+Ofh9jcUrMrr31DdzlLv/kQN2Q1+I34lf5jMZHORcb5Nra2eepsiZX+gKEp9CKSOFa94hFkLje7GeB9A86b+Iqp8eVivkGo1WzcOvrEdlsWPFCJpflwUkFRRZfD4jONJKCQPQNijmA374U7JWIXz2vqLCke2U+jEtuAVXIlm024/PwhHTIe7IvSg0XpvCoJgS1TqHAqoM/nTmr3XOA+fyc";
    public static Typeface Typeface_Ping_fang_regular;
    public static Typeface Typeface_Ping_fang_medium;
    /** 极光推送的别名是否已设置 */
    public static boolean isAddAlias = false;

    /**
     * Set in onCreate so that the static saveCrash can reach the files directory and preferences
     * from whatever thread crashed.
     */
    private static Application app;
    /**
     * Keeps the handler from being installed twice. A second install would find this app's own
     * handler as the previous one, so saveCrash would run twice for each crash.
     */
    private static boolean crashHandlerSet = false;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        USER_ID = getSharedPreferences("SP_USER_ID", 0).getInt("KEY_USER_ID", 0);
        // assets 里只有常规字重的字体文件，中等字重也用它
        Typeface_Ping_fang_regular = Typeface.createFromAsset(getAssets(), "font/PingFang_Regular.ttf");
        Typeface_Ping_fang_medium = Typeface_Ping_fang_regular;

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    okhttp3.Request request = chain.request();
                    String url = request.url().toString();
                    String target = toServer(url);
                    // An unchanged URL sends the original request object. Otherwise a copy with
                    // the rewritten URL goes down the chain.
                    return chain.proceed(url.equals(target) ? request : request.newBuilder().url(target).build());
                })
                .build();
        OkGo.getInstance().init(this).setOkHttpClient(client);

        if (!crashHandlerSet) {
            crashHandlerSet = true;
            // The earlier default handler is kept so it still receives the crash after the log is
            // written.
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
                saveCrash(e);
                if (previous != null) previous.uncaughtException(thread, e);
            });
        }
    }

    /** 崩溃日志写入文件，路径存到 CATCH_CRASH/CRASH_FILENAME */
    private static void saveCrash(Throwable e) {
        // Any failure while writing the log is swallowed, so the handler still forwards the crash.
        try {
            // The file name is stamped with the time, so each crash gets its own file. Preferences
            // keep only the path of the latest one.
            File file = new File(app.getFilesDir(), "crash_" + System.currentTimeMillis() + ".log");
            try (PrintWriter writer = new PrintWriter(file, "UTF-8")) {
                e.printStackTrace(writer);
            }
            SharedPreferences sp = app.getSharedPreferences("CATCH_CRASH", MODE_PRIVATE);
            // commit writes synchronously, so the path is stored before the crashing process goes
            // away. apply would only queue the write.
            sp.edit().putString("CRASH_FILENAME", file.getPath()).commit();
        } catch (Exception ignored) {
        }
    }

    /**
     * 系统属性 luncha.server（如 http://127.0.0.1:8080）设置时，把 url 的协议、主机和端口换成它的，路径和参数不变；
     * ws/wss 的地址换成 ws://主机:端口。未设置时原样返回。
     */
    public static String toServer(String url) {
        String server = System.getProperty("luncha.server");
        if (server == null || server.isEmpty() || url == null) return url;
        int scheme = url.indexOf("://");
        if (scheme < 0) return url;
        int rest = scheme + 3;
        while (rest < url.length() && "/?#".indexOf(url.charAt(rest)) < 0) rest++;
        if (server.endsWith("/")) server = server.substring(0, server.length() - 1);
        if (url.substring(0, scheme).toLowerCase().startsWith("ws")) {
            server = "ws" + server.substring(server.indexOf("://"));
        }
        return server + url.substring(rest);
    }
}
