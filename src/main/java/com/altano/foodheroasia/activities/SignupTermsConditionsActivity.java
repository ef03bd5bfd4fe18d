/*
 * Shows the terms and conditions. It fetches the page keyed "tnc" from the API, renders its HTML
 * content in a WebView, and uses the page title as the toolbar title. A failed request or a
 * non-2xx response leaves the WebView empty, and the close button finishes the screen.
 */
package com.altano.foodheroasia.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.altano.foodheroasia.ApiService;
import com.altano.foodheroasia.App;
import com.altano.foodheroasia.R;
import com.altano.foodheroasia.models.Page;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignupTermsConditionsActivity extends BaseActivity {

    private static String TAG = "SignupTermsConditionsActivity";

    public WebView mWebView;
    public ImageButton mCloseButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_signup_terms_conditions);
        super.onCreate(savedInstanceState);

        mWebView = (WebView) findViewById(R.id.web_view);

        if (mWebView != null) {

            // JavaScript is enabled for the HTML that loadPageInWebView loads.
            mWebView.getSettings().setJavaScriptEnabled(true);

            // The request is made only when the layout has a web view to show the page in.
            App.getApiService(this).getPage("tnc").enqueue(new Callback<ApiService.Response<Page>>() {

                @Override
                public void onResponse(Call<ApiService.Response<Page>> call, Response<ApiService.Response<Page>> response) {

                    if (response.isSuccessful()) {

                        // Only a successful response is rendered; failures are ignored and show no
                        // message.
                        loadPageInWebView(response.body().getData());
                    }
                }

                @Override
                public void onFailure(Call<ApiService.Response<Page>> call, Throwable t) {
                }
            });
        }

        mCloseButton = (ImageButton) findViewById(R.id.close_button);

        if (mCloseButton != null) {

            mCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    public void loadPageInWebView(Page page) {

        if (mWebView != null) {

            // The HTML is passed as a string rather than loaded from a URL, and is read as UTF-8.
            mWebView.loadDataWithBaseURL("", page.getContent(), "text/html", "UTF-8", "");

            // The toolbar title is set from the same page, and only when the web view exists.
            setToolbarTitle(page.getTitle());
        }
    }

    public static Intent newIntent(Context packageContext) {

        Intent i = new Intent(packageContext, SignupTermsConditionsActivity.class);

        return i;
    }

    @Override
    public String getScreenName() {
        return "Terms & Conditions Screen";
    }
}
