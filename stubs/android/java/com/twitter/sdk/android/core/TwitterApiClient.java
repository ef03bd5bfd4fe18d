package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.AccountService;

/**
 * Stand-in for Twitter Kit's TwitterApiClient (no registry serves it): what Twitter.getApiClient()
 * returns to LoginActivity; see README.
 */
public class TwitterApiClient {

    public AccountService getAccountService() {
        return new AccountService();
    }
}
