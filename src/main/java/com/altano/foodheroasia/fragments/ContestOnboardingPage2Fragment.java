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
 * Contest tip 2 of ContestOnboardingActivity: Light it and hold it steady.
 */
public class ContestOnboardingPage2Fragment extends Fragment {

    private static final String TAG = "ContestOnboardingPage2Fragment";

    public ContestOnboardingPage2Fragment() {
        super();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contest_onboarding_page, container, false);

        ((TextView) view.findViewById(R.id.tip_title)).setText("Light it and hold it steady");
        ((TextView) view.findViewById(R.id.tip_text)).setText("Film in a bright place, hold your phone sideways and steady, and keep background noise low so we can hear you.");

        return view;
    }
}
