/*
 * Adds an ad banner over the bottom edge of an activity's content and ties that banner to the
 * activity's pause, resume and destroy callbacks. createAdView reads the ad unit and size for one
 * fixed key from the application's config. It builds, loads and attaches the banner only when
 * advertising is enabled and both values are present. The adView field is the state shared with
 * the lifecycle methods, and each of them does nothing while it is null.
 */
package it.telberio.base;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import it.telberio.base.model.AdvItem;
import it.telberio.base.model.Config;

/**
 * An activity with a banner of its own at the bottom of its layout, when the config allows ads.
 * Subclasses call createAdView after setContentView; the banner follows the activity's lifecycle.
 */
public class AdvActivity extends Activity {
    // constants
    private static final String ADV_KEY = "detail-bottom";

    // internal vars
    private AdView adView;

    /**
     * Call this once the layout is set, because addContentView puts the banner in a frame on top
     * of the existing content rather than replacing it. Call it only once per activity: a second
     * call overwrites adView, so only the newest banner would get the pause, resume and destroy
     * calls.
     */
    protected void createAdView() {
        MainApplication application = (MainApplication) getApplication();
        Config config = application.getConfig();
        AdvItem advItem = new AdvItem(ADV_KEY);
        String adUnitId = advItem.getAdUnitId(config);
        AdSize adSize = advItem.getAdSize(config);

        // A config without this banner's ad unit or size shows no banner.
        if (application.isAdvertisingEnabled() && adUnitId != null && adSize != null) {
            float density = getResources().getDisplayMetrics().density;

            adView = new AdView(this);
            adView.setAdSize(adSize);
            adView.setAdUnitId(adUnitId);
            adView.loadAd(new AdRequest.Builder().build());

            // The ad size is in density-independent pixels and the minimum size is in pixels, so
            // each side is scaled. A 320×50 banner on a screen of density 2.0 reserves at least
            // 640×100 px.
            adView.setMinimumWidth((int) (adSize.getWidth() * density));
            adView.setMinimumHeight((int) (adSize.getHeight() * density));

            // WRAP_CONTENT with BOTTOM|CENTER_HORIZONTAL pins the banner to the bottom centre of
            // the content frame, over whatever the layout draws there.
            addContentView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }
    }

    @Override
    protected void onPause() {
        // The banner pauses before the activity does, and onResume resumes it only after the
        // activity resumes.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        // The banner is released before the activity itself is torn down.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
