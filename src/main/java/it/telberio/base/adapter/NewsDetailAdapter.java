/*
 * Turns one news item into a vertical list of typed rows: title, an optional ad, summary, body,
 * photo and video gallery entries, and a closing separator. The constructor builds these
 * DataSourceRow objects once, and getView inflates a layout per row type and fills it from the
 * row's title and represented object. A single AdView is created on the first ad row that has a
 * size and is moved into whichever ad container is being drawn. The host must forward onPause,
 * onResume and onDestroy so the banner follows its lifecycle. Only the gallery rows can be
 * clicked.
 */
package it.telberio.base.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateFormat;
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

import it.telberio.base.MainApplication;
import it.telberio.base.R;
import it.telberio.base.datasource.DataSourceRow;
import it.telberio.base.datasource.DataSourceRow.Type;
import it.telberio.base.model.AdvItem;
import it.telberio.base.model.Config;
import it.telberio.base.model.News;
import it.telberio.base.model.Photo;
import it.telberio.base.model.Video;
import it.telberio.base.utilities.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NewsDetailAdapter extends BaseAdapter {
    
    private Context context;
    private List<DataSourceRow> rows;
    /**
     * Shared loader taken from the application when the adapter is created.
     */
    private ImageLoader imageLoader = MainApplication.getImageLoader();
    /**
     * The one banner for this adapter; it stays null until an ad row with a known size is drawn.
     */
    private AdView adView;
    
    /**
     * The context is cast to Activity and its Application to MainApplication, both here and when
     * ad rows are drawn, so it must be such an activity.
     */
    public NewsDetailAdapter(Context context, News news) {
        this.context = context;
        
        //Rows creation
        List<DataSourceRow> rowList = new ArrayList<DataSourceRow>();
        
        boolean isAdvertisingEnabled = ((MainApplication)((Activity)context).getApplication()).isAdvertisingEnabled();
        
        // Html.fromHtml followed by toString strips markup and resolves entities, so rows show
        // plain text.
        String title = news.getTitle();
        if (title != null) {
            Spanned spanned = Html.fromHtml(title);
            title = spanned.toString();
        }
        // The title row always comes first, even when the title is null.
        rowList.add(new DataSourceRow(Type.TITLE, title, news));
        
        // When advertising is enabled the ad row sits directly after the title, using the
        // "detail-middle" placement.
        if (isAdvertisingEnabled) {
            AdvItem advItem = new AdvItem("detail-middle");
            rowList.add(new DataSourceRow(Type.ADV, null, advItem));
        }
        
        String summary = news.getSummary();
        if (summary != null) {
            Spanned spanned = Html.fromHtml(summary);
            summary = spanned.toString();
            // Summary and body rows are added only when some text is left after conversion, so
            // markup that renders to nothing adds no row.
            if (summary != null && summary.length() > 0) {
                rowList.add(new DataSourceRow(Type.SUMMARY, summary, news));
            }
        }
        
        String body = news.getBody();
        if (body != null) {
            Spanned spanned = Html.fromHtml(body);
            body = spanned.toString();
            if (body != null && body.length() > 0) {
                rowList.add(new DataSourceRow(Type.BODY, body, news));
            }
        }
        
        // These gallery rows depend only on the list being non-null, so an empty list still adds a
        // row; its label is the gallery's title.
        List<Photo> photoList = news.getPhotos();
        if (photoList != null) {
            rowList.add(new DataSourceRow(Type.PHOTO_GALLERY, news.getPhotoGallery().getTitle(), news));
        }
        
        List<Video> videoList = news.getVideos();
        if (videoList != null) {
            rowList.add(new DataSourceRow(Type.VIDEO_GALLERY, news.getVideoGallery().getTitle(), news));
        }
        
        // A separator always closes the list.
        rowList.add(DataSourceRow.separator());
        
        rows = rowList;
    }
    
    @Override
    public int getCount() {
        return (rows != null) ? rows.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        DataSourceRow result = null;
        if (rows != null) {
            if (position >= 0 && position < rows.size()) {
                result = rows.get(position);
            }
        }
        return result;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        // A new row is inflated on every call and convertView is ignored, so scrolling re-inflates
        // rows and re-requests their images.
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = null;
        
        int layoutId = 0;
        String title = null;
        // Defaults used when the position is invalid or the row is null.
        Type type = Type.TITLE;
        News news = null;
        
        if (rows != null && position >= 0 && position < rows.size()) {
            DataSourceRow row = rows.get(position);
            if (row != null) {
                type = row.getType();
                title = row.getTitle();
                if (row.getRepresentedObject() instanceof News) {
                    news = (News)row.getRepresentedObject();
                }
                switch (type) {
                    case TITLE:
                        layoutId = R.layout.news_detail_title;
                        rowView = inflater.inflate(layoutId, parent, false);
                        if (rowView != null) {
                            TextView tv = (TextView) rowView.findViewById(R.id.dateView);
                            if (tv != null) {
                                // Shows the localized "published on" text followed by the date
                                // formatted as day/month/year.
                                tv.setText(context.getString(R.string.published_on) + " " + DateFormat.format("dd/MM/yyyy", news.getDate()));
                            }
                            ImageView iv = (ImageView) rowView.findViewById(R.id.imageView);
                            if (iv != null) {
                                String imageURLString = news.getImageURLString();
                                if (imageURLString != null) {
                                    // Reserves a 4:3 height from the parent's measured width
                                    // before the image arrives; a width of 1080 px gives a minimum
                                    // height of 810 px, and an unmeasured parent gives 0.
                                    int width = parent.getMeasuredWidth();
                                    int height = width * 3 / 4;
                                    iv.setMinimumHeight(height);
                                    imageLoader.displayImage(imageURLString, iv);
                                }
                            }
                        }
                        break;
                    // Summary and body rows get their text only from the shared text1 step after
                    // the switch.
                    case SUMMARY:
                        layoutId = R.layout.news_detail_summary;
                        rowView = inflater.inflate(layoutId, parent, false);
                        break;
                    case BODY:
                        layoutId = R.layout.news_detail_body;
                        rowView = inflater.inflate(layoutId, parent, false);
                        break;
                    case PHOTO_GALLERY:
                        layoutId = R.layout.news_detail_photo_gallery;
                        rowView = inflater.inflate(layoutId, parent, false);
                        if (rowView != null) {
                            ImageView iv = (ImageView) rowView.findViewById(R.id.imageView);
                            if (iv != null && news != null) {
                                List<Photo> photos = news.getPhotos();
                                if (photos != null && photos.size() > 0) {
                                    // Only the first photo is shown as the gallery preview.
                                    Photo photo = photos.get(0);
                                    if (photo != null && photo.getURLString() != null) {
                                        imageLoader.displayImage(photo.getURLString(), iv);
                                    }
                                }
                            }
                        }
                        break;
                    case VIDEO_GALLERY:
                        layoutId = R.layout.news_detail_video_gallery;
                        rowView = inflater.inflate(layoutId, parent, false);
                        if (rowView != null) {
                            ImageView iv = (ImageView) rowView.findViewById(R.id.imageView);
                            if (iv != null && news != null) {
                                List<Video> videos = news.getVideos();
                                if (videos != null && videos.size() > 0) {
                                    Video video = videos.get(0);
                                    if (video != null) {
                                        if (video.getThumbnailURLString() != null) {
                                            imageLoader.displayImage(video.getThumbnailURLString(), iv);
                                        }
                                        if (video.getTitle() != null) {
                                            // The first video's title replaces the gallery title
                                            // as the row label when it has one.
                                            title = video.getTitle();
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case SEPARATOR:
                        layoutId = R.layout.news_detail_separator;
                        rowView = inflater.inflate(layoutId, parent, false);
                        break;
                    case ADV:
                        layoutId = R.layout.news_detail_adv;
                        rowView = inflater.inflate(layoutId, parent, false);
                        
                        Config config = ((MainApplication)((Activity)context).getApplication()).getConfig();
                        if (row.getRepresentedObject() instanceof AdvItem) {
                            AdvItem advItem = (AdvItem)row.getRepresentedObject();
                            // The banner size comes from the ad item together with the app config.
                            AdSize adSize = advItem.getAdSize(config);
                            // Without a size the row stays an empty banner container.
                            if (adSize == null) break;
                            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                            

                            // The banner is built only once: size, unit id and request are set,
                            // and the minimum size converts dp to pixels, so 320x50 at density 2.0
                            // becomes 640x100 px.
                            if (adView == null) {
                                
                                adView = new AdView(context);
                                
                                String adUnitId = advItem.getAdUnitId(config);
                                
                                adView.setAdSize(adSize);
                                adView.setAdUnitId(adUnitId);
                                
                                AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                                
                                adView.loadAd(adRequestBuilder.build());
                                
                                adView.setMinimumWidth((int) (adSize.getWidth() * metrics.density));
                                adView.setMinimumHeight((int) (adSize.getHeight() * metrics.density));
                            }
                            // A view can have only one parent, so the banner is detached from the
                            // container of an earlier ad row before being added here; the cast
                            // assumes that container is a LinearLayout.
                            if (adView.getParent() != null) {
                                ((LinearLayout) adView.getParent()).removeView(adView);
                            }
                            LinearLayout advContainer = (LinearLayout) rowView.findViewById(R.id.adv_container);
                            ViewGroup.LayoutParams params = advContainer.getLayoutParams();
                            // The container height is fixed to the banner height in pixels so the
                            // row keeps its space while the ad loads.
                            params.height = (int) (adSize.getHeight() * metrics.density);
                            advContainer.setLayoutParams(params);
                            advContainer.addView(adView);
                        }
                        break;
                    default:
                        break;
                }
                // Common final step: any layout with text1 gets the row title, or the video title
                // chosen above.
                if (rowView != null) {
                    TextView tv1 = (TextView) rowView.findViewById(android.R.id.text1);
                    if (tv1 != null) {
                        tv1.setText(title);
                    }
                }
            }
        }
        
        // Invalid positions get an empty title layout so the list never receives null.
        if (rowView == null) {
            layoutId = R.layout.news_detail_title;
            rowView = inflater.inflate(layoutId, parent, false);
        }
        
        return rowView;
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions report the TITLE ordinal.
        int result = Type.TITLE.ordinal();
        if (rows != null && position >= 0 && position < rows.size()) {
            DataSourceRow row = rows.get(position);
            result = row.getType().ordinal();
        }
        return result;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per DataSourceRow.Type constant, matching getItemViewType.
        return Type.values().length;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }    

    @Override
    public boolean isEnabled(int position) {
        boolean result = false;
        if (rows != null && position >= 0 && position < rows.size()) {
            DataSourceRow row = rows.get(position);
            Type type = row.getType();
            // Photo and video gallery rows are the only clickable ones; everything else, including
            // ads, is disabled.
            if (type == Type.PHOTO_GALLERY || type == Type.VIDEO_GALLERY) {
                result = true;
            }
        }
        return result;
    }

    
    /**
     * These lifecycle forwarders do nothing until the banner has been created.
     */
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
    }
    
    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
    }
    
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
    }
    
}
