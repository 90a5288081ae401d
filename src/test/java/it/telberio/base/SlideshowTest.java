/*
 * Opens the photo slideshow from a news detail and from the gallery section, and checks the page
 * number, title and description texts. It also checks that a tap on a page toggles the action bar,
 * including on pages rebuilt after a simulated rotation. The gallery section's slideshow also
 * reports a comScore view and copes with a gallery that has no photos.
 */
package it.telberio.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import it.telberio.base.model.PhotoGallery;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The photo slideshow and the gallery section. */
public class SlideshowTest extends AppTestBase {

    @Test
    public void slideshowPagesThroughThePhotosAndATapTogglesTheControls() throws Exception {
        NewsActivity news = openFirstNews();
        ((ListView) news.findViewById(android.R.id.list)).performItemClick(null, 4, 4);
        // The tap above was on position 4 of the detail list, the photo gallery row.
        SlideshowActivity slideshow = next(news, SlideshowActivity.class);
        settle();

        assertEquals("Pics", slideshow.getTitle());
        // texts joins the page counter, zero-padded as current/total, then the title and the
        // description.
        assertEquals("01/03 P1 D1", texts(slideshow));
        ViewPager pager = slideshow.findViewById(R.id.pager);
        pager.setCurrentItem(2);
        // The third photo has no description.
        assertEquals("03/03 P3 ", texts(slideshow));
        // The description view is hidden, not just emptied, when a photo has none.
        assertEquals(View.GONE, slideshow.findViewById(android.R.id.text2).getVisibility());

        // Each tap flips the action bar, so two taps bring it back.
        pager.getChildAt(0).performClick();
        settle();
        assertFalse(slideshow.getActionBar().isShowing());
        pager.getChildAt(0).performClick();
        settle();
        assertTrue(slideshow.getActionBar().isShowing());

        // After a rotation the pages that the system recreates still show their photo and toggle.
        files.put("/1.png", Files.readAllBytes(Paths.get("stubs/server/img/1.png")));
        // Served here so the recreated pages can load their bitmaps.
        files.put("/2.png", Files.readAllBytes(Paths.get("stubs/server/img/2.png")));
        // A fresh controller with the same intent is recreated, so its pages are restored by the
        // fragment manager and not built by the pager.
        ActivityController<SlideshowActivity> rotated = Robolectric.buildActivity(SlideshowActivity.class, slideshow.getIntent()).setup();
        rotated.recreate();
        settle();
        List<Fragment> pages = rotated.get().getFragmentManager().getFragments();
        // Clicks are checked only after every restored page has its drawable.
        pumpUntil(() -> pages.stream().allMatch(page -> ((ImageView) page.getView()).getDrawable() != null));
        for (Fragment page : pages) {
            // Each tap is compared with the state just before it, since the taps keep flipping the
            // same action bar.
            boolean showing = rotated.get().getActionBar().isShowing();
            page.getView().performClick();
            settle();
            assertEquals(!showing, rotated.get().getActionBar().isShowing());
        }
    }

    @Test
    public void gallerySectionListsTheFeedsGalleriesAndOpensTheChosenOne() throws Exception {
        MainActivity main = startMain();
        ((ListView) main.findViewById(R.id.drawer)).performItemClick(null, 2, 2);
        settle();

        // Entry 2 is the gallery section; it lists the feed's one photo gallery.
        assertEquals("Photos", main.getTitle());
        ListView list = main.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Album", ((PhotoGallery) list.getAdapter().getItem(0)).getTitle());

        list.performItemClick(null, 0, 0);
        SlideshowActivity slideshow = next(main, SlideshowActivity.class);
        assertEquals("01/03 A1 ", texts(slideshow));
        // The gallery section reports a comScore view with its own name.
        assertTrue(ShadowLog.getLogsForTag("comScore").stream().anyMatch(log -> log.msg.equals("view {name=app.photos}")));

        // A gallery without photos opens with empty texts.
        put("/feed.xml", resource("feed.xml").replaceAll("(?s)<lista_foto>\\s*<foto strillo=\"true\"><titolo>A1.*</lista_foto>", "<lista_foto/>"));
        ((ListView) main.findViewById(R.id.drawer)).performItemClick(null, 2, 2);
        settle();
        ((ListView) main.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        // All three texts are empty, so only the two joining spaces remain.
        assertEquals("  ", texts(next(main, SlideshowActivity.class)));
    }

    /**
     * The single spaces are always added, so an empty field still leaves its separator.
     */
    private static String texts(SlideshowActivity slideshow) {
        return ((TextView) slideshow.findViewById(R.id.pageNumber)).getText() + " "
                + ((TextView) slideshow.findViewById(android.R.id.text1)).getText() + " "
                + ((TextView) slideshow.findViewById(android.R.id.text2)).getText();
    }
}
