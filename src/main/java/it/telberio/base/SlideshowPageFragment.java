/*
 * One slideshow page, showing a single photo through the image loader with a click listener that
 * SlideshowActivity uses to toggle its system UI. The photo is kept in the arguments, while the
 * loader and listener are fields. When the system recreates a page, onCreate takes the loader from
 * MainApplication and onCreateView takes the listener from the pager's SlideshowAdapter.
 */
package it.telberio.base;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import it.telberio.base.adapter.SlideshowAdapter;
import it.telberio.base.model.Photo;
import it.telberio.base.utilities.ImageLoader;

public class SlideshowPageFragment extends Fragment {

    private static final String ARG_PHOTO = "photo";

    private Photo photo;
    private ImageLoader imageLoader;

    private View.OnClickListener listener;

    /**
     * Returns a new instance of this fragment for the given photo.
     */
    public static SlideshowPageFragment newInstance(Photo photo, ImageLoader imageLoader, View.OnClickListener listener) {

        SlideshowPageFragment fragment = new SlideshowPageFragment();

        // The photo goes into the arguments, so a page that the system recreates still has it.
        Bundle args = new Bundle();
        args.putParcelable(ARG_PHOTO, photo);
        fragment.setArguments(args);
        fragment.imageLoader = imageLoader;
        fragment.listener = listener;

        return fragment;
    }

    public SlideshowPageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read in onCreate, so it is present both for pages built by newInstance and for pages
        // restored from their arguments.
        photo = getArguments().getParcelable(ARG_PHOTO);
        // A recreated page has lost this field and falls back to the application-wide loader.
        if (imageLoader == null) {
            imageLoader = MainApplication.getImageLoader();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_slideshow_page, container, false);

        if (rootView != null) {
            ImageView imageView = (ImageView)rootView.findViewById(R.id.imageView);
            if (imageView != null) {
                if (this.photo != null) {
                    if (this.photo.getURLString() != null) {
                        imageLoader.displayImage(this.photo.getURLString(), imageView);
                    }
                }
            }
        }

        // A page that the system recreates takes the listener of the pager's current adapter.
        if (this.listener == null && container instanceof ViewPager && ((ViewPager) container).getAdapter() != null) {
            // The cast requires the pager's adapter to be a SlideshowAdapter.
            this.listener = ((SlideshowAdapter) ((ViewPager) container).getAdapter()).getListener();
        }

        // When no listener was passed or found, the page gets none and taps do nothing.
        rootView.setOnClickListener(this.listener);

        return rootView;
    }
}
