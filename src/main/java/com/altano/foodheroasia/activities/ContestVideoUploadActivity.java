/*
 * Uploads a local video file to the upload URL carried by its Video model, shows progress on a
 * donut gauge, then tells the API the upload is done. onCreate reads the Video JSON and file path
 * from the intent, wraps the file in a progress-counting body and sends it through App's S3
 * service. On a 2xx reply it calls notifySourceVideoUploadComplete; only if that also succeeds
 * does it record the user as a contestant, dispatch a contest-status event and open the completion
 * screen. A failure at either step shows a toast and closes the screen, and back is ignored
 * meanwhile.
 */
package com.altano.foodheroasia.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.altano.foodheroasia.ApiService;
import com.altano.foodheroasia.App;
import com.altano.foodheroasia.CountingRequestBody;
import com.altano.foodheroasia.R;
import com.altano.foodheroasia.events.Event;
import com.altano.foodheroasia.events.EventDispatcher;
import com.altano.foodheroasia.models.Video;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.gson.Gson;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContestVideoUploadActivity extends BaseDialogActivity {
    private static String TAG = "ContestFormActivity";
    /**
     * Extra keys shared by newIntent and onCreate.
     */
    public static final String EXTRA_VIDEO_JSON = "com.altano.foodheroasia.video_json";
    public static final String EXTRA_VIDEO_PATH = "com.altano.foodheroasia.video_path";

    protected DonutProgress mDonutProgress;
    protected Video mVideo;
    protected String mVideoPath;
    protected String mVideoUploadUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_contest_video_upload);

        super.onCreate(savedInstanceState);

        mDonutProgress = (DonutProgress) findViewById(R.id.donut_progress);
        mDonutProgress.setProgress(0);

        // Extract the video json and its path from incoming intent parameters
        mVideo = new Gson().fromJson(getIntent().getStringExtra(EXTRA_VIDEO_JSON), Video.class);
        // newIntent supplies both extras; mVideo and mVideoPath are used without checks, so the
        // screen expects to be started through it.
        mVideoPath = getIntent().getStringExtra(EXTRA_VIDEO_PATH);
        mVideoUploadUrl = mVideo.getVideoUploadUrl();

        // Wrap the video file in a request body that reports upload progress
        File videoFile = new File(mVideoPath);
        // The body is labelled video/mp4 whatever the file's actual format.
        RequestBody requestBody = RequestBody.create(MediaType.parse("video/mp4"), videoFile);
        CountingRequestBody countingBody = new CountingRequestBody(requestBody, new CountingRequestBody.Listener() {
            @Override
            public void onRequestProgress(long bytesWritten, long contentLength) {
                // The body is written on the network thread, hence the post to the UI thread.
                // Example: 2,500,000 of 10,000,000 bytes gives 100f * 2500000 / 10000000 = 25.0,
                // shown as 25; multiplying by 100f first keeps the division in floating point.
                final float percentage = 100f * bytesWritten / contentLength;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDonutProgress.setProgress(Math.round(percentage));
                    }
                });
            }
        });

        // Transfer file to S3
        App.getS3Service().upload(mVideoUploadUrl, countingBody)
            .enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Retrofit calls onResponse for any HTTP reply, not only 2xx. Only a 2xx reply
                    // means the file was stored and moves on to the API notification.
                    if (!response.isSuccessful()) {
                        uploadFailed();
                        return;
                    }
                    // The local model is marked uploaded before the API hears of it; the request
                    // sends the video id with an uploaded flag of true.
                    mVideo.setVideoUploaded(true);

                    App.getApiService(getApplicationContext())
                                       .notifySourceVideoUploadComplete(mVideo.getId(), new ApiService.UpdateVideoSourceFileUploadedRequest(true))
                                       .enqueue(new Callback<ApiService.Response<Video>>() {
                                           @Override
                                           public void onResponse(Call<ApiService.Response<Video>> call, Response<ApiService.Response<Video>> response) {
                                               if (!response.isSuccessful()) {
                                                   uploadFailed();
                                                   return;
                                               }
                                               // If we've made it here, we can assume the user is now a contest participant
                                               App.userIsContestant = true;
                                               // These App-wide fields and the
                                               // contest_status_changed event let other screens
                                               // pick up the new status; the event carries no data.
                                               App.userContestVideoId = mVideo.getId();
                                               EventDispatcher.getInstance().dispatchEvent(new Event("com.altano.foodheroasia.events.contest_status_changed"));

                                               // Finishing here means back from the completion
                                               // screen cannot return to the upload.
                                               Intent i = ContestVideoUploadCompleteActivity.newIntent(getApplicationContext());
                                               startActivity(i);
                                               finish();
                                           }

                                           @Override
                                           public void onFailure(Call<ApiService.Response<Video>> call, Throwable t) {
                                               uploadFailed();
                                           }
                                       });
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Network and I/O errors arrive here rather than in onResponse.
                    t.printStackTrace();
                    uploadFailed();
                }
            });
    }

    /**
     * Back is disabled here, so a failed upload tells the user and closes the screen.
     */
    private void uploadFailed() {
        // The application context is used because finish() closes this activity right after the
        // toast is shown.
        Toast.makeText(getApplicationContext(), "The upload failed. Please try again.", Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Omitting the super call is what blocks back; the screen closes only on success or through
     * uploadFailed.
     */
    @Override
    public void onBackPressed() {
        // Disallow back button
    }

    /**
     * videoPath must name a readable file, since onCreate opens it directly with new
     * File(videoPath).
     */
    public static Intent newIntent(Context packageContext, Video video, String videoPath) {
        Intent i = new Intent(packageContext, ContestVideoUploadActivity.class);

        // Pass video details as json and its path as extras
        i.putExtra(EXTRA_VIDEO_PATH, videoPath);
        Gson gson = new Gson();
        i.putExtra(EXTRA_VIDEO_JSON, gson.toJson(video));

        return i;
    }

    @Override
    public String getScreenName() {
        return "Contest Video Upload Screen";
    }
}
