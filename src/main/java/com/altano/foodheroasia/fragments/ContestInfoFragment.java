/*
 * Shows the current contest's info text as HTML in a WebView, or an empty page when
 * App.currentContest is null.
 */
package com.altano.foodheroasia.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.altano.foodheroasia.App;
import com.altano.foodheroasia.R;

public class ContestInfoFragment extends Fragment {

    private static String TAG = "ContestInfoFragment";

    protected WebView mWebView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contest_info, container, false);

        mWebView = view.findViewById(R.id.web_view);

        // The layout may lack a web_view, so everything is skipped when the lookup returns null.
        if (mWebView != null) {
            // JavaScript is enabled so scripts embedded in the info HTML can run.
            mWebView.getSettings().setJavaScriptEnabled(true);

            String infoText = "";
            if (App.currentContest != null) {
                infoText = App.currentContest.getInfoText();
            }

            // The text is loaded directly as a UTF-8 HTML string rather than fetched from a URL.
            mWebView.loadDataWithBaseURL("", infoText, "text/html", "UTF-8", "");
        }

        return view;
    }
}
