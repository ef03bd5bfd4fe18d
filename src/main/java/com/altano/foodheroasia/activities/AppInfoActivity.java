/*
 * Shows three app info pages as tabs on TabPagerActivity's shared layout. Titles and fragments are
 * passed in the same order, so each title labels the fragment at its position.
 */
package com.altano.foodheroasia.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.altano.foodheroasia.fragments.AppInfoFragment;
import com.altano.foodheroasia.fragments.AppTermsConditionsFragment;
import com.altano.foodheroasia.fragments.AppPrivacyPolicyFragment;

/**
 * The app's About, Terms & Conditions and Privacy Policy pages, one tab each.
 */
public class AppInfoActivity extends TabPagerActivity {
    private static final String TAG = "AppInfoActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setUpTabs("App Info", new String[] { "About", "Terms", "Privacy" },
                new AppInfoFragment(), new AppTermsConditionsFragment(), new AppPrivacyPolicyFragment());
    }

    /**
     * Carries no extras, because none of the pages reads any.
     */
    public static Intent newIntent(Context packageContext) {
        return new Intent(packageContext, AppInfoActivity.class);
    }

    @Override
    public String getScreenName() {
        return "App Info Screen";
    }
}
