/*
 * Lists the photo galleries of one section and opens the slideshow for the gallery that is chosen.
 * The section comes from the fragment's arguments. onCreate gives the adapter an empty shared list
 * and starts a background download of the section's feed; when the download ends, the list is
 * refilled in place and the adapter redraws. Attaching reports the section to the host, which must
 * be MainActivity, so the title follows the section shown.
 */
package it.telberio.base;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import it.telberio.base.adapter.GalleryListAdapter;
import it.telberio.base.model.Localws;
import it.telberio.base.model.PhotoGallery;
import it.telberio.base.model.Section;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The photo galleries of a GALLERY section's feed. Choosing one opens the slideshow.
 */
public class GalleryFragment extends ListFragment {

    /**
     * This key must match the one MainActivity uses when it builds the fragment's arguments.
     */
    private static final String ARG_SECTION = "section";

    /**
     * Handed to the adapter once; downloads clear and refill it in place.
     */
    private List<PhotoGallery> mGalleries = new ArrayList<PhotoGallery>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        ((MainActivity) activity).onSectionAttached(getSection());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter keeps this same list object. mGalleries must therefore never be reassigned,
        // only cleared and refilled.
        setListAdapter(new GalleryListAdapter(getActivity(), mGalleries));

        URL feedURL = getSection().getFeedURL();
        // A section with no feed address starts no download, and its list stays empty.
        if (feedURL != null) {
            new AsyncGalleryDownload().execute(feedURL);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        Intent intent = new Intent(getActivity(), SlideshowActivity.class);
        // position indexes mGalleries directly, which lines up with the rows only because the
        // adapter and the fragment share one list.
        intent.putExtra(SlideshowActivity.PHOTO_GALLERY_EXTRA, mGalleries.get(position));
        intent.putExtra(SlideshowActivity.EXTRA_SECTION, getSection());
        startActivity(intent);
    }

    private Section getSection() {
        // This throws if the fragment was built without arguments. The cast needs the value stored
        // under ARG_SECTION to be a Section.
        return (Section) getArguments().getSerializable(ARG_SECTION);
    }

    /**
     * Fetches the section feed; a non-200 status or any exception yields null, an empty list.
     */
    private class AsyncGalleryDownload extends AsyncTask<URL, Integer, Localws> {

        @Override
        protected Localws doInBackground(URL... urls) {
            Localws response = null;
            try {
                // Only the first URL passed to execute is fetched.
                HttpResponse httpResponse = new DefaultHttpClient().execute(new HttpGet(urls[0].toString()));
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    response = Localws.loadFromInputStream(httpResponse.getEntity().getContent());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(Localws localws) {
            // Old entries are cleared first, so a failed download (a null result) leaves the list
            // empty rather than stale.
            mGalleries.clear();

            // Any level of the parsed response may be missing, and a null at any level counts as
            // no galleries.
            if (localws != null && localws.getPhotoGalleryResultPage() != null
                    && localws.getPhotoGalleryResultPage().getResultSet() != null) {
                mGalleries.addAll(localws.getPhotoGalleryResultPage().getResultSet().getPhotoGalleryList());
            }

            ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
        }
    }
}
