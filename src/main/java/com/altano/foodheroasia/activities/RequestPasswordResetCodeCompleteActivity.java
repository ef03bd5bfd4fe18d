/*
 * Confirms that a password reset code was requested. "Proceed" opens
 * EnterPasswordResetCodeActivity and finishes this screen; the dismiss button only finishes it.
 * Both buttons are null-checked, so the layout may leave either one out.
 */
package com.altano.foodheroasia.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.altano.foodheroasia.R;

public class RequestPasswordResetCodeCompleteActivity extends BaseDialogActivity {

    protected Button mProceedButton;
    protected ImageButton mDismissButton;

    @Override protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_request_password_reset_code_complete);
        super.onCreate(savedInstanceState);

        mProceedButton = (Button) findViewById(R.id.proceed_button);
        if (mProceedButton != null) {
            mProceedButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Intent i = EnterPasswordResetCodeActivity.newIntent(RequestPasswordResetCodeCompleteActivity.this);
                    startActivity(i);

                    // Finishing after startActivity removes this screen from the back stack, so
                    // Back from code entry does not return here.
                    finish();
                }
            });
        }

        mDismissButton = (ImageButton) findViewById(R.id.dismiss_button);
        if (mDismissButton != null) {
            mDismissButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Builds a plain launch intent that carries no extras.
     */
    public static Intent newIntent(Context packageContext) {
        return new Intent(packageContext, RequestPasswordResetCodeCompleteActivity.class);
    }
}
