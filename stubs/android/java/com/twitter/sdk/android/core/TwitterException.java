package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's TwitterException (no registry serves it): the type of
 * Callback.failure's argument; the local account never fails; see README.
 */
public class TwitterException extends RuntimeException {
}
