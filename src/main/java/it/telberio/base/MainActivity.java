/*
 * Hosts the app's sections: a drawer list built from the application's sections, and a container
 * that shows one section's fragment. Choosing a drawer entry hides the drawer and routes the
 * section by its type. Feed, gallery and web sections replace the container's fragment; an app
 * section launches another app or offers its store page; a share section sends a text. The
 * activity is also the listener for news rows, opening NewsActivity with the news and its section,
 * and fragments call onSectionAttached to set the title.
 */
package it.telberio.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import it.telberio.base.adapter.DrawerListAdapter;
import it.telberio.base.model.News;
import it.telberio.base.model.Section;
import it.telberio.base.utilities.Utils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Lists the config's sections in a drawer and shows the chosen one. The drawer lies over the
 * content and is shown and hidden from the action bar's home button.
 */
public class MainActivity extends Activity implements NewsListFragment.OnNewsListInteractionListener {
    // constants
    private static final String ARG_SECTION = "section";

    // internal vars
    private ListView mDrawerList;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragments' downloads toggle the progress indicator.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.activity_main);

        // Here the home button does not navigate up; onOptionsItemSelected uses it to show or hide
        // the drawer.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // The click listener and the start-up loop both use this final adapter to map positions to
        // Section objects.
        final DrawerListAdapter adapter = new DrawerListAdapter(this, ((MainApplication) getApplication()).getSections());

        mDrawerList = (ListView) findViewById(R.id.drawer);
        mDrawerList.setAdapter(adapter);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The drawer is hidden first so that it does not cover the section being opened.
                mDrawerList.setVisibility(View.GONE);

                openSection((Section) adapter.getItem(position));
            }
        });

        // The first entry with a fragment is shown at start.
        if (savedInstanceState == null) {
            // On recreation the fragment manager restores the previous fragment, so this loop runs
            // only on a fresh start. If no section names a fragment class, the container stays
            // empty.
            for (int i = 0; i < adapter.getCount(); i++) {
                Section section = (Section) adapter.getItem(i);
                if (section.getFragmentClassName() != null) {
                    openSection(section);
                    break;
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Visibility flips between VISIBLE and GONE, and GONE also takes the drawer out of the
            // layout.
            mDrawerList.setVisibility(mDrawerList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            return true;
        }

        // Other items, such as sync, go on to the fragments.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onNewsListInteraction(Section section, News news) {
        Intent intent = new Intent(this, NewsActivity.class);
        // The news and its section travel as extras under NewsActivity's own keys.
        intent.putExtra(NewsActivity.EXTRA_NEWS, news);
        intent.putExtra(NewsActivity.EXTRA_SECTION, section);
        startActivity(intent);
    }

    public void onSectionAttached(Section section) {
        // Each section fragment calls this from onAttach, so the title follows the section
        // attached last.
        setTitle(section.getTitle());
    }

    private void openSection(Section section) {
        // Types not listed below fall to default and do nothing.
        switch (section.getType()) {
            case NEWSFEED:
            case GALLERY:
            case WEB:
                Bundle args = new Bundle();
                // The section is stored under ARG_SECTION, the same key the fragments read back.
                args.putSerializable(ARG_SECTION, section);

                // replace, rather than add, keeps a single section fragment in R.id.container. No
                // back-stack entry is added, so Back leaves the activity instead of returning to
                // the previous section.
                getFragmentManager().beginTransaction()
                        .replace(R.id.container, Fragment.instantiate(this, section.getFragmentClassName(), args))
                        .commit();
                break;

            case APP:
                String packageName = section.getAppPackageName();
                // An installed app is launched directly; otherwise its store page is opened
                // through Utils.
                if (Utils.isAppInstalled(this, packageName)) {
                    startActivity(getPackageManager().getLaunchIntentForPackage(packageName));
                } else {
                    Utils.openAppInPlayStore(this, packageName);
                }
                break;

            case SHARE:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                // The shared text is the app name followed by a store link built from this app's
                // own package name.
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + "\nhttps://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(intent);
                break;

            default:
                break;
        }
    }
}
