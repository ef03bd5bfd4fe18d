package com.twitter.sdk.android.core;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.models.User;

/**
 * Part of the Twitter Kit stand-in (not a Twitter Kit class): the one local account it signs in,
 * as stubs/server/seed.json gives it (the stub server knows its token), and the delivery of results
 * to callbacks, posted to the main thread so they arrive asynchronously as with the real kit;
 * see README.
 */
public final class LocalTwitterAccount {

    public static final String TOKEN = "local-twitter-token";
    public static final String SECRET = "local-twitter-secret";
    public static final long USER_ID = 4242L;
    public static final String NAME = "Tess Twitter";
    public static final String EMAIL = "tess@example.com";
    public static final String PROFILE_IMAGE_URL = "http://localhost:8080/uploads/seed-tess_normal.png";

    private LocalTwitterAccount() {
    }

    public static TwitterSession session() {
        return new TwitterSession(new TwitterAuthToken(TOKEN, SECRET));
    }

    public static User user() {
        return new User(USER_ID, NAME, PROFILE_IMAGE_URL);
    }

    /** Posts callback.success(new Result<>(data)) to the main thread's Looper. */
    public static <T> void deliver(final Callback<T> callback, final T data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.success(new Result<T>(data));
            }
        });
    }
}
