/*
 * Base class for Robolectric tests. Before each test it starts the StubServer once per JVM and
 * gives LData.IMEI a fresh device id. After each test it clears the app's static state, so every
 * test starts as a new process would. HTTP requests run on real worker threads, while the helpers
 * drive the main looper and wait on conditions for up to ten seconds. The helpers also open
 * activities, read started intents, queued messages and drawables, and post to the server as
 * another client would.
 */
package org.zalvador.satellite;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDrawable;
import org.zalvador.satellite.data.LData;
import org.zalvador.satellite.http.AbHttpUtil;
import org.zalvador.satellite.http.AbRequestParams;
import stubserver.StubServer;

/** Runs each test under Robolectric against the server stand-in, started once in this JVM. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Shared by every test class in the JVM, created on first use and not stopped here.
     */
    protected static StubServer server;
    /**
     * Counter that gives each test its own device id: "test-device-1", then "test-device-2".
     */
    private static int devices;

    @Before
    public void startServer() throws Exception {
        // Locking on the class means that test classes running at the same time start at most one
        // server.
        synchronized (AppTest.class) {
            if (server == null) {
                // The port comes from the stub.port system property when that is set; the data
                // folder holds the server's stored answers.
                server = StubServer.start(Integer.getInteger("stub.port", 18080), 18081, new File("stubs/server/data"));
            }
        }
        // A fresh id keeps server-side records from earlier tests, such as the logs matched in
        // awaitLog, from matching this test.
        LData.IMEI = "test-device-" + (++devices);
    }

    /** The app keeps process-wide state; a new test is a new process. */
    @After
    public void resetProcess() throws Exception {
        // getFields returns only public fields, and each non-final one is reset by its type to
        // false, 0 or null.
        for (Field field : LData.class.getFields()) {
            if (!java.lang.reflect.Modifier.isFinal(field.getModifiers())) {
                field.set(null, field.getType() == boolean.class ? false : field.getType() == int.class ? (Object) 0 : null);
            }
        }
        // Clears the AbHttpUtil singleton, so the next test builds a client with its own
        // application context.
        Field instance = AbHttpUtil.class.getDeclaredField("mAbHttpUtil");
        instance.setAccessible(true);
        instance.set(null, null);
        // Drops the loader's configuration and caches, so the next test can set it up again.
        ImageLoader.getInstance().destroy();
    }

    /** Runs the main looper, with the clock, until the condition holds or ten seconds pass. */
    protected static void await(String what, BooleanSupplier condition) {
        // A wall-clock limit, because worker threads run in real time and not on the looper's
        // clock.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            // Fails with "waited for <what>" once ten seconds have passed.
            assertTrue("waited for " + what, System.currentTimeMillis() < end);
            idle(20);
        }
    }

    /** Waits for the server stand-in to hold a log of the action from this test's device. */
    protected static void awaitLog(String action) {
        await("the " + action + " log", () -> server.userLogs().stream().anyMatch(log -> action.equals(log.get("action"))
                && LData.IMEI.equals(log.get("imei"))));
    }

    protected static void idle(long millis) {
        // Moves the looper's clock forward and runs the messages that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            // The real sleep lets worker threads, such as the HTTP client's, make progress between
            // looper steps.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    protected static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // setup() runs create, start, postCreate and resume, then makes the activity visible.
        return Robolectric.buildActivity(type, intent).setup();
    }

    protected static Intent extras(String... keyValues) {
        Intent intent = new Intent();
        // Reads key and value pairs: extras("a", "1", "b", "2") puts a=1 and b=2, while an odd
        // count throws ArrayIndexOutOfBoundsException at the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            intent.putExtra(keyValues[i], keyValues[i + 1]);
        }
        return intent;
    }

    /** Answers every request of the app with the page while the action runs, as a network's login page would. */
    protected static void behind(String page, Runnable action) throws IOException {
        byte[] body = page.getBytes(StandardCharsets.UTF_8);
        // Port 0 picks a free port.
        HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        portal.createContext("/", exchange -> {
            // Every path gets status 200 with the page, so the app sees a normal answer with
            // unexpected content.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        portal.start();
        String port = System.getProperty("http.proxyPort");
        // HttpURLConnection's default proxy selection reads this property, so app requests reach
        // the portal while the action runs; the old value is restored afterwards.
        System.setProperty("http.proxyPort", String.valueOf(portal.getAddress().getPort()));
        try {
            action.run();
        } finally {
            System.setProperty("http.proxyPort", port);
            portal.stop(0);
        }
    }

    /** Lets the image loads that ImageLoader.pause() held go on, and waits until the image is loaded and handed on. */
    protected static void resumeLoadsUntil(String imageUrl) {
        // Lets the loads held by pause() go on.
        ImageLoader.getInstance().resume();
        // Done once a bitmap for the URI is in the memory cache.
        await(imageUrl, () -> !MemoryCacheUtils.findCachedBitmapsForImageUri(imageUrl, ImageLoader.getInstance().getMemoryCache()).isEmpty());
        // Ten zero-length idles run the display work posted after the cache was filled.
        for (int i = 0; i < 10; i++) {
            idle(0);
        }
    }

    /** The frame messages (what 200) queued for handlers of the type: one for each frame chain that runs. */
    protected static int queuedFrames(Class<?> handlerType) throws ReflectiveOperationException {
        // Walks the main queue's private linked list: mMessages is its head and each Message's
        // next field is the link.
        Field head = MessageQueue.class.getDeclaredField("mMessages"), next = Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        int count = 0;
        for (Message m = (Message) head.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m)) {
            // Counts only messages with what 200 whose target handler is an instance of the type.
            count += m.what == 200 && handlerType.isInstance(m.getTarget()) ? 1 : 0;
        }
        return count;
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static int backgroundOf(View view) {
        // The resource id the view's background drawable was created from, as Robolectric's
        // drawable shadow records it.
        return ((ShadowDrawable) org.robolectric.shadow.api.Shadow.extract(view.getBackground())).getCreatedFromResId();
    }

    /** Posts a form to the server stand-in as another client would, e.g. a push send. */
    protected static String post(String url, Map<String, String> form) throws Exception {
        AbRequestParams body = new AbRequestParams();
        form.forEach(body::put);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Writing a body makes HttpURLConnection send a POST.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws for an error status, so a failed post fails the test.
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    protected static String send(String imei, String title, String uri) throws Exception {
        // The message is the title plus " message", and uri may be empty, as in the push
        // ApnUtilsTest sends while notifications are disabled.
        return post("http://push.example/notification.do?action=send",
                Map.of("imei", imei, "title", title, "message", title + " message", "uri", uri));
    }
}
