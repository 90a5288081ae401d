/*
 * Turns a list of news into the rows of a list view, mixing three kinds of row: single News items,
 * lists of News shown as a swipeable gallery or as one large card, and banner-ad rows.
 * updateDataSource rebuilds the row list dataSource from newsList, and getView picks a layout by
 * the type of each row. notifyDataSetChanged is overridden so that every refresh goes through that
 * rebuild first. Banners are kept in adViews across getView calls, and the host must pause, resume
 * and destroy them through onPause, onResume and onDestroy. The context must be an Activity whose
 * Application is MainApplication, since both getView and updateDataSource cast it that way.
 */
package it.telberio.base.adapter;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.viewpagerindicator.IconPageIndicator;

import it.telberio.base.MainApplication;
import it.telberio.base.R;
import it.telberio.base.model.AdvItem;
import it.telberio.base.model.Config;
import it.telberio.base.model.News;
import it.telberio.base.model.Section;
import it.telberio.base.utilities.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsListAdapter extends BaseAdapter {

    /**
     * Ad banners cached by row position, so scrolling back to an ad row reuses the loaded banner
     * instead of building and loading a new one.
     */
    private Map<Integer, AdView> adViews = new HashMap<Integer, AdView>();
    private Context context;
    private FragmentManager fragmentManager;
    /**
     * Source list as the caller passed it; it is not copied here, so later changes to it show once
     * notifyDataSetChanged rebuilds the rows.
     */
    private List<News> newsList;
    /**
     * Rows as shown, each a News, a List<News> or an AdvItem; getCount, getItem and getView all
     * index into this list.
     */
    private List<Object> dataSource;
    private ImageLoader imageLoader;
    private NewsListAdapter.OnClickListener listener;
    private Section section;
    /**
     * Last page selected in the gallery pager, applied again each time the gallery row is rebuilt
     * so the user keeps their place.
     */
    private int pageSelected;

    public interface OnClickListener {
        public void onClick(News news);
    }

    public NewsListAdapter(Context context, FragmentManager fragmentManager, Section section, List<News> newsList, NewsListAdapter.OnClickListener listener) {
        super();

        this.context = context;
        this.fragmentManager = fragmentManager;
        this.section = section;
        this.newsList = newsList;
        // Must exist before updateDataSource runs, because that method does nothing while it is
        // null.
        this.dataSource = new ArrayList<Object>();
        this.imageLoader = MainApplication.getImageLoader();
        this.listener = listener;

        this.updateDataSource();
    }

    @Override
    public int getCount() {
        return (dataSource != null ? dataSource.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return (dataSource != null && position >= 0 && position < dataSource.size() ? dataSource.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain row positions, so they change whenever a rebuild shifts the rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every call inflates a fresh row; convertView is not reused.
        View view = null;

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (dataSource != null && position >= 0 && position < dataSource.size()) {
            Object object = dataSource.get(position);

            if (object instanceof AdvItem) {
                Config config = ((MainApplication) ((Activity) context).getApplication()).getConfig();
                AdvItem advItem = (AdvItem) object;
                view = layoutInflater.inflate(R.layout.news_list_adv, parent, false);

                // A banner is created once per position, and later calls take the cached one.
                AdView adView = adViews.get(position);
                AdSize adSize = advItem.getAdSize(config);
                // Without a size the row stays an empty banner container.
                if (adSize == null) return view;
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                if (adView == null) {
                    adView = new AdView(context);

                    String value = advItem.getAdUnitId(config);

                    adView.setAdSize(adSize);

                    adView.setAdUnitId(value);

                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);

                    adViews.put(position, adView);

                    // Ad sizes are in dp and are scaled by screen density; for example, a 50 dp
                    // height at density 2.0 gives 100 px.
                    adView.setMinimumWidth((int) (adSize.getWidth() * metrics.density));
                    adView.setMinimumHeight((int) (adSize.getHeight() * metrics.density));
                }
                // A cached banner may still sit in the container of a row inflated earlier. A View
                // can have only one parent, so it is detached first, or addView below would throw.
                if (adView.getParent() != null) ((LinearLayout) adView.getParent()).removeView(adView);

                LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.adv_container);
                ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
                // Uses the same dp-to-px scaling as the banner's minimum height, so the container
                // is exactly as tall as the banner.
                layoutParams.height = (int) (adSize.getHeight() * metrics.density);
                linearLayout.setLayoutParams(layoutParams);
                linearLayout.addView(adView);
            } else if (object instanceof News) {
                News news = (News) object;
                int layoutResId;

                layoutResId = R.layout.news_list_simple_item;

                // The ad row at index 4 is not a news item, so later rows are shifted back by one
                // before the layout choice. The change to position is local and affects only the
                // test below.
                if (((MainApplication) ((Activity) context).getApplication()).isAdvertisingEnabled() && position > 4)
                    position--;

                // In HOME, the rows after the gallery repeat in cycles of five (four News, then
                // one single-item list), so position % 5 == 2 picks the second news of each cycle.
                // That is rows 2, 7 and 12 without ads, or rows 2, 8 and 13 once the ad sits at
                // index 4.
                if ((position % 5) == 2 && Section.Layout.HOME.equals(section.getLayout())) layoutResId = R.layout.news_list_no_image_item;

                view = layoutInflater.inflate(layoutResId, parent, false);

                TextView textView1 = (TextView) view.findViewById(android.R.id.text1);
                if (textView1 != null) {
                    String value = news.getTitle();
                    if (value != null) {
                        // fromHtml turns markup and entities in the feed text into plain text for
                        // display.
                        value = Html.fromHtml(value).toString();
                    }
                    textView1.setText(value);
                }

                TextView textView2 = (TextView) view.findViewById(android.R.id.text2);
                if (textView2 != null) {
                    String value = news.getCategory();
                    if (value != null) {
                        value = Html.fromHtml(value).toString();
                    }
                    textView2.setText(value);
                }

                if (news != null && news.getImageURLString() != null) {
                    ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
                    if (imageView != null) {
                        int width = parent.getMeasuredWidth();


                        // The thumbnail takes 38% of the list width at a 4:3 ratio; for example, a
                        // 1000 px wide list gives a 380 x 285 px image.
                        int imageWidth = (int) (width * 0.38);

                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();

                        layoutParams.width = imageWidth;
                        layoutParams.height = imageWidth * 3 / 4;

                        imageView.setLayoutParams(layoutParams);

                        imageLoader.displayImage(news.getImageURLString(), imageView);
                    }
                }

                // Unlike the views above, these badge icons are used without a null check, so
                // every layout inflated here must contain them.
                ImageView imageView = (ImageView) view.findViewById(R.id.photoButton);
                imageView.setVisibility(news.hasPhotos() ? View.VISIBLE : View.GONE);

                ImageView videoImageView = (ImageView) view.findViewById(R.id.videoButton);
                videoImageView.setVisibility(news.hasVideos() ? View.VISIBLE : View.GONE);
            } else if (object instanceof List<?>) {
                List<News> newsList = (List<News>) object;
                // updateDataSource only builds list rows of four items (the leading gallery) or of
                // one item. Only the gallery takes the pager branch, so the single pageSelected
                // field serves it.
                if (newsList.size() > 1) {
                    view = layoutInflater.inflate(R.layout.news_list_gallery_item, parent, false);

                    ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
                    // Taps on gallery pages are passed to the adapter's own listener, if one was
                    // given.
                    viewPager.setAdapter(new NewsGalleryAdapter(fragmentManager, newsList, new NewsGalleryAdapter.OnClickListener() {
                        @Override
                        public void onClick(News object) {
                            if (listener != null) listener.onClick(object);
                        }
                    }));
                    // Keeps the gallery row at least three quarters of the list width tall; for
                    // example, 720 px for a 960 px wide list.
                    view.setMinimumHeight(parent.getMeasuredWidth() * 3 / 4);

                    IconPageIndicator pageIndicator = (IconPageIndicator) view.findViewById(R.id.pageIndicator);
                    if (pageIndicator != null) {
                        pageIndicator.setViewPager(viewPager);
                        // After setViewPager the indicator receives the pager's page changes, so
                        // the listener is set on the indicator to track the selected page.
                        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            }

                            @Override
                            public void onPageSelected(int position) {
                                pageSelected = position;
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {
                            }
                        });
                    }

                    // Each getView call builds a new pager that starts at page 0, so the saved
                    // page is restored here without a scroll animation.
                    viewPager.setCurrentItem(pageSelected, false);
                } else {
                    // One-item list rows come from the HOME grouping loop and show their news as a
                    // full-width card.
                    News news = newsList.get(0);

                    view = layoutInflater.inflate(R.layout.news_list_single_gallery_item, parent, false);
                    int galleryWidth = parent.getMeasuredWidth();

                    TextView textView1 = (TextView) view.findViewById(android.R.id.text1);
                    if (textView1 != null) {
                        String value = news.getTitle();
                        if (value != null) {
                            value = Html.fromHtml(value).toString();
                        }
                        textView1.setText(value);
                    }

                    TextView textView2 = (TextView) view.findViewById(android.R.id.text2);
                    if (textView2 != null) {
                        String value = news.getCategory();
                        if (value != null) {
                            value = Html.fromHtml(value).toString();
                        }
                        textView2.setText(value);
                    }

                    if (news != null && news.getImageURLString() != null) {
                        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
                        if (imageView != null) {
                            // Adattamento all'area disponibile
                            imageView.setMinimumHeight(galleryWidth * 3 / 4);

                            imageLoader.displayImage(news.getImageURLString(), imageView);
                        }
                    }

                    ImageView imageView = (ImageView) view.findViewById(R.id.photoButton);
                    imageView.setVisibility(news.hasPhotos() ? View.VISIBLE : View.GONE);

                    ImageView videoImageView = (ImageView) view.findViewById(R.id.videoButton);
                    videoImageView.setVisibility(news.hasVideos() ? View.VISIBLE : View.GONE);
                }
            }
        }

        // Falls back to a plain row for an out-of-range position or an unknown row type, so a View
        // is always returned.
        if (view == null) view = layoutInflater.inflate(R.layout.news_list_simple_item, parent, false);

        return view;
    }

    /**
     * Empties the rows without notifying observers; the next notifyDataSetChanged rebuilds them
     * from newsList.
     */
    public void clear() {
        dataSource.clear();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Every row is reported as clickable, ad rows included.
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void notifyDataSetChanged() {
        // The row list is rebuilt from newsList before the observers are told, so they read the
        // new rows.
        this.updateDataSource();

        super.notifyDataSetChanged();
    }

    /**
     * Puts a four-item gallery row first when there are more than four news. The remaining news
     * follow, grouped for HOME and flat for other layouts, and ad rows are then inserted at fixed
     * indexes.
     */
    private void updateDataSource() {
        boolean advertisingEnabled = ((MainApplication) ((Activity) context).getApplication()).isAdvertisingEnabled();
        // Works on a copy, so the subList views and remove(0) below change only this copy and
        // never the caller's list.
        List<News> newsList = new ArrayList<News>(this.newsList);

        if (dataSource != null) {
            dataSource.clear();
            if (newsList != null && newsList.size() > 0) {
                if (newsList.size() > 4) {
                    List<News> gallery = new ArrayList<News>(newsList.subList(0, 4));
                    dataSource.add(gallery);
                    // From here on, newsList is a view over the copy that starts after the first
                    // four items.
                    newsList = newsList.subList(4, newsList.size());
                }

                if (Section.Layout.HOME.equals(section.getLayout())) {
                    // Each pass adds up to four News rows, then wraps the next news in a one-item
                    // list row. For example, 10 news give the gallery of news 1 to 4, rows for
                    // news 5 to 8, the list [news 9], then news 10.
                    while (newsList.size() > 0) {
                        int max = Math.min(4, newsList.size());
                        List<News> group = newsList.subList(0, max);
                        dataSource.addAll(group);
                        if (max <= newsList.size()) {
                            newsList = newsList.subList(max, newsList.size());
                        }

                        if (newsList.size() > 0) {
                            List<News> news = new ArrayList<News>(1);
                            news.add(newsList.get(0));
                            dataSource.add(news);
                            // Removing from the sub-list view also removes the item from the
                            // backing copy, so the next pass starts after the wrapped item.
                            newsList.remove(0);
                        }
                    }
                } else {
                    dataSource.addAll(newsList);
                }

                if (advertisingEnabled) {
                    // Home layouts get one ad. Its index is capped at the row count, so a short
                    // list gets the ad at its end.
                    if (Section.Layout.HOME.equals(section.getLayout()) || section.isHomePage()) {
                        dataSource.add(Math.min(4, dataSource.size()), new AdvItem("home-middle"));
                    } else {
                        // The bottom ad goes in first, and inserting the middle ad at 4 then
                        // shifts it one place. With 12 rows, for example, it ends at index 10,
                        // after 9 non-ad rows.
                        dataSource.add(Math.min(9, dataSource.size()), new AdvItem("section-bottom"));
                        dataSource.add(Math.min(4, dataSource.size()), new AdvItem("section-middle"));
                    }
                }
            }
        }
    }

    public void onPause() {
        // These three methods pass lifecycle events on to every cached banner; the host has to
        // call them from its own matching callbacks.
        for (Integer i : adViews.keySet()) {
            AdView adView = adViews.get(i);

            adView.pause();
        }
    }

    public void onResume() {
        for (Integer i : adViews.keySet()) {
            AdView adView = adViews.get(i);

            adView.resume();
        }
    }

    public void onDestroy() {
        for (Integer i : adViews.keySet()) {
            AdView adView = adViews.get(i);

            adView.destroy();
        }
    }

}
