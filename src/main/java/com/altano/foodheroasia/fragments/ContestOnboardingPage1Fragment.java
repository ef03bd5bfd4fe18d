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
 * Contest tip 1 of ContestOnboardingActivity: Cook your signature dish.
 */
public class ContestOnboardingPage1Fragment extends Fragment {

    private static final String TAG = "ContestOnboardingPage1Fragment";

    public ContestOnboardingPage1Fragment() {
        super();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contest_onboarding_page, container, false);

        ((TextView) view.findViewById(R.id.tip_title)).setText("Cook your signature dish");
        ((TextView) view.findViewById(R.id.tip_text)).setText("Pick a dish you love and cook it from start to finish on camera. Tell us what makes it yours.");

        return view;
    }
}
