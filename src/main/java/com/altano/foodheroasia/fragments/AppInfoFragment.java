/*
 * Shows the app's about page. onCreateView inflates a layout that holds a WebView, turns on
 * JavaScript and asks the API service for the page keyed "about". The request runs asynchronously,
 * so the view is returned empty and loadPageInWebView fills it once a successful response arrives.
 * A network failure or a non-success status leaves the WebView blank.
 */
package com.altano.foodheroasia.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.altano.foodheroasia.ApiService;
import com.altano.foodheroasia.App;
import com.altano.foodheroasia.R;
import com.altano.foodheroasia.models.Page;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppInfoFragment extends Fragment {

    private static String TAG = "AppInfoFragment";

    protected WebView mWebView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_app_info, container, false);
        mWebView = (WebView) view.findViewById(R.id.web_view);
        // The null check covers a layout without the web_view id, and loadPageInWebView guards the
        // same way.
        if (mWebView != null) {
            mWebView.getSettings().setJavaScriptEnabled(true);
        }

        App.getApiService(getContext()).getPage("about").enqueue(new Callback<ApiService.Response<Page>>() {
            @Override
            public void onResponse(Call<ApiService.Response<Page>> call, Response<ApiService.Response<Page>> response) {
                if (response.isSuccessful()) {
                    loadPageInWebView(response.body().getData());
                }
            }

            @Override
            public void onFailure(Call<ApiService.Response<Page>> call, Throwable t) {
            }
        });

        return view;
    }

    public void loadPageInWebView(Page p) {

        if (mWebView != null) {
            // Loads the page's HTML string directly as text/html in UTF-8 instead of fetching a
            // URL.
            mWebView.loadDataWithBaseURL("", p.getContent(), "text/html", "UTF-8", "");
        }
    }

}
