/*
 * Sets up process-wide services when the application starts and holds the server configuration
 * that later drives the app. onCreate installs a 10 MB HTTP response cache and sets the default
 * font. It then enables the connectivity receiver, records the starting network state and creates
 * one shared ImageLoader. setConfig must receive a loaded Config before getSections or
 * isAdvertisingEnabled give useful answers: it turns the "services" list into Section objects and,
 * when both analytics keys are present, configures and starts comScore tracking. onTerminate
 * flushes the HTTP cache and clears the file cache.
 */
package it.telberio.base;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.HttpResponseCache;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.comscore.analytics.comScore;

import it.telberio.base.cache.FileCache;
import it.telberio.base.model.Config;
import it.telberio.base.model.Section;
import it.telberio.base.utilities.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class MainApplication extends Application {
    // constants
    private static final String TAG = MainApplication.class.getName();

    // static vars
    private static ImageLoader imageLoader;

    // internal vars
    private Config config;
    /**
     * Null until setConfig gets a non-null Config; a later null Config leaves the previous list in
     * place.
     */
    private List<Section> sections;

    public void onCreate() {
        super.onCreate();

        // install an HTTP cache
        try {
            File httpCacheDir;
            // External storage is used only while it is mounted; otherwise the internal cache
            // directory holds the HTTP cache.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
                httpCacheDir = getApplicationContext().getExternalCacheDir();
            } else {
                httpCacheDir = getApplicationContext().getCacheDir();
            }

            // The cache goes into an "http" subfolder, keeping it apart from other files in the
            // same cache directory.
            httpCacheDir = new File(httpCacheDir, "http");

            // 10 * 1024 * 1024 = 10,485,760 bytes.
            long httpCacheSize = 10 * 1024 * 1024; // 10 MB
            // Installing registers the cache for HttpURLConnection requests in this process; if it
            // fails, the failure is only logged and the app runs without response caching.
            HttpResponseCache.install(httpCacheDir, httpCacheSize);
        } catch (IOException e) {
            Log.i(TAG, "HTTP response cache installation failed:" + e);
        }

        // font config
        CalligraphyConfig.initDefault("fonts/Roboto-Black.ttf");
        CalligraphyConfig.initDefault("fonts/Roboto-BlackItalic.ttf");
        CalligraphyConfig.initDefault("fonts/Roboto-Bold.ttf");
        CalligraphyConfig.initDefault("fonts/Roboto-BoldItalic.ttf");
        CalligraphyConfig.initDefault("fonts/Roboto-Italic.ttf");
        CalligraphyConfig.initDefault("fonts/Roboto-Light.ttf");
        CalligraphyConfig.initDefault("fonts/Roboto-LightItalic.ttf");
        CalligraphyConfig.initDefault("fonts/Roboto-Medium.ttf");
        CalligraphyConfig.initDefault("fonts/Roboto-MediumItalic.ttf");
        CalligraphyConfig.initDefault("fonts/Roboto-Thin.ttf");
        CalligraphyConfig.initDefault("fonts/Roboto-ThinItalic.ttf");
        CalligraphyConfig.initDefault("fonts/RobotoCondensed-Bold.ttf");
        CalligraphyConfig.initDefault("fonts/RobotoCondensed-BoldItalic.ttf");
        CalligraphyConfig.initDefault("fonts/RobotoCondensed-Italic.ttf");
        CalligraphyConfig.initDefault("fonts/RobotoCondensed-Light.ttf");
        CalligraphyConfig.initDefault("fonts/RobotoCondensed-LightItalic.ttf");
        CalligraphyConfig.initDefault("fonts/RobotoCondensed-Regular.ttf");
        CalligraphyConfig.initDefault("fonts/Raleway-Bold.ttf");
        CalligraphyConfig.initDefault("fonts/Raleway-ExtraBold.ttf");
        CalligraphyConfig.initDefault("fonts/Raleway-ExtraLight.ttf");
        CalligraphyConfig.initDefault("fonts/Raleway-Heavy.ttf");
        CalligraphyConfig.initDefault("fonts/Raleway-Light.ttf");
        CalligraphyConfig.initDefault("fonts/Raleway-Medium.ttf");
        CalligraphyConfig.initDefault("fonts/Raleway-Regular.ttf");
        CalligraphyConfig.initDefault("fonts/Raleway-SemiBold.ttf");
        CalligraphyConfig.initDefault("fonts/Raleway-Thin.ttf");
        // Each call replaces the default font, so the last one is the font that text gets.
        CalligraphyConfig.initDefault("fonts/Roboto-Regular.ttf");

        // check initial connectivity
        final Context context = getApplicationContext();
        final ComponentName receiver = new ComponentName(context, NetworkChangeReceiver.class);

        PackageManager pm = context.getPackageManager();
        // The receiver is switched on at runtime so it starts getting connectivity broadcasts;
        // DONT_KILL_APP keeps this process running while the component state changes.
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        // initialize stores the current state in the receiver's static flag, so onReceive later
        // reports only changes from this baseline; a false result warns the user once at start.
        if (!NetworkChangeReceiver.initialize(context)) {
            Toast.makeText(this, getString(R.string.config_not_reachable), Toast.LENGTH_LONG).show();
        }

        // create image loader
        imageLoader = new ImageLoader(context);
    }

    @Override
    public void onTerminate() {
        // flush caches
        HttpResponseCache cache = HttpResponseCache.getInstalled();
        // getInstalled returns null when the install in onCreate failed, hence the check before
        // flushing.
        if (cache != null) {
            cache.flush();
        }

        new FileCache(getApplicationContext()).clear();

        super.onTerminate();
    }

    public Config getConfig() {
        return config;
    }

    /**
     * Advertising is on by default: it is off only when the config is invalid or missing, or when
     * config.SuppressAdvertising is true.
     */
    public boolean isAdvertisingEnabled() {
        return (Config.isValid(config) &&
                !config.getBoolean("config.SuppressAdvertising", false));
    }

    public void setConfig(Config config) {
        this.config = config;

        // A null config clears the stored config but skips section building and analytics, so
        // getSections keeps returning the earlier list.
        if (config == null) {
            return;
        }

        // create sections
        List<Section> sections = new ArrayList<>();

        // Each "services" entry that is a Map becomes one Section; non-map entries and sections
        // whose type is UNDEFINED are dropped, so three maps with one UNDEFINED type yield two
        // sections.
        List<Object> services = config.getList("services");
        if (services != null) {
            for (Object obj : services) {
                if (obj instanceof Map) {
                    Section section = new Section(getApplicationContext(), new Config((Map)obj));
                    if (section.getType() != Section.Type.UNDEFINED) {
                        sections.add(section);
                    }
                }
            }
        }
        // The list is filled locally and assigned only when complete, so getSections never returns
        // a half-built list.
        this.sections = sections;

        // comscore
        String c2 = config.getString("config.ComScoreCustomerC2");
        String publisherSecret = config.getString("config.ComScorePublisherSecret");
        // Tracking is configured and started only when both the C2 value and the publisher secret
        // are present.
        if ((c2 != null) && (publisherSecret != null)) {
            comScore.setAppContext(getApplicationContext());

            comScore.setCustomerC2(c2);
            comScore.setPublisherSecret(publisherSecret);

            comScore.setAutoStartLabel("start", "");

            // labels
            Map<String, Object> extraLabels = config.getMap("config.ComScoreLabels");
            // Only String values are copied and other value types are skipped; the version label
            // is put after the loop, so it overrides any iol_ap_ver key from the config.
            if (extraLabels != null) {
                HashMap<String, String> labels = new HashMap<>();
                Set<String> keys = extraLabels.keySet();

                for (String key : keys) {
                    Object value = extraLabels.get(key);
                    if (value instanceof String) {
                        labels.put(key, (String) value);
                    }
                }

                // add application version
                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    int versionCode = pInfo.versionCode;

                    // The version code as text, e.g. 42 becomes "42"; if the package lookup fails,
                    // the other labels are still set.
                    labels.put("iol_ap_ver", "" + versionCode);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                comScore.setLabels(labels);
            }

            // start
            Map<String, Object> startLabels = config.getMap("config.ComScoreStartLabels.android");
            // When the Android-specific start labels are absent, tracking still starts, with an
            // empty label map.
            HashMap<String, String> labels = new HashMap<>();

            if (startLabels != null) {
                Set<String> keys = startLabels.keySet();

                for (String key : keys) {
                    Object value = startLabels.get(key);
                    if (value instanceof String) {
                        labels.put(key, (String)value);
                    }
                }
            }

            comScore.start(labels);
        }
    }

    // getters

    public static ImageLoader getImageLoader() {
        // Null if called before onCreate.
        return imageLoader;
    }

    public List<Section> getSections() {
        return sections;
    }
}
