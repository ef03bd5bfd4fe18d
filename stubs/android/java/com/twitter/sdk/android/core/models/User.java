package com.twitter.sdk.android.core.models;

/**
 * Stand-in for Twitter Kit's User model (no registry serves it): the profile fields
 * LoginActivity reads to prefill sign-up; see README.
 */
public class User {

    public final long id;
    public final String name;
    public final String profileImageUrl;

    public User(long id, String name, String profileImageUrl) {
        this.id = id;
        this.name = name;
        this.profileImageUrl = profileImageUrl;
    }
}
