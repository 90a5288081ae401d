/*
 * Covers the start of the app. The splash screen downloads the config with retries and waits for
 * the network, then opens the main activity. The main activity shows the config's sections in the
 * drawer. It also covers connectivity listeners and the warning toast, comScore setup from the
 * config, and the default font. Download attempts are counted as server hits, and the splash tests
 * depend on how many tries are made.
 */
package it.telberio.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import it.telberio.base.model.Section;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The start, the drawer, connectivity, tracking and the font. */
public class StartTest extends AppTestBase {

    @Test
    public void configOpensMainWithItsSectionsInTheDrawer() throws Exception {
        MainActivity main = startMain();

        // UNDEFINED types are dropped; the hidden section stays out of the drawer only.
        assertEquals(7, ((MainApplication) main.getApplication()).getSections().size());
        ListView drawer = main.findViewById(R.id.drawer);
        assertEquals(6, drawer.getAdapter().getCount());
        assertEquals("Head", ((Section) drawer.getAdapter().getItem(0)).getTitle());
        // The "Head" entry is a header and cannot be chosen.
        assertFalse(drawer.getAdapter().isEnabled(0));
        assertTrue(drawer.getAdapter().isEnabled(1));
        // The first entry with a fragment is shown.
        assertEquals("Home", main.getTitle());

        // The drawer starts closed, and the home menu item opens it.
        assertFalse(drawer.isShown());
        shadowOf(main).clickMenuItem(android.R.id.home);
        assertTrue(drawer.isShown());
    }

    @Test
    public void splashRetriesAFailedDownloadAndOpensMainOnTheThirdTry() throws Exception {
        // An unparsable body counts as a failed try, just like a missing file.
        put("/config.json", "not json");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        pumpUntil(() -> hits("/config.json") == 2);

        put("/config.json", resource("config.json"));
        // The third try gets the valid config and opens the main activity.
        next(splash, MainActivity.class);
        assertEquals(3, hits("/config.json"));
    }

    @Test
    public void splashGivesUpAfterThreeTries() throws Exception {
        // With no config served, every try fails.
        files.remove("/config.json");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        pumpUntil(() -> hits("/config.json") == 3);
        // Two settles let any delayed retry or activity start run, so the null check is not early.
        settle();
        settle();

        assertEquals(3, hits("/config.json"));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void splashWaitsForTheNetworkAndIsDoneOnceMainOpens() throws Exception {
        // While offline the splash makes no request and waits.
        setNetwork(false);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        settle();
        assertEquals(0, hits("/config.json"));

        setNetwork(true);
        next(splash.get(), MainActivity.class);
        // Once the splash is destroyed, a returning network must not start another config
        // download.
        splash.pause().stop().destroy();

        setNetwork(false);
        setNetwork(true);
        settle();
        assertEquals(1, hits("/config.json"));
    }

    @Test
    public void connectivityBroadcastTellsListenersAndWarnsWhenTheNetworkGoes() throws Exception {
        List<Boolean> told = new ArrayList<>();
        // The listener gets each real change once: the repeated offline event is dropped.
        NetworkChangeReceiver.addListener(told::add);

        setNetwork(false);
        setNetwork(false);
        setNetwork(true);

        assertEquals(Arrays.asList(false, true), told);
        // Only losing the network shows a toast; coming back shows none.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(main().getString(R.string.config_not_reachable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void comScoreIsSetUpFromTheConfigAndSeesTheSectionShown() throws Exception {
        startMain();

        List<String> calls = ShadowLog.getLogsForTag("comScore").stream().map(log -> log.msg).collect(Collectors.toList());
        // The comScore customer id and start values come from the config.
        assertTrue(calls.contains("customerC2 42"));
        // Only string labels are passed on, with the app's version code.
        assertTrue(calls.contains("labels {site=t, iol_ap_ver=1}") || calls.contains("labels {iol_ap_ver=1, site=t}"));
        assertTrue(calls.contains("start {go=1}"));
        assertTrue(calls.contains("view {name=app.homepage}"));
    }

    @Test
    public void defaultFontIsApplied() throws Exception {
        MainActivity main = startMain();

        ListView drawer = main.findViewById(R.id.drawer);
        TextView title = drawer.getAdapter().getView(1, null, drawer).findViewById(android.R.id.text1);
        // The shadow typeface records the asset path it was loaded from, which is compared here.
        assertEquals("fonts/Roboto-Regular.ttf", shadowOf(title.getTypeface()).getFontDescription().getFamilyName());
    }

    private static MainApplication main() {
        return (MainApplication) org.robolectric.RuntimeEnvironment.getApplication();
    }
}
