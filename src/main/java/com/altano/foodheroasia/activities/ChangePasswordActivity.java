/*
 * Dialog screen for changing a user's password. newIntent stores the User as JSON in an extra and
 * onCreate rebuilds it, so the screen works on its own copy rather than the caller's object. Save
 * runs validate, then sends the whole user with the current and new passwords filled in through
 * updateUser; the dismiss button closes the screen without saving.
 */
package com.altano.foodheroasia.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.altano.foodheroasia.ApiService;
import com.altano.foodheroasia.App;
import com.altano.foodheroasia.R;
import com.altano.foodheroasia.models.User;
import com.google.gson.Gson;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordActivity extends BaseDialogActivity {

    private static final String TAG = "ChangePasswordActivity";
    public static final String EXTRA_USER_JSON = "com.altano.foodheroasia.user_json";

    protected ImageButton mDismissButton;
    protected Button mSaveButton;
    protected EditText mCurrentPasswordEditText;
    protected EditText mNewPasswordEditText;
    protected User mUser;

    /**
     * A non-empty name makes BaseDialogActivity report this screen to analytics on each resume.
     */
    public String getScreenName() { return "Change Password Screen"; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_change_password);
        super.onCreate(savedInstanceState);

        // Without the extra Gson returns null here, so mUser has to come from an intent built by
        // newIntent.
        mUser = new Gson().fromJson(getIntent().getStringExtra(EXTRA_USER_JSON), User.class);

        mDismissButton = (ImageButton) findViewById(R.id.dismiss_button);
        if (mDismissButton != null) {
            mDismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        mSaveButton = (Button) findViewById(R.id.save_button);
        if (mSaveButton != null) {
            mSaveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitForm();
                }
            });
        }

        // These fields are read by validate and submitForm only when Save is tapped.
        mCurrentPasswordEditText = (EditText) findViewById(R.id.current_password);
        mNewPasswordEditText = (EditText) findViewById(R.id.new_password);
    }

    /**
     * Sends only when validate finds no errors. On success the screen closes, and a server error
     * shows a dialog. A transport failure leaves the screen open with a message.
     */
    public void submitForm() {
        final ArrayList<String> errors;

        errors = validate();

        if (errors.size() == 0) {
            // The typed passwords are written into mUser before the request, so after a failed
            // attempt mUser still holds them until the next tap overwrites them.
            mUser.setCurrentPassword(mCurrentPasswordEditText.getText().toString());
            mUser.setPassword(mNewPasswordEditText.getText().toString());

            // The user's id and the updated user object are both passed to updateUser.
            App.getApiService(this).updateUser(mUser.getId(), mUser).enqueue(new Callback<ApiService.Response<User>>() {
                @Override
                public void onResponse(Call<ApiService.Response<User>> call, Response<ApiService.Response<User>> response) {
                    if (response.isSuccessful()) {
                        finish();
                    } else {
                        App.showResponseErrorDialog(ChangePasswordActivity.this, "Change password error", response);
                    }
                }

                @Override
                public void onFailure(Call<ApiService.Response<User>> call, Throwable t) {
                    App.showFailureDialog(ChangePasswordActivity.this, "Change password error");
                }
            });
        } else {
            App.showErrorDialog(this, "Change password error", errors);
        }
    }

    /**
     * Adds one message for each field that is empty after trimming, so a password made only of
     * spaces counts as missing. For example, both fields blank give two messages, and an empty
     * list means the form is valid.
     */
    public ArrayList<String> validate() {
        ArrayList<String> errors = new ArrayList<>();

        if (mCurrentPasswordEditText.getText().toString().trim().isEmpty()) {
            errors.add("Current password is missing.");
        }
        if (mNewPasswordEditText.getText().toString().trim().isEmpty()) {
            errors.add("New password is missing.");
        }

        return errors;
    }

    /**
     * The user travels as a JSON string under EXTRA_USER_JSON and is rebuilt in onCreate.
     */
    public static Intent newIntent(Context packageContext, User user) {
        Intent i = new Intent(packageContext, ChangePasswordActivity.class);

        i.putExtra(EXTRA_USER_JSON, new Gson().toJson(user));
        return i;
    }
}
