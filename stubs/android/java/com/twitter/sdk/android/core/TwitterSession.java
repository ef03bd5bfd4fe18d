package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's TwitterSession (no registry serves it): the signed-in session
 * Twitter.logIn hands to LoginActivity; see README.
 */
public class TwitterSession {

    private final TwitterAuthToken mAuthToken;

    public TwitterSession(TwitterAuthToken authToken) {
        mAuthToken = authToken;
    }

    public TwitterAuthToken getAuthToken() {
        return mAuthToken;
    }
}
