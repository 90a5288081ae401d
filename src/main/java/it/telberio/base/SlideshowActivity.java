/*
 * Full-screen pager over the photos of a PhotoGallery passed in the intent, with a caption panel
 * and a page counter that follow the selected page. A SystemUiHider hides the system bars; tapping
 * a page toggles it, and its visibility callback slides the bottom controls in or out. updateText
 * reads the gallery back from the intent for each page, fills in title, description and counter,
 * and records a comScore view for the section taken from the intent.
 */
package it.telberio.base;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.comscore.analytics.comScore;

import it.telberio.base.adapter.SlideshowAdapter;
import it.telberio.base.model.Config;
import it.telberio.base.model.Photo;
import it.telberio.base.model.PhotoGallery;
import it.telberio.base.model.Section;
import it.telberio.base.util.SystemUiHider;

import java.util.HashMap;

public class SlideshowActivity extends Activity {

    /**
     * Flags passed to the {@link SystemUiHider} of this activity.
     */
    private static final int HIDER_FLAGS = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;

    /**
     * The instance of the {@link SystemUiHider} for this activity.
     */
    private SystemUiHider mSystemUiHider;
    private boolean mVisible;

    /**
     * Intent extra key for the Section used for tracking. When it is absent, no view is recorded.
     */
    public static final String EXTRA_SECTION = "section";
    private Section mSection;

    /**
     * Intent extra key for the Parcelable PhotoGallery. Without it the pager gets no adapter and
     * the title falls back to the app name.
     */
    public static final String PHOTO_GALLERY_EXTRA = "photo_gallery";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Follows the sensor, so the slideshow can turn to landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        setContentView(R.layout.activity_slideshow);

        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mSection = (Section)getIntent().getSerializableExtra(EXTRA_SECTION);

        PhotoGallery photoGallery = getIntent().getParcelableExtra(PHOTO_GALLERY_EXTRA);
        if (photoGallery != null) {
            setTitle(photoGallery.getTitle());
        }
        else {
            setTitle(getString(R.string.app_name));
        }

        final View controlsView = findViewById(R.id.fullscreen_content_controls);
        final ViewPager contentView = (ViewPager)findViewById(R.id.pager);

        View texts = findViewById(R.id.texts);

    	/* Set height to 1/3 of the longest screen side to better handle long titles/descriptions */
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Using the longest side keeps the text panel the same height in both orientations; a 1080
        // by 1920 screen gives 1920 / 3 = 640 pixels.
        int height = Math.max(size.x, size.y);

        // The cast requires the texts view to sit inside a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)texts.getLayoutParams();
        params.height = height / 3;
        texts.setLayoutParams(params);

        // Set up an instance of SystemUiHider to control the system UI for
        // this activity.
        mSystemUiHider = SystemUiHider.getInstance(this, contentView, HIDER_FLAGS);
        mSystemUiHider.setup();
        mSystemUiHider
                .setOnVisibilityChangeListener(new SystemUiHider.OnVisibilityChangeListener() {
                    // Cached values.
                    int mShortAnimTime;

                    @Override
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
                    public void onVisibilityChange(boolean visible) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                            // If the ViewPropertyAnimator API is available
                            // (Honeycomb MR2 and later), use it to animate the
                            // in-layout UI controls at the bottom of the
                            // screen.
                            if (mShortAnimTime == 0) {
                                // The animation time is fetched on the first animated callback and
                                // cached; a value of 0 means it has not been read yet.
                                mShortAnimTime = getResources().getInteger(
                                        android.R.integer.config_shortAnimTime);
                            }

                            // Hiding moves the controls down by their own height, off the bottom
                            // edge; showing moves them back to 0.
                            controlsView.animate()
                                    .translationY(visible ? 0 : controlsView.getHeight())
                                    .setDuration(mShortAnimTime);
                        } else {
                            // If the ViewPropertyAnimator APIs aren't
                            // available, simply show or hide the in-layout UI
                            // controls.
                            controlsView.setVisibility(visible ? View.VISIBLE : View.GONE);
                        }

                        mVisible = visible;
                    }
                });

        if (photoGallery != null) {
            // Each page's click listener toggles the system bars and, through the callback above,
            // the bottom controls.
            SlideshowAdapter adapter = new SlideshowAdapter(getFragmentManager(), photoGallery.getPhotoList(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSystemUiHider.toggle();
                }
            });

            contentView.setAdapter(adapter);
        }

        // Update the texts when the page changes
        contentView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                updateText(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The pager does not report its initial page as selected, so the texts and tracking for
        // page 0 are set here.
        updateText(0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The up arrow acts like Back; the item is still passed to the superclass, whose result is
        // returned.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Records a comScore page view named by the config prefix "config.TrackingPrefix.android"
     * followed by the section's tracking id. A null section, an empty or null id, an invalid
     * config or a missing prefix records nothing.
     */
    private void traceComScore(Section section) {
        if (section != null) {
            String trackingId = section.getTrackingId();
            if (trackingId != null) {
                if (trackingId.length() > 0) {

                    MainApplication application = (MainApplication)getApplication();

                    Config config = application.getConfig();
                    if (Config.isValid(config)) {

                        String trackingPrefix = config.getString("config.TrackingPrefix.android");
                        if (trackingPrefix != null) {

                            String track = trackingPrefix + trackingId;

                            HashMap<String, String> labels = new HashMap<String, String>();
                            labels.put("name", track);

                            comScore.view(labels);
                        }
                    }
                }
            }
        }
    }

    /**
     * Re-reads the gallery from the intent on each call. A position past the photo list, as in a
     * gallery without photos, leaves the texts as they are. Tracking is sent for every page shown,
     * including the first.
     */
    private void updateText(int position) {

        PhotoGallery photoGallery = getIntent().getParcelableExtra(PHOTO_GALLERY_EXTRA);
        if (photoGallery != null) {
            if (photoGallery.getPhotoList() != null && position < photoGallery.getPhotoList().size()) {

                Photo photo = photoGallery.getPhotoList().get(position);

                // Text 1
                TextView text1 = (TextView) findViewById(android.R.id.text1);
                if (text1 != null) {
                    String titleText = photo.getTitle();
                    if (titleText != null) {
                        // Html.fromHtml turns markup and entities into plain text before display.
                        titleText = Html.fromHtml(titleText).toString();
                    }

                    text1.setText(titleText);

                    // A missing or empty title hides its view instead of leaving a blank line; the
                    // description below follows the same rule.
                    text1.setVisibility(titleText != null && titleText.length() > 0 ? View.VISIBLE : View.GONE);
                }

                // Text 2
                TextView text2 = (TextView) findViewById(android.R.id.text2);
                if (text2 != null) {
                    String bodyText = photo.getDescription();
                    if (bodyText != null) {
                        bodyText = Html.fromHtml(bodyText).toString();
                    }

                    text2.setText(bodyText);

                    text2.setVisibility(bodyText != null && bodyText.length() > 0 ? View.VISIBLE : View.GONE);
                }

                // Page number
                TextView pageNumber = (TextView) findViewById(R.id.pageNumber);
                if (pageNumber != null) {
                    // Both numbers are padded to at least two digits, so the third of twelve
                    // photos reads "03/12"; 100 or more shows all digits.
                    String text = String.format("%02d", position + 1) + "/" + String.format("%02d", photoGallery.getPhotoList().size());

                    pageNumber.setText(text);
                }

                // Track ComScore event
                traceComScore(this.mSection);
            }
        }
    }
}
