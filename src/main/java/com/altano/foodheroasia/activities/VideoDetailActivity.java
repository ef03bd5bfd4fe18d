package com.altano.foodheroasia.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.altano.foodheroasia.ApiService;
import com.altano.foodheroasia.App;
import com.altano.foodheroasia.R;
import com.altano.foodheroasia.models.Video;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Plays one video (its mp4 or HLS stream) and shows its title, descriptions and a header from
 * getHeaderView. Subclasses set their layout before super.onCreate; this class sets none.
 */
public class VideoDetailActivity extends BaseActivity {

    private static final String TAG = "VideoDetailActivity";
    private static final String EXTRA_VIDEO_JSON = "com.altano.foodheroasia.video_json";

    protected Video mVideo;
    protected boolean videoIsPlayable;
    protected VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mVideo = new Gson().fromJson(getIntent().getStringExtra(EXTRA_VIDEO_JSON), Video.class);
        videoIsPlayable = mVideo.hasMp4Url() || mVideo.hasHlsUrl();

        setToolbarTitle(mVideo.getShowTitle() != null ? mVideo.getShowTitle() : mVideo.getTitle());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ViewGroup headerContainer = (ViewGroup) findViewById(R.id.video_header_container);
        if (headerContainer != null) {
            View header = getHeaderView(headerContainer);
            if (header != null) headerContainer.addView(header);
        }

        // Any of these views may be missing from a layout or header; missing or empty values hide
        // theirs.
        setText(R.id.video_title, mVideo.getTitle());
        setText(R.id.video_show_title, mVideo.getShowTitle());
        setText(R.id.video_short_description, mVideo.getShortDescription());
        setText(R.id.video_long_description, mVideo.getLongDescription());
        setText(R.id.video_user_full_name, mVideo.getUserFullName());
        setText(R.id.video_user_country, getCountryName(mVideo.getUserCountry()));
        setText(R.id.video_stats, String.format("%d likes, %d views", mVideo.getNumLikes(), mVideo.getNumViews()));

        ImageView thumbnail = (ImageView) findViewById(R.id.video_thumbnail);
        mVideoView = (VideoView) findViewById(R.id.video_view);
        if (videoIsPlayable && mVideoView != null) {
            if (thumbnail != null) thumbnail.setVisibility(View.GONE);
            MediaController mediaController = new MediaController(this);
            mediaController.setAnchorView(mVideoView);
            mVideoView.setMediaController(mediaController);
            // mp4 first: the platform player handles it more widely than HLS.
            mVideoView.setVideoURI(Uri.parse(mVideo.hasMp4Url() ? mVideo.getMp4Url() : mVideo.getHlsUrl()));
            mVideoView.start();
        } else {
            if (mVideoView != null) mVideoView.setVisibility(View.GONE);
            if (thumbnail != null && mVideo.getThumbnailUrl() != null && !mVideo.getThumbnailUrl().isEmpty()) {
                Glide.with(this).load(mVideo.getThumbnailUrl()).placeholder(R.drawable.placeholder).into(thumbnail);
            }
        }

        // Watching adds the video to the user's History (and takes it off Watch Later). The
        // result is not needed.
        if (App.userIsLoggedIn) {
            App.getApiService(this).markVideoAsWatched(mVideo.getId()).enqueue(new Callback<ApiService.Response<Video>>() {
                @Override
                public void onResponse(Call<ApiService.Response<Video>> call, Response<ApiService.Response<Video>> response) {}

                @Override
                public void onFailure(Call<ApiService.Response<Video>> call, Throwable t) {}
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mVideoView != null && mVideoView.isPlaying()) mVideoView.pause();
    }

    /**
     * The view shown above the title, added to video_header_container. Null means no header.
     */
    protected View getHeaderView(ViewGroup parent) {
        return null;
    }

    protected void setText(int id, String text) {
        TextView textView = (TextView) findViewById(id);
        if (textView != null) {
            textView.setText(text);
            textView.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Looks a "CODE|Name" entry of R.array.countries up by code; an unknown code is returned as is.
     */
    protected String getCountryName(String code) {
        if (code == null) return null;
        for (String s : getResources().getStringArray(R.array.countries)) {
            String[] parts = s.split("\\|");
            if (parts.length > 1 && parts[0].equalsIgnoreCase(code)) return parts[1];
        }
        return code;
    }
}
