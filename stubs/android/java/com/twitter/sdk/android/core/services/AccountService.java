package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.LocalTwitterAccount;
import com.twitter.sdk.android.core.models.User;

/**
 * Stand-in for Twitter Kit's AccountService (no registry serves it): verifyCredentials reports
 * the local account's user to LoginActivity, asynchronously on the main thread; see README.
 */
public class AccountService {

    public void verifyCredentials(Boolean includeEntities, Boolean skipStatus, Callback<User> callback) {
        LocalTwitterAccount.deliver(callback, LocalTwitterAccount.user());
    }
}
