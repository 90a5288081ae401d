/*
 * Supplies one SlideshowPageFragment per photo to a ViewPager, and every page gets the same
 * ImageLoader and click listener. FragmentStatePagerAdapter creates pages through getItem as they
 * are needed, and it saves and drops the state of pages that leave the screen.
 */
package it.telberio.base.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.view.View;

import it.telberio.base.MainApplication;
import it.telberio.base.SlideshowPageFragment;
import it.telberio.base.model.Photo;
import it.telberio.base.utilities.ImageLoader;

import java.util.List;

public class SlideshowAdapter extends FragmentStatePagerAdapter {

    private List<Photo> photoList;
    private View.OnClickListener listener;
    private ImageLoader imageLoader;

    public SlideshowAdapter(FragmentManager fragmentManager, List<Photo> photoList, View.OnClickListener listener) {
        super(fragmentManager);

        this.photoList = photoList;
        this.imageLoader = MainApplication.getImageLoader();
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return (photoList != null ? photoList.size() : 0);
    }

    @Override
    public Fragment getItem(int position) {
        // An out-of-range position builds a page with a null photo instead of throwing.
        Photo photo = (photoList != null && position >= 0 && position < photoList.size() ? photoList.get(position) : null);

        return SlideshowPageFragment.newInstance(photo, imageLoader, listener);
    }

    public View.OnClickListener getListener() {
        return listener;
    }

}
