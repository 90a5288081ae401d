package it.telberio.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import it.telberio.base.model.Photo;
import it.telberio.base.utilities.ImageLoader;

/**
 * One slideshow page showing a single Photo.
 */
public class SlideshowPageFragment extends Fragment {

    private Photo photo;
    private ImageLoader imageLoader;

    private View.OnClickListener listener;

    /**
     * Returns a new instance of this fragment for the given photo.
     */
    public static SlideshowPageFragment newInstance(Photo photo, ImageLoader imageLoader, View.OnClickListener listener) {

        SlideshowPageFragment fragment = new SlideshowPageFragment();

        // Set only by this factory, not through arguments.
        fragment.photo = photo;
        fragment.imageLoader = imageLoader;
        fragment.listener = listener;

        return fragment;
    }

    public SlideshowPageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
                        // imageLoader must be non-null whenever the photo has a URL.
                        imageLoader.displayImage(this.photo.getURLString(), imageView);
                    }
                }
            }
        }

        // Every tap on the page goes to the listener given to newInstance. SlideshowActivity uses
        // it to toggle the system UI.
        rootView.setOnClickListener(this.listener);

        return rootView;
    }
}
