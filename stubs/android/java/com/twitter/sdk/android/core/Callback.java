package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's Callback (no registry serves it): what LoginActivity's Twitter
 * sign-in is told; see README.
 */
public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
