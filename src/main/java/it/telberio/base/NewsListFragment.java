/*
 * Shows the news items of one Section in a list, loading them from the section's feed URL with an
 * AsyncTask and keeping them across recreation in the saved state. The section travels in the
 * fragment arguments. onAttach registers for network changes and starts a download when a network
 * is up, and the sync menu item, the retry button and a regained network all call the same
 * downloadNews. mDownloader is the shared marker of a running download: downloadNews starts
 * nothing while it is set, the sync item is hidden while it is set, and onPostExecute clears it.
 * Row taps go to the host through OnNewsListInteractionListener and record a comScore view.
 */
package it.telberio.base;

import android.app.Activity;
import android.app.ListFragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.comscore.analytics.comScore;

import it.telberio.base.adapter.NewsListAdapter;
import it.telberio.base.model.Config;
import it.telberio.base.model.Localws;
import it.telberio.base.model.News;
import it.telberio.base.model.Section;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * A fragment representing a list of Items.
 * <p />
 * Activities containing this fragment MUST implement the {@link OnNewsListInteractionListener}
 * interface.
 */
public class NewsListFragment extends ListFragment implements NetworkChangeReceiver.OnNetworkChange {

    /**
     * Bundle key under which newInstance stores the Section. Every lifecycle method reads the
     * section back from the arguments with it, so a fragment the system recreates keeps its
     * section.
     */
    private static final String ARG_SECTION = "section";

    /**
     * Items shown by the list, handed to the adapter in onCreate. onCreate restores them from the
     * "ITEMS" saved-state entry, and each finished download clears and refills them.
     */
    private ArrayList<News> mItems =  new ArrayList<News>();

    /**
     * Running download, or null when none. A non-null value stops downloadNews from starting a
     * second task and hides the sync menu item.
     */
    private AsyncNewsDownload mDownloader;
    /**
     * Host activity when it implements the listener, else null. It is cleared in onDetach, so
     * clicks after detaching are dropped.
     */
    private OnNewsListInteractionListener mListener;

    /**
     * Builds the fragment through arguments rather than fields, because the system recreates
     * fragments with the empty constructor and only the arguments bundle survives.
     */
    public static NewsListFragment newInstance(Section section) {

        NewsListFragment fragment = new NewsListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SECTION, section);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // On recreation the list saved by onSaveInstanceState replaces the empty one before the
        // adapter is built, so the old items show without waiting for a download.
        if (savedInstanceState != null) {
            mItems = savedInstanceState.getParcelableArrayList("ITEMS");
        }

        Section currentSection = (Section) getArguments().getSerializable(ARG_SECTION);
        // Clicks raised by the adapter itself reach the listener the same way as row clicks, but
        // without the comScore view that onListItemClick records.
        NewsListAdapter adapter = new NewsListAdapter(getActivity(), getFragmentManager(), currentSection, mItems, new NewsListAdapter.OnClickListener() {
            @Override
            public void onClick(News news) {
                if (mListener != null) {
                    mListener.onNewsListInteraction((Section) getArguments().getSerializable(ARG_SECTION), news);
                }
            }
        });

        setListAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_news_list, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved under the same "ITEMS" key that onCreate reads, so the two must change together.
        // This relies on News being Parcelable.
        outState.putParcelableArrayList("ITEMS", mItems);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that does not implement the listener is tolerated: the exception is only printed,
        // and clicks are then ignored.
        try {
            mListener = (OnNewsListInteractionListener)activity;
        } catch (ClassCastException cce) {
            cce.printStackTrace();
        }
        // Unlike the listener cast, this cast is not guarded, so the fragment can only be attached
        // to a MainActivity. That activity is told which section is now shown.
        Section currentSection = (Section)getArguments().getSerializable(ARG_SECTION);
        ((MainActivity)activity).onSectionAttached(currentSection);

        // Registered here and removed in both onDetach and onDestroy. While registered, a regained
        // network starts a download through onNetworkChange.
        NetworkChangeReceiver.addListener(this);

        // With no network no request is made here. The download then starts on the next network
        // change or when the user taps sync.
        if (NetworkChangeReceiver.isNetworkAvailable()) {
            downloadNews();
        }
    }

    @Override
    public void onPause() {
        // Forwards pause and resume to the adapter, matching the fragment's own lifecycle.
        NewsListAdapter adapter = (NewsListAdapter)getListAdapter();
        adapter.onPause();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        NewsListAdapter adapter = (NewsListAdapter)getListAdapter();
        adapter.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;

        NetworkChangeReceiver.removeListener(this);
    }

    @Override
    public void onDestroy() {

        // cancel(true) interrupts the background request. A cancelled task never runs
        // onPostExecute, so mDownloader is cleared here instead.
        if (mDownloader != null) {
            mDownloader.cancel(true);

            mDownloader = null;
        }

        NetworkChangeReceiver.removeListener(this);

        NewsListAdapter adapter = (NewsListAdapter)getListAdapter();
        adapter.onDestroy();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {

        boolean handled = false;

        // downloadNews does nothing while a download is running; the item is also hidden then.
        if (item.getItemId() == R.id.action_sync) {
            handled = true;

            downloadNews();
        }
        else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem menuItem = menu.findItem(R.id.action_sync);
        if (menuItem != null) {
            // Hidden while a download runs. The task calls invalidateOptionsMenu when it starts
            // and when it ends, so this check runs again at both points.
            menuItem.setVisible (mDownloader == null);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        if (mListener != null) {
            ListAdapter adapter = getListAdapter();

            Object object = adapter.getItem(position);
            // An adapter item can be a list of news; a tap on such a row opens its first element.
            if (object instanceof List) {
                object = ((List)object).get(0);
            }
            if (object instanceof News) {
                News news = (News)object;

                Section currentSection = (Section)getArguments().getSerializable(ARG_SECTION);

                mListener.onNewsListInteraction(currentSection, news);

                // Only row clicks handled here record the view; clicks passed through the adapter
                // callback from onCreate do not.
                traceComScore(currentSection);
            }
        }
    }

    /**
     * Downloads and parses the section feed off the main thread and publishes the result into
     * mItems on the main thread. It holds the activity only weakly, so a running task does not
     * keep the activity alive.
     */
    private class AsyncNewsDownload extends AsyncTask<URL, Integer, Localws> {
        WeakReference<Activity> activityWeakReference;

        public AsyncNewsDownload(Activity activity) {
            this.activityWeakReference = new WeakReference<Activity>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Turns on the indeterminate progress spinner and rebuilds the options menu, so that
            // onPrepareOptionsMenu hides sync while mDownloader is set.
            if (this.activityWeakReference != null) {
                Activity activity = this.activityWeakReference.get();

                // Spinning wheel
                activity.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_INDETERMINATE_ON);
                activity.setProgressBarIndeterminateVisibility(true);

                activity.invalidateOptionsMenu();
            }

            // Hides the no-content view left by an earlier empty result, so the list shows again
            // while the new load runs.
            if (getView() != null) {
                View noContent = getView().findViewById(R.id.no_content);
                if (noContent != null) {
                    noContent.setVisibility(View.GONE);

                    getListView().setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected Localws doInBackground(URL... urls) {

            // Stays null on any failure, whether an exception or a status other than 200, so
            // onPostExecute treats both the same way as an empty feed.
            Localws response = null;
            try {
                URL url = urls[0];

                // Create request to server
                HttpUriRequest request = new HttpGet(url.toString());

                // Create client
                HttpClient client = new DefaultHttpClient();

                // Make request to server and get response
                HttpResponse httpResponse = client.execute(request);

                StatusLine statusLine = httpResponse.getStatusLine();
                if (statusLine.getStatusCode() == 200) {
                    // Get data from the response
                    HttpEntity entity = httpResponse.getEntity();
                    InputStream inputStream = entity.getContent();

                    // The feed is parsed here on the background thread, so onPostExecute only
                    // copies the finished list.
                    response = Localws.loadFromInputStream(inputStream);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(Localws localws) {
            super.onPostExecute(localws);

            NewsListAdapter adapter = (NewsListAdapter)getListAdapter();
            // Both the adapter and mItems are emptied before refilling, so a failed download
            // removes the items shown before.
            adapter.clear();

            mItems.clear();

            // Each level of the parsed response may be missing, and any null level leaves mItems
            // empty.
            if (localws != null) {
                if (localws.getResultPage() != null) {
                    if (localws.getResultPage().getResultSet() != null) {
                        if (localws.getResultPage().getResultSet().getNewsList() != null) {
                            mItems.addAll(localws.getResultPage().getResultSet().getNewsList());
                        }
                    }
                }
            }

            adapter.notifyDataSetChanged();

            if (getView() != null) {
                View noContent = getView().findViewById(R.id.no_content);
                if (noContent != null) {

                    // An empty result swaps the list for the no-content view and wires its retry
                    // button to downloadNews; a non-empty result does the reverse.
                    if (mItems.size() == 0) {
                        noContent.setVisibility(View.VISIBLE);

                        getListView().setVisibility(View.GONE);

                        Button retryButton = (Button)noContent.findViewById(R.id.retry_button);
                        retryButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                downloadNews();
                            }
                        });
                    }
                    else {
                        noContent.setVisibility(View.GONE);

                        getListView().setVisibility(View.VISIBLE);
                    }
                }
            }

            // Cleared before the menu is invalidated below, so the sync item reappears.
            mDownloader = null;

            if (this.activityWeakReference != null) {
                Activity activity = this.activityWeakReference.get();

                // Spinning wheel
                activity.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_INDETERMINATE_OFF);

                activity.setProgressBarIndeterminateVisibility(false);

                activity.invalidateOptionsMenu();
            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnNewsListInteractionListener {
        /**
         * Receives the fragment's section together with the tapped news.
         */
        void onNewsListInteraction(Section section, News news);
    }

    /**
     * Starts a download only when none is running and the section has a feed URL. The comScore
     * view is recorded even when the section has no URL, but not while a download is already
     * running.
     */
    private void downloadNews() {
        Section currentSection = (Section)getArguments().getSerializable(ARG_SECTION);

        if (mDownloader == null) {
            if (currentSection != null) {
                if (currentSection.getFeedURL() != null) {
                    mDownloader = new AsyncNewsDownload(getActivity());
                    mDownloader.execute(currentSection.getFeedURL());
                }
            }

            traceComScore(currentSection);
        }
    }

    /**
     * Called by NetworkChangeReceiver. Only a regained network triggers work, and downloadNews
     * ignores it while a download runs.
     */
    @Override
    public void onNetworkChange(boolean isNetworkAvailable) {
        if (isNetworkAvailable) {
            downloadNews();
        }
    }

    /**
     * Records a comScore page view named by the config value "config.TrackingPrefix.android"
     * followed by the section's tracking id; a prefix "app." and id "sport" give the name
     * "app.sport". A null section, an empty or null id, an invalid config or a missing prefix
     * records nothing.
     */
    private void traceComScore(Section section) {
        if (section != null) {
            String trackingId = section.getTrackingId();
            if (trackingId != null) {
                if (trackingId.length() > 0) {

                    MainApplication application = (MainApplication)getActivity().getApplication();

                    Config config = application.getConfig();
                    if (Config.isValid(config)) {

                        String trackingPrefix = config.getString("config.TrackingPrefix.android");
                        if (trackingPrefix != null) {

                            String track = trackingPrefix + trackingId;

                            HashMap<String, String> labels = new HashMap<String, String>();
                            labels.put("name", track);

                            comScore.view(labels);
                        }
                    }
                }
            }
        }
    }
}
