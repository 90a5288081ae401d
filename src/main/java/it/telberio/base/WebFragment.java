/*
 * Shows a web section by loading its address into a WebView created in code, with no layout file.
 * Like the other section fragments, it reads its Section from the arguments and reports it to
 * MainActivity on attach, so the title updates.
 */
package it.telberio.base;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.telberio.base.model.Section;

/**
 * A WEB section: the section's address in a web view.
 */
public class WebFragment extends Fragment {

    /**
     * This is the same key MainActivity uses when it builds the arguments.
     */
    private static final String ARG_SECTION = "section";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        ((MainActivity) activity).onSectionAttached((Section) getArguments().getSerializable(ARG_SECTION));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new WebView is created each time the view is created, so coming back to this fragment
        // loads the page again from its address.
        WebView webView = new WebView(getActivity());

        // Links open in the same view.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(((Section) getArguments().getSerializable(ARG_SECTION)).getFeedURLString());

        return webView;
    }
}
