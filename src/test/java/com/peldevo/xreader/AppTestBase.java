package com.peldevo.xreader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.peldevo.xreader.cache.AllFoldersCache;
import com.peldevo.xreader.service.SyncArticleOfFavService;
import com.peldevo.xreader.service.SyncArticleOfReadService;
import com.peldevo.xreader.store.db.ReaderDBHelper;
import com.peldevo.xreader.task.http.APIRequest;
import com.peldevo.xreader.task.http.LoginHttpTask;
import com.peldevo.xreader.task.http.bundle.LoginBundle;
import com.peldevo.xreader.utils.CommonUtils;
import com.peldevo.xreader.utils.PreferenceBase;

import feedservice.FeedService;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the real App under Robolectric against the feed service replacement, started on a free
 * port from a copy of stubs/feedservice and reached over HTTPS through the JVM's https proxy
 * setting, its key trusted by the default SSL socket factory.
 * AsyncTasks run in place, so idling the main looper carries every task chain to its end.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected FeedService service;
    protected File dataDir;

    @Before
    public void startApp() throws Exception {
        // Statics captured at class load outlive one test: point them at this test's App.
        CommonUtils.sContext = App.getInstance();
        setStatic(PreferenceBase.class, "sContext", App.getInstance());
        setStatic(SyncArticleOfReadService.class, "instance", null);
        setStatic(SyncArticleOfFavService.class, "instance", null);
        setStatic(AllFoldersCache.class, "folders", null);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        dataDir = Files.createTempDirectory("feedservice").toFile();
        copy(new File("stubs/feedservice").toPath(), dataDir.toPath());
        service = FeedService.start(dataDir, 0);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(service.getPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(FeedService.sslContext().getSocketFactory());
    }

    @After
    public void stopApp() {
        service.stop();
        ReaderDBHelper.closeDB();
    }

    /** Signs in as the seed account through the app's own login task. */
    protected static void signIn() {
        LoginBundle bundle = new LoginBundle();
        bundle.userName = "reader";
        bundle.pwd = "reader123";
        new LoginHttpTask(bundle).execute();
        idle();
    }

    /** Calls the feed service directly as the signed-in account: name, value, name, value... */
    protected static String ask(String call, String... params) throws Exception {
        APIRequest request = APIRequest.get("https://api.feedreader.example/i/reader/" + call + ".json");
        request.buildUserAuthParam();
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        return request.getBody();
    }

    /** Runs the main looper's tasks, timers included, for the given time. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void idle() {
        idle(1000);
    }

    /** Idles the main looper until the condition holds, failing after five seconds. */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 50; i++) {
            idle(100);
            if (condition.call()) {
                return;
            }
        }
        throw new AssertionError("condition not reached");
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
