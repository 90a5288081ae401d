/*
 * Unit tests, run without the app test base, for the model layer. Config walks dotted keys and
 * converts types, and Localws parses the XML feed. News survives a parcel round trip. Section
 * picks its type, layout and icon, and AdvItem reads its banner settings. NewsListAdapter lays
 * news and banners out in rows. The two helpers turn inline JSON and XML strings into model
 * objects, and rows flattens an adapter into a comparable string.
 */
package it.telberio.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Parcel;
import android.widget.ListView;

import com.google.android.gms.ads.AdSize;

import it.telberio.base.adapter.NewsListAdapter;
import it.telberio.base.model.AdvItem;
import it.telberio.base.model.Config;
import it.telberio.base.model.Localws;
import it.telberio.base.model.News;
import it.telberio.base.model.Section;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Config, the feed parser, parcels, Section, AdvItem and the news rows. */
@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    /**
     * The JSON uses single quotes, which the org.json parser accepts, so the test strings need no
     * escaping.
     */
    private static Config config(String json) throws Exception {
        return new Config(new JSONObject(json));
    }

    /**
     * The string is encoded as UTF-8 bytes because loadFromInputStream reads a stream, not text.
     */
    private static Localws parse(String xml) {
        return Localws.loadFromInputStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void configWalksDottedKeysAndConvertsTypes() throws Exception {
        // The values cover each conversion path: "12" is a numeric string, "twelve" is not
        // numeric, 2.9 is a float, "true" is a string boolean, 1 is a numeric boolean, plus an
        // explicit null and a mixed array.
        Config c = config("{'a': {'b': {'c': 1}}, 'a.b': 'flat', 'n': '12', 'x': 'twelve', 'f': 2.9, 't': 'true',"
                + " 'one': 1, 'nil': null, 'list': [{'k': 'v'}, 2], 'url': 'http://h/p/q', 'bad': 'no url'}");

        assertEquals(1, c.get("a.b.c"));
        // A literal key with dots wins over the walk.
        assertEquals("flat", c.get("a.b"));
        // A walk that misses a middle key ("z") gives null and does not throw.
        assertNull(c.get("a.z.c"));
        // getConfig("a") returns a Config rooted at "a", so "b.c" walks on from there and reaches
        // 1.
        assertEquals(1, c.getConfig("a").getInt("b.c"));
        assertEquals(Integer.valueOf(12), c.getInteger("n"));
        assertNull(c.getInteger("x"));
        // The float 2.9 becomes 2, so getInt truncates and does not round.
        assertEquals(2, c.getInt("f"));
        // A missing key gives 0 from getInt, while getInteger gives null for a non-numeric value.
        assertEquals(0, c.getInt("missing"));
        assertTrue(c.getBoolean("t"));
        // A numeric 1 counts as true, as the string "true" does.
        assertTrue(c.getBoolean("one"));
        assertTrue(c.getBoolean("missing", true));
        assertNull(c.get("nil"));
        // Objects inside a JSON array come back as Maps.
        assertEquals("v", ((Map<?, ?>) c.getList("list").get(0)).get("k"));
        // "a" holds an object, not an array, so getList gives null.
        assertNull(c.getList("a"));
        assertEquals("http://h/p/r", c.getURL("url", "r").toString());
        // A value that is not a URL gives null and no exception.
        assertNull(c.getURL("bad"));
        assertFalse(Config.isValid(new Config((JSONObject) null)));
    }

    @Test
    public void parserReadsTheFeedSkippingUnknownElementsAndBadDates() throws Exception {
        // The feed resource holds six news and also some unknown elements and an unparsable date,
        // which the parser must skip.
        Localws localws = Localws.loadFromInputStream(getClass().getResourceAsStream("/server/feed.xml"));
        List<News> news = localws.getResultPage().getResultSet().getNewsList();

        assertEquals(6, news.size());
        News first = news.get(0);
        // Inline markup in the title stays as literal text.
        assertEquals("First <i>news</i>", first.getTitle());
        assertEquals(1796119200000L, first.getDate().getTime());
        assertEquals("Sport", first.getCategory());
        assertEquals(3, first.getPhotos().size());
        assertEquals("P1", first.getMainPhoto().getTitle());
        assertEquals("http://video.example/1", first.getVideos().get(0).getURLString());
        assertEquals("Second", news.get(1).getTitle());
        // The item with a bad date is kept, only with a null date.
        assertNull(news.get(1).getDate());
        assertNull(news.get(2).getSummary());
        // The photo gallery page's version is read as a float.
        assertEquals(2.5f, localws.getPhotoGalleryResultPage().getVersion(), 0);
        assertEquals("Album", localws.getPhotoGalleryResultPage().getResultSet().getPhotoGalleryList().get(0).getTitle());

        // A document whose root is not localws gives no Localws at all.
        assertNull(parse("<other/>"));
        // An empty result set element leaves the result set null, not an empty list.
        assertNull(parse("<localws><notizievirgilio_resultpage><notizievirgilio_resultset/>"
                + "</notizievirgilio_resultpage></localws>").getResultPage().getResultSet());
    }

    @Test
    public void newsSurvivesAParcelWithItsGalleries() throws Exception {
        News news = Localws.loadFromInputStream(getClass().getResourceAsStream("/server/feed.xml"))
                .getResultPage().getResultSet().getNewsList().get(0);

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(news, 0);
        // The position is rewound before reading; otherwise readParcelable would start after the
        // written data.
        parcel.setDataPosition(0);
        News copy = parcel.readParcelable(News.class.getClassLoader());

        assertEquals(news.getTitle(), copy.getTitle());
        assertEquals(news.getDate(), copy.getDate());
        assertEquals("Sport", copy.getCategory());
        // The sharing URL stays relative after the parcel; NewsFeedTest shows it joined to a share
        // base only when shared.
        assertEquals("n/1.html", copy.getURLSharingString());
        assertEquals("Pics", copy.getPhotoGallery().getTitle());
        assertEquals(3, copy.getPhotos().size());
        assertEquals("D1", copy.getMainPhoto().getDescription());
        assertEquals("http://localhost:8765/3.png", copy.getPhotos().get(2).getURLString());
        assertEquals("Clips", copy.getVideoGallery().getTitle());
        assertEquals("Clip", copy.getVideos().get(0).getTitle());
        assertEquals("http://localhost:8765/2.png", copy.getVideos().get(0).getThumbnailURLString());
    }

    @Test
    public void sectionTakesItsTypeLayoutAndIconFromTheService() throws Exception {
        // Type and layout are matched without regard to case ("NewsFeed" gives NEWSFEED). At the
        // default density the mdpi entry of iconURLs wins over iconURL, and trackingId "HomePage"
        // makes the section the home page.
        Section feed = new Section(RuntimeEnvironment.getApplication(), config("{'type': 'NewsFeed', 'layout': 'grid',"
                + " 'iconURL': 'i', 'iconURLs': {'android': {'mdpi': 'm', 'hdpi': 'h'}}, 'trackingId': 'HomePage'}"));
        assertEquals(Section.Type.NEWSFEED, feed.getType());
        assertEquals(Section.Layout.GRID, feed.getLayout());
        assertEquals("m", feed.getIconURLString());
        assertEquals(NewsListFragment.class.getName(), feed.getFragmentClassName());
        assertTrue(feed.isHomePage());

        // Unknown names fall back: "radio" gives UNDEFINED with no fragment, "tiles" gives FLAT,
        // and without iconURLs the plain iconURL is used.
        Section odd = new Section(RuntimeEnvironment.getApplication(), config("{'type': 'radio', 'layout': 'tiles', 'iconURL': 'i'}"));
        assertEquals(Section.Type.UNDEFINED, odd.getType());
        assertEquals(Section.Layout.FLAT, odd.getLayout());
        assertEquals("i", odd.getIconURLString());
        assertNull(odd.getFragmentClassName());
        assertEquals(GalleryFragment.class.getName(), new Section(RuntimeEnvironment.getApplication(), config("{'type': 'gallery'}")).getFragmentClassName());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "hdpi")
    public void sectionPrefersTheIconOfTheScreenDensityThenMdpi() throws Exception {
        // Under the hdpi qualifier the hdpi icon is chosen; the second config has no hdpi entry,
        // so it falls back to mdpi.
        assertEquals("h", new Section(RuntimeEnvironment.getApplication(),
                config("{'type': 'web', 'iconURLs': {'android': {'mdpi': 'm', 'hdpi': 'h'}}}")).getIconURLString());
        assertEquals("m", new Section(RuntimeEnvironment.getApplication(),
                config("{'type': 'web', 'iconURLs': {'android': {'mdpi': 'm'}}}")).getIconURLString());
    }

    @Test
    public void advItemReadsItsUnitAndSizeUnlessAdsAreSuppressed() throws Exception {
        // Banner settings sit under config.GoogleAdConfig.android.<key>. "300 x 250" parses with
        // spaces around the x, and "w" has a width but no height.
        Config ads = config("{'config': {'GoogleAdConfig': {'android': {'k': {'ad-unit': 'u', 'size': '300 x 250'},"
                + " 'w': {'size': '728'}}}}}");
        AdSize size = new AdvItem("k").getAdSize(ads);
        assertEquals(300, size.getWidth());
        assertEquals(250, size.getHeight());
        assertEquals("u", new AdvItem("k").getAdUnitId(ads));
        // A size without a height gives no AdSize.
        assertNull(new AdvItem("w").getAdSize(ads));

        // With SuppressAdvertising true, both unit and size are null even though the key is fully
        // configured.
        Config off = config("{'config': {'SuppressAdvertising': true, 'GoogleAdConfig': {'android': {'k': {'ad-unit': 'u', 'size': '1x1'}}}}}");
        assertNull(new AdvItem("k").getAdUnitId(off));
        assertNull(new AdvItem("k").getAdSize(off));
    }

    @Test
    public void newsRowsMakeAGalleryOfFourTheHomePatternAndBanners() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // The adapter reads its banner keys from the application's config, so that config must be
        // set before any adapter is built.
        app.setConfig(config(AppTestBase.resource("config.json")));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<News> news = new ArrayList<>();
        // Thirteen untitled-apart-from-title news, enough to reach the banner positions of both
        // layouts.
        for (int i = 1; i <= 13; i++) {
            News item = new News();
            item.setTitle("n" + i);
            news.add(item);
        }
        Section home = new Section(app, config("{'type': 'newsfeed', 'layout': 'home'}"));
        Section flat = new Section(app, config("{'type': 'newsfeed'}"));

        NewsListAdapter homeRows = new NewsListAdapter(activity, activity.getFragmentManager(), home, news, null);
        // HOME: the first four form one gallery row, then n5 to n7, the home-middle banner, n8,
        // then n9 wrapped alone in a list row, then plain rows. That makes 11 rows from 13 news.
        assertEquals("[[n1, n2, n3, n4], n5, n6, n7, home-middle, n8, [n9], n10, n11, n12, n13]", rows(homeRows));
        // The flat layout uses the same gallery and a section-middle banner after n7. It adds
        // section-bottom before the last news and wraps no single item.
        assertEquals("[[n1, n2, n3, n4], n5, n6, n7, section-middle, n8, n9, n10, n11, n12, section-bottom, n13]",
                rows(new NewsListAdapter(activity, activity.getFragmentManager(), flat, news, null)));

        // On HOME every fifth position after the banner's, from 2, has no image.
        ListView parent = new ListView(activity);
        // Each getView is called with a null convertView, so every row is freshly inflated and the
        // image check is not affected by recycling.
        assertNull(homeRows.getView(2, null, parent).findViewById(R.id.imageView));
        assertNotNull(homeRows.getView(7, null, parent).findViewById(R.id.imageView));
        assertNull(homeRows.getView(8, null, parent).findViewById(R.id.imageView));

        // The replace needs the exact text "\"SuppressAdvertising\": false" in config.json; with
        // other spacing it would change nothing and ads would stay on.
        app.setConfig(config(AppTestBase.resource("config.json").replace("\"SuppressAdvertising\": false", "\"SuppressAdvertising\": true")));
        // With three news and ads off, no gallery row is made and no banner is inserted.
        assertEquals("[n1, n2, n3]", rows(new NewsListAdapter(activity, activity.getFragmentManager(), home, news.subList(0, 3), null)));
    }

    /**
     * Banners are printed by key and gallery rows by their List's toString, so a whole layout
     * compares as one string.
     */
    private static String rows(NewsListAdapter adapter) {
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object row = adapter.getItem(i);
            rows.add(row instanceof AdvItem ? ((AdvItem) row).getKey() : row);
        }
        return rows.toString();
    }
}
