package com.brinevex.luncha_android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start (not a test; run it with the README's command): the stub server on -Dport (default a free port), then
 * MainActivity under Robolectric, the host here; prints the texts on the screen and saves target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHarness app = AppHarness.start(Integer.getInteger("port", 0));
        System.out.println("stub server: " + app.server.url());
        try {
            MainActivity activity = app.launch();
            View root = activity.getWindow().getDecorView();
            // the home feed has loaded and the startup overlay has gone (MainFragment removes it after 6 s)
            app.waitUntil(() -> activity.findViewById(R.id.loading_fl).getVisibility() != View.VISIBLE, 15000);
            app.waitUntil(() -> false, 1000);
            System.out.println("== texts on the screen ==");
            for (String text : AppHarness.texts(root)) System.out.println(text);
            try {
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                File file = new File("target/screenshots/start.png");
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("screenshot: " + file.getAbsolutePath());
            } catch (Throwable e) {
                System.out.println("this machine cannot draw the screen: " + e);
            }
        } finally {
            app.stop();
        }
    }
}
