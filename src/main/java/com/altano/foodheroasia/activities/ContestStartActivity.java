/*
 * Shows the current contest's terms as HTML in a WebView, with an agree button and a dismiss
 * button. Agreeing opens onboarding and closes this screen when App reports a logged-in user;
 * otherwise App's login dialog is shown and this screen stays open so the user can agree again
 * after logging in.
 */
package com.altano.foodheroasia.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;

import com.altano.foodheroasia.App;
import com.altano.foodheroasia.R;

public class ContestStartActivity extends BaseDialogActivity {
    private static String TAG = "ContestStartActivity";

    protected ImageButton mDismissButton;
    protected WebView mContestTncWebView;
    protected Button mAgreeButton;

    public ContestStartActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_contest_start);

        super.onCreate(savedInstanceState);

        mContestTncWebView = (WebView) findViewById(R.id.contest_tnc);
        WebSettings webSettings = mContestTncWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // App.currentContest is read without a null check, so it must be set before this screen
        // starts; the terms are loaded as UTF-8 HTML with an empty base URL.
        mContestTncWebView.loadDataWithBaseURL("", App.currentContest.getTncText(), "text/html", "UTF-8", "");

        mAgreeButton = (Button) findViewById(R.id.agree_button);
        mAgreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(App.userIsLoggedIn) {
                    // Launch onboarding
                    Intent i = ContestOnboardingActivity.newIntent(ContestStartActivity.this.getApplicationContext());
                    startActivity(i);
                    finish();
                } else {
                    App.displayLoginDialog(ContestStartActivity.this);
                }
            }
        });

        mDismissButton = (ImageButton) findViewById(R.id.dismiss_button);
        mDismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public static Intent newIntent(Context packageContext) {
        Intent i = new Intent(packageContext, ContestStartActivity.class);
        return i;
    }

    @Override
    public String getScreenName() {
        return "Contest Start Screen";
    }
}
