/*
 * Opens drawer entries of the main activity and checks what each section type does. A web section
 * loads its page into a WebView, an app section opens the store page or the installed app, and a
 * share section sends a text intent. The entry numbers follow the section order of the stub
 * config.
 */
package it.telberio.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

/** The web, app and share sections. */
public class SectionsTest extends AppTestBase {

    /**
     * The drawer click is followed by settle so that the chosen section has finished switching
     * before the caller inspects it.
     */
    private MainActivity choose(int entry) throws Exception {
        MainActivity main = startMain();
        ((ListView) main.findViewById(R.id.drawer)).performItemClick(null, entry, entry);
        settle();
        return main;
    }

    @Test
    public void webSectionLoadsItsAddress() throws Exception {
        // Entry 3 is the web section; its WebView is the first child of the fragment container.
        MainActivity main = choose(3);

        assertEquals("Site", main.getTitle());
        WebView web = (WebView) ((ViewGroup) main.findViewById(R.id.container)).getChildAt(0);
        assertEquals("http://localhost:8765/page.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void appSectionOpensItsStorePageOrTheInstalledApp() throws Exception {
        // Entry 4 is the app section; while the package is missing it opens the package's store
        // page.
        MainActivity main = choose(4);
        assertEquals("market://details?id=com.example.other", shadowOf(main).getNextStartedActivity().getDataString());

        ShadowPackageManager packages = shadowOf(main.getPackageManager());
        // Installing the package alone is not enough: the launch intent resolves only once an
        // activity carries a MAIN and LAUNCHER filter.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        packages.installPackage(other);
        ComponentName launcher = new ComponentName("com.example.other", "com.example.other.Start");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);

        ((ListView) main.findViewById(R.id.drawer)).performItemClick(null, 4, 4);
        // The same entry now starts the other app's launcher activity.
        assertEquals(launcher, shadowOf(main).getNextStartedActivity().getComponent());
    }

    @Test
    public void shareSectionSharesTheAppAsPlainText() throws Exception {
        // Entry 5 is the share section, which starts its share intent at once.
        MainActivity main = choose(5);

        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The text ends with the store details path for this app's own package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=it.telberio.base"));
    }
}
