package com.twitter.sdk.android;

import android.app.Activity;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.LocalTwitterAccount;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterSession;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for Twitter Kit's Twitter (no registry serves it): a plain local stand-in that lets
 * MainActivity's and LoginActivity's code run; see README. logIn signs in the one local account
 * (LocalTwitterAccount) and reports it asynchronously on the main thread, as the real kit would.
 */
public class Twitter extends Kit {

    /** The consumer key and secret are not needed by the local account. */
    public Twitter(TwitterAuthConfig authConfig) {
    }

    public static void logIn(Activity activity, Callback<TwitterSession> callback) {
        LocalTwitterAccount.deliver(callback, LocalTwitterAccount.session());
    }

    public static TwitterApiClient getApiClient() {
        return new TwitterApiClient();
    }
}
