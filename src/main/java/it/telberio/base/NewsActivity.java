/*
 * Shows one news item in a list fragment, with an action-bar share action and an ad view. onCreate
 * reads the News and Section from the launching Intent and takes the title from the section. It
 * adds a PlaceholderFragment only on first creation, because the fragment manager restores it
 * afterwards. The share text joins the news title and a link that config.SharingBaseURL can
 * replace. PlaceholderFragment gives the News to a NewsDetailAdapter, forwards pause, resume and
 * destroy to it, and on row clicks opens the photo slideshow or the first video's URL.
 */
package it.telberio.base;

import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ShareActionProvider;

import it.telberio.base.adapter.NewsDetailAdapter;
import it.telberio.base.datasource.DataSourceRow;
import it.telberio.base.model.Config;
import it.telberio.base.model.News;
import it.telberio.base.model.PhotoGallery;
import it.telberio.base.model.Section;
import it.telberio.base.model.Video;
import it.telberio.base.model.VideoGallery;
import it.telberio.base.utilities.Utils;

import java.net.URL;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class NewsActivity extends AdvActivity {
    // constants
    public static final String EXTRA_NEWS = "EXTRA_NEWS";
    /**
     * These keys must match what the launching code puts in the Intent; the News is read as a
     * Parcelable, the Section as a Serializable.
     */
    public  static final String EXTRA_SECTION = "SECTION_EXTRA";

    // internal vars
    private News mNews;
    private Section mSection;
    /**
     * Set in onCreateOptionsMenu; null before the menu exists.
     */
    private ShareActionProvider mShareActionProvider;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the default font configured in
        // MainApplication to views inflated here.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        // show up button
        getActionBar().setDisplayHomeAsUpEnabled(true);

        mNews = getIntent().getParcelableExtra(EXTRA_NEWS);
        mSection = (Section)getIntent().getSerializableExtra(EXTRA_SECTION);

        if (mSection != null) {
            setTitle(mSection.getTitle());
        }

        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, PlaceholderFragment.newInstance(mNews))
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .commit();
        }

        createAdView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.news, menu);

        MenuItem shareItem = menu.findItem(R.id.action_sharing);
        mShareActionProvider = (ShareActionProvider) shareItem.getActionProvider();

        // Set the share intent of the share action provider
        Intent sharedIntent = getDefaultIntent();
        // Without a News no share intent is built, so the share item is hidden instead of offering
        // an empty share.
        if (sharedIntent != null) {
            mShareActionProvider.setShareIntent(sharedIntent);
        } else {
            shareItem.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Up behaves like Back and returns to whichever screen launched this one.
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    // private methods
    private Intent getDefaultIntent() {
        Intent intent = null;
        News unNews = getNews();
        if (unNews != null) {
            Config config = ((MainApplication)getApplication()).getConfig();
            // shareURL starts as the news's own sharing string and is replaced by any non-null URL
            // that config.getURL returns for config.SharingBaseURL when given that string.
            String shareURL = unNews.getURLSharingString();

            if (Config.isValid(config)) {
                URL sharingBaseURL = config.getURL("config.SharingBaseURL", shareURL);
                if (sharingBaseURL != null) {
                    shareURL = sharingBaseURL.toString();
                }
            }

            // The message is the title, a blank line, then the link, so a title "Budget approved"
            // shows on top with the link two lines below.
            String message = String.format("%s\n\n%s", unNews.getTitle(), shareURL);

            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, getNews().getTitle());
            intent.putExtra(Intent.EXTRA_TEXT, message);
        }

        return intent;
    }

    public News getNews() {
        return mNews;
    }
    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends ListFragment {
        // constants
        private static final String ARG_NEWS = "NEWS";

        // public methods
        public static PlaceholderFragment newInstance(News unNews) {
            // Passing the News through arguments lets the fragment be rebuilt after recreation,
            // when the system restores arguments but no constructor values.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putParcelable(ARG_NEWS, unNews);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The adapter is created in onCreate, before any view exists, so the lifecycle
            // callbacks below can rely on it being set.
            NewsDetailAdapter adapter = new NewsDetailAdapter(getActivity(), (News) getArguments().getParcelable(ARG_NEWS));
            setListAdapter(adapter);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_news, container, false);
        }

        @Override
        public void onDestroy() {
            NewsDetailAdapter adapter = (NewsDetailAdapter)getListAdapter();
            adapter.onDestroy();

            super.onDestroy();
        }

        @Override
        public void onPause() {
            NewsDetailAdapter adapter = (NewsDetailAdapter)getListAdapter();
            // The adapter is paused before super and resumed after super in onResume, so it acts
            // while the fragment is still active.
            adapter.onPause();

            super.onPause();
        }

        @Override
        public void onResume() {
            super.onResume();

            NewsDetailAdapter adapter = (NewsDetailAdapter)getListAdapter();
            adapter.onResume();
        }

        @Override
        public void onListItemClick(ListView listView, View view, int position, long id) {
            super.onListItemClick(listView, view, position, id);

            NewsDetailAdapter adapter = (NewsDetailAdapter)getListAdapter();
            DataSourceRow row = (DataSourceRow) adapter.getItem(position);
            // Every row's represented object is cast to News, so rows in this adapter must carry
            // the News itself.
            News unNews = (News)row.getRepresentedObject();

            switch(row.getType()) {
                case PHOTO_GALLERY: {
                    PhotoGallery pG = unNews.getPhotoGallery();
                    // Nothing happens when the news has no photo gallery.
                    if (pG != null) {
                        Intent openGallery = new Intent(getActivity(), SlideshowActivity.class);
                        openGallery.putExtra(SlideshowActivity.PHOTO_GALLERY_EXTRA, pG);

                        // The slideshow title prefers the gallery title, then the news title, and
                        // stays null if both are missing.
                        String title = null;
                        if (pG.getTitle() != null) {
                            title = pG.getTitle();
                        } else if (unNews.getTitle() != null) {
                            title = unNews.getTitle();
                        }
                        openGallery.putExtra("title", title);
                        startActivity(openGallery);
                        // The custom enter and exit animations must be set right after
                        // startActivity to replace the default transition.
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_up_out);
                    }
                }
                break;

                case VIDEO_GALLERY: {
                    VideoGallery vG = unNews.getVideoGallery();
                    // Only the first video is opened; a missing gallery or an empty list does
                    // nothing.
                    if (vG != null && vG.getVideoList().size()>0) {
                        Video video = vG.getVideoList().get(0);
                        if (video != null) {
                            // When the package named here is installed, its launcher activity is
                            // started with the video URL as data; otherwise
                            // Utils.openAppInPlayStore is called with the same package name.
                            if(Utils.isAppInstalled(getActivity(), "com.android.chrome")) {
                                try {
                                    Intent i = new Intent(Intent.ACTION_MAIN);
                                    i.setComponent(ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main"));
                                    i.addCategory(Intent.CATEGORY_LAUNCHER);
                                    i.setData(Uri.parse(video.getURLString()));
                                    startActivity(i);
                                } catch (ActivityNotFoundException e) {
                                    // Chrome is probably not installed
                                }
                            } else {
                                Utils.openAppInPlayStore(getActivity(), "com.android.chrome");
                            }
                        }
                    }

                }
                break;

                // Other row types do nothing on click.
                default:
                    break;
            }
        }
    }
}
