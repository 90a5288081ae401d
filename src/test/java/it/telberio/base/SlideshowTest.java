package it.telberio.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import it.telberio.base.model.PhotoGallery;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Jobs 5 and 7: the photo slideshow and the gallery section. */
public class SlideshowTest extends AppTestBase {

    @Test
    public void slideshowPagesThroughThePhotosAndATapTogglesTheControls() throws Exception {
        NewsActivity news = openFirstNews();
        ((ListView) news.findViewById(android.R.id.list)).performItemClick(null, 4, 4);
        SlideshowActivity slideshow = next(news, SlideshowActivity.class);
        settle();

        assertEquals("Pics", slideshow.getTitle());
        assertEquals("01/03 P1 D1", texts(slideshow));
        ViewPager pager = slideshow.findViewById(R.id.pager);
        pager.setCurrentItem(2);
        // The third photo has no description.
        assertEquals("03/03 P3 ", texts(slideshow));
        assertEquals(View.GONE, slideshow.findViewById(android.R.id.text2).getVisibility());

        pager.getChildAt(0).performClick();
        settle();
        assertFalse(slideshow.getActionBar().isShowing());
        pager.getChildAt(0).performClick();
        settle();
        assertTrue(slideshow.getActionBar().isShowing());
    }

    @Test
    public void gallerySectionListsTheFeedsGalleriesAndOpensTheChosenOne() throws Exception {
        MainActivity main = startMain();
        ((ListView) main.findViewById(R.id.drawer)).performItemClick(null, 2, 2);
        settle();

        assertEquals("Photos", main.getTitle());
        ListView list = main.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Album", ((PhotoGallery) list.getAdapter().getItem(0)).getTitle());

        list.performItemClick(null, 0, 0);
        SlideshowActivity slideshow = next(main, SlideshowActivity.class);
        assertEquals("01/03 A1 ", texts(slideshow));
        assertTrue(ShadowLog.getLogsForTag("comScore").stream().anyMatch(log -> log.msg.equals("view {name=app.photos}")));
    }

    private static String texts(SlideshowActivity slideshow) {
        return ((TextView) slideshow.findViewById(R.id.pageNumber)).getText() + " "
                + ((TextView) slideshow.findViewById(android.R.id.text1)).getText() + " "
                + ((TextView) slideshow.findViewById(android.R.id.text2)).getText();
    }
}
