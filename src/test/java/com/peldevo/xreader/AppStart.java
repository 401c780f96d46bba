package com.peldevo.xreader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.peldevo.xreader.ui.SplashScreenActivity;

import feedservice.FeedService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the program: the feed service replacement on a loopback port, the JVM's https proxy
 * pointed at it and its key trusted, then SplashScreenActivity with the real App under
 * Robolectric. It follows the screens the app opens until one stays, prints its name and saves a
 * screenshot under target/.
 * Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        FeedService service = FeedService.start(new File("stubs/feedservice"), 0);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(service.getPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(FeedService.sslContext().getSocketFactory());
        try {
            Activity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            Intent next;
            while ((next = waitForNextActivity(activity)) != null) {
                Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class);
                activity = Robolectric.buildActivity(screen, next).setup().get();
            }
            System.out.println("Screen shown: " + activity.getClass().getSimpleName());
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screen-" + activity.getClass().getSimpleName() + ".png");
            FileOutputStream out = new FileOutputStream(png);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            service.stop();
        }
    }

    /** Lets the app's timers and background tasks run for up to three seconds. */
    private static Intent waitForNextActivity(Activity activity) throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }
}
