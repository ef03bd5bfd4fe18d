package com.altano.foodheroasia;

import android.app.Activity;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A link in text that opens its URL through App.openUrl, from the activity it was made for.
 */
public class CustomClickableSpan extends ClickableSpan {

    protected final Activity mActivity;
    protected final String mUrl;

    public CustomClickableSpan(Activity activity, String url) {
        mActivity = activity;
        mUrl = url;
    }

    @Override
    public void onClick(View widget) {
        ((App) mActivity.getApplication()).openUrl(mActivity, mUrl);
    }
}
