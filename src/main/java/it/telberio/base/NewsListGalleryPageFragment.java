/*
 * One page of a news gallery: it shows a news item's image, its plain-text title and photo and
 * video markers, and passes a tap on the page to the listener together with that news. The news,
 * image loader and listener are plain fields set only by newInstance and are not saved, so a page
 * built through the empty constructor has none of them and shows the bare layout.
 */
package it.telberio.base;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.telberio.base.adapter.NewsGalleryAdapter;
import it.telberio.base.model.News;
import it.telberio.base.utilities.ImageLoader;

public class NewsListGalleryPageFragment extends Fragment {

    private static final String LOG_TAG = NewsListGalleryPageFragment.class.getName();

    private News news;
    private ImageLoader imageLoader;

    private NewsGalleryAdapter.OnClickListener listener;

    /**
     * Returns a new instance of this fragment for the given news.
     */
    public static NewsListGalleryPageFragment newInstance(News news, ImageLoader imageLoader, NewsGalleryAdapter.OnClickListener listener) {

        NewsListGalleryPageFragment fragment = new NewsListGalleryPageFragment();

        fragment.news = news;
        fragment.imageLoader = imageLoader;
        fragment.listener = listener;

        return fragment;
    }

    public NewsListGalleryPageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.news_list_gallery_item_page, container, false);

        rootView.setFocusable(false);

        // The click handler is set even without news or listener; it then does nothing.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    if (news != null) {
                        listener.onClick(news);
                    }
                }
            }
        });

        if (this.news != null) {

            // The image is loaded only when the news has an image URL and the layout has the image
            // view; the loader itself must be set, since it is not null-checked.
            if (this.news.getImageURLString() != null) {
                ImageView imageView = (ImageView)rootView.findViewById(R.id.imageView);
                if (imageView != null) {

                    Log.d(LOG_TAG, "Display gallery image at URL " + news.getImageURLString() + " for news: " + news.getTitle());

                    imageLoader.displayImage(this.news.getImageURLString(), imageView);
                }
            }

            TextView textView1 = (TextView)rootView.findViewById(android.R.id.text1);
            if (textView1 != null) {

                String titleText = this.news.getTitle();
                if (titleText != null) {
                    // Html.fromHtml turns markup and entities in the title into plain text; "A
                    // &amp; B" becomes "A & B".
                    titleText = Html.fromHtml(titleText).toString();
                }

                textView1.setText(titleText);
            }

            ImageView photoButton = (ImageView)rootView.findViewById(R.id.photoButton);
            // Unlike the other views these two are not null-checked, so the layout must contain
            // photoButton and videoButton.
            photoButton.setVisibility(this.news.hasPhotos() ? View.VISIBLE : View.GONE);

            ImageView videoButton = (ImageView)rootView.findViewById(R.id.videoButton);
            videoButton.setVisibility(this.news.hasVideos() ? View.VISIBLE : View.GONE);
        }

        return rootView;
    }
}
