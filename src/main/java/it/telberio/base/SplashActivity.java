/*
 * Downloads the app's JSON configuration at startup and opens MainActivity once it is valid.
 * onCreate registers for network changes and starts a download if a network is up; the task parses
 * the response and onPostExecute wraps it in a Config for onOpenMainActivity. A valid Config is
 * stored in MainApplication, then MainActivity starts and the splash finishes. An invalid one
 * schedules another attempt a second later with a no-cache header, up to MAX_NUMBER_OF_RETRIES.
 * mDownloader keeps at most one download running across the retry timer and the network callbacks.
 */
package it.telberio.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import it.telberio.base.model.Config;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SplashActivity extends Activity implements NetworkChangeReceiver.OnNetworkChange {

    /**
     * Counts invalid configs, not requests: the first and second invalid results schedule a retry,
     * and the third schedules none, leaving the splash shown. A regained network can still start
     * another download.
     */
    private static final int MAX_NUMBER_OF_RETRIES = 3;

    private AsyncConfigDownload mDownloader = null;
    private int numberOfRetries = 0;
    /**
     * Created on the main thread, so the delayed retry runs downloadConfig there, where
     * AsyncTask.execute must be called.
     */
    private Handler handler = new Handler();
    /**
     * Null for the first request; set to "no-cache" after the first invalid config and kept for
     * every later request.
     */
    private String cacheControl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Needed for the progress spinner the task turns on; requestWindowFeature must come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.activity_splash);

        NetworkChangeReceiver.addListener(this);

        if (NetworkChangeReceiver.isNetworkAvailable()) {
            downloadConfig();
        }
    }

    @Override
    protected void onDestroy() {
        // A finished splash must not download the config again when the network comes back.
        NetworkChangeReceiver.removeListener(this);

        super.onDestroy();
    }

    private void downloadConfig() {
        if (mDownloader == null) {

            mDownloader = new AsyncConfigDownload(this);

            try {
                // A malformed config URL is handed to onOpenMainActivity as a null config, taking
                // the invalid-config path.
                mDownloader.execute(new URL(getString(R.string.config_url)));
            }
            catch (MalformedURLException e) {
                e.printStackTrace();

                onOpenMainActivity (null);
            }
        }
    }

    /**
     * Network callback; downloadConfig ignores it while a download is running.
     */
    @Override
    public void onNetworkChange(boolean isNetworkAvailable) {
        if (isNetworkAvailable) {
            downloadConfig();
        }
    }

    private void onOpenMainActivity(Config config) {
        if (Config.isValid(config)) {
            // The config goes into MainApplication before MainActivity starts, so code that reads
            // it through getConfig finds it already set.
            MainApplication application = (MainApplication)getApplication();
            application.setConfig(config);

            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);

            finish();
        }
        else {
            numberOfRetries++;

            if (numberOfRetries < MAX_NUMBER_OF_RETRIES) {
                cacheControl = "no-cache";

                // Waits 1000 ms before the next attempt.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        downloadConfig();
                    }
                }, 1000);
            }
        }
    }

    private class AsyncConfigDownload extends AsyncTask<URL, Integer, JSONObject> {
        WeakReference<Activity> activityWeakReference;

        public AsyncConfigDownload(Activity activity) {
            this.activityWeakReference = new WeakReference<Activity>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (this.activityWeakReference != null) {
                Activity activity = this.activityWeakReference.get();

                // Spinning wheel
                activity.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_INDETERMINATE_ON);
                activity.setProgressBarIndeterminateVisibility(true);

                activity.invalidateOptionsMenu();
            }
        }

        @Override
        protected JSONObject doInBackground(URL... urls) {

            // Stays null on an exception or a status other than 200. onPostExecute still builds a
            // Config from it and leaves the decision to Config.isValid in onOpenMainActivity.
            JSONObject json = null;

            try {
                URL url = urls[0];

                // Create request to server
                HttpUriRequest request = new HttpGet(url.toString());
                // A retry asks for a fresh config rather than a cached one.
                if (cacheControl != null) {
                    request.setHeader("Cache-Control", cacheControl);
                }

                // Create client
                HttpClient client = new DefaultHttpClient();

                // Make request to server and get response
                HttpResponse httpResponse = client.execute(request);

                StatusLine statusLine = httpResponse.getStatusLine();
                if (statusLine.getStatusCode() == 200) {
                    // Get data from the response
                    HttpEntity entity = httpResponse.getEntity();
                    // The whole body is read into a string and then parsed; a body that is not a
                    // JSON object throws here and leaves json null.
                    String data = EntityUtils.toString(entity);

                    // Convert data to JSON object
                    json = new JSONObject(data);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);

            // Cleared first, so the retry scheduled by onOpenMainActivity or a network callback
            // can start a new download.
            mDownloader = null;

            if (this.activityWeakReference != null) {
                Activity activity = this.activityWeakReference.get();

                // Spinning wheel
                activity.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_INDETERMINATE_OFF);
                activity.setProgressBarIndeterminateVisibility(false);

                activity.invalidateOptionsMenu();
            }

            onOpenMainActivity(new Config(json));
        }
    }
}
