package it.telberio.base.model;

import com.google.android.gms.ads.AdSize;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdvItem {

    private String key;

    public AdvItem(String key) {
        this.key = key;
    }

    /**
     * Returns null when the config is missing or unparsed, or when config.SuppressAdvertising is
     * true; otherwise it reads the ad-unit under this item's key.
     */
    public String getAdUnitId(Config config) {
        String adUnitId = null;
        if (Config.isValid(config) && !config.getBoolean("config.SuppressAdvertising")) {
            adUnitId = config.getString("config.GoogleAdConfig.android." + key + ".ad-unit");
        }
        return adUnitId;
    }

    public AdSize getAdSize(Config config) {
        if (Config.isValid(config) && !config.getBoolean("config.SuppressAdvertising")) {
            String value = config.getString("config.GoogleAdConfig.android." + key + ".size");
            // The first two runs of digits become width and height, so "320x50" gives 320 by 50.
            // With fewer than two runs, or no size for this key, the method returns null.
            Pattern intsOnly = Pattern.compile("\\d+"); // Trova le sequenze di cifre
            Matcher matcher = intsOnly.matcher(value != null ? value : "");

            if (matcher.find()) {
                int w = Integer.parseInt(matcher.group());
                if (matcher.find()) {
                    int h = Integer.parseInt(matcher.group());
                    return new AdSize(w, h);
                }
            }
        }
        return null;
    }

    public String getKey() {
        return key;
    }
}
