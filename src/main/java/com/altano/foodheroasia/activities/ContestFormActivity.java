/*
 * Collects a title and description for a contest entry whose local video path arrives in the
 * launching intent. Submitting validates both fields and creates the video record on the server
 * for the current contest. On success the returned Video and the local path go to
 * ContestVideoUploadActivity, and the form closes itself. The path is only passed on here, never
 * opened.
 */
package com.altano.foodheroasia.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.altano.foodheroasia.ApiService;
import com.altano.foodheroasia.App;
import com.altano.foodheroasia.R;
import com.altano.foodheroasia.models.Video;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContestFormActivity extends BaseDialogActivity {

    private static String TAG = "ContestFormActivity";

    public final static String EXTRA_VIDEO_PATH = "com.altano.foodheroasia.video_path";

    protected EditText mVideoTitleEditText;
    protected EditText mVideoDescriptionEditText;
    protected Button mSubmitButton;
    protected Video mVideo;
    protected String mVideoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_contest_form);
        super.onCreate(savedInstanceState);

        // This is null if the launching intent lacks the extra; either way it is passed on
        // unchanged.
        mVideoPath = getIntent().getStringExtra(EXTRA_VIDEO_PATH);

        mVideoTitleEditText = (EditText) findViewById(R.id.video_title);
        mVideoDescriptionEditText = (EditText) findViewById(R.id.video_description);
        // Unlike views in the other screens, the button is not null-checked, so the layout must
        // contain submit_button.
        mSubmitButton = (Button) findViewById(R.id.submit_button);
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ArrayList<String> errors = validate();

                if (errors.size() == 0) {
                    // The text is sent exactly as typed; trimming only decides whether a field
                    // counts as filled.
                    String title = mVideoTitleEditText.getText().toString();
                    String longDescription = mVideoDescriptionEditText.getText().toString();

                    // This relies on App.currentContest being set. An unsuccessful response or a
                    // failure leaves the form open with a message.
                    App.getApiService(getApplicationContext()).submitVideo(App.currentContest.getId(), new ApiService.CreateVideoRequest(title, longDescription))
                            .enqueue(new Callback<ApiService.Response<Video>>() {
                                @Override
                                public void onResponse(Call<ApiService.Response<Video>> call, Response<ApiService.Response<Video>> response) {
                                    if (response.isSuccessful()) {
                                        Video video = response.body().getData();

                                        // The upload screen gets the server-created Video together
                                        // with the local file path, so it knows both what to
                                        // upload and which record it belongs to.
                                        Intent i = ContestVideoUploadActivity.newIntent(ContestFormActivity.this, video, mVideoPath);
                                        startActivity(i);
                                        // Finishing after startActivity removes the form from the
                                        // back stack, so Back from the upload screen does not
                                        // return to it.
                                        finish();
                                    } else {
                                        App.showResponseErrorDialog(ContestFormActivity.this, "Submit video error", response);
                                    }
                                }

                                @Override
                                public void onFailure(Call<ApiService.Response<Video>> call, Throwable t) {
                                    App.showFailureDialog(ContestFormActivity.this, "Submit video error");
                                }
                            });
                } else {
                    App.showErrorDialog(ContestFormActivity.this, "Submit video error", errors);
                }
            }
        });
    }

    /**
     * A field that is blank after trimming adds one message; for example, a title of three spaces
     * yields "Title is missing.", and an empty list lets the submission go ahead.
     */
    public ArrayList<String> validate() {
        ArrayList<String> errors = new ArrayList<String>();

        if (mVideoTitleEditText.getText().toString().trim().isEmpty()) { errors.add("Title is missing."); }
        if (mVideoDescriptionEditText.getText().toString().trim().isEmpty()) { errors.add("Description is missing."); }

        return errors;
    }

    /**
     * The path travels as a plain string extra and is read back in onCreate.
     */
    public static Intent newIntent(Context packageContext, String videoPath) {
        Intent i = new Intent(packageContext, ContestFormActivity.class);

        i.putExtra(EXTRA_VIDEO_PATH, videoPath);

        return i;
    }
}
