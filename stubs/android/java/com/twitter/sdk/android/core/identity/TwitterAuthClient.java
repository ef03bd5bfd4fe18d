package com.twitter.sdk.android.core.identity;

import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.LocalTwitterAccount;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Stand-in for Twitter Kit's TwitterAuthClient (no registry serves it): requestEmail reports the
 * local account's email, asynchronously on the main thread; see README. The local sign-in opens
 * no activity, so no result ever comes back to onActivityResult.
 */
public class TwitterAuthClient {

    /** A request code no activity of this app uses. */
    private static final int REQUEST_CODE = 0x7417;

    public void requestEmail(TwitterSession session, Callback<String> callback) {
        LocalTwitterAccount.deliver(callback, LocalTwitterAccount.EMAIL);
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
