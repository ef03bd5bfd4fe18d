/*
 * Supplies the fourth contest tip: its constructor sets the title and text that
 * ContestOnboardingTipFragment's onCreateView puts into the shared layout.
 */
package com.altano.foodheroasia.fragments;

/**
 * Contest tip 4 of ContestOnboardingActivity: Make it your own.
 */
public class ContestOnboardingPage4Fragment extends ContestOnboardingTipFragment {

    private static final String TAG = "ContestOnboardingPage4Fragment";

    public ContestOnboardingPage4Fragment() {
        super();

        mTipTitle = "Make it your own";
        mTipText = "Use only footage you shot yourself and music you may use. Your entry must follow the contest terms.";
    }
}
