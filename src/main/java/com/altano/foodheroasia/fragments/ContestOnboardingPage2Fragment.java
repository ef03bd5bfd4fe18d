package com.altano.foodheroasia.fragments;

/**
 * Contest tip 2 of ContestOnboardingActivity: Light it and hold it steady.
 */
public class ContestOnboardingPage2Fragment extends ContestOnboardingTipFragment {

    private static final String TAG = "ContestOnboardingPage2Fragment";

    public ContestOnboardingPage2Fragment() {
        super();

        mTipTitle = "Light it and hold it steady";
        mTipText = "Film in a bright place, hold your phone sideways and steady, and keep background noise low so we can hear you.";
    }
}
