/*
 * Base for plain, non-AppCompat dialog-style screens. onCreate fetches the analytics tracker,
 * makes the status bar translucent below Lollipop, keeps the window out of fullscreen and applies
 * the fade animation style. onResume reports the screen name to analytics whenever a subclass
 * returns a non-empty one from getScreenName.
 */
package com.altano.foodheroasia.activities;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.altano.foodheroasia.App;
import com.altano.foodheroasia.R;
import com.google.android.gms.analytics.Tracker;

public class BaseDialogActivity extends Activity {

    private static final String TAG = "BaseDialogActivity";
    protected Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTracker = ((App) getApplication()).getDefaultTracker();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            );
        }

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
        );
        getWindow().setWindowAnimations(R.style.DialogAnimationFade);
    }

    /**
     * An empty name turns off tracking; subclasses override this to turn it on.
     */
    public String getScreenName() { return ""; }

    @Override
    protected void onResume() {
        super.onResume();

        if (!getScreenName().isEmpty()) {
            ((App) getApplication()).trackScreen(getScreenName());
        }
    }
}
