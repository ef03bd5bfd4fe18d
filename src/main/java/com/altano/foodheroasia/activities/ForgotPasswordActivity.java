/*
 * Starts a password reset by sending the entered username or email to the API's createResetCode
 * call. Submitting runs validate first. An empty error list sends the request; otherwise the
 * messages appear in an error dialog. A successful response opens the request-complete screen and
 * closes this one, while an error status or a failed request shows an error dialog and keeps the
 * screen open. A separate link takes a user who already has a code straight to the code-entry
 * screen, and the dismiss button closes the screen.
 */
package com.altano.foodheroasia.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.altano.foodheroasia.ApiService;
import com.altano.foodheroasia.App;
import com.altano.foodheroasia.R;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Forgot Password Activity
 */
public class ForgotPasswordActivity extends BaseDialogActivity {

    private static final String TAG = "ForgotPasswordActivity";

    protected EditText mUsernameEmailEditText;
    protected Button mSubmitButton;
    protected ImageButton mDismissButton;

    protected TextView mEnterCodeButtonTextView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout is set before the base onCreate so the content view is in place during the
        // base class's setup.
        setContentView(R.layout.activity_forgot_password);

        super.onCreate(savedInstanceState);

        mUsernameEmailEditText = (EditText) findViewById(R.id.username_email);

        mSubmitButton = (Button) findViewById(R.id.submit_button);
        // Listeners are attached only when their view is found, so a layout without one of these
        // controls lacks that action.
        if (mSubmitButton != null) {
            mSubmitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> errors = validate();
                    if (errors.size() == 0) {
                        String usernameEmail = mUsernameEmailEditText.getText().toString();

                        // The single field travels inside a PasswordResetCodeRequest body, and the
                        // reply arrives later in the callbacks below.
                        App.getApiService(ForgotPasswordActivity.this).createResetCode(new ApiService.PasswordResetCodeRequest(usernameEmail)).enqueue(new Callback<ApiService.Response>() {
                            @Override
                            public void onResponse(Call<ApiService.Response> call, retrofit2.Response<ApiService.Response> response) {

                                // Only an HTTP 2xx reply counts as success. Any other status goes
                                // to showResponseErrorDialog with the response, while onFailure
                                // handles requests that got no usable response.
                                if (response.isSuccessful()) {
                                    // Start the Complete Activity
                                    Intent i = RequestPasswordResetCodeCompleteActivity.newIntent(ForgotPasswordActivity.this);
                                    // Because this screen finishes right after, pressing back on
                                    // the complete screen does not return to this form.
                                    startActivity(i);
                                    // Close the request screen
                                    finish();
                                } else {
                                    App.showResponseErrorDialog(ForgotPasswordActivity.this, "Reset password error", response);
                                }
                            }

                            @Override
                            public void onFailure(Call<ApiService.Response> call, Throwable t) {
                                App.showFailureDialog(ForgotPasswordActivity.this, "Reset password error");
                            }
                        });
                    } else {
                        App.showErrorDialog(ForgotPasswordActivity.this, "Reset password error", errors);
                    }
                }
            });
        }



        mEnterCodeButtonTextView = (TextView) findViewById(R.id.enter_code_button);
        if (mEnterCodeButtonTextView != null) {
            mEnterCodeButtonTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Start Enter Password Reset Code Activity
                    Intent i = EnterPasswordResetCodeActivity.newIntent(ForgotPasswordActivity.this);
                    // Finishing here means that pressing back from the code-entry screen skips the
                    // forgot-password form.
                    startActivity(i);

                    // close forgot password
                    finish();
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
     * Returns one message when the username or email field is empty and an empty list otherwise.
     * Whitespace-only text counts as filled, since isEmpty does not trim.
     */
    public ArrayList<String> validate() {

        ArrayList<String> errors = new ArrayList<String>();

        if (mUsernameEmailEditText != null) {
            String usernameEmail = mUsernameEmailEditText.getText().toString();
            if (usernameEmail.isEmpty()) {
                errors.add("Please enter your username or email to reset your password.");
            }

        }

        return errors;
    }

    public static Intent newIntent(Context packageContext) {
        Intent i = new Intent(packageContext, ForgotPasswordActivity.class);
        return(i);
    }

    @Override
    public String getScreenName() {
        return "Request Password Reset Screen";
    }
}
