package com.altano.foodheroasia.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altano.foodheroasia.R;

/**
 * Contest tip 4 of ContestOnboardingActivity: Make it your own.
 */
public class ContestOnboardingPage4Fragment extends Fragment {

    private static final String TAG = "ContestOnboardingPage4Fragment";

    public ContestOnboardingPage4Fragment() {
        super();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contest_onboarding_page, container, false);

        ((TextView) view.findViewById(R.id.tip_title)).setText("Make it your own");
        ((TextView) view.findViewById(R.id.tip_text)).setText("Use only footage you shot yourself and music you may use. Your entry must follow the contest terms.");

        return view;
    }
}
