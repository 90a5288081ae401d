/*
 * Builds one app navigation section from a Config: display flags, type, layout, name, feed and
 * icon URLs, tracking id, sort order, tags and an app package name. The constructor does all the
 * work, choosing the fragment class that shows the section from its type and picking an icon URL
 * that matches the screen density. When Config.isValid rejects the config, every field keeps its
 * default of null, false or zero.
 */
package it.telberio.base.model;

import android.content.Context;
import android.util.DisplayMetrics;

import it.telberio.base.GalleryFragment;
import it.telberio.base.NewsListFragment;
import it.telberio.base.WebFragment;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Section model class.
 * 
 */
public class Section implements Serializable {

	public enum Type {

		UNDEFINED, SECTION, NEWSFEED, GALLERY, WEB, APP, SHARE

	}

	public enum Layout {

		HOME, FLAT, GRID

	}

	private String title;

	private Type type;

	private boolean hidden;

	private Layout layout;

	private String feedURLString;

	private String iconURLString;

	private String trackingId;

	private String appPackageName;

	private float order;

	private int tag;

	private int parentTag;

	private String fragmentClassName;

	public Section(Context context, Config config) {
		if (Config.isValid(config)) {
			this.hidden = config.getBoolean("hidden");
			try {
				String typeString = config.getString("type");
				// The type string is upper-cased before lookup, so "newsfeed" maps to NEWSFEED; a
				// missing string gives UNDEFINED, and an unknown name throws, which the catch also
				// turns into UNDEFINED.
				this.type = typeString != null ? Type.valueOf(typeString.toUpperCase()) : Type.UNDEFINED;
			} catch (Exception e) {
				this.type = Type.UNDEFINED;
			}
			try {
				String layoutString = config.getString("layout");
				// Same parsing as type, but missing or unknown layouts fall back to FLAT.
				this.layout = layoutString != null ? Layout.valueOf(layoutString.toUpperCase()) : Layout.FLAT;
			} catch (Exception e) {
				this.layout = Layout.FLAT;
			}
			this.title = config.getString("name");
			this.feedURLString = config.getString("feedURL");
			
			// Default icon URL.
			this.iconURLString = config.getString("iconURL");
			
			this.trackingId = config.getString("trackingId");
			this.order = config.getFloat("order");
			this.tag = config.getInt("tag");
			this.parentTag = config.getInt("parentTag");
			this.appPackageName = config.getString("params.AndroidPackageName");
			
			// Only NEWSFEED, GALLERY and WEB get a fragment class; every other type leaves
			// fragmentClassName null.
			switch (type) {
				case SECTION:
					this.fragmentClassName = null;
					break;
				case NEWSFEED:
					this.fragmentClassName = NewsListFragment.class.getName();
					break;
				case GALLERY:
					this.fragmentClassName = GalleryFragment.class.getName();
					break;
				case WEB:
					this.fragmentClassName = WebFragment.class.getName();
					break;
			}
			
			// Replace with platform specific icon URL.
			String iconURLString = null;
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			// Only an exact density match picks a key, so a density not listed here matches no
			// case and goes straight to the mdpi fallback below.
			switch (metrics.densityDpi) {
				case DisplayMetrics.DENSITY_LOW:
					iconURLString = config.getString("iconURLs.android.ldpi");
					break;
				case DisplayMetrics.DENSITY_MEDIUM:
					iconURLString = config.getString("iconURLs.android.mdpi");
					break;
				case DisplayMetrics.DENSITY_HIGH:
					iconURLString = config.getString("iconURLs.android.hdpi");
					break;
				case DisplayMetrics.DENSITY_XHIGH:
					iconURLString = config.getString("iconURLs.android.xdpi");
					break;
				case DisplayMetrics.DENSITY_XXHIGH:
					iconURLString = config.getString("iconURLs.android.xxdpi");
					break;
			}
			// if icon url is null use mdpi
			if (iconURLString == null) {
				iconURLString = config.getString("iconURLs.android.mdpi");
			}
			
			// When neither the density key nor the mdpi key is present, the generic iconURL read
			// earlier is kept.
			if (iconURLString != null) {
				this.iconURLString = iconURLString;
			}
		}
	}

	public String getTitle() {
		return title;
	}

	public Type getType() {
		return type;
	}

	public Layout getLayout() {
		return layout;
	}

	public boolean isHidden() {
		return hidden;
	}

	public String getFeedURLString() {
		return feedURLString;
	}

	public String getIconURLString() {
		return iconURLString;
	}

	public String getAppPackageName() {
		return appPackageName;
	}

	public String getTrackingId() {
		return trackingId;
	}

	/**
	 * Null when no feed URL is set or when it is malformed; the exception is printed rather than
	 * thrown.
	 */
	public URL getFeedURL() {
		URL url = null;
		if (feedURLString != null) {
			try {
				url = new URL(feedURLString);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	public String getFragmentClassName() {
		return fragmentClassName;
	}

	/**
	 * Case-insensitive match on the tracking id; a null tracking id gives false.
	 */
	public boolean isHomePage() {
		return "homepage".equalsIgnoreCase(getTrackingId());
	}

}
