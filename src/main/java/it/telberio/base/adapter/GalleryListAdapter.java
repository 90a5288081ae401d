/*
 * Shows one row per photo gallery, with the gallery's title and its main photo loaded through the
 * shared image loader. The list is held by reference and not copied, so changes made by the caller
 * appear the next time rows are drawn.
 */
package it.telberio.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.telberio.base.MainApplication;
import it.telberio.base.R;
import it.telberio.base.model.Photo;
import it.telberio.base.model.PhotoGallery;
import it.telberio.base.utilities.ImageLoader;

import java.util.List;

public class GalleryListAdapter extends BaseAdapter {

    private Context context;
    private List<PhotoGallery> photoGalleryList;
    private ImageLoader imageLoader;
    
    public GalleryListAdapter(Context context, List<PhotoGallery> photoGalleryList) {
        this.context = context;
        // Stored as given; a null list gives a count of zero.
        this.photoGalleryList = photoGalleryList;
        imageLoader = MainApplication.getImageLoader();
    }
    
    @Override
    public int getCount() {
        return (photoGalleryList != null) ? photoGalleryList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (photoGalleryList != null && position >= 0 && position < photoGalleryList.size()) ? 
                photoGalleryList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every call inflates a new row and convertView is not reused.
        View rowView = inflater.inflate(R.layout.gallery_list_item, parent, false);
        
        // Out-of-range positions and null galleries return the bare inflated layout with no text
        // or image.
        if (photoGalleryList != null && position >= 0 && position < photoGalleryList.size()) {
            PhotoGallery photoGallery = photoGalleryList.get(position);
            if (photoGallery != null) {
                TextView tv = (TextView) rowView.findViewById(android.R.id.text1);
                if (tv != null) {
                    tv.setText(photoGallery.getTitle());
                }
                ImageView iv = (ImageView) rowView.findViewById(R.id.imageView);
                // A gallery without a main photo keeps the layout's default image.
                if (iv != null) {
                    Photo mainPhoto = photoGallery.getMainPhoto();
                    if (mainPhoto != null) {
                        imageLoader.displayImage(mainPhoto.getURLString(), iv);
                    }
                }
            }
        }
        
        return rowView;
    }

}
