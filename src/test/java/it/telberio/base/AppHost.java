/*
 * Runs the whole app inside Robolectric as a one-off program. The host starts a local HTTP server
 * from stubs/server, launches the launcher activity and follows each activity the app starts. For
 * a fixed time it advances the main looper and passes every explicit started intent to start.
 * print then walks the last activity's view tree and writes each list's rows as text. The server
 * is stopped in finally, even when a step throws.
 */
package it.telberio.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

/**
 * The app's host, not a test: Robolectric stands for Android. It serves stubs/server with the
 * stand-in server at the port that config_url names, creates MainApplication from the manifest,
 * launches the launcher activity, starts each activity that the app asks for, pumps the main
 * looper while downloads run, then prints what the screen shows. The README's start command runs
 * it; surefire leaves it out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only the port of config_url is used. The server listens there, so the app's own requests
        // reach it without any change to the config.
        int port = new URL(app.getString(R.string.config_url)).getPort();
        HttpServer server = StubServer.start(new File("stubs/server"), port);
        try {
            Activity activity = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            // 60 rounds of 50 ms real sleep and 100 ms of looper time give background downloads
            // about 3 s of wall time and the main looper 6 s of simulated time.
            for (int i = 0; i < 60; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

                // Only the newest activity is watched. An intent started by an earlier activity
                // after it was replaced is not seen.
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    activity = start(next);
                } else if (next != null) {
                    System.out.println("host: the app asks for " + next);
                }
            }
            print(activity);
        } finally {
            server.stop(0);
        }
    }

    private Activity start(Intent intent) throws Exception {
        System.out.println("host: start " + intent);
        // The named class must be an Activity; otherwise asSubclass throws ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start and resume and makes it visible, as a
        // launch would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        printLists(activity.getWindow().getDecorView());
    }

    private void printLists(View view) {
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            boolean shown = list.isShown();
            System.out.println("-- list " + list.getResources().getResourceEntryName(list.getId()) + (shown ? "" : " (hidden)"));
            // A shown list prints its laid-out rows; a hidden one the rows its adapter makes.
            int count = shown ? list.getChildCount() : list.getAdapter().getCount();
            for (int i = 0; i < count; i++) {
                StringBuilder texts = new StringBuilder();
                // getView with a null convertView builds a fresh row, so a hidden list still shows
                // what its adapter holds.
                collectTexts(shown ? list.getChildAt(i) : list.getAdapter().getView(i, null, list), texts);
                System.out.println("   " + texts);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Non-list groups are only descended into, so lists nested at any depth are found.
                printLists(group.getChildAt(i));
            }
        }
    }

    private void collectTexts(View view, StringBuilder texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            // Only visible TextViews count, and their texts are joined with " | ". A row with a
            // title and a date prints as "Title | Date".
            texts.append(texts.length() > 0 ? " | " : "").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        } else if (view != null && view.getClass().getSimpleName().equals("AdView")) {
            texts.append("[banner]");
        }
    }
}
