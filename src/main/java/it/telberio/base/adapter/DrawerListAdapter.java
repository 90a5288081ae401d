/*
 * Builds the rows of a navigation drawer from a list of sections, dropping hidden ones once at
 * construction so every later position refers to the filtered copy. Rows of type SECTION are group
 * headers that show only a title and cannot be clicked. Other types get a layout chosen by type,
 * with a title and an icon, which is either fetched through the shared image loader or taken from
 * a built-in drawable. Row view types are the ordinals of Section.Type, so the list can keep
 * separate recycling pools per type.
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
import it.telberio.base.model.Section;
import it.telberio.base.utilities.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DrawerListAdapter extends BaseAdapter {
    
    private Context context;
    /**
     * Filtered copy owned by the adapter, so later changes to the caller's list are not reflected
     * in the drawer.
     */
    private List<Section> sections;
    private ImageLoader imageLoader;
    
    public DrawerListAdapter(Context context, List<Section> sections) {
        this.context = context;
        
        // Copying into a new list makes a null argument give an empty drawer instead of a null
        // field; five sections with two hidden give getCount() of three.
        this.sections = new ArrayList<Section>();
        if (sections != null) {
            for (Section sec: sections) {
                if (!sec.isHidden()) {
                     this.sections.add(sec);
                }
            }
        }
        
        // Icons are loaded through the application-wide loader rather than one per adapter.
        imageLoader = MainApplication.getImageLoader();
    }
    
    @Override
    public int getCount() {
        return (sections != null) ? sections.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        Object result = null;
        if (sections != null) {
            if (position >= 0 && position < sections.size()) {
                result = sections.get(position);
            }
        }
        return result;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position in the filtered list, which is why hasStableIds reports
        // false.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        // A fresh row is inflated on every call and convertView is ignored, so nothing is recycled
        // between rows.
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = null;
        
        int layoutId = 0;
        String title = null;
        Section.Type type = Section.Type.SECTION;
        
        if (sections != null && position >= 0 && position < sections.size()) {
            Section section = sections.get(position);
            if (section != null) {
                type = section.getType();
                // Headers get a text-only group layout with no icon.
                switch (type) {
                    case SECTION:
                        layoutId = R.layout.drawer_list_group;
                        rowView = inflater.inflate(layoutId, parent, false);
                        TextView tv1 = (TextView) rowView.findViewById(android.R.id.text1);
                        if (tv1 != null) {
                            tv1.setText(section.getTitle());
                        }
                        break;
                    default:
                        // The inner switch only chooses the layout; the title and icon steps below
                        // are shared by every non-header type.
                        switch (type) {
                            case WEB:
                            case NEWSFEED:
                            case GALLERY:
                                layoutId = R.layout.drawer_list_section;
                                break;
                            case APP:
                                layoutId = R.layout.drawer_list_app;
                                break;
                            case SHARE:
                                layoutId = R.layout.drawer_list_share;
                                break;
                            default:
                                break;
                        }
                        rowView = inflater.inflate(layoutId, parent, false);
                        TextView tv2 = (TextView) rowView.findViewById(android.R.id.text1);
                        if (tv2 != null) {
                            title = section.getTitle();
                            tv2.setText(title);
                        }
                        ImageView iv2 = (ImageView) rowView.findViewById(R.id.iconView);
                        String iconURLString = section.getIconURLString();
                        // A remote icon is used when the row has an icon view and a URL; otherwise
                        // share rows fall back to the platform share icon and the rest to the
                        // app's page drawable.
                        if (iv2 != null && iconURLString != null) {
                            imageLoader.displayImage(iconURLString, iv2);
                        } else if (type == Section.Type.SHARE) {
                            iv2.setImageResource(android.R.drawable.ic_menu_share);
                        } else {
                            iv2.setImageResource(R.drawable.page);
                        }
                        break;
                }                
            }
        }
        
        
        // For an out-of-range position or a null section, an empty section-style row is returned
        // so the list never receives null.
        if (rowView == null) {
            layoutId = R.layout.drawer_list_section;
            rowView = inflater.inflate(layoutId, parent, false);
        }
        
        return rowView;
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions report the UNDEFINED ordinal, which stays below getViewTypeCount
        // because both come from the same enum.
        int result = Section.Type.UNDEFINED.ordinal();
        if (sections != null && position >= 0 && position < sections.size()) {
            Section section = sections.get(position);
            result = section.getType().ordinal();
        }
        return result;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per Section.Type constant, matching the ordinals returned by
        // getItemViewType.
        return Section.Type.values().length;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each row, which is how headers become
        // unclickable.
        return false;
    }    

    @Override
    public boolean isEnabled(int position) {
        // Only non-header rows are clickable; positions outside the list count as disabled.
        boolean result = false;
        if (sections != null && position >= 0 && position < sections.size()) {
            Section section = sections.get(position);
            if (section.getType() != Section.Type.SECTION) {
                result = true;
            }
        }
        return result;
    }

}
