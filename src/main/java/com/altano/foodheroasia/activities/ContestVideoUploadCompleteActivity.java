/*
 * Confirms a finished contest video upload; its proceed button opens the contestant list and
 * closes this dialog so back does not return to it.
 */
package com.altano.foodheroasia.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.altano.foodheroasia.R;

public class ContestVideoUploadCompleteActivity extends BaseDialogActivity {
    protected Button mProceedButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_contest_video_upload_success);

        super.onCreate(savedInstanceState);

        mProceedButton = (Button) findViewById(R.id.proceed_button);
        mProceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The no-scope intent is used, so the list opens on the Contestants tab.
                Intent i = ContestantListActivity.newIntent(ContestVideoUploadCompleteActivity.this);
                startActivity(i);
                finish();
            }
        });
    }

    /**
     * Needs no extras.
     */
    public static Intent newIntent(Context packageContext) {
        return new Intent(packageContext, ContestVideoUploadCompleteActivity.class);
    }
}
