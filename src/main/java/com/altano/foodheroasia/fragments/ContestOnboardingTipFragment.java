/*
 * Shows one contest tip by inflating the shared tip layout and copying mTipTitle and mTipText into
 * its two text views. Subclasses set both fields in their constructors, which run before
 * onCreateView reads them, so the text is in place when the view is built.
 */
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
 * One contest tip of ContestOnboardingActivity. Subclasses set the tip's title and text in their
 * constructor.
 */
public class ContestOnboardingTipFragment extends Fragment {

    /**
     * Written only by subclass constructors and read only in onCreateView.
     */
    protected String mTipTitle;
    protected String mTipText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contest_onboarding_page, container, false);

        ((TextView) view.findViewById(R.id.tip_title)).setText(mTipTitle);
        ((TextView) view.findViewById(R.id.tip_text)).setText(mTipText);

        return view;
    }
}
