/*
 * Shows one episode's details through VideoDetailActivity, supplying its own layout.
 */
package com.altano.foodheroasia.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.altano.foodheroasia.R;
import com.altano.foodheroasia.models.Video;
import com.google.gson.Gson;

public class EpisodeDetailActivity extends VideoDetailActivity {

    private static String TAG = "EpisodeDetailActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout is set before the base onCreate so the parent's setup runs with this content
        // view in place.
        setContentView(R.layout.activity_episode_detail);

        super.onCreate(savedInstanceState);
    }

    public static Intent newIntent(Context packageContext, Video episode) {
        Intent i = new Intent(packageContext, EpisodeDetailActivity.class);
        // The episode travels as a Gson JSON string under the video_json extra key.
        i.putExtra("com.altano.foodheroasia.video_json", new Gson().toJson(episode));
        return(i);
    }

    @Override
    public String getScreenName() {
        // Builds the name from the title of the inherited mVideo, so that field must be set before
        // this is called.
        return String.format("Show Episode: %s", mVideo.getTitle());
    }
}
