/*
 * Runs the main activity against the stubbed feed through the app test base and checks four
 * things. The news list and its gallery pager open the chosen NewsActivity, and an empty feed
 * shows a retry view. Sync and a returning network download the feed again. The news detail shows
 * its rows, share text, video handling and banners. Several tests rely on the row layout of the
 * stub feed: a four-item gallery row, the remaining news, and a home-middle banner.
 */
package it.telberio.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ShareActionProvider;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import it.telberio.base.datasource.DataSourceRow;
import it.telberio.base.model.AdvItem;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The news feed section, the news detail, video and banners. */
public class NewsFeedTest extends AppTestBase {

    @Test
    public void newsFeedListsTheFeedAndOpensTheChosenNews() throws Exception {
        MainActivity main = startMain();
        ListView list = main.findViewById(android.R.id.list);

        // The gallery of the first four, the rest, and the banner at the end.
        assertEquals(4, list.getAdapter().getCount());
        // Row 0 holds the gallery: one pager page per grouped news, and one indicator icon per
        // page.
        ViewPager pager = list.getChildAt(0).findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        ViewGroup icons = (ViewGroup) ((ViewGroup) list.getChildAt(0).findViewById(R.id.pageIndicator)).getChildAt(0);
        assertEquals(4, icons.getChildCount());
        View firstPage = pager.getChildAt(0);
        assertEquals("First news", ((TextView) firstPage.findViewById(android.R.id.text1)).getText().toString());

        // A tap on a pager page opens that news, here the one with id "1".
        firstPage.performClick();
        assertEquals("1", next(main, NewsActivity.class).getNews().getId());

        // List position 1 is the fifth news, because the first four sit inside the gallery row.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("Fifth", next(main, NewsActivity.class).getNews().getTitle());
    }

    @Test
    public void emptyFeedShowsNoContentWhoseRetryButtonDownloadsAgain() throws Exception {
        // "<localws/>" parses, but it has no result page, so the section treats the feed as empty.
        put("/feed.xml", "<localws/>");
        MainActivity main = startMain();
        View noContent = main.findViewById(R.id.no_content);
        ListView list = main.findViewById(android.R.id.list);
        assertEquals(View.VISIBLE, noContent.getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        put("/feed.xml", resource("feed.xml"));
        main.findViewById(R.id.retry_button).performClick();
        // A second hit proves the retry button started a new download and did not reuse the failed
        // result.
        pumpUntil(() -> hits("/feed.xml") == 2);
        settle();
        assertEquals(View.GONE, noContent.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void syncItemAndTheReturningNetworkDownloadAgain() throws Exception {
        MainActivity main = startMain();
        assertEquals(1, hits("/feed.xml"));
        assertTrue(menu(main).findItem(R.id.action_sync).isVisible());
        ListAdapter rows = ((ListView) main.findViewById(android.R.id.list)).getAdapter();
        // A one-element array lets the anonymous observer record the count from inside its
        // callback.
        int[] told = new int[1];
        rows.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                told[0] = rows.getCount();
            }
        });

        shadowOf(main).clickMenuItem(R.id.action_sync);
        pumpUntil(() -> hits("/feed.xml") == 2);
        settle();
        // The list's observers are told the new rows' count.
        assertEquals(4, told[0]);

        // Going offline and back online is what triggers the third download; a single online event
        // would not be a change.
        setNetwork(false);
        setNetwork(true);
        pumpUntil(() -> hits("/feed.xml") == 3);
    }

    @Test
    public void newsDetailShowsItsRowsAndSharesTheTitleWithTheResolvedAddress() throws Exception {
        NewsActivity news = openFirstNews();
        ListView rows = news.findViewById(android.R.id.list);

        List<DataSourceRow.Type> types = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            types.add(((DataSourceRow) rows.getAdapter().getItem(i)).getType());
        }
        // The banner row sits right after the title. The later tests use these positions: 1 is the
        // banner, 4 the photo gallery and 5 the video gallery.
        assertEquals("[TITLE, ADV, SUMMARY, BODY, PHOTO_GALLERY, VIDEO_GALLERY, SEPARATOR]", types.toString());
        View title = rows.getChildAt(0);
        assertEquals("First news", ((TextView) title.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Published on 01/12/2026", ((TextView) title.findViewById(R.id.dateView)).getText().toString());
        // The detail screen keeps the section's title and not the news title.
        assertEquals("Home", news.getTitle());

        ShareActionProvider provider = (ShareActionProvider) menu(news).findItem(R.id.action_sharing).getActionProvider();
        // ShareActionProvider keeps its share intent in the ActivityChooserModel keyed by its
        // history file name. The provider has no getter, so the intent is read back by reflection.
        Object model = ReflectionHelpers.callStaticMethod(Class.forName("android.widget.ActivityChooserModel"), "get",
                ReflectionHelpers.ClassParameter.from(android.content.Context.class, news),
                ReflectionHelpers.ClassParameter.from(String.class, ReflectionHelpers.getField(provider, "mShareHistoryFileName")));
        Intent share = ReflectionHelpers.callInstanceMethod(model, "getIntent");
        // The share text is the raw title, markup included, then a blank line and the relative
        // "n/1.html" resolved against the configured share base.
        assertEquals("First <i>news</i>\n\nhttp://share.example/base/n/1.html", share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(news).clickMenuItem(android.R.id.home);
        assertTrue(news.isFinishing());
    }

    @Test
    public void videoRowOpensChromeOrElseChromesStorePage() throws Exception {
        NewsActivity news = openFirstNews();
        ListView rows = news.findViewById(android.R.id.list);

        // Position 5 is the video gallery row; without Chrome installed the tap opens Chrome's
        // store page instead.
        rows.performItemClick(null, 5, 5);
        assertEquals("market://details?id=com.android.chrome", shadowOf(news).getNextStartedActivity().getDataString());

        PackageInfo chrome = new PackageInfo();
        chrome.packageName = "com.android.chrome";
        // Once Chrome is installed, the same tap starts Chrome's main activity directly with the
        // video URL.
        shadowOf(news.getPackageManager()).installPackage(chrome);
        rows.performItemClick(null, 5, 5);
        Intent video = shadowOf(news).getNextStartedActivity();
        assertEquals("com.android.chrome.Main", video.getComponent().getClassName());
        assertEquals("http://video.example/1", video.getDataString());
    }

    @Test
    public void bannersShowOnlyWhenTheConfigAllowsThem() throws Exception {
        MainActivity main = startMain();
        ListView list = main.findViewById(android.R.id.list);
        // With ads on, the six-news feed gives the gallery, two news and the home-middle banner at
        // position 3.
        assertEquals("home-middle", ((AdvItem) list.getAdapter().getItem(3)).getKey());
        list.performItemClick(list.getChildAt(0), 0, 0);
        NewsActivity news = next(main, NewsActivity.class);
        // In the detail screen the banner is added to the content view next to the list, as its
        // second child.
        assertTrue(((ViewGroup) news.findViewById(android.R.id.content)).getChildAt(1) instanceof AdView);
        List<String> calls = ShadowLog.getLogsForTag("AdView").stream().map(log -> log.msg).collect(Collectors.toList());
        // The banner was both loaded and resumed with its unit.
        assertTrue(calls.contains("loadAd u/own"));
        assertTrue(calls.contains("resume u/own"));

        put("/config.json", resource("config.json").replace("\"SuppressAdvertising\": false", "\"SuppressAdvertising\": true"));
        main = startMain();
        list = main.findViewById(android.R.id.list);
        // With ads suppressed, the same feed gives three rows and none of them is a banner.
        assertEquals(3, list.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            assertTrue(!(list.getAdapter().getItem(i) instanceof AdvItem));
        }
        list.performItemClick(list.getChildAt(0), 0, 0);
        news = next(main, NewsActivity.class);
        assertEquals(1, ((ViewGroup) news.findViewById(android.R.id.content)).getChildCount());
        // The detail list loses its banner row, leaving six of the seven rows.
        assertEquals(6, ((ListView) news.findViewById(android.R.id.list)).getAdapter().getCount());

        // Banners whose size the config leaves out stay empty rows.
        put("/config.json", resource("config.json").replace("\"size\"", "\"unused\""));
        main = startMain();
        list = main.findViewById(android.R.id.list);
        // Position 3 is still a banner row, but with no size its container gets no AdView.
        assertEquals(0, ((ViewGroup) list.getAdapter().getView(3, null, list).findViewById(R.id.adv_container)).getChildCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        news = next(main, NewsActivity.class);
        assertEquals(1, ((ViewGroup) news.findViewById(android.R.id.content)).getChildCount());
        ListView rows = news.findViewById(android.R.id.list);
        // The detail keeps its banner row at position 1 with an empty container, and adds no
        // AdView beside the list.
        assertEquals(0, ((ViewGroup) rows.getAdapter().getView(1, null, rows).findViewById(R.id.adv_container)).getChildCount());
    }
}
