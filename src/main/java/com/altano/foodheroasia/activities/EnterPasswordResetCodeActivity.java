/*
 * Lets the user finish a password reset by entering a reset code and a new password. Tapping
 * submit runs validate first. An empty error list sends the code and password to the API's
 * resetPassword call, and a non-empty list is shown in an error dialog. A successful response
 * shows a toast and closes the screen. An error status or a failed request shows an error dialog
 * and leaves the screen open for another try. The dismiss button closes the screen without sending
 * a request.
 */
package com.altano.foodheroasia.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.altano.foodheroasia.ApiService;
import com.altano.foodheroasia.App;
import com.altano.foodheroasia.R;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Enter Password Reset Code Activity
 */
public class EnterPasswordResetCodeActivity extends BaseDialogActivity {

    protected EditText mResetCodeEditText;
    protected EditText mNewPasswordEditText;
    protected Button mSubmitButton;
    protected ImageButton mDismissButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout is set before the base onCreate runs, so the content view is already in place
        // during the base class's setup; keep this order.
        setContentView(R.layout.activity_enter_password_reset_code);

        super.onCreate(savedInstanceState);

        mResetCodeEditText = (EditText) findViewById(R.id.reset_code);
        mNewPasswordEditText = (EditText) findViewById(R.id.new_password);

        mSubmitButton = (Button) findViewById(R.id.submit_button);
        // Each listener is attached only when its view is found, so a layout without this button
        // has no submit action.
        if (mSubmitButton != null) {
            mSubmitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> errors = validate();
                    if (errors.size() == 0) {
                        String resetCode = mResetCodeEditText.getText().toString();
                        String password = mNewPasswordEditText.getText().toString();
                        // The reset code goes in as its own argument and the new password is
                        // wrapped in a PasswordResetRequest body. The call is enqueued, so the
                        // callbacks below run later.
                        App.getApiService(EnterPasswordResetCodeActivity.this).resetPassword(resetCode, new ApiService.PasswordResetRequest(password)).enqueue(new Callback<ApiService.Response>() {
                            @Override
                            public void onResponse(Call<ApiService.Response> call, retrofit2.Response<ApiService.Response> response) {
                                // isSuccessful is true only for HTTP 2xx, so a server reply with
                                // an error status lands in the else branch. onFailure covers
                                // requests that produced no usable response at all.
                                if (response.isSuccessful()) {
                                    Toast.makeText(EnterPasswordResetCodeActivity.this, "Your password has been reset. Please login using your new password.", Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    App.showResponseErrorDialog(EnterPasswordResetCodeActivity.this, "Reset password error", response);
                                }
                            }

                            @Override
                            public void onFailure(Call<ApiService.Response> call, Throwable t) {
                                App.showFailureDialog(EnterPasswordResetCodeActivity.this, "Reset password error");
                            }
                        });
                    } else {
                        App.showErrorDialog(EnterPasswordResetCodeActivity.this, "Reset password error", errors);
                    }
                }
            });
        }



        mDismissButton = (ImageButton) findViewById(R.id.dismiss_button);
        if (mDismissButton != null) {
            mDismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

    }

    /**
     * Collects one message per empty field, code first, and returns an empty list when the input
     * is valid. A field whose view was not found is not checked. Example: both fields blank gives
     * two messages.
     */
    public ArrayList<String> validate() {

        ArrayList<String> errors = new ArrayList<String>();

        if (mResetCodeEditText != null) {
            String resetCode = mResetCodeEditText.getText().toString();
            if (resetCode.isEmpty()) {
                errors.add("The reset code is missing.");
            }

        }

        if (mNewPasswordEditText != null) {
            String password = mNewPasswordEditText.getText().toString();
            if (password.isEmpty()) {
                errors.add("The password is missing.");
            }
        }

        return errors;
    }

    public static Intent newIntent(Context packageContext) {
        Intent i = new Intent(packageContext, EnterPasswordResetCodeActivity.class);
        return(i);
    }

    @Override
    public String getScreenName() {
        return "Reset Password Screen";
    }
}
