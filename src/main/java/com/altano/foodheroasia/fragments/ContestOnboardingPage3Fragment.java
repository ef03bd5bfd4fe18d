/*
 * Supplies the third contest tip by setting the inherited title and text fields, which the base
 * class's onCreateView then displays.
 */
package com.altano.foodheroasia.fragments;

/**
 * Contest tip 3 of ContestOnboardingActivity: Keep it short.
 */
public class ContestOnboardingPage3Fragment extends ContestOnboardingTipFragment {

    private static final String TAG = "ContestOnboardingPage3Fragment";

    public ContestOnboardingPage3Fragment() {
        super();

        mTipTitle = "Keep it short";
        mTipText = "A few minutes is enough: show the key steps, the finished plate and your first bite.";
    }
}
