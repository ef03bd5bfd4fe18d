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
 * Contest tip 3 of ContestOnboardingActivity: Keep it short.
 */
public class ContestOnboardingPage3Fragment extends Fragment {

    private static final String TAG = "ContestOnboardingPage3Fragment";

    public ContestOnboardingPage3Fragment() {
        super();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contest_onboarding_page, container, false);

        ((TextView) view.findViewById(R.id.tip_title)).setText("Keep it short");
        ((TextView) view.findViewById(R.id.tip_text)).setText("A few minutes is enough: show the key steps, the finished plate and your first bite.");

        return view;
    }
}
