/*
 * Displays the current contest's updates text as HTML in a WebView, under a toolbar titled with
 * the news_updates string and an up button.
 */
package com.altano.foodheroasia.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.altano.foodheroasia.App;
import com.altano.foodheroasia.R;

public class ContestUpdatesActivity extends BaseActivity {
    private static String TAG = "ContestUpdatesActivity";

    protected WebView mWebView;

    public ContestUpdatesActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_contest_updates);

        super.onCreate(savedInstanceState);

        setToolbarTitle(getString(R.string.news_updates));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mWebView = (WebView) findViewById(R.id.web_view);

        // Both the WebView lookup and App.currentContest are checked for null; with no current
        // contest an empty page is loaded instead of failing.
        if(mWebView != null) {
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            String s = App.currentContest != null ? App.currentContest.getUpdatesText() : "";
            mWebView.loadDataWithBaseURL("", s, "text/html", "UTF-8", "");
        }
    }

    public static Intent newIntent(Context packageContext) {
        Intent i = new Intent(packageContext, ContestUpdatesActivity.class);
        return i;
    }

    @Override
    public String getScreenName() {
        return "Contest Updates Screen";
    }
}
