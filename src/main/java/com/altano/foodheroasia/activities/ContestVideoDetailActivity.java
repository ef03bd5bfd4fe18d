/*
 * Reuses VideoDetailActivity for contest videos, swapping in a contest layout and header view and
 * showing a processing notice while the video cannot be played yet. Callers pass the video as Gson
 * JSON through newIntent.
 */
package com.altano.foodheroasia.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altano.foodheroasia.R;
import com.altano.foodheroasia.models.Video;
import com.google.gson.Gson;

public class ContestVideoDetailActivity extends VideoDetailActivity {
    private static String TAG = "ContestVideoDetailActivity";

    protected TextView mVideoProcessingNoticeTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_contest_video_detail);

        super.onCreate(savedInstanceState);

        mVideoProcessingNoticeTextView = (TextView) findViewById(R.id.video_processing_notice);

        // videoIsPlayable is inherited and read right after super.onCreate returns; the notice
        // shows only when it is false, and is skipped when the layout lacks that view.
        if(mVideoProcessingNoticeTextView != null) {
            if(videoIsPlayable) {
                mVideoProcessingNoticeTextView.setVisibility(View.GONE);
            } else {
                mVideoProcessingNoticeTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    public static Intent newIntent(Context packageContext, Video video) {
        Intent i = new Intent(packageContext, ContestVideoDetailActivity.class);

        Gson gson = new Gson();
        // The key is the same string as ContestVideoUploadActivity.EXTRA_VIDEO_JSON.
        i.putExtra("com.altano.foodheroasia.video_json", gson.toJson(video));

        return i;
    }

    @Override
    protected View getHeaderView(ViewGroup parent) {
        return getLayoutInflater().inflate(R.layout.fragment_contest_video_detail_header, parent, false);
    }

    @Override
    public String getScreenName() {
        // mVideo is inherited; a video titled "Noodles" is tracked as "Contest Video: Noodles".
        return String.format("Contest Video: %s", mVideo.getTitle());
    }
}
