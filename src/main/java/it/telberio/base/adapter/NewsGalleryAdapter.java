/*
 * Pages through a list of news items with one fragment per item, each built by
 * NewsListGalleryPageFragment from the news, the shared image loader and the click listener. As a
 * FragmentStatePagerAdapter it creates pages when they are needed, and as an IconPagerAdapter it
 * gives every page the same indicator drawable.
 */
package it.telberio.base.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.viewpagerindicator.IconPagerAdapter;

import it.telberio.base.MainApplication;
import it.telberio.base.NewsListGalleryPageFragment;
import it.telberio.base.R;
import it.telberio.base.model.News;
import it.telberio.base.utilities.ImageLoader;

import java.util.List;

public class NewsGalleryAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {

    private List<News> newsList;
    private ImageLoader imageLoader;
    /**
     * Passed unchanged to every page, which reports taps through it.
     */
    private OnClickListener listener;
    
    public NewsGalleryAdapter(FragmentManager fm, List<News> newsList, OnClickListener listener) {
        super(fm);
        this.newsList = newsList;
        this.imageLoader = MainApplication.getImageLoader();
        this.listener = listener;
    }
    
    @Override
    public int getIconResId(int index) {
        // The index is ignored because all pages share one indicator icon.
        return R.drawable.news_list_gallery_page_indicator;
    }

    @Override
    public int getCount() {
        return (newsList != null) ? newsList.size() : 0;
    }
    
    @Override
    public Fragment getItem(int i) {
        // An out-of-range index builds a page with null news instead of throwing.
        News news = null;
        if (newsList != null && i >= 0 && i < newsList.size()) {
            news = newsList.get(i);        
        }
        return NewsListGalleryPageFragment.newInstance(news, imageLoader, listener);
    }
    
    
    /**
     * Callback that receives the news item of the page that was tapped.
     */
    public interface OnClickListener {
        void onClick(News news);
    }

}
