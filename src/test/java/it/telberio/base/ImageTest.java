/*
 * Checks that ImageLoader shows a remote image in an ImageView, fetches a URL only once while its
 * caches hold it, and leaves the view empty when the server has no such file. It also checks that
 * the application's onTerminate empties those caches. The steps depend on each other's hit counts,
 * so they must run in this order.
 */
package it.telberio.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.net.http.HttpResponseCache;
import android.widget.ImageView;

import it.telberio.base.utilities.ImageLoader;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Remote images, the file cache and the HTTP response cache. */
public class ImageTest extends AppTestBase {

    @Test
    public void imageIsShownThenReadFromTheFileCacheUntilTerminateClearsIt() throws Exception {
        files.put("/p.png", Files.readAllBytes(Paths.get("stubs/server/img/1.png")));
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        ImageLoader loader = MainApplication.getImageLoader();
        String url = "http://localhost:8765/p.png";
        // The later hit counts only show caching if the application has already installed an HTTP
        // response cache.
        assertNotNull(HttpResponseCache.getInstalled());

        ImageView first = new ImageView(app);
        loader.displayImage(url, first);
        pumpUntil(() -> first.getDrawable() != null);
        ImageView second = new ImageView(app);
        loader.displayImage(url, second);
        pumpUntil(() -> second.getDrawable() != null);
        // One hit for two displays, so the second view got its bitmap without a new request.
        assertEquals(1, hits("/p.png"));

        ImageView missing = new ImageView(app);
        loader.displayImage("http://localhost:8765/none.png", missing);
        pumpUntil(() -> hits("/none.png") == 1);
        // The hit alone does not mean the failed load is over; settle lets it end, so the null
        // drawable is final and not still pending.
        settle();
        assertNull(missing.getDrawable());

        app.onTerminate();
        ImageView third = new ImageView(app);
        loader.displayImage(url, third);
        pumpUntil(() -> third.getDrawable() != null);
        // A second hit shows that after onTerminate neither cache served the image.
        assertEquals(2, hits("/p.png"));
    }
}
