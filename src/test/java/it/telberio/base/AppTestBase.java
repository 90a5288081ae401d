/*
 * Shared setup for the app tests. Each test gets its own HTTP server on the port of config_url,
 * which serves byte bodies from files by path and counts every request in hits. startServer clears
 * the network receiver's static listeners and preloads config.json and feed.xml from test
 * resources, and a test may replace or add files before or during a run. The static helpers move
 * the main looper by hand: pumpUntil waits for a condition, settle lets pending work finish and
 * next follows an activity start. startMain and openFirstNews combine these to reach MainActivity
 * and the first news.
 */
package it.telberio.base;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Menu;
import android.view.Window;
import android.widget.ListView;

import com.android.internal.view.menu.MenuBuilder;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as its host does, against the test's own server at the address config_url names,
 * which serves what a test puts in {@link #files} and counts the requests in {@link #hits}.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * These are concurrent maps because the server's handler threads read and update them while
     * the test thread does too.
     */
    protected final Map<String, byte[]> files = new ConcurrentHashMap<>();
    protected final Map<String, Integer> hits = new ConcurrentHashMap<>();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // The receiver's listeners are static and would outlive the previous test's activities.
        Field listeners = NetworkChangeReceiver.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(null)).clear();

        // These are the defaults every test starts with. Because @Before runs first, a test that
        // calls put in its own body overrides them.
        put("/config.json", resource("config.json"));
        put("/feed.xml", resource("feed.xml"));
        int port = new URL(RuntimeEnvironment.getApplication().getString(R.string.config_url)).getPort();
        // The server binds to localhost on that exact port, so creation fails if the port is
        // already in use.
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        // A single context at "/" handles every request path.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The answer is chosen before the request is counted, so a test that sees the count
            // may change the files for the next request.
            byte[] body = files.get(path);
            hits.merge(path, 1, Integer::sum);
            // A missing path gets a 404, and a length of -1 means the response has no body at all.
            exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
            // Closing the body stream in try-with-resources completes the exchange, even when
            // nothing was written.
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    protected static String resource(String name) throws Exception {
        // Resources are read from /server on the test classpath. An unknown name gives a null
        // stream, so readAllBytes throws.
        try (InputStream in = AppTestBase.class.getResourceAsStream("/server/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    protected void put(String path, String body) {
        files.put(path, body.getBytes(StandardCharsets.UTF_8));
    }

    protected int hits(String path) {
        return hits.getOrDefault(path, 0);
    }

    /** Runs the main looper, its clock moving on 100 ms a round, until done or about 5 s. */
    protected static void pumpUntil(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before any pumping, so a condition that is already true returns
        // at once.
        boolean finished = done.getAsBoolean();
        // Each round sleeps 20 ms so background threads can run, then moves the looper 100 ms. 250
        // rounds total about 5 s of real time and 25 s of looper time.
        for (int i = 0; i < 250 && !finished; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            finished = done.getAsBoolean();
        }
        // A condition still false after the last round fails the test with "timed out".
        assertTrue("timed out", finished);
    }

    /** Lets the downloads that are running end and the screen lay itself out. */
    protected static void settle() throws InterruptedException {
        // Ten rounds of 30 ms sleep and 50 ms of looper time give about 0.3 s real and 0.5 s
        // simulated, with no condition checked.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Sets every network's state and broadcasts the change as the system does. */
    protected static void setNetwork(boolean connected) {
        Application app = RuntimeEnvironment.getApplication();
        for (NetworkInfo info : app.getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
            // Robolectric leaves the type names that a device gives empty.
            ReflectionHelpers.setField(info, "mTypeName", ConnectivityManager.getNetworkTypeName(info.getType()));
            // Every network gets the same state, so connected=false leaves no network connected.
            shadowOf(info).setConnectionStatus(connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        }
        // The broadcast reaches receivers registered for the connectivity action, and idle
        // delivers it on the main looper before returning.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
    }

    /** Waits for the activity to start another and starts that one as the host does. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent[] started = new Intent[1];
        // The intent is kept in an array because a lambda may assign to an array element but not
        // to a local variable.
        pumpUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        // The intent itself is the failure message, so a wrong target shows what was started
        // instead.
        assertTrue(started[0].toString(), started[0].getComponent().getClassName().equals(type.getName()));
        // The intent is built with setup(), as the host does, so the new activity is created,
        // started, resumed and visible.
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    protected MainActivity startMain() throws Exception {
        // The app starts at SplashActivity, which must start MainActivity. settle then lets
        // MainActivity's first downloads finish.
        MainActivity main = next(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainActivity.class);
        settle();
        return main;
    }

    /** The options menu as the system makes and prepares it, fragments' items included. */
    protected static Menu menu(Activity activity) {
        // onCreatePanelMenu fills the menu with the activity's and its fragments' items, and
        // onPreparePanel then runs their prepare step on the same menu.
        Menu menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    /** Starts the app and chooses the news feed's first row, the gallery of the first four. */
    protected NewsActivity openFirstNews() throws Exception {
        MainActivity main = startMain();
        ListView list = main.findViewById(android.R.id.list);
        // The click goes through the list's item-click handling as a tap would. Row 0 must already
        // be laid out, and the settle in startMain provides that.
        list.performItemClick(list.getChildAt(0), 0, 0);
        NewsActivity news = next(main, NewsActivity.class);
        settle();
        return news;
    }
}
