/*
 * Shows one notification: its subject in a TextView and its HTML message in a WebView, read from
 * fragment arguments or, without them, from the hosting activity's intent extras. Font sizes are
 * normalized before loading, and web links open outside the WebView through ExternalLinkOpener.
 */
package com.fentafen.athome.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fentafen.AtHome.R;
import com.fentafen.athome.util.AnalyticsHelper;
import com.fentafen.athome.util.ExternalLinkOpener;

import app.analytics.AnalyticsTracker;

public class NotifDetailFragment extends AbsBaseFragment {

    private WebView webView;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Each view creation records the page view with both trackers.
        AnalyticsTracker.INSTANCE.trackPageView("notification detail", "NotifDetailFragment");
        AnalyticsTracker.INSTANCE.trackDecibelPageView("notification detail");
        rootView = inflater.inflate(R.layout.fragment_notif_detail, container, false);
        TextView subjectText;
        String Message;
        String Subject = "No Subject";
        Message = "No Message";
        if (getActivity() != null) {
            Bundle args = this.getArguments(); // read arguments if Main Activity Fragment
            if (args == null) {  // if Null then we're in the Activity (i.e. not fragment)
                args = this.getActivity().getIntent().getExtras();  // grab intent's extras as args
            }
            // The subject default applies only when there are no arguments and no extras at all.
            if (args != null) {
                // If the bundle has no "subject", Subject becomes null, while Message keeps its
                // default.
                Subject = args.getString("subject");
                Message = args.getString("message", Message);
            }
        }
        // display text in views now
        subjectText = rootView.findViewById(R.id.subject);
        subjectText.setText(Subject);
        // "xx-small" is replaced first; the other order would turn "xx-small" into "xnormal".
        String body = Message.replace("xx-small", "normal");
        body = body.replace("x-small", "normal");

        webView = rootView.findViewById(R.id.webview);
        webView.setWebViewClient(new HrbWebViewClient());
        // The message is loaded as inline HTML in UTF-8, so relative links have no base URL.
        webView.loadData(body, "text/html", "UTF-8");


        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The WebView is destroyed when the fragment detaches.
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    public String getLogTag() {
        return "NotifDetailFragment";
    }

    // implementation class of WebViewClient
    class HrbWebViewClient extends WebViewClient {
        @Override
        // handle http and https links outside the WebView
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AnalyticsHelper.INSTANCE.debug(getLogTag(), "shouldOverrideUrlLoading URL=" + url);
            if (url.startsWith("http://") || url.startsWith("https://")) {
                ExternalLinkOpener.INSTANCE.showExternalLink(url, view.getContext(), null);
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    }
}
