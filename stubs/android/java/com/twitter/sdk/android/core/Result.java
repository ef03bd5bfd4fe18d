package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's Result (no registry serves it): carries the value a Callback
 * receives; see README.
 */
public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
