/*
 * Shows the current contest's terms and conditions as HTML in a WebView with JavaScript enabled,
 * or an empty page when App.currentContest is null.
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

public class ContestTermsConditionsFragment extends Fragment {
    private static String TAG = "ContestInfoFragment";

    protected WebView mWebView;

    public ContestTermsConditionsFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contest_terms_conditions, container, false);

        mWebView = (WebView) view.findViewById(R.id.web_view);
        if (mWebView != null) {
            mWebView.getSettings().setJavaScriptEnabled(true);
            // The contest is read once here, so the page keeps this text until the view is created
            // again.
            String s = App.currentContest != null ? App.currentContest.getTncText() : "";
            // The text is loaded as inline UTF-8 HTML with no base URL, so relative links in it
            // resolve against nothing.
            mWebView.loadDataWithBaseURL("", s, "text/html", "UTF-8", "");
        }

        return view;
    }
}
