package com.altano.foodheroasia.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.altano.foodheroasia.R;

/**
 * Last page of ContestOnboardingActivity: pick the video to enter. The picker is started from
 * the activity with request code 1, so the activity's onActivityResult receives the video.
 */
public class ContestOnboardingPage5Fragment extends Fragment {

    private static final String TAG = "ContestOnboardingPage5Fragment";

    protected Button mPickVideoButton;

    public ContestOnboardingPage5Fragment() {
        super();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contest_onboarding_page5, container, false);

        mPickVideoButton = (Button) view.findViewById(R.id.pick_video_button);
        mPickVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GET_CONTENT returns a document URI, which RealPathUtil turns into a file path.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                getActivity().startActivityForResult(intent, 1);
            }
        });

        return view;
    }
}
