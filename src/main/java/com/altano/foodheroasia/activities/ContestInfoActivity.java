/*
 * Shows the contest's three text pages as tabs on TabPagerActivity's shared layout. Titles and
 * fragments are passed in the same order, so each title labels the fragment at its position.
 */
package com.altano.foodheroasia.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.altano.foodheroasia.fragments.ContestInfoFragment;
import com.altano.foodheroasia.fragments.ContestTermsConditionsFragment;
import com.altano.foodheroasia.fragments.ContestPrivacyPolicyFragment;

/**
 * The current contest's info, terms and privacy texts, one tab each.
 */
public class ContestInfoActivity extends TabPagerActivity {
    private static final String TAG = "ContestInfoActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setUpTabs("Contest Info", new String[] { "Info", "Terms", "Privacy" },
                new ContestInfoFragment(), new ContestTermsConditionsFragment(), new ContestPrivacyPolicyFragment());
    }

    /**
     * Carries no extras; the fragments are created without arguments.
     */
    public static Intent newIntent(Context packageContext) {
        return new Intent(packageContext, ContestInfoActivity.class);
    }

    @Override
    public String getScreenName() {
        return "Contest Info Screen";
    }
}
