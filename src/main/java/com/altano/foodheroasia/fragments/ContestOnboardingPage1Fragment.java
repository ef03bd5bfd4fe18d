/*
 * Supplies the first contest tip: the constructor fills the title and text fields that
 * ContestOnboardingTipFragment's onCreateView copies into the tip layout.
 */
package com.altano.foodheroasia.fragments;

/**
 * Contest tip 1 of ContestOnboardingActivity: Cook your signature dish.
 */
public class ContestOnboardingPage1Fragment extends ContestOnboardingTipFragment {

    private static final String TAG = "ContestOnboardingPage1Fragment";

    public ContestOnboardingPage1Fragment() {
        super();

        mTipTitle = "Cook your signature dish";
        mTipText = "Pick a dish you love and cook it from start to finish on camera. Tell us what makes it yours.";
    }
}
