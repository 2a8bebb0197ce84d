/*
 * Shows one fixed web page inside a fragment. onCreateView inflates the layout, turns on
 * JavaScript for its WebView and loads the page. It then installs a client that answers every
 * navigation request by loading that same page again, so the view never leaves it. The fragment
 * also opts into options-menu callbacks.
 */
package com.evrevio.sportify;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class About_Fragment extends Fragment {

    WebView webView;
    View aboutView;
    TextView policy;

    public About_Fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Without this call, onPrepareOptionsMenu below would not be invoked for this fragment.
        setHasOptionsMenu(true);
        aboutView = inflater.inflate(R.layout.fragment_about_, container, false);

        webView = (WebView) aboutView.findViewById(R.id.about_webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl("https://www.about-page.example/");

        // The client is attached after the first load, so it only affects navigations that the
        // page itself starts, such as link taps.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {
                // Any navigation goes back to the about page
                view.loadUrl("https://www.about-page.example/");
                // The page was already reloaded above; true keeps the WebView from also following
                // the original request.
                return true;
            }

        });

        return aboutView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

}
